/*
 * Shows a payment-success screen, resets two user flags, and fills in trip, payment and balance
 * text from the passed order when the launching intent asks for it. onCreate reads the intent
 * extras first, then binds views, attaches listeners, fills text and saves the flags, so initDatas
 * can rely on isSuccess, pay and the views being set. The header back controls are hidden and the
 * hardware back key is swallowed, which leaves the ok button as the visible way out. The ok button
 * clears the flags again, sets result code 1235 when from is 1 or 2, and closes the screen through
 * ScreenManager.
 */
package com.zalmebex.schoolcar.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.PayOrder;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.view.UIButton;

public class PaySuccessActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView topwords,tv_route,tv_pay,tv_kouchu,tv_balance;
    private LinearLayout ll_back;
    private ImageView back;
    private UIButton ok;
    /**
     * Stays -1 when no extras bundle arrives; a bundle without the "from" key gives 0 from getInt,
     * and neither value sets a result on close.
     */
    private int from=-1;
    /**
     * Set only from the "fromMain" extra; when false, the trip and balance views keep their layout
     * text and tv_kouchu stays visible.
     */
    private boolean isSuccess=false;
    private PayOrder pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        getIntentData();
        initView();
        initClick();
        initDatas();
        setInit();
    }
    /**
     * Runs after initDatas and reloads the user from CONST, so both flags are saved as "0"
     * whatever initDatas wrote.
     */
    private void setInit() {
        User user=CONST.getUserInfo();
        user.setDingdan("0");
        user.setJiaoche("0");
        CONST.saveUserInfo(user);
    }

    private void getIntentData(){
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            isSuccess=bundle.getBoolean("fromMain");
            from=bundle.getInt("from");
            // The "payOrder" extra must be present whenever "fromMain" is true, because initDatas
            // reads pay without a check in that case.
            pay=(PayOrder) bundle.get("payOrder");
        }
    }
    private void initClick() {
        ll_back.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    private void initDatas() {
        topwords.setText("支付成功");
        back.setVisibility(View.GONE);
        ll_back.setVisibility(View.GONE);
        User user=CONST.getUserInfo();
        user.setDingdan("0");
        CONST.saveUserInfo(user);
        if(isSuccess){
            tv_kouchu.setVisibility(View.GONE);
            String route="您本次行程"+pay.getUtime();
            tv_route.setText(route);
            String ps=pay.getXiangqing()+",支付完成!";
            tv_pay.setText(ps);
            String balance="账户结余"+pay.getYuer()+"元";
            tv_balance.setText(balance);
        }

    }

    private void initView() {
        topwords=(TextView) findViewById(R.id.top_tv);
        ll_back=(LinearLayout) findViewById(R.id.ll_back);
        back=(ImageView) findViewById(R.id.back);
        tv_pay=(TextView) findViewById(R.id.tv_pay);
        tv_route=(TextView) findViewById(R.id.tv_route);
        tv_kouchu=(TextView) findViewById(R.id.tv_kouchu);
        tv_balance=(TextView) findViewById(R.id.tv_balance);
        ok=(UIButton) findViewById(R.id.ok);
        // Registering here lets ScreenManager.endActivity in onClick close this activity.
        ScreenManager.getInstance().pushActivity(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from skipping the flag reset and result code done
        // in onClick; every other key goes to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {
                User user=CONST.getUserInfo();
                user.setDingdan("0");
                user.setJiaoche("0");
                CONST.saveUserInfo(user);
                // Only callers that pass from as 1 or 2 receive result 1235; any other value
                // finishes with no explicit result.
                if(from==1||from==2){
                    setResult(1235);
                }
                ScreenManager.getInstance().endActivity(this);
                break;
            }
            case R.id.ok: {
                User user=CONST.getUserInfo();
                user.setDingdan("0");
                user.setJiaoche("0");
                CONST.saveUserInfo(user);
                if(from==1||from==2){
                    setResult(1235);
                }
                ScreenManager.getInstance().endActivity(this);
                break;
            }
            default:
                break;
        }
    }

}
