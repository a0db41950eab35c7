/*
 * Robolectric UI tests of the passenger's money screens: the deposit prompt and its refund, the
 * wallet balance and top-up, paging of recharge records, vouchers, and the trip list with its
 * details. Each test makes a passenger with RentingTest.passenger and seeds or reads that
 * passenger's account in api().state(). It then opens a screen and drives it with TestApp's tap,
 * type and follow helpers, waiting with until or answered for replies that arrive later.
 * Assertions check both what a screen shows and what the account records. Payment outcomes are
 * steered through WXAPIFactory.payErrCode, which tests set to 0 and put back to -2 in a finally
 * block.
 */
package com.zalmebex.schoolcar.ui;

import static com.zalmebex.schoolcar.TestApp.api;
import static com.zalmebex.schoolcar.TestApp.dialogText;
import static com.zalmebex.schoolcar.TestApp.follow;
import static com.zalmebex.schoolcar.TestApp.next;
import static com.zalmebex.schoolcar.TestApp.show;
import static com.zalmebex.schoolcar.TestApp.tap;
import static com.zalmebex.schoolcar.TestApp.text;
import static com.zalmebex.schoolcar.TestApp.toast;
import static com.zalmebex.schoolcar.TestApp.type;
import static com.zalmebex.schoolcar.TestApp.until;
import static com.zalmebex.schoolcar.ui.RentingTest.account;
import static com.zalmebex.schoolcar.ui.RentingTest.answered;
import static com.zalmebex.schoolcar.ui.RentingTest.passenger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.TestApp;
import com.zalmebex.schoolcar.adapter.RouteAdapter;
import com.zalmebex.schoolcar.adapter.UltimateListAdapter;
import com.zalmebex.schoolcar.api.State;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Record;
import com.zalmebex.schoolcar.model.Route;
import com.zalmebex.schoolcar.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** 租客：押金、钱包与充值、代金券、行程 */
@RunWith(RobolectricTestRunner.class)
public class PassengerWalletTest {

