/*
 * Runs the user sign-up screen. On creation it fetches the school list from the server and fills a
 * picker with it. The user can request an SMS code for the entered phone, choose a school and
 * submit the form, which is checked field by field before it is posted. After a successful sign-up
 * the returned user is saved, a JPush tag and alias are set through a Handler, and a dialog leads
 * to the main screen. A single loading dialog is shared by all three requests, and the static
 * CONST.ChoiceAddress flag and the school view's tag carry the school choice from the picker to
 * validation and submission.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.jpush.ExampleUtil;
import com.zalmebex.schoolcar.model.School;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.GetAuthCodeResponse;
import com.zalmebex.schoolcar.model.response.SchoolResponse;
import com.zalmebex.schoolcar.model.response.UserResponse;
import com.zalmebex.schoolcar.utils.AuthTimer;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;
import com.zalmebex.schoolcar.view.pickerview.OptionsPopupWindow;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  用户注册界面
 */
public class UserRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private UIButton register;
    private TextView topwords, zhuyishixiang_xuexiao,zhuyishixiang_name,tv_change_city,tv_agreement;
    private FancyButton validate;
    private LinearLayout ll_back;
    private EditText et_userphone, et_authcode, et_password,et_again_password,et_studentId,et_idNumber,et_name;
    private CheckBox cb_agreement;

    /**
     * Shared loading dialog: each of the three requests shows it before posting and dismisses it
     * in its callbacks, so it must exist before initDatas runs.
     */
    private SpotsDialog dialog;
    /**
     * Countdown bound to the code button; built in initTimer after initView has found that button.
     */
    private AuthTimer timer;

    /**
     * Maps a school name to its id. If two schools share a name, the later id overwrites the
     * earlier one.
     */
    private HashMap<String,String> schoolMap = new HashMap<>();
    /**
     * School names in server order; the picker's selected index is looked up here.
     */
    private ArrayList<String> options1Items=new ArrayList<>();
    private OptionsPopupWindow pwOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        // Plays the slide-in-from-left entry animation for this screen.
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());

        // Order matters: the dialog is created before initDatas shows it, and views are found
        // before listeners, texts and the timer use them.
        createDialog();
        reset();
        initView();
        initClick();
        initDatas();
        initTimer();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    //清除缓存地址
    private void reset(){
        // -1 marks that no school has been picked; setPickerView sets it to 1 and judgeEntry
        // blocks submission while it is still -1. It lives in CONST, so it is reset here and again
        // on back so a choice does not carry over to another visit.
        CONST.ChoiceAddress = -1;
    }

    //初始化定时器控件
    private void initTimer() {
        // Counts down 60 000 ms in 1 000 ms steps, which gives 60 ticks, and the timer is handed
        // the code button to drive.
        timer = new AuthTimer(60 * 1000, 1000);
        timer.setmView(validate);
    }

    //初始化点击事件
    private void initClick() {
        ll_back.setOnClickListener(this);
        tv_change_city.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        register.setOnClickListener(this);
        validate.setOnClickListener(this);
    }

    //初始化数据
    private void initDatas() {
        topwords.setText("用户注册");
        initSchoolList();
        setTextview();
    }

    //设置textview内容
    private void setTextview() {
        // Prefixes each note with "*" and colours only that first character red, covering the span
        // from 0 to value1.length(), which is 1.
        String value1 = "*";
        String value2 = "输入的真实姓名需要与实名认证一致";
        String content = value1+value2;
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0,
                value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuyishixiang_name.setText(ssb);

        String value3 = "一经选择不能修改并只能在该校内使用,请谨慎选择";
        String content1 = value1+value3;
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(content1);
        ssb1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0,
                value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuyishixiang_xuexiao.setText(ssb1);
    }

    //从网络获取学校名单列表
    private void initSchoolList() {
        // The dialog is dismissed on a "success" status, on any other status and in onFail.
        dialog.show();

        RequestParams request = new RequestParams();
        XFKJRequestClient.xfkjPost("https://api.campusride.example/index.php?m=Api&c=Owner&a=get_school&token=YOUR_API_TOKEN",request, SchoolResponse.class ,new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof SchoolResponse){
                    SchoolResponse schoolRep = (SchoolResponse) response;
                    if (schoolRep.getStatus().equals("success")){
                        // The list is stored in CONST first, because initAddressList reads it back
                        // from there to build the picker data.
                        CONST.saveSchoolList(schoolRep.getContent());
                        initAddressList();
                        if (dialog != null){
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // Records in the shared CONST state that the network call failed before telling
                // the user to retry.
                CONST.Is_Network = false;
                if (dialog != null){
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext,"网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }
        });
    }

    //加载等待框
    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
        // The dialog cannot be dismissed by touch or back, so the user waits until the request's
        // callback closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    //初始化view
    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);

        ll_back = (LinearLayout)findViewById(R.id.ll_back);

        et_userphone = (EditText) findViewById(R.id.et_userphone);
        et_authcode = (EditText) findViewById(R.id.et_authcode);
        et_password = (EditText)findViewById(R.id.et_password);
        et_name = (EditText)findViewById(R.id.et_name);
        et_again_password = (EditText) findViewById(R.id.et_again_password);
        et_studentId = (EditText)findViewById(R.id.et_studentId);
        et_idNumber = (EditText)findViewById(R.id.et_idNumber);

        tv_change_city = (TextView)findViewById(R.id.tv_change_city);
        tv_agreement = (TextView)findViewById(R.id.tv_agreement);
        zhuyishixiang_xuexiao = (TextView)findViewById(R.id.zhuyishixiang_xuexiao);
        zhuyishixiang_name = (TextView)findViewById(R.id.zhuyishixiang_name);

        register = (UIButton) findViewById(R.id.register);
        validate = (FancyButton) findViewById(R.id.validate);

        cb_agreement = (CheckBox)findViewById(R.id.cb_agreement);

        //将Act压入栈中
        ScreenManager.getInstance().pushActivity(this);
    }

    //实现点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.validate:
                // Each branch hides the soft keyboard first, using the clicked view.
                Utils.hideKey(validate);
                if (judgeAuthCode()){
                    // getauthcode only starts an asynchronous request, so the countdown begins at
                    // once, whatever the server later answers.
                    getauthcode();
                    timer.start();
                }
                break;
            case R.id.register:
                Utils.hideKey(register);
                if (judgeEntry()){
                    // Nothing is posted unless every check in judgeEntry passes.
                    saveUserInfo();
                }
                break;
            case R.id.tv_change_city:
                Utils.hideKey(tv_change_city);
                choiceAddress();
                break;
            case R.id.tv_agreement:
                Utils.hideKey(tv_agreement);
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_back:
                reset();
                // Closes the screen through ScreenManager, the same stack it was pushed onto in
                // initView.
                ScreenManager.getInstance().endActivity(this);
                break;
            default:
                break;
        }
    }

    //判断获取验证码输入是否合规
    private boolean judgeAuthCode(){
        // Checks only that the phone field is not empty after trimming; format and length are
        // checked in judgeEntry at submit time.
        boolean flag = false;

        String phoneContent = et_userphone.getText().toString().trim();

        if (phoneContent == null || "".equals(phoneContent)){
            MyToast.makeTextToast(BaseApplication.mContext,"手机号码不能为空", CONST.Toast_Show_Time).show();
        } else {
            flag = true;
        }

        return flag;
    }

    //提示注册成功
    private void showPromptDlg(){
        // This local dialog hides the loading-dialog field inside this method.
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("Success")
                .setContentText("你已注册成功!").setPositiveListener("好的", new PromptDialog.OnPositiveListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                // The prompt cannot be cancelled, so this button is the only way on: it opens
                // MainActivity and closes the sign-up screen.
                dialog.dismiss();

                //跳转->进入主界面
                    Intent intent = new Intent(UserRegisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    ScreenManager.getInstance().endActivity(UserRegisterActivity.this);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    //地址选择
    private void choiceAddress(){
        // options1Items stays empty until the school list request succeeds, so the picker opens
        // only after that.
        if (options1Items != null && !options1Items.isEmpty()){
            setPickerView();
        } else {
            MyToast.makeTextToast(BaseApplication.mContext,"还未获取到学校列表,请稍后点击", CONST.Toast_Show_Time).show();
        }
    }

    //设置地址选择pickerview
    private void setPickerView(){
        pwOptions = new OptionsPopupWindow(this);

        //选项1
        pwOptions.setPicker(options1Items);
        // Preselects the first school.
        pwOptions.setSelectOptions(0);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1);
                CONST.ChoiceAddress = 1;
                tv_change_city.setText(tx);
                tv_change_city.setTag(schoolMap.get(tx));
                pwOptions.dismiss();
            }
        });
        pwOptions.showAtLocation(tv_change_city, Gravity.BOTTOM, 0, 0);
    }

    //初始化选项数据用于pickerview
    private void initAddressList() {
        // Appends every school's name and id. It runs on each successful list load, and the load
        // happens once per onCreate.
        List<School> schoolList = CONST.getSchoolList();
        for (School school : schoolList){
            options1Items.add(school.getName());
            schoolMap.put(school.getName(),school.getId());
        }
    }

    //判断输入是否合规
    private boolean judgeEntry(){
        // Checks run in order, and the first failure shows its toast and returns false. For
        // example, a 10-digit phone reaches the length message only if Utils.isMobileNO accepts
        // it. The passwords are compared after trimming, and an ID number shorter than 18
        // characters is rejected. The school flag and the agreement box are checked last.
        boolean flag = false;

        String phoneContent = et_userphone.getText().toString().trim();
        if (phoneContent == null || "".equals(phoneContent)){
            MyToast.makeTextToast(BaseApplication.mContext,"手机号码不能为空", CONST.Toast_Show_Time).show();
        } else if (!Utils.isMobileNO(phoneContent)){
            MyToast.makeTextToast(BaseApplication.mContext,"手机号错误,请填写正确的手机号", CONST.Toast_Show_Time).show();
        } else if (phoneContent.length() > 0 && phoneContent.length() < 11  || phoneContent.length()>11 ){
            MyToast.makeTextToast(BaseApplication.mContext,"手机号为11位数字", CONST.Toast_Show_Time).show();
        } else {
            String authcodeContent = et_authcode.getText().toString().trim();
            if (authcodeContent == null || "".equals(authcodeContent)){
                MyToast.makeTextToast(BaseApplication.mContext,"验证码不能为空", CONST.Toast_Show_Time).show();
                return flag;
            }

            String passwordContent = et_password.getText().toString().trim();
            if (passwordContent == null || "".equals(passwordContent)){
                MyToast.makeTextToast(BaseApplication.mContext,"密码不能为空", CONST.Toast_Show_Time).show();
                return flag;
            }
            String againPasswordContent = et_again_password.getText().toString().trim();
            if (againPasswordContent == null || "".equals(againPasswordContent)){
                MyToast.makeTextToast(BaseApplication.mContext,"密码不能为空", CONST.Toast_Show_Time).show();
                return flag;
            }
            if (!againPasswordContent.equals(passwordContent)){
                MyToast.makeTextToast(BaseApplication.mContext,"两次输入的密码不一致", CONST.Toast_Show_Time).show();
                return flag;
            }
            String nameContent = et_name.getText().toString().trim();
            if (nameContent == null || "".equals(nameContent)){
                MyToast.makeTextToast(BaseApplication.mContext,"姓名不能为空", CONST.Toast_Show_Time).show();
                return flag;
            }
            String studentIdContent = et_studentId.getText().toString().trim();
            if (studentIdContent == null || "".equals(studentIdContent)){
                MyToast.makeTextToast(BaseApplication.mContext,"学生证号不能为空", CONST.Toast_Show_Time).show();
                return flag;
            }

            String idNumberContent = et_idNumber.getText().toString().trim();
            if (idNumberContent == null || "".equals(idNumberContent)){
                MyToast.makeTextToast(BaseApplication.mContext,"身份证号不能为空", CONST.Toast_Show_Time).show();
                return flag;
            }  else if (idNumberContent.length() > 0 && idNumberContent.length() < 18  ){
                MyToast.makeTextToast(BaseApplication.mContext,"身份证号为18位数字", CONST.Toast_Show_Time).show();
                return flag;
            }


            if (CONST.ChoiceAddress == -1){
                MyToast.makeTextToast(BaseApplication.mContext,"请选择一个学校", CONST.Toast_Show_Time).show();
                return flag;
            }

            if (!cb_agreement.isChecked()){
                MyToast.makeTextToast(BaseApplication.mContext,"请阅读协议,并同意", CONST.Toast_Show_Time).show();
                return flag;
            }
            flag = true;
        }
        return flag;
    }

    //将注册用户信息上传服务器
    private void saveUserInfo(){
        dialog.show();

        RequestParams request = new RequestParams();
                // Builds the JSON body by hand. JSONObject.quote wraps each trimmed value in
                // quotes and escapes it, so phone 13800000000 becomes "phone":"13800000000" inside
                // {"data":{...}}. The school id comes from tv_change_city's tag, which judgeEntry
                // has ensured was set.
                String msg =  "{\"data\":" +
                        "{" +
                        "\"phone\":" +
                JSONObject.quote(et_userphone.getText().toString().trim()) + ", " +
                        "\"code\":"+
                JSONObject.quote(et_authcode.getText().toString().trim()) + ", " +
                        "\"stdno\":"+
                JSONObject.quote(et_studentId.getText().toString().trim()) + ", " +
                        "\"idcard\":"+
                JSONObject.quote(et_idNumber.getText().toString().trim()) + ", " +
                        "\"name\":"+
                JSONObject.quote(et_name.getText().toString().trim()) + ", " +
                        "\"password\":"+
                JSONObject.quote(et_password.getText().toString().trim()) + ", " +
                        "\"sid\":"+
                JSONObject.quote(String.valueOf(tv_change_city.getTag())) + "}}";

        // The whole JSON text goes to the server as a single form field named "msg".
        request.put("msg",msg);

        XFKJRequestClient.xfkjPost("https://api.campusride.example/index.php?m=Api&c=User&a=reg&token=YOUR_API_TOKEN",request, UserResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof UserResponse){
                    UserResponse userRep = (UserResponse) response;
                    if (userRep.getStatus().equals("success")){
                        User user = userRep.getContent();
                        // The user is saved first because the tag and alias below are read back
                        // through CONST.getUserInfo(). Sid 12 and phone 13800000000 give tag "u12"
                        // and alias "u13800000000".
                        Utils.saveUserInfo(user);
                        //清除归属人缓存数据
                        Utils.clearOwnerInfo();
                        setTag("u" + CONST.getUserInfo().getSid());
                        setAlias("u" + CONST.getUserInfo().getPhone());
                        showPromptDlg();
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext,"注册成功!!", CONST.Toast_Show_Time).show();
                    } else {
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext,userRep.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null){
                    dialog.dismiss();
                }
                try {
                    // The error text is parsed as JSON and its "msg" field is shown. If it is not
                    // JSON or has no "msg", only the stack trace is printed.
                    JSONObject object = new JSONObject(error);
                    MyToast.makeTextToast(BaseApplication.mContext,object.getString("msg"), CONST.Toast_Show_Time).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // JPush's lifecycle hooks are called in onResume and onPause alongside the activity's own.
        JPushInterface.onResume(BaseApplication.mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(BaseApplication.mContext);
        super.onPause();
    }

    /**
     * Message codes that tell mHandler whether to set the alias or the tags.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * An empty or invalid alias only shows a toast. A valid one is handed to mHandler, which makes
     * the JPush call.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            MyToast.makeTextToast(UserRegisterActivity.this,getResources().getString(R.string.error_alias_empty), CONST.Toast_Show_Time).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            MyToast.makeTextToast(UserRegisterActivity.this,getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
            return;
        }

        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    //极光推送标签/别名设置
    private void setTag(String tag){
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            MyToast.makeTextToast(UserRegisterActivity.this,getResources().getString(R.string.error_tag_empty), CONST.Toast_Show_Time).show();
            return;
        }
        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                MyToast.makeTextToast(UserRegisterActivity.this,getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
                return;
            }
            tagSet.add(sTagItme);
        }
        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * Handles the alias result. Code 0 does nothing. For 6002, while the device reports a
     * connection, the same alias is sent again after 60 000 ms through mHandler. Other codes are
     * ignored.
     */
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:

                    break;

                case 6002:
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;

                default:

            }

        }

    };

    /**
     * Works like mAliasCallback but resends the tag set instead of the alias.
     */
    private TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:

                    break;

                case 6002:
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;

                default:

            }

        }

    };

    /**
     * Runs each JPush call from a message. The alias call passes null tags and the tag call passes
     * a null alias, so each is set in a separate call, and each has its own callback for retries.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(BaseApplication.mContext, (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(BaseApplication.mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
            }
            super.handleMessage(msg);
        }
    };
    //获取验证码
    private void getauthcode(){
        dialog.show();

        RequestParams request = new RequestParams();
        // Sends the trimmed phone along with the fixed values type "reg" and typeid "2", wrapped
        // in the same {"data":{...}} form as sign-up.
        String msg =  "{\"data\":" +
                "{" +
                "\"phone\":" +
                        JSONObject.quote(et_userphone.getText().toString().trim()) + ", " +
                        "\"type\":" +
                        "\"" + "reg" + "\", " +
                        "\"typeid\":" +
                        "\"" + "2" + "\"" +
                        "}}";

        request.put("msg", msg);

        XFKJRequestClient.xfkjPost("https://api.campusride.example/index.php?m=Api&c=Sms&a=GetCode&token=YOUR_API_TOKEN",request, GetAuthCodeResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof GetAuthCodeResponse){
                    GetAuthCodeResponse authcodeRep = (GetAuthCodeResponse) response;
                    // On success only the dialog is closed; the countdown started when the button
                    // was clicked.
                    if (authcodeRep.getStatus().equals("success")){
                        if (dialog != null){
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext,authcodeRep.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null){
                    dialog.dismiss();
                }
                // msg is filled only when the error body parses and its status is "fail"; in every
                // case the toast still shows whatever msg holds.
                String msg = "";
                JSONObject obj = null;
                try {
                    obj = new JSONObject(error);
                    String status = obj.getString("status");
                    if ("fail".equals(status)){
                        msg = obj.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.makeTextToast(BaseApplication.mContext,msg, CONST.Toast_Show_Time).show();
            }
        });
    }
}
