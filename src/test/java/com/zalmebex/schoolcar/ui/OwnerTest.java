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
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.api.State;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.LeaseCar;
import com.zalmebex.schoolcar.model.Time;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.TimesResponse;
import com.zalmebex.schoolcar.view.CustomListView;
import com.zalmebex.schoolcar.view.colordialog.TimeListDialog;
import com.zalmebex.schoolcar.view.jellyviewpager.widget.JellyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** O1 add a car and manage cars, O2 lease a car through an order's life, O3 wallet, O4 order history. */
@RunWith(RobolectricTestRunner.class)
public class OwnerTest {

	@Before
	public void setUp() throws Exception {
		TestApp.api();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
		Activity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
		tap(choice, R.id.owner);
		Activity login = follow();
		type(login, R.id.et_userphone, phone);
		type(login, R.id.et_password, password);
		tap(login, R.id.login);
		return follow();
	}

	/** A passenger allowed to rent, logged in through the API replacement. */
	static User passenger(String phone) throws Exception {
		register(false, phone, "mima01", "孙同学");
		TestApp.api().state().approveUser(phone);
		String reply = post("User.login", "{\"phone\":\"" + phone + "\",\"password\":\"mima01\"}");
		return new Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject().get("content"), User.class);
	}

	/** The passenger asks for a car at the owner's location (the location stand-in's fix); returns the order id. */
	static String rent(User u, String address) throws Exception {
		String reply = post("Order.user_rent", "{\"uid\":\"" + u.getId() + "\",\"sid\":\"1\",\"typeid\":\"0\",\"tid\":\"11\","
				+ "\"latitude\":\"22.8394\",\"longitude\":\"108.2920\",\"address\":\"" + address + "\"}");
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("content").get("rent_id").getAsString();
	}

	/** Answers the camera intent the screen started with a picture. */
	static void takePhoto(Activity activity) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream os = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void tapPopup(int id) {
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	@Test
	public void ownerLeasesGrabsPhotographsAndTheRenterConfirmsThenReturnsAndStops() throws Exception {
		User renter = passenger("13800003001");
		String orderId = rent(renter, "东湖大学3栋");
		State.Order order = TestApp.api().state().order(TestApp.api().state().userByPhone("13800003001"));
		// the rental times the splash preloads
		CONST.saveInitTimeList(new Gson().fromJson(post("Order.get_rent_time", "{}"), TimesResponse.class).getContent());

		Activity home = ownerMain("13900000002", "123456");
		assertTrue(home instanceof OwnerMainActivity);
		JellyViewPager pager = (JellyViewPager) home.findViewById(R.id.myViewPager1);
		until("the car pages", () -> pager.getChildCount() > 0);
		tap(pager.getCurrentView());
		Fragment card = ((OwnerMainActivity) home).getSupportFragmentManager().findFragmentById(R.id.contentView);
		View root = card.getView();
		// a leasing car lists the waiting orders near it
		until("the waiting orders", () -> text(root, R.id.card_title).endsWith("单待接"));
		ListView list = (ListView) root.findViewById(R.id.main_list);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (orderId.equals(((LeaseCar) list.getAdapter().getItem(i)).getId())) {
				row = i;
			}
		}
		tap(list.getAdapter().getView(row, null, list).findViewById(R.id.tv_grab));
		until("the grabbed order", () -> order.status == State.GRABBED);
		until("the order card", () -> text(root, R.id.dd_address).equals("送车地址 : 东湖大学3栋"));

		// the hand-over photo
		tap(root.findViewById(R.id.action_button_lease));
		tapDialog(R.id.btn_dialog_negative); // 拍照
		tapPopup(R.id.more_window_camera);
		takePhoto(home);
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

		// the owner's card refreshed: in use
		tap(root.findViewById(R.id.rl_refresh));
		until("the fee so far", () -> text(root, R.id.dd_money).equals("累计用车费用 : 10.00元"));

		// renew by another hour
		tap(root.findViewById(R.id.action_button_grab));
		TimeListDialog times = (TimeListDialog) ShadowDialog.getLatestDialog();
		ListView rows = times.getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		until("the renewal options", () -> {
			View r0 = rows.getAdapter().getView(0, null, rows);
			return ((CustomListView) r0.findViewById(R.id.item_list)).getAdapter().getCount() > 0;
		});
		CustomListView options = (CustomListView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_list);
		tap(options.getAdapter().getView(0, null, options).findViewById(R.id.time_view));
		tap(times.findViewById(R.id.btn_dialog_positive));
		until("the renewal", () -> order.minutes == 120);
		assertEquals("您已成功续单1小时 10元", toast());

		// the return, with the fee of both hours
		tap(root.findViewById(R.id.action_button_stop));
		tapDialog(R.id.btn_dialog_negative); // 确定
		until("the return", () -> order.status == State.RETURNED);
		until("the bill", () -> text(root, R.id.dd_tishi).equals("用时1分钟,租金20.00元,等待结账"));

		// lease again, then stop leasing
		tap(root.findViewById(R.id.action_button_stop));
		until("the waiting orders again", () -> text(root, R.id.card_title).endsWith("单待接"));
		tap(root.findViewById(R.id.action_button_stop));
		until("the stop", () -> !order.car.leasing);
		assertEquals("101", CONST.getCarList().get(0).getPlan());
	}

	static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}
}
