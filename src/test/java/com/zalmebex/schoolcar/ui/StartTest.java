/*
 * Drives the app's launch flow under Robolectric. A first splash run fills the CONST catalogue and
 * opens the guide, whose last page leads to the role choice, and a second splash run in the same
 * test goes straight to that choice. Another test points the HTTP client at an unreachable
 * address, checks the retry link and the toast, then restores the setup and retries. The last test
 * opens many account screens with nothing stored and fails if the latest dialog is still showing.
 * Every test starts from TestApp.api().
 */
package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.follow;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Each test begins here, and the down-API test calls it again before its retry to get the
		// same setup back.
		TestApp.api();
	}

	@Test
	public void firstRunLoadsTheCatalogueAndShowsTheGuideLaterRunsTheRoleChoice() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity guide = follow();
		assertTrue(guide instanceof GuideActivity);
		assertTrue(splash.isFinishing());
		// These checks read what the splash loaded before it opened the guide: three car models,
		// the first time plan's name and the advert title.
		assertEquals(3, CONST.getCarModelList().size());
		assertEquals("按小时租", CONST.getInitTimeList().get(0).getName());
		assertEquals("新用户注册送代金券", CONST.getAD().getTitle());

		// the pages animate as they come in and stop as they go; the last one leads on to the role choice
		until("the first page's car", () -> guide.findViewById(R.id.img_car) != null
				&& guide.findViewById(R.id.img_car).getVisibility() == View.VISIBLE);
		View car = guide.findViewById(R.id.img_car);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		View lastPage = (View) guide.findViewById(R.id.experience).getParent();
		until("the last page's animation", () -> lastPage.findViewById(R.id.img_top).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, car.getVisibility());
		tap(guide.findViewById(R.id.experience));
		assertTrue(follow() instanceof ChoiceActivity);
		assertTrue(guide.isFinishing());

		// Nothing is cleared between the two launches, so this second one sees the state left by
		// the first and skips the guide.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(follow() instanceof ChoiceActivity);
	}

	@Test
	public void withTheApiDownTheSplashOffersARetry() throws Exception {
		// Port 1 on the loopback host is expected to refuse the connection, so the splash's load
		// fails and shows the refresh view and a toast.
		System.setProperty(XFKJRequestClient.API_PROPERTY, "http://127.0.0.1:1");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View refresh = splash.findViewById(R.id.refresh);
		until("the retry link", () -> refresh.getVisibility() == View.VISIBLE);
		assertEquals("网络不通,请重试!!", toast());

		TestApp.api();
		tap(refresh);
		assertTrue(follow() instanceof GuideActivity);
	}

	/** A fresh install stores no account: the account's screens opened then are not left behind a loading dialog. */
	@Test
	public void screensOpenedWithNoAccountStoredAreNotLeftLoading() throws Exception {
		for (Class<?> screen : new Class<?>[] {InUseActivity.class, CertificationActivity.class, ShareActivity.class, VoucherActivity.class,
				ExVoucherActivity.class, ChoiceVoucherActivity.class, MyWalletActivity.class, SingleHistoryActivity.class, OwnerMainActivity.class}) {
			notLoading(TestApp.show(new Intent(RuntimeEnvironment.getApplication(), screen)));
		}
		for (int from = 1; from <= 2; from++) { // a passenger's, an owner's messages
			notLoading(TestApp.show(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("from", from)));
		}
		// The complaint is submitted, and pay is tapped on the voucher choice, before the check.
		// This way the check also covers any request those taps start, not just opening the
		// screen.
		Activity complain = TestApp.show(new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class));
		TestApp.type(complain, R.id.et_contactPhone, "13800000001");
		TestApp.type(complain, R.id.et_content, "刹车失灵");
		tap(complain, R.id.submit);
		notLoading(complain);
		Activity vouchers = TestApp.show(new Intent(RuntimeEnvironment.getApplication(), ChoiceVoucherActivity.class));
		tap(vouchers, R.id.pay);
		notLoading(vouchers);

		CONST.saveOwnerInfo(new Owner()); // an owner stored without an id
		notLoading(TestApp.show(new Intent(RuntimeEnvironment.getApplication(), MoneyActivity.class)));
	}

	/**
	 * ShadowDialog keeps the latest dialog across every screen of the test, so a dialog left
	 * showing by an earlier screen also fails here. The screen's class name becomes the failure
	 * message.
	 */
	private static void notLoading(Activity screen) {
		Dialog latest = ShadowDialog.getLatestDialog();
		assertFalse(screen.getLocalClassName(), latest != null && latest.isShowing());
	}
}
