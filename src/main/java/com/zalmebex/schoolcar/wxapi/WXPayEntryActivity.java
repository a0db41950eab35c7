/*
 * Activity that receives WeChat payment results: handleIntent passes the SDK's response to onResp.
 * After a successful payment it reads the pending order from CONST.getWEIXIN() and posts that
 * order's number to one of three server notify endpoints, chosen by the order's type. A
 * non-cancelable SpotsDialog covers each request, and every request callback dismisses it and
 * closes the activity through ScreenManager. Paid and voucher-paid orders also open
 * PaySuccessActivity with the PayOrder the server returns. A cancelled or failed payment only
 * shows a toast and closes.
 */
package com.zalmebex.schoolcar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.PayOrder;
import com.zalmebex.schoolcar.model.response.PayOrderResponse;
import com.zalmebex.schoolcar.model.response.WeixinPayResponse;
import com.zalmebex.schoolcar.ui.PaySuccessActivity;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate before any response is handled, because the save methods call show() on
     * it without a null check.
     */
    private SpotsDialog dialog;

    /**
     * Kept as a field so onNewIntent can reuse the same instance to handle later intents.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        // Must run before handleIntent below, since the response may lead straight into a save
        // method that shows the dialog.
        createDialog();

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // Registering here lets every endActivity call in the callbacks find and close this
        // activity.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() returns the newest delivery rather than
        // the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests sent by WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        //如果是支付请求就通知支付（5 为微信支付命令类型）
        if (resp.getType() == 5) {
            // errCode -2 means cancelled, 0 success and -1 failure. Any other code matches no
            // branch, so nothing happens and the activity stays open.
            if (resp.errCode == -2) {
                MyToast.makeTextToast(BaseApplication.mContext, "取消支付!!", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
            } else if (resp.errCode == 0) {
                // If no order is stored, or its type is not "1", "2" or "3", nothing is sent and
                // the activity stays open.
                if (CONST.getWEIXIN() != null) {
                    if ("1".equals(CONST.getWEIXIN().getType())) {  //充值
                        saveWeixinchongzhi();
                    } else if ("2".equals(CONST.getWEIXIN().getType())) {    //支付
                        saveWeixinpay();
                    } else if ("3".equals(CONST.getWEIXIN().getType())) {    //代金券支付
                        saveWeixinVoucherPay();
                    }
                }
            } else if (resp.errCode == -1) {
                MyToast.makeTextToast(BaseApplication.mContext, "支付失败,请重试!!", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
            }
        }
    }

    /**
     * 创建加载框
     */
    private void createDialog() {
        // Neither a back press nor an outside touch can dismiss it, so only the request callbacks
        // close it once the server has answered.
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * 充值
     */
    private void saveWeixinchongzhi() {
        dialog.show();
        RequestParams request = new RequestParams();
        // The JSON is built by string concatenation. An order number of A1, for example, gives
        // {"data":{"order_sn":"A1"}}. Recharge uses the key order_sn; the other two calls use
        // out_trade_no.
        String msg = "{\"data\":{\"order_sn\":\"" + CONST.getWEIXIN().getOrder_sn() + "\"}}";
        request.put("msg", msg);

        // The token travels as a query parameter, while the order data goes in the msg form field.
        final String url = "https://api.service.example/index.php?m=Api&c=Wxpay&a=recharge_notity" + "&token=YOUR_API_TOKEN";
        // The server reply is parsed into WeixinPayResponse. A reply of any other type matches no
        // branch, so the dialog stays shown.
        XFKJRequestClient.xfkjPost(url, request, WeixinPayResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof WeixinPayResponse) {
                    WeixinPayResponse weixinPayRep = (WeixinPayResponse) response;
                    // A successful recharge closes the activity without a toast; any other status
                    // shows the server's message first.
                    if (weixinPayRep.getStatus().equals("success")) {
                        ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, weixinPayRep.getMsg(), CONST.Toast_Show_Time).show();
                        ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The toast tells the user a network problem occurred and asks them to check their
                // recharge records and contact support.
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,请查询充值记录联系客服", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
            }
        });
    }

    /**
     * 支付
     */
    private void saveWeixinpay() {
        dialog.show();
        RequestParams request = new RequestParams();
        // Same request shape as the recharge call, but keyed as out_trade_no and sent to the pay
        // notify endpoint, with the reply parsed as PayOrderResponse.
        String msg = "{\"data\":{\"out_trade_no\":\"" + CONST.getWEIXIN().getOrder_sn() + "\"}}";
        request.put("msg", msg);

        final String url = "https://api.service.example/index.php?m=Api&c=Wxpay&a=pay_notity" + "&token=YOUR_API_TOKEN";
        XFKJRequestClient.xfkjPost(url, request, PayOrderResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof PayOrderResponse) {
                    PayOrderResponse payOrderRep = (PayOrderResponse) response;
                    // Unlike the recharge path, the dialog is dismissed before the status is
                    // checked, so both outcomes share one dismissal.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (payOrderRep.getStatus().equals("success")) {
                        PayOrder payOrder = payOrderRep.getContent();
                        // The success screen is started before this activity ends, so it receives
                        // the returned PayOrder and the fromMain flag as extras.
                        Intent intent = new Intent(WXPayEntryActivity.this, PaySuccessActivity.class);
                        intent.putExtra("fromMain", true);
                        intent.putExtra("payOrder", payOrder);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, payOrderRep.getMsg(), CONST.Toast_Show_Time).show();
                        ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,请查询充值记录联系客服", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
            }
        });
    }

    /**
     * 代金券支付
     */
    private void saveWeixinVoucherPay() {
        // Follows saveWeixinpay step for step, except that it posts to the voucher notify
        // endpoint.
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"out_trade_no\":\"" + CONST.getWEIXIN().getOrder_sn() + "\"}}";
        request.put("msg", msg);

        final String url = "https://api.service.example/index.php?m=Api&c=Wxpay&a=voucher_notity" + "&token=YOUR_API_TOKEN";
        XFKJRequestClient.xfkjPost(url, request, PayOrderResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof PayOrderResponse) {
                    PayOrderResponse payOrderRep = (PayOrderResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // On success it opens the same PaySuccessActivity screen, with the same extras
                    // as the plain payment path.
                    if (payOrderRep.getStatus().equals("success")) {
                        PayOrder payOrder = payOrderRep.getContent();
                        Intent intent = new Intent(WXPayEntryActivity.this, PaySuccessActivity.class);
                        intent.putExtra("fromMain", true);
                        intent.putExtra("payOrder", payOrder);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, payOrderRep.getMsg(), CONST.Toast_Show_Time).show();
                        ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The network-failure message is the same one the recharge and payment calls show.
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,请查询充值记录联系客服", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(WXPayEntryActivity.this);
            }
        });
    }
}
