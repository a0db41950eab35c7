/*
 * Robolectric tests of the owner's side: logging in, adding and managing cars, leasing a car
 * through an order's grab, photo, confirmation, renewal and return, the wallet and withdrawals,
 * and the order history. They run against the API that TestApp.api() returns; its State is both
 * arranged (accounts, money, orders) and checked directly. Static helpers here (ownerMain,
 * passenger, rent, grab, menu, swipe, text, leasingCard, row) are reused by MessagesTest. Because
 * owners, cars and orders stay in State from one test to the next, tests cancel the orders they
 * grab through Order.qx_order so that later tests find the cars free. Media answers the camera
 * intent's call into the media provider.
 */
package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.follow;
import static com.zalmebex.schoolcar.TestApp.post;
import static com.zalmebex.schoolcar.TestApp.register;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.tapDialog;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.type;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.api.State;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.LeaseCar;
import com.zalmebex.schoolcar.model.PresentRecord;
import com.zalmebex.schoolcar.model.Time;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.TimesResponse;
import com.zalmebex.schoolcar.utils.thread.ThreadPool;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalmebex.schoolcar.adapter.SimpleAdapter;
import com.zalmebex.schoolcar.view.CustomListView;
import com.zalmebex.schoolcar.view.colordialog.ColorDialog;
import com.zalmebex.schoolcar.view.colordialog.TimeListDialog;
import com.zalmebex.schoolcar.view.jellyviewpager.widget.JellyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Add a car and manage cars, lease a car through an order's life, wallet, order history. */
@RunWith(RobolectricTestRunner.class)
public class OwnerTest {

	@Before
	public void setUp() throws Exception {
		// Called for its effect only; the API object is fetched again wherever a test needs it.
		TestApp.api();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Media under MediaStore's authority, so calls the app makes to that authority
		// reach it instead of failing.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** The device's media scanner, which a camera intent with a file to write asks (targetSdk 22): the file stays as it is. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the other operations below store and
			// return nothing.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** From the role choice through the owner's login to the owner's home. */
	static Activity ownerMain(String phone, String password) throws Exception {
		// ChoiceActivity is the start of the flow; tapping the owner choice leads to the login
		// screen.
		Activity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
		tap(choice, R.id.owner);
		Activity login = follow();
		type(login, R.id.et_userphone, phone);
		type(login, R.id.et_password, password);
		tap(login, R.id.login);
		// Returns whatever screen the login opens: the owner's home, or the add-car screen for an
		// owner who has no car.
		return follow();
	}

	/** A passenger allowed to rent, logged in through the API replacement. */
	static User passenger(String phone) throws Exception {
		// Passengers are registered with false and owners with true throughout these tests.
		register(false, phone, "mima01", "孙同学");
		post("Review.approve", "{\"phone\":\"" + phone + "\"}"); // the back office's review
		String reply = post("User.login", "{\"phone\":\"" + phone + "\",\"password\":\"mima01\"}");
		// The reply's "content" object is mapped straight onto User, so the id and other fields
		// come from the API.
		return new Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject().get("content"), User.class);
	}

	/** The passenger asks for a car at the owner's location (the location stand-in's fix); returns the order id. */
	static String rent(User u, String address) throws Exception {
		// Station, type and time ids and the coordinates are fixed, so every order made here is
		// placed at the same spot.
		String reply = post("Order.user_rent", "{\"uid\":\"" + u.getId() + "\",\"sid\":\"1\",\"typeid\":\"0\",\"tid\":\"11\","
				+ "\"latitude\":\"22.8394\",\"longitude\":\"108.2920\",\"address\":\"" + address + "\"}");
		// The order id is read from content.rent_id; a reply without that object fails here with
		// an exception.
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("content").get("rent_id").getAsString();
	}

