/*
 * Referral screen that loads the logged-in user's share data, which holds the invite count, a
 * share URL and an image URL, and lets the user share it, preview the image or save it to storage.
 * onCreate builds the progress dialog first, binds views and clicks, then styles the reward text,
 * starts ShareSDK and posts the request. The share field is filled only by a successful response
 * and is read later by the share, preview and download clicks. A failed or unsuccessful response
 * dismisses the dialog, ends the screen and shows a toast. ShareSDK is started in initDatas and
 * stopped in onDestroy.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Share;
import com.zalmebex.schoolcar.model.response.ShareResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.utils.thread.ThreadPool;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.net.URL;

import sharesdk.onekeyshare.OnekeyShare;
import sharesdk.onekeyshare.OnekeyShareTheme;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private UIButton shareBtn, downloadBtn;
    private TextView share_tv, shareImgBtn, num;
    private LinearLayout ll_back;
    private TextView topwords;
    private SimpleDraweeView img_share;
    private RelativeLayout rl_shareimg;
    private ImageView close;
    /**
     * The dialog cannot be cancelled by touch or back, so it stays up until one of the request
     * callbacks dismisses it.
     */
    private SpotsDialog dialog;
    /**
     * Null until a response with status "success" arrives.
     */
    private Share share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());//切换effect
        // The dialog must exist before initDatas, because initShareData calls dialog.show().
        createDialog();
        initView();
        initClick();
        initDatas();
    }

    private void initShareSDK() {
        ShareSDK.initSDK(this);
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        shareImgBtn.setOnClickListener(this);
        rl_shareimg.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
    }

    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void initDatas() {
        topwords.setText("推荐有奖");
        setShareTv();
        Utils.setTopViewWH(img_share, 0.65f, 2, 0);
        initShareSDK();
        initShareData();
    }

    private void initShareData() {
        RequestParams request = new RequestParams();
        // The request is sent, and the dialog shown, only when user info exists. share is set only
        // by a successful response.
        if(CONST.getUserInfo() != null) {
            dialog.show();
            // The message is a JSON string built by concatenation; for a user id of 42 it becomes
            // {"data":{"uid":"42"}}.
            String userData = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\"}}";
            request.put("msg",userData);
            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Complaint&a=index&token=YOUR_API_TOKEN",//
                    request,//
                    ShareResponse.class,//
                    new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {
                            if (response instanceof ShareResponse) {
                                ShareResponse shareRep = (ShareResponse) response;
                                // Any status other than "success" ends this screen and shows the
                                // server's own message in a toast.
                                if (shareRep.getStatus().equals("success")) {
                                    share = shareRep.getContent();
                                    // The invite count is shown only after data arrives, so the
                                    // num view keeps its layout text until then.
                                    initNum(share.getNum());
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    ScreenManager.getInstance().endActivity(ShareActivity.this);
                                    MyToast.makeTextToast(BaseApplication.mContext, shareRep.getMsg(), CONST.Toast_Show_Time).show();
                                }
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ScreenManager.getInstance().endActivity(ShareActivity.this);
                            MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
                        }
                    });
        }
    }


    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        shareBtn = (UIButton) findViewById(R.id.shareBtn);
        downloadBtn = (UIButton) findViewById(R.id.downloadBtn);
        share_tv = (TextView) findViewById(R.id.share_tv);
        shareImgBtn = (TextView) findViewById(R.id.shareImgBtn);
        num = (TextView) findViewById(R.id.num);
        img_share = (SimpleDraweeView) findViewById(R.id.img_share);
        rl_shareimg = (RelativeLayout) findViewById(R.id.rl_shareimg);
        close = (ImageView) findViewById(R.id.close);
        ScreenManager.getInstance().pushActivity(this);
    }

    private void setPhoto(String url) {
        img_share.setImageURI(Uri.parse(url));
    }

    private void saveImg(String url) {
        // Opening the URL and decoding the image run on the ThreadPool, off the UI thread; any
        // exception is only printed and the user gets no feedback.
        ThreadPool.getInstances().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(url).openStream();
                    Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
                    // The file is always written as shareimg.png in CONST.sharePath, whatever the
                    // source URL.
                    Utils.setPicToView(CONST.sharePath, "shareimg.png", tmpBitmap);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setShareTv() {
        String value1 = "送给";
        String value2 = "10";
        String value3 = "个朋友校米大礼包，您也将获得";
        String value4 = "10";
        String value5 = "元代金劵奖励";
        String content = value1 + value2 + value3 + value4 + value5;
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The colour spans use character offsets into the joined string: value1 "送给" takes 2 chars
        // and value2 "10" takes 2, so this span covers [2,4).
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.share_number_bg)), value1.length(), value1.length() + value2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // value3 is 14 chars, so the second "10" starts at 2+2+14=18 and this span covers [18,20).
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.share_number_bg)), value1.length() + value2.length() + value3.length(), value1.length() + value2.length() + value3.length() + value4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        share_tv.setText(builder);
    }

    private void initNum(String content) {
        String value1 = "已邀请";
        String value3 = "人";
        String content1 = value1 + content + value3;
        SpannableStringBuilder builder = new SpannableStringBuilder(content1);
        // Only the count is coloured; for content "5" the text is "已邀请5人" and the span covers
        // [3,4).
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.share_number_bg)), value1.length(), value1.length() + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        num.setText(builder);
    }

    public void showShare(Context context, String platformToShare, boolean showContentEdit) {
        OnekeyShare oks = new OnekeyShare();
        // Silent mode skips the edit page, so passing showContentEdit=true shows the editor before
        // sending.
        oks.setSilent(!showContentEdit);
        // A null platform leaves the choice to the user in the share dialog, which is how onClick
        // calls it.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("校米租车");
        oks.setTitleUrl(share.getUrl());
        oks.setText("点击领取10元大礼包,开启便捷租车之旅！");
        // The image is attached only when the response carried an image URL.
        if (share.getEwm() != null) {
            oks.setImageUrl(share.getEwm());
        }
        oks.setUrl(share.getUrl());
        oks.setComment("点击领取10元大礼包,开启便捷租车之旅！");
        oks.setSite("校米租车");
        oks.setSiteUrl(share.getUrl());
        oks.setVenueName("校米租车");
        oks.setVenueDescription("点击领取10元大礼包,开启便捷租车之旅！");
        oks.show(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping ShareSDK here pairs with initSDK in initDatas.
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Hides the image preview overlay that shareImgBtn shows.
                rl_shareimg.setVisibility(View.GONE);
                break;
            case R.id.shareBtn:
                showShare(ShareActivity.this, null, true);
                break;
            case R.id.shareImgBtn:
                // The image URL is loaded into img_share as a URI, then the overlay is made
                // visible.
                setPhoto(share.getEwm());
                rl_shareimg.setVisibility(View.VISIBLE);
                break;
            case R.id.downloadBtn:
                // Download is ignored until share data has loaded.
                if(share != null) {
                    saveImg(share.getEwm());
                }
                break;
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(ShareActivity.this);
                break;
        }
    }
}
