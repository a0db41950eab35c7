/*
 * Lists the logged-in user's vouchers, lets one unused voucher be picked, and pays the current
 * order with or without it. onCreate builds the views and a non-cancelable SpotsDialog;
 * initVoucherData then fetches the vouchers and fills the ListView through ChoiceVoucherAdapter.
 * The picked row is kept both in check, which payOrder reads to add the voucher id, and in the
 * static CONST.Voucher_Check. A successful payment opens PaySuccessActivity for a result, and
 * result code 1235 is passed on to this screen's caller.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.ChoiceVoucherAdapter;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.PayOrder;
import com.zalmebex.schoolcar.model.Voucher;
import com.zalmebex.schoolcar.model.response.PayOrderResponse;
import com.zalmebex.schoolcar.model.response.VouchersResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceVoucherActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView topwords;

    /**
     * Replaced wholesale by the server list on a successful load; check and CONST.Voucher_Check
     * are indexes into this list.
     */
    private List<Voucher> vouchers = new ArrayList<>();
    private LinearLayout ll_back;
    private LinearLayout ll_null_voucher;
    private UIButton pay;
    private ListView voucherListView;
    private ChoiceVoucherAdapter voucherAdapter;

    private SpotsDialog dialog;

    /**
     * -1 means no voucher is picked; otherwise it is the list position of an unused voucher.
     */
    private int check = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_voucher);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());

        initView();

        // Must come before initDatas, because initVoucherData calls dialog.show right away.
        createDialog();

        initDatas();
        initClick();
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        pay.setOnClickListener(this);
        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only vouchers whose used field is "0" can be picked, and tapping any other row
                // changes nothing. Once a voucher is picked, it can be replaced by another but
                // never cleared here.
                if("0".equals(vouchers.get(position).getUsed())){
                    CONST.Voucher_Check = position;
                    check = position;
                    if (voucherAdapter != null) {
                        // Redraws the rows after a pick. The adapter was given only the list, not
                        // check.
                        voucherAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    private void createDialog(){
        dialog = new SpotsDialog(this,R.style.Custom);
        // The dialog cannot be closed by an outside touch or by back, so it stays until a request
        // callback dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void initDatas() {
        topwords.setText("代金券");
        initVoucherData();
    }

    private void initVoucherData() {
        RequestParams request = new RequestParams();
        // With no stored user, nothing is requested and the list and empty panels keep their
        // layout visibility.
        if (CONST.getUserInfo() != null) {
            dialog.show();
            String msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\"}}";
            request.put("msg", msg);


            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=User&a=get_voucher&token=API_TOKEN_PLACEHOLDER", request, VouchersResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof VouchersResponse) {
                        VouchersResponse voucherRep = (VouchersResponse) response;
                        // The dialog is dismissed before the status check, so any VouchersResponse
                        // ends it; a non-success status leaves both views as laid out.
                        if(dialog != null) {
                            dialog.dismiss();
                        }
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
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    // Any request failure hides the list and shows the empty-voucher panel.
                    voucherListView.setVisibility(View.GONE);
                    ll_null_voucher.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void initListview() {

        // A new adapter is built on each successful load, over the list just received.
        voucherAdapter = new ChoiceVoucherAdapter(vouchers);
        voucherListView.setAdapter(voucherAdapter);


    }


    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_null_voucher = (LinearLayout) findViewById(R.id.ll_null_voucher);
        voucherListView = (ListView) findViewById(R.id.ultimate_recycler_view);
        pay = (UIButton) findViewById(R.id.pay);

        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay:
                payOrder();
                break;
            case R.id.ll_back:
                // The back row clears the static pick before closing the screen.
                CONST.Voucher_Check = -1;
                ScreenManager.getInstance().endActivity(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1235 (paid) closes this screen, after passing the same code to the
        // caller. The request code is not checked, and other results leave the screen open.
        if (resultCode == 1235) {//已支付
            setResult(1235);
            ScreenManager.getInstance().endActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed and does nothing, so the ll_back row is the only exit, and it
        // also resets CONST.Voucher_Check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void payOrder(){
        RequestParams request = new RequestParams();
        String msg;
        if (CONST.getUserInfo() != null) {
            dialog.show();
            // Example: with check at -1 only order_id is sent; with check at 2 the vid of
            // vouchers.get(2) is added to the same data object.
            if(check == -1){
                msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
            }else{
                msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\", \"vid\":\"" + vouchers.get(check).getId() + "\"}}";
            }

            request.put("msg", msg);

            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Order&a=voucher_pay&token=API_TOKEN_PLACEHOLDER", request, PayOrderResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof PayOrderResponse) {
                        final PayOrderResponse payRep = (PayOrderResponse) response;
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // On success the static pick is cleared before moving on, but check keeps
                        // its value while this screen stays open.
                        if (payRep.getStatus().equals("success")) {

                            CONST.Voucher_Check = -1;
                            final PayOrder payOrder = payRep.getContent();


                            Intent intent = new Intent(ChoiceVoucherActivity.this, PaySuccessActivity.class);
                            intent.putExtra("fromMain", true);
                            intent.putExtra("from", 2);
                            intent.putExtra("payOrder", payOrder);
                            // Request code 33; the result comes back through onActivityResult,
                            // which acts only on 1235.
                            startActivityForResult(intent, 33);

                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, payRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        String message = new JSONObject(error).getString("msg");
                        CONST.Voucher_Check = -1;
                        // The server message "余额不足" opens PayActivity with voucher=true and closes
                        // this screen. Every parsed failure clears the static pick and toasts the
                        // message.
                        if("余额不足".equals(message)){
                            Intent intent = new Intent(ChoiceVoucherActivity.this,PayActivity.class);
                            intent.putExtra("voucher",true);
                            startActivity(intent);
                            ScreenManager.getInstance().endActivity(ChoiceVoucherActivity.this);
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, message, CONST.Toast_Show_Time).show();
                    } catch (JSONException e) {
                        // A failure body that cannot be parsed still clears the static pick, then
                        // shows a generic payment-failed toast.
                        e.printStackTrace();
                        CONST.Voucher_Check = -1;
                        MyToast.makeTextToast(BaseApplication.mContext, "支付失败", CONST.Toast_Show_Time).show();
                    }

                }
            });
        }
    }
}
