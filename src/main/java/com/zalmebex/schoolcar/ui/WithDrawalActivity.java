/*
 * Lets the user apply to withdraw their deposit to a typed account, after showing the stored
 * deposit as the balance. A blank-account check runs only when CONST.Owner_Withdrawal_Amount is
 * set. Its tip popup is anchored to the input and closed later by a delayed Handler message. On a
 * "success" reply, a non-cancelable prompt confirms the request. Confirming it zeroes the local
 * deposit, saves the user, sets result code 2202 and ends the activity through ScreenManager.
 * Failures and non-success replies appear as toasts.
 */
package com.zalmebex.schoolcar.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.WithdrawalResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.EasyDialog;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import org.json.JSONObject;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import mehdi.sakout.fancybuttons.FancyButton;

public class WithDrawalActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView topwords;
    private FancyButton withdrawal;
    private EditText et_money;
    private TextView zhuyishixiang_bond;
    private EasyDialog mEasyDailog;
    /**
     * Handles only message 1, which judgeEntry posts to close the tip popup once its display time
     * has passed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mEasyDailog != null) mEasyDailog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Blocking progress spinner for the withdrawal request. It cannot be cancelled by touch or
     * back, so only the request callbacks dismiss it.
     */
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_drawal);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        createDialog();
        // initView must run before initDatas, which writes into topwords, tv_blance and
        // zhuyishixiang_bond.
        initView();
        initClick();
        initDatas();
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        withdrawal.setOnClickListener(this);

    }

    private void initDatas() {
        topwords.setText("申请提现");
        setTextview();
        initMoney();
    }

    private void setTextview() {
        String value1 = "*";
        String value2 = "请输入与个人中心姓名一致的支付宝帐号";
        String content = value1 + value2;
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        //红色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
        // Only the range from 0 to value1.length(), the single asterisk, turns red, and the rest
        // of the hint keeps the view's color. SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at
        // either edge from taking the color.
        builder.setSpan(redSpan, 0, value1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuyishixiang_bond.setText(builder);

    }

    private void createDialog(){
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    private void initMoney() {
        // The balance shown is the user's stored deposit string with the yuan sign prefixed by
        // setMoney. For example, "150" is shown as ￥150.
        setMoney(CONST.getUserInfo().getDeposit());

    }

    private void setMoney(String content){
        tv_blance.setText("￥" + content);
    }

    private TextView tv_blance;

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        tv_blance = (TextView) findViewById(R.id.tv_blance);
        zhuyishixiang_bond = (TextView) findViewById(R.id.zhuyishixiang_bond);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        withdrawal = (FancyButton) findViewById(R.id.withdrawal);
        et_money = (EditText) findViewById(R.id.et_money);
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdrawal:
                //获取值传给后台 到账
                if(judgeEntry()){
                    withdrawal();
                }

                break;
            case R.id.ll_back:
                //返回
                ScreenManager.getInstance().endActivity(this);
                break;
            default:
                break;
        }
    }


    /**
     * 申请提现之前   判断输入是否合法
     */
    private boolean judgeEntry() {
        // Starts false, so the one failing path, a blank account while the flag is set, returns
        // false without touching it.
        boolean flag = false;
        View view = getLayoutInflater().inflate(R.layout.layout_tip_text, null);

        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
         /* 实例化 */
        mEasyDailog = new EasyDialog(WithDrawalActivity.this)
                .setGravity(1)
                .setBackgroundColor(getResources().getColor(R.color.background_color_blue))
                .setAnimationTranslationShow(0, 350, 400, 0)
                .setAnimationTranslationDismiss(0, 350, 0, 400)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));

        // When this flag is off, no check is made and any input, even an empty one, goes straight
        // to withdrawal().
        if(CONST.Owner_Withdrawal_Amount){
            //如果过 提现帐号为空，不得发出申请
            String moneyContent = et_money.getText().toString().trim();
            // The input is trimmed first, so an entry of only spaces counts as empty.
            if(moneyContent == null || "".equals(moneyContent)){
                tv_content.setText("提款帐号不能为空");
                mEasyDailog.setLayout(view)
                        .setLocationByAttachedView(et_money)
                        .show();
                // Posts message 1 so that mHandler dismisses the tip after
                // CONST.EASYDIALOG_SHOW_TIME milliseconds.
                mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            }else {
                //开始提现申请
                flag = true;
            }
        }else{
            flag = true;
        }

        return flag;
    }



    private void withdrawal() {

            dialog.show();
            RequestParams request = new RequestParams();
            if(CONST.getUserInfo()!=null){
                // The account text goes through JSONObject.quote, which adds the surrounding
                // quotes and escapes special characters, so a"b becomes "a\"b". The uid, by
                // contrast, is inserted raw between literal quotes.
                String msg = "{\"data\":{\"uid\":\""+CONST.getUserInfo().getId()+"\", \"account\":"+JSONObject.quote(et_money.getText().toString().trim())+"}}";
                request.put("msg",msg);

                XFKJRequestClient.xfkjPost("https://api.app.example/index.php?m=Api&c=User&a=deposit_apply&token=YOUR_API_TOKEN",
                        request,WithdrawalResponse.class,
                        new IRequestCallback() {
                            @Override
                            public <T> void onSuccess(T response) {
                                if(response instanceof WithdrawalResponse){
                                    WithdrawalResponse withdrawalRep = (WithdrawalResponse) response;
                                    // The spinner is dismissed before the status check, so either
                                    // the prompt or the error toast appears over an unblocked
                                    // screen.
                                    if(dialog!=null)    dialog.dismiss();;
                                    if(withdrawalRep.getStatus().equals("success")){
                                        showPromptDlg();

                                    }else{
                                        // Non-success replies show the server's msg text. The
                                        // application context keeps the toast independent of this
                                        // activity.
                                        MyToast.makeTextToast(BaseApplication.mContext, withdrawalRep.getMsg(), CONST.Toast_Show_Time).show();
                                    }

                                }
                            }

                            @Override
                            public void onFail(String error) {
                                if(dialog!=null)    dialog.dismiss();
                                MyToast.makeTextToast(BaseApplication.mContext, error, CONST.Toast_Show_Time).show();
                            }
                        });
            }
    }
    /*提现申请成功后  弹出对话框，让用户清楚的明白提现的状态*/
    private void showPromptDlg() {
        // This local PromptDialog is distinct from the spinner field of the same name, which it
        // shadows inside this method.
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("提现申请成功")
                .setContentText("提现申请已提交,客服将尽快联系您!")
                .setPositiveListener("好的", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        //提现申请成功，更改本地数据
                        User user = CONST.getUserInfo();
                        // The local copy changes only after the user confirms. Deposit is set to
                        // "0" and plan to "100", then both are persisted with CONST.saveUserInfo.
                        user.setDeposit("0");
                        user.setPlan("100");
                        CONST.saveUserInfo(user);
                        // The back row ends the activity without setting a result, so only this
                        // confirmed path reports 2202.
                        setResult(2202);
                        ScreenManager.getInstance().endActivity(WithDrawalActivity.this);
                    }
                });
        //点击背景时对话框不消失
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel paths off, the positive button is the only way out, so the local update
        // and the result code always run before leaving.
        dialog.setCancelable(false);
        dialog.show();
    }
}
