/*
 * Turns one car card into a flip-in panel where a car owner lists the car for rent, picks a
 * pending rental order from a refreshable list, uploads a photo of the renter with the car,
 * follows the running rental, extends it and confirms the return. Every server call is a form POST
 * whose msg field is a JSON string built by hand. show flips the card in, then initDatas and
 * initViewStatus choose the idle, order-list or order-detail layout from the car's order_status,
 * zhuangtai and jiaoche strings. Each successful state change writes the edited Car into
 * OwnerMainActivity.list at pos modulo the saved car list size, saves it in CONST and asks the
 * activity to reload. A per-car boolean map in CONST, together with isTimeLeaseCar, gates a
 * Handler loop that fetches the order list again every 30 seconds. All button listeners share the
 * fields orderStatus, isOrder, isSuccHc, isContinue, first, isFirst and mark, so a change to one
 * flow must keep them in step.
 */
package com.zalmebex.schoolcar.frag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.TimeAdapter;
import com.zalmebex.schoolcar.adapter.WaveListAdapter;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Car;
import com.zalmebex.schoolcar.model.InUse;
import com.zalmebex.schoolcar.model.LeaseCar;
import com.zalmebex.schoolcar.model.MyLocation;
import com.zalmebex.schoolcar.model.Order;
import com.zalmebex.schoolcar.model.SuccessCar;
import com.zalmebex.schoolcar.model.Time;
import com.zalmebex.schoolcar.model.response.ContinueOrderResponse;
import com.zalmebex.schoolcar.model.response.GrabCarResponse;
import com.zalmebex.schoolcar.model.response.InUseResponse;
import com.zalmebex.schoolcar.model.response.LeaseCarResponse;
import com.zalmebex.schoolcar.model.response.OneCarResponse;
import com.zalmebex.schoolcar.model.response.StopLeaseResponse;
import com.zalmebex.schoolcar.model.response.SuccessCarResponse;
import com.zalmebex.schoolcar.model.response.TimesResponse;
import com.zalmebex.schoolcar.model.response.ZhuKePhotoResponse;
import com.zalmebex.schoolcar.ui.LoginActivity;
import com.zalmebex.schoolcar.ui.OwnerMainActivity;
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
import com.zalmebex.schoolcar.view.RatingBar;
import com.zalmebex.schoolcar.view.colordialog.ColorDialog;
import com.zalmebex.schoolcar.view.colordialog.TimeListDialog;
import com.zalmebex.schoolcar.view.library.ExpandableLayoutListView;
import com.zalmebex.schoolcar.view.shell.fab.ActionButton;
import com.zalmebex.schoolcar.view.weibopop.MoreWindow;
import com.zalmebex.schoolcar.view.widget.WaveSwipeRefreshLayout;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CropHandler so that CropHelper can read mCropParams through getCropParams, start its
 * intents through handleIntent and report the camera result back through onCompressed or
 * onPhotoCropped.
 */
public class CardFragment extends Fragment implements CropHandler {
    /**
     * Inflated card layout. show and close flip it in and out, and both need it to exist.
     */
    private View root;
    private TextView cardTitle;
    private SimpleDraweeView portraitView;
    private TextView nameView;
    private TextView number;
    private RatingBar ratingbar;
    private ListView mListview;
    private WaveListAdapter adapter;
    private WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
    /**
     * The card view that was tapped to open this panel. show disables it and the close animation
     * enables it again, so close must only run after show has set it.
     */
    private View view;
    public ActionButton mLeaseButton;
    private ActionButton mGrabButton;
    private ActionButton mStopButton;
    private LinearLayout content;
    private RelativeLayout owner_star;
    private RatingBar dd_ratingbar;
    private TextView dd_number;
    private TextView dd_time;
    private TextView dd_huodan, dd_address, dd_idNumber, dd_studentId, dd_nickname;
    private TextView dd_yongshi, dd_money, dd_yuji, dd_tishi;
    private RelativeLayout owner_contact;
    private ImageView dd_phone, img_paizhao;
    private LinearLayout ll_tishi;
    /**
     * Becomes true once setLeaseList has switched to the order-list layout. It stops that switch
     * and its button animation from running again on each 30-second poll. initViewStatus and
     * stopLeaseCar set it back to false.
     */
    public boolean first;
    public Car car;