	/** Answers the camera intent the screen started with a picture. */
	static void takePhoto(Activity activity) throws Exception {
		// Takes the intent that the screen started for a result; it carries the file the picture
		// must be written to.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Popping the same start from the application's queue keeps the next follow() or
		// getNextStartedActivity on the app's own screens.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the camera is no screen of the app
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream os = new FileOutputStream(out.getPath())) {
			// A 40×30 PNG written to the EXTRA_OUTPUT path is the photo the screen will read back.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// The result carries no data Intent, so the screen has to read the picture from the path
		// it asked for.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void tapPopup(int id) {
		// Looks up the id in the content of the most recently shown popup window, such as the
		// photo-source chooser or the car-type picker.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	@Test
	public void ownerLeasesGrabsPhotographsAndTheRenterConfirmsThenReturnsAndStops() throws Exception {
		User renter = passenger("13800003001");
		String orderId = rent(renter, "东湖大学3栋");
		// The order is fetched from State once and its fields are read live in the waits below.
		State.Order order = TestApp.api().state().order(TestApp.api().state().userByPhone("13800003001"));
		// the rental times the splash preloads
		CONST.saveInitTimeList(new Gson().fromJson(post("Order.get_rent_time", "{}"), TimesResponse.class).getContent());

		Activity home = ownerMain("13900000002", "123456");
		assertTrue(home instanceof OwnerMainActivity);
		View root = leasingCard(home);
		ListView list = (ListView) root.findViewById(R.id.main_list);
		// getView builds a fresh row for the order's position and its grab button is tapped there,
		// rather than on a row already on screen.
		tap(list.getAdapter().getView(row(list, orderId), null, list).findViewById(R.id.tv_grab));
		until("the grabbed order", () -> order.status == State.GRABBED);
		until("the order card", () -> text(root, R.id.dd_address).equals("送车地址 : 东湖大学3栋"));

		// the hand-over photo: with the SD card out none is saved
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		photograph(home, root);
		until("the message", () -> "照片保存失败,请重新拍照!!".equals(toast()));
		// After the failed save no progress dialog may remain open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// again, saved while the app's threads are busy: the upload waits for the file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Five tasks block on the latch, holding whichever ThreadPool workers run them until
		// countDown.
		CountDownLatch busy = new CountDownLatch(1);
		for (int i = 0; i < 5; i++) {
			ThreadPool.getInstances().submit(() -> {
				busy.await();
				return null;
			});
		}
		photograph(home, root);
		// Two seconds of main-looper time pass while those tasks still block, before the latch
		// opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		busy.countDown();
		until("the photo upload", () -> order.status == State.PHOTO);

		// the renter's hand-over screen can now confirm
		renter.setOrder_id(orderId);
		CONST.saveUserInfo(renter);
		CONST.setUserIsLogin(true);
		Activity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
		until("the owner's card", () -> "1".equals(CONST.getUserInfo().getPaizhao()));
		tap(join, R.id.action_button_success);
		tapDialog(R.id.btn_dialog_negative); // 确定
		until("the ride", () -> order.status == State.IN_USE);

		// the renter's confirmation reaches the owner's card by push: in use
		until("the fee so far", () -> text(root, R.id.dd_money).equals("累计用车费用 : 10.00元"));

		// renew by another hour
		tap(root.findViewById(R.id.action_button_grab));
		TimeListDialog times = (TimeListDialog) ShadowDialog.getLatestDialog();
		ListView rows = times.getListView();
		// Clicks the first row so that it loads its renewal options into the nested list.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// getView is called again on each poll, because a view built earlier does not show the
		// options loaded since.
		until("the renewal options", () -> {
			View r0 = rows.getAdapter().getView(0, null, rows);
			return ((CustomListView) r0.findViewById(R.id.item_list)).getAdapter().getCount() > 0;
		});
		// Option 0 is taken from a freshly built row, after the wait has seen options in it.
		CustomListView options = (CustomListView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_list);
		tap(options.getAdapter().getView(0, null, options).findViewById(R.id.time_view));
		tap(times.findViewById(R.id.btn_dialog_positive));
		until("the renewal", () -> "您已成功续单1小时 10元".equals(toast()));
		// After the one-hour renewal the order holds 120 minutes, so it held 60 before.
		assertEquals(120, order.minutes);

		// the return, with the fee of both hours
		tap(root.findViewById(R.id.action_button_stop));
		tapDialog(R.id.btn_dialog_negative); // 确定
		until("the return", () -> order.status == State.RETURNED);
		// Two hours at 10 yuan each: 10.00 for the first hour plus the 10-yuan renewal gives
		// 20.00.
		until("the bill", () -> text(root, R.id.dd_tishi).equals("用时1分钟,租金20.00元,等待结账"));

		// lease again, then stop leasing
		tap(root.findViewById(R.id.action_button_stop));
		// The same stop button, pressed after the return, leases the car again and brings back the
		// waiting list.
		until("the waiting orders again", () -> text(root, R.id.card_title).endsWith("单待接"));
		tap(root.findViewById(R.id.action_button_stop));
		// A third press stops leasing; the car's plan code becomes "101".
		until("the stop", () -> "101".equals(CONST.getCarList().get(0).getPlan()));
		assertFalse(order.car.leasing);
	}

	/** Takes the hand-over photo from the card of a grabbed order. */
	static void photograph(Activity home, View root) throws Exception {
		// On a grabbed order's card the lease button opens the dialog whose negative button starts
		// the photo.
		tap(root.findViewById(R.id.action_button_lease));
		tapDialog(R.id.btn_dialog_negative); // 拍照
		tapPopup(R.id.more_window_camera);
		takePhoto(home);
	}

	/** Opens the first car's card and leases it (a car still leasing does so by itself): its waiting orders near it. */
	static View leasingCard(Activity home) throws Exception {
		// The pager fills asynchronously, hence the wait before its current page is tapped.
		JellyViewPager pager = (JellyViewPager) home.findViewById(R.id.myViewPager1);
		until("the car pages", () -> pager.getChildCount() > 0);
		tap(pager.getCurrentView());
		// The card is the view of the fragment in contentView, shown after the page tap.
		View root = ((OwnerMainActivity) home).getSupportFragmentManager().findFragmentById(R.id.contentView).getView();
		// A visible main_swipe means the car is already leasing, so the lease button is tapped
		// only when it is hidden.
		if (root.findViewById(R.id.main_swipe).getVisibility() != View.VISIBLE) {
			tap(root.findViewById(R.id.action_button_lease));
		}
		until("the waiting orders", () -> text(root, R.id.card_title).endsWith("单待接"));
		return root;
	}

	/** The row of the waiting order, -1 if it is not listed. */
	static int row(ListView list, String orderId) {
		// Linear scan by id; the adapter's items must be LeaseCar, or the cast throws.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (orderId.equals(((LeaseCar) list.getAdapter().getItem(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** The owner grabs the order with a car of theirs that is free, through the API replacement. */
	static void grab(State.Account owner, String orderId) throws Exception {
		// Posts one grab per car that State lists for the owner, in list order; the replies are
		// not read, so which car ends up with the order is left to the API.
		for (State.Car car : TestApp.api().state().cars(owner)) {
			post("Order.grab_order", "{\"oid\":\"" + owner.id + "\",\"cid\":\"" + car.id + "\",\"order_id\":\"" + orderId + "\"}");
		}
	}

	@Test
	public void aSecondGrabIsRefusedAndTheOrderLeavesTheList() throws Exception {
		String orderId = rent(passenger("13800003301"), "南湖9栋");
		View root = leasingCard(ownerMain("13900000002", "123456"));
		ListView list = (ListView) root.findViewById(R.id.main_list);
		// The row is taken before the other owner's grab, so the tap below acts on an order that
		// has already been taken.
		int row = row(list, orderId);
		// another owner is quicker
		State.Account first = TestApp.api().state().ownerByPhone("13900000001");
		grab(first, orderId);
		tap(list.getAdapter().getView(row, null, list).findViewById(R.id.tv_grab));
		until("the refusal", () -> "订单已被抢,请重新刷新或者更换其他订单!!".equals(toast()));
		// After the refusal the order is gone from the list, so row returns -1.
		assertEquals(-1, row(list, orderId));
		// The order in State keeps the first owner, so the refused grab changed nothing.
		assertEquals(first, TestApp.api().state().order(TestApp.api().state().userByPhone("13800003301")).owner);
		post("Order.qx_order", "{\"order_id\":\"" + orderId + "\"}"); // frees the quicker owner's car
	}

	@Test
	public void leavingTheOwnersHomeStopsPollingTheWaitingOrders() throws Exception {
		// Logs in through the UI; the second home below is built directly and relies on that
		// stored login.
		ownerMain("13900000002", "123456");
		ActivityController<OwnerMainActivity> home = Robolectric.buildActivity(OwnerMainActivity.class).setup();
		leasingCard(home.get());
		// The home is torn down fully before the leasing is stopped elsewhere, so only a poll left
		// running could lease again.
		home.pause().stop().destroy();
		State.Account owner = TestApp.api().state().ownerByPhone("13900000002");
		State.Car car = TestApp.api().state().cars(owner).get(0);
		post("Order.qx_rent", "{\"oid\":\"" + owner.id + "\",\"cid\":\"" + car.id + "\"}"); // stopped from elsewhere
		// Advances the main looper by 31 seconds of virtual time, so any delayed work posted there
		// by the home gets its chance to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Thread.sleep(1000); // time for a refresh of the waiting orders to reach the API
		assertFalse(car.leasing); // none came, so none leased it again
	}

	@Test
	public void theOwnersHomeLeavesKeysOtherThanBackToTheSystem() throws Exception {
		Activity home = ownerMain("13900000001", "123456");
		// onKeyDown must return false for a volume key, leaving it to the system.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** Opens a row of the owner's side menu and follows to its screen. */
	static Activity menu(Activity home, int row) throws Exception {
		// The cast means this works only on OwnerMainActivity, not on other screens.
		tap(((OwnerMainActivity) home).getSupportFragmentManager().findFragmentById(R.id.id_container_menu).getView().findViewById(row));
		return follow();
	}

	@Test
	public void aCarPageStillOpensItsCardAfterTheHomeIsRecreated() throws Exception {
		ownerMain("13900000002", "123456");
		// e.g. a rotation: the new home's pager gets its pages back from the saved state
		ActivityController<OwnerMainActivity> before = Robolectric.buildActivity(OwnerMainActivity.class).setup();
		until("the car pages", () -> ((JellyViewPager) before.get().findViewById(R.id.myViewPager1)).getChildCount() > 0);
		// The state is saved before pause, stop and destroy, like a configuration change.
		Bundle saved = new Bundle();
		before.saveInstanceState(saved).pause().stop().destroy();
		// setup(saved) hands the bundle to the new activity's creation and restore steps.
		OwnerMainActivity home = Robolectric.buildActivity(OwnerMainActivity.class).setup(saved).get();
		JellyViewPager pager = (JellyViewPager) home.findViewById(R.id.myViewPager1);
		until("the car pages", () -> pager.getChildCount() > 0);
		tap(pager.getCurrentView());
		View root = home.getSupportFragmentManager().findFragmentById(R.id.contentView).getView();
		// The card must show after the page tap even though the pager's pages came back from the
		// saved state.
		assertEquals(View.VISIBLE, root.getVisibility());
	}

	@Test
	public void ownerAddsACarForReviewThenDeletesItAndAddsAgainFromManage() throws Exception {
		register(true, "13800003101", "123456", "钱车主");
		Activity add = ownerMain("13800003101", "123456"); // no car yet: straight to AddCar
		assertTrue(add instanceof AddCarActivity);
		// The car types load on their own when the screen opens; the picker is used only after
		// they are in CONST.
		until("the car types", () -> CONST.getCarModelList() != null);
		type(add, R.id.et_plateNumber, "鄂A·E3101");
		type(add, R.id.et_motorNumber, "DJ3101");
		type(add, R.id.et_chassisNumher, "CJ3101");
		tap(add, R.id.tv_car_model);
		// Submitting the picker without scrolling takes its first model.
		tapPopup(R.id.options_submit);
		assertEquals("两座电动车", TestApp.text(add, R.id.tv_car_model));
		// The owner's id names the photo files checked below.
		String oid = CONST.getOwnerInfo().getId();
		// Both image slots go through the same popup-and-camera flow.
		for (int img : new int[]{R.id.img_plate, R.id.img_car_people}) {
			tap(add, img);
			tapPopup(R.id.more_window_camera);
			takePhoto(add);
		}
		// Each photo must be written before the submit, under carPath as <id>_car.png and
		// <id>_carPeople.png.
		until("both photos", () -> new File(CONST.carPath + oid + "_car.png").length() > 0
				&& new File(CONST.carPath + oid + "_carPeople.png").length() > 0);
		tap(add, R.id.audit);
		until("the prompt", () -> ShadowDialog.getLatestDialog() instanceof ColorDialog);
		assertEquals("添加成功", TestApp.dialogText(R.id.tv_dialog_title));
		tapDialog(R.id.btn_dialog_negative); // 完成
		Activity home = follow();
		assertTrue(home instanceof OwnerMainActivity);
		State.Car car = TestApp.api().state().cars(TestApp.api().state().ownerByPhone("13800003101")).get(0);
		// The typeid stored in State is that of the first model picked in the UI.
		assertEquals("1", car.typeid);
		assertEquals("100", CONST.getCarList().get(0).getPlan()); // 审核中

		Activity manage = menu(home, R.id.menu_rl_manage);
		ListView cars = (ListView) manage.findViewById(R.id.main_list);
		// Row 0 is built fresh from the adapter to read the plate just added.
		assertEquals("车牌号 : 鄂A·E3101", text(cars.getAdapter().getView(0, null, cars), R.id.tv_carNumber));
		tap(cars.getAdapter().getView(0, null, cars).findViewById(R.id.tv_del));
		assertEquals("提示", TestApp.dialogText(R.id.tv_dialog_title));
		tapDialog(R.id.btn_dialog_negative); // 确定
		// Waits until the adapter is empty, meaning the deletion reached the list.
		until("the delete", () -> cars.getAdapter().getCount() == 0);
		assertTrue(TestApp.api().state().cars(TestApp.api().state().ownerByPhone("13800003101")).isEmpty());
		tap(manage, R.id.ll_back);
		// Leaving the manage screen with no car left is refused with a toast.
		assertEquals("您至少要添加一辆车", toast());

		tap(manage, R.id.add_car);
		add = follow();
		// Waits for the loading dialog of the new add screen to close before typing.
		until("the car types again", () -> !ShadowDialog.getLatestDialog().isShowing());
		type(add, R.id.et_plateNumber, "鄂A·E3102");
		type(add, R.id.et_motorNumber, "DJ3102");
		type(add, R.id.et_chassisNumher, "CJ3102");
		tap(add, R.id.audit); // the last car's choices don't count for this one
		assertEquals("请选择一个车型", toast());
	}

	@Test
	public void ownerWithdrawsAboveFiftyWithinTheBalanceAndSeesTheRecord() throws Exception {
		State.Account owner = TestApp.api().state().ownerByPhone("13900000001");
		// The balance is set in State before the login, so the wallet loads 120.
		TestApp.api().state().setMoney(owner, 120);
		Activity money = menu(ownerMain("13900000001", "123456"), R.id.menu_rl_money);
		until("the balance", () -> TestApp.text(money, R.id.tv_blance).equals("120.00元"));
		type(money, R.id.et_account, "wang@alipay.example");
		type(money, R.id.et_money, "30");
		tap(money, R.id.withdrawal);
		// 30 is below the 50 minimum and is refused before any request.
		assertEquals("提现金额不能小于50元", toast());
		type(money, R.id.et_money, "200");
		tap(money, R.id.withdrawal);
		// 200 exceeds the 120 balance.
		assertEquals("提现金额不能超过余额", toast());
		type(money, R.id.et_money, "60");
		tap(money, R.id.withdrawal);
		until("the withdrawal", () -> owner.withdrawals.size() == 1);
		// 60 withdrawn from 120 leaves 60.
		assertEquals(60, owner.money, 0.001);
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable()); // 提现申请成功: only 好的 closes the wallet

		tap(money, R.id.tv_records);
		Activity records = follow();
		UltimateRecyclerView list = (UltimateRecyclerView) records.findViewById(R.id.ultimate_recycler_view);
		// The record list must hold exactly the one withdrawal just made.
		until("the record", () -> list.getAdapter() != null && ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount() == 1);
	}

	@Test
	public void withdrawalRecordsLoadTheirSecondPageInOrderAfterARefresh() throws Exception {
		register(true, "13800002403", "123456", "周车主");
		State.Account owner = TestApp.api().state().ownerByPhone("13800002403");
		List<String> moneys = new ArrayList<String>();
		// Twelve records with amounts 50 to 61, in the order the second page is expected to
		// follow.
		for (int i = 0; i < 12; i++) {
			State.Record rec = new State.Record();
			rec.money = String.valueOf(50 + i);
			owner.withdrawals.add(rec);
			moneys.add(rec.money);
		}
		// Logs in so that the owner is stored in CONST; the records screen is then built directly.
		ownerMain("13800002403", "123456");
		Activity records = Robolectric.buildActivity(PresentRecordActivity.class).setup().get();
		UltimateRecyclerView list = (UltimateRecyclerView) records.findViewById(R.id.ultimate_recycler_view);
		PassengerWalletTest.refreshThenSecondPage(list, row -> ((PresentRecord) row).getMoney(), moneys);
	}

	@Test
	public void ownerCallsTheRenterOfAnOpenOrderAndDeletesACancelledOne() throws Exception {
		State.Account owner = TestApp.api().state().ownerByPhone("13900000001");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// Phones end in 0 and 1, so ids[0] belongs to 13800003200 and ids[1] to 13800003201.
			ids[i] = rent(passenger("1380000320" + i), "南湖" + i + "栋");
			grab(owner, ids[i]);
		}
		// Only the first order is cancelled; the second stays open.
		post("Order.qx_order", "{\"order_id\":\"" + ids[0] + "\"}");

		Activity history = menu(ownerMain("13900000001", "123456"), R.id.menu_rl_history);
		UltimateRecyclerView list = (UltimateRecyclerView) history.findViewById(R.id.ultimate_recycler_view);
		// At least two rows are awaited because both orders must be on the page.
		until("the orders", () -> list.getAdapter() != null && list.mRecyclerView.getChildCount() >= 2);
		SimpleAdapter adapter = (SimpleAdapter) list.getAdapter();
		int rows = adapter.getAdapterItemCount();
		int open = -1, cancelled = -1;
		for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
			// Each position is found by order id, because the history's order is not assumed; an
			// id not found stays -1.
			open = ids[1].equals(adapter.getItem(i).getOrder_id()) ? i : open;
			cancelled = ids[0].equals(adapter.getItem(i).getOrder_id()) ? i : cancelled;
		}
		tap(list.mRecyclerView.findViewHolderForAdapterPosition(open).itemView);
		// Tapping the open order's row starts a call to its renter.
		Intent call = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800003201", call.getDataString());

		swipe(list.mRecyclerView, list.mRecyclerView.findViewHolderForAdapterPosition(cancelled).itemView);
		until("the delete", () -> adapter.getAdapterItemCount() == rows - 1);
		// The swiped order stays in State, flagged as deleted for the owner.
		assertTrue(TestApp.api().state().order(TestApp.api().state().userByPhone("13800003200")).ownerDeleted);
		post("Order.qx_order", "{\"order_id\":\"" + ids[1] + "\"}"); // frees the car for other tests
	}