	/**
	 * Starts the activity with an explicit intent on the Robolectric application and returns it in
	 * the state TestApp.show leaves it.
	 */
	static Activity screen(Class<? extends Activity> type) throws Exception {
		return show(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	@Test
	public void depositFromTheRentPromptAnswersUnpaidAndIsTakenBackWhenPaid() throws Exception {
		// An unapproved passenger, so the rent button leads to the prompt whose negative button
		// opens the deposit screen.
		User user = passenger("13500000001", false);
		Activity main = screen(MainActivity.class);
		// The loading dialog must be gone first, so the rent tap reaches a screen that has its
		// data.
		answered();
		tap(main, R.id.action_button);
		TestApp.tapDialog(R.id.btn_dialog_negative); // 充押金
		Activity deposit = follow();
		assertEquals("充押金", text(deposit, R.id.top_tv));
		assertEquals("￥800", text(deposit, R.id.tv_bond));
		tap(deposit, R.id.chongzhi);
		Activity recharge = follow();
		answered();
		// Only the img_zhifubao route is left on the deposit recharge, because img_weixin is
		// hidden there.
		assertEquals(View.GONE, recharge.findViewById(R.id.img_weixin).getVisibility());
		tap(recharge, R.id.img_zhifubao);
		until("the Alipay answer", () -> "支付失败".equals(toast()));
		// The failed payment leaves the deposit at "0", so a deposit counts only once it is paid.
		assertEquals("0", account(user).deposit);

		// 押金已付（由后台记账）：余额页可申请退还
		account(user).deposit = "800";
		// The paid deposit is written to the server account and, through saveUserInfo, to the
		// stored user, so both agree before the money screen opens.
		account(user).plan = "101";
		user.setDeposit("800");
		CONST.saveUserInfo(user);
		tap(screen(UserMoneyActivity.class), R.id.getBond);
		Activity withdrawal = follow();
		// Here et_money takes the account the refund goes to, not an amount.
		type(withdrawal, R.id.et_money, "pay@example.com");
		tap(withdrawal, R.id.withdrawal);
		until("the deposit back", () -> "0".equals(account(user).deposit));
		// A refund clears the server deposit, and the stored user's plan is rewritten from "101"
		// to "100", so the screen stores the user again after the refund.
		until("the stored user", () -> "100".equals(CONST.getUserInfo().getPlan()));
	}

	@Test
	public void walletShowsBalanceAndVouchersAndATopUpCountsOnlyWhenPaid() throws Exception {
		// An approved passenger, whose account holds the two usable vouchers counted below.
		User user = passenger("13500000002", true);
		// The balance is set before the wallet opens so its first load shows 50 as "50.00元", with
		// two decimals.
		api().state().setMoney(account(user), 50);
		Activity wallet = screen(MyWalletActivity.class);
		answered();
		assertEquals("50.00元", text(wallet, R.id.tv_money_num));
		assertEquals("可用代金券2张", text(wallet, R.id.tv_voucher_num));
		tap(wallet, R.id.ll_money);
		Activity money = follow();
		answered();
		assertEquals("50.00元", text(money, R.id.tv_blance));

		tap(money, R.id.chongzhi);
		// An empty amount is refused in a dialog, and no screen is started.
		assertEquals("充值金额不能为空", dialogText(R.id.tv_dialog_content));
		type(money, R.id.et_money, "10");
		tap(money, R.id.chongzhi);
		// 10 itself is refused, because the amount must be above 10.
		assertEquals("充值金额不能小于或者等于10", dialogText(R.id.tv_dialog_content));
		type(money, R.id.et_money, "123456789012");
		// The field keeps at most nine characters: of the twelve digits typed, the first nine
		// stay.
		assertEquals("123456789", text(money, R.id.et_money)); // 过长的金额输不进去
		// 30 passes both checks, so the recharge screen opens showing ￥30.
		type(money, R.id.et_money, "30");
		tap(money, R.id.chongzhi);
		Activity recharge = follow();
		answered();
		assertEquals("￥30", text(recharge, R.id.tv_money));

		tap(recharge, R.id.img_weixin);
		follow(); // WXPayEntryActivity: 微信替身答未支付
		assertEquals("取消支付!!", toast());
		// With payErrCode at -2 the pay entry screen reports a cancel, and the balance stays 50.
		assertEquals(50, account(user).money, 0.001);

		WXAPIFactory.payErrCode = 0; // 微信替身答已支付（仅测试）
		try {
			tap(recharge, R.id.img_weixin);
			follow();
			// payErrCode 0 makes this payment succeed, so the balance becomes 50 + 30 = 80.
			until("the credit", () -> account(user).money == 80);
		} finally {
			// Reset in finally, so a failed wait cannot leave later tests paying successfully.
			WXAPIFactory.payErrCode = -2;
		}
		tap(recharge, R.id.ll_back);
		// Going back finishes the recharge screen with result code 2203.
		assertEquals(2203, shadowOf(recharge).getResultCode());
		// Robolectric does not pass results between activities, so the code is handed to the money
		// screen by hand, and the screen then reloads the balance.
		shadowOf(money).receiveResult(new Intent(money, RechargeActivity.class), 2203, null);
		answered();
		assertEquals("80.00元", text(money, R.id.tv_blance));

		tap(money, R.id.tv_records);
		Activity records = follow();
		UltimateRecyclerView list = (UltimateRecyclerView) records.findViewById(R.id.ultimate_recycler_view);
		// The records screen must show at least one row: the recharge just made.
		until("the recharge record", () -> list.mRecyclerView.getAdapter() != null && list.mRecyclerView.getChildCount() > 0);
	}

	/** A pull on the list as the user's: the spinner shows, then the list reloads. */
	static void pull(UltimateRecyclerView list) throws Exception {
		// A real pull gesture is not simulated, so the private mListener of SwipeRefreshLayout is
		// read by reflection and called directly.
		Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
		refresh.setAccessible(true);
		// The spinner is shown first, as a gesture would show it, so a later wait for it to stop
		// means the reload has finished.
		list.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.mSwipeRefreshLayout)).onRefresh();
	}

	/** Pulls the shown list, then scrolls to its end: its rows (each as the given text) are then the expected ones, in order. */
	static void refreshThenSecondPage(UltimateRecyclerView list, Function<Object, String> text, List<String> expected) throws Exception {
		// The first page must be in before the adapter is taken.
		until("the first page", () -> list.getAdapter() != null && list.mRecyclerView.getChildCount() > 0);
		// The adapter is captured before the refresh, so the later waits only end if the screen
		// keeps this same adapter after reloading.
		UltimateListAdapter<?, ?> adapter = (UltimateListAdapter<?, ?>) list.getAdapter();
		pull(list);
		until("the first page again", () -> !list.mSwipeRefreshLayout.isRefreshing());
		// A scroll far past the last row reaches the end of the list, which makes the next page
		// load.
		list.mRecyclerView.scrollBy(0, 100000);
		// Waits for exactly the expected count. For example, with 12 records the refresh reloads
		// the first page and this scroll must bring the rest.
		until("the second page", () -> adapter.getAdapterItemCount() == expected.size());
		for (int i = 0; i < expected.size(); i++) {
			// Rows are compared by index, so the order after a refresh and a second page must
			// match the expected order.
			assertEquals(expected.get(i), text.apply(adapter.getItem(i)));
		}
	}

