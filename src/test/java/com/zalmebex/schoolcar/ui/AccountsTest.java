/*
 * Screen tests for accounts. Each test builds activities directly or follows the intents the app
 * starts, types and taps through TestApp, and checks screens, toasts, dialogs and the login state
 * kept in CONST. Accounts are registered straight through the server's HTTP API. Tests that switch
 * the API address to an unreachable one depend on the next TestApp.api call to point it back.
 * CONST.ChoiceWhat selects the role for login and registration: 1 owner, 2 passenger.
 */
package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.dialogText;
import static com.zalmebex.schoolcar.TestApp.follow;
import static com.zalmebex.schoolcar.TestApp.next;
import static com.zalmebex.schoolcar.TestApp.nextScreen;
import static com.zalmebex.schoolcar.TestApp.register;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.tapDialog;
import static com.zalmebex.schoolcar.TestApp.text;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.type;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.adapter.ActiveAdapter;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.response.ADResponse;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset the password, settings, web pages and promotions. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test. It starts the server on first use and resets the API address, so
		// a test that broke the address does not affect the next.
		TestApp.api();
	}

	/**
	 * Builds the activity and runs it to resumed without any intent the app started, returning the
	 * live instance.
	 */
	private static Activity screen(Class<? extends Activity> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/**
	 * Only fills the form and taps; the caller must wait for the outcome, for example with
	 * nextScreen or toast.
	 */
	private static void logIn(Activity login, String phone, String password) {
		type(login, R.id.et_userphone, phone);
		type(login, R.id.et_password, password);
		tap(login, R.id.login);
	}

	@Test
	public void passengerLogsInAndTheRoleChoiceLogsTheStoredAccountInAgain() throws Exception {
		// The account exists on the server, but the app starts with no one logged in.
		register(false, "13800000001", "mima01", "张同学");
		Activity choice = screen(ChoiceActivity.class);
		// keys other than back, such as the volume, are left to the system
		assertFalse(choice.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		tap(choice, R.id.user);
		assertEquals("MainActivity", nextScreen()); // not logged in: the map, whose rent button leads to the login

		Activity login = screen(LoginActivity.class);
		assertEquals("登录", text(login, R.id.top_tv));
		logIn(login, "13800000001", "mima01");
		assertEquals("MainActivity", nextScreen());
		// A successful login finishes the login screen and stores the passenger in CONST, which
		// the role choice reads next.
		assertTrue(login.isFinishing());
		assertTrue(CONST.getUserIsLogin());
		assertEquals("张同学", CONST.getUserInfo().getName());

		// A fresh role choice now finds the stored account, logs it in again and finishes itself
		// on the way to the map.
		choice = screen(ChoiceActivity.class);
		tap(choice, R.id.user);
		assertEquals("MainActivity", nextScreen());
		assertTrue(choice.isFinishing());
	}

	@Test
	public void ownerWithoutCarsGoesToAddCarAndWithCarsToOwnerMain() throws Exception {
		register(true, "13800000002", "mima02", "赵车主");
		Activity choice = screen(ChoiceActivity.class);
		tap(choice, R.id.owner);
		Activity login = follow();
		assertTrue(login instanceof LoginActivity);
		logIn(login, "13800000002", "mima02");
		// The new owner has no cars, so login leads to AddCarActivity even though CONST already
		// marks the owner as logged in.
		assertEquals("AddCarActivity", nextScreen());
		assertTrue(CONST.getOwnerUserIsLogin());

		choice = screen(ChoiceActivity.class);
		tap(choice, R.id.owner);
		assertEquals("AddCarActivity", nextScreen());

		// This owner account is not registered by the test; the server already holds it, with two
		// cars.
		logIn(screen(LoginActivity.class), "13900000001", "123456");
		assertEquals("OwnerMainActivity", nextScreen());
		assertEquals(2, CONST.getCarList().size());
		assertEquals("王师傅", CONST.getOwnerInfo().getName());
	}

	/** Fills a registration form up to the school and the agreement, the SMS code asked from the API replacement. */
	private static void fill(Activity reg, String phone, String password) throws Exception {
		// The screen loads its schools under a dialog, and typing starts only once that dialog is
		// gone.
		until("the schools", () -> !ShadowDialog.getLatestDialog().isShowing());
		type(reg, R.id.et_userphone, phone);
		// Taps the code button, waits for the server to hold a new code for this phone, and types
		// that code.
		type(reg, R.id.et_authcode, TestApp.smsCode(reg, phone));
		type(reg, R.id.et_password, password);
		type(reg, R.id.et_again_password, password);
		type(reg, R.id.et_idNumber, "420100200001011234");
		tap(reg, R.id.tv_change_city);
		// Confirms the school picker popup without changing its selection.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.options_submit));
		assertEquals("东湖大学", text(reg, R.id.tv_change_city));
		((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
	}

	private static void registered() throws Exception {
		// The success prompt is a PromptDialog; callers wait for the next screen only after its
		// positive button is tapped.
		until("the success prompt", () -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
		tapDialog(R.id.btn_dialog_positive);
	}

	@Test
	public void bothRolesRegisterWithTheSmsCode() throws Exception {
		// Role 2 makes the login screen's register button open the passenger form.
		CONST.ChoiceWhat = 2;
		tap(screen(LoginActivity.class), R.id.register);
		Activity reg = follow();
		assertEquals("用户注册", text(reg, R.id.top_tv));
		fill(reg, "13800000003", "mima03");
		type(reg, R.id.et_name, "孙同学");
		type(reg, R.id.et_studentId, "2020003");
		tap(reg, R.id.register);
		registered();
		assertEquals("MainActivity", nextScreen());
		assertEquals("13800000003", CONST.getUserInfo().getPhone());
		// The school picked in fill is sent as sid 1.
		assertEquals("1", CONST.getUserInfo().getSid());

		// Role 1 makes the same button open the owner form.
		CONST.ChoiceWhat = 1;
		tap(screen(LoginActivity.class), R.id.register);
		reg = follow();
		assertEquals("车主注册", text(reg, R.id.top_tv));
		fill(reg, "13800000004", "mima04");
		type(reg, R.id.et_name, "周车主");
		tap(reg, R.id.register);
		registered();
		assertEquals("AddCarActivity", nextScreen());
		assertEquals("周车主", CONST.getOwnerInfo().getName());
		// The owner registration clears the passenger stored by the first registration.
		assertNull(CONST.getUserInfo());
	}

	@Test
	public void passwordResetFromTheSettingsThenTheStoredAccountNeedsTheNewOne() throws Exception {
		register(false, "13800000005", "old555", "吴同学");
		CONST.ChoiceWhat = 2;
		logIn(screen(LoginActivity.class), "13800000005", "old555");
		assertEquals("MainActivity", nextScreen());

		tap(screen(SettingsActivity.class), R.id.ll_change);
		Activity change = follow();
		assertEquals("修改密码", text(change, R.id.top_tv));
		type(change, R.id.et_userphone, "13800000005");
		type(change, R.id.et_authcode, TestApp.smsCode(change, "13800000005"));
		type(change, R.id.et_password, "new555");
		type(change, R.id.et_again_password, "new555");
		tap(change, R.id.change);
		// The reset's success prompt leads back to the login screen.
		registered();
		Activity login = follow();
		assertTrue(login instanceof LoginActivity);

		// back to the role choice: the stored account still has the old password, so it asks for a login
		tap(login, R.id.ll_back);
		Activity choice = follow();
		tap(choice, R.id.user);
		login = follow();
		assertTrue(login instanceof LoginActivity);
		// The role choice tried the stored old password, got the server's refusal as a toast and
		// fell back to login.
		assertEquals("密码错误", toast());
		logIn(login, "13800000005", "new555");
		assertEquals("MainActivity", nextScreen());
	}

	@Test
	public void settingsShowAboutAndChangePasswordAndLogOut() throws Exception {
		register(false, "13800000006", "mima06", "郑同学");
		CONST.ChoiceWhat = 2;
		logIn(screen(LoginActivity.class), "13800000006", "mima06");
		assertEquals("MainActivity", nextScreen());

		Activity settings = screen(SettingsActivity.class);
		tap(settings, R.id.ll_about);
		Activity about = follow();
		assertEquals("关于校米", text(about, R.id.top_tv));
		assertEquals("1.0", text(about, R.id.tv_version_num));
		tap(about, R.id.ll_phone);
		// The phone row starts a call intent rather than a screen.
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		tap(settings, R.id.ll_change);
		assertEquals("ChangePasswordActivity", nextScreen());

		// Logging out returns to the role choice, finishes settings and clears the passenger from
		// CONST.
		tap(settings, R.id.exit);
		assertEquals("ChoiceActivity", nextScreen());
		assertTrue(settings.isFinishing());
		assertFalse(CONST.getUserIsLogin());
		assertNull(CONST.getUserInfo());
	}

	/** Opens the web page screen; returns the page it loads, which the API replacement serves. */
	private static String page(Intent intent, String title, String url) throws Exception {
		// The from extra of the intent picks the title and the URL.
		Activity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
		assertEquals(title, text(page, R.id.top_tv));
		// Checks the URL the WebView loaded, then fetches the same URL from the server so callers
		// can check the page body.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		return TestApp.page(url, null);
	}

	@Test
	public void webPagesForEveryCallerAndThePromotionsList() throws Exception {
		String web = TestApp.api().base() + "/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class);
		// With no from extra the agreement page loads. Each later call adds to the same intent,
		// overwriting from.
		page(intent, "协议详情", web + "xy-app.shtml");
		assertTrue(page(intent.putExtra("from", 2), "计费标准", web + "Web-sfbz_app.shtml").contains("<li>1小时 10元</li>"));
		page(intent.putExtra("from", 3), "代金券使用规则", web + "web-voucher_gz_app.shtml");
		page(intent.putExtra("from", 4), "车型介绍", web + "web-cxjs_app.shtml");
		// Saves the ad the server recommends into CONST before the from 5 page is opened.
		CONST.saveAD(new Gson().fromJson(TestApp.post("Activity.tuijian", "{}"), ADResponse.class).getContent());
		assertTrue(page(intent.putExtra("from", 5), "新用户注册送代金券", web + "web-voucher_gz_app.shtml").contains("首单代金券 10元"));

		Activity active = screen(ActiveActivity.class);
		assertEquals("活动中心", text(active, R.id.top_tv));
		UltimateRecyclerView list = (UltimateRecyclerView) active.findViewById(R.id.ultimate_recycler_view);
		// Waits for the adapter and a laid-out view at position 1.
		until("the first page", () -> list.mRecyclerView.getAdapter() != null
				&& list.mRecyclerView.findViewHolderForAdapterPosition(1) != null);
		// the end of the first page loads the next one
		list.mRecyclerView.scrollToPosition(10); // the load-more row
		// The first page has 10 items, so position 10 is the load-more row; the second page adds
		// one, making 11.
		until("the second page", () -> ((ActiveAdapter) list.mRecyclerView.getAdapter()).getAdapterItemCount() == 11);
		assertEquals("充值满100送10", ((ActiveAdapter) list.mRecyclerView.getAdapter()).getItem(10).getTitle());
		// Scrolls back so the row at position 1 is laid out again before it is tapped.
		list.mRecyclerView.scrollToPosition(0);
		until("the top of the list", () -> list.mRecyclerView.findViewHolderForAdapterPosition(1) != null);
		RecyclerView.ViewHolder second = list.mRecyclerView.findViewHolderForAdapterPosition(1);
		tap(second.itemView);
		Intent opened = next();
		// A promotion row opens the web page screen with from 6 and the promotion's own page.
		assertEquals(6, opened.getIntExtra("from", 0));
		assertTrue(page(opened, "周末租车八折", web + "web-act-2.shtml").contains("act2.png"));
	}

	@Test
	public void aFailedRefreshOfThePromotionsStopsItsSpinner() throws Exception {
		// The first page loads while the server is reachable, so only the refresh fails.
		UltimateRecyclerView list = (UltimateRecyclerView) screen(ActiveActivity.class).findViewById(R.id.ultimate_recycler_view);
		until("the first page", () -> list.getAdapter() != null);
		System.setProperty(XFKJRequestClient.API_PROPERTY, "http://127.0.0.1:1"); // the network is down
		// Starts a refresh through the helper shared with PassengerWalletTest; that request fails,
		// and the spinner must still stop.
		PassengerWalletTest.pull(list);
		until("the spinner to stop", () -> !list.mSwipeRefreshLayout.isRefreshing());
	}

	@Test
	public void formMistakesAreShown() throws Exception {
		// log in: an empty phone, then a wrong password (the server's answer) for each role
		CONST.ChoiceWhat = 2;
		Activity login = screen(LoginActivity.class);
		// The empty phone is rejected on the screen before any request, in a dialog that is read
		// without waiting.
		logIn(login, "", "x");
		assertEquals("手机号码不能为空", dialogText(R.id.tv_dialog_content));
		register(false, "13800000007", "mima07", "冯同学");
		logIn(login, "13800000007", "wrong");
		until("the refusal", () -> "密码错误".equals(toast()));
		assertFalse(CONST.getUserIsLogin());
		CONST.ChoiceWhat = 1;
		// Clears the passenger's refusal so the wait below can only be met by the owner's.
		ShadowToast.reset();
		logIn(login, "13900000001", "wrong");
		until("the owner's refusal", () -> "密码错误".equals(toast()));
		assertFalse(CONST.getOwnerUserIsLogin());
		// Back to the passenger role, so the register button opens the passenger form.
		CONST.ChoiceWhat = 2;

		// registration: passwords that differ, then a wrong code
		tap(login, R.id.register);
		Activity reg = follow();
		fill(reg, "13800000008", "mima08");
		type(reg, R.id.et_name, "陈同学");
		type(reg, R.id.et_studentId, "2020008");
		type(reg, R.id.et_again_password, "other8");
		tap(reg, R.id.register);
		// The mismatch is caught on the screen, so the toast is checked without waiting.
		assertEquals("两次输入的密码不一致", toast());
		type(reg, R.id.et_again_password, "mima08");
		// Types a code that surely differs from the one the server sent: 111111 if the server's is
		// 000000, otherwise 000000.
		type(reg, R.id.et_authcode, "000000".equals(TestApp.api().smsCode("13800000008")) ? "111111" : "000000");
		tap(reg, R.id.register);
		until("the refusal", () -> "验证码错误".equals(toast()));
		assertNull(CONST.getUserInfo());
		// a school picked on an earlier registration screen does not count on a new one
		Activity again = screen(UserRegisterActivity.class);
		type(again, R.id.et_userphone, "13800000008");
		// Any code will do, since the school check fails first on the screen.
		type(again, R.id.et_authcode, "123456");
		type(again, R.id.et_password, "mima08");
		type(again, R.id.et_again_password, "mima08");
		type(again, R.id.et_name, "陈同学");
		type(again, R.id.et_studentId, "2020008");
		type(again, R.id.et_idNumber, "420100200001011234");
		((CheckBox) again.findViewById(R.id.cb_agreement)).setChecked(true);
		tap(again, R.id.register);
		assertEquals("请选择一个学校", toast());
		tap(reg, R.id.tv_change_city); // picked again on the first screen, for the owner's screen below
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.options_submit));

		// owner registration while the school list could not be loaded
		System.setProperty(com.zalmebex.schoolcar.utils.http.XFKJRequestClient.API_PROPERTY, "http://127.0.0.1:1");
		Activity owner = screen(OwnerRegisterActivity.class);
		// With the address unreachable the school list fails to load, and the screen reports this
		// in a toast.
		until("the network failure", () -> "网络不通,请重试!!".equals(toast()));
		tap(owner, R.id.tv_change_city);
		// Without a loaded list, the school picker refuses to open.
		assertEquals("还未获取到学校列表,请稍后点击", toast());
		// a school picked on an earlier registration screen does not count here
		type(owner, R.id.et_userphone, "13800000009");
		type(owner, R.id.et_authcode, "123456");
		type(owner, R.id.et_password, "mima09");
		type(owner, R.id.et_again_password, "mima09");
		type(owner, R.id.et_name, "何车主");
		type(owner, R.id.et_idNumber, "420100200001011234");
		((CheckBox) owner.findViewById(R.id.cb_agreement)).setChecked(true);
		tap(owner, R.id.register);
		assertEquals("请选择一个学校", toast());
		// Restores the API address for the rest of the test.
		TestApp.api();

		// password reset: an empty phone for the code, passwords that differ
		Activity change = screen(ChangePasswordActivity.class);
		// A code request with an empty phone is refused in a dialog before any request is sent.
		tap(change, R.id.validate);
		assertEquals("手机号码不能为空", dialogText(R.id.tv_dialog_content));
		type(change, R.id.et_userphone, "13800000007");
		type(change, R.id.et_authcode, "123456");
		type(change, R.id.et_password, "aaa111");
		type(change, R.id.et_again_password, "bbb222");
		tap(change, R.id.change);
		// The reset screen reports differing passwords in a dialog, where the registration screen
		// used a toast.
		assertEquals("两次输入的密码不一致", dialogText(R.id.tv_dialog_content));
	}
}
