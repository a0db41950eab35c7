/*
 * Runs the handover screen for one rental order. On creation it fetches the order's handover
 * details, then shows either a waiting view or the owner's card with a success button. The order
 * id lives in idName, taken from the "rent" extra if present and otherwise from the user info
 * stored in CONST. orderStatus records which view is showing, and a local broadcast receiver
 * updates that view when a "sendorder" push arrives for the same order id. Confirming or
 * cancelling posts a JSON msg parameter and returns to MainActivity; a "shibai" status logs the
 * user out instead.
 */
package com.zalmebex.schoolcar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.Rent;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.CancleOrderResponse;
import com.zalmebex.schoolcar.model.response.InitOrderResponse;
import com.zalmebex.schoolcar.model.response.SuccessOrderResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.RatingBar;
import com.zalmebex.schoolcar.view.colordialog.ColorDialog;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;
import com.zalmebex.schoolcar.view.shell.fab.ActionButton;
import com.zhy.android.percent.support.PercentRelativeLayout;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView topwords;
    private TextView cancle;
    private TextView refresh;
    private PercentRelativeLayout content;
    private RatingBar dd_ratingbar;
    /**
     * Shared spinner. initOrder, cancleOrder and successOrder show it before posting and hide it
     * in their callbacks; refreshOrder never shows it.
     */
    private SpotsDialog dialog;
    private SimpleDraweeView ownerphoto;
    private TextView owner_name;
    private TextView owner_plate;
    private TextView dd_number;
    private ImageView dd_phone;
    private TextView dd_id;
    private RelativeLayout rl0;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private TextView tv0;
    private ActionButton searchBtn;
    private ActionButton successBtn;
    /**
     * Null until a successful handover fetch or a matching push sets it. initViewStatus(1) and the
     * phone button read its fields.
     */
    private Owner owner;
    /**
     * Optional order from the launching intent. When present, its rent id takes precedence over
     * the stored order id each time idName is resolved.
     */
    private Rent rent;
    /**
     * Order id sent in every request and compared with the order_id of pushed messages. It is
     * re-resolved before each fetch, so it follows rent, or else the stored user.
     */
    private String idName;
    /**
     * It is -1 until the first answer, 0 while no owner has taken the order, and 1 once the owner
     * card is shown. cancleOrder picks its endpoint from it.
     */
    private int orderStatus = -1;

    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        SwitchLayout.getSlideFromLeft(this, false,
                BaseEffects.getLinearInterEffect());
        // The dialog must exist before initDatas, because initOrder shows it at once. Views are
        // found before initClick attaches listeners to them.
        createDialog();
        initView();
        initClick();
        initDatas();
    }

    private void initClick() {
        cancle.setOnClickListener(this);
        dd_phone.setOnClickListener(this);
        successBtn.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    private void initDatas() {
        topwords.setText("电车交接");
        ll_back.setVisibility(View.GONE);
        cancle.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        // The owner rows stay hidden until initViewStatus switches to the owner view.
        rl1.setVisibility(View.GONE);
        rl2.setVisibility(View.GONE);
        // The extras are read before initOrder so that rent is set when idName is chosen. The
        // receiver is registered afterwards, once idName has been assigned.
        getIntentData();
        initOrder();
        registerMessageReceiver();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rent = (Rent) bundle.get("rent");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed. This screen closes only through the flows that start another
        // activity and call ScreenManager.endActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSuccessDlg() {
        ColorDialog dialog = new ColorDialog(this);
        dialog.setTitle("提示");
        dialog.setAnimationEnable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentText("确认成功租车!");
        dialog.setContentText2("如误点,请点击返回;如确认,请点击确定");
        dialog.setContentTv2Size(10);
        // The button labelled "返回" only dismisses the dialog. The one labelled "确定" dismisses it
        // and then calls successOrder.
        dialog.setPositiveListener("返回", new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                dialog.dismiss();
            }
        }).setNegativeListener("确定", new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                dialog.dismiss();
                successOrder();
            }
        }).show();
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        cancle = (TextView) findViewById(R.id.cancle);
        refresh = (TextView) findViewById(R.id.refresh);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        content = (PercentRelativeLayout) findViewById(R.id.content);
        ownerphoto = (SimpleDraweeView) findViewById(R.id.ownerphoto);
        owner_name = (TextView) findViewById(R.id.owner_name);
        owner_plate = (TextView) findViewById(R.id.owner_plate);
        dd_ratingbar = (RatingBar) findViewById(R.id.dd_ratingbar);
        dd_number = (TextView) findViewById(R.id.dd_number);
        dd_phone = (ImageView) findViewById(R.id.dd_phone);
        dd_id = (TextView) findViewById(R.id.dd_id);
        content = (PercentRelativeLayout) findViewById(R.id.content);
        rl0 = (RelativeLayout) findViewById(R.id.rl0);
        tv0 = (TextView) findViewById(R.id.tv0);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        searchBtn = (ActionButton) findViewById(R.id.action_button_waitting);
        successBtn = (ActionButton) findViewById(R.id.action_button_success);
        // Registers with ScreenManager so that the callbacks can close this activity through
        // endActivity.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dd_phone:
                // ACTION_CALL places the call directly rather than opening the dialer. It uses the
                // phone number of the owner loaded by the last fetch or push.
                String phone = "tel:" + owner.getPhone();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
                startActivity(intent);
                break;
            case R.id.action_button_success:
                // The confirm dialog opens only when the stored paizhao is "1". initOrder copies
                // that value from the server, and the receiver sets it on a push. Success or
                // cancel clears it to null.
                if ("1".equals(CONST.getUserInfo().getPaizhao())) {
                    showSuccessDlg();
                } else {
                    showPromptDlg("提示", "您需要等车主上传人车合影才能点击成功租车!");
                }
                break;
            case R.id.refresh:
                // Refresh re-runs the full fetch with the spinner and may switch the view.
                initOrder();
                break;
            case R.id.cancle:
                // Cancel first re-fetches through refreshOrder, so orderStatus is current before
                // cancleOrder chooses which endpoint to call.
                refreshOrder();
                break;
        }
    }

    @Override
    protected void onResume() {
        // CONST.isForeground is true only between onResume and onPause of this screen.
        CONST.isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        CONST.isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver, so no pushes reach the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
    }

    private void cancleOrder() {
        dialog.show();
        RequestParams request = new RequestParams();
        String jiekou = "";
        // Status 0 (no owner yet) uses the waiting-cancel endpoint. Both 1 and the initial -1 use
        // the order-cancel endpoint.
        if (orderStatus == 0) {
            jiekou = "https://api.schoolcar.example/index.php?m=Api&c=Order&a=qx_wait&token=YOUR_API_TOKEN";
        } else {
            jiekou = "https://api.schoolcar.example/index.php?m=Api&c=Order&a=qx_order&token=YOUR_API_TOKEN";
        }
        // The body is built by string concatenation. For idName "88" and lasttime "t" it is
        // {"data":{"order_id":"88", "lasttime":"t"}}.
        String msg = "{\"data\":" +
                "{\"order_id\":\"" + idName + "\", \"lasttime\":\"" + CONST.getUserInfo().getLasttime() + "\"}}";

        request.put("msg", msg);
        XFKJRequestClient.xfkjPost(jiekou, request, CancleOrderResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof CancleOrderResponse) {
                    CancleOrderResponse cancleRep = (CancleOrderResponse) response;
                    if (cancleRep.getStatus().equals("success")) {
                        // Only when an owner was loaded is the stored user reset. dingdan and
                        // paizhao become null, the rent id (if any) becomes the order id, and the
                        // owner id is kept.
                        if (owner != null) {
                            User user = CONST.getUserInfo();
                            user.setDingdan(null);
                            if (rent != null) {
                                user.setOrder_id(rent.getRent_id());
                                idName = rent.getRent_id();
                            } else {
                                idName = user.getOrder_id();
                            }
                            user.setOrder_oid(owner.getId());
                            user.setPaizhao(null);
                            CONST.saveUserInfo(user);
                        }
                        // Returns to MainActivity with join=1 and ends this screen. The spinner is
                        // dismissed after that.
                        Intent intent = new Intent(JoinActivity.this, MainActivity.class);
                        intent.putExtra("join", 1);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(JoinActivity.this);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // "fail" only shows the server message. "shibai" also clears the session
                        // and opens LoginActivity. Any other status just hides the spinner.
                        if ("fail".equals(cancleRep.getStatus())) {
                            MyToast.makeTextToast(BaseApplication.mContext, cancleRep.getMsg(), CONST.Toast_Show_Time).show();
                        } else if ("shibai".equals(cancleRep.getStatus())) {
                            MyToast.makeTextToast(BaseApplication.mContext, cancleRep.getMsg(), CONST.Toast_Show_Time).show();
                            CONST.clearUserInfo();
                            CONST.setUserIsLogin(false);
                            startActivity(new Intent(JoinActivity.this, LoginActivity.class));
                            ScreenManager.getInstance().endActivity(JoinActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    // The error text is read as JSON with status and msg. If it does not parse, or
                    // either key is missing, the JSONException is printed and no toast appears.
                    // For any parsed status the message is shown, and "shibai" also logs out.
                    JSONObject obj = new JSONObject(error);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if ("fail".equals(status)) {

                    } else if ("shibai".equals(status)) {
                        CONST.clearUserInfo();
                        CONST.setUserIsLogin(false);
                        startActivity(new Intent(JoinActivity.this, LoginActivity.class));
                        ScreenManager.getInstance().endActivity(JoinActivity.this);
                    }
                    MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void successOrder() {
        dialog.show();
        RequestParams request = new RequestParams();
        // Same msg shape as in cancleOrder: the current idName plus the stored lasttime.
        String msg = "{\"data\":" +
                "{\"order_id\":\"" + idName + "\", \"lasttime\":\"" + CONST.getUserInfo().getLasttime() + "\"}}";

        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Order&a=rend_car&token=YOUR_API_TOKEN", request, SuccessOrderResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof SuccessOrderResponse) {
                    SuccessOrderResponse sucessRep = (SuccessOrderResponse) response;
                    if (sucessRep.getStatus().equals("success")) {
                        // Rent status goes back to 0 and paizhao is cleared before MainActivity
                        // opens with join=0.
                        CONST.setUserRentStatus(0);
                        User user = CONST.getUserInfo();
                        user.setPaizhao(null);
                        CONST.saveUserInfo(user);
                        Intent intent = new Intent(JoinActivity.this, MainActivity.class);
                        intent.putExtra("join", 0);
                        startActivity(intent);
                        ScreenManager.getInstance().endActivity(JoinActivity.this);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        // "shibai" logs out and opens LoginActivity. Every other non-success
                        // status only shows the server message.
                        if ("shibai".equals(sucessRep.getStatus())) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MyToast.makeTextToast(BaseApplication.mContext, sucessRep.getMsg(), CONST.Toast_Show_Time).show();
                            CONST.clearUserInfo();
                            CONST.setUserIsLogin(false);
                            startActivity(new Intent(JoinActivity.this, LoginActivity.class));
                            ScreenManager.getInstance().endActivity(JoinActivity.this);
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MyToast.makeTextToast(BaseApplication.mContext, sucessRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(error);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    // Only a "fail" error body resets the rent status and shows its message. Other
                    // statuses close the spinner silently.
                    if ("fail".equals(status)) {
                        CONST.setUserRentStatus(0);
                        MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initOrder() {
        dialog.show();
        // The rent id wins over the stored order id. The chosen value is also written back into
        // the user on success.
        if (rent != null) {
            idName = rent.getRent_id();
        } else {
            idName = CONST.getUserInfo().getOrder_id();
        }
        RequestParams request = new RequestParams();
        String msg = "{\"data\":" +
                "{\"order_id\":\"" + idName + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Order&a=jiaojie&token=YOUR_API_TOKEN", request,
                InitOrderResponse.class,
                new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response instanceof InitOrderResponse) {
                            InitOrderResponse initRep = (InitOrderResponse) response;
                            if (initRep.getStatus().equals("success")) {
                                // On success the owner is stored, and the user record keeps the
                                // owner id, the order id and the owner's paizhao before the owner
                                // view is drawn.
                                owner = initRep.getContent();
                                User user = CONST.getUserInfo();
                                user.setOrder_oid(owner.getId());
                                user.setOrder_id(idName);
                                user.setPaizhao(owner.getPaizhao());
                                CONST.saveUserInfo(user);
                                orderStatus = 1;
                                initViewStatus(orderStatus);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // A non-success status in a normal response only shows a toast;
                                // the view keeps its previous state.
                                MyToast.makeTextToast(BaseApplication.mContext, initRep.getMsg(), CONST.Toast_Show_Time).show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject obj = new JSONObject(error);
                            String status = obj.getString("status");
                            // A "fail" error body is taken as "no owner yet" and switches to the
                            // waiting view. Other statuses leave the view as it was.
                            if ("fail".equals(status)) {
                                if (rent != null) {
                                    idName = rent.getRent_id();
                                } else {
                                    idName = CONST.getUserInfo().getOrder_id();
                                }
                                orderStatus = 0;
                                initViewStatus(orderStatus);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs the same query as initOrder but without the spinner, and does not write the order id
     * into the user. After a response, or a "fail" error, it always chains into cancleOrder, which
     * shows the spinner itself.
     */
    private void refreshOrder() {
        if (rent != null) {
            idName = rent.getRent_id();
        } else {
            idName = CONST.getUserInfo().getOrder_id();
        }
        RequestParams request = new RequestParams();
        String msg = "{\"data\":" +
                "{\"order_id\":\"" + idName + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Order&a=jiaojie&token=YOUR_API_TOKEN", request,
                InitOrderResponse.class,
                new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response instanceof InitOrderResponse) {
                            InitOrderResponse initRep = (InitOrderResponse) response;
                            if (initRep.getStatus().equals("success")) {
                                owner = initRep.getContent();
                                User user = CONST.getUserInfo();
                                user.setOrder_oid(owner.getId());
                                user.setPaizhao(owner.getPaizhao());
                                CONST.saveUserInfo(user);
                                orderStatus = 1;
                                initViewStatus(orderStatus);
                                // Whether or not the fetch succeeded, cancelling follows. Only
                                // orderStatus differs, and it decides the endpoint.
                                cancleOrder();
                            } else {
                                cancleOrder();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        try {
                            JSONObject obj = new JSONObject(error);
                            String status = obj.getString("status");
                            if ("fail".equals(status)) {
                                if (rent != null) {
                                    idName = rent.getRent_id();
                                } else {
                                    idName = CONST.getUserInfo().getOrder_id();
                                }
                                orderStatus = 0;
                                initViewStatus(orderStatus);
                                cancleOrder();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initViewStatus(int mark) {
        // Mark 0 shows the waiting text and search button. Any other mark shows the owner card and
        // needs owner to be non-null, since its fields are read directly.
        if (mark == 0) {
            content.setVisibility(View.GONE);
            successBtn.hide();
            searchBtn.show();
            tv0.setText("正在通知车主,请等待响应......");
            tv0.setTextColor(getResources().getColor(R.color.black));
        } else {
            tv0.setText("您的订单已被抢,爱车正在送来的路上.");
            tv0.setTextColor(getResources().getColor(R.color.action_bg_stop));
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            searchBtn.hide();
            successBtn.show();
            // A null or empty avatar uses the built-in mipmap image. Otherwise Fresco loads the
            // URI into the SimpleDraweeView.
            String profilePhoto = "";
            if (owner != null && owner.getAvatar() != null) {
                profilePhoto = owner.getAvatar();
            }

            if (!"".equals(profilePhoto)) {
                ownerphoto.setImageURI(Uri.parse(profilePhoto));
            } else {
                ownerphoto.setImageResource(R.mipmap.touxinag);
            }

            if (owner.getName() == null && "".equals(owner.getName())) {
                owner_name.setText("");
            } else {
                owner_name.setText(owner.getName());
            }
            owner_plate.setText(owner.getCar_name());
            // A null, empty, "null" or "NULL" rating shows 0 stars. Otherwise the text is parsed
            // as a float, so "4.5" gives 4.5 stars.
            if (owner.getXing() == null) {
                dd_ratingbar.setStar(0.0f);
            } else if ("".equals(owner.getXing())) {
                dd_ratingbar.setStar(0.0f);
            } else if ("null".equals(owner.getXing())) {
                dd_ratingbar.setStar(0.0f);
            } else if ("NULL".equals(owner.getXing())) {
                dd_ratingbar.setStar(0.0f);
            } else {
                float number = Float.valueOf(owner.getXing());
                dd_ratingbar.setStar(number);
            }
            // The order count uses the same four empty forms, which show "0单". Otherwise the value
            // gets the suffix, so "12" shows "12单".
            if (owner.getDingdan() == null) {
                dd_number.setText("0单");
            } else if ("".equals(owner.getDingdan())) {
                dd_number.setText("0单");
            } else if ("null".equals(owner.getDingdan())) {
                dd_number.setText("0单");
            } else if ("NULL".equals(owner.getDingdan())) {
                dd_number.setText("0单");
            } else {
                dd_number.setText(owner.getDingdan() + "单");
            }
            // The order-number row is shown only when order_sn is non-null.
            if (owner.getOrder_sn() != null) {
                dd_id.setVisibility(View.VISIBLE);
                dd_id.setText("订单号 :" + owner.getOrder_sn());
            } else {
                dd_id.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only on MESSAGE_RECEIVED_ACTION whose message is "sendorder", with the extras holding a
     * JSON object. Content "2" for the current order fills in the owner card. Any other content
     * for the current order marks paizhao as "1" and re-fetches. Invalid JSON or a missing key is
     * printed and changes nothing.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONST.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(CONST.KEY_MESSAGE);
                String extras = intent.getStringExtra(CONST.KEY_EXTRAS);
                try {
                    if ("sendorder".equals(messge)) {
                        JSONObject object = new JSONObject(extras);
                        if ("2".equals(object.getString("content"))) {
                            if (idName.equals(object.getString("order_id"))) {
                                // All ten fields are read with getString, so one missing key
                                // aborts the whole message before any state changes.
                                Owner owner = new Owner();
                                owner.setId(object.getString("id"));
                                owner.setPhone(object.getString("phone"));
                                owner.setName(object.getString("name"));
                                owner.setIdcard(object.getString("idcard"));
                                owner.setAvatar(object.getString("avatar"));
                                owner.setStatus(object.getString("status"));
                                owner.setCar_name(object.getString("car_name"));
                                owner.setXing(object.getString("xing"));
                                owner.setDingdan(object.getString("dingdan"));
                                owner.setOrder_sn(object.getString("order_sn"));
                                // The user order status is set to 1 before the card is drawn
                                // through setCostomMsg.
                                CONST.setUserOrderStatus(1);
                                setCostomMsg(owner);
                            }
                        } else {
                            boolean isPaizhao = false;
                            // This guard reacts only while the stored paizhao is null or "0". A
                            // repeated push after it becomes "1" neither re-fetches nor prompts
                            // again.
                            if (CONST.getUserInfo().getPaizhao() == null || "0".equals(CONST.getUserInfo().getPaizhao())) {
                                isPaizhao = true;
                            }
                            if (idName.equals(object.getString("order_id"))&&isPaizhao) {
                                User user = CONST.getUserInfo();
                                user.setPaizhao("1");
                                CONST.saveUserInfo(user);
                                // The re-fetch copies the server's paizhao back into the user, and
                                // the prompt tells the user the success button can now be used.
                                initOrder();
                                showPromptDlg("提示", "拍照上传成功,可以点击成功租车按钮进行下一步.");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //注册
    public void registerMessageReceiver() {
        // The null check makes registration happen once per activity, even if called again.
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(CONST.MESSAGE_RECEIVED_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        }
    }

    private void showPromptDlg(String title, String content) {
        PromptDialog dialog = new PromptDialog(this);
        // A modal prompt whose single "好的" button dismisses it. Back and outside touches do not
        // close it.
        dialog.setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText(title)
                .setContentText(content)
                .setPositiveListener("好的", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setPaizhao() {
        // Clears the stored paizhao, as the success and cancel flows also do.
        User user = CONST.getUserInfo();
        user.setPaizhao(null);
        CONST.saveUserInfo(user);
    }

    private void setCostomMsg(Object content) {
        // Acts only on an Owner argument. It re-resolves idName and stores the owner id; the order
        // id is stored only when rent is present. It then sets status 1 and draws the owner card.
        if (content instanceof Owner) {
            owner = (Owner) content;
            User user = CONST.getUserInfo();
            if (rent != null) {
                user.setOrder_id(rent.getRent_id());
                idName = rent.getRent_id();
            } else {
                idName = user.getOrder_id();
            }
            user.setOrder_oid(owner.getId());
            CONST.saveUserInfo(user);
            orderStatus = 1;
            initViewStatus(orderStatus);
        }
    }

}
