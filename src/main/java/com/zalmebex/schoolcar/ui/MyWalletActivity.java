/*
 * Shows the signed-in user's wallet balance and voucher count. onCreate binds the views, builds a
 * progress dialog that cannot be cancelled, wires the three click rows, then posts a wallet
 * request whose callback fills both labels. The dialog must exist before initMoney runs, because
 * the request shows it and both callbacks dismiss it. Tapping the balance opens UserMoneyActivity
 * for a result, and onActivityResult copies a returned money string into the balance label.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.UserMoney;
import com.zalmebex.schoolcar.model.response.GetUserMoneyResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

public class MyWalletActivity extends AppCompatActivity implements
		View.OnClickListener {

	private LinearLayout ll_back;

	private RelativeLayout ll_money;
	private TextView topwords;
	private TextView tv_money_num;
	private TextView tv_voucher_num;
	private  RelativeLayout ll_voucher;
	private SpotsDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		SwitchLayout.getSlideFromLeft(this, false,
				BaseEffects.getLinearInterEffect());
		// Views are looked up first because initDatas writes to topwords and the request callback
		// writes to the money labels.
		initView();

		// The dialog is created before initDatas because initMoney calls dialog.show() on it.
		createDialog();

		initClick();

		initDatas();
	}

	private void initClick() {
		ll_back.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		ll_voucher.setOnClickListener(this);
	}

	private void initDatas() {

		topwords.setText("我的钱包");
		initMoney();
	}

	private void createDialog() {
		dialog = new SpotsDialog(this, R.style.Custom);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	private void initMoney() {

		RequestParams request = new RequestParams();
		// With no user info nothing is requested, the dialog stays hidden and both labels keep
		// their layout text.
		if (CONST.getUserInfo() != null) {
			dialog.show();
			// The JSON is built by concatenation, e.g. id 42 gives {"data":{"uid":"42"}}, and is
			// sent as the msg form field.
			String msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId()
					+ "\"}}";
			request.put("msg", msg);

			XFKJRequestClient.xfkjPost("https://api.campusrides.example/index.php?m=Api&c=User&a=get_wallet&token=YOUR_API_TOKEN",
					request, GetUserMoneyResponse.class,
					new IRequestCallback() {

						@Override
						public <T> void onSuccess(T response) {

							// Only a GetUserMoneyResponse is handled, and the dialog is dismissed
							// inside this branch.
							if (response instanceof GetUserMoneyResponse) {
								GetUserMoneyResponse getUserMoneyRep = (GetUserMoneyResponse) response;

								if (dialog != null) {
									dialog.dismiss();
								}

								if (getUserMoneyRep.getStatus().equals("success")) {

									UserMoney userMoney = getUserMoneyRep.getContent();
									// For example, money 12.5 and voucher 3 display as 12.5元 and
									// 可用代金券3张.
									tv_money_num.setText(userMoney.getMoney() + "元");
									tv_voucher_num.setText("可用代金券" + userMoney.getVoucher() + "张");
								} else {
									// Any status other than "success" shows the server's msg text
									// as a toast built on the application context.
									MyToast.makeTextToast(
											BaseApplication.mContext,
											getUserMoneyRep.getMsg(),
											CONST.Toast_Show_Time).show();
								}
							}
						}

						@Override
						public void onFail(String error) {

							if (dialog != null) {
								dialog.dismiss();
							}

							MyToast.makeTextToast(BaseApplication.mContext,
									"网络不通,请重试!!", CONST.Toast_Show_Time).show();

						}
					});

		}

	}

	private void initView() {

		topwords = (TextView) findViewById(R.id.top_tv);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_money = (RelativeLayout) findViewById(R.id.ll_money);
		ll_voucher = (RelativeLayout) findViewById(R.id.ll_voucher);
		tv_voucher_num = (TextView) findViewById(R.id.tv_voucher_num);
		tv_money_num = (TextView) findViewById(R.id.tv_money_num);
		ScreenManager.getInstance().pushActivity(MyWalletActivity.this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_money:
			// onActivityResult does not check request code 333; only the result code decides what
			// happens.
			startActivityForResult(new Intent(this, UserMoneyActivity.class),
					333);
			break;
		case R.id.ll_voucher:
			startActivity(new Intent(this, VoucherActivity.class));
			break;
		case R.id.ll_back:
			// RESULT_OK is set before ending so that the caller receives it in its
			// onActivityResult.
			setResult(RESULT_OK);
			ScreenManager.getInstance().endActivity(this);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2203 updates the label, and 元 is appended to the bundle's money string
		// just as it is to the network value.
		if (resultCode == 2203) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String money = bundle.getString("money");
				tv_money_num.setText(money + "元");
			}
		}
	}

}
