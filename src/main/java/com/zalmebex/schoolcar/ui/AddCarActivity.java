/*
 * Registers a new vehicle for the logged-in owner: it loads the server's car models into a picker,
 * collects plate, motor and chassis numbers plus two photos, checks them against the
 * CONST.*_Rquired switches and posts everything as one multipart request. Picked photos come back
 * through CropHelper and the CropHandler callbacks, where fromImg routes each bitmap to the plate
 * or the car-with-owner slot and a background task saves it under CONST.carPath, from which addCar
 * later reads it. Whether a model or photo has been chosen lives in static CONST fields, so reset
 * must run whenever the form is abandoned or restarted. After a successful add, the car list is
 * fetched again, cached in CONST, and turned into JPush tags and an alias, which mHandler applies
 * on the UI thread.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.jpush.ExampleUtil;
import com.zalmebex.schoolcar.model.Car;
import com.zalmebex.schoolcar.model.CarModel;
import com.zalmebex.schoolcar.model.response.AddCarResponse;
import com.zalmebex.schoolcar.model.response.CarModelResponse;
import com.zalmebex.schoolcar.model.response.CarResponse;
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
import com.zalmebex.schoolcar.view.colordialog.ColorDialog;
import com.zalmebex.schoolcar.view.pickerview.OptionsPopupWindow;
import com.zalmebex.schoolcar.view.weibopop.MoreWindow;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 添加车辆界面
 *
 */
public class AddCarActivity extends AppCompatActivity implements View.OnClickListener, CropHandler {

    /**
     * Rebuilt by setPickerView every time the model picker opens, so it always shows the current
     * options1Items.
     */
    private OptionsPopupWindow pwOptions;//选车型的view
    /**
     * Model names in server order, so the index the picker returns is an index into this list.
     * Empty means the model fetch has not yet succeeded, and a tap on the model field then
     * refetches instead of opening the picker.
     */
    private ArrayList<String> options1Items = new ArrayList<String>();//选车型的数据源
    /**
     * Maps a model name to its server id. If two models share a name, the id of the later one
     * wins.
     */
    private HashMap<String, String> carModelMap = new HashMap<String, String>();
    private TextView topwords;//顶部标题
    private EditText et_plateNumber, et_motorNumber, et_chassisNumher;//输入车牌号,电机号，车架号的输入框
    private TextView tv_car_model;//选择车型
    private ImageView img_plate, img_car_people;//车牌,人车合影
    private TextView plate_tv, car_people_tv;//车牌,人车合影的提示
    private UIButton audit;//审核
    /**
     * Created in initDatas and handed to CropHelper through getCropParams. It must exist before
     * any photo tap, and refreshUri is called on it every time the photo menu opens.
     */
    private CropParams mCropParams;
    //监听是否添加成功，如果添加成功，后退的时候，刷新车辆列表
    private boolean change = false;
    /**
     * 1 means the plate photo slot and 2 means the car-with-owner slot. It is set before the
     * gallery or camera starts and read when the result arrives; any other value leaves both slots
     * untouched.
     */
    private int fromImg;// 照片的来源
    /**
     * Non-cancelable progress dialog shared by every network request on this screen; each request
     * shows it and its callbacks dismiss it.
     */
    private SpotsDialog dialog;//公共的加载dialog
    /**
     * Visible only when the screen was started with intent extras; its click is the only exit
     * handled by onClick.
     */
    private LinearLayout ll_back;//后退
    /**
     * Built lazily on the first photo tap, reused afterwards and destroyed in onDestroy.
     */
    private MoreWindow mMoreWindow;//更多弹框

