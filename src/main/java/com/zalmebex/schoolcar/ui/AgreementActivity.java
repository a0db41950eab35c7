/*
 * Shows one web page in a WebView, chosen by the from value in the launching intent. Cases 2, 3
 * and 4 and every other value load fixed pages for fees, voucher rules, vehicle types and the
 * agreement, while cases 5 and 6 load the URL and title of an ad. onCreate reads the intent, binds
 * views, shows the progress dialog, picks the URL and title, then sets up the WebView and loads
 * the page. The dialog must exist before setUrlAndTitle runs, because the ad branches dismiss it
 * when no ad is present.
 */
package com.zalmebex.schoolcar.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.AD;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;

import dmax.dialog.SpotsDialog;

/**
 * 项目名称：校米
 * 包名：com.zalmebex.schoolcar.ui
 */
public class AgreementActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;//Web容器
    private TextView topwords;//顶部文字
    private LinearLayout ll_back;//返回布局
    private SpotsDialog dialog;//进度条

    private String pageUrl; //请求地址
    //2=计费标准,3=代金券使用规则,4=车型介绍,5=启动页广告,6=活动中心,其它=协议详情
    private int from=-1; //标记
    private AD ad;//广告对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        getIntentData();
        initView();
        // Shows the dialog at once. It is dismissed as soon as the page starts loading, or when the
        // screen closes for want of an ad.
        createDialog();
        initClick();
        initDatas();
        setWebviewAtt();
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so extras without from fall through to the
            // agreement page. from stays -1 only when there are no extras at all, which gives the
            // same page.
            from = bundle.getInt("from");
            // Reads back the ad placed in the extras, such as the one the activity list sends; it
            // is null when none was passed.
            ad= (AD) bundle.get("ad");
        }
    }

    /**
     * 绑定监听器
     */
    private void initClick() {
        ll_back.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        setUrlAndTitle();
    }

    /**
     * 设置url和标题
     */
    private void setUrlAndTitle() {
        if (from==2) {
            topwords .setText("计费标准");
            pageUrl = "http://m.campusride.example/Web-sfbz_app.shtml";
        }else if (from==3) {
            topwords .setText("代金券使用规则");
            pageUrl = "http://m.campusride.example/web-voucher_gz_app.shtml";
        }else if (from==4) {
            pageUrl = "http://m.campusride.example/web-cxjs_app.shtml";
            topwords .setText("车型介绍");
        }else if (from==5) {
            // Case 5 takes the ad from the shared CONST store rather than from the intent.
            if (CONST.getAD()!=null) {
                pageUrl =CONST.getAD().getUrl();
                topwords .setText(CONST.getAD().getTitle());
            }else {
                // Without an ad there is nothing to show, so the screen is closed and pageUrl is left
                // unset.
                dialog.dismiss();
                ScreenManager.getInstance().endActivity(AgreementActivity.this);
            }

        }else if (from==6) {
            // Case 6 uses the ad carried in the intent.
            if (ad!=null) {
                pageUrl =ad.getUrl();
                topwords .setText(ad.getTitle());
            }else {
                dialog.dismiss();
                ScreenManager.getInstance().endActivity(AgreementActivity.this);
            }

        }else {
            // Every other from value, including 0 and -1, shows the agreement page.
            pageUrl = "http://m.campusride.example/xy-app.shtml";
            topwords .setText("协议详情");
        }
    }

    /**
     * 创建dialog
     */
    private void createDialog() {
        dialog=new SpotsDialog(this,R.style.Custom);
        dialog.show();
    }

    /**
     * 设置Webview的一些属性
     */
    private void setWebviewAtt() {
        // On API 19 and up the layout algorithm is set twice; the later call wins, so the final
        // value is NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // Links clicked inside the page load in this same WebView; returning true tells the
        // WebView the load was handled here.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (dialog!=null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is dismissed as soon as loading begins rather than when it ends, and
                // onPageFinished calls dismiss again.
                if (dialog!=null){
                    dialog.dismiss();
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(XFKJRequestClient.target(pageUrl));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        webView = (WebView) findViewById(R.id.webview);

        // Registers this activity with ScreenManager, whose endActivity is used for the back tap
        // and for the no-ad cases.
        ScreenManager.getInstance().pushActivity(AgreementActivity.this);
    }


    /**
     * 所有的监听响应器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(AgreementActivity.this);
                break;
            default:
                break;
        }
    }
}
