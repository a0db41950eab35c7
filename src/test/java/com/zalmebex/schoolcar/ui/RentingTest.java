/*
 * Robolectric tests of the passenger's rental flow against the test API: the map and car types, a
 * rent through the hand-over to the ride, the certification photos, paying a finished ride,
 * cancelling a request and stale sessions. Its static helpers are also used by the other test
 * classes. passenger registers and logs in, account reads the server-side record, and call posts a
 * request and insists on success. OwnerApp plays the owner's side through the same requests, and
 * ride and rideEndsAndIsPaid chain these to bring an order to a given stage. Many steps finish
 * later, so tests wait with until and answered instead of asserting at once.
 */
package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.api;
import static com.zalmebex.schoolcar.TestApp.show;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.api.State;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Rent;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.view.colordialog.PayDialog;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** 租客：地图、租车到用车、实名认证、还车支付、推送 */
@RunWith(RobolectricTestRunner.class)
public class RentingTest {

	/** A passenger registered on the API replacement and logged in through LoginActivity (which sets the push alias). */
	static User passenger(String phone, boolean approved) throws Exception {
		api();
		show(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)); // 预加载车型、租车时间和广告
		// Takes the intent the splash started, so the next next() call sees the login's screen.
		TestApp.next();
		TestApp.register(false, phone, "123456", "张三");
		if (approved) {
			// Without this approval the passenger stays unreviewed, as the deposit test needs.
			TestApp.post("Review.approve", "{\"phone\":\"" + phone + "\"}"); // 后台审核通过
		}
		CONST.ChoiceWhat = 2; // 选择了租客
		Activity login = show(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		TestApp.type(login, R.id.et_userphone, phone);
		TestApp.type(login, R.id.et_password, "123456");
		tap(login, R.id.login);
		TestApp.next();
		// The stored user that the login saved, including its session lasttime.
		return CONST.getUserInfo();
	}

	static State.Account account(User user) throws Exception {
		// The server-side record is found by phone, so changes to it are seen by the next request
		// the app makes.
		return api().state().userByPhone(user.getPhone());
	}

	/** Calls the API replacement as the apps do and returns the reply's content (fails on a failure answer). */
	static JsonElement call(String controllerAction, String data) throws Exception {
		// The whole reply goes into the failure message, and the content is returned as object or
		// array as each caller needs.
		JsonObject reply = JsonParser.parseString(TestApp.post(controllerAction, data)).getAsJsonObject();
		assertEquals(reply.toString(), "success", reply.get("status").getAsString());
		return reply.get("content");
	}

	/**
	 * Owners lease cars here and passengers request rides here, so both meet at one point.
	 */
	static final double LAT = 22.8394, LNG = 108.2920; // the location stand-in's fix

	/** The owner 王师傅 (seed), as the owner's app calls the API replacement: lease cars, grab, photo, return. */
	static class OwnerApp {
		/**
		 * Field initializers run before the empty constructor, so each OwnerApp is already logged
		 * in, and a failed login throws from new.
		 */
		final JsonObject owner = call("Owner.login", "{\"phone\":\"13900000001\",\"password\":\"123456\"}").getAsJsonObject();
		/**
		 * The owner's id and session lasttime go into every later request.
		 */
		final String oid = owner.get("id").getAsString(), lasttime = owner.get("lasttime").getAsString();
		String orderId;

		OwnerApp() throws Exception {
		}

		String data(String more) {
			// The extra fields must be key-value pairs without braces. For example, a cid pair of
			// "3" gives {"oid":…,"sid":"1","lasttime":…,"cid":"3"}.
			return "{\"oid\":\"" + oid + "\",\"sid\":\"1\",\"lasttime\":\"" + lasttime + "\"," + more + "}";
		}

		/** Leases every car that is free (as the owner's lease button does). */
		void lease() throws Exception {
			for (JsonElement car : call("Owner.get_car_list", "{\"oid\":\"" + oid + "\"}").getAsJsonArray()) {
				String cid = car.getAsJsonObject().get("id").getAsString();
				// Posted without the success check, so a car that is already leased does not fail
				// the test.
				TestApp.post("Order.owner_rent", data("\"cid\":\"" + cid + "\",\"typeid\":\"" + car.getAsJsonObject().get("typeid").getAsString()
						+ "\",\"latitude\":\"" + LAT + "\",\"longitude\":\"" + LNG + "\""));
			}
		}

