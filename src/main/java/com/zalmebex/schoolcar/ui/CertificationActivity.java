/*
 * Lets a signed-in user submit six identity photos for verification, and shows the status of
 * photos already submitted. On start it asks the server for existing verification info. If it
 * finds some, it shows the audit status and the stored photos; if not, it shows six photo pickers
 * and a submit button. Each picker records a slot code in fromImg and opens a gallery/camera
 * popup. The CropHandler callbacks then write the returned bitmap to a fixed file under
 * CONST.infoPath and set a matching static CONST flag. Submitting checks all six flags, uploads
 * the six files and marks the stored user as under review.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.zalmebex.schoolcar.model.AuthInfo;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.AUTHResponse;
import com.zalmebex.schoolcar.model.response.AuthInfoResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.utils.library.BitmapUtil;
import com.zalmebex.schoolcar.utils.library.CropHandler;
import com.zalmebex.schoolcar.utils.library.CropHelper;
import com.zalmebex.schoolcar.utils.library.CropParams;
import com.zalmebex.schoolcar.utils.thread.ThreadPool;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;
import com.zalmebex.schoolcar.view.weibopop.MoreWindow;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the CropHandler passed to CropHelper. The slot codes 2
 * to 7 tie each picker row to one preview ImageView, hint TextView, file name, CONST flag and
 * upload field. For example, code 3 goes with row rl_idNumber_beimian, file sfzbm.png, flag
 * ChoiceSFZBM and upload field idcard_re.
 */
