/*
 * Shows either the user's wallet (balance, points and a refundable deposit) or a deposit-payment
 * screen, chosen once in onCreate by whether the launching intent carries any extras. In wallet
 * mode initMoney posts the user id to the wallet service, stores the returned UserMoney through
 * CONST and fills the balance and points labels. The recharge, withdraw and records buttons open
 * child screens; recharge and withdraw use request code 2, and their result codes decide whether
 * to show a passed balance, recheck the deposit or refetch the wallet. After a refetch, the back
 * press hands the latest balance to the caller with result 2203.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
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
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.EasyDialog;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

/**
 * 我的余额
 */
public class UserMoneyActivity extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout ll_back;
	private SpotsDialog dialog;
	private UIButton chongzhi, getBond;
	private RelativeLayout rl_bond,rl_bond2,rl_info1,rl_info2,rl_money,rl_jifen;
	private TextView tv_blance, tv_jifen, tv_bond,tv_bond2, tv_records;
	private EditText et_money;
	/**
	 * Set only by getIntentData, and true whenever any extras bundle exists, even one without a
	 * money key.
	 */
	private boolean isBond = false;
	/**
	 * Amount sent to RechargeActivity: taken from the intent, then replaced by the deposit amount
	 * in deposit mode or by the validated typed amount in wallet mode.
	 */
	private int money;
	private TextView topwords;
	/**
	 * Rebuilt on every judgeEntry call; the handler dismisses whichever instance is current at the
	 * time.
	 */
	private EasyDialog mEasyDailog;
	/**
	 * Message 1 is posted by judgeEntry with a delay of CONST.EASYDIALOG_SHOW_TIME, so a
	 * validation tip closes itself; other message codes do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (null != mEasyDailog) {
					mEasyDailog.dismiss();
				}

				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_money);
      //参数2(是否有滑动返回手势)，参数3(动画插值效果)
        SwitchLayout.getSlideFromLeft(this,
                false,
                BaseEffects.getLinearInterEffect());
        // The loading dialog must exist before initDatas, because wallet mode calls initMoney,
        // which shows it; initView must run before initClick and initDatas, which use the views it
        // looks up.
        createDialog();
        getIntentData();
        initView();
		initClick();
        initDatas();
    }

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when the bundle has no money key.
			money = bundle.getInt("money");
			isBond = true;
		}
	}

	private void initClick() {
	    ll_back.setOnClickListener(this);
		chongzhi.setOnClickListener(this);
		getBond.setOnClickListener(this);
		tv_records.setOnClickListener(this);
	}

	private void initDatas() {
		// Wallet mode shows balance, points and the amount field and fetches fresh data; deposit
		// mode shows only the deposit rows, with the required deposit amount.
		if(!isBond){
			topwords.setText("我的余额");
			rl_bond.setVisibility(View.GONE);
			rl_info1.setVisibility(View.GONE);
			rl_info2.setVisibility(View.GONE);
			judgeBond();
			rl_money.setVisibility(View.VISIBLE);
			rl_jifen.setVisibility(View.VISIBLE);
			et_money.setVisibility(View.VISIBLE);
			initMoney();
		}
		else{
			topwords.setText("充押金");
			rl_bond.setVisibility(View.VISIBLE);
			rl_info1.setVisibility(View.VISIBLE);
			rl_info2.setVisibility(View.VISIBLE);
			rl_money.setVisibility(View.GONE);
			rl_jifen.setVisibility(View.GONE);
			et_money.setVisibility(View.GONE);
			rl_bond2.setVisibility(View.INVISIBLE);
			getBond.setVisibility(View.GONE);
			tv_bond.setText("￥"+CONST.getUserInfo().getYajin());
		}
	}
	
	private void judgeBond(){
		// A deposit of "0" means nothing can be withdrawn, so the refund row and withdraw button
		// are hidden; any other value is shown, e.g. "99" gives "￥99".
		if("0".equals(CONST.getUserInfo().getDeposit())){
			rl_bond2.setVisibility(View.INVISIBLE);
			getBond.setVisibility(View.GONE);
		} else{
			rl_bond2.setVisibility(View.VISIBLE);
			tv_bond2.setText("￥"+CONST.getUserInfo().getDeposit());
			getBond.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		topwords=(TextView) this.findViewById(R.id.top_tv);
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		tv_blance = (TextView) this.findViewById(R.id.tv_blance);
		tv_bond2 = (TextView) this.findViewById(R.id.tv_bond2);
		tv_bond = (TextView) this.findViewById(R.id.tv_bond);
		tv_jifen = (TextView) this.findViewById(R.id.tv_jifen);
		tv_records = (TextView) this.findViewById(R.id.tv_records);
		et_money = (EditText) this.findViewById(R.id.et_money);
		chongzhi = (UIButton) this.findViewById(R.id.chongzhi);
		getBond = (UIButton) this.findViewById(R.id.getBond);
		rl_money=(RelativeLayout) this.findViewById(R.id.rl_money);
		rl_jifen=(RelativeLayout) this.findViewById(R.id.rl_jifen);
		rl_bond=(RelativeLayout) this.findViewById(R.id.rl_bond);
		rl_bond2=(RelativeLayout) this.findViewById(R.id.rl_bond2);
		rl_info1=(RelativeLayout) this.findViewById(R.id.rl_info1);
		rl_info2=(RelativeLayout) this.findViewById(R.id.rl_info2);
		//将当前活动加入屏幕管理器，便于统一管理
		ScreenManager.getInstance().pushActivity(this);
	}

	private void createDialog() {
		// Neither an outside touch nor the back key closes this dialog, so only the request
		// callbacks in initMoney dismiss it.
		dialog = new SpotsDialog(this, R.style.Custom);
		dialog.setCanceledOnTouchOutside(false);// 触摸其他地方，不会关闭
		dialog.setCancelable(false);// 返回键点击无反应
	}
	
	/**
	 * 用户的最新的余额数据
	 */
	private void initMoney(){
		//显示加载界面
		dialog.show();
		RequestParams request = new RequestParams();
		if (CONST.getUserInfo() != null) {
			// The body is hand-built JSON in a single msg form field, e.g. uid 42 gives
			// {"data":{"uid":"42"}}.
			String msg = "{\"data\":{\"uid\":\""+CONST.getUserInfo().getId()+"\"}}";
			request.put("msg", msg);
			XFKJRequestClient.xfkjPost("https://api.campus-ride.example/index.php?m=Api&c=User&a=get_wallet&token=YOUR_API_TOKEN", request,
					GetUserMoneyResponse.class, new IRequestCallback() {
						@Override
						public <T> void onSuccess(T response) {
							if (response instanceof GetUserMoneyResponse) {
								GetUserMoneyResponse getUserMoneyRep = (GetUserMoneyResponse) response;
								if (null != dialog) {
									dialog.dismiss();
								}
								// Only a status of "success" updates the screen; any other status
								// shows the server's message as a toast.
								if (getUserMoneyRep.getStatus().equals("success")) {
									UserMoney userMoney = getUserMoneyRep.getContent();
									CONST.saveUserMoney(userMoney);
									// Kept for the back press, which returns it after a 2203
									// result.
									latestMoney = userMoney.getMoney();//用于返回更新余额
									setMoney(userMoney.getMoney());
									setJifen(userMoney.getJifen());
								} else{
									MyToast.makeTextToast(BaseApplication.mContext, getUserMoneyRep.getMsg(),
											CONST.Toast_Show_Time).show();
								}
							}
						}

						@Override
						public void onFail(String error) {
							if (null != dialog) {
								dialog.dismiss();
							}
							MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!",
									CONST.Toast_Show_Time).show();
						}
					});
		}
	}

	private void setMoney(String content){
		// Adds the yuan unit, e.g. "25.5" becomes "25.5元".
		tv_blance.setText(content+"元");
	}
	
	private void setJifen(String content){
		// A null or empty value is shown as "0".
		if(!"".equals(content)&&null!=content){
			tv_jifen.setText(content);
		} else{
			tv_jifen.setText("0");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_records:
			//前往明细记录
			Intent record=new Intent(this, RecordActivity.class);
			startActivity(record);
			break;
		case R.id.chongzhi:
			Utils.hideKey(chongzhi);// 关闭键盘
			if (isBond) {
				// Deposit mode ignores the amount field, which is hidden, and pays the deposit
				// from the user info; that value is parsed as an integer.
				money=Integer.valueOf(CONST.getUserInfo().getYajin());
				Intent intent = new Intent(this, RechargeActivity.class);
				intent.putExtra("money", money);
				intent.putExtra("isBond", true);
				startActivityForResult(intent, 2);
			} else {
				// Wallet mode opens the recharge screen only after judgeEntry accepts the typed
				// amount, which it also stores in money.
				if (judgeEntry()) {
					Intent intent = new Intent(this, RechargeActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("isBond", false);
					startActivityForResult(intent, 2);
				}
			}
			break;
		case R.id.getBond:
			Intent intent = new Intent(this, WithDrawalActivity.class);
			// Every child screen uses request code 2, so onActivityResult tells them apart only by
			// result code.
			startActivityForResult(intent, 2);
			break;
	     case R.id.ll_back:
	    	 //2203--重新更换最新的余额 reload
	    	 if(moneyResultCode==2203){
	    		 Intent data = new Intent();
				 data.putExtra("money", latestMoney);
				 setResult(2203, data);
	    	 }
	    	 // Ends the activity through ScreenManager, which the activity was pushed onto in
	    	 // initView.
	    	 ScreenManager.getInstance().endActivity(this);
	    	 break;
		}
	}

	//判断充值金额是否符合要求
	private boolean judgeEntry() {
		boolean reVal=false;
		// A fresh tip view is inflated on each call, and its text is set below for the failing
		// case.
		View contentView_txt = this.getLayoutInflater().inflate(R.layout.layout_tip_text, null);
		TextView tv_content = ((TextView) contentView_txt.findViewById(R.id.tv_dialog_content));
		mEasyDailog = new EasyDialog(this)
				.setGravity(1)
				.setBackgroundColor(getResources().getColor(R.color.background_color_blue))
				.setAnimationTranslationShow(0, 350, 400, 0)
				.setAnimationTranslationDismiss(0, 350, 0, 400)
				.setTouchOutsideDismiss(true).setMatchParent(false)
				.setMarginLeftAndRight(24, 24)
				.setOutsideColor(getResources().getColor(R.color.outside_color_trans));
		String moneyContent = et_money.getText().toString().trim();
		if (moneyContent != null && !"".equals(moneyContent)) {
			money=Integer.valueOf(moneyContent);
			// The limit is exclusive: 10 is rejected and 11 is accepted.
			if (money <= 10) {
				tv_content.setText("充值金额不能小于或者等于10");
				mEasyDailog.setLayout(contentView_txt).setLocationByAttachedView(et_money).show();
				// The tip closes itself when the handler receives message 1.
				mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
			} else{
				reVal=true;
			}
		} else {
			tv_content.setText("充值金额不能为空");
			mEasyDailog.setLayout(contentView_txt).setLocationByAttachedView(et_money).show();
			mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
		}
		return reVal;
	}
	
	private String latestMoney;
	/**
	 * Stays -1 until a 2203 result arrives, and from then on the back press returns latestMoney.
	 */
	private int moneyResultCode=-1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2201 carries the new balance string in the money extra, 2202 rechecks the deposit from
		// the stored user info, and 2203 refetches the whole wallet.
		if(resultCode==2201){
			String value = data.getExtras().getString("money");
			setMoney(value);
		} else if(resultCode==2202){
			judgeBond();
		} else if(resultCode==2203){
			initMoney();
			moneyResultCode=2203;
		}
	}
	
}
