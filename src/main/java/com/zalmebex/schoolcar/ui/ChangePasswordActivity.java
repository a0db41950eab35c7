/*
 * Runs the password-reset screen, where the user enters a phone number, an SMS code and a new
 * password twice. The validate button asks the server to send a code and starts a 60-second
 * countdown on that button. The change button checks the fields in a fixed order and then posts to
 * the owner or the user endpoint, chosen by the shared CONST.ChoiceWhat. Input errors appear as a
 * tooltip pinned to the failing field, which mHandler closes later through message 1. A blocking
 * loading dialog covers each request and is closed in every callback branch that handles a reply;
 * a successful change leads back to LoginActivity.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.response.ChangePassResponse;
import com.zalmebex.schoolcar.model.response.GetAuthCodeResponse;
import com.zalmebex.schoolcar.utils.AuthTimer;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.EasyDialog;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView topwords;
    private LinearLayout ll_back;

    private EditText et_userphone;
    private EditText et_authcode;
    private EditText et_password;
    private EditText et_again_password;
    private ImageView logo;

    private FancyButton validate;
    private UIButton change;
    //验证码60秒计时
    private AuthTimer timer;

    /**
     * Holds the most recently built tooltip. Each check call replaces it, so a delayed message 1
     * closes whichever tooltip is current when it arrives, not necessarily the one that scheduled
     * it.
     */
    private EasyDialog mEasyDailog;

    //请求时的Loading
    private SpotsDialog dialog;

    /**
     * Acts only on message 1, which closes the current tooltip; every other code falls through to
     * the default handling.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (mEasyDailog != null) {
                        mEasyDailog.dismiss();
                    }

                    break;
                default:

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        SwitchLayout.getSlideFromLeft(this,false, BaseEffects.getLinearInterEffect());
        // Order matters: createDialog must run before any click, since the request methods call
        // dialog.show() without a null check. initView must run before initClick, initDatas and
        // initTimer, because those use the views it looks up.
        createDialog();
        initView();
        initClick();
        initDatas();
        initTimer();
    }

    @Override
    protected void onPostResume() {

        // Resets the shared address choice to -1 each time this screen comes back to the
        // foreground, including on return from another screen.
        CONST.ChoiceAddress = -1;
        super.onPostResume();
    }

    //初始化计时器
    private void initTimer(){
        // 60000 ms total with a 1000 ms tick gives a countdown of 60 one-second steps, shown on
        // the validate button it is bound to.
        timer =new AuthTimer(60000,1000);
        timer.setmView(validate);
    }

    private void initClick(){
        ll_back.setOnClickListener(this);
        change.setOnClickListener(this);
        validate.setOnClickListener(this);
    }

    private void initDatas(){
        topwords.setText("修改密码");
    }

    private void initView(){
        topwords = (TextView)findViewById(R.id.top_tv);
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        logo = (ImageView)findViewById(R.id.logo);
        et_userphone = (EditText)findViewById(R.id.et_userphone);
        et_authcode = (EditText)findViewById(R.id.et_authcode);
        et_password = (EditText)findViewById(R.id.et_password);
        et_again_password = (EditText)findViewById(R.id.et_again_password);
        validate = (FancyButton)findViewById(R.id.validate);
        change = (UIButton)findViewById(R.id.change);


        // Registers the screen with ScreenManager, so both the back button and the success dialog
        // can close it through the same manager.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Only a non-empty phone is required here. The countdown starts as soon as the request
            // is sent, whatever the server later answers.
            case R.id.validate:
                Utils.hideKey(validate);
                if(judgeAuthCode()){
                    getauthcode();
                    timer.start();
                }
                break;
            case R.id.change:
                Utils.hideKey(change);
                // A value of 1 sends the change to the owner endpoint, and any other value to the
                // user endpoint. The same flag picks typeid in getauthcode, so the code request
                // and the change request go to the same kind of account.
                if(CONST.ChoiceWhat==1){
                    if(JudgeEntry()){
                        changeOwnerPassword();
                    }
                } else{
                    if(JudgeEntry()){
                        changeUserPassword();
                    }
                }


                break;
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh tooltip on every call but shows it only when the trimmed phone text is empty,
     * and returns false in that case. No format check is made here, so any non-empty text lets the
     * code request go out.
     */
    private boolean judgeAuthCode(){
        boolean result = true;
        View view = getLayoutInflater().inflate(R.layout.layout_tip_text, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        mEasyDailog = new EasyDialog(this)              //要填充的窗体
                .setGravity(1)    //设置窗体所在的位置
                .setBackgroundColor(getResources().getColor(R.color.background_color_blue))
                .setAnimationTranslationShow(0, 350, 400, 0)   //设置动画
                .setAnimationTranslationDismiss(0, 350, 0, 400)//消失的时候的动画
                .setTouchOutsideDismiss(true)                                       //点击窗体外部是否消失
                .setMatchParent(false)    //设置背景是否充满父类宽度
                .setMarginLeftAndRight(24, 24)         //MatchParent为true时，设置左右边距
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));

        String phoneContent = et_userphone.getText().toString().trim();
        if(phoneContent == null || "".equals(phoneContent)){
            tv_content.setText("手机号码不能为空");
            mEasyDailog.setLayout(view).setLocationByAttachedView(et_userphone).show();
            // Schedules message 1 so that mHandler closes this tooltip after
            // CONST.EASYDIALOG_SHOW_TIME.
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            result = false;
        }
        return result;
    }

    //判断各个输入框
    private boolean JudgeEntry(){
        boolean result = false;

        View view = getLayoutInflater().inflate(R.layout.layout_tip_text, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        mEasyDailog = new EasyDialog(this)              //要填充的窗体
                .setGravity(1)    //设置窗体所在的位置
                .setBackgroundColor(getResources().getColor(R.color.background_color_blue))
                .setAnimationTranslationShow(0, 350, 400, 0)   //设置动画
                .setAnimationTranslationDismiss(0, 350, 0, 400)//消失的时候的动画
                .setTouchOutsideDismiss(true)                                       //点击窗体外部是否消失
                .setMatchParent(false)    //设置背景是否充满父类宽度
                .setMarginLeftAndRight(24, 24)         //MatchParent为true时，设置左右边距
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        String phoneContent = et_userphone.getText().toString().trim();
        if(phoneContent == null || "".equals(phoneContent)){
            tv_content.setText("手机号码不能为空");
            mEasyDailog.setLayout(view).setLocationByAttachedView(et_userphone).show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
        }else{
            boolean isPhoneNum = Utils.isMobileNO(phoneContent);
            if(!isPhoneNum) {
                tv_content.setText("手机号错误,请填写正确的手机号");
                mEasyDailog.setLayout(view).setLocationByAttachedView(et_userphone).show();
                mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            }else if((phoneContent.length()>0 && phoneContent.length()<11)||phoneContent.length()>11) {
                tv_content.setText("手机号为11位数字");
                mEasyDailog.setLayout(view).setLocationByAttachedView(et_userphone).show();
                mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            }else{
                String authcodeContent = et_authcode.getText().toString().trim();

                if(authcodeContent == null || "".equals(authcodeContent)){
                    tv_content.setText("验证码不能为空");
                    mEasyDailog.setLayout(view).setLocationByAttachedView(et_authcode).show();
                    mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                }else{

                    String passwordContent = et_password.getText().toString().trim();
                    if(passwordContent == null || "".equals(passwordContent)){
                        tv_content.setText("密码不能为空");
                        mEasyDailog.setLayout(view).setLocationByAttachedView(et_password).show();
                        mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                    }else{
                        String againPasswordContent = et_again_password.getText().toString().trim();

                        if(againPasswordContent == null || "".equals(againPasswordContent)){
                            tv_content.setText("密码不能为空");
                            mEasyDailog.setLayout(view).setLocationByAttachedView(et_again_password).show();
                            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                        }else{

                            if(!againPasswordContent.equals(passwordContent)){
                                tv_content.setText("两次输入的密码不一致");
                                mEasyDailog.setLayout(view).setLocationByAttachedView(et_again_password).show();
                                mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                            }else{
                                result = true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private void createDialog(){

        // The loading dialog cannot be closed by an outside touch or by back. It stays up until a
        // request callback dismisses it.
        dialog = new SpotsDialog(this,R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Reads the fields again instead of reusing JudgeEntry's values, trimmed the same way.
     * JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so the
     * input cannot break the JSON. For example, phone 12345678901, code 1234 and password abc
     * produce {"data":{"phone":"12345678901", "code":"1234", "password":"abc"}}, sent as the form
     * field msg.
     */
    private void changeOwnerPassword(){
        dialog.show();

        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"phone\":"+JSONObject.quote(et_userphone.getText().toString().trim())+", \"code\":"+JSONObject.quote(et_authcode.getText().toString().trim())+", \"password\":"+JSONObject.quote(et_password.getText().toString().trim())+"}}";
        request.put("msg",msg);
        XFKJRequestClient.xfkjPost( "https://api.carservice.example/index.php?m=Api&c=Owner&a=re_password&token=YOUR_API_TOKEN",request, ChangePassResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {

                // The reply is parsed into ChangePassResponse. Only a status of exactly "success"
                // counts as a completed change; any other status goes to the error branch.
                if ((response instanceof ChangePassResponse)) {
                    ChangePassResponse changePassRep = (ChangePassResponse)response;
                    if(changePassRep.getStatus().equals("success")){
                        // Shows the success prompt before closing the loading dialog, so a dialog
                        // is on screen throughout.
                        showPromptDlg();
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }else {
                        // Logs the server's message and also shows it to the user as a toast.
                        Log.e("--msg-->>",changePassRep.getMsg());
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        MyToast.makeTextToast(BaseApplication.mContext, changePassRep.getMsg(), CONST.Toast_Show_Time).show();
                    }


                }
            }

            @Override
            public void onFail(String error) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                // Shows the transport error text unchanged, unlike getauthcode, which parses it as
                // JSON.
                MyToast.makeTextToast(BaseApplication.mContext, error, CONST.Toast_Show_Time).show();
            }
        });

    }

    /**
     * Same flow as changeOwnerPassword, with the same msg body and the same handling of success
     * and failure, but it posts to the User endpoint and does not log the failure message.
     */
    private void changeUserPassword(){
        dialog.show();

        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"phone\":"+JSONObject.quote(et_userphone.getText().toString().trim())+", \"code\":"+JSONObject.quote(et_authcode.getText().toString().trim())+", \"password\":"+JSONObject.quote(et_password.getText().toString().trim())+"}}";
        request.put("msg",msg);
        XFKJRequestClient.xfkjPost( "https://api.carservice.example/index.php?m=Api&c=User&a=re_password&token=YOUR_API_TOKEN",request, ChangePassResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {

                if ((response instanceof ChangePassResponse)) {
                    ChangePassResponse changePassRep = (ChangePassResponse)response;
                    if(changePassRep.getStatus().equals("success")){
                        showPromptDlg();
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }else {

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        MyToast.makeTextToast(BaseApplication.mContext, changePassRep.getMsg(), CONST.Toast_Show_Time).show();
                    }


                }
            }

            @Override
            public void onFail(String error) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, error, CONST.Toast_Show_Time).show();
            }
        });

    }

    /**
     * The local dialog shadows the loading-dialog field. The prompt cannot be cancelled, so its
     * confirm button is the only way out: it opens LoginActivity and then closes this screen
     * through ScreenManager.
     */
    private void showPromptDlg(){
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("Success")
                .setContentText("你已成功修改密码!点击确定返回登录界面重新登录")
                .setPositiveListener("确定", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(ChangePasswordActivity.this,LoginActivity.class);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(ChangePasswordActivity.this);
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }


    private void getauthcode(){
        dialog.show();
        // typeid is 1 for an owner and 2 otherwise. It is sent as a quoted string together with
        // the fixed type "pwd".
        int typeid = 1;
        if(CONST.ChoiceWhat==1){
            typeid =1;
        }else{
            typeid =2;
        }

        RequestParams request = new RequestParams();
        // For an account that is not an owner this gives {"data":{"phone":"12345678901",
        // "type":"pwd", "typeid":"2"}}.
        String msg = "{\"data\":{\"phone\":"+JSONObject.quote(et_userphone.getText().toString().trim())+", \"type\":\"pwd\", \"typeid\":\""+typeid+"\"}}";
        request.put("msg",msg);
        XFKJRequestClient.xfkjPost( "https://api.carservice.example/index.php?m=Api&c=Sms&a=GetCode&token=YOUR_API_TOKEN",request, GetAuthCodeResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {

                if ((response instanceof GetAuthCodeResponse)) {
                    GetAuthCodeResponse authcodeRep = (GetAuthCodeResponse)response;
                    // On success only the loading dialog is closed. The countdown is already
                    // running from onClick, and the user then waits for the SMS.
                    if(authcodeRep.getStatus().equals("success")){
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }else {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, authcodeRep.getMsg(), CONST.Toast_Show_Time).show();
                    }


                }
            }

            @Override
            public void onFail(String error) {
                // The error text is expected to be JSON. Its msg is used only when status is
                // "fail". For any other status, or text that is not valid JSON, the toast is shown
                // with empty text.
                if (dialog != null) {
                    dialog.dismiss();
                }
                String msg = "";
                try {
                    JSONObject obj = new JSONObject(error);
                    String status = obj.getString("status");
                    if("fail".equals(status)){
                        msg = obj.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
            }
        });

    }
}
