/*
 * Startup screen that loads reference data through a fixed chain of requests before leaving: car
 * types, then rental times, then recommendations. Each result is saved through CONST, and each
 * success starts the next request. After the last one, setUpdate compares the stored version with
 * the installed one and, after a delay, mHandler opens either the guide or the choice screen. Any
 * failure or non-success status shows the refresh label and a toast. Tapping the label hides it
 * and restarts the chain from the first request.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.response.ADResponse;
import com.zalmebex.schoolcar.model.response.CarModelResponse;
import com.zalmebex.schoolcar.model.response.TimesResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;

import com.loopj.android.http.RequestParams;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private boolean isFirstIn = false;
    /**
     * Delayed navigation messages are handled here: GO_HOME opens the choice screen and GO_GUIDE
     * opens the guide.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONST.GO_HOME:
                    goChoice();
                    break;

                case CONST.GO_GUIDE:
                    goGuide();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextView refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        initDatas();
        initClick();
        initCARMoelList();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending navigation message so it cannot start a screen after this activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initClick() {
        refresh.setOnClickListener(this);
    }

    private void initView() {
        refresh = (TextView) findViewById(R.id.refresh);
    }

    private void initDatas() {
        // The retry label is hidden at startup and shown only when a request in the chain fails.
        refresh.setVisibility(View.GONE);
    }

    private void goChoice() {
        Intent i = new Intent(SplashActivity.this, ChoiceActivity.class);
        startActivity(i);
        // Ends the splash after starting the next screen, so it does not stay behind it.
        ScreenManager.getInstance().endActivity(this);
    }

    //车型列表
    private void initCARMoelList() {
        RequestParams request = new RequestParams();
        XFKJRequestClient.xfkjPost("https://api.carhire.example/index.php?m=Api&c=Owner&a=get_car_type&token=YOUR_API_TOKEN",
                request, CarModelResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof CarModelResponse) {
                    CarModelResponse carRep = (CarModelResponse) response;
                    if (carRep.getStatus().equals("success")) {
                        CONST.saveCarModelList(carRep.getContent());

                        // The next request starts only after the car types are saved; every step
                        // of the chain follows this pattern.
                        initTimeList();
                    } else {
                        refresh.setVisibility(View.VISIBLE);
                        MyToast.makeTextToast(BaseApplication.mContext, carRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                refresh.setVisibility(View.VISIBLE);
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }

        });
    }

    //获得初始化接单时间
    private void initTimeList() {
        RequestParams request = new RequestParams();
        XFKJRequestClient.xfkjPost("https://api.carhire.example/index.php?m=Api&c=Order&a=get_rent_time&token=YOUR_API_TOKEN",
                request, TimesResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof TimesResponse) {
                    TimesResponse timesRep = (TimesResponse) response;
                    if (timesRep.getStatus().equals("success")) {
                        CONST.saveInitTimeList(timesRep.getContent());

                        initAD();
                    } else {
                        refresh.setVisibility(View.VISIBLE);
                        MyToast.makeTextToast(BaseApplication.mContext, timesRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                refresh.setVisibility(View.VISIBLE);
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }

        });
    }

    //推荐界面
    private void initAD() {
        RequestParams request = new RequestParams();
        XFKJRequestClient.xfkjPost("https://api.carhire.example/index.php?m=Api&c=Activity&a=tuijian&token=YOUR_API_TOKEN",
                request, ADResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof ADResponse) {
                    ADResponse adRep = (ADResponse) response;
                    if (adRep.getStatus().equals("success")) {
                        CONST.saveAD(adRep.getContent());

                        setUpdate();
                    } else {
                        refresh.setVisibility(View.VISIBLE);
                        MyToast.makeTextToast(BaseApplication.mContext, adRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                refresh.setVisibility(View.VISIBLE);
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }

        });
    }

    //第一次使用
    private void goGuide() {
        Intent i = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(i);
        ScreenManager.getInstance().endActivity(this);
    }

    private void setUpdate() {
        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // If nothing is stored yet, "1.0.0" is assumed. For example, a stored "1.0.0" with
        // installed "1.2" writes isFirstIn true and version "1.2"; if the versions match, nothing
        // new is written.
        String version = preferences.getString("version", "1.0.0");
        // 版本更新
        if (!version.equals(getVersion())) {
            editor.putBoolean("isFirstIn", true);
            editor.putString("version", getVersion());
        }
        editor.commit();

        // The default is true and this class never writes false, so the guide is chosen unless a
        // false value was stored elsewhere.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(CONST.GO_HOME, CONST.SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(CONST.GO_GUIDE, CONST.SPLASH_DELAY_MILLIS);
        }

        // The activity is registered with ScreenManager only after the whole chain succeeds.
        ScreenManager.getInstance().pushActivity(this);
    }

    private String getVersion() {
        // If the package lookup fails, "Unknow" is returned; it differs from any stored version,
        // so the first-run flag is set.
        String version = "Unknow";
        try {
            PackageManager manager = getApplicationContext()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(getApplicationContext()
                    .getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                // Hides the label and restarts the chain from the car-type request, even if later
                // steps had succeeded before.
                refresh.setVisibility(View.GONE);
                initCARMoelList();
                break;
            default:
                break;
        }
    }
}
