/*
 * Runs the car owner's wallet screen: it shows the balance, checks a withdrawal request and sends
 * it. On opening it fetches the wallet from the server, caches it through CONST and shows the
 * amount. It also fills in and locks the payout account if one is already saved. The withdraw
 * button first runs judgeEntry, which checks the entered amount against that cached balance, and
 * then posts the request. On success it saves the account into the owner profile, clears the
 * cached wallet and shows a dialog that closes the screen. The records link opens
 * PresentRecordActivity.
 */
package com.zalmebex.schoolcar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.OwnerMoney;
import com.zalmebex.schoolcar.model.response.GetMoneyResponse;
import com.zalmebex.schoolcar.model.response.WithdrawalResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 车主钱包
 *
 */
public class MoneyActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView topwords;
    private TextView tv_blance;
    private SpotsDialog dialog;
    private TextView zhuyishixiang;
    private TextView zhuyishixiang_bond;
    private FancyButton withdrawal;
    private EditText et_money;
    private EditText et_account;
    private TextView tv_records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // createDialog runs first because initDatas starts the wallet fetch, which shows the
        // spinner. initView must run before initClick and initDatas touch the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        SwitchLayout.getSlideFromLeft(MoneyActivity.this,false, BaseEffects.getLinearInterEffect());
        createDialog();
        initView();
        initClick();
        initDatas();
    }

    private void initClick(){
        ll_back.setOnClickListener(MoneyActivity.this);
        withdrawal.setOnClickListener(MoneyActivity.this);
        tv_records.setOnClickListener(MoneyActivity.this);
    }

    private void initDatas(){
        topwords.setText("我的钱包");
        initMoney();
        setTextview();
        setAccount();
    }

    /**
     * An account that is null, empty, "null" or "NULL" counts as unset and the field stays
     * editable. Any other value is filled in and made non-focusable, so a saved account can't be
     * edited here. Without owner info the field is left as it is.
     */
    private void setAccount(){
        if(CONST.getOwnerInfo() != null){
            if (CONST.getOwnerInfo().getAccount() == null) {
                et_account.setFocusable(true);
            } else if ("".equals(CONST.getOwnerInfo().getAccount())) {
                et_account.setFocusable(true);
            } else if ("null".equals(CONST.getOwnerInfo().getAccount())) {
                et_account.setFocusable(true);
            } else if ("NULL".equals(CONST.getOwnerInfo().getAccount())) {
                et_account.setFocusable(true);
            } else {
                et_account.setFocusable(false);
                et_account.setText(CONST.getOwnerInfo().getAccount());
            }
        }
    }

    /**
     * Each note starts with an asterisk, and only the range [0, value1.length()), the single "*",
     * is colored red. With EXCLUSIVE_EXCLUSIVE, text inserted at either end of that range does not
     * take the color.
     */
    private void setTextview(){
        String value1 = "*";
        String value2 = "请输入50元以上的整数金额";
        String content = value1 + value2;
        SpannableStringBuilder styledText = new SpannableStringBuilder(content);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),0,value1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuyishixiang.setText(styledText);

        String value11 = "*";
        String value22 = "请输入与个人中心姓名一致的支付宝帐号,只能输入一次,请谨慎输入!!";
        String content1 = value11 + value22;
        SpannableStringBuilder styledText1 = new SpannableStringBuilder(content1);
        styledText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),0,value11.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuyishixiang_bond.setText(styledText1);

    }

    /**
     * The spinner can't be dismissed by touch or back, so it stays up until a request callback
     * closes it.
     */
    private void createDialog(){
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * If the owner id is null or empty, it returns before showing the spinner. Otherwise it posts
     * {"data":{"oid":"..."}}. On success the wallet is cached with CONST.saveOwnerMoney, and
     * judgeEntry later reads the balance from that cache. CONST.Is_Network records whether the
     * call got through.
     */
    private void initMoney() {
        RequestParams request = new RequestParams();
        String msg = "";
        if(CONST.getOwnerInfo().getId() == null || "".equals(CONST.getOwnerInfo().getId())){
            return;
        }
        dialog.show();
        msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Owner&a=get_wallet&token=YOUR_API_TOKEN", request, GetMoneyResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response){
                if (response instanceof GetMoneyResponse) {
                    GetMoneyResponse getMoneyRep = (GetMoneyResponse) response;
                    if (getMoneyRep.getStatus().equals("success")) {
                        OwnerMoney ownerMoney = getMoneyRep.getContent();
                        CONST.saveOwnerMoney(ownerMoney);
                        // setMoney adds the yuan suffix, so "120.50" shows as "120.50元".
                        setMoney(ownerMoney.getMoney());
                        CONST.Is_Network = true;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The server returned a non-success status; its msg is shown as is.
                        MyToast.makeTextToast(BaseApplication.mContext, getMoneyRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                CONST.Is_Network = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A transport failure shows a fixed retry message rather than the error text.
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }
        });
    }

    private void setMoney(String content) {
        tv_blance.setText(content + "元");
    }

    private void initView(){
        topwords = (TextView) findViewById(R.id.top_tv);
        tv_blance = (TextView) findViewById(R.id.tv_blance);
        zhuyishixiang = (TextView) findViewById(R.id.zhuyishixiang);
        tv_records = (TextView) findViewById(R.id.tv_records);
        zhuyishixiang_bond = (TextView) findViewById(R.id.zhuyishixiang_bond);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        withdrawal = (FancyButton) findViewById(R.id.withdrawal);
        et_money = (EditText) findViewById(R.id.et_money);
        et_account = (EditText) findViewById(R.id.et_account);

        ScreenManager.getInstance().pushActivity(MoneyActivity.this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdrawal:
                // The request is sent only when every check in judgeEntry passes.
                if(judgeEntry()){
                    withdrawal();
                }

                break;
            case R.id.tv_records:
                Intent record = new Intent(this, PresentRecordActivity.class);
                startActivity(record);
                break;
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(MoneyActivity.this);
                break;
        }
    }

    /**
     * The amount checks run only when CONST.Owner_Withdrawal_Amount is set; otherwise only the
     * account is checked. They run in order: empty, zero, more than the cached balance, then under
     * 50. With a balance of "120.5", 60 passes, 130 fails as over the balance and 30 fails the
     * minimum. In the balance comparison the long is widened to float.
     */
    private boolean judgeEntry(){
        boolean flag = false;
        if(CONST.Owner_Withdrawal_Amount){
            String moneyContent = et_money.getText().toString().trim();
            if(moneyContent == null || "".equals(moneyContent)){
                MyToast.makeTextToast(BaseApplication.mContext, "提现金额不能为空", CONST.Toast_Show_Time).show();
                return flag;
            }
            long money = Long.valueOf(moneyContent);
            if(money == 0){
                MyToast.makeTextToast(BaseApplication.mContext, "提现金额不能为0", CONST.Toast_Show_Time).show();
                return flag;
            }
            if(money > Float.valueOf(CONST.getOwnerMoney().getMoney())){
                MyToast.makeTextToast(BaseApplication.mContext, "提现金额不能超过余额", CONST.Toast_Show_Time).show();
                return flag;
            }
            if(money < 50){
                MyToast.makeTextToast(BaseApplication.mContext, "提现金额不能小于50元", CONST.Toast_Show_Time).show();
                return flag;
            }
        }
        // The payout account is checked in every case and must be non-empty after trimming.
        String account = et_account.getText().toString().trim();
        if(account == null || "".equals(account)){
            MyToast.makeTextToast(BaseApplication.mContext, "提现账户不能为空", CONST.Toast_Show_Time).show();
            return flag;
        }
        flag = true;
        return flag;
    }

    /**
     * 提现申请
     */
    private void withdrawal() {
        // Uses the same owner-id guard as initMoney, then sends the trimmed amount and account
        // text as JSON string values.
        RequestParams request = new RequestParams();
        String msg = "";
        if(CONST.getOwnerInfo().getId() == null || "".equals(CONST.getOwnerInfo().getId())){
            return;
        }
        dialog.show();
        msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"money\":\""
                + et_money.getText().toString().trim() + "\", \"account\":\""
                + et_account.getText().toString().trim() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Owner&a=deposit&token=YOUR_API_TOKEN", request, WithdrawalResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response){
                if (response instanceof WithdrawalResponse) {
                    WithdrawalResponse withdrawalRep = (WithdrawalResponse) response;
                    if (withdrawalRep.getStatus().equals("success")) {
                        // On success the account is written into the saved owner profile, so
                        // setAccount will lock the field next time. The cached wallet is cleared
                        // because the balance has changed.
                        showPromptDlg();
                        Owner owner = CONST.getOwnerInfo();
                        owner.setAccount(et_account.getText().toString().trim());
                        CONST.saveOwnerInfo(owner);
                        CONST.clearOwnerMoney();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, withdrawalRep.getMsg(), CONST.Toast_Show_Time)
                                .show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, error, CONST.Toast_Show_Time)
                        .show();
            }
        });
    }

    /**
     * This local dialog hides the spinner field of the same name. It can't be cancelled, so only
     * its positive button closes it, and that button also ends the activity through ScreenManager.
     */
    private void showPromptDlg() {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("提现申请成功")
                .setContentText("提现申请已提交,客服将尽快联系您!")
                .setPositiveListener("好的", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        ScreenManager.getInstance().endActivity(MoneyActivity.this);
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