	/** A swipe across a row, left to right. */
	static void swipe(View list, View row) throws Exception {
		long t = SystemClock.uptimeMillis();
		// getTop is relative to the list, so y is the row's vertical centre in the list's
		// coordinates.
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, each a tenth of the width further: with a 480-pixel list x
			// runs 53, 101, …, 485.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * list.getWidth() / 10f, y, 0));
		}
		// The release at the full width, 110 ms after the press, ends the swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
	}

	static String text(View root, int id) {
		// Throws if the id is missing or names a view that is not a TextView.
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void carTypesThatFailedToLoadLoadOnATapAndAPhotoGoneBeforeTheSubmitIsTold() throws Exception {
		register(true, "13800003401", "123456", "赵车主");
		assertTrue(ownerMain("13800003401", "123456") instanceof AddCarActivity);
		// The first screen's loading must be finished before the API address is changed.
		until("the car types", () -> !ShadowDialog.getLatestDialog().isShowing());
		// the car types can't be loaded when the screen opens
		System.setProperty(com.zalmebex.schoolcar.utils.http.XFKJRequestClient.API_PROPERTY, "http://127.0.0.1:1");
		Activity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
		until("the network failure", () -> "网络不通,请重试!!".equals(toast()));
		// TestApp.api() is called again before the retry tap, and the rest of the test expects
		// that retry to reach the API.
		TestApp.api();
		tap(add, R.id.tv_car_model); // loads them again
		until("the car types again", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The second tap opens the picker, now that the types have loaded.
		tap(add, R.id.tv_car_model);
		tapPopup(R.id.options_submit);
		assertEquals("两座电动车", TestApp.text(add, R.id.tv_car_model));

		type(add, R.id.et_plateNumber, "鄂A·E3401");
		type(add, R.id.et_motorNumber, "DJ3401");
		type(add, R.id.et_chassisNumher, "CJ3401");
		for (int img : new int[]{R.id.img_plate, R.id.img_car_people}) {
			tap(add, img);
			tapPopup(R.id.more_window_camera);
			takePhoto(add);
		}
		String oid = CONST.getOwnerInfo().getId();
		File plate = new File(CONST.carPath + oid + "_car.png");
		until("both photos", () -> plate.length() > 0 && new File(CONST.carPath + oid + "_carPeople.png").length() > 0);
		// The plate photo is removed after it was written, so the submit finds it missing.
		assertTrue(plate.delete());
		tap(add, R.id.audit);
		assertEquals("照片读取错误,请重新选择", toast());
		// The refusal leaves no dialog open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aScrollDuringARefreshSkipsNoPageAndAfterARefreshTheSecondPageFollowsInOrder() throws Exception {
		State.Account owner = TestApp.api().state().ownerByPhone("13900000001");
		User renter = passenger("13800003402");
		// Twelve grabbed and cancelled orders fill more than one page of the owner's history.
		for (int i = 0; i < 12; i++) {
			String id = rent(renter, "北门" + i + "栋");
			grab(owner, id);
			post("Order.qx_order", "{\"order_id\":\"" + id + "\"}");
		}
		java.util.List<String> ids = new java.util.ArrayList<String>();
		for (int page = 1; page <= 2; page++) {
			// The two pages are read straight from the API to give the expected order of all ids.
			String reply = post("Owner.complaint", "{\"oid\":\"" + owner.id + "\",\"page\":\"" + page + "\"}");
			for (com.google.gson.JsonElement e : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("content")) {
				ids.add(e.getAsJsonObject().get("order_id").getAsString());
			}
		}

		Activity history = menu(ownerMain("13900000001", "123456"), R.id.menu_rl_history);
		UltimateRecyclerView list = (UltimateRecyclerView) history.findViewById(R.id.ultimate_recycler_view);
		until("the first page", () -> list.getAdapter() != null && list.mRecyclerView.getChildCount() > 0);
		SimpleAdapter adapter = (SimpleAdapter) list.getAdapter();
		// The refresh listener is private in SwipeRefreshLayout, so it is read through reflection
		// to start a refresh as a pull would.
		java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refresh =
				(android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(list.mSwipeRefreshLayout);
		// a scroll to the end while the refresh is loading: the answer is still the first page
		list.setRefreshing(true);
		refresh.onRefresh();
		// The scroll to the end comes while the refresh is still loading.
		list.mRecyclerView.scrollBy(0, 100000);
		until("the refresh", () -> !list.mSwipeRefreshLayout.isRefreshing());
		// Only the first page's ten rows are present, so the scroll neither added nor skipped a
		// page.
		assertEquals(10, adapter.getAdapterItemCount());
		// after a refresh the second page follows the first, in order
		list.setRefreshing(true);
		refresh.onRefresh();
		until("the refresh again", () -> !list.mSwipeRefreshLayout.isRefreshing());
		// Scrolling after the refresh has finished loads the next page.
		list.mRecyclerView.scrollBy(0, 100000);
		until("the second page", () -> adapter.getAdapterItemCount() == ids.size());
		// Every row must match the API's order across both pages.
		for (int i = 0; i < ids.size(); i++) {
			assertEquals(ids.get(i), adapter.getItem(i).getOrder_id());
		}
	}
}
