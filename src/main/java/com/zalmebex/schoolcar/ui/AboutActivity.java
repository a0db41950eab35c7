/*
 * Shows an about screen with a title and the app's version name read from the package manager, and
 * reacts to two taps: one places a phone call, the other returns through ScreenManager. onCreate
 * inflates the layout, binds views, attaches listeners, then fills text. Each later step uses
 * fields set by initView, so that order must hold.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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

/**
 * 项目名称：校米
 * 包名：com.zalmebex.schoolcar.ui
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView topwords;//顶部文字
    private TextView tv_version_num;//版本号
    private LinearLayout ll_back;//返回布局
    private RelativeLayout ll_phone;//联系校米布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Plays the slide-in-from-left entrance effect on this activity once the content view is
        // set.
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        initView();
        initClick();
        initDatas();
    }

    /**
     * 绑定监听器
     */
    private void initClick() {
        ll_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        topwords.setText("关于校米");
        tv_version_num.setText(getVersion());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        tv_version_num = (TextView) findViewById(R.id.tv_version_num);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_phone = (RelativeLayout) findViewById(R.id.ll_phone);
        // Registers this activity with ScreenManager, which the back tap later uses through
        // endActivity.
        ScreenManager.getInstance().pushActivity(AboutActivity.this);
    }


    /**
     * 所有的监听响应器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phone:
                String phone="tel:"+"400-000-0000";
                // ACTION_CALL dials at once rather than opening the dialer, which on Android needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(
                        Intent.ACTION_CALL, Uri.parse(phone));
                startActivity(intent);
                break;
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(AboutActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前客户端版本信息
     */
    private String getVersion() {
        String versionName;
        try {
            // Looks up this app's own package with flags 0, so only basic PackageInfo fields such
            // as versionName are filled.
            PackageInfo pi = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to a fixed label so the version field is never left unset when the lookup
            // fails.
            versionName = "Unknow";
        }
        return versionName;
    }

    /**
     * 清除登录信息
     */
    private void initOwnerInfo() {
        CONST.clearOwnerInfo();
        CONST.setOwnerUserIsLogin(false);
    }
}
