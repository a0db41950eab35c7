/*
 * Runs a payment screen that charges a given amount through Alipay or WeChat Pay and reports the
 * outcome to the server. onCreate reads the amount and the isBond flag from the intent. initDatas
 * then fetches order data: in bond mode only an Alipay order, otherwise an Alipay order followed
 * by a WeChat prepay order. A failed fetch closes the screen. Tapping a payment icon uses
 * whichever order is already stored; the Alipay SDK runs on a worker thread and posts its raw
 * result to mHandler, which pulls out the trade number and calls saveAlipay or saveBondAlipay. A
 * single blocking SpotsDialog is shown around most requests and dismissed from their callbacks.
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
import com.zalmebex.schoolcar.model.PayResult;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.Weixin;
import com.zalmebex.schoolcar.model.Zhifubao;
import com.zalmebex.schoolcar.model.response.AlipayResponse;
import com.zalmebex.schoolcar.model.response.BondAplipayResponse;
import com.zalmebex.schoolcar.model.response.WeixinResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

/**
 * 说明： 支付界面
 */
public class RechargeActivity extends AppCompatActivity implements
        View.OnClickListener {

    private TextView topwords;
    private LinearLayout ll_back;
    private TextView tv_money;
    private ImageView zhifubao, weixin;

    /**
     * Amount from the "money" extra; it stays 0 when the intent has no extras. It is shown with a
     * currency sign and sent to the server under "typeid" or "money", depending on the request.
     */
    private int money;
    /**
     * Divider that is hidden together with the WeChat icon in bond mode.
     */
    private View middleView;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Computed once in initWEIXIN from the installed WeChat app's API level; payWEIXIN refuses to
     * send a request while it is false.
     */
    private boolean isPaySupported = false;
    /**
     * Selects the bond flow, which offers only Alipay and uses the bond fetch and notify actions
     * instead of the plain recharge ones.
     */
    private boolean isBond;

    /**
     * Stays null until getWeixin succeeds; while it is null, tapping the WeChat icon does nothing
     * at all.
     */
    private Weixin weixinOrder;
    /**
     * Set by getAlipay or getBondAlipay; pay() returns early while it is null, so taps before the
     * fetch finishes are ignored.
     */
    private Zhifubao zhifubaoOrder;
    /**
     * Created first in onCreate, so every later show() and the null-checked dismiss() calls find
     * an instance.
     */
    private SpotsDialog dialog;

    /**
     * The field is initialised during activity construction on the main thread, so the Handler
     * posts there. Alipay results from the worker thread are therefore handled on the UI thread,
     * where toasts and new requests are allowed. Only what == 1 is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Wraps the raw string returned by PayTask.pay so that its status and result
                    // parts can be read separately.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        // A null or empty result skips both the success toast and the server
                        // notification, even though the status was 9000.
                        if (!"".equals(resultInfo) && resultInfo != null) {
                            // Extracts the quoted trade number. For example, from
                            // ...&out_trade_no="T1001"&... the split on &out_trade_no=" leaves
                            // T1001"&... as the second part, and splitting that on the quote gives
                            // T1001.
                            String[] ss = resultInfo.split("&out_trade_no=\"");
                            String[] st = ss[1].split("\"");

                            MyToast.makeTextToast(RechargeActivity.this,
                                    "支付成功", Toast.LENGTH_SHORT).show();

                            // 存储到服务器
                            if (isBond)
                                saveBondAlipay(st[0].trim());
                            else
                                saveAlipay(st[0].trim());
                        }
                    } else {
                        // 判断resultStatus 为非 "9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Status 8000 neither notifies the server nor closes the screen; the
                            // user only sees a pending message.
                            MyToast.makeTextToast(RechargeActivity.this,
                                    "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            MyToast.makeTextToast(RechargeActivity.this,
                                    "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Step order matters: the dialog must exist before initDatas may show it, the intent data
        // must be read before initDatas sends it, and the views must be bound before the click
        // listeners and text are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Plays a slide-in-from-left entry animation on this activity.
        SwitchLayout.getSlideFromLeft(this, false,
                BaseEffects.getLinearInterEffect());
        createDialog();
        getIntentData();
        initView();
        initWEIXIN();
        initClick();
        initDatas();
    }

    /**
     * Creates and registers the WeChat API client only once per activity instance, then rechecks
     * pay support every time it is called.
     */
    private void initWEIXIN() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        if (api == null) {
            // The same app id literal appears here, in registerApp and in the PayReq; all three
            // must stay identical.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            // 将该app注册到微信:新建对象，注册你在开放平台申请的appId
            api.registerApp("YOUR_WX_APP_ID");
        }
        // 获取当前微信的版本号，判断是否支持支付
        isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.openapi.Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * Has three outcomes: a toast when WeChat is missing, a toast when the WeChat version is too
     * old, or sending the request. With WeChat installed but no order yet, it silently does
     * nothing.
     */
    private void payWEIXIN() {
        //判断有没有安装微信
        if (!api.isWXAppInstalled()) {
            // The toast uses the application context rather than the activity.
            MyToast.makeTextToast(BaseApplication.mContext, "您没有安装微信,无法使用微信支付功能,请下载安装", CONST.Toast_Show_Time).show();
        } else if (weixinOrder != null) {
            //如果有微信 并有支付用的公共信息
            if (isPaySupported) {
                // Every field except appId and extData is copied unchanged from the prepay order
                // returned by the server, so the signature matches the other values.
                PayReq request = new PayReq();
                request.appId = "YOUR_WX_APP_ID";
                request.partnerId = weixinOrder.getPartnerid();
                request.prepayId = weixinOrder.getPrepayid();
                request.nonceStr = weixinOrder.getNoncestr();
                request.timeStamp = weixinOrder.getTimestamp();
                request.packageValue = weixinOrder.getPackageValue();
                request.sign = weixinOrder.getSign();
                request.extData = "app data"; // optional
                MyToast.makeTextToast(BaseApplication.mContext, "正在支付,请等待......", CONST.Toast_Show_Time).show();
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                api.sendReq(request);
            } else {
                MyToast.makeTextToast(BaseApplication.mContext, "该微信版本不支持支付功能,请下载安装", CONST.Toast_Show_Time).show();
            }
        }
    }

    /**
     * 调用支付宝
     */
    public void pay() {
        // 支付宝订单信息尚未获取到时不发起支付
        if (zhifubaoOrder == null)
            return;
        // Drops the first and last characters of the server text. For example, a quoted string
        // "abc" becomes abc. The text must therefore be at least two characters long.
        final String payInfo = zhifubaoOrder.getTxt().substring(1,
                zhifubaoOrder.getTxt().length() - 1);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // Each tap starts its own thread, so repeated taps can open more than one payment flow.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void getIntentData() {
        // When there are no extras, money keeps 0 and isBond keeps false. Missing keys in a
        // present bundle give the same defaults through getInt and getBoolean.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            money = bundle.getInt("money");
            isBond = bundle.getBoolean("isBond");
        }
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);
    }

    /**
     * Chooses which payment options are visible and which order fetch to start. The amount label
     * is filled in straight away, without waiting for the network.
     */
    private void initDatas() {
        topwords.setText("充值");
        if (isBond) {
            weixin.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
            // 获取保证金，只有支付宝
            getBondAlipay();
        } else {
            weixin.setVisibility(View.VISIBLE);
            middleView.setVisibility(View.VISIBLE);
            // 先获取支付宝，成功后再去获取微信支付参数，支付时不需等待
            getAlipay();
        }
        initMoney(money);
    }

    private void initMoney(int money) {
        // For example, money 50 is shown as ￥50.
        tv_money.setText("￥" + money);
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_money = (TextView) findViewById(R.id.tv_money);
        zhifubao = (ImageView) findViewById(R.id.img_zhifubao);
        weixin = (ImageView) findViewById(R.id.img_weixin);
        middleView = findViewById(R.id.middleView);
        // 把本界面添加到集合
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:// 返回
                // Returns result 2203 only when CONST holds a WeChat order, such as the one
                // getWeixin saves. This replaces a 2201 result set earlier by saveAlipay.
                if (CONST.getWEIXIN() != null) {
                    setResult(2203);
                    ScreenManager.getInstance().endActivity(this);
                } else
                    ScreenManager.getInstance().endActivity(this);
                break;
            case R.id.img_zhifubao:// 去支付(发起支付宝请求)
                pay();
                break;
            case R.id.img_weixin:// 去支付(发起微信请求)
                payWEIXIN();
                break;
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so it disappears only when request code calls
     * dismiss.
     */
    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * 获取支付宝支付信息，成功后再获取微信支付所需key
     */
    private void getAlipay() {
        RequestParams params = new RequestParams();
        // Builds the JSON by string concatenation. For example, uid 7 and money 50 give
        // {"data":{"uid":"7", "typeid":"50"}}. Here the amount goes under typeid, while getWeixin
        // sends it under money.
        String chongzhi = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId()
                + "\", \"typeid\":\"" + money + "\"}}";
        params.put("msg", chongzhi);

        // The response is parsed as AlipayResponse. This fetch does not show the dialog, so no
        // spinner covers it.
        XFKJRequestClient.xfkjPost("https://api.campus-ride.example/index.php?m=Api&c=Alipay&a=index&token=YOUR_API_TOKEN", params,
                AlipayResponse.class, new IRequestCallback() {

                    @Override
                    public <T> void onSuccess(T baseInfo) {
                        // A callback object of any other type is ignored without a message.
                        if (baseInfo instanceof AlipayResponse) {
                            AlipayResponse response = (AlipayResponse) baseInfo;
                            if (response.getStatus().equals("success")) {
                                // 保存支付宝信息，再获取微信
                                zhifubaoOrder = response.getContent();
                                // The WeChat fetch is chained here, so it starts only after the
                                // Alipay order is stored. An Alipay failure closes the screen
                                // before any WeChat request is made.
                                getWeixin();
                            } else {
                                // The screen is ended before the toast, which still shows because
                                // it uses the application context.
                                ScreenManager.getInstance().endActivity(
                                        RechargeActivity.this);
                                MyToast.makeTextToast(BaseApplication.mContext,
                                        response.getMsg(), CONST.Toast_Show_Time)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        ScreenManager.getInstance().endActivity(
                                RechargeActivity.this);
                        MyToast.makeTextToast(BaseApplication.mContext,
                                "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();

                    }
                });
    }

    private void getWeixin() {
        // The spinner appears only for this second fetch in the recharge flow.
        dialog.show();
        RequestParams params = new RequestParams();
        String chongzhi = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId()
                + "\", \"money\":\"" + money + "\"}}";
        params.put("msg", chongzhi);

        XFKJRequestClient.xfkjPost("https://api.campus-ride.example/index.php?m=Api&c=Wxpay&a=recharge&token=YOUR_API_TOKEN", params,
                WeixinResponse.class, new IRequestCallback() {

                    @Override
                    public <T> void onSuccess(T baseInfo) {
                        if (baseInfo instanceof WeixinResponse) {
                            WeixinResponse response = (WeixinResponse) baseInfo;
                            // If the status is not success, the dialog is dismissed and the screen
                            // closes. The same happens on a network failure.
                            if (response.getStatus().equals("success")) {
                                // 获取微信 保存在单例模式里
                                weixinOrder = response.getContent();
                                // Also stored globally through CONST, which onClick later checks
                                // to choose the back result code.
                                CONST.saveWEIXIN(weixinOrder);
                                if (dialog != null)
                                    dialog.dismiss();
                            } else {
                                if (dialog != null)
                                    dialog.dismiss();
                                ScreenManager.getInstance().endActivity(
                                        RechargeActivity.this);
                                MyToast.makeTextToast(BaseApplication.mContext,
                                        response.getMsg(), CONST.Toast_Show_Time)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (dialog != null)
                            dialog.dismiss();
                        ScreenManager.getInstance().endActivity(
                                RechargeActivity.this);
                        MyToast.makeTextToast(BaseApplication.mContext,
                                "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();

                    }
                });
    }

    /**
     * 获取保证金的支付宝
     */
    private void getBondAlipay() {
        // Unlike getAlipay, the bond fetch covers its request with the spinner.
        dialog.show();

        RequestParams params = new RequestParams();
        // Same payload shape as getAlipay, with the amount under typeid, but sent to the bond
        // (yajin) action.
        String chongzhi = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId()
                + "\", \"typeid\":\"" + money + "\"}}";
        params.put("msg", chongzhi);

        XFKJRequestClient.xfkjPost("https://api.campus-ride.example/index.php?m=Api&c=Alipay&a=yajin&token=YOUR_API_TOKEN", params,
                AlipayResponse.class, new IRequestCallback() {

                    @Override
                    public <T> void onSuccess(T baseInfo) {
                        if (baseInfo instanceof AlipayResponse) {
                            AlipayResponse response = (AlipayResponse) baseInfo;
                            if (response.getStatus().equals("success")) {
                                // 保存支付宝信息
                                zhifubaoOrder = response.getContent();
                                if (dialog != null)
                                    dialog.dismiss();
                            } else {
                                if (dialog != null)
                                    dialog.dismiss();
                                ScreenManager.getInstance().endActivity(
                                        RechargeActivity.this);
                                MyToast.makeTextToast(BaseApplication.mContext,
                                        response.getMsg(), CONST.Toast_Show_Time)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (dialog != null)
                            dialog.dismiss();
                        ScreenManager.getInstance().endActivity(
                                RechargeActivity.this);
                        MyToast.makeTextToast(BaseApplication.mContext,
                                "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();

                    }
                });
    }

    /**
     * 支付宝 支付完成后通知服务器
     *
     * @param outTradeNo 订单号 out_trade_no
     */
    private void saveAlipay(String outTradeNo) {
        // Reports a finished Alipay recharge. On failure, the screen stays open, unlike the fetch
        // methods.
        dialog.show();
        RequestParams params = new RequestParams();
        String chongzhi = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId()
                + "\", \"out_trade_no\":\"" + outTradeNo + "\"}}";
        params.put("msg", chongzhi);

        XFKJRequestClient.xfkjPost("https://api.campus-ride.example/index.php?m=Api&c=Alipay&a=notify&token=YOUR_API_TOKEN", params,
                AlipayResponse.class, new IRequestCallback() {

                    @Override
                    public <T> void onSuccess(T baseInfo) {
                        if (baseInfo instanceof AlipayResponse) {
                            AlipayResponse response = (AlipayResponse) baseInfo;
                            if (response.getStatus().equals("success")) {
                                Intent intent = new Intent();
                                // The amount returned by the server, not the local money field, is
                                // handed back to the caller.
                                intent.putExtra("money", response.getContent()
                                        .getMoney());
                                // Sets result 2201 but does not finish the activity. The caller
                                // receives it when the user leaves through the back button, unless
                                // that path replaces it with 2203.
                                setResult(2201, intent);
                                if (dialog != null)
                                    dialog.dismiss();
                            } else {
                                if (dialog != null)
                                    dialog.dismiss();
                                MyToast.makeTextToast(BaseApplication.mContext,
                                        response.getMsg(), CONST.Toast_Show_Time)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (dialog != null)
                            dialog.dismiss();
                        MyToast.makeTextToast(BaseApplication.mContext,
                                "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();

                    }
                });
    }

    /**
     * 说明： 保存保证金的支付宝支付信息到服务器
     *
     * @param outTradeNo 订单号 out_trade_no
     */
    private void saveBondAlipay(String outTradeNo) {
        dialog.show();
        RequestParams params = new RequestParams();
        String chongzhi = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId()
                + "\", \"out_trade_no\":\"" + outTradeNo + "\"}}";
        params.put("msg", chongzhi);

        // The response is parsed as BondAplipayResponse rather than AlipayResponse.
        XFKJRequestClient.xfkjPost("https://api.campus-ride.example/index.php?m=Api&c=Alipay&a=yajin_notify&token=YOUR_API_TOKEN", params,
                BondAplipayResponse.class, new IRequestCallback() {

                    @Override
                    public <T> void onSuccess(T baseInfo) {
                        if (baseInfo instanceof BondAplipayResponse) {
                            BondAplipayResponse response = (BondAplipayResponse) baseInfo;
                            // Here the dialog is dismissed before the status check, so it closes
                            // whether or not the server accepted the payment.
                            if (dialog != null)
                                dialog.dismiss();
                            if (response.getStatus().equals("success")) {
                                // 更改单例模式中用户的押金和服务，
                                User user = CONST.getUserInfo();
                                user.setDeposit("800");
                                user.setPlan("101");
                                CONST.saveUserInfo(user);

                                // ScreenManager is asked to pop every other activity except
                                // RechargeActivity instances. Then MainActivity is started and
                                // this screen is ended, so the user lands on MainActivity.
                                ScreenManager.getInstance()
                                        .popAllActivityExceptOne(
                                                RechargeActivity.class);
                                startActivity(new Intent(
                                        RechargeActivity.this,
                                        MainActivity.class));
                                ScreenManager.getInstance().endActivity(
                                        RechargeActivity.this);

                            } else {
                                // When the server rejects the notification, the screen stays open
                                // with only a toast, so the user can still tap back.
                                MyToast.makeTextToast(BaseApplication.mContext,
                                        response.getMsg(), CONST.Toast_Show_Time)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (dialog != null)
                            dialog.dismiss();
                        MyToast.makeTextToast(BaseApplication.mContext,
                                "网络发生问题,亲,请重试一次", CONST.Toast_Show_Time).show();

                    }
                });
    }
}
