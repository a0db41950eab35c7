/*
 * Main map screen of the car rental app. onCreate wires the views, the drawer menu fragment, the
 * Baidu location client and the orientation sensor, then decides from cached user info whether the
 * main button starts a rental or opens the current trip. Location fixes drive the map's location
 * layer; the first fix also triggers a server query for nearby cars, drawn as markers under a
 * count bubble. Renting chains steps: a car type picked in the toolbar, then the address dialog,
 * then the time dialog, then an order POST. Pushed local broadcasts about trip end and renewal
 * reset the screen and lead into rating, voucher and payment requests. State is shared through
 * fields such as mark, carStatus, rentTimeStatus and num, and through the global CONST store.
 */
package com.zalmebex.schoolcar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.update.UmengUpdateAgent;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.TimeAdapter;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.frag.MyMenuFragment;
import com.zalmebex.schoolcar.model.CarModel;
import com.zalmebex.schoolcar.model.MyLocation;
import com.zalmebex.schoolcar.model.PayOrder;
import com.zalmebex.schoolcar.model.Rent;
import com.zalmebex.schoolcar.model.Time;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.EvaluateResponse;
import com.zalmebex.schoolcar.model.response.JudgeVoucherResponse;
import com.zalmebex.schoolcar.model.response.OverlayResponse;
import com.zalmebex.schoolcar.model.response.PayOrderResponse;
import com.zalmebex.schoolcar.model.response.RentCarResponse;
import com.zalmebex.schoolcar.model.response.TimesResponse;
import com.zalmebex.schoolcar.model.response.UserResponse;
import com.zalmebex.schoolcar.utils.BaiduInfoTimer;
import com.zalmebex.schoolcar.utils.MyOrientationListener;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.utils.thread.ThreadPool;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.RatingBar;
import com.zalmebex.schoolcar.view.colordialog.ColorDialog;
import com.zalmebex.schoolcar.view.colordialog.PayDialog;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;
import com.zalmebex.schoolcar.view.colordialog.TimeListDialog;
import com.zalmebex.schoolcar.view.colordialog.util.AddressDialog;
import com.zalmebex.schoolcar.view.fabtoolbar.widget.FABToolbarLayout;
import com.zalmebex.schoolcar.view.flowingdrawer_core.FlowingView;
import com.zalmebex.schoolcar.view.flowingdrawer_core.LeftDrawerLayout;
import com.zalmebex.schoolcar.view.library.ExpandableLayoutListView;
import com.zalmebex.schoolcar.view.shell.fab.ActionButton;
import com.zhy.android.percent.support.PercentRelativeLayout;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图主页面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to null in onDestroy; the location listener checks it so that late fixes arriving after
     * destruction only dismiss the spinner.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    private LeftDrawerLayout mLeftDrawerLayout;
    private MyMenuFragment mMenuFragment;
    private SpotsDialog dialog;
    private ActionButton mActionButton, btn_refresh;
    private TextView top_school;
    private FABToolbarLayout layout;
    private RelativeLayout rl_menu;
    private LinearLayout ll_content;
    private View fab;
    /**
     * Counts back presses while neither the drawer nor the toolbar is open. A press that reaches 2
     * exits every activity. A timer resets the count to 0 five seconds after each first press, and
     * closing the drawer or toolbar also resets it.
     */
    private int exitState = 0;
    /**
     * Car type id chosen from the toolbar text views in setCarModelList. initOverlayList sends -1
     * as type 0, which is the "all" entry, and rentCar sends it as typeid. onClick will not open
     * the address dialog while it is -1.
     */
    private int carStatus = -1;//-1代表没选
    /**
     * Text of the info window shown when the screen is in the renting state or when the nearby-car
     * query fails.
     */
    private String titleContent = "";
    /**
     * Screen state that drives initBtn, the action_button branch in onClick and the overlay branch
     * in initOverlayList. setBtn derives it from the user's jiaoche value or from isJoin.
     * setCostomMsg acts only while it is 1.
     */
    private int mark;//0空闲 1出租
    /**
     * Trimmed text from the address dialog, sent unchanged as the address field in rentCar.
     */
    private String address;
    private SimpleDraweeView ri_userphoto;
    /**
     * Set from the launching intent in getIntentData. When true, setBtn forces mark to 1 without
     * reading user info. getUserInfo clears it after a refresh.
     */
    private boolean isJoin; //通知栏跳转进入行程
    /**
     * Built in initTimer with the map attached. setBaiduInfo starts it again each time it shows an
     * info window.
     */
    private BaiduInfoTimer timer;
    private PercentRelativeLayout rl_ad;
    private ImageView close;
    private SimpleDraweeView img_ad;
    //百度地图图标
    BitmapDescriptor bdGround = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_marka);
    /**
     * Icon for every nearby-car marker added by initOverlay. Both descriptors are recycled in
     * onDestroy, so they must not be used after that.
     */
    BitmapDescriptor bdB = BitmapDescriptorFactory
            .fromResource(R.mipmap.overcar);

    // 评分星数与所选租车时间，-1表示未选
    private int num = -1;
    /**
     * rentTimeStatus holds the id of the time entry tapped in the time dialog. It is reset to -1
     * after a successful rent and after a trip-end push. num is written only by the rating bar
     * listener in showPayDlg, and the pay button requires it to be set.
     */
    private int rentTimeStatus = -1;
    /**
     * 定位相关
     */
    private LocationClient mLocClient;
    /**
     * Registered with the location client in initMyLocation; it receives every periodic fix.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyOrientationListener myOrientationListener;
    // 定位图标
    private BitmapDescriptor mCurrentMarker;
    /**
     * Created once in registerMessageReceiver and unregistered in onDestroy.
     */
    private MessageReceiver mMessageReceiver;
    /**
     * Backing list for the time dialog. Item clicks index into it by position, so it must be the
     * same list that is handed to TimeListDialog.
     */
    List<Time> list;


    /**
     * The call order matters. getIntentData must run before initDatas because setBtn reads isJoin.
     * initView and initActionButton must run before initDatas and initClick because they look up
     * the views those steps touch. initBaiduMap must run before initTimer, which hands the timer
     * the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before any other setup, so push messages are received as soon as the activity
        // exists.
        registerMessageReceiver();// 用于接受extra消息
        getIntentData();
        setupToolbar();
        // Looks up mLeftDrawerLayout, which initFragment needs next, and the toolbar and ad views
        // that later steps use.
        initView();
        createDialog();
        initFragment();
        // Must precede initDatas, because setBtn calls initBtn, which shows or hides mActionButton
        // and btn_refresh.
        initActionButton();
        initBaiduMap();
        // Fills the school label, sets the button state, shows the unpaid-order prompt if needed
        // and sizes the ad image.
        initDatas();
        setupHeader();
        initClick();
        initTimer();
        // Fills the toolbar from CONST.getCarModelList, so that list must be loaded before this
        // screen opens.
        setCarModelList();
        initUmeng();
        initAD();
    }

    /**
     * The ad overlay shows at most once per process: CONST.ShowAD is set after the first showing.
     * An ad of type "0" hides the overlay. When no ad is stored, rl_ad keeps whatever visibility
     * its layout gives it.
     */
    private void initAD() {
        if (CONST.getAD() != null) {
            //判断全局变量中是不是存了广告
            if ("0".equals(CONST.getAD().getType())) {
                rl_ad.setVisibility(View.GONE);
                return;
            }
            if (!CONST.ShowAD) {
                rl_ad.setVisibility(View.VISIBLE);
                img_ad.setImageURI(Uri.parse(CONST.getAD().getPic()));
                CONST.ShowAD = true;
            }
        }
    }

    private void initUmeng() {
        // Runs the update check on any network type, not only on Wi-Fi, against this activity.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    /**
     * Every listener set here routes into onClick, which branches on the view id.
     */
    private void initClick() {
        mActionButton.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        fab.setOnClickListener(this);
        ri_userphoto.setOnClickListener(this);
        close.setOnClickListener(this);
        rl_ad.setOnClickListener(this);
        img_ad.setOnClickListener(this);

    }

    /**
     * Location is started only if it is not already running. onStop pauses both location and the
     * orientation sensor while the screen is hidden.
     */
    @Override
    protected void onStart() {
        // 开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }

        // 开始方向传感器
        myOrientationListener.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 关闭图层定位
        mBaiduMap.setMyLocationEnabled(false);
        // Stopped on every onStop. onDestroy calls stop again, and then the map.
        mLocClient.stop();
        // 关闭方向传感器
        myOrientationListener.stop();
        super.onStop();
    }

    /**
     * Last fix, copied in onReceiveLocation so the orientation callback can rebuild location data
     * with a new heading. All three start at 0.0 before the first fix.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    private float mCurrentAccracy;

    /**
     * Shows the cached avatar URI when the user has one, otherwise the bundled default image.
     * onActivityResult calls it again after a successful child screen.
     */
    public void setupHeader() {
        String profilePhoto = "";
        if (CONST.getUserInfo() != null) {
            if (CONST.getUserInfo().getAvatar() != null) {
                profilePhoto = CONST.getUserInfo().getAvatar();
            }
        }
        //如果有头像缓存就显示头像，没有就显示默认
        if (!"".equals(profilePhoto)) {
            ri_userphoto.setImageURI(Uri.parse(profilePhoto));
        } else {
            ri_userphoto.setImageResource(R.mipmap.touxinag);
        }
    }

    /**
     * Must run before initTimer, because initMyLocation assigns mBaiduMap here.
     */
    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 初始化定位
        initMyLocation();
        // 初始化方向传感器
        initOritationListener();
    }

    // 定位图层显示模式
    private MyLocationConfiguration.LocationMode mCurrentMode;
    // 方向传感器X方向的值
    private int mXDirection;

    /**
     * 初始化方向传感器
     */
    private void initOritationListener() {
        // Each sensor callback rebuilds the location data from the last fix with the new heading,
        // pushes it to the map, and re-applies the marker configuration with mCurrentMode and the
        // locked-GPS icon.
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        // The cast drops the fraction, so a heading of 123.9 becomes 123.
                        mXDirection = (int) x;
                        // 构造定位数据
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(mCurrentAccracy)
                                        // 此处设置开发者获取到的方向信息，顺时针0-360
                                .direction(mXDirection)
                                .latitude(mCurrentLantitude)
                                .longitude(mCurrentLongitude).build();
                        // 设置定位数据
                        mBaiduMap.setMyLocationData(locData);
                        // 设置自定义图标
                        mCurrentMarker = BitmapDescriptorFactory
                                .fromResource(R.mipmap.navi_map_gps_locked);
                        MyLocationConfiguration config = new MyLocationConfiguration(
                                mCurrentMode, true, mCurrentMarker);
                        mBaiduMap.setMyLocationConfigeration(config);
                    }
                });
    }

    /**
     * Cleared on the first fix, so centering the map and the initial overlay load happen once per
     * activity instance.
     */
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Left empty; only onReceiveLocation does work.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }

        /**
         * A fix is handled in two parts. A pool thread saves the location into CONST, and the
         * listener thread updates the map layer. When the fix is null or the map is gone, the
         * method only dismisses the spinner.
         */
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location != null && mMapView != null) {
                // Runs off the callback thread and touches only CONST, not views.
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        String cityName = location.getCity();
                        String address = location.getAddrStr();
                        // An empty default keeps the length check below valid when the SDK returns
                        // no address string.
                        String[] addresss = new String[0];
                        if (address != null) {
                            // Splits on the city name and keeps what follows. For example, when
                            // the city name appears once, the split gives two parts and part [1]
                            // is the rest of the address. When the city name is absent there is
                            // one part, and no address is saved.
                            addresss = address.split("南宁市");
                        }
                        // Double.MIN_VALUE marks a fix without coordinates. The last saved
                        // location is used instead, and if none has been saved, nothing is stored.
                        if (latitude == Double.MIN_VALUE
                                || longitude == Double.MIN_VALUE) {
                            if (CONST.getUserLocation() == null) {
                                return;
                            }
                            MyLocation localLocation = CONST.getUserLocation();
                            latitude = localLocation.getLatitude();
                            longitude = localLocation.getLongitude();
                        }
                        if (cityName != null) {
                            // Removes every occurrence of that character, not only a trailing
                            // suffix.
                            cityName = cityName.replace("市", "");
                        }
                        // The saved location is what showAddressDlg and rentCar later read through
                        // CONST.getUserLocation.
                        MyLocation local = new MyLocation();
                        local.setLatitude(latitude);
                        local.setLongitude(longitude);
                        local.setCity(cityName);
                        if (addresss.length > 1 && addresss[1] != null) {
                            local.setAddress(addresss[1]);
                        }
                        CONST.saveUserLocation(local);
                    }
                });

                // The heading here is a fixed 100. The next orientation callback replaces it with
                // the sensor value.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);

                // Kept for the orientation callback, which needs these values to rebuild location
                // data between fixes.
                mCurrentLantitude = location.getLatitude();
                mCurrentLongitude = location.getLongitude();
                mCurrentAccracy = location.getRadius();

                // 设置定位数据
                mBaiduMap.setMyLocationData(locData);
                // 设置自定义图标
                mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.mipmap.navi_map_gps_locked);
                MyLocationConfiguration config = new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker);
                mBaiduMap.setMyLocationConfigeration(config);

                // Centers on the first fix at zoom 18.5. The 15.0 zoom set in initMyLocation
                // applies only until then.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.5f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));

                    // Runs after setMyLocationData, so the null point makes initOverlayList query
                    // around this fix.
                    initOverlayList(null);
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Starts at zoom 15. The fix options ask for bd09ll coordinates, a fix every 5000 ms, device
     * direction, and the address, which getCity and getAddrStr in the listener depend on.
     */
    private void initMyLocation() {
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        // 隐藏缩放控件
        mMapView.showZoomControls(false);
    }

    /**
     * Built with 3000 and 1000 and given the map. setBaiduInfo calls start after each info window
     * is shown.
     */
    private void initTimer() {
        timer = new BaiduInfoTimer(3000, 1000);
        timer.setmBaiduMap(mBaiduMap);
    }

    //在地图上显示信息窗，并启动定时器
    private void setBaiduInfo(LatLng ll, SpannableStringBuilder str) {
        TextView textview = new TextView(getApplicationContext());
        textview.setBackgroundResource(R.drawable.kuang);
        textview.setText(str);
        textview.setGravity(Gravity.CENTER);
        int textSize;
        if (Utils.getWinWidth() > 720) {
            textSize = Utils.getWinWidth() / 77;
        } else {
            textSize = Utils.getWinWidth() / 50;
        }
        textview.setTextSize(textSize);
        textview.setTextColor(getResources().getColor(R.color.normal));
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
            }
        };
        // An offset of 0 places the window right at the point.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textview),
                ll, 0, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
        timer.start();
    }

    /**
     * 加载动画dialog
     */
    private void createDialog() {
        // This is the single shared spinner, and it cannot be cancelled by the user. Every request
        // path must dismiss it in both onSuccess and onFail, or the screen stays blocked. Inside
        // the dialog helpers, the name dialog refers to a local dialog, not this field.
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void initActionButton() {
        //实现开始租车的按钮
        mActionButton = (ActionButton) findViewById(R.id.action_button);
        btn_refresh = (ActionButton) findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.GONE);
    }

    /**
     * 设置侧滑菜单的宽度
     */
    protected void setupToolbar() {
        // The menu is nine tenths of the screen width, computed in integers. For example, 1080 * 9
        // / 10 = 972 px.
        int width = Utils.getWinWidth();
        //侧滑的菜单宽度是个百分比数
        RelativeLayout rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
        ViewGroup.MarginLayoutParams llp = new ViewGroup.MarginLayoutParams(width * 9 / 10, ViewGroup.MarginLayoutParams.FILL_PARENT);
        rl_menu.setLayoutParams(llp);
    }


    /**
     * Reuses the fragment restored by the fragment manager when one exists, otherwise adds a new
     * one. Either way, the drawer gets that fragment plus the flowing background view.
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        mMenuFragment = (MyMenuFragment) fm
                .findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        if (mMenuFragment == null) {
            fm.beginTransaction()
                    .add(R.id.id_container_menu, mMenuFragment = new MyMenuFragment())
                    .commit();
        }
        mLeftDrawerLayout.setFluidView(mFlowingView);
        mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }

    //根据本地用户数据初始化界面
    private void initDatas() {
        if (CONST.getUserInfo() == null) {
            top_school.setVisibility(View.GONE);
        } else {
            top_school.setVisibility(View.VISIBLE);
            top_school.setText(CONST.getUserInfo().getSname());
        }
        setBtn();
        //判断是否有欠款
        judgeDingdan();
        //设置广告图片的长宽
        setIMGAD();
    }

    /**
     * The ad is four fifths of the screen width and 5/3 as tall. For example, a 1080 px screen
     * gives 864 x 1440, centered.
     */
    private void setIMGAD() {
        int width = Utils.getWinWidth();
        int ad_width = width * 4 / 5;
        int ad_height = ad_width * 5 / 3;
        PercentRelativeLayout.LayoutParams pllp = new PercentRelativeLayout.LayoutParams(ad_width, ad_height);
        pllp.addRule(RelativeLayout.CENTER_IN_PARENT);//居中显示
        img_ad.setLayoutParams(pllp);
    }

    /**
     * A trimmed dingdan value of "1" means an order is unpaid. The prompt it opens leads to
     * RouteActivity.
     */
    private void judgeDingdan() {
        if (CONST.getUserInfo() != null) {
            if (CONST.getUserInfo().getDingdan() != null) {
                if ("1".equals(CONST.getUserInfo().getDingdan().trim())) {
                    showDingdanDlg("提示", "您还有未支付的订单,请到我的行程里面支付,才可以继续租车!!");
                }
            }
        }
    }

    /**
     * When isJoin is false, mark comes from the cached user's jiaoche value: null, empty or
     * missing user info gives 0, and "1" parses to 1. When isJoin is true, mark is 1 regardless of
     * user info.
     */
    private void setBtn() {
        if (!isJoin) {//不进行跳转
            //判断是否有行程
            if (CONST.getUserInfo() == null) {
                mark = 0;
            } else {
                if (CONST.getUserInfo().getJiaoche() == null || "".equals(CONST.getUserInfo().getJiaoche())) {
                    mark = 0;
                } else {
                    mark = Integer.parseInt(CONST.getUserInfo().getJiaoche());
                }
            }
        } else {//判断是否进入行程
            mark = 1;
        }
        initBtn(mark);
    }

    /**
     * 0空闲 1出租
     *
     * @param mark
     */

    private void initBtn(int mark) {
        // Only 0 counts as idle; any other value gives the renting layout. Idle shows the car-type
        // toolbar and the rent button. Renting hides the toolbar and adds the refresh button
        // beside the action button.
        if (mark == 0) {
            layout.setVisibility(View.VISIBLE);
            mActionButton.setVisibility(View.VISIBLE);
            mActionButton.show();
            btn_refresh.setVisibility(View.GONE);

        } else {
            layout.setVisibility(View.GONE);
            mActionButton.setVisibility(View.VISIBLE);
            btn_refresh.setVisibility(View.VISIBLE);
            btn_refresh.show();
        }
    }

    /**
     * Adds one marker with the car icon at zIndex 5 per location, on top of what is already on the
     * map. An empty list adds nothing. Callers clear the map first.
     */
    private void initOverlay(List<MyLocation> locations) {
        // add marker overlay
        for (MyLocation location : locations) {
            LatLng llA = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions ooA = new MarkerOptions().position(llA).icon(bdB)
                    .zIndex(5);
            mBaiduMap.addOverlay(ooA);
        }
    }

    /**
     * Shows the trip-end pay dialog with a star rating. The rating listener is attached after
     * show, through the dialog's RatingBar, and writes num. Pressing pay with num still -1 keeps
     * the dialog open with a toast. Otherwise it closes and starts the evaluate, judgeVoucher,
     * payOrder chain.
     */
    private void showPayDlg(String text) {
        PayDialog dialog = new PayDialog(this);
        dialog.setDialogType(3).setContentText(text)
                .setRatingStar(0)
                .setAnimationEnable(true)
                .setPositiveListener("支付", new PayDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PayDialog dialog) {
                        // The rent status is written on every tap, including taps refused for
                        // having no stars.
                        CONST.setUserRentStatus(0);
                        if (num != -1) {
                            dialog.dismiss();
                            evaluate();
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, "至少要给一个星星", CONST.Toast_Show_Time).show();
                        }
                    }
                });
        dialog.show();
        RatingBar ratingBar = dialog.getRatingbar();
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                num = RatingCount;
            }
        });
    }

    /**
     * Posts the star rating for the current order. Success and failure both continue to
     * judgeVoucher, so a failed rating never blocks payment. The success path continues only when
     * the response is an EvaluateResponse.
     */
    private void evaluate() {
        dialog.show();
        RequestParams request = new RequestParams();
        // Every value goes in as a string inside a data object. For example, 4 stars is sent as
        // "num":"4".
        String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() +
                "\", \"oid\":\"" + CONST.getUserInfo().getOrder_oid() +
                "\", \"uid\":\"" + CONST.getUserInfo().getId() +
                "\", \"num\":\"" + num + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=User&a=pingjia&token=YOUR_API_TOKEN",
                request, EvaluateResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof EvaluateResponse) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    judgeVoucher();
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                judgeVoucher();
            }
        });
    }

    /**
     * A "success" status means the user has a voucher, so ChoiceVoucherActivity opens. Any other
     * status, or a network failure, goes straight to payOrder.
     */
    private void judgeVoucher() {
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Order&a=voucher&token=YOUR_API_TOKEN",
                request, JudgeVoucherResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof JudgeVoucherResponse) {
                    JudgeVoucherResponse judgeRep = (JudgeVoucherResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (judgeRep.getStatus().equals("success")){
                        startActivity(new Intent(MainActivity.this,ChoiceVoucherActivity.class));
                    }else {
                        payOrder();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                payOrder();
            }
        });

    }

    /**
     * Runs only when user info exists; without it, no spinner or request happens. On success,
     * PaySuccessActivity gets the PayOrder and a fromMain flag.
     */
    private void payOrder() {
        RequestParams request = new RequestParams();
        if (CONST.getUserInfo() != null) {
            dialog.show();
            String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Order&a=zhifu&token=YOUR_API_TOKEN",
                    request, PayOrderResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof PayOrderResponse) {
                        PayOrderResponse payRep = (PayOrderResponse) response;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (payRep.getStatus().equals("success")) {
                            PayOrder payOrder = payRep.getContent();
                            Intent intent = new Intent(MainActivity.this,PaySuccessActivity.class);
                            intent.putExtra("fromMain",true);
                            intent.putExtra("payOrder",payOrder);
                            startActivity(intent);
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, payRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The error text is parsed as JSON with a msg field. The insufficient-balance
                    // message also opens PayActivity, and every parsed message is toasted. Error
                    // text that is not JSON is only logged.
                    try {
                        JSONObject json = new JSONObject(error);
                        String message = json.getString("msg");
                        if ("余额不足".equals(message)) {
                            startActivity(new Intent(MainActivity.this, PayActivity.class));
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, message, CONST.Toast_Show_Time).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The list comes from CONST.getInitTimeList when present, otherwise the kept or new empty
     * list. Tapping an item loads its sub-times into the adapter, and tapping a time stores its
     * id. Confirm always closes the dialog, but only rents when a time was chosen.
     */
    private void showTimeDlg() {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (CONST.getInitTimeList() != null) {
            list = CONST.getInitTimeList();
        }
        TimeListDialog dialog = new TimeListDialog(this, list);
        dialog.setDialogType(3).setAnimationEnable(true)
                .setPositiveListener("确定", new TimeListDialog.OnPositiveListener() {
                    @Override
                    public void onClick(TimeListDialog dialog) {
                        dialog.dismiss();
                        if (rentTimeStatus != -1) {
                            rentCar();
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, "请选择一个时间", CONST.Toast_Show_Time).show();
                        }
                    }
                });
        dialog.show();
        final ExpandableLayoutListView listView = dialog.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list passed to the dialog, and that item's id
                // selects which times to load.
                initTimeList(listView, list.get(position).getId());
            }
        });
        TimeAdapter adapter = (TimeAdapter) listView.getAdapter();
        adapter.setLis(new TimeAdapter.onClickLis() {
            @Override
            public void Click(View view, Time time, int position) {
                // The chosen time's id is parsed to an int. rentCar sends it as tid.
                rentTimeStatus = Integer.valueOf(time.getId());
            }
        });
    }

    /**
     * Needs a location saved by the listener, otherwise it only toasts. Confirm stores the trimmed
     * text in address and opens the time dialog.
     */
    private void showAddressDlg() {
        if (CONST.getUserLocation() == null) {
            MyToast.makeTextToast(BaseApplication.mContext, "定位失败,请到空旷的地方再次重试!!", CONST.Toast_Show_Time).show();
            return;
        }
        AddressDialog dialog = new AddressDialog(this);
        dialog.setDialogType(3).setAnimationEnable(true).setPositiveListener("确定", new AddressDialog.OnPositiveListener() {
            @Override
            public void onClick(AddressDialog dialog) {
                dialog.dismiss();
                address = dialog.getEt_address().getText().toString().trim();
                showTimeDlg();
            }
        });
        dialog.show();
        // Pre-filled with the address part saved by the location listener, after the dialog is
        // shown.
        dialog.getEt_address().setText(CONST.getUserLocation().getAddress());
    }

    /**
     * 加载设置租车时间
     */
    private void initTimeList(final ExpandableLayoutListView listView, String id) {
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"id\":\"" + id + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Order&a=rent_time&token=YOUR_API_TOKEN",
                request, TimesResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof TimesResponse) {
                    TimesResponse timesRep = (TimesResponse) response;
                    if (timesRep.getStatus().equals("success")) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        TimeAdapter adapter = (TimeAdapter) listView.getAdapter();
                        adapter.setRentTimes(timesRep.getContent());
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, timesRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        ri_userphoto = (SimpleDraweeView) findViewById(R.id.ri_userphoto);
        top_school = (TextView) findViewById(R.id.top_school);
        layout = (FABToolbarLayout) findViewById(R.id.fabtoolbar);
        fab = findViewById(R.id.fabtoolbar_fab);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        img_ad = (SimpleDraweeView) findViewById(R.id.img_ad);
        rl_ad = (PercentRelativeLayout) findViewById(R.id.rl_ad);
        close = (ImageView) findViewById(R.id.close);
        // Registers this activity with ScreenManager, so finishAllActivity and endActivity
        // elsewhere can close it.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitState++;
            if (mLeftDrawerLayout.isShownMenu()) {
                mLeftDrawerLayout.closeDrawer();
                exitState = 0;
            } else {
                if (layout.isShow) {
                    layout.hide();
                    exitState = 0;
                } else {
                    if (exitState < 2) {
                        MyToast.makeTextToast(this, CONST.Toast_String, CONST.Toast_Show_Time).show();
                        // Each first press creates a new daemon Timer whose task resets the
                        // counter after 5000 ms.
                        Timer timer = new Timer(true);
                        TimerTask task;
                        task = new TimerTask() {
                            public void run() {
                                exitState = 0; // 效果：5秒之后，如果不点第二次，就不会退出
                            }
                        };
                        timer.schedule(task, 5000); // 5秒钟后再执行任务
                    } else {
                        ScreenManager.getInstance().finishAllActivity();
                        this.finish();
                    }
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 实名认证dialog
     */
    private void showCertificationDlg() {
        ColorDialog dialog = new ColorDialog(this);
        dialog.setTitle("提示");
        dialog.setAnimationEnable(true);
        dialog.setContentText("您未实名认证!");
        dialog.setContentText2("实名认证通过后或者充值" + CONST.getUserInfo().getYajin() + "元押金才可以点击租车哦.");
        dialog.setPositiveListener("实名认证", new ColorDialog.OnPositiveListener() {

            @Override
            public void onClick(ColorDialog dialog) {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, CertificationActivity.class));
            }
        }).setNegativeListener("充押金", new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                Intent intent = new Intent(MainActivity.this, UserMoneyActivity.class);
                intent.putExtra("money", CONST.getUserInfo().getYajin());
                startActivity(intent);
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                if (mark == 0) {//如果空闲就去租车
                    if (!CONST.getUserIsLogin()) {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class)) ;
                        // After login starts, this activity is closed through ScreenManager, so
                        // the map is rebuilt on return.
                        ScreenManager.getInstance().endActivity(this);
                        return;
                    }
                    if ("100".equals(CONST.getUserInfo().getPlan().trim())) {
                        showCertificationDlg();
                        return;
                    }

                    if (carStatus != -1) {
                        showAddressDlg();
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, "请选择一个车型", CONST.Toast_Show_Time).show();
                    }
                } else {//如果出租就进入行程
                    startActivity(new Intent(this, InUseActivity.class));
                }
                break;
            case R.id.btn_refresh:
                // Refreshes the cached user from the server. That recomputes mark and can switch
                // the buttons back to idle.
                getUserInfo();
                break;
            case R.id.fabtoolbar_fab:
                if (!CONST.getUserIsLogin()) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class)) ;
                    ScreenManager.getInstance().endActivity(this);
                    return;
                }
                layout.show();
                break;
            // Both the close icon and the backdrop hide the ad overlay.
            case R.id.close:
            case R.id.rl_ad:
                if (rl_ad.getVisibility() == View.VISIBLE) {
                    rl_ad.setVisibility(View.GONE);
                }
                break;
            case R.id.img_ad:
                if (rl_ad.getVisibility() == View.VISIBLE) {
                    rl_ad.setVisibility(View.GONE);
                }
                // After hiding the ad, a tap on it opens AgreementActivity with the from extra set
                // to 5.
                Intent ad = new Intent(MainActivity.this,AgreementActivity.class);
                ad.putExtra("from",5);
                startActivity(ad);
                break;
            // The avatar toggles the drawer and collapses the toolbar so the two never overlap.
            case R.id.ri_userphoto:
                mLeftDrawerLayout.toggle();
                if (layout.isShow) {
                    layout.hide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (mMenuFragment != null) {
                mMenuFragment.setupHeader();
                setupHeader();
            }
        }
    }

    /**
     * 欠款界面
     */
    private void showDingdanDlg(String title, String content) {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText(title)
                .setContentText(content)
                .setPositiveListener("好的", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        startActivity(new Intent(MainActivity.this, RouteActivity.class));
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * With extras present, join equal to 1 gives isJoin false and any other value gives true.
     * getInt returns 0 for a missing key, so extras without join still give true. No extras gives
     * false.
     */
    private void getIntentData() {
        //跳转
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int join = bundle.getInt("join");
            if (join == 1) {
                isJoin = false;
            } else {
                isJoin = true;
            }
        } else {
            isJoin = false;
        }
    }

    @Override
    protected void onPause() {
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.onPause();
        CONST.isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.setVisibility(View.VISIBLE);
        mMapView.onResume();
        CONST.isForeground = true;
        super.onResume();
    }


    /**
     * Releases location, the map view and both marker icons, and unregisters the receiver. Setting
     * mMapView to null makes later location callbacks skip the map.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        bdGround.recycle();
        bdB.recycle();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * 还原地图原始状态
     */
    private void initViewData() {
        mark = 0;//0为空闲
        initBtn(mark);
        carStatus = -1;
        initOverlayList(null);
        CONST.getUserInfo().setJiaoche(null);
    }

    /**
     * A null point means the map's current location data. While renting, the map is cleared and
     * only a renting label is shown, with no request. Otherwise nearby cars of the chosen type are
     * fetched. Every branch shows the spinner first and dismisses it.
     */
    private void initOverlayList(LatLng point) {
        dialog.show();
        //判断经纬度
        double latitude;
        double longitude;
        if (point != null) {
            latitude = point.latitude;
            longitude = point.longitude;
        } else {
            latitude = mBaiduMap.getLocationData().latitude;
            longitude = mBaiduMap.getLocationData().longitude;
        }
        //判断是否是出租态
        if (mark == 1) {
            if (dialog != null) {
                dialog.dismiss();
            }

            titleContent = "正在租车";
            SpannableStringBuilder builder = new SpannableStringBuilder(titleContent);
            mBaiduMap.clear();
            LatLng lla = new LatLng(latitude, longitude);
            setBaiduInfo(lla, builder);
            return;
        } else {
            RequestParams request = new RequestParams();
            String msg;
            int overlaystatus;//所选车型，0为全部

            // -1 maps to 0, which matches the "all" entry with id "0" that setCarModelList adds.
            if (carStatus == -1) {
                overlaystatus = 0;
            } else {
                overlaystatus = carStatus;
            }
            //从user中获取id
            if (CONST.getUserInfo() != null) {
                msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() +
                        "\", \"longitude\":\"" + longitude +
                        "\", \"latitude\":\"" + latitude +
                        "\", \"typeid\":\"" + overlaystatus + "\"}}";
            } else {
                msg = "{\"data\":{\"longitude\":\"" + longitude +
                        "\", \"latitude\":\"" + latitude +
                        "\", \"typeid\":\"" + overlaystatus + "\"}}";
            }
            request.put("msg", msg);

            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=User&a=get_position&token=YOUR_API_TOKEN",
                    request, OverlayResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof OverlayResponse) {
                        OverlayResponse overlayRep = (OverlayResponse) response;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Success clears the map and then adds fresh markers, so old markers never
                        // accumulate. The count is colored red from the end of value1 to the end
                        // of value2. For example, 3 cars gives value2 "3", so one character is
                        // colored.
                        if (overlayRep.getStatus().equals("success")) {
                            mBaiduMap.clear();
                            List<MyLocation> overlays = overlayRep.getContent();
                            String value1 = "我在这里 | 周边有";
                            String value2 = overlays.size() + "";
                            String value3 = "辆正在出租";
                            String content = value1 + value2 + value3;
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
                            builder.setSpan(redSpan, value1.length(), value1.length() + value2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The bubble sits at the map's location data even when a point was
                            // passed in.
                            LatLng lla = new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap
                                    .getLocationData().longitude);
                            setBaiduInfo(lla, builder);
                            initOverlay(overlays);
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, overlayRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // On failure the map is cleared and a no-free-cars label is shown at the
                    // current location.
                    mBaiduMap.clear();
                    titleContent = "暂无空闲车在出租";
                    SpannableStringBuilder builder = new SpannableStringBuilder(titleContent);
                    LatLng lla = new LatLng(mBaiduMap.getLocationData().latitude,
                            mBaiduMap.getLocationData().longitude);
                    setBaiduInfo(lla, builder);
                }
            });
        }
    }

    /**
     * Prepends an "all" entry with id "0" to the stored car models and adds one padded, centered
     * TextView per model to the toolbar. A tap sets carStatus to that id, reloads overlays and
     * collapses the toolbar.
     */
    private void setCarModelList() {
        List<CarModel> carList = new ArrayList<>();
        CarModel carModel = new CarModel();
        carModel.setId("0");
        carModel.setName("全部");
        carList.add(carModel);
        carList.addAll(CONST.getCarModelList());
        for (final CarModel car : carList) {
            TextView textView = new TextView(this);
            // The view id is the car id parsed as an int, so every model id must be numeric.
            textView.setId(Integer.parseInt(car.getId()));
            textView.setBackgroundResource(R.drawable.item_bg);
            textView.setText(car.getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carStatus = Integer.parseInt(car.getId());
                    initOverlayList(null);
                    layout.hide();
                }
            });
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER;
            // Margins of 30 and padding of 20 are raw pixel values, not dp.
            llp.setMargins(30, 30, 30, 30);
            textView.setPadding(20, 20, 20, 20);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(llp);
            ll_content.addView(textView);
        }
    }

    /**
     * Needs cached user info, and reads CONST.getUserLocation, which showAddressDlg has already
     * checked. On success the chosen time is cleared and JoinActivity opens with the Rent for
     * request code 2. Without user info, nothing is sent.
     */
    private void rentCar() {
        RequestParams request = new RequestParams();
        String msg;
        if (CONST.getUserInfo() != null) {
            dialog.show();
            msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\"" +
                    ", \"sid\":\"" + CONST.getUserInfo().getSid() + "\"" +
                    ", \"longitude\":\"" + CONST.getUserLocation().getLongitude() + "\", \"latitude\":\"" +
                    CONST.getUserLocation().getLatitude() + "\", \"typeid\":\"" + carStatus + "\"" +
                    ", \"address\":\"" + address + "\"" +
                    ", \"tid\":\"" + rentTimeStatus + "\", \"lasttime\":\"" + CONST.getUserInfo().getLasttime() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Order&a=user_rent&token=YOUR_API_TOKEN",
                    request, RentCarResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof RentCarResponse) {
                        RentCarResponse rentCarRep = (RentCarResponse) response;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (rentCarRep.getStatus().equals("success")) {
                            rentTimeStatus = -1;
                            Rent rent = rentCarRep.getContent();
                            Intent intent = new Intent(MainActivity.this, JoinActivity.class);
                            intent.putExtra("rent", rent);
                            startActivityForResult(intent, 2);
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, rentCarRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String message;
                    String status;
                    // The failure body is parsed as JSON. Status "shibai" logs the user out and
                    // opens login. Status "fail" with the unpaid-order message reopens the
                    // unpaid-order prompt.
                    try {
                        JSONObject json = new JSONObject(error);
                        status = json.getString("status");
                        if ("shibai".equals(status)) {
                            CONST.clearUserInfo();
                            CONST.setUserIsLogin(false);
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            ScreenManager.getInstance().endActivity(MainActivity.this);
                        }else if ("fail".equals(status)) {
                            String msg = json.getString("msg");
                            if ("请支付未付款的订单".equals(msg)) {
                                showDingdanDlg("提示", "您还有未支付的订单,请到我的行程里面支付,才可以继续租车!!");
                            }
                        }
                        // Runs after either branch, so the server message is toasted even after a
                        // logout.
                        message = json.getString("msg");
                        MyToast.makeTextToast(BaseApplication.mContext, message, CONST.Toast_Show_Time).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 信息推送接口
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONST.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(CONST.KEY_MESSAGE);
                String extras = intent
                        .getStringExtra(CONST.KEY_EXTRAS);
                try {
                    if ("sendrent".equals(messge)) {
                        JSONObject json = new JSONObject(extras);
                        // This local mark shadows the field, and setCostomMsg checks the field,
                        // not this value.
                        int mark = Integer.valueOf(json.getString("content"));
                        String order_id = json.getString("order_id");
                        if (mark == 1) {//行程结束发这个数字
                            //判断订单号是否相等
                            if (CONST.getUserInfo() != null) {
                                if (order_id.equals(CONST.getUserInfo().getOrder_id())) {
                                    rentTimeStatus = -1;
                                    String time = json.getString("shijian");
                                    String money = json.getString("feiyong");
                                    // For example, shijian "30" and feiyong "5" build "用时30,租金5元".
                                    String value = "用时" + time + ",租金" + money + "元";
                                    setCostomMsg(mark, value);
                                    // The rent status becomes 1 here, after the pay dialog opens.
                                    // Pressing pay in that dialog sets it back to 0.
                                    CONST.setUserRentStatus(1);
                                }
                            }
                        } else if (mark == 2) {//续单发这个数字
                            //判断订单号是否相等
                            if (CONST.getUserInfo() != null) {
                                if (order_id.equals(CONST.getUserInfo().getOrder_id())) {
                                    String time = json.getString("time");
                                    showPromptDlg("提示", "您成功续单" + time);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册推送消息广播接收器
     */
    public void registerMessageReceiver() {
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            //设置接收优先级
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(CONST.MESSAGE_RECEIVED_ACTION);
            //注册接收推送消息的广播
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        }
    }

    /**
     * Cannot be cancelled by touching outside or by back; only the button closes it.
     */
    private void showPromptDlg(String title, String content) {
        PromptDialog dialog = new PromptDialog(this);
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

    /**
     * 设置自定义消息
     *
     * @param content
     * @param value
     */
    private void setCostomMsg(int content, String value) {
        if (mark == 1) {
            initViewData();//初始化界面
            showPayDlg(value);
        }
    }

    /**
     * 刷新用户信息
     */
    private void getUserInfo() {
        dialog.show();
        RequestParams request = new RequestParams();
        String msg;
        String value = "refresh";
        msg = "{\"data\":{\"phone\":\"" + CONST.getUserInfo().getPhone() + "\", \"password\":\"" + CONST.getUserInfo().getPassword() + "\", \"type\":\""
                + value + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=User&a=login&token=YOUR_API_TOKEN",
                request, UserResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof UserResponse) {
                    UserResponse userRep = (UserResponse) response;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (userRep.getStatus().equals("success")) {
                        // lasttime is read before clearUserInfo wipes the cache, then copied onto
                        // the new user, because rentCar sends it.
                        String lasttime = CONST.getUserInfo().getLasttime();
                        CONST.clearUserInfo();
                        User user = userRep.getContent();
                        user.setLasttime(lasttime);
                        CONST.saveUserInfo(user);
                        CONST.setUserIsLogin(true);
                        isJoin = false;
                        setBtn();
                        initOverlayList(null);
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
                JSONObject obj;
                String status;
                String msg = "";
                try {
                    obj = new JSONObject(error);
                    status = obj.getString("status");
                    if ("fail".equals(status)) {
                        msg = obj.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
            }
        });
    }
}
