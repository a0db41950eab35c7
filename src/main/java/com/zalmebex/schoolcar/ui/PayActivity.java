/*
 * Drives payment for the user's current order. On start it fetches Alipay order data, then WeChat
 * prepay data, then the order's usage summary, and each request is started from the success
 * callback of the one before. A "voucher" boolean extra switches the first two fetches and the
 * final notify request to voucher endpoints. Tapping a payment icon hands the stored order data to
 * the matching SDK. An Alipay result returns through mHandler, whose success path posts the trade
 * number to the server and opens PaySuccessActivity. The fields zhifubao and weixin are filled by
 * callbacks and read by the click handlers.
 */
package com.zalmebex.schoolcar.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.InUse;
import com.zalmebex.schoolcar.model.PayOrder;
import com.zalmebex.schoolcar.model.PayResult;
import com.zalmebex.schoolcar.model.Weixin;
import com.zalmebex.schoolcar.model.Zhifubao;
import com.zalmebex.schoolcar.model.response.AlipayResponse;
import com.zalmebex.schoolcar.model.response.InUseResponse;
import com.zalmebex.schoolcar.model.response.PayOrderResponse;
import com.zalmebex.schoolcar.model.response.WeixinResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back row and both payment icons, dispatched by view id
 * in onClick.
 */