	@Test
	public void rechargeRecordsLoadTheirSecondPageInOrderAfterARefresh() throws Exception {
		User user = passenger("13500002402", true);
		List<String> moneys = new ArrayList<String>();
		// Twelve records with money 50 to 61, in insertion order, which is also the expected order
		// of the rows.
		for (int i = 0; i < 12; i++) {
			State.Record rec = new State.Record();
			rec.money = String.valueOf(50 + i);
			account(user).records.add(rec);
			moneys.add(rec.money);
		}
		UltimateRecyclerView list = (UltimateRecyclerView) screen(RecordActivity.class).findViewById(R.id.ultimate_recycler_view);
		refreshThenSecondPage(list, row -> ((Record) row).getMoney(), moneys);
	}

	@Test
	public void aRefreshOfNoRechargeRecordsStopsItsSpinner() throws Exception {
		passenger("13500002401", true);
		UltimateRecyclerView list = (UltimateRecyclerView) screen(RecordActivity.class).findViewById(R.id.ultimate_recycler_view);
		// With no records there is no row to wait for, so only the adapter is awaited.
		until("the empty list", () -> list.getAdapter() != null);
		pull(list);
		// The refresh of an empty list must still stop the spinner, or this wait never ends.
		until("the spinner to stop", () -> !list.mSwipeRefreshLayout.isRefreshing());
	}

	@Test
	public void vouchersTheirRulesAndAnEmptyExpiredList() throws Exception {
		passenger("13500000003", true);
		Activity vouchers = screen(VoucherActivity.class);
		answered();
		// Despite its id, this view is a ListView.
		ListView list = (ListView) vouchers.findViewById(R.id.ultimate_recycler_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The adapter count includes a footer, so a count of 3 means two vouchers.
		assertEquals(2, list.getAdapter().getCount() - 1); // 两张代金券和页脚
		tap(vouchers, R.id.ll_rule);
		// The rules tap starts a screen with the extra "from" set to 3.
		assertEquals(3, next().getIntExtra("from", 0));
		// getView builds the footer at position 2 so it can be tapped, and the tap opens the
		// expired vouchers.
		tap(list.getAdapter().getView(2, null, list)); // 页脚：过期代金券
		Activity expired = follow();
		answered();
		// There are no expired vouchers, so the empty view shows and the list is hidden.
		assertEquals(View.VISIBLE, expired.findViewById(R.id.ll_null_voucher).getVisibility());
		assertEquals(View.GONE, expired.findViewById(R.id.ultimate_recycler_view).getVisibility());
	}

	@Test
	public void aTripIsPaidRatedAndComplainedAboutFromItsDetailsThenSwipedAway() throws Exception {
		User user = passenger("13500000004", true);
		// The owner has taken the car back, so the trip is finished and not yet paid.
		RentingTest.ride(user).giveBack(user.getOrder_id());
		// No vouchers and a balance of 100, so the pay button pays from the balance and goes
		// straight to the success screen.
		account(user).vouchers.clear();
		api().state().setMoney(account(user), 100);
		Activity trips = screen(RouteActivity.class);
		UltimateRecyclerView list = (UltimateRecyclerView) trips.findViewById(R.id.ultimate_recycler_view);
		until("the trip", () -> list.mRecyclerView.getAdapter() != null && list.mRecyclerView.getChildCount() > 0);
		tap(list.mRecyclerView.getChildAt(0));
		// The started intent is kept so it can be shown and later serve as the request intent when
		// results are handed back.
		Intent toDetails = next();
		assertEquals("未支付", ((Route) toDetails.getSerializableExtra("route")).getZhuangtai());
		Activity details = show(toDetails);
		answered();
		assertEquals(View.VISIBLE, details.findViewById(R.id.pay).getVisibility());
		tap(details, R.id.pay);
		Activity success = follow();
		// The pay tap marks the order PAID on the server before the success screen is checked.
		assertEquals(State.PAID, api().state().order(account(user)).status);
		tap(success, R.id.ok);
		assertEquals(1235, shadowOf(success).getResultCode());
		// Handing over result 1235 makes the details screen hide the pay button and offer a
		// rating.
		shadowOf(details).receiveResult(toDetails, 1235, null);
		assertEquals(View.GONE, details.findViewById(R.id.pay).getVisibility());
		assertEquals("去评价", text(details, R.id.tv_pingjia));

		// The fifth child of the rating bar gives five stars, as the wait below checks.
		tap(((android.view.ViewGroup) details.findViewById(R.id.ratingbar)).getChildAt(4));
		tap(details, R.id.evaluate);
		until("the rating", () -> "5".equals(api().state().order(account(user)).star));

		tap(details, R.id.cancle); // 投诉
		Activity complain = follow();
		type(complain, R.id.et_contactPhone, "13500000004");
		tap(complain, R.id.submit);
		// A phone number alone is not enough: an empty description is refused.
		assertEquals("情况描述不能为空", dialogText(R.id.tv_dialog_content));
		type(complain, R.id.et_content, "车辆座椅损坏");
		tap(complain, R.id.submit);
		// The confirmation dialog is the one that has tv_dialog_text, so the wait ends once the
		// submit has been answered.
		until("the complaint", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_text) != null);
		assertEquals("你已成功提交!点击确定返回", dialogText(R.id.tv_dialog_text));

		tap(details, R.id.ll_back);
		list.mRecyclerView.setItemAnimator(null); // 行的替换不播动画（动画时钟在测试里是停的）
		// The details screen's result is passed to the trip list, which then updates the row's
		// status.
		shadowOf(trips).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		RouteAdapter adapter = (RouteAdapter) list.mRecyclerView.getAdapter();
		// The wait needs a laid-out holder with a height, because the swipe below needs a measured
		// view.
		until("the row's new status", () -> "已完结".equals(adapter.getItem(0).getZhuangtai())
				&& list.mRecyclerView.findViewHolderForAdapterPosition(0) != null
				&& list.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.getHeight() > 0);
		OwnerTest.swipe(list.mRecyclerView, list.mRecyclerView.findViewHolderForAdapterPosition(0).itemView); // 已完结的行程可以删除
		// The swipe asks the server to delete the trip, which sets userDeleted on the order.
		until("the deletion", () -> api().state().order(account(user)).userDeleted);
	}

