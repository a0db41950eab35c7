/*
 * Shows usage details for the current user's order, fetched once when the activity is created.
 * initUse posts the order id and, on a success status, stores the returned InUse and fills five
 * labels from its getters. The phone button can only dial once that object is stored. A
 * non-success status, or a failure whose error text parses as JSON with a msg field, shows a toast
 * and ends the activity through ScreenManager.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.InUse;
import com.zalmebex.schoolcar.model.response.InUseResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.shell.fab.ActionButton;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class InUseActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView topwords;
    private LinearLayout ll_back;
    private TextView owner_number;
    private TextView owner_createtime;
    private TextView owner_cartime;
    private TextView owner_money;
    private TextView owner_yuji;
    private ActionButton phone;
    /**
     * Null until a successful response arrives; the phone button checks it, so a tap before then
     * does nothing.
     */
    private InUse inUse;
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_use);

        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());

        // createDialog runs first because initDatas immediately shows the spinner, and initView
        // must fill the fields before initClick and initDatas use them.
        createDialog();
        initView();
        initClick();
        initDatas();

    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        phone.setOnClickListener(this);

    }

    private void initDatas() {
        topwords.setText("\u4f7f\u7528\u8be6\u60c5");
        initUse();
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        owner_number = (TextView) findViewById(R.id.owner_number);
        owner_createtime = (TextView) findViewById(R.id.owner_createtime);
        owner_cartime = (TextView) findViewById(R.id.owner_cartime);
        owner_money = (TextView) findViewById(R.id.owner_money);
        owner_yuji = (TextView) findViewById(R.id.owner_yuji);
        phone = (ActionButton) findViewById(R.id.phone);
        ScreenManager.getInstance().pushActivity(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone:
                if (inUse!=null){
                    String phone_num = "tel:" + inUse.getPhone();
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // Android allows only with the CALL_PHONE permission; getPhone() is appended
                    // after "tel:" unchanged.
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse(phone_num));
                    startActivity(intent);
                }

                break;
            case R.id.ll_back:
                // Back only goes through ScreenManager.endActivity.
                ScreenManager.getInstance().endActivity(this);
                break;

        }
    }

    /**
     * Non-cancelable spinner covering the request; both callbacks dismiss it before doing anything
     * else.
     */
    private void createDialog(){
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void initUse() {
        RequestParams request = new RequestParams();
        // Without a signed-in user nothing is requested and the labels keep their layout text.
        if (CONST.getUserInfo()!=null){
            dialog.show();
            // order_id sits between literal quotes as it is; the JSON is sent as the single form
            // field msg.
            String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id()+"\"}}";

            request.put("msg", msg);

            XFKJRequestClient.xfkjPost("https://api.service.example/index.php?m=Api&c=Order&a=rent_pay&token=API_TOKEN",
                    request, InUseResponse.class,
                    new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {
                            if (response instanceof InUseResponse) {
                                InUseResponse inUseRep = (InUseResponse) response;
                                if (dialog!=null){
                                    dialog.dismiss();
                                }
                                // The exact string "success" is required; on any other status the
                                // server's msg is toasted and the screen closes, since there is
                                // nothing to show.
                                if (inUseRep.getStatus().equals("success")) {
                                    inUse = inUseRep.getContent();
                                    owner_number.setText(
                                            "\u8f66\u724c\u53f7 : " + inUse.getNumber());
                                    owner_createtime.setText(
                                            "\u521b\u5efa\u65f6\u95f4 : " + inUse.getCreatetime());
                                    owner_cartime.setText(
                                            "\u7d2f\u8ba1\u7528\u8f66\u65f6\u95f4 : " + inUse.getShijian());
                                    owner_money.setText(
                                            "\u7d2f\u8ba1\u7528\u8f66\u8d39\u7528 : " + inUse.getFeiyong()+"\u5143");
                                    owner_yuji.setText(
                                            "\u9884\u8ba1\u8fd8\u8f66\u65f6\u95f4 : " + inUse.getYuji());
                                } else {
                                    MyToast.makeTextToast(BaseApplication.mContext,
                                            inUseRep.getMsg(),
                                            CONST.Toast_Show_Time).show();
                                    ScreenManager.getInstance().endActivity(InUseActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            if (dialog!=null){
                                dialog.dismiss();
                            }
                            // The activity ends only when the error parses as JSON with a msg
                            // field; otherwise the JSONException is printed and the screen stays
                            // open with its layout text.
                            try {
                                JSONObject object = new JSONObject(error);
                                MyToast.makeTextToast(BaseApplication.mContext,
                                        object.getString("msg"),
                                        CONST.Toast_Show_Time).show();
                                ScreenManager.getInstance().endActivity(InUseActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