public class PayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used both to register with the WeChat API and as appId in every PayReq, so the two always
     * match.
     */
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private TextView topwords, tv_blance, tv_yongshi, tv_money;
    private LinearLayout ll_back;
    private ImageView img_zhifubao, img_weixin;
    /**
     * Set by the Alipay fetch. Its getTxt holds the order string that pay() passes to PayTask, and
     * its getMoney fills the balance text.
     */
    private Zhifubao zhifubao;
    /**
     * Set by the WeChat fetch and also saved through CONST.saveWEIXIN. payWEIXIN copies its fields
     * into a PayReq and does nothing while it is still null.
     */
    private Weixin weixin;
    /**
     * One loading dialog is shared by every request. It cannot be cancelled by touch or back, so
     * the screen stays blocked until a callback dismisses it.
     */
    private SpotsDialog dialog;

    private IWXAPI api;
    /**
     * isSuccess becomes true once a notify request succeeds, and it decides whether the back
     * button sets a result. voucher comes from the launching intent and selects the voucher
     * endpoints throughout.
     */
    private boolean isSuccess = false, voucher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        createDialog();
        getIntentData();
        initView();
        initWEIXIN();
        initClick();
        initDatas();
    }


    /**
     * Without extras, voucher stays false and the regular endpoints are used. getBoolean also
     * yields false when the key is absent.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            voucher = bundle.getBoolean("voucher");
        }
    }

    /**
     * Creates and registers the API object once. It then records whether the installed WeChat
     * reports an API level at or above the SDK's pay-support level, and payWEIXIN reads that flag
     * rather than querying again.
     */
    private void initWEIXIN() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
            api.registerApp(WEIXIN_APP_ID);
        }
        isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.openapi.Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * Checks run in order: app installed, order data fetched, then pay supported. A missing app or
     * an unsupported version shows a toast, while a null weixin silently does nothing. The signed
     * fields are copied unchanged from the server response.
     */
    private void payWEIXIN() {
        if (!api.isWXAppInstalled()) {
            MyToast.makeTextToast(BaseApplication.mContext, "您没有安装微信,无法使用微信支付功能,请下载安装", CONST.Toast_Show_Time).show();
        } else {
            if (weixin != null) {
                if (isPaySupported) {
                    PayReq req = new PayReq();
                    req.appId = WEIXIN_APP_ID;
                    req.partnerId = weixin.getPartnerid();
                    req.prepayId = weixin.getPrepayid();
                    req.nonceStr = weixin.getNoncestr();
                    req.timeStamp = weixin.getTimestamp();
                    req.packageValue = weixin.getPackageValue();
                    req.sign = weixin.getSign();
                    req.extData = "app data";
                    MyToast.makeTextToast(BaseApplication.mContext, "正在支付,请等待......", CONST.Toast_Show_Time).show();
                    // sendReq hands the request to WeChat. Nothing in this class reads the WeChat
                    // outcome or sets isSuccess for this path.
                    api.sendReq(req);
                } else {
                    MyToast.makeTextToast(BaseApplication.mContext, "该微信版本不支持支付功能,请下载安装", CONST.Toast_Show_Time).show();
                }
            }
        }
    }


    /**
     * PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread. The raw
     * result string is posted to mHandler, which runs on the main thread where toasts and
     * follow-up requests can start.
     */
    public void pay() {
        // Drops the first and last character of the stored text. For example, a 5-character text
        // of abc wrapped in quotes becomes abc via substring(1, 4). This needs zhifubao to have
        // been set by the Alipay fetch.
        final String payInfo = zhifubao.getTxt().substring(1, zhifubao.getTxt().length() - 1);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        img_weixin.setOnClickListener(this);
        img_zhifubao.setOnClickListener(this);
    }


    /**
     * Starts the request chain. The voucher flag picks which Alipay endpoint begins it, and each
     * step calls the next on success.
     */
    private void initDatas() {
        topwords.setText("支付");
        if (voucher) {
            getVoucherAlipay();
        } else {
            getAlipay();
        }
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        img_zhifubao = (ImageView) findViewById(R.id.img_zhifubao);
        img_weixin = (ImageView) findViewById(R.id.img_weixin);

        tv_blance = (TextView) findViewById(R.id.tv_blance);
        tv_yongshi = (TextView) findViewById(R.id.tv_yongshi);
        tv_money = (TextView) findViewById(R.id.tv_money);

        // Registers with ScreenManager so that the endActivity calls elsewhere in this class can
        // close this screen.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Result code 1234 is set only after a notify request has succeeded; otherwise the
                // caller gets the default result.
                if (isSuccess) {
                    setResult(1234);
                }
                ScreenManager.getInstance().endActivity(this);
                break;
            case R.id.img_zhifubao:
                pay();
                break;
            case R.id.img_weixin:
                payWEIXIN();
                break;
            default:
                break;
        }


    }

    /**
     * Must run before any request, since each request begins with dialog.show().
     */
    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    private void getAlipay() {
        dialog.show();
        RequestParams request = new RequestParams();
        // The body is JSON text built by concatenation and sent as the form field msg. For order
        // id 42 it reads {"data":{"order_id":"42"}}. The other order requests use the same shape.
        String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Alipay&a=on_pay&token=YOUR_API_TOKEN", request, AlipayResponse.class, new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof AlipayResponse) {
                    AlipayResponse alipayRep = (AlipayResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Any status other than "success" shows the server message and closes the
                    // screen, since paying cannot proceed without the order string.
                    if (alipayRep.getStatus().equals("success")) {
                        zhifubao = alipayRep.getContent();

                        String info = "您的余额为" + zhifubao.getMoney();
                        tv_blance.setText(info);
                        // The WeChat fetch starts only here, so the two fetches never overlap and
                        // a failed Alipay fetch skips it entirely.
                        getWeixin();
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, alipayRep.getMsg(), CONST.Toast_Show_Time).show();
                        ScreenManager.getInstance().endActivity(PayActivity.this);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(PayActivity.this);
            }
        });
    }

    /**
     * Second step of the regular chain. It uses the same request body as getAlipay but targets the
     * WeChat pay endpoint.
     */
    private void getWeixin() {
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Wxpay&a=pay&token=YOUR_API_TOKEN", request, WeixinResponse.class, new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof WeixinResponse) {
                    WeixinResponse weixinRep = (WeixinResponse) response;
                    if (weixinRep.getStatus().equals("success")) {
                        weixin = weixinRep.getContent();
                        // The result is stored through CONST as well as in the field. initUse is
                        // then called to load the usage summary for display.
                        CONST.saveWEIXIN(weixin);
                        initUse();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, weixinRep.getMsg(), CONST.Toast_Show_Time).show();
                        ScreenManager.getInstance().endActivity(PayActivity.this);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(PayActivity.this);
            }
        });
    }

    /**
     * Voucher counterpart of getWeixin, called from getVoucherAlipay. Only the endpoint differs,
     * and on success it ends the chain in initUse the same way.
     */
    private void getVoucherWeixin() {
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Wxpay&a=voucher_pay&token=YOUR_API_TOKEN", request, WeixinResponse.class, new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof WeixinResponse) {
                    WeixinResponse weixinRep = (WeixinResponse) response;
                    if (weixinRep.getStatus().equals("success")) {
                        weixin = weixinRep.getContent();
                        CONST.saveWEIXIN(weixin);
                        initUse();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, weixinRep.getMsg(), CONST.Toast_Show_Time).show();
                        ScreenManager.getInstance().endActivity(PayActivity.this);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(PayActivity.this);
            }
        });
    }

    /**
     * Last step of both chains. It fills the usage time and fee labels, and unlike the earlier
     * steps it keeps the screen open when it fails.
     */
    private void initUse() {
        dialog.show();
        RequestParams request = new RequestParams();
        if (CONST.getUserInfo() == null) {
            return;
        }
        String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Order&a=rent_order_pay&token=YOUR_API_TOKEN", request, InUseResponse.class, new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof InUseResponse) {
                    InUseResponse inUseRep = (InUseResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (inUseRep.getStatus().equals("success")) {
                        InUse inUse = inUseRep.getContent();
                        tv_yongshi.setText("累计用车时间 : " + inUse.getShijian());
                        tv_money.setText("累计用车费用 : " + inUse.getFeiyong() + "元");
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, inUseRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The error text is parsed as JSON to show its msg field. If the text is not JSON,
                // the exception is only printed and no toast appears.
                try {
                    JSONObject object = new JSONObject(error);
                    MyToast.makeTextToast(BaseApplication.mContext, object.getString("msg"), CONST.Toast_Show_Time).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * First step of the voucher chain. Like getAlipay, it stores zhifubao and shows the balance,
     * then moves on to getVoucherWeixin instead of getWeixin.
     */
    private void getVoucherAlipay() {
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Alipay&a=voucher_pay&token=YOUR_API_TOKEN", request, AlipayResponse.class, new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof AlipayResponse) {
                    AlipayResponse alipayRep = (AlipayResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (alipayRep.getStatus().equals("success")) {
                        zhifubao = alipayRep.getContent();
                        String info = "您的余额为" + zhifubao.getMoney() + "元";
                        tv_blance.setText(info);
                        getVoucherWeixin();
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, alipayRep.getMsg(), CONST.Toast_Show_Time).show();
                        ScreenManager.getInstance().endActivity(PayActivity.this);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();
                ScreenManager.getInstance().endActivity(PayActivity.this);
            }
        });
    }

    /**
     * The only message code mHandler acts on; pay() tags its result with it.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Written by initWEIXIN and read only in payWEIXIN.
     */
    private boolean isPaySupported = false;
    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A success status with an empty or null result info shows nothing and
                        // makes no notify request.
                        if ((!"".equals(resultInfo)) && resultInfo != null) {
                            // Extracts the trade number from the result info. For
                            // ...&out_trade_no="T1"&subject=..., the first split leaves
                            // T1"&subject=..., and splitting that on the quote gives T1 as element
                            // 0.
                            String tradeNoPart = resultInfo.split("&out_trade_no=\"")[1];
                            String[] outTradeNo = tradeNoPart.split("\"");
                            MyToast.makeTextToast(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            // The notify endpoint follows the same voucher flag that chose the
                            // fetch endpoints. A payment begun through the voucher endpoints is
                            // therefore reported to the voucher notify endpoint.
                            if (voucher) {
                                saveVoucherAlipay(outTradeNo[0].trim());
                            } else {
                                saveAlipay(outTradeNo[0].trim());
                            }
                        }

                    } else {
                        // Status 8000 gets its own pending toast. Every other status gets the
                        // failure toast, and no notify request is made.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            MyToast.makeTextToast(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            MyToast.makeTextToast(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reports a finished Alipay payment on the regular path, sending the user id along with the
     * trade number.
     */
    private void saveAlipay(String value) {
        dialog.show();
        RequestParams request = new RequestParams();
        // Example body for user 7 and trade number T1: {"data":{"uid":"7", "out_trade_no":"T1"}}.
        String msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\", \"out_trade_no\":\"" + value + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Alipay&a=pay_notify&token=YOUR_API_TOKEN", request, PayOrderResponse.class, new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof PayOrderResponse) {
                    PayOrderResponse payOrderRep = (PayOrderResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // On success, the returned PayOrder is passed to PaySuccessActivity along with
                    // fromMain=true, and this screen is closed. On a server error only a toast is
                    // shown, and the screen stays open for another try.
                    if (payOrderRep.getStatus().equals("success")) {
                        PayOrder payOrder = payOrderRep.getContent();
                        Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("fromMain", true);
                        intent.putExtra("payOrder", payOrder);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(PayActivity.this);
                        isSuccess = true;
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, payOrderRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();
            }
        });
    }

    /**
     * Voucher counterpart of saveAlipay. The body holds only the trade number with no user id, and
     * success handling matches saveAlipay.
     */
    private void saveVoucherAlipay(String value) {
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"out_trade_no\":\"" + value + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Alipay&a=voucher_notify&token=YOUR_API_TOKEN", request, PayOrderResponse.class, new IRequestCallback() {

            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof PayOrderResponse) {
                    PayOrderResponse payOrderRep = (PayOrderResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (payOrderRep.getStatus().equals("success")) {
                        PayOrder payOrder = payOrderRep.getContent();
                        Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("fromMain", true);
                        intent.putExtra("payOrder", payOrder);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(PayActivity.this);
                        isSuccess = true;
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, payOrderRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();
            }
        });
    }
}