	@Test
	public void tripDetailsThatCouldNotLoadIgnoreTheOwnersPhone() throws Exception {
		// api() runs first so the system property set next is the last word on the address.
		api();
		// Pointing the requests at a closed local port makes the details load fail.
		System.setProperty(com.zalmebex.schoolcar.utils.http.XFKJRequestClient.API_PROPERTY, "http://127.0.0.1:1"); // 网络不通
		// Only the order id is set, so nothing but the failing request can fill in the owner.
		Route route = new Route();
		route.setOrder_id("1");
		Activity details = show(new Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity.class).putExtra("route", route));
		until("the failure", () -> "网络不通,请重试!!".equals(toast()));
		tap(details, R.id.dd_phone);
		// With no details loaded, the owner's phone row starts no activity.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void tripListsShowTheEmptyViewAndLoadTheirSecondPageInOrderAfterARefresh() throws Exception {
		passenger("13500000005", true);
		Activity none = screen(RouteActivity.class);
		until("the empty view", () -> {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			none.getWindow().getDecorView().findViewsWithText(found, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
			// The empty view is found by its text anywhere in the window and must actually be
			// shown.
			return !found.isEmpty() && found.get(0).isShown();
		});

		User user = passenger("13500000006", true);
		for (int i = 0; i < 12; i++) {
			// Each rent request is cancelled through qx_wait before the next one, leaving twelve
			// cancelled trips.
			RentingTest.call("Order.user_rent", "{\"uid\":\"" + user.getId() + "\",\"longitude\":\"" + RentingTest.LNG
					+ "\",\"latitude\":\"" + RentingTest.LAT + "\",\"typeid\":\"0\",\"address\":\"东门\",\"tid\":\"11\",\"lasttime\":\""
					+ user.getLasttime() + "\"}");
			// The order the state holds for the account is the one just requested, and its id is
			// the one cancelled.
			RentingTest.call("Order.qx_wait", "{\"order_id\":\"" + api().state().order(account(user)).id + "\",\"lasttime\":\""
					+ user.getLasttime() + "\"}");
		}
		Activity trips = screen(RouteActivity.class);
		UltimateRecyclerView list = (UltimateRecyclerView) trips.findViewById(R.id.ultimate_recycler_view);
		until("the first page", () -> list.mRecyclerView.getAdapter() != null && list.mRecyclerView.getChildCount() > 0);
		RouteAdapter adapter = (RouteAdapter) list.mRecyclerView.getAdapter();
		// The first page shows 10 of the 12 trips.
		assertEquals(10, adapter.getAdapterItemCount());
		list.mRecyclerView.scrollBy(0, 100000);
		until("the second page", () -> adapter.getAdapterItemCount() == 12);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			ids.add(adapter.getItem(i).getOrder_id());
		}

		// 下拉刷新后再加载第二页：顺序不变
		Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
		refresh.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.mSwipeRefreshLayout)).onRefresh();
		until("the first page again", () -> adapter.getAdapterItemCount() == 10);
		list.mRecyclerView.scrollBy(0, 100000);
		until("the second page again", () -> adapter.getAdapterItemCount() == 12);
		for (int i = 0; i < 12; i++) {
			// After the refresh and the second page, the ids must come back in the same order.
			assertEquals(ids.get(i), adapter.getItem(i).getOrder_id());
		}
	}
}