		/** Grabs the order with a free car, then uploads the hand-over photo. */
		void grabAndPhoto(String orderId, String uid) throws Exception {
			// Leases first so at least one car is free to grab.
			lease();
			String reply = "";
			for (JsonElement car : call("Owner.get_car_list", "{\"oid\":\"" + oid + "\"}").getAsJsonArray()) {
				reply = TestApp.post("Order.grab_order", data("\"cid\":\"" + car.getAsJsonObject().get("id").getAsString()
						+ "\",\"order_id\":\"" + orderId + "\",\"uid\":\"" + uid + "\""));
				// Each car is tried until one grab succeeds. With no cars, reply stays "" and the
				// assertion below fails.
				if (reply.contains("\"success\"")) {
					break;
				}
			}
			assertTrue(reply, reply.contains("\"success\""));
			HttpURLConnection c = (HttpURLConnection) new URL(api().base() + "/index.php?m=Api&c=Order&a=take_pic").openConnection();
			c.setDoOutput(true);
			// A multipart body with the boundary XX, written by hand: a msg part holding the JSON
			// data and a photo part.
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("--XX\r\nContent-Disposition: form-data; name=\"msg\"\r\n\r\n{\"data\":{\"order_id\":\"" + orderId
						+ "\",\"lasttime\":\"" + lasttime + "\"}}\r\n--XX\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\n"
						+ "Content-Type: image/png\r\n\r\npng\r\n--XX--\r\n").getBytes("UTF-8"));
			}
			// The \A delimiter reads the whole response in one token.
			assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"success\""));
		}

		/** Renews the ride by the first rental time (1小时 10元). */
		void renew(String orderId) throws Exception {
			call("Order.renew", "{\"order_id\":\"" + orderId + "\",\"id\":\"11\",\"lasttime\":\"" + lasttime + "\"}");
		}

		/** Confirms the car is back (the ride ends and its fee is due). */
		void giveBack(String orderId) throws Exception {
			call("Order.repay_car", "{\"order_id\":\"" + orderId + "\",\"lasttime\":\"" + lasttime + "\"}");
		}
	}

	/** A ride of this passenger in use (the owner grabbed it, took the photo, the passenger confirmed), stored as Join leaves it. */
	static OwnerApp ride(User user) throws Exception {
		OwnerApp owner = new OwnerApp();
		// The passenger requests the ride, the owner grabs it and uploads the photo, and rend_car
		// is the passenger's confirmation.
		owner.orderId = call("Order.user_rent", "{\"uid\":\"" + user.getId() + "\",\"sid\":\"1\",\"longitude\":\"" + LNG
				+ "\",\"latitude\":\"" + LAT + "\",\"typeid\":\"0\",\"address\":\"东门\",\"tid\":\"11\",\"lasttime\":\""
				+ user.getLasttime() + "\"}").getAsJsonObject().get("rent_id").getAsString();
		owner.grabAndPhoto(owner.orderId, user.getId());
		call("Order.rend_car", "{\"order_id\":\"" + owner.orderId + "\",\"lasttime\":\"" + user.getLasttime() + "\"}");
		// The order and owner ids are stored in the user, so screens opened afterwards see the
		// ride in progress.
		user.setOrder_id(owner.orderId);
		user.setOrder_oid(owner.oid);
		CONST.saveUserInfo(user);
		return owner;
	}

	/** Main in trip mode (as Join leaves it); the owner takes the car back and its push opens the rating: 4 stars, pay. */
	static Activity rideEndsAndIsPaid(User user) throws Exception {
		return rideEndsAndIsPaid(user, false);
	}

	/** The same, the ride first renewed by the owner, whose push Main announces. */
	static Activity rideEndsAndIsPaid(User user, boolean renewed) throws Exception {
		OwnerApp owner = ride(user);
		Activity main = show(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("join", 0));
		if (renewed) {
			owner.renew(owner.orderId);
			// The renewal reaches the app as a push, and the wait ends once its prompt dialog
			// shows.
			until("the renewal", () -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
			assertEquals("您成功续单1小时 10元", TestApp.dialogText(R.id.tv_dialog_text));
			TestApp.tapDialog(R.id.btn_dialog_positive); // 好的
		}
		owner.giveBack(owner.orderId);
		until("the rating", () -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		Dialog rate = ShadowDialog.getLatestDialog();
		// The fourth child of the rating bar gives four stars, as the tests that check star "4"
		// expect.
		tap(find(rate.getWindow().getDecorView(), com.zalmebex.schoolcar.view.RatingBar.class).getChildAt(3));
		tap(rate.findViewById(R.id.btn_dialog_positive)); // 支付
		return main;
	}

	/** Waits until the screen's loading dialog is gone (the app has its answer). */
	static void answered() throws Exception {
		// A dialog must have been shown at least once, because the check reads the latest dialog.
		until("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void certificationUploadsSixPhotosThenShowsTheReview() throws Exception {
		User user = passenger("13600000003", false);
		Activity screen = show(new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class));
		answered();
		tap(screen, R.id.authentication);
		assertEquals("请选择身份证正面照片", toast());

		int[] rows = {R.id.rl_idNumber_zhengmian, R.id.rl_idNumber_beimian, R.id.rl_idNumber_renzheng,
				R.id.rl_studentId_zhengmian, R.id.rl_studentId_beimian, R.id.rl_studentId_renzheng};
		// External storage is mounted so the screen can write the chosen photos.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream photo = new FileOutputStream(picked)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		}
		for (int row : rows) {
			// For each row: the chooser, its photo option, and then a gallery result carrying the
			// same picked file.
			tap(screen, row);
			tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_window_photo));
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picked)));
		}
		// One file per row, in the order of rows, written under CONST.infoPath. Each must be
		// non-empty before uploading.
		for (String name : new String[] {"sfzzm", "sfzbm", "rsfzhy", "xszzm", "xszbm", "rxszhy"}) {
			until(name, () -> new File(CONST.infoPath + name + ".png").length() > 0);
		}
		File front = new File(CONST.infoPath + "sfzzm.png"), aside = new File(CONST.infoPath + "aside.png");
		assertTrue(front.renameTo(aside)); // 照片文件不见了
		tap(screen, R.id.authentication);
		// A missing photo is reported before any upload, and no loading dialog stays open.
		assertEquals("照片文件不存在,请重新选择", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(aside.renameTo(front));
		tap(screen, R.id.authentication);
		// The upload has finished once the server marks the review as pending with renzheng "0".
		until("the upload", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "0".equals(account(user).renzheng));
		// One auth entry for each of the six photos.
		assertEquals(6, account(user).auth.size());

		Activity again = show(new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class));
		until("the review status", () -> again.findViewById(R.id.ll_zhuangtai).getVisibility() == View.VISIBLE);
		assertEquals("审核中", TestApp.text(again, R.id.tv_zhaungtai));
		assertEquals(View.GONE, again.findViewById(R.id.authentication).getVisibility());
	}
	/** The text the map shows in its info window ("" if none). */
	static String mapText(Activity main) {
		// The info window is a TextView child of the map view, and the first such child is taken.
		ViewGroup map = (ViewGroup) main.findViewById(R.id.bmapView);
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof TextView) {
				return ((TextView) map.getChildAt(i)).getText().toString();
			}
		}
		return "";
	}

	@Test
	public void mapShowsTheIdleCarsNearTheLocationByCarType() throws Exception {
		new OwnerApp().lease();
		passenger("13600000001", true);
		CONST.ShowAD = false; // 本进程还没显示过广告
		Activity main = show(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_ad).getVisibility());
		tap(main, R.id.close);
		assertEquals(View.GONE, main.findViewById(R.id.rl_ad).getVisibility());
		until("the cars nearby", () -> mapText(main).contains("周边有"));
		// All digits are joined into one number, so this only counts right while the text holds a
		// single number.
		int all = Integer.parseInt(mapText(main).replaceAll("\\D", ""));
		assertTrue(all >= 2);
		assertEquals("东湖大学", TestApp.text(main, R.id.top_school));
		assertEquals("张三", TestApp.text(main, R.id.menu_nickname)); // 侧滑菜单的头部

		tap(main, R.id.fabtoolbar_fab);
		tap(main.findViewById(1)); // 两座电动车
		// Filtering to one type must show fewer cars than all types.
		until("the cars of one type", () -> mapText(main).contains("周边有") && Integer.parseInt(mapText(main).replaceAll("\\D", "")) < all);
		// Volume keys are not consumed: onKeyDown returns false.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // 音量键照常
	}

	/** The map, once it has located the passenger and loaded the cars near them. */
	static Activity map() throws Exception {
		Activity main = show(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The location has arrived once the map has location data.
		until("the location", () -> ((MapView) main.findViewById(R.id.bmapView)).getMap().getLocationData() != null);
		answered();
		return main;
	}

	@Test
	public void withoutALocationFixTheMapStillAsksForCarsAndRentingSaysTheLocationFailed() throws Exception {
		System.setProperty("schoolcar.lat", String.valueOf(Double.MIN_VALUE)); // 定位SDK的“无定位结果”
		try {
			api();
			TestApp.splash(); // 预加载车型
			// Once without a login: the map must still ask for cars.
			map(); // 未登录
			passenger("13600000011", true);
			Activity main = map();
			tap(main.findViewById(0)); // 全部
			answered();
			tap(main, R.id.action_button);
			assertEquals("定位失败,请到空旷的地方再次重试!!", toast());
		} finally {
			// Cleared so later tests get a location fix again.
			System.clearProperty("schoolcar.lat");
		}
	}

	/** On Main: car type 全部, the rent button, the address as located, 按小时租 / 1小时, 确定. */
	static void requestRent(Activity main) throws Exception {
		tap(main.findViewById(0)); // 全部
		answered();
		tap(main, R.id.action_button);
		TestApp.tapDialog(R.id.btn_dialog_positive); // 地址
		Dialog timeDialog = ShadowDialog.getLatestDialog();
		// The first ListView in the dialog's window lists the kinds of rental time.
		ListView times = find(timeDialog.getWindow().getDecorView(), ListView.class);
		times.performItemClick(null, 0, 0); // 按小时租
		answered();
		// getView builds row 0 so its nested list of durations can be reached.
		ListView options = (ListView) times.getAdapter().getView(0, null, times).findViewById(R.id.item_list);
		options.getAdapter().getView(0, null, options).findViewById(R.id.time_view).performClick(); // 1小时
		tap(timeDialog.findViewById(R.id.btn_dialog_positive));
	}

	@Test
	public void rentingGoesThroughTheHandOverToTheRideInProgress() throws Exception {
		User user = passenger("13600000002", true);
		Activity main = map();
		tap(main, R.id.action_button);
		// No car type has been picked yet on this map, so the rent is refused.
		assertEquals("请选择一个车型", toast());
		requestRent(main);
		Intent toJoin = TestApp.next();
		// The order id comes from the Rent passed to the join screen.
		String orderId = ((Rent) toJoin.getSerializableExtra("rent")).getRent_id();
		Activity join = show(toJoin);
		answered();
		assertEquals("正在通知车主,请等待响应......", TestApp.text(join, R.id.tv0));

		new OwnerApp().grabAndPhoto(orderId, user.getId()); // 车主的推送随即到达
		until("the owner's card", () -> "王师傅".equals(TestApp.text(join, R.id.owner_name)));
		until("the hand-over photo", () -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
		assertEquals("拍照上传成功,可以点击成功租车按钮进行下一步.", TestApp.dialogText(R.id.tv_dialog_text));
		TestApp.tapDialog(R.id.btn_dialog_positive); // 好的
		tap(join, R.id.action_button_success);
		TestApp.tapDialog(R.id.btn_dialog_negative); // 确定
		Activity riding = TestApp.follow();
		// The confirmation moves the order to IN_USE on the server.
		assertEquals(State.IN_USE, api().state().order(account(user)).status);
		tap(riding, R.id.action_button);
		Activity inUse = TestApp.follow();
		answered();
		// The in-use screen shows the car's plate.
		assertTrue(TestApp.text(inUse, R.id.owner_number).contains("桂A"));
	}

	@Test
	public void rideEndIsRatedAndPaidFromTheBalance() throws Exception {
		User user = passenger("13600000004", true);
		account(user).vouchers.clear();
		api().state().setMoney(account(user), 100);
		Activity main = rideEndsAndIsPaid(user, true);
		Activity success = TestApp.follow();
		State.Order order = api().state().order(account(user));
		assertEquals(State.PAID, order.status);
		assertEquals("4", order.star);
		assertEquals(20, order.fee, 0.001); // 1小时 + 续租1小时
		// The fee is taken from the balance of 100.
		assertEquals(100 - order.fee, account(user).money, 0.001);
		assertTrue(TestApp.text(success, R.id.tv_balance).startsWith("账户结余"));
		tap(success, R.id.ok);
		assertTrue(success.isFinishing());
		assertFalse(main.isFinishing()); // 回到地图
	}

	@Test
	public void rideEndIsPaidWithAVoucher() throws Exception {
		User user = passenger("13600000005", true);
		api().state().setMoney(account(user), 100);
		rideEndsAndIsPaid(user);
		Activity choice = TestApp.follow();
		answered();
		ListView vouchers = (ListView) choice.findViewById(R.id.ultimate_recycler_view);
		// Picks the first voucher before paying.
		vouchers.performItemClick(null, 0, 0);
		tap(choice, R.id.pay);
		Activity success = TestApp.follow();
		State.Order order = api().state().order(account(user));
		assertEquals(State.PAID, order.status);
		// Exactly one voucher is used.
		assertEquals(1, account(user).vouchers.stream().filter(v -> v.used).count());
		tap(success, R.id.ok);
		// Passing 1235 to the choice screen makes it finish.
		shadowOf(choice).receiveResult(new Intent(choice, PaySuccessActivity.class), 1235, null);
		assertTrue(choice.isFinishing());
	}

	@Test
	public void withTooLittleBalanceTheRideIsPaidOutsideAndTheUnpaidAnswerChangesNothing() throws Exception {
		User user = passenger("13600000006", true);
		account(user).vouchers.clear();
		rideEndsAndIsPaid(user);
		Activity pay = TestApp.follow();
		// With no voucher and no balance the ride goes to the outside pay screen.
		assertEquals("PayActivity", pay.getClass().getSimpleName());
		answered();
		tap(pay, R.id.img_zhifubao);
		until("the Alipay answer", () -> "支付失败".equals(toast()));
		// A failed payment leaves the order RETURNED, that is, still unpaid.
		assertEquals(State.RETURNED, api().state().order(account(user)).status);

		WXAPIFactory.payErrCode = 0; // 微信替身答已支付（仅测试）
		try {
			tap(pay, R.id.img_weixin);
			// With payErrCode 0 the entry screen reports success and starts the success screen.
			TestApp.follow(); // WXPayEntryActivity
			Activity success = TestApp.follow();
			assertEquals("PaySuccessActivity", success.getClass().getSimpleName());
			assertEquals(State.PAID, api().state().order(account(user)).status);
		} finally {
			WXAPIFactory.payErrCode = -2;
		}
	}

	@Test
	public void aWaitingRequestIsCancelledBackToTheIdleMap() throws Exception {
		User user = passenger("13600000010", true);
		Activity main = map();
		requestRent(main);
		Activity join = TestApp.follow();
		answered();
		tap(join, R.id.cancle);
		Intent back = TestApp.next();
		// A cancel returns to Main with join 1.
		assertEquals(1, back.getIntExtra("join", 0));
		assertEquals(State.CANCELLED, api().state().order(account(user)).status);
	}

	@Test
	public void aCancelWithAStaleSessionGoesToLoginWithoutTheLoadingDialog() throws Exception {
		passenger("13600000012", true);
		requestRent(map());
		Activity join = TestApp.follow();
		answered();
		// A new login through the API leaves the app's session stale.
		TestApp.post("User.login", "{\"phone\":\"13600000012\",\"password\":\"123456\"}"); // 在别处登录
		tap(join, R.id.cancle);
		assertEquals("LoginActivity", TestApp.nextScreen());
		// The loading dialog is closed before the app moves to the login screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRentIsRefusedWhileARideIsUnpaidAndAStaleSessionGoesToLogin() throws Exception {
		User user = passenger("13600000008", true);
		// A ride given back but not paid.
		ride(user).giveBack(user.getOrder_id());
		Activity main = map();
		requestRent(main);
		until("the refusal", () -> "请支付未付款的订单".equals(toast()));
		TestApp.tapDialog(R.id.btn_dialog_positive); // 好的
		// Confirming the refusal opens the trip list.
		assertEquals("RouteActivity", TestApp.nextScreen());

		passenger("13600000009", true);
		TestApp.post("User.login", "{\"phone\":\"13600000009\",\"password\":\"123456\"}"); // 在别处登录
		Activity main2 = map();
		requestRent(main2);
		assertEquals("LoginActivity", TestApp.nextScreen());
		// The stale session also clears the logged-in flag.
		assertFalse(CONST.getUserIsLogin());
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return (V) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
