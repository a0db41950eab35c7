/*
 * Collects a contact phone, a repair address and a fault description, and submits them as a
 * vehicle repair request. onCreate reads the from flag from the launching intent and binds the
 * views and the two click targets. Pressing submit runs judgeEntry, which checks the fields in
 * order and anchors a tooltip to the first field that fails; a delayed handler message dismisses
 * that tooltip. Only when every check passes does repairOwner post the form, under the user id or
 * the owner id depending on from, behind a non-cancelable loading dialog. Success shows a
 * confirmation dialog whose button ends the activity, and failures show a toast.
 */
package com.zalmebex.schoolcar.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.response.RepairResponse;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RepairActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView topwords;
    private LinearLayout ll_back;
    private EditText et_contactPhone;
    private EditText et_repairAddress;
    private EditText et_content;
    private UIButton submit;
    /**
     * Recreated on each judgeEntry call; the handler dismisses whichever instance is current at
     * that moment.
     */
    private EasyDialog mEasyDailog;
    private SpotsDialog dialog;
    /**
     * Stays false when the intent carries no extras, so the request then uses the owner id.
     */
    private boolean from;// true：以用户 uid 提交，false：以车主 oid 提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        // The spinner is created before any click can reach repairOwner, which shows it.
        createDialog();
        getIntentData();
        initView();
        initClick();
        initDatas();
    }

    private void getIntentData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // getBoolean returns false when the key is absent.
            from = bundle.getBoolean("from");
        }
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void initDatas() {
        topwords.setText("车辆报修");
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        et_contactPhone = (EditText) findViewById(R.id.et_contactPhone);
        et_repairAddress = (EditText) findViewById(R.id.et_repairAddress);
        et_content = (EditText) findViewById(R.id.et_content);
        submit = (UIButton) findViewById(R.id.submit);
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(this);
                finish();
                break;
            case R.id.submit:
                // The request is sent only after every field passes validation.
                if (judgeEntry()) {
                    repairOwner();
                }
                break;
        }
    }

    /**
     * Message 1, posted with a delay by judgeEntry, dismisses the validation tooltip; other
     * message codes are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(mEasyDailog != null) {
                        mEasyDailog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 判断是否满足提交条件
     * @return 校验通过返回 true
     */
    private boolean judgeEntry(){
        // Stays false unless the final else is reached, so any failed check returns false.
        boolean passFlag = false;
        // One inflated view holds the tooltip text, whichever field fails.
        View contentView = getLayoutInflater().inflate(R.layout.layout_tip_text, null);
        TextView tv_content = (TextView)contentView.findViewById(R.id.tv_dialog_content);
        //添加内容,设置浮层
        mEasyDailog = new EasyDialog(this)
                .setGravity(1)
                .setBackgroundColor(getResources().getColor(R.color.background_color_blue))
                .setAnimationTranslationShow(0, 350, 400, 0)
                .setAnimationTranslationDismiss(0, 350, 0, 400)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));

        // Input is trimmed, so an entry made only of spaces counts as empty.
        String phoneContent = et_contactPhone.getText().toString().trim();
        if(phoneContent == null || "".equals(phoneContent)) {
            tv_content.setText("手机号码不能为空");
            mEasyDailog.setLayout(contentView)
                    .setLocationByAttachedView(et_contactPhone)
                    .show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
        } else if (!Utils.isMobileNO(phoneContent)) {
            tv_content.setText("手机号错误,请填写正确的手机号");
            mEasyDailog.setLayout(contentView)
                    .setLocationByAttachedView(et_contactPhone)
                    .show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);

        } else if((phoneContent.length() > 0 && phoneContent.length() < 11) || phoneContent.length() > 11) {
            tv_content.setText("手机号为11位数字");
            mEasyDailog.setLayout(contentView)
                    .setLocationByAttachedView(et_contactPhone)
                    .show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
        } else {
            // Address and description are checked only after the phone passes, so each press shows
            // at most one tooltip.
            String repairAddressContent = et_repairAddress.getText().toString().trim();
            if(repairAddressContent == null || "".equals(repairAddressContent)) {
                tv_content.setText("维修地址不能为空");
                mEasyDailog.setLayout(contentView)
                        .setLocationByAttachedView(et_repairAddress)
                        .show();
                mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            } else {
                String content = et_content.getText().toString().trim();
                if(content == null || "".equals(content)) {
                    tv_content.setText("故障描述不能为空");
                    mEasyDailog.setLayout(contentView)
                            .setLocationByAttachedView(et_content)
                            .show();
                    mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
                } else {
                    passFlag = true;
                }
            }
        }
        return passFlag;
    }
    private void createDialog() {
        dialog = new SpotsDialog(this,R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
    /**
     * 提交报修
     */
    private void repairOwner() {
        // The spinner cannot be cancelled, so the screen stays blocked until a callback dismisses
        // it.
        dialog.show();
        RequestParams request = new RequestParams();
        String msg;
        // Both branches build the same JSON. Address and content go through JSONObject.quote,
        // which adds the surrounding quotes and escapes characters, e.g. He said "hi" becomes "He
        // said \"hi\"". tel and the id are placed inside literal quotes as typed.
        if (from) {
            msg = "{\"data\":{\"tel\":\""
                    + et_contactPhone.getText().toString().trim()
                    + "\", \"address\":"
                    + JSONObject.quote(et_repairAddress.getText().toString().trim())
                    + ", \"content\":"
                    + JSONObject.quote(et_content.getText().toString().trim())
                    + ", \"uid\":\""
                    + CONST.getUserInfo().getId()
                    + "\"}}";
        } else {
            // Owner branch: identical apart from the key oid holding the owner id.
            msg = "{\"data\":{\"tel\":\""
                    + et_contactPhone.getText().toString().trim()
                    + "\", \"address\":"
                    + JSONObject.quote(et_repairAddress.getText().toString().trim())
                    + ", \"content\":"
                    + JSONObject.quote(et_content.getText().toString().trim())
                    + ", \"oid\":\""
                    + CONST.getOwnerInfo().getId()
                    + "\"}}";
        }
        request.put("msg",msg);
        XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Owner&a=repair&token=YOUR_API_TOKEN",
                request, RepairResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof RepairResponse) {
                    RepairResponse repairRep = (RepairResponse) response;
                    if (repairRep.getStatus().equals("success")) {
                        // Success shows the confirmation dialog and dismisses the spinner; the
                        // activity closes only when the user confirms.
                        showPromptDlg();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }else{
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A non-success status shows the server's msg as a toast and leaves the
                        // form filled for another attempt.
                        MyToast.makeTextToast(BaseApplication.mContext, repairRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The error string is parsed as JSON and its msg field is shown; if it is not JSON
                // or has no msg, a generic network-error toast appears instead.
                try {
                    JSONObject jsonObject = new JSONObject(error);
                    String msg = jsonObject.getString("msg");
                    MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
                }
            }
        });
    }

    private void showPromptDlg(){
        // This local dialog shadows the spinner field, so only the prompt is affected here.
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("Success")
                .setContentText("你已成功提交!点击确定返回")
                .setPositiveListener(
                        "确定", new PromptDialog.OnPositiveListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                ScreenManager.getInstance().endActivity(RepairActivity.this);
                            }
                        });
        // Back and outside touches cannot dismiss it, so the confirm button, which ends the
        // activity, is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
