package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.follow;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestApp.api();
	}

	@Test
	public void firstRunLoadsTheCatalogueAndShowsTheGuideLaterRunsTheRoleChoice() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity guide = follow();
		assertTrue(guide instanceof GuideActivity);
		assertTrue(splash.isFinishing());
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

		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(follow() instanceof ChoiceActivity);
	}

	@Test
	public void withTheApiDownTheSplashOffersARetry() throws Exception {
		System.setProperty(XFKJRequestClient.API_PROPERTY, "http://127.0.0.1:1");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View refresh = splash.findViewById(R.id.refresh);
		until("the retry link", () -> refresh.getVisibility() == View.VISIBLE);
		assertEquals("网络不通,请重试!!", toast());

		TestApp.api();
		tap(refresh);
		assertTrue(follow() instanceof GuideActivity);
	}
}
