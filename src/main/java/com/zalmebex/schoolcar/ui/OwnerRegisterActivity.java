/*
 * Runs the vehicle-owner sign-up screen. On creation it builds a blocking spinner, clears the
 * shared school-choice flag, binds views and listeners, requests the school list and prepares a
 * 60-second countdown for the code button. Loaded schools fill a picker name list and a name-to-id
 * map, and the picked school's id is kept as the tag of the school text view until registration
 * sends it as "sid". The code button posts the phone number to an SMS endpoint. The register
 * button runs ordered field checks, then posts every field; on success it stores the returned
 * owner and moves on to the car-adding screen.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.School;
import com.zalmebex.schoolcar.model.response.GetAuthCodeResponse;
import com.zalmebex.schoolcar.model.response.OwnerResponse;
import com.zalmebex.schoolcar.model.response.SchoolResponse;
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

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView topwords;//标题
    private EditText et_userphone, et_authcode, et_password, et_again_password, et_name, et_idNumber;//注册界面输入框
    private LinearLayout ll_back;//返回
    private TextView tv_change_city, tv_agreement, zhuyishixiang_name, zhuyishixiang_xuexiao;
    private UIButton register;
    private FancyButton validate;
    /**
     * One non-cancellable spinner shared by all three requests; each request shows it before
     * posting.
     */
    private SpotsDialog dialog;
    private CheckBox cb_agreement;
    private RelativeLayout rl_agreement;

    /**
     * Rebuilt each time the picker is opened, so the select listener always refers to the current
     * window.
     */
    private OptionsPopupWindow pwOptions;
    /**
     * School name to id. A repeated name keeps the id put last, and every picker entry with that
     * name resolves to it.
     */
    private HashMap<String, String> schoolMap = new HashMap<String, String>();
    /**
     * School names in the order the server returned them; a picker index maps straight into this
     * list.
     */
    private ArrayList<String> options1Items = new ArrayList<String>();

    /**
     * Started from onClick when a code is requested; it is bound to the validate button in
     * initTimer.
     */
    private AuthTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: createDialog must run before initDatas, whose school request shows the
        // dialog. initView must run before initClick and initTimer, which use the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_register);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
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


    /***
     * 重置地址选择
     */
    private void reset() {
        // -1 is the "no school picked" value that judgeEntry rejects. The flag lives in CONST
        // rather than this activity, so it is cleared on entry and on back to keep an earlier pick
        // from carrying over.
        CONST.ChoiceAddress = -1;
    }

    /***
     * 初始化timer
     */
    private void initTimer() {
        // Built with a 60*1000 ms total span and a 1000 ms step, then handed the validate button
        // to drive.
        timer=new AuthTimer(60*1000,1000);
        timer.setmView(validate);
    }

    /***点击事件
     *
     */
    private void initClick() {
        ll_back.setOnClickListener(this);
        tv_change_city.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        register.setOnClickListener(this);
        validate.setOnClickListener(this);
    }

    private void initDatas() {
        topwords.setText("车主注册");
        initSchoolList();
        setTextview();
    }

    /**
     * Builds two notes, each led by an asterisk coloured red.
     */
    private void setTextview() {
        String value1 = "*";
        String value2 = "输入的真实姓名需要与实名认证一致";

        String content = value1 + value2;
        //具体化SpannableStringBuilder
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
        // The span covers [0, 1) because value1 is one character, so only the asterisk turns red.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        spannableStringBuilder.setSpan(colorSpan, 0, value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //span填充
        zhuyishixiang_name.setText(spannableStringBuilder);

        value2 = "一经选择不能修改并只能在该校内使用,请谨慎选择";
        content = value1 + value2;
        // A fresh builder and span are made for the second note instead of editing the one already
        // set on the first view.
        spannableStringBuilder = new SpannableStringBuilder(content);
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
        spannableStringBuilder.setSpan(colorSpan, 0, value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuyishixiang_xuexiao.setText(spannableStringBuilder);
    }

    /***
     * 获取学校列表
     */
    private void initSchoolList() {
        // The spinner blocks input until a reply arrives, so the picker can't be opened
        // half-filled.
        dialog.show();
        RequestParams request = new RequestParams();
        XFKJRequestClient.xfkjPost("https://api.campusrent.example/index.php?m=Api&c=Owner&a=get_school&token=YOUR_API_TOKEN",
                request, SchoolResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T result) {
                if (result instanceof SchoolResponse) {
                    SchoolResponse response = (SchoolResponse) result;
                    // On "success" the list is first saved into CONST, and initAddressList then
                    // reads it back from there to fill the picker data.
                    if (response.getStatus().equals("success")) {
                        CONST.saveSchoolList(response.getContent());
                        initAddressList();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            }

            @Override
            public void onFail(String errMsg) {
                // Marks the shared network flag as down; the picker data stays empty, so
                // choiceAddress only toasts until the screen is reopened.
                CONST.Is_Network = false;//无网络
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }
        });

    }

    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
        // Neither a touch outside nor the back key closes the spinner; only the request callbacks
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        et_userphone = (EditText) findViewById(R.id.et_userphone);
        et_authcode = (EditText) findViewById(R.id.et_authcode);
        et_password = (EditText) findViewById(R.id.et_password);
        et_name = (EditText) findViewById(R.id.et_name);
        et_idNumber = (EditText) findViewById(R.id.et_idNumber);
        et_again_password = (EditText) findViewById(R.id.et_again_password);
        tv_change_city = (TextView) findViewById(R.id.tv_change_city);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        zhuyishixiang_name = (TextView) findViewById(R.id.zhuyishixiang_name);
        zhuyishixiang_xuexiao = (TextView) findViewById(R.id.zhuyishixiang_xuexiao);
        register = (UIButton) findViewById(R.id.register);
        validate = (FancyButton) findViewById(R.id.validate);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        rl_agreement = (RelativeLayout) findViewById(R.id.rl_agreement);
        // Registers with ScreenManager so endActivity can later close this screen, both from back
        // and after registration.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.validate:
                Utils.hideKey(validate);
                // A code request needs only a non-empty phone. The countdown starts as soon as the
                // request is sent, not when it is answered.
                if (judgeAuthCode()) {
                    getauthcode();
                    timer.start();
                }
                break;
            case R.id.register:
                Utils.hideKey(register);
                // Registration is posted only after every check in judgeEntry passes; each failure
                // shows its own toast.
                if (judgeEntry()) {
                    saveOwnerInfo();
                }
                break;
            case R.id.tv_change_city:
                Utils.hideKey(tv_change_city);
                choiceAddress();
                break;
            case R.id.tv_agreement:
                Utils.hideKey(tv_agreement);
                startActivity(new Intent(OwnerRegisterActivity.this, AgreementActivity.class));
                break;
            case R.id.ll_back:
                // Clears the school flag before leaving so the next visit starts with no school
                // chosen.
                reset();
                ScreenManager.getInstance().endActivity(this);
                break;
        }
    }

    /***
     * 弹出成功提示框
     */
    private void showPromptDlg() {
        // This local dialog hides the spinner field of the same name within this method.
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("Success")
                .setContentText("你已注册成功!添加车辆审核通过后即可出租哦")
                .setPositiveListener("好的", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(OwnerRegisterActivity.this, AddCarActivity.class);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(OwnerRegisterActivity.this);
                    }
                });
        // With cancel disabled, the positive button is the only way out of the prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }


    /***
     * 弹出地址选择
     */
    private void choiceAddress() {
        // The list stays empty until the school request succeeds.
        if (!options1Items.isEmpty()) {
            setPickerView();
        } else {
            MyToast.makeTextToast(BaseApplication.mContext, "还未获取到学校列表,请稍后点击", CONST.Toast_Show_Time).show();
        }
    }

    private void setPickerView() {
        pwOptions = new OptionsPopupWindow(this);
        pwOptions.setPicker(options1Items);
        // The first school is preselected whenever the picker opens.
        pwOptions.setSelectOptions(0);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first column is used; the other two indices are ignored because a
                // single list was set.
                String tx = options1Items.get(options1);
                // Setting 1 lets judgeEntry pass its school check.
                CONST.ChoiceAddress = 1;
                tv_change_city.setText(tx);
                // The tag carries the school id, not the name; saveOwnerInfo sends it via
                // String.valueOf as "sid".
                tv_change_city.setTag(schoolMap.get(tx));
                pwOptions.dismiss();
            }
        });
        pwOptions.showAtLocation(tv_change_city, Gravity.BOTTOM, 0, 0);
    }


    /***
     * 地址信息
     */
    private void initAddressList() {
        // Appends to the picker list and the map without clearing them; it runs once per
        // successful school request.
        for (School school : CONST.getSchoolList()) {
            options1Items.add(school.getName());
            schoolMap.put(school.getName(), school.getId());
        }
    }

    /***
     * 获取验证码，判断电话填写
     */
    private boolean judgeAuthCode() {
        boolean flag = false;
        String phoneContent = et_userphone.getText().toString().trim();
        // Only emptiness is tested here, not format; an all-space entry trims to "" and is
        // refused.
        if (phoneContent == null || "".equals(phoneContent)) {
            MyToast.makeTextToast(BaseApplication.mContext, "手机号码不能为空", CONST.Toast_Show_Time).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 最终提交按钮，判断空输入
     *
     * @return
     */
    private boolean judgeEntry() {
        // Checks run in a fixed order and stop at the first failure with a single toast: phone,
        // code, both passwords, name and ID when CONST requires them, school, agreement.
        boolean flag = false;
        String phoneContent = et_userphone.getText().toString().trim();
        if (phoneContent == null || "".equals(phoneContent)) {
            MyToast.makeTextToast(BaseApplication.mContext, "手机号码不能为空", CONST.Toast_Show_Time).show();
        } else if (!Utils.isMobileNO(phoneContent)) {
            MyToast.makeTextToast(BaseApplication.mContext, "手机号错误,请填写正确的手机号", CONST.Toast_Show_Time).show();
        } else if ((phoneContent.length() > 0 && phoneContent.length() < 11)
                || phoneContent.length() > 11) {
            MyToast.makeTextToast(BaseApplication.mContext, "手机号为11位数字", CONST.Toast_Show_Time).show();
        } else {
            String authcodeContent = et_authcode.getText().toString().trim();
            if (authcodeContent == null || "".equals(authcodeContent)) {
                MyToast.makeTextToast(BaseApplication.mContext, "验证码不能为空", CONST.Toast_Show_Time).show();
            } else {
                String passwordContent = et_password.getText().toString().trim();
                if (passwordContent == null || "".equals(passwordContent)) {
                    MyToast.makeTextToast(BaseApplication.mContext, "密码不能为空", CONST.Toast_Show_Time).show();
                } else {
                    String againPasswordContent = et_again_password.getText().toString().trim();
                    if (againPasswordContent == null || "".equals(againPasswordContent)) {
                        MyToast.makeTextToast(BaseApplication.mContext, "密码不能为空", CONST.Toast_Show_Time).show();
                    } else if (!againPasswordContent.equals(passwordContent)) {
                        MyToast.makeTextToast(BaseApplication.mContext, "两次输入的密码不一致", CONST.Toast_Show_Time).show();
                    } else {
                        if (CONST.Name_Rquired) {
                            String nameContent = et_name.getText().toString().trim();
                            if (nameContent == null || "".equals(nameContent)) {
                                MyToast.makeTextToast(BaseApplication.mContext, "姓名不能为空", CONST.Toast_Show_Time).show();
                                // Returns false at once, skipping the remaining checks.
                                return flag;
                            }
                        }
                        if (CONST.IdNumber_Rquired) {
                            String idNumberContent = et_idNumber.getText().toString().trim();
                            if (idNumberContent == null || "".equals(idNumberContent)) {
                                MyToast.makeTextToast(BaseApplication.mContext, "身份证号不能为空", CONST.Toast_Show_Time).show();
                                return flag;
                            } else if ((idNumberContent.length() > 0 && idNumberContent.length() < 18)) {
                                MyToast.makeTextToast(BaseApplication.mContext, "身份证号为18位数字", CONST.Toast_Show_Time).show();
                                return flag;
                            }
                        }

                        // Still -1 means no school has been picked since the last reset.
                        if (CONST.ChoiceAddress == -1) {
                            MyToast.makeTextToast(BaseApplication.mContext, "请选择一个学校", CONST.Toast_Show_Time).show();
                        } else if (!cb_agreement.isChecked()) {
                            MyToast.makeTextToast(BaseApplication.mContext, "请阅读协议,并同意", CONST.Toast_Show_Time).show();
                        } else {
                            flag = true;
                        }
                    }
                }
            }
        }
        return flag;
    }

    /***
     * 提交车主信息
     */
    private void saveOwnerInfo() {
        // Runs only after judgeEntry has passed, so the school tag is set.
        dialog.show();
        //请求
        RequestParams request = new RequestParams();
        // 用户输入经转义后拼入JSON
        String msg = "{\"data\":{\"phone\":" + JSONObject.quote(et_userphone.getText().toString().trim()) + ", \"code\":" +
                JSONObject.quote(et_authcode.getText().toString().trim()) + ", \"password\":" + JSONObject.quote(et_password.getText().toString().trim()) + ", \"idcard\":" +
                JSONObject.quote(et_idNumber.getText().toString().trim()) + ", \"name\":" + JSONObject.quote(et_name.getText().toString().trim()) + ", \"sid\":" +
                JSONObject.quote(String.valueOf(tv_change_city.getTag())) + "}}";

        // The whole JSON text travels as one form field named "msg". JSONObject.quote wraps each
        // value in quotes and escapes embedded quotes and backslashes, so a name like a"b is sent
        // as "a\"b". ID and name are always included, even as "" when not required.
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.campusrent.example/index.php?m=Api&c=Owner&a=reg&token=YOUR_API_TOKEN",
                request, OwnerResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T result) {
                if (result instanceof OwnerResponse) {
                    OwnerResponse response = (OwnerResponse) result;
                    // On "success" the returned owner is stored, the prompt is shown and the
                    // spinner is dismissed; Utils.cleartUserInfo runs between the save and the
                    // prompt.
                    if (response.getStatus().equals("success")) {
                        Owner owner = response.getContent();
                        Utils.saveOwnerInfo(owner);
                        Utils.cleartUserInfo();
                        showPromptDlg();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On any other status the server's msg text is shown as it is.
                        MyToast.makeTextToast(BaseApplication.mContext, response.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String errMsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    // The failure text is parsed as JSON with a "msg" key. If it is not JSON or
                    // lacks the key, the JSONException is only printed and no toast appears.
                    JSONObject obj = new JSONObject(errMsg);
                    String msg = obj.getString("msg");
                    MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void getauthcode() {
        dialog.show();
        RequestParams request = new RequestParams();
        // The phone is escaped with JSONObject.quote; "type" and "typeid" are fixed literals sent
        // on every call.
        String msg = "{\"data\":{\"phone\":" + JSONObject.quote(et_userphone.getText().toString().trim()) + ", \"type\":\"reg\", \"typeid\":\"1\"}}";

        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.campusrent.example/index.php?m=Api&c=Sms&a=GetCode&token=YOUR_API_TOKEN",
                request, GetAuthCodeResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T result) {
                if (result instanceof GetAuthCodeResponse) {
                    GetAuthCodeResponse response = (GetAuthCodeResponse) result;
                    // On success only the spinner is dismissed; the countdown was already started
                    // in onClick.
                    if (response.getStatus().equals("success")) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, response.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String errMsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // msg stays "" unless the reply parses and its status is "fail". The toast below
                // is shown in every case, so a non-JSON failure gives an empty toast.
                String msg = "";
                try {
                    JSONObject obj = new JSONObject(errMsg);
                    String status = obj.getString("status");
                    if ("fail".equals(status)) {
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
