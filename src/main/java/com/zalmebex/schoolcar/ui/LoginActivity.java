/*
 * Logs a phone-and-password account in as either a car owner or an ordinary user, chosen by
 * CONST.ChoiceWhat, then routes to the next screen. onCreate builds a blocking progress dialog and
 * binds the views and click handlers. The login button first runs JudgeEntry, which shows a tip
 * bubble beside the first bad field, and then saveOwnerInfo or saveUserInfo posts the credentials.
 * A successful login stores the profile in CONST, clears the other role's data, and registers
 * JPush tags and an alias through setTag and setAlias, which post to mHandler. Owners also fetch
 * their car list, and that result picks the owner home or the add-car screen.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zalmebex.schoolcar.model.Car;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.Rent;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.CarResponse;
import com.zalmebex.schoolcar.model.response.OwnerResponse;
import com.zalmebex.schoolcar.model.response.UserResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.utils.thread.ThreadPool;
import com.zalmebex.schoolcar.view.EasyDialog;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every bound view is dispatched by id in onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTopwords;
    private TextView tvForgetPassword; //忘记密码
    private LinearLayout ll_back;
    private ImageView logo;
    private UIButton login;
    private UIButton register;
    private EditText et_userphone;
    private EditText et_password;
    /**
     * Replaced by a new bubble on each JudgeEntry call, so the delayed dismiss message closes
     * whichever bubble was built last.
     */
    private EasyDialog mEasyDailog;
    /**
     * A progress dialog that stays up from the moment a login request is sent until a callback
     * dismisses it. While it shows, the user cannot cancel it by touch or by the back key.
     */
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Plays a slide-in-from-left entry animation on this activity.
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());

        // Built before any click can happen, because both login paths call dialog.show() without a
        // null check.
        createDialog();

        // initView must run before initClick and initDatas, since both use the fields that
        // initView fills.
        initView();
        initClick();
        initDatas();
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        // The two input fields are bound too, but onClick has no case for their ids, so tapping
        // them does nothing extra.
        et_userphone.setOnClickListener(this);
        et_password.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    private void initDatas() {
        tvTopwords.setText("登录");
    }

    /**
     * Looks up every widget from activity_login and registers this activity with ScreenManager,
     * which the navigation paths later use to end it.
     */
    private void initView() {
        tvTopwords = (TextView) findViewById(R.id.top_tv);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        logo = (ImageView) findViewById(R.id.logo);
        login = (UIButton) findViewById(R.id.login);
        register = (UIButton) findViewById(R.id.register);
        et_userphone = (EditText) findViewById(R.id.et_userphone);
        et_password = (EditText) findViewById(R.id.et_password);

        //将创建的Activity压入栈内
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Each case first hides the soft keyboard, except back, so the bubble or the next screen
        // is not covered.
        switch (v.getId()) {
            case R.id.tv_forget_password:
                Utils.hideKey(tvForgetPassword);
                Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.login:
                Utils.hideKey(login);
                // A ChoiceWhat of 1 means the owner flow. Any other value uses the ordinary user
                // flow. The same split decides which registration screen opens below.
                if (CONST.ChoiceWhat == 1) {
                    if (JudgeEntry()) {
                        saveOwnerInfo();
                    }
                } else {
                    if (JudgeEntry()) {
                        saveUserInfo();
                    }
                }
                break;
            case R.id.register:

                Utils.hideKey(register);

                if (CONST.ChoiceWhat == 1) {
                    Intent intentOwner = new Intent(LoginActivity.this, OwnerRegisterActivity.class);
                    startActivity(intentOwner);
                } else {
                    Intent intentUser = new Intent(LoginActivity.this, UserRegisterActivity.class);
                    startActivity(intentUser);
                }
                break;
            // Back does not simply finish. It opens the role-choice screen again and then ends
            // this activity through ScreenManager, matching the push in initView.
            case R.id.ll_back:
                Intent backIntent = new Intent(LoginActivity.this, ChoiceActivity.class);
                startActivity(backIntent);
                ScreenManager.getInstance().endActivity(LoginActivity.this);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Keeps JPush informed of this activity's resume and pause, using the application context
        // rather than the activity.
        JPushInterface.onResume(BaseApplication.mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(BaseApplication.mContext);
        super.onPause();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: the phone is empty,
     * Utils.isMobileNO rejects it, its length is not exactly 11, or the password is empty. Each
     * failure shows one bubble anchored to the offending field and returns false. It returns true
     * only after every check passes.
     */
    private boolean JudgeEntry() {
        boolean judge = false;
        // A new tip view and EasyDialog are built on every call, even when all checks pass and no
        // bubble is shown.
        View view = getLayoutInflater().inflate(R.layout.layout_tip_text, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        mEasyDailog = new EasyDialog(this).setGravity(1)
                .setBackgroundColor(getResources().getColor(R.color.background_color_blue))
                .setAnimationTranslationShow(0, 350, 400.0F, 0.0F)
                .setAnimationTranslationDismiss(0, 350, 0.0F, 400.0F)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));

        // The phone is trimmed, so input that is only spaces counts as empty.
        String phoneContent = et_userphone.getText().toString().trim();
        if (phoneContent == null || "".equals(phoneContent)) {
            tv_content.setText("手机号码不能为空");
            mEasyDailog.setLayout(view)
                    .setLocationByAttachedView(et_userphone)
                    .show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            return judge;
        } else {
            // The format check comes before the length check, so the 11-digit message appears only
            // for a number that isMobileNO accepted.
            if (!Utils.isMobileNO(phoneContent)) {
                tv_content.setText("手机号错误,请填写正确的手机号");
                mEasyDailog.setLayout(view)
                        .setLocationByAttachedView(et_userphone)
                        .show();
                mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                return judge;
            } else {
                // The length must be exactly 11. For example, a 10-character number gets the "11
                // digits" tip, and so does a 12-character one.
                if ((phoneContent.length() > 0 && phoneContent.length() < 11) || (phoneContent.length() > 11)) {
                    tv_content.setText("手机号为11位数字");
                    mEasyDailog.setLayout(view)
                            .setLocationByAttachedView(et_userphone)
                            .show();
                    mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                    return judge;
                } else {
                    // The password is trimmed too, so a password made only of spaces is rejected,
                    // and surrounding spaces are never sent.
                    String passwordContent = et_password.getText().toString().trim();
                    if (passwordContent == null || "".equals(passwordContent)) {
                        tv_content.setText("密码不能为空");
                        mEasyDailog.setLayout(view)
                                .setLocationByAttachedView(et_password)
                                .show();
                        mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                        return judge;
                    } else {
                        judge = true;
                        return judge;
                    }
                }
            }
        }
    }

    /**
     * A single Handler serves three purposes, told apart by msg.what. Message 1 is the delayed
     * bubble dismissal. The other two run JPush registration, so setTag and setAlias can be called
     * from any thread that can post to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent with a delay of CONST.EASYDIALOG_SHOW_TIME after each validation failure.
                // The null check covers a message that arrives when no bubble was ever built.
                case 1:
                    if (null != mEasyDailog) {
                        mEasyDailog.dismiss();
                    }
                    break;
                // msg.obj carries the alias String or the tag Set placed there by setAlias, setTag
                // or a retry. Each call passes null for the other half, so alias and tags are set
                // separately.
                case CONST.MSG_SET_ALIAS:
                    //调用JPush API设置Alias
                    JPushInterface.setAliasAndTags(BaseApplication.mContext, (String) msg.obj, null, mAliasCallback);
                    break;
                case CONST.MSG_SET_TAGS:
                    //调用JPush API设置Tag
                    JPushInterface.setAliasAndTags(BaseApplication.mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the JPush result for the alias. Code 0 is success and needs nothing. Code 6002
     * re-posts the same alias after 1000 * 60 = 60000 ms, but only while a connection is present.
     * Every other code is ignored.
     */
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                // Going back through mHandler means each retry gets its own callback, so retries
                // repeat every minute until a different code arrives or the device is offline.
                case 6002:
                    // 超时后一分钟重试
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(CONST.MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Mirrors mAliasCallback but re-posts the returned tag set under MSG_SET_TAGS.
     */
    private TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // 超时后一分钟重试
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(CONST.MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
                default:
            }
        }
    };

    // 设置对话框
    private void createDialog() {
        // Uses the custom dialog style from the app's resources.
        dialog = new SpotsDialog(LoginActivity.this, R.style.Custom);
        // 设置dialog消失之前不能点击外面
        dialog.setCanceledOnTouchOutside(false);
        // 可用于阻止退出
        dialog.setCancelable(false);
    }

    /**
     * 车主登录并保存个人资料
     */
    private void saveOwnerInfo() {
        // The dialog stays up on success, because initCarList dismisses it once the car list
        // request finishes.
        dialog.show();
        RequestParams request = new RequestParams();
        // JSONObject.quote wraps each value in quotes and escapes it, so input such as abc"d
        // becomes "abc\"d" and cannot break the hand-built JSON. The body sent is
        // {"data":{"phone":"…", "password":"…"}} under the form field msg.
        String msg = "{\"data\":{\"phone\":" + JSONObject.quote(et_userphone.getText().toString().trim()) + ", \"password\":" + JSONObject.quote(et_password.getText().toString().trim()) + "}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.carservice.example/index.php?m=Api&c=Owner&a=login&token=YOUR_API_TOKEN", request, OwnerResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof OwnerResponse) {
                    OwnerResponse ownerRep = (OwnerResponse) response;
                    // On success the owner profile is saved, the owner flag is set and the user
                    // flag cleared, and the user profile is dropped, so only one role stays logged
                    // in.
                    if (ownerRep.getStatus().equals("success")) {
                        Owner owner = ownerRep.getContent();
                        CONST.saveOwnerInfo(owner);
                        CONST.setOwnerUserIsLogin(true);
                        CONST.setUserIsLogin(false);
                        CONST.clearUserInfo();
                        // Requires CONST.saveOwnerInfo to have run first, because initCarList
                        // reads the owner id, sid and phone back from CONST.
                        initCarList();
                    } else {
                        // Any status other than success ends the wait and shows the server's msg
                        // text.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, ownerRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            // Used when the request itself fails. The default network-error text is kept unless
            // the error body parses as JSON with a msg field.
            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String msg = "网络不通,请重试!!!";
                try {
                    msg = new JSONObject(error).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
            }
        });
    }

    /**
     * 获取车辆列表，成功则进入车主主页，返回fail则跳转添加车辆
     */
    private void initCarList() {
        RequestParams request = new RequestParams();
        // The request is sent only when the saved owner has a non-empty id. Otherwise this method
        // does nothing.
        if (CONST.getOwnerInfo().getId() != null && !"".equals(CONST.getOwnerInfo().getId())) {
            // The id is placed between literal quotes without escaping, giving for example
            // {"data":{"oid":"42"}}.
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.carservice.example/index.php?m=Api&c=Owner&a=get_car_list&token=YOUR_API_TOKEN", request, CarResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof CarResponse) {
                        CarResponse carRep = (CarResponse) response;
                        // The dialog from saveOwnerInfo is dismissed here, whatever the status
                        // turns out to be.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (carRep.getStatus().equals("success")) {
                            // The car count is stored as a String, for example a list of 3 cars
                            // gives "3".
                            CONST.setCarNumber(carRep.getContent().size() + "");
                            CONST.saveCarList(carRep.getContent());
                            // The tag string is built on a pool thread from the car list that was
                            // just saved. Its setTag and setAlias calls only post to mHandler, so
                            // JPush is still called on the handler's thread.
                            ThreadPool.getInstances().submit(new Runnable() {
                                @Override
                                public void run() {
                                    //极光推送，Set Tag
                                    StringBuffer buffer = new StringBuffer();
                                    for (Car car : CONST.getCarList()) {
                                        buffer.append("t" + car.getTypeid() + ",");
                                    }
                                    // For owner sid 5 with cars of type 2 and 7, this builds
                                    // "o5,t2,t7,". The trailing comma is harmless, because
                                    // String.split drops trailing empty strings in setTag.
                                    setTag("o" + CONST.getOwnerInfo().getSid() + "," + buffer.toString());
                                    //极光推送，Set Alias
                                    setAlias("o" + CONST.getOwnerInfo().getPhone());
                                }
                            });
                            // Opens the owner home without waiting for the background tag work to
                            // finish.
                            startActivity(new Intent(LoginActivity.this, OwnerMainActivity.class));
                            ScreenManager.getInstance().endActivity(LoginActivity.this);
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, carRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                // A failure body whose status is "fail" sends the owner to the add-car screen. Any
                // other failure, including one that cannot be parsed, only closes the dialog.
                @Override
                public void onFail(String error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        JSONObject object = new JSONObject(error);
                        String status = object.getString("status");
                        if ("fail".equals(status)) {
                            startActivity(new Intent(LoginActivity.this, AddCarActivity.class));
                            ScreenManager.getInstance().endActivity(LoginActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 保存普通用户的个人资料
     */
    private void saveUserInfo() {
        // Sends the same request body as saveOwnerInfo, but to the user login endpoint and parsed
        // as a UserResponse.
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"phone\":" + JSONObject.quote(et_userphone.getText().toString().trim()) + ", \"password\":" + JSONObject.quote(et_password.getText().toString().trim()) + "}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.carservice.example/index.php?m=Api&c=User&a=login&token=YOUR_API_TOKEN", request, UserResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof UserResponse) {
                    UserResponse userRep = (UserResponse) response;
                    // Saving the user sets the user flag, clears the owner flag and drops the
                    // owner profile, mirroring the owner path.
                    if (userRep.getStatus().equals("success")) {
                        User user = userRep.getContent();
                        CONST.saveUserInfo(user);
                        CONST.setUserIsLogin(true);
                        CONST.setOwnerUserIsLogin(false);
                        CONST.clearOwnerInfo();

                        //极光推送，Set Tag
                        setTag("u" + CONST.getUserInfo().getSid());
                        //极光推送，Set Alias
                        setAlias("u" + CONST.getUserInfo().getPhone());

                        // Routing depends on rent and jiaoche. A rent of "0" goes to the main
                        // screen. Otherwise a null jiaoche goes to JoinActivity with a Rent that
                        // carries only rent_id. A jiaoche of "0" goes to JoinActivity with no
                        // extra, and any other jiaoche goes to the main screen.
                        if ("0".equals(user.getRent())) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            if (user.getJiaoche() != null) {
                                if ("0".equals(user.getJiaoche())) {
                                    Intent joinIntent = new Intent(LoginActivity.this, JoinActivity.class);
                                    startActivity(joinIntent);
                                } else {
                                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(mainIntent);
                                }
                            } else {
                                // Rent is sent as an Intent extra, so the Rent model must be
                                // Serializable or Parcelable for putExtra to accept it.
                                Intent rentIntent = new Intent(LoginActivity.this, JoinActivity.class);
                                Rent rent = new Rent();
                                rent.setRent_id(user.getRent_id());
                                rentIntent.putExtra("rent", rent);
                                startActivity(rentIntent);
                            }
                        }

                        // The dialog is closed after the next screen is started, and then this
                        // activity is ended through ScreenManager, so Back cannot return to the
                        // login form.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ScreenManager.getInstance().endActivity(LoginActivity.this);

                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, userRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            // The toast text stays as the empty initial value unless the error parses as JSON with
            // status "fail", in which case the server's msg is used.
            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                JSONObject object = null;
                String msg = "";
                try {
                    object = new JSONObject(error);
                    String status = object.getString("status");
                    if ("fail".equals(status)) {
                        msg = object.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
            }
        });
    }

    /**
     * Rejects an empty alias or one that ExampleUtil.isValidTagAndAlias refuses, showing a toast
     * in either case. A valid alias is handed to mHandler for the JPush call.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            MyToast.makeTextToast(LoginActivity.this,
                    getResources().getString(R.string.error_alias_empty), CONST.Toast_Show_Time).show();
            return;
        }
        // The validity rule is decided entirely by ExampleUtil. A rejected alias is never sent,
        // and no retry follows.
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            MyToast.makeTextToast(LoginActivity.this,
                    getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
            return;
        }

        // 调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(CONST.MSG_SET_ALIAS, alias));
    }

    // 设置标签
    private void setTag(String tag) {
        // ","隔开的多个 转换成 Set

        if (TextUtils.isEmpty(tag)) {
            // An empty input registers no tags at all and only shows a toast.
            MyToast.makeTextToast(LoginActivity.this,
                    getResources().getString(R.string.error_tag_empty), CONST.Toast_Show_Time).show();
            return;
        }
        // Splits on commas. For example, "o5,t2,t2," gives o5, t2, t2, with the trailing empty
        // piece dropped.
        String[] sArray = tag.split(",");
        // A LinkedHashSet keeps the first-seen order and merges duplicates, so in the example
        // above the two t2 entries become one tag.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One invalid piece rejects the whole set, so none of the tags are sent, not even the
            // valid ones before it.
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                MyToast.makeTextToast(LoginActivity.this,
                        getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
                return;
            }
            tagSet.add(sTagItme);
        }
        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(CONST.MSG_SET_TAGS, tagSet));

    }


}
