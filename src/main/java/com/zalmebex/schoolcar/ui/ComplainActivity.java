/*
 * Lets a signed-in user submit a complaint with a contact phone number and a description, tied to
 * the current user's order. Tapping submit runs judgeEntry, which checks both fields and shows a
 * tip bubble next to the field at fault. Only when every check passes does complain post the JSON
 * payload. The shared mHandler closes that tip bubble after CONST.EASYDIALOG_SHOW_TIME, while the
 * non-cancelable SpotsDialog made in createDialog covers the network call. A success status opens
 * a prompt whose confirm button ends the activity; any other status, or a failure with a parseable
 * message, shows a toast.
 */
package com.zalmebex.schoolcar.ui;

import android.os.Bundle;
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
import com.zalmebex.schoolcar.model.response.ComplainResponse;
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

public class ComplainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView topwords;
    private LinearLayout ll_back;
    private EditText et_contactPhone,et_content;
    private UIButton submit;
    private SpotsDialog dialog;
    /**
     * Tip bubble rebuilt on every judgeEntry call; the handler dismisses whichever instance is
     * current when its delayed message arrives.
     */
    private EasyDialog mEasyDailog;

    /**
     * Receives the delayed what=1 message posted by judgeEntry and closes the tip bubble if one
     * has been built; other message codes are ignored.
     */
    private android.os.Handler mHandler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mEasyDailog != null)
                        mEasyDailog.dismiss();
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
        setContentView(R.layout.activity_complain);

        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());

        // Order matters: the loading dialog must exist before complain can show it, and initView
        // must fill the view fields before initClick and initDatas touch them.
        createDialog();
        initView();
        initClick();
        initDatas();
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void initDatas() {
        topwords.setText("\u6295\u8bc9");
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        et_contactPhone = (EditText) findViewById(R.id.et_contactPhone);
        et_content = (EditText) findViewById(R.id.et_content);
        submit = (UIButton) findViewById(R.id.submit);
        // Registers the activity with ScreenManager, which the back button and the success prompt
        // later use to end it.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (judgeEntry()) {
                    complain();
                }
                break;
            case R.id.ll_back:
                // Back ends the activity through ScreenManager and then also calls finish()
                // directly.
                ScreenManager.getInstance().endActivity(this);
                finish();
                break;

        }
    }

    /**
     * Returns true only when the phone is non-empty, passes Utils.isMobileNO, is exactly 11
     * characters after trimming, and the description is non-empty. Each failing check sets a
     * message on a freshly inflated tip view, anchors the bubble to the field at fault, schedules
     * its dismissal, and returns false at once, so only the first problem is reported.
     */
    private boolean judgeEntry() {
        boolean isValid = false;
        View view = getLayoutInflater().inflate(R.layout.layout_tip_text, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        // Built before any check so every failure path can reuse it; touching outside it also
        // closes it.
        mEasyDailog = new EasyDialog(this)
                .setGravity(1)
                .setBackgroundColor(getResources().getColor(R.color.background_color_blue))
                .setAnimationTranslationShow(0, 350,
                        400, 0)
                .setAnimationTranslationDismiss(0, 350, 0,
                        400).setTouchOutsideDismiss(true).setMatchParent(false)
                .setMarginLeftAndRight(24, 24).setOutsideColor(
                        getResources().getColor(R.color.outside_color_trans));

        String phoneContent = et_contactPhone.getText().toString().trim();
        if (phoneContent == null || "".equals(phoneContent)) {
            tv_content.setText("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            mEasyDailog.setLayout(view)
                    .setLocationByAttachedView(et_contactPhone).show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            return isValid;
        }else if(Utils.isMobileNO(phoneContent) == false){
            tv_content.setText("\u624b\u673a\u53f7\u9519\u8bef,\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7");
            mEasyDailog.setLayout(view)
                    .setLocationByAttachedView(et_contactPhone).show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            return isValid;
        }else if((phoneContent.length()>0 && phoneContent.length()<11) || phoneContent.length()>11){
            tv_content.setText("\u624b\u673a\u53f7\u4e3a11\u4f4d\u6570\u5b57");
            mEasyDailog.setLayout(view)
                    .setLocationByAttachedView(et_contactPhone).show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            return isValid;
        }
        // The description is only checked after the phone passes, so with both fields empty only
        // the phone tip is shown.
        String content = et_content.getText().toString().trim();
        if (content == null || "".equals(content)) {
            tv_content.setText("\u60c5\u51b5\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a");
            mEasyDailog.setLayout(view)
                    .setLocationByAttachedView(et_content).show();
            mHandler.sendEmptyMessageDelayed(1, CONST.EASYDIALOG_SHOW_TIME);
            return isValid;
        }
        isValid = true;
        return isValid;
    }

    /**
     * Spinner that cannot be closed by touch or back, so the user cannot act while a request is
     * pending; the callbacks dismiss it.
     */
    private void createDialog(){
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

    }

    /**
     * Does nothing at all, not even showing the spinner, when CONST.getUserInfo() is null.
     */
    private void complain() {
        if (CONST.getUserInfo()!=null) {
            dialog.show();
            RequestParams request = new RequestParams();

            // Builds the payload by string concatenation: tel and order_id go between literal
            // quotes exactly as they are, while JSONObject.quote escapes the description and adds
            // its own quotes, so a description a"b becomes "content":"a\"b".
            String msg = "{\"data\":{\"tel\":\"" + et_contactPhone.getText().toString().trim()
                    + "\", \"content\":" + JSONObject.quote(et_content.getText().toString().trim())
                    + ", \"order_id\":\"" + CONST.getUserInfo().getOrder_id()+"\"}}";

            // The whole JSON text travels as a single form field named msg.
            request.put("msg", msg);

            XFKJRequestClient.xfkjPost("https://api.service.example/index.php?m=Api&c=User&a=toushu&token=API_TOKEN",
                    request, ComplainResponse.class,
                    new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {
                            if (response instanceof ComplainResponse) {
                                ComplainResponse complainRep = (ComplainResponse) response;
                                if (dialog!=null){
                                    dialog.dismiss();
                                }
                                // Only the exact status string "success" counts as accepted;
                                // anything else shows the server's msg text as a toast and keeps
                                // the form open.
                                if (complainRep.getStatus().equals("success")) {
                                    showPromptDlg();

                                } else {
                                    MyToast.makeTextToast(BaseApplication.mContext,
                                            complainRep.getMsg(),
                                            CONST.Toast_Show_Time).show();
                                }
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            if (dialog!=null){
                                dialog.dismiss();
                            }
                            // The error text is expected to be a JSON object with a msg field; if
                            // it is not, or the field is absent, the JSONException is only printed
                            // and no toast appears.
                            String message;
                            try {
                                JSONObject object = new JSONObject(error);
                                message = object.getString("msg");
                                MyToast.makeTextToast(BaseApplication.mContext, message,
                                        CONST.Toast_Show_Time).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * The local dialog shadows the spinner field of the same name. Its confirm listener both
     * closes the prompt and ends this activity through ScreenManager, so leaving the screen after
     * a successful submit goes through that button.
     */
    private void showPromptDlg(){
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("Success")
                .setContentText("\u4f60\u5df2\u6210\u529f\u63d0\u4ea4!\u70b9\u51fb\u786e\u5b9a\u8fd4\u56de")
                .setPositiveListener("\u786e\u5b9a", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        ScreenManager.getInstance().endActivity(ComplainActivity.this);
                    }
                });

        //防止点击外部消失
        dialog.setCanceledOnTouchOutside(false);
        //防止点击返回键消失
        dialog.setCancelable(false);
        dialog.show();
    }
}
