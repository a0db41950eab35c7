/*
 * Settings screen with a title, a back button, entries for changing the password and for the about
 * page, and an exit button that logs out. Login state lives in CONST, where a vehicle owner and a
 * renter each have their own flag and stored info. Exit clears whichever account is logged in,
 * opens ChoiceActivity and ends this screen through ScreenManager. onCreate must bind the views
 * before wiring clicks or setting text, since both use those fields.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.utils.ScreenManager;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView topwords,exit;
    private LinearLayout ll_back;
    private RelativeLayout ll_change,ll_about;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SwitchLayout.getSlideFromLeft(this,false,BaseEffects.getLinearInterEffect());//切换effect
        initView();
        initClick();
        initDatas();
    }

    private void initClick() {
        exit.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_change.setOnClickListener(this);
        ll_about.setOnClickListener(this);
    }

    private void initDatas() {
        topwords.setText("设置");
    }

    private void initView() {
        topwords= (TextView) findViewById(R.id.top_tv);
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        exit= (TextView) findViewById(R.id.exit);
        ll_change= (RelativeLayout) findViewById(R.id.ll_change);
        ll_about= (RelativeLayout) findViewById(R.id.ll_about);
        // Registering with ScreenManager here lets the later endActivity calls close this screen.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_change:
                // The password page opens only when one of the two account types is logged in;
                // otherwise the click does nothing.
                if(CONST.getOwnerUserIsLogin()||CONST.getUserIsLogin()){
                    startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));//修改密码
                }
                break;
            case R.id.ll_about:
                startActivity(new Intent(SettingsActivity.this,AboutActivity.class));//关于我们页面
                break;
            case R.id.exit:
                // The owner flag is checked first, so if both flags were true only the owner state
                // would be cleared.
                if(CONST.getOwnerUserIsLogin()){//车主用户退出
                    initOwnerInfo();
                }else if(CONST.getUserIsLogin()){//求租方用户退出
                    initUserInfo();
                }
                // ChoiceActivity opens and this screen ends even when nobody was logged in.
                startActivity(new Intent(SettingsActivity.this,ChoiceActivity.class));
                ScreenManager.getInstance().endActivity(SettingsActivity.this);
                break;
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(SettingsActivity.this);
                break;
        }
    }

    private void initUserInfo() {
        CONST.setUserIsLogin(false);
        CONST.clearUserInfo();
    }

    private void initOwnerInfo() {
        CONST.clearOwnerInfo();
        CONST.setOwnerUserIsLogin(false);
    }
}
