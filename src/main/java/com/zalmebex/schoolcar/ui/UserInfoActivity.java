/*
 * Profile editor that loads the cached person into the view, lets the user replace the avatar
 * through a gallery or camera pick followed by a crop, and posts the trimmed name (plus the new
 * image, if one was cropped) to the server. Two shared flags in CONST steer the save:
 * Info_Name_Rquired is kept up to date by the name box's text watcher and gates the save button,
 * and ChoiceUserPhoto is set once a cropped image is written and decides whether that file is
 * attached. On a "success" reply the returned record replaces the cache, RESULT_OK is set and the
 * screen closes. The protected hooks let a subclass swap the data source, message, address, reply
 * type and storage.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.BaseReponse;
import com.zalmebex.schoolcar.model.response.UserResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.utils.library.BitmapUtil;
import com.zalmebex.schoolcar.utils.library.CropHandler;
import com.zalmebex.schoolcar.utils.library.CropHelper;
import com.zalmebex.schoolcar.utils.library.CropParams;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;
import com.zalmebex.schoolcar.view.weibopop.MoreWindow;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乘客个人信息：头像(相册/拍照并裁剪)和姓名，保存后返回RESULT_OK刷新侧滑菜单的头部
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener, CropHandler {

    private TextView topwords, tv_phone, tv_school;
    private LinearLayout ll_back;
    private RelativeLayout rl_avatar;
    private SimpleDraweeView img_avatar;
    private EditText et_name;
    private UIButton save;

    /**
     * Blocks the screen from the moment a save starts until either callback dismisses it.
     */
    private SpotsDialog dialog;
    private MoreWindow mMoreWindow;
    /**
     * One set of crop settings shared by both pickers and handed back to CropHelper through
     * getCropParams.
     */
    private CropParams mCropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Slides the screen in from the left as it opens.
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        createDialog();
        initView();
        // Must run before initDatas, so that the watcher is already attached when showPerson sets
        // the name and the flag then reflects the loaded name.
        initClick();
        initDatas();
    }

    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the user cannot dismiss the dialog and send a second save while one
        // is in flight.
        dialog.setCancelable(false);
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        img_avatar = (SimpleDraweeView) findViewById(R.id.img_avatar);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_school = (TextView) findViewById(R.id.tv_school);
        save = (UIButton) findViewById(R.id.save);
        // Registering the screen here lets endActivity close it from the back button and after a
        // save.
        ScreenManager.getInstance().pushActivity(this);
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
        rl_avatar.setOnClickListener(this);
        save.setOnClickListener(this);
        //姓名非空验证
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so "  " sets false and " Li " sets true.
                CONST.Info_Name_Rquired = s.toString().trim().length() > 0;
            }
        });
    }

    private void initDatas() {
        topwords.setText("个人信息");
        mCropParams = new CropParams(this);
        // Cleared on every open, so a head.png written on an earlier visit is not uploaded unless
        // a new crop happens now.
        CONST.ChoiceUserPhoto = false;
        initPerson();
    }

    protected void initPerson() {
        User user = CONST.getUserInfo();
        showPerson(user.getAvatar(), user.getName(), user.getPhone(), user.getSname());
    }

    protected void showPerson(String avatar, String name, String phone, String sname) {
        // Both null and "" fall back to the bundled default image.
        if (avatar != null && !"".equals(avatar)) {
            img_avatar.setImageURI(Uri.parse(avatar));
        } else {
            img_avatar.setImageResource(R.mipmap.touxinag);
        }
        // A null name becomes "", which through the watcher leaves saving blocked until a name is
        // typed.
        et_name.setText(name == null ? "" : name);
        tv_phone.setText(phone);
        tv_school.setText(sname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                // Hides the keyboard first, so the popup is not drawn under it.
                Utils.hideKey(rl_avatar);
                showMoreWindow(rl_avatar);
                break;
            case R.id.save:
                Utils.hideKey(save);
                // The flag is valid at this point because the watcher has run at least once,
                // during showPerson.
                if (CONST.Info_Name_Rquired) {
                    saveUserInfo();
                } else {
                    MyToast.makeTextToast(BaseApplication.mContext, "姓名不能为空", CONST.Toast_Show_Time).show();
                }
                break;
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(this);
                break;
        }
    }

    //选择头像：相册或拍照，裁剪为正方形
    private void showMoreWindow(View view) {
        mCropParams.refreshUri();
        // Created and wired once, then reused on later taps, and torn down in onDestroy.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
            mMoreWindow.setLis(new MoreWindow.OnClickLister() {
                @Override
                public void onPhotoClick(View v) {
                    // Both picks enable cropping and turn off compression. onPhotoCropped and
                    // onCompressed both route to setAvatar, so either result path shows the image.
                    mCropParams.enable = true;
                    mCropParams.compress = false;
                    startActivityForResult(CropHelper.buildGalleryIntent(mCropParams), CropHelper.REQUEST_GALLERY);
                }

                @Override
                public void onCameraClick(View v) {
                    mCropParams.enable = true;
                    mCropParams.compress = false;
                    startActivityForResult(CropHelper.buildCameraIntent(mCropParams), CropHelper.REQUEST_CAMERA);
                }
            });
        }
        mMoreWindow.showMoreWindow(view, 100);
    }

    //修改的内容：乘客以uid提交
    protected String infoMsg(String name) {
        // Only the name is escaped, so a name like A"B is sent as "A\"B". The id and lasttime go
        // in verbatim.
        User old = CONST.getUserInfo();
        return "{\"data\":{\"uid\":\"" + old.getId() + "\", \"name\":" + JSONObject.quote(name)
                + ", \"lasttime\":\"" + old.getLasttime() + "\"}}";
    }

    protected String infoUrl() {
        return CONST.CHANGE_USER_INFO;
    }

    /**
     * Must agree with the cast inside storeInfo, because this is the class the reply is parsed
     * into.
     */
    protected Class<? extends BaseReponse> infoResponse() {
        return UserResponse.class;
    }

    //保存返回的个人信息
    protected void storeInfo(BaseReponse response) {
        // The cast matches UserResponse, the class infoResponse hands to the request client.
        CONST.saveUserInfo(((UserResponse) response).getContent());
    }

    //保存修改
    private void saveUserInfo() {
        dialog.show();
        RequestParams request = new RequestParams();
        // The name is trimmed before sending, so "  Li  " is posted as "Li".
        request.put("msg", infoMsg(et_name.getText().toString().trim()));
        // Attaches head.png only after a successful crop in this visit. If the file is missing,
        // the loopj put throws FileNotFoundException, which is printed, and the request goes out
        // without an avatar.
        if (CONST.ChoiceUserPhoto) {
            try {
                request.put("avatar", new File(CONST.headPath + "head.png"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        XFKJRequestClient.xfkjPost(infoUrl(), request, infoResponse(), new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                // Only replies that are BaseReponse instances are handled, and the subclass type
                // comes from infoResponse.
                if (response instanceof BaseReponse) {
                    BaseReponse userRep = (BaseReponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Only an exact "success" stores data and closes the screen. Any other status
                    // leaves the screen open and shows the server's msg.
                    if (userRep.getStatus().equals("success")) {
                        storeInfo(userRep);
                        // Reset so that a later save does not send the same image again.
                        CONST.ChoiceUserPhoto = false;
                        MyToast.makeTextToast(BaseApplication.mContext, "保存成功", CONST.Toast_Show_Time).show();
                        // Set before ending, so the caller receives RESULT_OK and can refresh its
                        // side-menu header.
                        setResult(RESULT_OK);
                        ScreenManager.getInstance().endActivity(UserInfoActivity.this);
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, userRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // This fallback survives whenever the error is not JSON or has no "msg" key,
                // because both cases throw JSONException before the assignment.
                String msg = "网络不通,请重试!!";
                try {
                    msg = new JSONObject(error).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
            }
        });
    }

    //裁剪后的头像存入头像目录并显示
    private void setAvatar(Uri uri) {
        // A null bitmap leaves ChoiceUserPhoto unchanged, so no stale file is marked for upload by
        // this pick.
        Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, uri);
        if (bitmap != null) {
            // Overwrites the same headPath/head.png that saveUserInfo attaches, so only the latest
            // crop is sent.
            Utils.setPicToView(CONST.headPath, "head.png", bitmap);
            img_avatar.setImageBitmap(bitmap);
            CONST.ChoiceUserPhoto = true;
        } else {
            MyToast.makeTextToast(BaseApplication.mContext, "创建图片失败,请重试!!", CONST.Toast_Show_Time).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to CropHelper with this activity as the CropHandler, whose callbacks
        // below receive the outcome.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the crop cache directory when the screen is destroyed.
        CropHelper.clearCacheDir();
        if (mMoreWindow != null) {
            mMoreWindow.destroy();
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        setAvatar(uri);
    }

    @Override
    public void onCompressed(Uri uri) {
        setAvatar(uri);
    }

    /**
     * A cancelled pick leaves the shown avatar and ChoiceUserPhoto as they were.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {
        MyToast.makeTextToast(BaseApplication.mContext, "创建图片失败,请重试!!", CONST.Toast_Show_Time).show();
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // CropHelper launches the crop through this method, so its result returns to
        // onActivityResult above.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        // Returns the same instance that showMoreWindow configured before each pick.
        return mCropParams;
    }
}
