/*
 * Shows the signed-in user's expired vouchers in a list, fetched from the server once when the
 * activity is created. initVoucherData posts the user id and, on a success status, replaces the
 * vouchers list and builds a new VoucherListAdapter over it. A failed request instead hides the
 * list and shows the empty-state layout. The rule row opens AgreementActivity, and the back row
 * ends the activity through ScreenManager.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.VoucherListAdapter;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Voucher;
import com.zalmebex.schoolcar.model.response.VouchersResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ExVoucherActivity extends AppCompatActivity implements View.OnClickListener {
    private SpotsDialog dialog;
    private TextView topwords;
    private LinearLayout ll_back;
    private RelativeLayout ll_rule;
    private LinearLayout ll_null_voucher;
    private ListView voucherListView;
    private VoucherListAdapter voucherAdapter;
    /**
     * Starts empty and is replaced wholesale by the server's content rather than appended to, so
     * initListview must build a new adapter around the new list.
     */
    private List<Voucher> vouchers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ex_voucher);

        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        // initView and createDialog must run before initDatas, since the request shows the spinner
        // and later toggles the list and empty-state views.
        initView();
        createDialog();
        initDatas();
        initClick();
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        ll_rule.setOnClickListener(this);
    }

    private void createDialog(){
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void initDatas() {
        topwords.setText("\u8fc7\u671f\u4ee3\u91d1\u5238");
        initVoucherData();
    }

    private void initVoucherData() {
        RequestParams request = new RequestParams();
        // With no signed-in user no request is sent and both views keep the visibility set in the
        // layout.
        if (CONST.getUserInfo()!=null) {
            dialog.show();
            // uid is inserted between literal quotes as it is; the JSON goes out as the msg form
            // field.
            String msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.service.example/index.php?m=Api&c=User&a=get_exvoucher&token=API_TOKEN",
                    request, VouchersResponse.class,
                    new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {

                            if (response instanceof VouchersResponse) {
                                VouchersResponse voucherRep = (VouchersResponse) response;
                                if (dialog!=null){
                                    dialog.dismiss();
                                }
                                // A status other than "success" leaves visibility unchanged and
                                // shows no message.
                                if (voucherRep.getStatus().equals("success")) {
                                    vouchers = voucherRep.getContent();
                                    voucherListView.setVisibility(View.VISIBLE);
                                    ll_null_voucher.setVisibility(View.GONE);
                                    initListview();

                                }
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            // Any failed request is treated as having no vouchers: the list is
                            // hidden and the empty-state layout is shown.
                            if (dialog!=null){
                                dialog.dismiss();
                            }
                            voucherListView.setVisibility(View.GONE);
                            ll_null_voucher.setVisibility(View.VISIBLE);
                        }
                    });
        }

    }

    private void initListview() {
        // Called after each successful load; the adapter wraps whatever list vouchers holds at
        // that moment.
        voucherAdapter = new VoucherListAdapter(vouchers);
        voucherListView
                .setAdapter(voucherAdapter);
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_null_voucher = (LinearLayout) findViewById(R.id.ll_null_voucher);
        ll_rule = (RelativeLayout) findViewById(R.id.ll_rule);
        voucherListView = (ListView) findViewById(R.id.ultimate_recycler_view);
        ScreenManager.getInstance().pushActivity(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Back only calls ScreenManager.endActivity, without a direct finish().
                ScreenManager.getInstance().endActivity(this);
                break;
            case R.id.ll_rule:
                Intent intent = new Intent(ExVoucherActivity.this, AgreementActivity.class);
                intent.putExtra("from", 3);
                startActivity(intent);
                break;
        }

        }
}