    /**
     * Loading spinner shared by every request. It is built by createDialog and dismissed in both
     * the success and the failure callback of each request.
     */
    private SpotsDialog dialog;
    /**
     * Current location client. getLocation stops it and replaces it, and onDestroyView stops the
     * last one.
     */
    private LocationClient locationClient = null;
    /**
     * Position of the first list row tapped since isFirst was last set, and only that row can
     * start grabCar. Example: a first tap on row 2 sets mark to 2, and a later tap on row 0 does
     * nothing until a grab failure, setInitListView or a render with no order sets isFirst back to
     * true.
     */
    public int mark = -1;
    public boolean isFirst = true;
    /**
     * Pending orders shown in the list. It is given to WaveListAdapter and is cleared and refilled
     * next to every adapter.setDatas call, so its size gives the count shown in the title.
     */
    private List<LeaseCar> cars = new ArrayList<>();
    /**
     * True while this panel is flipped in. show sets it and the end of the close animation clears
     * it.
     */
    public boolean isShow = false;
    /**
     * Card position from the opening bundle. It can be larger than the car list, so every write
     * into the activity list uses pos modulo CONST.getCarList().size(). Example: pos 7 with 3
     * saved cars updates index 1.
     */
    public int pos;
    /**
     * Runs on the main thread. Message 1 uploads the renter photo after the background write has
     * finished. Message 2 is the 30-second poll that fetches the order list again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is sent only after the photo file has been written on the pool
                    // thread, so the upload reads a complete file.
                    saveZhuKe(car.getOrder_id());
                    break;
                case 2:
                    HashMap<String, Boolean> status = CONST.getCarRefresh();
                    // The poll goes on only while this car's flag in the shared refresh map is
                    // true. close, stop, a grab and every status render store false, so the chain
                    // ends at its next tick. leaseCar stores an entry for this car before it posts
                    // the first tick.
                    boolean show = status.get(car.getId());
                    // isTimeLeaseCar also has to be true, and stop, a grab or a logout status
                    // clear it.
                    if (isTimeLeaseCar && show)
                        timeLeaseCar();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by leaseCar and cleared by a stop, a successful grab or a logout status. Together with
     * the car's refresh flag it gates message 2.
     */
    private boolean isTimeLeaseCar = false;
    /**
     * True while an order is attached to the card. The lease button then skips starting a new
     * listing.
     */
    private boolean isOrder;
    /**
     * Stage marker shared by the listeners. It is -1 before any render and 0 with no order. It is
     * 1 when an order has been grabbed and waits for the photo, and the lease button then opens
     * the photo prompt. It is 2 when an order renders with a non-zero jiaoche or the car has been
     * listed again after a return, and stopLeaseCar hides the detail views only in that case.
     */
    public int orderStatus = -1;
    /**
     * Set when initddDatas gets a non-zero value. The grab button then opens the extension dialog
     * and the stop button opens the return confirmation.
     */
    public boolean isSuccHc = false;
    /**
     * Set after a confirmed return. The stop button then calls setInitListView to list the car
     * again instead of cancelling the listing.
     */
    private boolean isContinue = false;
    /**
     * Duration groups for the extension dialog, taken from CONST.getInitTimeList when that returns
     * a list.
     */
    List<Time> listTime;
    /**
     * Id of the duration picked in the extension dialog, which continueOrder sends as id. If the
     * user confirms without picking, it keeps 0 or the earlier pick.
     */
    private int rentTimeStatus;
    /**
     * Name of the picked duration. It is used only in the toast after a successful extension.
     */
    private String timeName;
    /**
     * Camera options that CropHelper reads through getCropParams. showMoreWindow switches them to
     * compress-only mode before opening the camera.
     */
    private CropParams mCropParams;
    /**
     * Built on first use and kept until onDestroyView destroys it.
     */
    private MoreWindow mMoreWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.frag_layout, container, false);
        initUI(root);
        return root;
    }

    private void initUI(View root) {
        createDialog();
        // A clickable root with an empty listener takes the touches, so taps on the panel do not
        // reach the views underneath it.
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mCropParams = new CropParams(getActivity());
        portraitView = (SimpleDraweeView) root.findViewById(R.id.portrait);
        // The portrait height is set through Utils.getDmHeight, replacing the height from the
        // layout.
        portraitView.getLayoutParams().height = Utils.getDmHeight(400);
        nameView = (TextView) root.findViewById(R.id.name);
        ratingbar = (RatingBar) root.findViewById(R.id.ratingbar);
        number = (TextView) root.findViewById(R.id.number);
        cardTitle = (TextView) root.findViewById(R.id.card_title);
        mLeaseButton = (ActionButton) root.findViewById(R.id.action_button_lease);
        mGrabButton = (ActionButton) root.findViewById(R.id.action_button_grab);
        mStopButton = (ActionButton) root.findViewById(R.id.action_button_stop);
        content = (LinearLayout) root.findViewById(R.id.content);
        owner_star = (RelativeLayout) root.findViewById(R.id.owner_star);
        dd_ratingbar = (RatingBar) root.findViewById(R.id.dd_ratingbar);
        dd_number = (TextView) root.findViewById(R.id.dd_number);
        dd_time = (TextView) root.findViewById(R.id.dd_time);
        dd_huodan = (TextView) root.findViewById(R.id.dd_huodan);
        dd_address = (TextView) root.findViewById(R.id.dd_address);
        dd_idNumber = (TextView) root.findViewById(R.id.dd_idNumber);
        dd_studentId = (TextView) root.findViewById(R.id.dd_studentId);
        dd_nickname = (TextView) root.findViewById(R.id.dd_nickname);
        dd_yongshi = (TextView) root.findViewById(R.id.dd_yongshi);
        dd_money = (TextView) root.findViewById(R.id.dd_money);
        dd_yuji = (TextView) root.findViewById(R.id.dd_yuji);
        owner_contact = (RelativeLayout) root.findViewById(R.id.owner_contact);
        img_paizhao = (ImageView) root.findViewById(R.id.img_paizhao);
        dd_phone = (ImageView) root.findViewById(R.id.dd_phone);
        ll_tishi = (LinearLayout) root.findViewById(R.id.ll_tishi);
        dd_tishi = (TextView) root.findViewById(R.id.dd_tishi);
        mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) root.findViewById(R.id.main_swipe);
        mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
        mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the list sends the listing request straight away, without a new location
                // fix. It does nothing until show has set car.
                if (car != null)
                    leaseCar(car);
            }
        });
        mWaveSwipeRefreshLayout.setWaveColor(Color.rgb(172, 206, 34));

        mListview = (ListView) root.findViewById(R.id.main_list);
        mListview.setDivider(null);
        adapter = new WaveListAdapter(getActivity(), cars);
        adapter.setClickLis(new WaveListAdapter.OnItemClickLis() {

            @Override
            public void OnItemClick(WaveListAdapter.ViewHolder v, final int position, LeaseCar leaseCar) {
                // The first tap after isFirst was set fixes mark. A tap on any other row then
                // cannot start a second grab request while one is pending.
                if (isFirst) {
                    mark = position;
                    isFirst = false;
                }
                if (position == mark)
                    grabCar(v, leaseCar, car, position);
            }

            @Override
            public void OnItemLongClick(WaveListAdapter.ViewHolder v, int position, LeaseCar leaseCar) {
            }
        });
        mListview.setAdapter(adapter);
        root.findViewById(R.id.rl_btn).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Same flip-out as close. Clicks are turned off first so the panel does not take
                // touches while it rotates away.
                root.setClickable(false);
                ViewPropertyAnimator.animate(root).
                        rotationY(-90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        root.clearAnimation();
                        root.setVisibility(View.INVISIBLE);
                        view.setEnabled(true);
                        isShow = false;
                        if (car != null) {
                            HashMap<String, Boolean> refresh;
                            if (CONST.getCarRefresh() != null)
                                refresh = CONST.getCarRefresh();
                            else
                                refresh = new HashMap<>();
                            // The map is read, changed and saved back so that the stored flag for
                            // this car turns false and the pending poll stops at its next tick.
                            refresh.put(car.getId(), false);

                            CONST.saveCarRefresh(refresh);
                        }

                    }
                });
            }


        });
        root.findViewById(R.id.rl_refresh).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Reloads this car from the server, which draws the panel again through initDatas
                // and initViewStatus.
                getOneCar();

            }


        });
        dd_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials directly and needs the CALL_PHONE permission. The number is
                // read from car when the button is tapped, not when the listener is set.
                String phone = "tel:" + car.getOrder_tel();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
                startActivity(intent);
            }
        });
    }

    /**
     * Flips the panel out by turning root to -90 degrees over 200 ms. It then hides root, enables
     * the card view again and stores false in this car's refresh flag so polling stops.
     */
    public void close() {
        root.setClickable(false);
        ViewPropertyAnimator.animate(root).
                rotationY(-90).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.clearAnimation();
                root.setVisibility(View.INVISIBLE);
                view.setEnabled(true);
                isShow = false;
                if (car != null) {
                    HashMap<String, Boolean> refresh;
                    if (CONST.getCarRefresh() != null)
                        refresh = CONST.getCarRefresh();
                    else
                        refresh = new HashMap<>();
                    refresh.put(car.getId(), false);
                    CONST.saveCarRefresh(refresh);
                }

            }
        });
    }

    /**
     * Flips from the tapped card to this panel. The card turns to 90 degrees over 300 ms with
     * acceleration. root starts at -90 and becomes visible, waits 300 ms and then turns to 0 over
     * 200 ms, so the two meet edge-on. The bundle must hold a Serializable Car under car and an
     * int under position. Data and layout are set before the animation, so the panel appears
     * already filled.
     */
    public void show(final View cardView, Bundle bundle) {
        this.view = cardView;
        cardView.setEnabled(false);
        isShow = true;
        car = (Car) bundle.getSerializable("car");
        pos = bundle.getInt("position");
        initDatas(car);
        initViewStatus(car);
        ViewHelper.setRotationY(cardView, 0);
        // root has to start edge-on so it is hidden until the card has turned away.
        ViewHelper.setRotationY(root, -90);
        root.setVisibility(View.VISIBLE);
        ViewPropertyAnimator.animate(cardView).rotationY(90).setDuration(300).setListener(null).setInterpolator(new AccelerateInterpolator());
        ViewPropertyAnimator.animate(root).rotationY(0).setDuration(200).setStartDelay(300).
                setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        // Puts the hidden card back to 0 degrees, so it is upright when close
                        // enables it again.
                        ViewHelper.setRotationY(cardView, 0);
                    }
                });
    }

    /**
     * Picks the layout from order_status. Null, empty or 999 count as no active order: zhuangtai 0
     * gives the idle summary, and any other zhuangtai starts listing again. Any other number shows
     * the order detail through initddDatas. Example: successCar stores 999, so after a return the
     * car renders as having no order.
     */
    private void initViewStatus(Car car) {
        int status = 999;
        if (car.getOrder_status() != null) {
            // An order_status that is not a number throws NumberFormatException here.
            if (!"".equals(car.getOrder_status()))
                status = Integer.valueOf(car.getOrder_status());
        }
        // Clearing first lets the next successful listing switch to the list layout again.
        first = false;
        if (status == 999) {
            setBtn(true);
            isOrder = false;
            isFirst = true;
            isSuccHc = false;
            isContinue = false;
            // A render with no order resets row selection and the extension and relist flags, so
            // the listeners do not act on a previous order.
            orderStatus = 0;
            if ("0".equals(car.getZhuangtai())) {
                mWaveSwipeRefreshLayout.setVisibility(View.GONE);
                cardTitle.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                portraitView.setVisibility(View.VISIBLE);
                img_paizhao.setVisibility(View.GONE);
                img_paizhao.setImageBitmap(null);
                mListview.setVisibility(View.GONE);
                HashMap<String, Boolean> refresh;
                if (CONST.getCarRefresh() != null)
                    refresh = CONST.getCarRefresh();
                else
                    refresh = new HashMap<>();
                refresh.put(car.getId(), false);
                CONST.saveCarRefresh(refresh);
            } else {
                // A car whose zhuangtai is not 0 is still listed, so the location fix and the
                // listing request start again at once.
                setLeaseCar();
            }
            hideInfoView();
        } else {
            HashMap<String, Boolean> refresh;
            if (CONST.getCarRefresh() != null)
                refresh = CONST.getCarRefresh();
            else
                refresh = new HashMap<>();
            // An attached order stops this car's polling before the detail view replaces the list.
            refresh.put(car.getId(), false);
            CONST.saveCarRefresh(refresh);
            // jiaoche must be a numeric string. 0 leads to the photo step, 1 to the in-use step,
            // and other values set the stage without changing the buttons.
            initddDatas(Integer.parseInt(car.getJiaoche()));
            isOrder = true;
            mWaveSwipeRefreshLayout.setVisibility(View.GONE);
            cardTitle.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            portraitView.setVisibility(View.GONE);
            mListview.setVisibility(View.GONE);
            owner_star.setVisibility(View.VISIBLE);
            dd_ratingbar.setVisibility(View.VISIBLE);
            dd_number.setVisibility(View.VISIBLE);
            dd_time.setVisibility(View.VISIBLE);
            dd_huodan.setVisibility(View.VISIBLE);
            dd_address.setVisibility(View.VISIBLE);
            dd_studentId.setVisibility(View.VISIBLE);
            dd_idNumber.setVisibility(View.VISIBLE);
            dd_nickname.setVisibility(View.VISIBLE);
            owner_contact.setVisibility(View.VISIBLE);
            dd_phone.setVisibility(View.VISIBLE);
        }
    }

    public void hideInfoView() {
        // The check on owner_star skips the work when the detail is already hidden. It relies on
        // the other detail views sharing owner_star's visibility.
        if (owner_star.getVisibility() != View.GONE) {
            owner_star.setVisibility(View.GONE);
            dd_ratingbar.setVisibility(View.GONE);
            dd_number.setVisibility(View.GONE);
            dd_time.setVisibility(View.GONE);
            dd_huodan.setVisibility(View.GONE);
            dd_address.setVisibility(View.GONE);
            dd_studentId.setVisibility(View.GONE);
            dd_idNumber.setVisibility(View.GONE);
            dd_nickname.setVisibility(View.GONE);
            owner_contact.setVisibility(View.GONE);
            dd_phone.setVisibility(View.GONE);
            ll_tishi.setVisibility(View.GONE);
            dd_yongshi.setVisibility(View.GONE);
            dd_money.setVisibility(View.GONE);
            dd_yuji.setVisibility(View.GONE);
            img_paizhao.setVisibility(View.GONE);
            img_paizhao.setImageBitmap(null);
        }
    }

    /**
     * Shows the refresh layout and starts a location fix. The fix callback then sends the listing
     * request.
     */
    public void setLeaseCar() {
        mWaveSwipeRefreshLayout.setVisibility(View.VISIBLE);
        getLocation(car);
    }

    /**
     * Lists a returned car again. It hides the detail, gives grab and stop their listing icons and
     * starts a new fix and listing. It then sets orderStatus to 2 so that a later stop also hides
     * the detail views.
     */
    public void setInitListView() {
        hideInfoView();
        setLeaseBtn(3);
        setLeaseCar();
        orderStatus = 2;
        isFirst = true;
        isContinue = false;
        isOrder = false;
    }

    /**
     * Opened by the lease button when orderStatus is 1. Its negative button opens the camera menu.
     */
    private void showPromptDlg() {
        ColorDialog dialog = new ColorDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setAnimationEnable(true);
        dialog.setContentText("您已抢单成功!");
        dialog.setContentText2("只需上传租客人车合一相片即可出租;如遇特殊情况,请及时联系租客,让租客取消订单.");
        dialog.setPositiveListener("返回", new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                dialog.dismiss();

            }
        }).setNegativeListener("拍照", new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                dialog.dismiss();
                // The menu is anchored to the lease button.
                showMoreWindow(mLeaseButton);
            }
        }).show();
    }

    private void showMoreWindow(View view) {
        if (mMoreWindow == null) {
            // refreshUri is called only when the menu is first built, not on each later opening.
            mCropParams.refreshUri();
            mMoreWindow = new MoreWindow(getActivity());
            mMoreWindow.init();
            mMoreWindow.setLis(new MoreWindow.OnClickLister() {
                @Override
                public void onPhotoClick(View v) {

                }

                @Override
                public void onCameraClick(View v) {
                    // 拍照后不裁剪, 只压缩
                    mCropParams.enable = false;
                    // With compress set, the photo is expected back through onCompressed, and
                    // onPhotoCropped treats a crop result in this mode as a failure.
                    mCropParams.compress = true;
                    Intent intent = CropHelper.buildCameraIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                }
            });
        }
        mMoreWindow.showMoreWindow(view, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code goes to CropHelper, which answers through the CropHandler methods
        // below.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    /**
     * A crop result while compress is set is reported as a failed image. Otherwise the bitmap is
     * shown, saved and uploaded in the same way as in onCompressed.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        if (mCropParams.compress) {
            MyToast.makeTextToast(BaseApplication.mContext, "创建图片失败,请重试!!", CONST.Toast_Show_Time).show();
        } else {
            final Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(getActivity(), uri);
            img_paizhao.setImageBitmap(bitmap);
            ThreadPool.getInstances().submit(new Runnable() {
                @Override
                public void run() {
                    // The file is written on the pool thread. Message 1 follows, so saveZhuKe runs
                    // on the main thread only after the write.
                    Utils.setPicToView(CONST.carPath, "_zuke.png", bitmap);
                    mHandler.sendEmptyMessage(1);
                }
            });
            // The spinner stays up until saveZhuKe's request answers or the file is found missing.
            if (dialog != null)
                dialog.show();
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        if (uri != null) {
            final Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(getActivity(), uri);
            img_paizhao.setImageBitmap(bitmap);
            // A bitmap that cannot be decoded leaves an empty preview, and nothing is saved or
            // uploaded.
            if (bitmap != null) {
                ThreadPool.getInstances().submit(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setPicToView(CONST.carPath, "_zuke.png", bitmap);
                        mHandler.sendEmptyMessage(1);
                    }
                });
                if (dialog != null)
                    dialog.show();
            }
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

    /**
     * Uploads the renter photo for the given order as the photo part of a multipart POST. The file
     * path is carPath plus the owner id plus _zuke.png. Status success, or any status other than
     * shibai, only shows the server message, and shibai logs the owner out.
     */
    private void saveZhuKe(String order_id) {
        RequestParams request = new RequestParams();
        // The values are pasted into the JSON without escaping, so they must not contain double
        // quotes.
        String msg = "{\"data\":{\"order_id\":\"" + order_id + "\", \"lasttime\":\"" + CONST.getOwnerInfo().getLasttime()
                + "\"}}";
        request.put("msg", msg);
        File platefile = new File(CONST.carPath + CONST.getOwnerInfo().getId() + "_zuke.png");
        try {
            // RequestParams.put with a File throws FileNotFoundException when the file is missing.
            // That goes to the catch below, which asks for a new photo.
            request.put("photo", platefile);
            XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=take_pic&token=YOUR_API_TOKEN",
                    request, ZhuKePhotoResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof ZhuKePhotoResponse) {
                        ZhuKePhotoResponse photoRep = (ZhuKePhotoResponse) response;
                        if (dialog != null)
                            dialog.dismiss();
                        // equals is called on the status, so the response must always carry one.
                        if (photoRep.getStatus().equals("success")) {
                            MyToast.makeTextToast(BaseApplication.mContext, photoRep.getMsg(), CONST.Toast_Show_Time).show();
                        } else if ("shibai".equals(photoRep.getStatus())) {
                            // shibai clears the saved owner, marks the user as logged out, opens
                            // LoginActivity and ends the host activity. The other requests here
                            // handle shibai the same way.
                            CONST.clearOwnerInfo();
                            CONST.setOwnerUserIsLogin(false);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            ScreenManager.getInstance().endActivity(getActivity());
                            MyToast.makeTextToast(BaseApplication.mContext, photoRep.getMsg(), CONST.Toast_Show_Time).show();

                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, photoRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null)
                        dialog.dismiss();
                    // A transport failure only shows a network toast. The photo stays on disk and
                    // the user can try again.
                    MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (dialog != null)
                dialog.dismiss();
            MyToast.makeTextToast(BaseApplication.mContext, "照片保存失败,请重新拍照!!", CONST.Toast_Show_Time).show();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending upload and poll messages, so no callback touches views after they are
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        if (locationClient != null)
            locationClient.stop();
        // Cleanup for CropHelper runs at each view teardown, together with the location client and
        // the menu.
        CropHelper.clearCacheDir();
        if (mMoreWindow != null)
            mMoreWindow.destroy();
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Fills the owner rating and order count from the CONST owner info. When the car status is 0
     * it sets the lease, grab and stop listeners; any other status greys out the lease button and
     * makes it unclickable. Example: xing "4.5" gives 4.5 stars, and a null dingdan shows "0单".
     */
    private void initDatas(final Car car) {
        if (CONST.getOwnerInfo() != null) {
            float numberStar = 0;
            String dingdan = "";
            // The strings null, empty, "null" and "NULL" all mean no rating. Any other value must
            // parse as a float, or Float.valueOf throws.
            if (CONST.getOwnerInfo().getXing() == null) {
                numberStar = 0;
            } else if ("".equals(CONST.getOwnerInfo().getXing())) {
                numberStar = 0;
            } else if ("null".equals(CONST.getOwnerInfo().getXing())) {
                numberStar = 0;
            } else if ("NULL".equals(CONST.getOwnerInfo().getXing())) {
                numberStar = 0;
            } else if (CONST.getOwnerInfo().getXing() != null) {
                numberStar = Float.valueOf(CONST.getOwnerInfo().getXing());
            }

            // The order count uses the same four no-value cases and falls back to "0".
            if (CONST.getOwnerInfo().getDingdan() == null) {
                dingdan = "0";
            } else if ("".equals(CONST.getOwnerInfo().getDingdan())) {
                dingdan = "0";
            } else if ("null".equals(CONST.getOwnerInfo().getDingdan())) {
                dingdan = "0";
            } else if ("NULL".equals(CONST.getOwnerInfo().getDingdan())) {
                dingdan = "0";
            } else if (CONST.getOwnerInfo().getDingdan() != null) {
                dingdan = CONST.getOwnerInfo().getDingdan();
            }
            dd_ratingbar.setStar(numberStar);
            dd_number.setText(dingdan + "单");
        }
        // A null status skips the listener setup, so any listeners set by an earlier render stay
        // in place.
        if (car.getStatus() != null) {
            // The status must be an integer string, or Integer.valueOf throws.
            final int status = Integer.valueOf(car.getStatus());
            if (status == 0) {
                number.setVisibility(View.VISIBLE);
                if (CONST.getOwnerInfo() != null) {
                    float numberStar = 0;
                    String dingdan = "";
                    if (CONST.getOwnerInfo().getXing() == null) {
                        numberStar = 0;
                    } else if ("".equals(CONST.getOwnerInfo().getXing())) {
                        numberStar = 0;
                    } else if ("null".equals(CONST.getOwnerInfo().getXing())) {
                        numberStar = 0;
                    } else if ("NULL".equals(CONST.getOwnerInfo().getXing())) {
                        numberStar = 0;
                    } else if (CONST.getOwnerInfo().getXing() != null) {
                        numberStar = Float.valueOf(CONST.getOwnerInfo().getXing());
                    }

                    ratingbar.setStar(numberStar);
                    if (CONST.getOwnerInfo().getDingdan() == null) {
                        dingdan = "0";
                    } else if ("".equals(CONST.getOwnerInfo().getDingdan())) {
                        dingdan = "0";
                    } else if ("null".equals(CONST.getOwnerInfo().getDingdan())) {
                        dingdan = "0";
                    } else if ("NULL".equals(CONST.getOwnerInfo().getDingdan())) {
                        dingdan = "0";
                    } else if (CONST.getOwnerInfo().getDingdan() != null) {
                        dingdan = CONST.getOwnerInfo().getDingdan();
                    }
                    number.setText(dingdan + "单");
                }


                // Status 0 makes the lease button active, with the colours for its enabled and
                // pressed states.
                mLeaseButton.setClickable(true);
                mLeaseButton.setButtonColor(BaseApplication.mContext.getResources().getColor(R.color.action_bg_true));
                mLeaseButton.setButtonColorPressed(BaseApplication.mContext.getResources().getColor(R.color.action_bg_chick_true));
                mLeaseButton.setImageResource(R.mipmap.cz);
                mLeaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no order, the lease button starts a fix and a listing. With
                        // orderStatus 1 it opens the photo prompt. A grab or an order render sets
                        // isOrder together with orderStatus 1, so in that case only the prompt
                        // opens.
                        if (!isOrder) {
                            mWaveSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            getLocation(car);
                        }
                        if (orderStatus == 1) {
                            showPromptDlg();
                        }
                    }
                });
                mGrabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grab button opens the extension dialog only while isSuccHc is set,
                        // and does nothing otherwise.
                        if (isSuccHc)
                            showTimeDlg();
                    }
                });
                mStopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop button confirms the return once isSuccHc is set, lists the car
                        // again after a confirmed return, and otherwise cancels the listing.
                        if (isSuccHc)
                            showSuccessDlg();
                        else if (isContinue)
                            setInitListView();
                        else
                            stopLeaseCar(car);
                    }
                });
            } else {
                // Any status other than 0 hides the rating and count and shows the lease button
                // greyed out.
                ratingbar.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
                mLeaseButton.setClickable(false);
                mLeaseButton.setButtonColor(BaseApplication.mContext.getResources().getColor(R.color.action_bg_false));
                mLeaseButton.setButtonColorPressed(BaseApplication.mContext.getResources().getColor(R.color.action_bg_chick_false));
                mLeaseButton.setImageResource(R.mipmap.shz);
            }

        }
        // gimages is parsed as a uri and handed to the drawee view to load.
        portraitView.setImageURI(Uri.parse(car.getGimages()));
        nameView.setText("车牌号:" + car.getNumber());
    }

    /**
     * The spinner cannot be cancelled by the back key or by tapping outside it, so only the
     * request callbacks dismiss it.
     */
    private void createDialog() {
        dialog = new SpotsDialog(getActivity(), R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Replaces any running client and asks for a GPS fix in bd09ll coordinates with address
     * detail. It saves the fix as the owner location and then lists the given car. A null car only
     * updates the saved location, which is how successCar uses it.
     */
    public void getLocation(final Car car) {
        if (dialog != null)
            dialog.show();
        if (locationClient != null)
            locationClient.stop();
        // A new client on each call, after the old one has been stopped, means only one listener
        // is ever active.
        locationClient = new LocationClient(getActivity());//实例化LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//设置定位条件
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        // The 5000 ms scan span would repeat fixes, but the listener stops the client after the
        // first result.
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null result stops the client, closes the spinner and asks the user to try
                // again in the open. The car is not listed.
                if (location == null) {
                    locationClient.stop();
                    if (dialog != null)
                        dialog.dismiss();
                    MyToast.makeTextToast(BaseApplication.mContext, "定位失败,请到空旷的地方再次重试!!", CONST.Toast_Show_Time).show();
                } else {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String cityName = location.getCity();
                    if (cityName != null) {
                        // Removes the character 市 from the city name before it is saved.
                        cityName = cityName.replace("市", "");
                    }
                    MyLocation local = new MyLocation();
                    local.setLatitude(latitude);
                    local.setLongitude(longitude);
                    local.setCity(cityName);
                    CONST.saveOwnerLocation(local);
                    // The client is stopped before listing starts, so the next getLocation begins
                    // from a fresh client.
                    locationClient.stop();
                    if (car != null)
                        leaseCar(car);
                }
            }

        });
        locationClient.start();
    }

    private void setLeaseList() {
        // Runs once per listing. It hides the lease button, shows grab and stop with listing icons
        // and a jump animation, and swaps the car summary for the order list. first stops later
        // polls from running it again.
        if (!first) {
            if (!mLeaseButton.isHidden())
                mLeaseButton.hide();
            mGrabButton.setImageResource(R.mipmap.zzzc);
            mStopButton.setImageResource(R.mipmap.tzcz);
            mGrabButton.setVisibility(View.VISIBLE);
            mStopButton.setVisibility(View.VISIBLE);
            cardTitle.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.VISIBLE);
            mGrabButton.startAnimation(AnimationUtils.loadAnimation(BaseApplication.mContext, R.anim.fab_jump_from_down));
            mStopButton.startAnimation(AnimationUtils.loadAnimation(BaseApplication.mContext, R.anim.fab_jump_from_down));
            nameView.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            portraitView.setVisibility(View.GONE);
            // Later polls skip the layout switch until initViewStatus or stopLeaseCar clears
            // first.
            first = true;

        }
    }

    /**
     * Lists the car for rent and loads pending orders near the saved owner location. It marks the
     * car for polling before the request, and every parsed answer, success or fail, schedules the
     * next poll 30 seconds later. Without a saved location nothing is sent and the flags stay set.
     */
    private void leaseCar(final Car car) {
        HashMap<String, Boolean> refresh;
        if (CONST.getCarRefresh() != null)
            refresh = CONST.getCarRefresh();
        else
            refresh = new HashMap<>();
        // The flag is keyed on the fragment's car, not on the parameter.
        refresh.put(CardFragment.this.car.getId(), true);

        CONST.saveCarRefresh(refresh);

        // Setting this together with the refresh flag lets message 2 keep polling.
        isTimeLeaseCar = true;
        RequestParams request = new RequestParams();
        // getOwnerLocation is filled by getLocation. The pull-to-refresh path relies on an earlier
        // fix.
        if (CONST.getOwnerLocation() != null) {
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"sid\":\""
                    + CONST.getOwnerInfo().getSid() + "\", \"cid\":\"" + car.getId() + "\", \"typeid\":\""
                    + car.getTypeid() + "\", \"longitude\":\"" + CONST.getOwnerLocation().getLongitude()
                    + "\", \"latitude\":\"" + CONST.getOwnerLocation().getLatitude() + "\", \"lasttime\":\""
                    + CONST.getOwnerInfo().getLasttime() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=owner_rent&token=YOUR_API_TOKEN",
                    request, LeaseCarResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof LeaseCarResponse) {
                        LeaseCarResponse leaseRep = (LeaseCarResponse) response;
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        // On success the car is stored as listed: order_status empty, zhuangtai 1
                        // and plan 102. It is then written into the activity list, saved, and the
                        // activity reloads.
                        if (leaseRep.getStatus().equals("success")) {
                            setLeaseList();
                            car.setOrder_status("");
                            car.setZhuangtai("1");
                            car.setPlan("102");
                            // Wraps pos into the saved list, e.g. pos 5 with 2 cars gives index 1.
                            // The saved list must not be empty.
                            int posi = pos % CONST.getCarList().size();
                            ((OwnerMainActivity) getActivity()).list.set(posi, car);
                            CONST.saveCarList(((OwnerMainActivity) getActivity()).list);
                            ((OwnerMainActivity) getActivity()).loadData();
                            ((OwnerMainActivity) getActivity()).changeJellyFrag(posi);
                            // The title shows the number of pending orders, e.g. three orders give
                            // "3单待接".
                            cardTitle.setText(leaseRep.getContent().size() + "单待接");
                            // The adapter and cars are cleared and refilled together so that the
                            // rows and the title count match.
                            adapter.clearDatas();
                            cars.clear();
                            cars.addAll(leaseRep.getContent());
                            adapter.setDatas(leaseRep.getContent());
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, leaseRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                        // Posted on every parsed response, success or not, which keeps the poll
                        // going. Message 2 then checks the flags before it fetches again.
                        mHandler.sendEmptyMessageDelayed(2, 30 * 1000);
                        mWaveSwipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFail(String error) {
                    // Any failure marks the network as down in CONST.
                    CONST.Is_Network = false;
                    if (dialog != null)
                        dialog.dismiss();
                    try {
                        // The error text is read as JSON with status and msg. Text that is not
                        // JSON only logs the exception, and no poll is scheduled.
                        JSONObject object = new JSONObject(error);
                        String status = object.getString("status");
                        // Logout status; the fragment is left with its lease flags still set.
                        if ("shibai".equals(status)) {
                            CONST.clearOwnerInfo();
                            CONST.setOwnerUserIsLogin(false);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            ScreenManager.getInstance().endActivity(getActivity());
                        } else if ("fail".equals(status)) {
                            // A fail status means no orders. The car is still stored as listed,
                            // the empty list is shown and polling goes on.
                            car.setOrder_status("");
                            car.setZhuangtai("1");
                            car.setPlan("102");
                            int posi = pos % CONST.getCarList().size();
                            ((OwnerMainActivity) getActivity()).list.set(posi, car);
                            CONST.saveCarList(((OwnerMainActivity) getActivity()).list);
                            ((OwnerMainActivity) getActivity()).loadData();
                            ((OwnerMainActivity) getActivity()).changeJellyFrag(posi);
                            setLeaseList();
                            cardTitle.setText("0单待接");
                            adapter.clearDatas();
                            mWaveSwipeRefreshLayout.setRefreshing(false);
                            mHandler.sendEmptyMessageDelayed(2, 30 * 1000);
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, object.getString("msg"), CONST.Toast_Show_Time).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Poll form of leaseCar. It sends the same request but only refreshes the list and title, and
     * it never rewrites the stored car. Message 2 runs it, and it posts the next message 2 on each
     * parsed answer.
     */
    private void timeLeaseCar() {
        if (dialog != null)
            dialog.show();
        RequestParams request = new RequestParams();
        // With no saved location nothing is sent. The spinner shown above then stays up, and no
        // further poll is scheduled.
        if (CONST.getOwnerLocation() != null) {
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"sid\":\""
                    + CONST.getOwnerInfo().getSid() + "\", \"cid\":\"" + car.getId() + "\", \"typeid\":\""
                    + car.getTypeid() + "\", \"longitude\":\"" + CONST.getOwnerLocation().getLongitude()
                    + "\", \"latitude\":\"" + CONST.getOwnerLocation().getLatitude() + "\", \"lasttime\":\""
                    + CONST.getOwnerInfo().getLasttime() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=owner_rent&token=YOUR_API_TOKEN",
                    request, LeaseCarResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof LeaseCarResponse) {
                        LeaseCarResponse leaseRep = (LeaseCarResponse) response;
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        // Success refreshes only the rows and count. setLeaseList switches the
                        // layout only if first was cleared.
                        if (leaseRep.getStatus().equals("success")) {
                            setLeaseList();
                            cardTitle.setText(leaseRep.getContent().size() + "单待接");
                            adapter.clearDatas();
                            cars.clear();
                            cars.addAll(leaseRep.getContent());
                            adapter.setDatas(leaseRep.getContent());
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, leaseRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                        mWaveSwipeRefreshLayout.setRefreshing(false);
                        // Schedules the next tick. message 2 checks the car's refresh flag again,
                        // so a close since the last tick ends the chain.
                        mHandler.sendEmptyMessageDelayed(2, 30 * 1000);
                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null)
                        dialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(error);
                        String status = object.getString("status");
                        if ("shibai".equals(status)) {
                            CONST.clearOwnerInfo();
                            CONST.setOwnerUserIsLogin(false);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            ScreenManager.getInstance().endActivity(getActivity());
                        } else if ("fail".equals(status)) {
                            // An empty result keeps the list layout, shows zero orders and keeps
                            // polling.
                            setLeaseList();
                            cardTitle.setText("0单待接");
                            adapter.clearDatas();
                            mWaveSwipeRefreshLayout.setRefreshing(false);
                            mHandler.sendEmptyMessageDelayed(2, 30 * 1000);
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, object.getString("msg"), CONST.Toast_Show_Time).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Cancels the listing. On success it stops polling, clears the list and goes back to the car
     * summary with the lease button. It stores the car as zhuangtai 0, jiaoche 0, no order_status
     * and plan 101, so a later render shows the idle view.
     */
    private void stopLeaseCar(final Car car) {
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"cid\":\""
                + car.getId() + "\", \"lasttime\":\"" + CONST.getOwnerInfo().getLasttime() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=qx_rent&token=YOUR_API_TOKEN",
                request, StopLeaseResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof StopLeaseResponse) {
                    StopLeaseResponse stopLeaseRep = (StopLeaseResponse) response;
                    if (stopLeaseRep.getStatus().equals("success")) {
                        isTimeLeaseCar = false;
                        HashMap<String, Boolean> refresh;
                        if (CONST.getCarRefresh() != null)
                            refresh = CONST.getCarRefresh();
                        else
                            refresh = new HashMap<>();
                        refresh.put(car.getId(), false);

                        CONST.saveCarRefresh(refresh);
                        // orderStatus 2 means the detail views may be showing, so they are hidden
                        // and the lease button gets its stop colours.
                        if (orderStatus == 2) {
                            isOrder = false;
                            owner_star.setVisibility(View.GONE);
                            dd_ratingbar.setVisibility(View.GONE);
                            dd_number.setVisibility(View.GONE);
                            dd_time.setVisibility(View.GONE);
                            dd_huodan.setVisibility(View.GONE);
                            dd_address.setVisibility(View.GONE);
                            dd_studentId.setVisibility(View.GONE);
                            dd_idNumber.setVisibility(View.GONE);
                            dd_nickname.setVisibility(View.GONE);
                            owner_contact.setVisibility(View.GONE);
                            dd_phone.setVisibility(View.GONE);
                            ll_tishi.setVisibility(View.GONE);
                            mLeaseButton.setImageResource(R.mipmap.cz);
                            mLeaseButton.setButtonColor(BaseApplication.mContext.getResources().getColor(R.color.action_bg_stop));
                            mLeaseButton.setButtonColorPressed(BaseApplication.mContext.getResources().getColor(R.color.action_bg_chick_stop));
                        } else {
                            if (adapter != null)
                                adapter.clearDatas();
                        }
                        // Clearing first lets the next listing switch to the list layout again.
                        first = false;
                        adapter.clearDatas();
                        cars.clear();
                        setBtn(true);
                        cardTitle.setVisibility(View.GONE);
                        mListview.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);
                        content.setVisibility(View.VISIBLE);
                        portraitView.setVisibility(View.VISIBLE);
                        mWaveSwipeRefreshLayout.setVisibility(View.GONE);
                        // Back to stage 0, matching the idle layout set just above.
                        orderStatus = 0;
                        car.setZhuangtai("0");
                        car.setJiaoche("0");
                        car.setOrder_status(null);
                        car.setPlan("101");
                        // Same modulo write-back as the other flows, so the activity shows the
                        // cancelled state.
                        int posi = pos % CONST.getCarList().size();
                        ((OwnerMainActivity) getActivity()).list.set(posi, car);
                        CONST.saveCarList(((OwnerMainActivity) getActivity()).list);
                        ((OwnerMainActivity) getActivity()).loadData();
                        ((OwnerMainActivity) getActivity()).changeJellyFrag(posi);

                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                    } else if (stopLeaseRep.getStatus().equals("shibai")) {
                        isTimeLeaseCar = false;
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        CONST.clearOwnerInfo();
                        CONST.setOwnerUserIsLogin(false);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        ScreenManager.getInstance().endActivity(getActivity());
                        MyToast.makeTextToast(BaseApplication.mContext, stopLeaseRep.getMsg(), CONST.Toast_Show_Time).show();
                    } else {
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, stopLeaseRep.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String error) {
                CONST.Is_Network = false;
                if (dialog != null) {
                    // loading动画隐藏
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }
        });
    }

    /**
     * Claims one pending order for this car. On success polling stops, the order fields are copied
     * onto the fragment's car with jiaoche 0 and plan 103, the activity list is updated, and
     * initListView shows the detail with the photo step.
     */
    private void grabCar(WaveListAdapter.ViewHolder v, LeaseCar leaseCar, final Car car, final int position) {
        if (dialog != null)
            dialog.show();
        RequestParams request = new RequestParams();
        // With no saved location nothing is sent, and the spinner and the row selection stay as
        // they are.
        if (CONST.getOwnerLocation() != null) {
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"sid\":\""
                    + CONST.getOwnerInfo().getSid() + "\", \"cid\":\"" + car.getId() + "\", \"order_id\":\""
                    + leaseCar.getId() + "\", \"uid\":\"" + leaseCar.getUid() + "\", \"lasttime\":\""
                    + CONST.getOwnerInfo().getLasttime() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=grab_order&token=YOUR_API_TOKEN",
                    request, GrabCarResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof GrabCarResponse) {
                        GrabCarResponse grabRep = (GrabCarResponse) response;
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        // Polling stops before the order detail replaces the list.
                        if (grabRep.getStatus().equals("success")) {
                            isTimeLeaseCar = false;
                            HashMap<String, Boolean> refresh;
                            if (CONST.getCarRefresh() != null)
                                refresh = CONST.getCarRefresh();
                            else
                                refresh = new HashMap<>();
                            refresh.put(CardFragment.this.car.getId(), false);
                            CONST.saveCarRefresh(refresh);

                            // The order fields are copied onto the fragment's car, which is the
                            // object that initddDatas and the call button read.
                            Order order = grabRep.getContent();
                            CardFragment.this.car.setOrder_add(order.getOrder_add());
                            CardFragment.this.car.setOrder_createtime(order.getOrder_createtime());
                            CardFragment.this.car.setOrder_id(order.getOrder_id());
                            CardFragment.this.car.setOrder_status(order.getOrder_status());
                            CardFragment.this.car.setOrder_tel(order.getOrder_tel());
                            CardFragment.this.car.setOrder_stdno(order.getOrder_stdno());
                            CardFragment.this.car.setOrder_idcard(order.getOrder_idcard());
                            // jiaoche 0 makes initddDatas pick the photo step.
                            CardFragment.this.car.setJiaoche("0");
                            CardFragment.this.car.setPlan("103");
                            // A null order name is stored as an empty string so the name line does
                            // not print null.
                            if (order.getOrder_name() != null) {
                                CardFragment.this.car.setOrder_name(order.getOrder_name());
                            } else {
                                CardFragment.this.car.setOrder_name("");
                            }
                            int posi = pos % CONST.getCarList().size();
                            ((OwnerMainActivity) getActivity()).list.set(posi, CardFragment.this.car);
                            CONST.saveCarList(((OwnerMainActivity) getActivity()).list);
                            ((OwnerMainActivity) getActivity()).loadData();
                            ((OwnerMainActivity) getActivity()).changeJellyFrag(posi);
                            // GONE and VISIBLE hide the list, show the detail and set orderStatus
                            // to 1.
                            initListView(View.GONE, View.VISIBLE);
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, grabRep.getMsg(), CONST.Toast_Show_Time).show();
                        }

                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null) {
                        // loading动画隐藏
                        dialog.dismiss();
                    }
                    // Any failure allows row selection again, so another row can be tapped.
                    isFirst = true;
                    try {
                        JSONObject obj = new JSONObject(error);
                        String status = obj.getString("status");
                        // fail removes the row from both cars and the adapter so the title count
                        // stays right, e.g. 4 pending orders become 3. position must still index
                        // the same row.
                        if ("fail".equals(status)) {
                            cars.remove(position);
                            MyToast.makeTextToast(BaseApplication.mContext, "订单已被抢,请重新刷新或者更换其他订单!!", CONST.Toast_Show_Time).show();
                            cardTitle.setText(cars.size() + "单待接");
                            adapter.delData(position);
                        } else if ("shibai".equals(status)) {
                            // Logout stops polling before it leaves the screen.
                            isTimeLeaseCar = false;
                            CONST.clearOwnerInfo();
                            CONST.setOwnerUserIsLogin(false);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            ScreenManager.getInstance().endActivity(getActivity());
                            MyToast.makeTextToast(BaseApplication.mContext, obj.getString("msg"), CONST.Toast_Show_Time).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Confirms the return of the current order. On success it stores the duration and fee, sets
     * order_status 999, zhuangtai 1 and plan 106, changes grab and stop for the settle step, and
     * sets isContinue so the stop button lists the car again.
     */
    private void successCar() {
        if (dialog != null)
            dialog.show();
        RequestParams request = new RequestParams();
        // With no saved location, a fix is started only to save one. The return request below does
        // not wait for it.
        if (CONST.getOwnerLocation() == null) {
            getLocation(null);
        }
        String msg = "{\"data\":{\"order_id\":\"" + car.getOrder_id() + "\", \"lasttime\":\""
                + CONST.getOwnerInfo().getLasttime() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=repay_car&token=YOUR_API_TOKEN",
                request, SuccessCarResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof SuccessCarResponse) {
                    SuccessCarResponse successCarRep = (SuccessCarResponse) response;
                    if (successCarRep.getStatus().equals("success")) {
                        SuccessCar successCar = successCarRep.getContent();
                        car.setShijian(successCar.getShijian());
                        car.setFeiyong(successCar.getFeiyong());
                        // 999 is the value that initViewStatus reads as no active order.
                        car.setOrder_status("999");
                        car.setZhuangtai("1");
                        car.setPlan("106");
                        int posi = pos % CONST.getCarList().size();
                        ((OwnerMainActivity) getActivity()).list.set(posi, car);
                        CONST.saveCarList(((OwnerMainActivity) getActivity()).list);
                        ((OwnerMainActivity) getActivity()).loadData();
                        ((OwnerMainActivity) getActivity()).changeJellyFrag(posi);
                        // The buttons change before the flags, so from this point the stop button
                        // lists the car again and the grab button does nothing.
                        changeBtn();
                        isSuccHc = false;
                        isContinue = true;
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, successCarRep.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    // loading动画隐藏
                    dialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(error);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    // fail only shows the server message. The order stays in its current stage and
                    // the user can confirm again.
                    if ("fail".equals(status)) {
                        MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
                    } else if ("shibai".equals(status)) {
                        MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();

                        CONST.clearOwnerInfo();
                        CONST.setOwnerUserIsLogin(false);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        ScreenManager.getInstance().endActivity(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches to the step after the return. It hides the usage totals, gives grab and stop their
     * new icons and colours, shows them, and writes the duration and fee into the hint.
     */
    private void changeBtn() {
        dd_money.setVisibility(View.GONE);
        dd_yongshi.setVisibility(View.GONE);
        dd_yuji.setVisibility(View.GONE);
        mGrabButton.setImageResource(R.mipmap.cghc);
        mGrabButton.setButtonColor(BaseApplication.mContext.getResources().getColor(R.color.action_bg_grab));
        mGrabButton.setButtonColorPressed(BaseApplication.mContext.getResources().getColor(R.color.action_bg_chick_grab));
        mStopButton.setImageResource(R.mipmap.jxcz);
        mStopButton.setButtonColor(BaseApplication.mContext.getResources().getColor(R.color.action_bg_stop));
        mStopButton.setButtonColorPressed(BaseApplication.mContext.getResources().getColor(R.color.action_bg_chick_stop));
        // false shows grab and stop and hides the lease button.
        setBtn(false);
        // The hint reads shijian and feiyong, which successCar has just set on car.
        dd_tishi.setText("用时" + car.getShijian() + ",租金" + car.getFeiyong() + "元,等待结账");

    }

    /**
     * After a grab it is called with GONE and VISIBLE: it marks the order attached with
     * orderStatus 1, hides the list, shows the detail views and draws them from jiaoche. Any other
     * first argument only clears isOrder before the visibility changes.
     */
    private void initListView(int gone, int visible) {
        if (gone == View.GONE) {
            isOrder = true;
            orderStatus = 1;
        } else {
            isOrder = false;
        }
        mWaveSwipeRefreshLayout.setVisibility(gone);
        owner_star.setVisibility(visible);
        dd_ratingbar.setVisibility(visible);
        dd_number.setVisibility(visible);
        dd_time.setVisibility(visible);
        dd_huodan.setVisibility(visible);
        dd_address.setVisibility(visible);
        dd_studentId.setVisibility(visible);
        dd_idNumber.setVisibility(visible);
        dd_nickname.setVisibility(visible);
        owner_contact.setVisibility(visible);
        dd_phone.setVisibility(visible);
        setBtn(true);
        // After a grab jiaoche is 0, so initddDatas sets orderStatus 1 again and shows the photo
        // step.
        initddDatas(Integer.parseInt(car.getJiaoche()));
    }

    private void setBtn(boolean isShow) {
        // true shows only the lease button, and false shows only grab and stop.
        if (isShow) {
            mLeaseButton.show();
            mGrabButton.hide();
            mStopButton.hide();
        } else {
            mLeaseButton.hide();
            mGrabButton.show();
            mStopButton.show();
        }
    }

    /**
     * Fills the order detail and sets the stage. 0 gives orderStatus 1 with extension and return
     * turned off. Any other value gives orderStatus 2 with isSuccHc set. The same value picks the
     * button layout in setLeaseBtn.
     */
    public void initddDatas(int mark) {
        if (mark == 0) {
            orderStatus = 1;
            isSuccHc = false;

        } else {
            orderStatus = 2;
            isSuccHc = true;
        }
        cardTitle.setText("车牌号 : " + car.getNumber());
        dd_time.setText("创建时间 : " + car.getOrder_createtime());
        // A null or empty address shows the fallback text asking the owner to phone the renter.
        if (car.getOrder_add() != null) {
            if (!"".equals(car.getOrder_add()))
                dd_address.setText("送车地址 : " + car.getOrder_add());
            else
                dd_address.setText("地址为空,请电话联系租客");
        } else {
            dd_address.setText("地址为空,请电话联系租客");
        }
        dd_studentId.setText("学生证号 :" + car.getOrder_stdno());
        dd_idNumber.setText("身份证号 :" + car.getOrder_idcard());
        dd_nickname.setText("姓名 :" + car.getOrder_name());
        // Sets the call listener again. The number is read when the button is tapped.
        dd_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = "tel:" + car.getOrder_tel();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
                startActivity(intent);
            }
        });
        // Values other than 0, 1 and 3 leave the buttons unchanged.
        setLeaseBtn(mark);
    }

    /**
     * 0 shows the photo hint with a photo icon on the lease button. 1 shows the usage totals and
     * fetches them. 3 puts the listing icons back on grab and stop. Any other value changes
     * nothing.
     */
    public void setLeaseBtn(int status) {
        switch (status) {
            case 0:
                ll_tishi.setVisibility(View.GONE);
                // The tip row ends up visible.
                ll_tishi.setVisibility(View.VISIBLE);
                dd_yongshi.setVisibility(View.GONE);
                dd_money.setVisibility(View.GONE);
                dd_yuji.setVisibility(View.GONE);
                img_paizhao.setVisibility(View.VISIBLE);
                dd_tishi.setText("为更好保障车辆安全,需上传租客人车合一相片");
                mLeaseButton.setImageResource(R.mipmap.pz);
                mLeaseButton.setButtonColor(BaseApplication.mContext.getResources().getColor(R.color.action_bg_stop));
                mLeaseButton.setButtonColorPressed(BaseApplication.mContext.getResources().getColor(R.color.action_bg_chick_stop));
                setBtn(true);
                break;
            case 1:
                // Records the in-use stage in CONST.
                CONST.setOwnerOrderStatus(1);
                dd_yongshi.setVisibility(View.VISIBLE);
                dd_money.setVisibility(View.VISIBLE);
                dd_yuji.setVisibility(View.VISIBLE);
                ll_tishi.setVisibility(View.VISIBLE);
                img_paizhao.setVisibility(View.GONE);
                img_paizhao.setImageBitmap(null);
                // Starts the usage fetch, which fills the three totals shown just above.
                initUse();
                dd_tishi.setText("“成功还车”需租客在场,当面点击");
                mStopButton.setImageResource(R.mipmap.cghc);
                mGrabButton.setImageResource(R.mipmap.xd);
                setBtn(false);
                break;

            // Used by setInitListView. It hides the order-only fields and shows grab and stop with
            // listing icons.
            case 3:
                dd_yongshi.setVisibility(View.GONE);
                dd_money.setVisibility(View.GONE);
                dd_yuji.setVisibility(View.GONE);
                img_paizhao.setVisibility(View.GONE);
                img_paizhao.setImageBitmap(null);
                mStopButton.setImageResource(R.mipmap.tzcz);
                mGrabButton.setImageResource(R.mipmap.zzzc);
                setBtn(false);
                break;
        }
    }

    /**
     * Fetches the time used so far, the fee and the expected return for the current order, and
     * asks the activity to reload. On failure the three totals are hidden and the server message
     * is shown. Nothing is sent when car is null.
     */
    private void initUse() {
        if (dialog != null)
            dialog.show();
        RequestParams request = new RequestParams();
        // The request needs an order id from car, so a null car sends nothing.
        if (car != null) {
            String msg = "{\"data\":{\"order_id\":\"" + car.getOrder_id() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=rent_pay&token=YOUR_API_TOKEN",
                    request, InUseResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof InUseResponse) {
                        InUseResponse inUseRep = (InUseResponse) response;
                        if (dialog != null) {
                            // 异步任务结束,loading动画隐藏
                            dialog.dismiss();
                        }
                        // Each successful fetch overwrites the three totals with the server's
                        // current values.
                        if (inUseRep.getStatus().equals("success")) {
                            InUse inUse = inUseRep.getContent();
                            dd_yongshi.setText("累计用车时间 : " + inUse.getShijian());
                            dd_money.setText("累计用车费用 : " + inUse.getFeiyong() + "元");
                            dd_yuji.setText("预计还车时间 : " + inUse.getYuji());
                            ((OwnerMainActivity) getActivity()).loadData();
                            ((OwnerMainActivity) getActivity()).changeJellyFrag(pos);
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, inUseRep.getMsg(), CONST.Toast_Show_Time).show();
                        }

                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null) {
                        // 异步任务结束,loading动画隐藏
                        dialog.dismiss();
                    }
                    ((OwnerMainActivity) getActivity()).loadData();
                    ((OwnerMainActivity) getActivity()).changeJellyFrag(pos);
                    // The totals are hidden on failure so stale values are not shown.
                    dd_yongshi.setVisibility(View.GONE);
                    dd_money.setVisibility(View.GONE);
                    dd_yuji.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(error);
                        MyToast.makeTextToast(BaseApplication.mContext, object.getString("msg"), CONST.Toast_Show_Time).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Confirmation before successCar. Neither the back key nor a tap outside closes it, so a
     * button has to be chosen.
     */
    private void showSuccessDlg() {
        final ColorDialog dialog = new ColorDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setAnimationEnable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentText("确认成功还车!");
        dialog.setContentText2("如误点,请点击返回;如确认,请点击确定");
        dialog.setContentTv2Size(10);
        dialog.setPositiveListener("返回", new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                dialog.dismiss();

            }
        }).setNegativeListener("确定", new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                // successCar starts before this dialog closes, and its spinner takes over.
                successCar();
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Extension dialog. Tapping a group loads its durations through initTimeList, tapping a
     * duration records rentTimeStatus and timeName, and confirming calls continueOrder.
     */
    private void showTimeDlg() {
        if (listTime == null)
            listTime = new ArrayList<>();
        // A saved list replaces the local one whenever there is one. The empty list is used only
        // when none is saved.
        if (CONST.getInitTimeList() != null)
            listTime = CONST.getInitTimeList();
        final TimeListDialog dialog = new TimeListDialog(getActivity(), listTime);
        dialog.setDialogType(3)
                .setAnimationEnable(true)
                .setPositiveListener("确定", new TimeListDialog.OnPositiveListener() {
                    @Override
                    public void onClick(TimeListDialog dialog) {
                        dialog.dismiss();
                        continueOrder();

                    }
                });
        dialog.show();
        final ExpandableLayoutListView listView = dialog.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Group ids are read from listTime by position, so listTime must line up with the
                // dialog's rows.
                initTimeList(listView, listTime.get(position).getId());
            }
        });
        // The adapter's click callback records the chosen duration for continueOrder.
        TimeAdapter adapter = (TimeAdapter) listView.getAdapter();
        adapter.setLis(new TimeAdapter.onClickLis() {
            @Override
            public void Click(View view, Time time, int position) {
                // The duration id must be numeric, or Integer.valueOf throws.
                rentTimeStatus = Integer.valueOf(time.getId());
                timeName = time.getName();
            }
        });
    }

    /**
     * Loads the durations for one group id and gives them to the dialog's adapter.
     */
    private void initTimeList(final ExpandableLayoutListView listView, String id) {
        if (dialog != null)
            dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"id\":\"" + id + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=renew_time&token=YOUR_API_TOKEN",
                request, TimesResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof TimesResponse) {
                    TimesResponse timesRep = (TimesResponse) response;
                    // Only success gives the durations to the adapter. Other statuses leave the
                    // earlier rows in place.
                    if (timesRep.getStatus().equals("success")) {
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        ((TimeAdapter) listView.getAdapter()).setRentTimes(timesRep.getContent());
                    } else {
                        if (dialog != null) {
                            // loading动画隐藏
                            dialog.dismiss();
                        }
                        MyToast.makeTextToast(BaseApplication.mContext, timesRep.getMsg(), CONST.Toast_Show_Time).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null) {
                    // loading动画隐藏
                    dialog.dismiss();
                }
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }
        });
    }

    /**
     * Extends the current order by the picked duration. On success initUse refreshes the totals.
     */
    private void continueOrder() {
        if (dialog != null)
            dialog.show();
        RequestParams request = new RequestParams();
        // A null order id sends nothing, and the spinner shown above stays up.
        if (car.getOrder_id() != null) {
            String msg = "{\"data\":{\"id\":\"" + rentTimeStatus + "\", \"order_id\":\"" + car.getOrder_id()
                    + "\", \"lasttime\":\"" + CONST.getOwnerInfo().getLasttime() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Order&a=renew&token=YOUR_API_TOKEN",
                    request, ContinueOrderResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof ContinueOrderResponse) {
                        ContinueOrderResponse continueRep = (ContinueOrderResponse) response;
                        if (dialog != null)
                            dialog.dismiss();
                        // Success calls initUse, which updates the totals and the activity.
                        if (continueRep.getStatus().equals("success")) {
                            initUse();
                            MyToast.makeTextToast(BaseApplication.mContext, "您已成功续单" + timeName, CONST.Toast_Show_Time).show();
                        } else if ("shibai".equals(continueRep.getStatus())) {
                            CONST.clearOwnerInfo();
                            CONST.setOwnerUserIsLogin(false);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            ScreenManager.getInstance().endActivity(getActivity());
                            MyToast.makeTextToast(BaseApplication.mContext, continueRep.getMsg(), CONST.Toast_Show_Time).show();
                        } else {
                            MyToast.makeTextToast(BaseApplication.mContext, continueRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if (dialog != null)
                        dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(error);
                        String status = obj.getString("status");
                        String msg = obj.getString("msg");
                        if ("fail".equals(status)) {
                            MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
                        } else if ("shibai".equals(status)) {
                            CONST.clearOwnerInfo();
                            CONST.setOwnerUserIsLogin(false);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            ScreenManager.getInstance().endActivity(getActivity());
                            MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Loads this car again from the server, writes it into the activity list and draws the panel
     * again.
     */
    private void getOneCar() {
        if (dialog != null)
            dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"cid\":\"" + car.getId() + "\", \"oid\":\"" + CONST.getOwnerInfo().getId() + "\"}}";
        request.put("msg", msg);
        XFKJRequestClient.xfkjPost("https://api.carshare.example/index.php?m=Api&c=Owner&a=get_car_info&token=YOUR_API_TOKEN",
                request, OneCarResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof OneCarResponse) {
                    OneCarResponse oneCarRep = (OneCarResponse) response;
                    if (dialog != null)
                        dialog.dismiss();
                    if (oneCarRep.getStatus().equals("success")) {
                        // Replaces the fragment's car, so listeners that read car at click time
                        // see the new object.
                        car = oneCarRep.getContent();
                        int posi = pos % CONST.getCarList().size();
                        ((OwnerMainActivity) getActivity()).list.set(posi, car);
                        CONST.saveCarList(((OwnerMainActivity) getActivity()).list);
                        ((OwnerMainActivity) getActivity()).loadData();
                        ((OwnerMainActivity) getActivity()).changeJellyFrag(posi);
                        // For a null order_status these flags are set here. initViewStatus then
                        // sets isFirst, isSuccHc and isContinue again in its no-order branch.
                        if (car.getOrder_status() == null) {
                            isFirst = true;
                            isSuccHc = false;
                            isContinue = true;
                        }
                        // initDatas sets the buttons and initViewStatus picks the layout, in the
                        // same order as show.
                        initDatas(car);
                        initViewStatus(car);
                    } else {
                        MyToast.makeTextToast(BaseApplication.mContext, oneCarRep.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String error) {
                if (dialog != null)
                    dialog.dismiss();
                MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
            }
        });
    }
}