public class CertificationActivity extends AppCompatActivity implements View.OnClickListener, CropHandler {
    private TextView topwords;
    private LinearLayout ll_back;
    private UIButton authentication;
    private ImageView img_studentId_beimian;//学生证背面照
    private ImageView img_studentId_zhengmian;//学生证正面照
    private ImageView img_studentId_renzheng;//学生证人证合影照
    private ImageView img_idNumber_renzheng;//身份证人证合影照
    private ImageView img_idNumber_beimian;//身份证背面照
    private ImageView img_idNumber_zhengmian;//身份证正面照
    /**
     * Hint texts inside the picker rows; each one is hidden once a photo has been set for its row.
     */
    private TextView tv_idNumber_zhengmian;
    private TextView tv_idNumber_beimian;
    private TextView tv_idNumber_renzheng;
    private TextView tv_studentId_zhengmian;
    private TextView tv_studentId_beimian;
    private TextView tv_studentId_renzheng;
    /**
     * Clickable picker rows, each opening the popup with its own slot code; setView hides all of
     * them when existing verification info is shown.
     */
    private RelativeLayout rl_idNumber_zhengmian;
    private RelativeLayout rl_idNumber_beimian;
    private RelativeLayout rl_idNumber_renzheng;
    private RelativeLayout rl_studentId_zhengmian;
    private RelativeLayout rl_studentId_beimian;
    private RelativeLayout rl_studentId_renzheng;
    /**
     * Created on the first picker tap and reused for later taps; released in onDestroy if it was
     * ever created.
     */
    private MoreWindow mMoreWindow;
    /**
     * Holds the slot code from 2 to 7 set by the last picker tap, which the image callbacks read
     * to pick the view, file and flag to update.
     */
    private int fromImg;//代表哪一个图片需要更新
    /**
     * One parameter object shared with CropHelper through getCropParams; it is created in
     * initDatas, before any picker can be tapped.
     */
    private CropParams mCropParams;
    /**
     * Loading indicator for both network requests; the user cannot cancel it, so every request
     * path has to dismiss it.
     */
    private SpotsDialog dialog;
    /**
     * Status panels: the audit-state row and the two groups of server-side photos, shown only when
     * the server already holds verification info.
     */
    private LinearLayout ll_zhuangtai;
    private LinearLayout ll_idNumber;
    private LinearLayout ll_studentID;
    /**
     * These views load photos already on the server from URLs in the auth_info response, while the
     * plain ImageViews above only show bitmaps picked on the device.
     */
    private SimpleDraweeView idNumber_zhengmian;
    private SimpleDraweeView idNumber_beimian;
    private SimpleDraweeView idNumber_renzheng;
    private SimpleDraweeView studentID_zhengmian;
    private SimpleDraweeView studentID_beimian;
    private SimpleDraweeView studentID_renzheng;
    private TextView tv_zhaungtai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        // Plays a slide-in-from-left entry animation on this activity's content.
        SwitchLayout.getSlideFromLeft(this,false,BaseEffects.getLinearInterEffect());
        createDialog();
        initView();
        initClick();
        initDatas();

    }

    /**
     * Sends the back button, the submit button and the six picker rows to onClick.
     */
    private void initClick() {
        ll_back.setOnClickListener(this);
        authentication.setOnClickListener(this);
        rl_idNumber_zhengmian.setOnClickListener(this);
        rl_idNumber_beimian.setOnClickListener(this);
        rl_idNumber_renzheng.setOnClickListener(this);
        rl_studentId_zhengmian.setOnClickListener(this);
        rl_studentId_beimian.setOnClickListener(this);
        rl_studentId_renzheng.setOnClickListener(this);
    }
    private void initDatas(){
        topwords.setText("实名认证");
        // Created before the request in initAUTHInfo, so it is ready before the pickers can become
        // visible.
        mCropParams = new CropParams(this);
        // The outcome of this request decides which half of the layout setView makes visible.
        initAUTHInfo();
    }

    @Override
    protected void onDestroy() {
        // Removes the temporary files from image handling and releases the popup when the screen
        // closes.
        super.onDestroy();
        //删除裁剪图片产生的临时文件
        CropHelper.clearCacheDir();
        if(mMoreWindow!=null){
            mMoreWindow.destroy();
        }
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        authentication = (UIButton) findViewById(R.id.authentication);
        ll_zhuangtai = (LinearLayout) findViewById(R.id.ll_zhuangtai);
        ll_idNumber = (LinearLayout) findViewById(R.id.ll_idNumber);
        ll_studentID = (LinearLayout) findViewById(R.id.ll_studentID);
        idNumber_zhengmian = (SimpleDraweeView) findViewById(R.id.idNumber_zhengmian);
        idNumber_beimian = (SimpleDraweeView) findViewById(R.id.idNumber_beimian);
        idNumber_renzheng = (SimpleDraweeView) findViewById(R.id.idNumber_renzheng);
        studentID_zhengmian = (SimpleDraweeView) findViewById(R.id.studentID_zhengmian);
        studentID_beimian = (SimpleDraweeView) findViewById(R.id.studentID_beimian);
        studentID_renzheng = (SimpleDraweeView) findViewById(R.id.studentID_renzheng);
        rl_idNumber_zhengmian = (RelativeLayout) findViewById(R.id.rl_idNumber_zhengmian);
        rl_idNumber_beimian = (RelativeLayout) findViewById(R.id.rl_idNumber_beimian);
        rl_idNumber_renzheng = (RelativeLayout) findViewById(R.id.rl_idNumber_renzheng);
        rl_studentId_zhengmian = (RelativeLayout) findViewById(R.id.rl_studentId_zhengmian);
        rl_studentId_beimian = (RelativeLayout) findViewById(R.id.rl_studentId_beimian);
        rl_studentId_renzheng = (RelativeLayout) findViewById(R.id.rl_studentId_renzheng);
        img_studentId_renzheng = (ImageView) findViewById(R.id.img_studentId_renzheng);
        img_studentId_beimian = (ImageView) findViewById(R.id.img_studentId_beimian);
        img_studentId_zhengmian = (ImageView) findViewById(R.id.img_studentId_zhengmian);
        img_idNumber_renzheng = (ImageView) findViewById(R.id.img_idNumber_renzheng);
        img_idNumber_beimian = (ImageView) findViewById(R.id.img_idNumber_beimian);
        img_idNumber_zhengmian = (ImageView) findViewById(R.id.img_idNumber_zhengmian);
        tv_idNumber_zhengmian = (TextView) findViewById(R.id.tv_idNumber_zhengmian);
        tv_idNumber_beimian = (TextView) findViewById(R.id.tv_idNumber_beimian);
        tv_idNumber_renzheng = (TextView) findViewById(R.id.tv_idNumber_renzheng);
        tv_studentId_zhengmian = (TextView) findViewById(R.id.tv_studentId_zhengmian);
        tv_studentId_beimian = (TextView) findViewById(R.id.tv_studentId_beimian);
        tv_studentId_renzheng = (TextView) findViewById(R.id.tv_studentId_renzheng);
        tv_zhaungtai = (TextView) findViewById(R.id.tv_zhaungtai);
        // Registers this activity with the ScreenManager stack, which the back button and the
        // success prompt later use to close it.
        ScreenManager.getInstance().pushActivity(this);
    }

    /**
     * Stores the slot code first so that the later image callback knows which slot the picked
     * photo belongs to, then shows the popup anchored on the tapped row.
     */
    private void showMoreWindow(View view,int img) {
        fromImg = img;
        //刷新生成图片的名称
        mCropParams.refreshUri();
        // The popup and its listener are built only once. The listener reads mCropParams when a
        // button is tapped, so it always uses the params refreshed on the latest tap.
        if(mMoreWindow==null){
            mMoreWindow  = new MoreWindow(this);
            mMoreWindow.init();
            mMoreWindow.setLis(new MoreWindow.OnClickLister() {
                @Override
                public void onPhotoClick(View v) {
                    // Both buttons set the same options, with cropping off and compression on;
                    // onPhotoCropped only applies an image when compress is false.
                    mCropParams.enable = false;
                    mCropParams.compress = true;
                    Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                    // The gallery or camera result comes back through onActivityResult, which
                    // hands it to CropHelper.
                    startActivityForResult(intent, CropHelper.REQUEST_GALLERY);
                }

                @Override
                public void onCameraClick(View v) {
                    mCropParams.enable = false;
                    mCropParams.compress = true;
                    Intent intent = CropHelper.buildCameraIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                }
            });
        }
        mMoreWindow.showMoreWindow(view, 100);
    }

    @Override
    public void onClick(View v) {
        // Picker rows map to slot codes 2 to 7 in the same order that onPhotoCropped and
        // onCompressed test them.
        switch (v.getId()){
            case R.id.rl_idNumber_zhengmian:
                showMoreWindow(rl_idNumber_zhengmian,2);
                break;
            case R.id.rl_idNumber_beimian:
                showMoreWindow(rl_idNumber_beimian,3);
                break;
            case R.id.rl_idNumber_renzheng:
                showMoreWindow(rl_idNumber_renzheng,4);
                break;
            case R.id.rl_studentId_zhengmian:
                showMoreWindow(rl_studentId_zhengmian,5);
                break;
            case R.id.rl_studentId_beimian:
                showMoreWindow(rl_studentId_beimian,6);
                break;
            case R.id.rl_studentId_renzheng:
                showMoreWindow(rl_studentId_renzheng,7);
                break;
            case R.id.authentication:
                // The upload only starts when all six photos are flagged as chosen; otherwise
                // judgeEntry has already shown which one is missing.
                if(judgeEntry()){
                    AUTH();
                }
                break;
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All gallery and camera results are passed to CropHelper together with this activity,
        // whose CropHandler methods below update the slot views and flags.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    /**
     * Checks the flags in a fixed order: ID front, ID back, ID group photo, student card front,
     * back and group photo. It stops at the first false one with a toast naming it and returns
     * true only when all six are set. The flags are static CONST fields, so choices from an
     * earlier visit to this screen still count until a successful upload clears them.
     */
    private boolean judgeEntry() {
        boolean entry = false;
        if(!CONST.ChoiceSFZZM){
            MyToast.makeTextToast(BaseApplication.mContext,"请选择身份证正面照片", CONST.Toast_Show_Time).show();
        }else if(!CONST.ChoiceSFZBM){
            MyToast.makeTextToast(BaseApplication.mContext,"请选择身份证背面照片", CONST.Toast_Show_Time).show();
        }else if(!CONST.ChoiceRSFZHY){
            MyToast.makeTextToast(BaseApplication.mContext,"请选择身份证人证合影照片", CONST.Toast_Show_Time).show();
        }else if(!CONST.ChoiceXSZZM){
            MyToast.makeTextToast(BaseApplication.mContext,"请选择学生证正面照片", CONST.Toast_Show_Time).show();
        }else if(!CONST.ChoiceXSZBM){
            MyToast.makeTextToast(BaseApplication.mContext,"请选择学生证背面照片", CONST.Toast_Show_Time).show();
        }else if(!CONST.ChoiceRXSZHY){
            MyToast.makeTextToast(BaseApplication.mContext,"请选择学生证人证合影照片", CONST.Toast_Show_Time).show();
        }else{
            entry = true;
        }
        return entry;
   }
   private void createDialog() {
        // Built once in a custom style and made non-cancelable, so only code can close it.
        dialog = new SpotsDialog(this,R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * The local dialog hides the field of the same name. Because it cannot be closed by touch or
     * back, its positive button is the only way out, and that button also closes this activity.
     */
    private void showPromptDlg(String content) {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("上传成功")
                .setContentText(content)
                .setPositiveListener("好的", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        ScreenManager.getInstance().endActivity(CertificationActivity.this);
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing when no user is stored, so no dialog appears. The uid is embedded in a JSON
     * string sent as "msg", and the six photos are read back from the fixed file names that the
     * image callbacks write.
     */
    private void AUTH(){
        RequestParams request = new RequestParams();
        if(CONST.getUserInfo()!=null){
            dialog.show();
            String msg = "{\"data\":{\"uid\":\""+CONST.getUserInfo().getId()+"\"}}";
            request.put("msg",msg);
            try {
                // These names must stay in step with those in onPhotoCropped and onCompressed.
                // Each one goes to one upload field: sfzzm to idcard_po, sfzbm to idcard_re,
                // rsfzhy to idcard_pe, and the xsz files to the matching stcard fields.
                File sfzzmPhotofile = new File(CONST.infoPath + "sfzzm.png");
                File sfzbmPhotofile = new File(CONST.infoPath + "sfzbm.png");
                File rsfzhyPhotofile = new File(CONST.infoPath + "rsfzhy.png");
                File xszzmPhotofile = new File(CONST.infoPath + "xszzm.png");
                File xszbmPhotofile = new File(CONST.infoPath + "xszbm.png");
                File rxszhyPhotofile = new File(CONST.infoPath + "rxszhy.png");
                // RequestParams.put with a File throws FileNotFoundException when the file does
                // not exist. The catch below then dismisses the loading dialog and asks the user
                // to choose the photos again.
                request.put("idcard_po",sfzzmPhotofile);
                request.put("idcard_re",sfzbmPhotofile);
                request.put("idcard_pe",rsfzhyPhotofile);
                request.put("stcard_po",xszzmPhotofile);
                request.put("stcard_re",xszbmPhotofile);
                request.put("stcard_pe",rxszhyPhotofile);
                XFKJRequestClient.xfkjPost("https://api.campusride.example/index.php?m=Api&c=User&a=user_auth&token=YOUR_API_TOKEN", request, AUTHResponse.class,new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if(response instanceof AUTHResponse){
                            AUTHResponse AUTHRep = (AUTHResponse) response;
                            // On success all six choice flags are cleared so the next submission
                            // starts empty. The stored user's renzheng is set to "0", which
                            // setAuditState shows as under review.
                            if(AUTHRep.getStatus().equals("success")){
                                CONST.ChoiceSFZZM = false;//是否选择了身份证正面照
                                CONST.ChoiceSFZBM = false;//是否选择了身份证背面照
                                CONST.ChoiceRSFZHY = false;//人身份证合影照
                                CONST.ChoiceXSZZM = false;//学生证正面面照
                                CONST.ChoiceXSZBM = false;//学生证背面照
                                CONST.ChoiceRXSZHY = false;//人学生证合影照
                                User user = CONST.getUserInfo();
                                user.setRenzheng("0");//审核中
                                CONST.saveUserInfo(user);
                                // The prompt's only button closes this activity.
                                showPromptDlg("您已成功上传实名认证资料,审核通过后即可租车!");
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }else{
                                // A non-success status shows the server's own message and leaves
                                // the flags and the picked photos in place for a retry.
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                                MyToast.makeTextToast(BaseApplication.mContext,AUTHRep.getMsg(), CONST.Toast_Show_Time).show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        /*把返回的错误串解析成JSON，从而向用户展示错误信息*/
                        try {
                            JSONObject object = new JSONObject(error);
                            MyToast.makeTextToast(BaseApplication.mContext, object.getString("msg"), CONST.Toast_Show_Time).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if(dialog!=null){
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "照片文件不存在,请重新选择", CONST.Toast_Show_Time).show();
            }
        }
    }

    /**
     * The first argument controls the status panels; the second controls the picker rows and the
     * submit button. Callers pass opposite values so only one half shows, for example (VISIBLE,
     * GONE) after a successful auth_info lookup.
     */
    private void setView(int statusVisibility,int formVisibility) {
        ll_zhuangtai.setVisibility(statusVisibility);
        ll_idNumber.setVisibility(statusVisibility);
        ll_studentID.setVisibility(statusVisibility);
        rl_idNumber_zhengmian.setVisibility(formVisibility);
        rl_idNumber_beimian.setVisibility(formVisibility);
        rl_idNumber_renzheng.setVisibility(formVisibility);
        rl_studentId_zhengmian.setVisibility(formVisibility);
        rl_studentId_beimian.setVisibility(formVisibility);
        rl_studentId_renzheng.setVisibility(formVisibility);
        authentication.setVisibility(formVisibility);
    }

    /*设置认证状态*/
    private void setAuditState(){
        // Any renzheng other than "0", null included, shows as passed. This method is only called
        // from initAUTHInfo, after that method has checked that user info exists.
        if("0".equals(CONST.getUserInfo().getRenzheng())){
            tv_zhaungtai.setText("审核中");
        }else {
            tv_zhaungtai.setText("通过审核");
        }
    }
    /*获取已提交的实名认证信息*/
    private void initAUTHInfo() {
        RequestParams request = new RequestParams();
        // Uses the same msg format as AUTH; with no stored user no request is made and the layout
        // stays as inflated.
        if(CONST.getUserInfo()!=null){
            dialog.show();
            String msg = "{\"data\":{\"uid\":\""+CONST.getUserInfo().getId()+"\"}}";
            request.put("msg",msg);
            XFKJRequestClient.xfkjPost("https://api.campusride.example/index.php?m=Api&c=User&a=auth_info&token=YOUR_API_TOKEN", request, AuthInfoResponse.class,new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if(response instanceof AuthInfoResponse){
                        AuthInfoResponse AuthInfoRep = (AuthInfoResponse) response;
                        // Dismissed before the status check so that both branches leave the dialog
                        // closed.
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        if(AuthInfoRep.getStatus().equals("success")){
                            AuthInfo authInfo = AuthInfoRep.getContent();
                            setAuditState();//设置认证状态
                            setView(View.VISIBLE,View.GONE);
                            // Each URL string from the response is parsed and loaded by its
                            // SimpleDraweeView; the local picker ImageViews stay hidden with the
                            // form.
                            idNumber_zhengmian.setImageURI(Uri.parse(authInfo.getIdcard_po()));
                            idNumber_beimian.setImageURI(Uri.parse(authInfo.getIdcard_re()));
                            idNumber_renzheng.setImageURI(Uri.parse(authInfo.getIdcard_pe()));
                            studentID_zhengmian.setImageURI(Uri.parse(authInfo.getStcard_po()));
                            studentID_beimian.setImageURI(Uri.parse(authInfo.getStcard_re()));
                            studentID_renzheng.setImageURI(Uri.parse(authInfo.getStcard_pe()));
                        }else{
                            // When the server reports no info, the picker form is shown along with
                            // the server's message.
                            setView(View.GONE,View.VISIBLE);
                            MyToast.makeTextToast(BaseApplication.mContext,AuthInfoRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    // A failed request also falls back to the picker form, without any message.
                    setView(View.GONE,View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        if (!mCropParams.compress) {
            // Declared final so the Runnables below can capture it.
            final Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this,uri);
            if (fromImg == 2) {
                // Only the file write runs on the pool; the preview and flag are updated on the
                // calling thread right after the write is queued.
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                       Utils.setPicToView(CONST.infoPath,"sfzzm.png",bitmap);
                    }
                });
                img_idNumber_zhengmian.setImageBitmap(bitmap);
                tv_idNumber_zhengmian.setVisibility(View.GONE);
                CONST.ChoiceSFZZM = true;
            } else if (fromImg == 3) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.infoPath,"sfzbm.png",bitmap);
                    }
                });
                img_idNumber_beimian.setImageBitmap(bitmap);
                tv_idNumber_beimian.setVisibility(View.GONE);
                CONST.ChoiceSFZBM = true;
            } else if (fromImg == 4) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.infoPath,"rsfzhy.png",bitmap);
                    }
                });
                img_idNumber_renzheng.setImageBitmap(bitmap);
                tv_idNumber_renzheng.setVisibility(View.GONE);
                CONST.ChoiceRSFZHY = true;
            } else if (fromImg == 5) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.infoPath,"xszzm.png",bitmap);
                    }
                });
                img_studentId_zhengmian.setImageBitmap(bitmap);
                tv_studentId_zhengmian.setVisibility(View.GONE);
                CONST.ChoiceXSZZM = true;
            }  else if (fromImg == 6) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.infoPath,"xszbm.png",bitmap);
                    }
                });
                img_studentId_beimian.setImageBitmap(bitmap);
                tv_studentId_beimian.setVisibility(View.GONE);
                CONST.ChoiceXSZBM = true;
            } else if (fromImg == 7) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.infoPath,"rxszhy.png",bitmap);
                    }
                });
                img_studentId_renzheng.setImageBitmap(bitmap);
                tv_studentId_renzheng.setVisibility(View.GONE);
                CONST.ChoiceRXSZHY = true;
            }
        } else {
            MyToast.makeTextToast(BaseApplication.mContext,"创建图片失败,请重试!!", CONST.Toast_Show_Time).show();
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        final Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, uri);
        if (fromImg == 2) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.infoPath,"sfzzm.png",bitmap);
                }
            });
            img_idNumber_zhengmian.setImageBitmap(bitmap);
            tv_idNumber_zhengmian.setVisibility(View.GONE);
            CONST.ChoiceSFZZM = true;
        } else if (fromImg == 3) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.infoPath,"sfzbm.png",bitmap);
                }
            });
            img_idNumber_beimian.setImageBitmap(bitmap);
            tv_idNumber_beimian.setVisibility(View.GONE);
            CONST.ChoiceSFZBM = true;
        } else if (fromImg == 4) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.infoPath,"rsfzhy.png",bitmap);
                }
            });
            img_idNumber_renzheng.setImageBitmap(bitmap);
            tv_idNumber_renzheng.setVisibility(View.GONE);
            CONST.ChoiceRSFZHY = true;
        } else if (fromImg == 5) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.infoPath,"xszzm.png",bitmap);
                }
            });
            img_studentId_zhengmian.setImageBitmap(bitmap);
            tv_studentId_zhengmian.setVisibility(View.GONE);
            CONST.ChoiceXSZZM = true;
        } else if (fromImg == 6) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.infoPath,"xszbm.png",bitmap);
                }
            });
            img_studentId_beimian.setImageBitmap(bitmap);
            tv_studentId_beimian.setVisibility(View.GONE);
            CONST.ChoiceXSZBM = true;
        } else if (fromImg == 7) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.infoPath,"rxszhy.png",bitmap);
                }
            });
            img_studentId_renzheng.setImageBitmap(bitmap);
            tv_studentId_renzheng.setVisibility(View.GONE);
            CONST.ChoiceRXSZHY = true;
        }
    }
    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }
}