    //JPush
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * What codes for mHandler; the JPush callbacks reuse them to queue a retry of the same
     * operation.
     */
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Order matters: createDialog must run before initDatas, because initCARMoelList calls
     * dialog.show(). initView must run before initClick, because the listeners attach to the views
     * it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        // Plays a slide-in-from-left entry animation on this activity.
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        createDialog();
        initView();
        initClick();
        initDatas();
    }

    /**
     * 设置车型数据源
     */
    private void setCarModelList() {
        // Appends every cached model to the picker list and to the name-to-id map. It runs only
        // after CONST.saveCarModelList has stored a fresh list.
        for (CarModel carmodel : CONST.getCarModelList()) {
            options1Items.add(carmodel.getName());
            carModelMap.put(carmodel.getName(), carmodel.getId());
        }
    }

    /**
     * 显示更多弹框
     *
     * @param view 弹框依附的控件
     * @param img  照片的来源
     */
    private void showMoreWindow(View view, int img) {
        // Stored first, because the gallery or camera result arrives later through
        // onActivityResult and needs to know which slot to fill.
        fromImg = img;
        mCropParams.refreshUri();
        // The listener is attached only once, when the window is created; later calls just show
        // the same window again.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
            mMoreWindow.setLis(new MoreWindow.OnClickLister() {
                @Override
                public void onPhotoClick(View v) {
                    // Because compress is true here, onPhotoCropped would only show its failure
                    // toast, so the image slots are filled only by onCompressed.
                    mCropParams.enable = false;// 不截取图片
                    mCropParams.compress = true;// 是否压缩
                    // 去图库里选择图片
                    Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                    // The result returns through onActivityResult, which hands it to
                    // CropHelper.handleResult.
                    startActivityForResult(intent, CropHelper.REQUEST_GALLERY);
                }

                @Override
                public void onCameraClick(View v) {
                    mCropParams.enable = false;// 不截取图片
                    mCropParams.compress = true;// 是否压缩
                    // 开始调用摄像头拍照
                    final Intent cameraIntent = CropHelper.buildCameraIntent(mCropParams);
                    startActivityForResult(cameraIntent, CropHelper.REQUEST_CAMERA);
                }
            });
        }
        mMoreWindow.showMoreWindow(view, 100);
    }

    /**
     * 初始化控件的点击事件
     */
    private void initClick() {
        // All five views share this activity as listener, and onClick dispatches on the view id.
        tv_car_model.setOnClickListener(this);
        img_plate.setOnClickListener(this);
        img_car_people.setOnClickListener(this);
        audit.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    /**
     * 初始化数据源
     */
    private void initDatas() {
        topwords.setText("添加车辆");
        // Must be created before any photo can be picked, since showMoreWindow and getCropParams
        // use it.
        mCropParams = new CropParams(this);
        Bundle bundle = this.getIntent().getExtras();
        // With the back key swallowed in onKeyDown, a screen opened without extras has no back
        // route; it can be left only through the success dialog.
        if (bundle != null) {
            ll_back.setVisibility(View.VISIBLE);
        } else {
            ll_back.setVisibility(View.GONE);
        }
        // Starts the model fetch right away so the picker is usually ready by the time it is
        // tapped.
        initCARMoelList();
    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity is not finished; every other key
        // keeps its default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取车型列表
     */
    private void initCARMoelList() {
        // The dialog blocks input until one of the two callbacks dismisses it.
        dialog.show();
        RequestParams request = new RequestParams();
        XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Owner&a=get_car_type&token=YOUR_API_TOKEN",
                request, CarModelResponse.class, new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response instanceof CarModelResponse) {
                            CarModelResponse carRep = (CarModelResponse) response;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // On a "success" status the models are cached in CONST, the picker
                            // list is filled and the network flag is set. Any other status leaves
                            // options1Items empty, so the next tap on the model field fetches
                            // again.
                            if (carRep.getStatus().equals("success")) {
                                CONST.saveCarModelList(carRep.getContent());
                                setCarModelList();
                                CONST.Is_Network = true;
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // Marks the network as down for other screens that read CONST.Is_Network.
                        CONST.Is_Network = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!",
                                CONST.Toast_Show_Time).show();
                    }
                });
    }

    /**
     * 创建公共的dialog
     */
    private void createDialog() {
        // Neither an outside touch nor the back key closes it, so the user cannot act on the form
        // while a request is running.
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void initView() {
        topwords = (TextView) this.findViewById(R.id.top_tv);
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        et_plateNumber = (EditText) this.findViewById(R.id.et_plateNumber);
        et_motorNumber = (EditText) this.findViewById(R.id.et_motorNumber);
        et_chassisNumher = (EditText) this.findViewById(R.id.et_chassisNumher);
        tv_car_model = (TextView) this.findViewById(R.id.tv_car_model);
        img_plate = (ImageView) this.findViewById(R.id.img_plate);
        img_car_people = (ImageView) this.findViewById(R.id.img_car_people);
        audit = (UIButton) this.findViewById(R.id.audit);
        plate_tv = (TextView) this.findViewById(R.id.plate_tv);
        car_people_tv = (TextView) this.findViewById(R.id.car_people_tv);
        // Registers with ScreenManager so that its endActivity and popAllActivityExceptOne calls
        // can close this screen.
        ScreenManager.getInstance().pushActivity(this);
    }

    /**
     * -1 means "not chosen", which judgeEntry treats as missing. These flags are static in CONST,
     * so without this call they would carry over into the next visit to this screen.
     */
    private void reset() {
        CONST.ChoiceCarModel = -1;
        CONST.ChoicePlatePhoto = -1;
        CONST.ChoiceCarPeoplePhoto = -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car_model:
                Utils.hideKey(tv_car_model);
                // An empty list means the models have not been loaded yet, so the tap retries the
                // fetch instead of opening an empty picker.
                if (!options1Items.isEmpty()) {
                    choiceCarModel();//选车型
                } else {
                    initCARMoelList();//车型列表没取到时重新获取
                }
                break;
            case R.id.img_plate://上传车牌
                Utils.hideKey(img_plate);
                // Slot 1: the picked image is routed to img_plate and to the "_car.png" file.
                showMoreWindow(img_plate, 1);
                break;
            case R.id.img_car_people://上传人车合影
                Utils.hideKey(img_car_people);
                // Slot 2: the picked image is routed to img_car_people and to the "_carPeople.png"
                // file.
                showMoreWindow(img_plate, 2);
                break;
            case R.id.audit://上传审核
                Utils.hideKey(audit);
                // Nothing is sent unless every required field and photo passes.
                if (judgeEntry()) {
                    addCar();
                }
                break;
            case R.id.ll_back://后退
                // After at least one successful add, the car list is refreshed and result 2002 is
                // returned before closing; otherwise the screen simply ends.
                if (change) {
                    backCarList();
                } else {
                    ScreenManager.getInstance().endActivity(this);
                }
                // Runs on both paths, so the static selection flags are cleared even while
                // backCarList's request is still running.
                reset();
                break;
        }
    }

    /**
     * 显示车辆添加成功的提示框
     */
    private void showPromptDlg() {
        // Marks that a car was added, so the back control refreshes the car list instead of just
        // closing.
        change = true;
        final ColorDialog dialog = new ColorDialog(AddCarActivity.this);
        dialog.setTitle("添加成功");
        dialog.setAnimationEnable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentText("你已提交审核!");
        dialog.setContentText2("审核通过后才可以出租哦.");
        // "Continue" clears the form and stays on this screen. "Done" leaves this dialog open and
        // passes it to initCarList, which dismisses it once its request finishes.
        dialog.setPositiveListener("继续添加", new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                resetActivity();
                dialog.dismiss();
            }
        }).setNegativeListener("完成", new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                initCarList(dialog);
            }
        })
                .show();
    }

    /**
     * 重置Activity
     */
    private void resetActivity() {
        // Clears the static flags first, so judgeEntry asks for a model and both photos again. The
        // id tag on tv_car_model is left as it is, but it cannot be used until a new model is
        // picked.
        reset();
        et_plateNumber.setText("");
        et_motorNumber.setText("");
        et_chassisNumher.setText("");
        tv_car_model.setText("点击选择车型");
        img_plate.setImageBitmap(null);
        img_car_people.setImageBitmap(null);
        plate_tv.setVisibility(View.VISIBLE);
        car_people_tv.setVisibility(View.VISIBLE);
    }

    /**
     * 添加完成返回上一页刷新数据
     */
    public void backCarList() {
        // Sends nothing when the owner id is null or empty, in which case the screen stays open.
        RequestParams request = new RequestParams();
        if (CONST.getOwnerInfo().getId() != null && !"".equals(CONST.getOwnerInfo().getId())) {
            dialog.show();
            // For example, owner id 17 yields {"data":{"oid":"17"}} as the msg form field.
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Owner&a=get_car_list&token=YOUR_API_TOKEN",
                    request, CarResponse.class, new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {
                            if (response instanceof CarResponse) {
                                CarResponse carRep = (CarResponse) response;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (carRep.getStatus().equals("success")) {
                                    // The fresh list is cached first, because the background task
                                    // below reads CONST.getCarList() to build the tags.
                                    CONST.saveCarList(carRep.getContent());
                                    ThreadPool.getInstances().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For example, sid 5 and cars with typeid 3 and 7
                                            // build "o5,t3,t7,". The trailing comma is harmless,
                                            // because setTag's split(",") drops trailing empty
                                            // strings.
                                            StringBuffer buffer = new StringBuffer();
                                            for (Car car : CONST.getCarList()) {
                                                buffer.append("t" + car.getTypeid() + ",");
                                            }
                                            // Both calls run on the pool thread, but they only
                                            // validate and post a message. mHandler was built on
                                            // the UI thread with the activity, so the JPush call
                                            // happens there.
                                            setTag("o" + CONST.getOwnerInfo().getSid() + "," + buffer.toString());
                                            setAlias("o" + CONST.getOwnerInfo().getPhone());
                                        }
                                    });
                                    // Tells the caller that a car was added before this screen
                                    // ends.
                                    setResult(2002);
                                    ScreenManager.getInstance().endActivity(AddCarActivity.this);
                                } else {
                                    // A non-success status shows the server's message and keeps
                                    // the screen open.
                                    MyToast.makeTextToast(BaseApplication.mContext, carRep.getMsg(),
                                            CONST.Toast_Show_Time).show();
                                }
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!",
                                    CONST.Toast_Show_Time).show();
                        }
                    });
        }
    }

    /**
     * 添加完成后刷新车辆列表并回到主页
     */
    public void initCarList(final ColorDialog colorDialog) {
        // Same request as backCarList, but on success it goes to the owner home screen instead of
        // returning to the caller.
        RequestParams request = new RequestParams();
        if (CONST.getOwnerInfo().getId() != null && !"".equals(CONST.getOwnerInfo().getId())) {
            dialog.show();
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Owner&a=get_car_list&token=YOUR_API_TOKEN",
                    request, CarResponse.class, new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {
                            if (response instanceof CarResponse) {
                                CarResponse carRep = (CarResponse) response;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (carRep.getStatus().equals("success")) {
                                    // The success prompt closes only after the server answers, so
                                    // it stays on screen while the refresh runs.
                                    if (colorDialog != null) {
                                        colorDialog.dismiss();
                                    }
                                    CONST.saveCarList(carRep.getContent());
                                    ThreadPool.getInstances().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            StringBuffer buffer = new StringBuffer();
                                            for (Car car : CONST.getCarList()) {
                                                buffer.append("t" + car.getTypeid() + ",");
                                            }
                                            setTag("o" + CONST.getOwnerInfo().getSid() + "," + buffer.toString());
                                            setAlias("o" + CONST.getOwnerInfo().getPhone());
                                        }
                                    });
                                    // Clears the selection flags, closes the other tracked
                                    // screens, starts OwnerMainActivity with from=1 and finally
                                    // ends this screen.
                                    reset();
                                    ScreenManager.getInstance().popAllActivityExceptOne(AddCarActivity.class);
                                    Intent intent = new Intent(AddCarActivity.this, OwnerMainActivity.class);
                                    intent.putExtra("from", 1);
                                    startActivity(intent);
                                    ScreenManager.getInstance().endActivity(AddCarActivity.this);
                                } else {
                                    if (colorDialog != null) {
                                        colorDialog.dismiss();
                                    }
                                    MyToast.makeTextToast(BaseApplication.mContext, carRep.getMsg(),
                                            CONST.Toast_Show_Time).show();
                                }
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            // Unlike backCarList, a failure here also marks the network as down,
                            // and the prompt is closed so the user is not stuck behind it.
                            CONST.Is_Network = false;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (colorDialog != null) {
                                colorDialog.dismiss();
                            }
                            MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!",
                                    CONST.Toast_Show_Time).show();
                        }
                    });
        }
    }

    /**
     * 开始绑定别名
     *
     * @param alias 别名
     */
    private void setAlias(String alias) {
        // Empty and invalid aliases each stop with their own toast, and only a valid alias is
        // posted to mHandler.
        if (TextUtils.isEmpty(alias)) {
            MyToast.makeTextToast(this,
                    getResources().getString(R.string.error_alias_empty), CONST.Toast_Show_Time).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            MyToast.makeTextToast(this,
                    getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
            return;
        }
        // 调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * 执行绑定标签
     *
     * @param tag 以","隔开的多个标签
     */
    private void setTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // ","隔开的多个 转换成 Set
            String[] sArray = tag.split(",");
            // LinkedHashSet keeps the tags in order and drops repeats, so two cars of typeid 3
            // produce "t3" only once.
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                // A single invalid item cancels the whole tag set, so no tags are sent at all.
                if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                    MyToast.makeTextToast(this,
                            getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
                    return;
                }
                tagSet.add(sTagItme);
            }
            // 调用JPush API设置Tag
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
        } else {
            MyToast.makeTextToast(this,
                    getResources().getString(R.string.error_tag_empty), CONST.Toast_Show_Time).show();
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CropHelper reports back through this activity's CropHandler methods, which are
        // onCompressed, onPhotoCropped, onCancel, onFailed and handleIntent.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes CropHelper's cached images and releases the photo menu once the screen is gone.
        CropHelper.clearCacheDir();
        if (mMoreWindow != null) {
            mMoreWindow.destroy();
        }
    }

    /**
     * 选择车型
     */
    private void choiceCarModel() {
        // Lets the model field take focus after Utils.hideKey has been called on it.
        tv_car_model.setFocusable(true);
        tv_car_model.setFocusableInTouchMode(true);
        //选项选择器
        setPickerView();
    }

    private void setPickerView() {
        //选项选择器
        pwOptions = new OptionsPopupWindow(this);
        // The picker has one level, and each entry is a model name.
        pwOptions.setPicker(options1Items);
        //设置默认选中的项目
        pwOptions.setSelectOptions(0);
        //监听确定选择按钮
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            // Only options1 matters, since the picker has one level; it indexes options1Items.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1);
                // 1 marks the model as chosen for judgeEntry. The model id is stored on the view's
                // tag, and addCar reads it from there as typeid.
                CONST.ChoiceCarModel = 1;
                tv_car_model.setText(tx);
                //设置车型id
                tv_car_model.setTag(carModelMap.get(tx));
            }
        });
        //弹出选择器
        pwOptions.showAtLocation(tv_car_model, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 判断输入是否符合规范
     */
    private boolean judgeEntry() {
        // Each check runs only when its CONST.*_Rquired switch is on. The first failing check
        // shows a toast and returns false, and true is returned only after all of them pass.
        boolean flag = false;
        if (CONST.PlateNumber_Rquired) {
            // trim() makes input that is only spaces count as empty.
            String plateContent = et_plateNumber.getText().toString().trim();
            if (plateContent == null || "".equals(plateContent)) {
                MyToast.makeTextToast(BaseApplication.mContext, "车牌号不能为空",
                        CONST.Toast_Show_Time).show();
                return flag;
            }
        }
        if (CONST.MotorNumber_Rquired) {
            String motorNumberContent = et_motorNumber.getText().toString().trim();
            if (motorNumberContent == null || "".equals(motorNumberContent)) {
                MyToast.makeTextToast(BaseApplication.mContext, "电机号不能为空",
                        CONST.Toast_Show_Time).show();
                return flag;
            }
        }
        if (CONST.ChassisNumher_Rquired) {
            String chassisNumherContent = et_chassisNumher.getText().toString().trim();
            if (chassisNumherContent == null || "".equals(chassisNumherContent)) {
                MyToast.makeTextToast(BaseApplication.mContext, "车架号不能为空",
                        CONST.Toast_Show_Time).show();
                return flag;
            }
        }
        // When the model is required but not chosen, the else branch is skipped, so flag stays
        // false and the photo checks never run.
        if (CONST.CarModel_Rquired && CONST.ChoiceCarModel == -1) {
            MyToast.makeTextToast(BaseApplication.mContext, "请选择一个车型",
                    CONST.Toast_Show_Time).show();
        } else {
            if (CONST.PlatePhoto_Rquired) {
                // Photo state: -1 means not picked and 2 means a read error, and both are
                // rejected; any other value, such as the 1 set by onCompressed, passes.
                if (CONST.ChoicePlatePhoto == -1) {
                    MyToast.makeTextToast(BaseApplication.mContext, "请选择车牌照片",
                            CONST.Toast_Show_Time).show();
                    return flag;
                } else {
                    if (CONST.ChoicePlatePhoto == 2) {
                        MyToast.makeTextToast(BaseApplication.mContext, "车牌照片读取错误,请重新选择",
                                CONST.Toast_Show_Time).show();
                        return flag;
                    }
                }
            }
            if (CONST.CarPeople_Rquired) {
                if (CONST.ChoiceCarPeoplePhoto == -1) {
                    MyToast.makeTextToast(BaseApplication.mContext, "请选择人车合影照片",
                            CONST.Toast_Show_Time).show();
                    return flag;
                } else {
                    if (CONST.ChoiceCarPeoplePhoto == 2) {
                        MyToast.makeTextToast(BaseApplication.mContext, "人车合影照片读取错误,请重新选择",
                                CONST.Toast_Show_Time).show();
                        return flag;
                    }
                }
            }
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        // Forwards the lifecycle events to JPush, calling it before the superclass in onResume and
        // again in onPause.
        JPushInterface.onResume(BaseApplication.mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(BaseApplication.mContext);
        super.onPause();
    }

    /**
     * 转义用户输入，使其可以安全地放进JSON字符串
     */
    private static String escapeJson(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in quotes, which the substring strips off. For example, a"b becomes "a\"b" and then
        // a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 添加车辆
     */
    private void addCar() {
        RequestParams request = new RequestParams();
        if (CONST.getOwnerInfo().getId() != null && !"".equals(CONST.getOwnerInfo().getId())) {
            dialog.show();
            // Only the three typed fields pass through escapeJson. oid and the model id tag are
            // inserted as they are, so plate AB 123 with model id 4 gives "number":"AB 123" and
            // "typeid":"4".
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"number\":\""
                    + escapeJson(et_plateNumber.getText().toString().trim()) + "\", \"machine\":\""
                    + escapeJson(et_motorNumber.getText().toString().trim()) + "\", \"frame\":\""
                    + escapeJson(et_chassisNumher.getText().toString().trim()) + "\", \"typeid\":\""
                    + tv_car_model.getTag() + "\"}}";
            request.put("msg", msg);
            // Each file path is built from CONST.carPath, the owner id and the suffix that
            // onCompressed passes to Utils.setPicToView.
            File platefile = new File(CONST.carPath + CONST.getOwnerInfo().getId() + "_car.png");
            File carPeoplefile = new File(CONST.carPath + CONST.getOwnerInfo().getId() + "_carPeople.png");
            try {
                // RequestParams.put with a File throws FileNotFoundException when the file does
                // not exist, and the catch then closes the dialog and asks for the photo again.
                request.put("pimages", platefile);
                request.put("gimages", carPeoplefile);
                XFKJRequestClient.xfkjPost("https://api.schoolcar.example/index.php?m=Api&c=Owner&a=add_car&token=YOUR_API_TOKEN",
                        request, AddCarResponse.class, new IRequestCallback() {
                            @Override
                            public <T> void onSuccess(T response) {
                                if (response instanceof AddCarResponse) {
                                    AddCarResponse addCarRep = (AddCarResponse) response;
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // Success shows the prompt and sets change; a failed status
                                    // shows the server's message and keeps the form as it is.
                                    if (addCarRep.getStatus().equals("success")) {
                                        showPromptDlg();
                                    } else {
                                        MyToast.makeTextToast(BaseApplication.mContext, addCarRep.getMsg(),
                                                CONST.Toast_Show_Time).show();
                                    }
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!",
                                        CONST.Toast_Show_Time).show();
                            }
                        });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dialog.dismiss();
                MyToast.makeTextToast(BaseApplication.mContext, "照片读取错误,请重新选择",
                        CONST.Toast_Show_Time).show();
            }
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // This branch runs only when compression is off. Because both photo menu actions turn it
        // on, picks from this screen end in the toast below.
        if (!mCropParams.compress) {
            final Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(AddCarActivity.this, uri);
            // Slot 1 saves the image as "_car.png" on the thread pool, shows it right away and
            // marks the plate photo as chosen.
            if (fromImg == 1) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.carPath, "_car.png", bitmap);
                    }

                });
                CONST.setCarNumber(CONST.getCarNumber());
                img_plate.setImageBitmap(bitmap);
                plate_tv.setVisibility(View.GONE);
                CONST.ChoicePlatePhoto = 1;
            } else if (fromImg == 2) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.carPath, "_carPeople.png", bitmap);
                    }
                });
                img_car_people.setImageBitmap(bitmap);
                car_people_tv.setVisibility(View.GONE);
                CONST.ChoiceCarPeoplePhoto = 1;
            }
        } else {
            MyToast.makeTextToast(BaseApplication.mContext, "创建图片失败,请重试!!",
                    CONST.Toast_Show_Time).show();
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        // Decodes the compressed image and routes it by fromImg. The file is saved on the thread
        // pool while the preview and the chosen flag update at once on the calling thread.
        final Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(AddCarActivity.this, uri);
        if (fromImg == 1) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.carPath, "_car.png", bitmap);
                }

            });
            // Writes CONST's car number back unchanged before the plate image is shown.
            CONST.setCarNumber(CONST.getCarNumber());
            img_plate.setImageBitmap(bitmap);
            plate_tv.setVisibility(View.GONE);
            CONST.ChoicePlatePhoto = 1;
        } else if (fromImg == 2) {
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    Utils.setPicToView(CONST.carPath, "_carPeople.png", bitmap);
                }
            });
            img_car_people.setImageBitmap(bitmap);
            car_people_tv.setVisibility(View.GONE);
            CONST.ChoiceCarPeoplePhoto = 1;
        }
    }

    /**
     * A cancelled pick changes nothing, so the flags stay as they were and judgeEntry still asks
     * for the photo.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Failures are ignored here as well, so the previously shown image and its flag, if any,
     * remain.
     */
    @Override
    public void onFailed(String message) {

    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Starts CropHelper's intent with its request code, so the result comes back through
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        // Hands CropHelper the same params object that the photo menu configured, with cropping
        // off and compression on.
        return mCropParams;
    }

    /**
     * Each message sets only one of the two values: the alias with null tags, or the tag set with
     * a null alias. Each uses its own result callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(BaseApplication.mContext, (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(BaseApplication.mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Code 0 does nothing and any unlisted code is dropped. 6002 queues the same alias again after
     * 1000 * 60 = 60000 ms, but only while ExampleUtil reports a connection, and it keeps doing so
     * each time the code comes back.
     */
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // 超时，60秒后重试
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    //JPush SetTag
    private TagAliasCallback mTagsCallback = new TagAliasCallback() {

        // Mirrors the alias callback, but it queues the tag set that JPush passed back, so a retry
        // resends the same tags.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // 超时，60秒后重试
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
