/*
 * Robolectric tests for the messages list, the car-repair form and the invite share, each reached
 * from the passenger's side menu and, for messages and repair, from the owner's. Setup goes
 * through OwnerTest's helpers (passenger, rent, grab, ownerMain, menu, swipe) and the API that
 * TestApp.api() returns, whose State the tests read and change directly. After the UI acts, each
 * test waits with until() for that State or the screen to catch up, since the app answers
 * asynchronously. readAndDelete and passengerMessages are shared by two tests each.
 */
package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.follow;
import static com.zalmebex.schoolcar.TestApp.post;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.type;
import static com.zalmebex.schoolcar.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.api.State;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Message;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.CarModelResponse;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Messages and repair from both roles' menus, and share. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		// Called only for its effect before each test; the returned API object is not kept here.
		TestApp.api();
		// Marks external storage as present, so code that checks the storage state before writing
		// files (such as the saved share image) goes on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A logged-in passenger's map, then a row of its side menu. */
	static Activity passengerMenu(User user, int row) throws Exception {
		// The user is stored and flagged as logged in before MainActivity is built, so the map
		// opens for that user.
		CONST.saveUserInfo(user);
		CONST.setUserIsLogin(true);
		// the car types the splash preloads
		CONST.saveCarModelList(new Gson().fromJson(post("Owner.get_car_type", "{}"), CarModelResponse.class).getContent());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The side menu is the fragment in id_container_menu, and the row is a view inside it;
		// follow() then yields the screen that the tap started.
		tap(main.getSupportFragmentManager().findFragmentById(R.id.id_container_menu).getView().findViewById(row));
		return follow();
	}

	/** Shows the list, swipes its first message away and waits for the account to lose it. */
	static void readAndDelete(Activity screen, List<Map<String, String>> messages) throws Exception {
		// The list is the account's live message list in State, so its size is read again after
		// the swipe to see the deletion.
		int before = messages.size();
		UltimateRecyclerView list = (UltimateRecyclerView) screen.findViewById(R.id.ultimate_recycler_view);
		// Waits for both an adapter and at least one laid-out row, because the first page arrives
		// asynchronously.
		until("the messages", () -> list.getAdapter() != null && list.mRecyclerView.getChildCount() > 0);
		// The first page shows at most ten messages: 3 stored show 3 and 12 stored show 10.
		assertEquals(Math.min(before, 10), ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount());
		// Row 0 must show the first stored message, so the list keeps State's order.
		assertEquals(messages.get(0).get("content"), text(list.mRecyclerView.getChildAt(0), R.id.tv_content));
		OwnerTest.swipe(list.mRecyclerView, list.mRecyclerView.getChildAt(0));
		// Done only when State has lost exactly one message and the latest dialog (the delete's
		// wait dialog) is closed.
		until("the delete", () -> messages.size() == before - 1 && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Throws if the id is missing from the row or names a view that is not a TextView.
	 */
	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void passengerAndOwnerReadTheirMessagesAndSwipeOneAway() throws Exception {
		// The owner grabs this passenger's order, then it is cancelled, so each side has at least
		// one message before its list opens.
		User user = OwnerTest.passenger("13800003401");
		String order = OwnerTest.rent(user, "北区1栋");
		State.Account owner = TestApp.api().state().ownerByPhone("13900000001");
		OwnerTest.grab(owner, order);
		post("Order.qx_order", "{\"order_id\":\"" + order + "\"}"); // the owner hears of it

		State.Account passenger = TestApp.api().state().userByPhone("13800003401");
		// Index 0 must already hold the message that tells the passenger the owner took the order.
		assertTrue(passenger.messages.get(0).get("title").equals("车主已接单"));
		readAndDelete(passengerMenu(user, R.id.menu_rl_message), passenger.messages);

		// The same check and swipe, this time on the owner's list reached through the owner's
		// login and side menu.
		readAndDelete(OwnerTest.menu(OwnerTest.ownerMain("13900000001", "123456"), R.id.menu_rl_message), owner.messages);
	}

	/** The passenger's message list, opened as its menu row opens it. */
	static UltimateRecyclerView passengerMessages(User user) throws Exception {
		CONST.saveUserInfo(user);
		// The extra "from" = 1 is the value the menu row is meant to pass; the activity is built
		// directly, without MainActivity.
		Activity screen = Robolectric.buildActivity(MessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("from", 1)).setup().get();
		return (UltimateRecyclerView) screen.findViewById(R.id.ultimate_recycler_view);
	}

	@Test
	public void messagesLoadTheirSecondPageInOrderAfterARefresh() throws Exception {
		User user = OwnerTest.passenger("13800002404");
		List<Map<String, String>> messages = TestApp.api().state().userByPhone("13800002404").messages;
		// Twelve messages are two more than the ten that a first page holds, so a second page is
		// needed.
		for (int i = 0; i < 12; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("id", "m2404-" + i);
			m.put("title", "通知");
			m.put("content", "第" + i + "条消息");
			messages.add(m);
		}
		// Expected contents come from the whole live list after the additions, in stored order,
		// including any message the account already had.
		List<String> contents = new ArrayList<String>();
		for (Map<String, String> m : messages) {
			contents.add(m.get("content"));
		}
		// The row mapper turns each adapter item into its content, for comparison with the
		// expected order.
		PassengerWalletTest.refreshThenSecondPage(passengerMessages(user), row -> ((Message) row).getContent(), contents);
	}

	@Test
	public void aMessageAlreadyDeletedElsewhereIsToldAndTheListStaysUsable() throws Exception {
		UltimateRecyclerView list = passengerMessages(OwnerTest.passenger("13800002402"));
		until("the messages", () -> list.getAdapter() != null && list.mRecyclerView.getChildCount() > 0);
		// Cleared only after a row is on screen, so the swipe targets a message the server no
		// longer has.
		TestApp.api().state().userByPhone("13800002402").messages.clear(); // deleted on another phone
		OwnerTest.swipe(list.mRecyclerView, list.mRecyclerView.getChildAt(0));
		until("the answer", () -> "消息不存在".equals(TestApp.toast()));
		// The wait dialog must be closed after the refusal, leaving the list usable.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static void repair(Activity screen) throws Exception {
		// The title check makes sure the menu row opened the repair form before anything is typed.
		assertEquals("车辆报修", TestApp.text(screen, R.id.top_tv));
		type(screen, R.id.et_contactPhone, "13800003501");
		type(screen, R.id.et_repairAddress, "东湖大学北门");
		type(screen, R.id.et_content, "刹车失灵");
		tap(screen, R.id.submit);
		// Waits for a PromptDialog specifically, because another dialog type may be showing while
		// the request runs.
		until("the success prompt", () -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
		assertEquals("你已成功提交!点击确定返回", TestApp.dialogText(R.id.tv_dialog_text));
	}

	@Test
	public void bothRolesReportACarForRepair() throws Exception {
		// Run once per role, each with its own login and its own menu row pointing at the same
		// form.
		repair(passengerMenu(OwnerTest.passenger("13800003501"), R.id.menu_rl_repair));
		repair(OwnerTest.menu(OwnerTest.ownerMain("13900000002", "123456"), R.id.menu_rl_repair));
	}

	@Test
	public void passengerSavesTheQrImageAndAFriendRegistersThroughItsLink() throws Exception {
		User user = OwnerTest.passenger("13800003601");
		Activity share = passengerMenu(user, R.id.menu_rl_share);
		// The invite count loads asynchronously; a fresh passenger starts at zero.
		until("the invites", () -> TestApp.text(share, R.id.num).equals("已邀请0人"));
		tap(share, R.id.shareImgBtn);
		// Tapping the share button must reveal the image panel before the download button is used.
		assertEquals(View.VISIBLE, share.findViewById(R.id.rl_shareimg).getVisibility());
		File saved = new File(CONST.sharePath, "shareimg.png");
		// Deleted first so that the wait below cannot pass on an image left from an earlier run.
		saved.delete();
		tap(share, R.id.downloadBtn);
		// A one-element array lets the lambda pass the image out, since captured locals must be
		// effectively final.
		BufferedImage[] saving = new BufferedImage[1];
		until("the saved image", () -> {
			try {
				// ImageIO.read returns null when no reader recognises the bytes and throws when
				// the file cannot be read; both count as not yet written.
				saving[0] = ImageIO.read(saved);
			} catch (IOException e) {
				saving[0] = null; // still being written
			}
			return saving[0] != null;
		});

		// the friend scans the saved QR code and registers on the page of its link
		BufferedImage qr = saving[0];
		// getRGB with a scan size equal to the width fills a width×height array of packed ARGB
		// pixels, row by row, which is the layout RGBLuminanceSource takes.
		int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
		// decode throws if no QR code is found, which fails the test.
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The link carries the inviter's phone, which is how a later registration is credited to
		// this passenger.
		assertEquals(TestApp.api().base() + "/share?phone=13800003601", link);
		assertTrue(TestApp.page(link, null).contains("孙同学邀请你注册"));
		// Second step: ask for a code for the friend's phone, then register with the code that the
		// API reports having sent.
		assertTrue(TestApp.page(link, "a=code&phone=13800003602").contains("验证码已发送"));
		assertTrue(TestApp.page(link, "a=reg&phone=13800003602&password=mima02&sid=1&code="
				+ TestApp.api().smsCode("13800003602")).contains("注册成功"));
		// A new share screen is opened, because the count shown is loaded when the screen opens.
		Activity again = passengerMenu(user, R.id.menu_rl_share);
		until("the invite", () -> TestApp.text(again, R.id.num).equals("已邀请1人"));
	}
}
