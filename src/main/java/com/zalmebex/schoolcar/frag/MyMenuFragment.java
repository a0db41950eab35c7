/*
 * Builds the sliding side menu. onCreateView inflates the layout, finds every view, wires each row
 * to this fragment as its click listener, and fills the header from the user info and ad held in
 * CONST. It returns the view passed through setupReveal. Clicks are routed in one switch on the
 * view id: six rows require a logged-in user and otherwise send the user to LoginActivity, while
 * five open their screen directly. Header content is read from CONST only when setupHeader runs,
 * so the fields do not change on their own later.
 */
package com.zalmebex.schoolcar.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.ui.ActiveActivity;
import com.zalmebex.schoolcar.ui.AgreementActivity;
import com.zalmebex.schoolcar.ui.LoginActivity;
import com.zalmebex.schoolcar.ui.MessageActivity;
import com.zalmebex.schoolcar.ui.MyWalletActivity;
import com.zalmebex.schoolcar.ui.RepairActivity;
import com.zalmebex.schoolcar.ui.RouteActivity;
import com.zalmebex.schoolcar.ui.SettingsActivity;
import com.zalmebex.schoolcar.ui.ShareActivity;
import com.zalmebex.schoolcar.ui.UserInfoActivity;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.flowingdrawer_core.MenuFragment;

/**
 * 左侧滑动菜单
 */
public class MyMenuFragment extends MenuFragment  implements View.OnClickListener {

    /**
     * Row with id menu_rl_info; it opens the user info screen when the user is logged in.
     */
    private RelativeLayout menu_userinfo;
    private SimpleDraweeView userphoto;

    /**
     * Ad image shown inside the menu_rl_ad row, loaded from the ad's getSpic value.
     */
    private SimpleDraweeView menu_ad;


    private TextView menu_nickname;

    private TextView menu_userphone;

    private RelativeLayout menu_rl_route;

    private RelativeLayout menu_rl_money;

    private RelativeLayout menu_rl_message;

    private RelativeLayout menu_rl_setting;

    private RelativeLayout menu_rl_share;

    private RelativeLayout menu_rl_repair;

    private RelativeLayout menu_rl_reightfBasis;

    private RelativeLayout menu_rl_introduce;

    private RelativeLayout menu_rl_ad;

    private RelativeLayout menu_rl_active;

    /**
     * Visible only when user info exists; its image depends on the user's plan value.
     */
    private ImageView img_renzheng;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // initView must run before initClick and setupHeader, which use the fields it assigns and
        // would throw on null otherwise.
        initView(view);
        initDatas();
        initClick();
        setupHeader();
        // The base class's setupReveal receives the inflated view, and its result is what the
        // fragment shows.
        return setupReveal(view);

    }

    private void initDatas() {
    }

    private void initClick() {
        menu_userinfo.setOnClickListener(this);
        menu_rl_route.setOnClickListener(this);
        menu_rl_money.setOnClickListener(this);
        menu_rl_message.setOnClickListener(this);
        menu_rl_setting.setOnClickListener(this);
        menu_rl_share.setOnClickListener(this);
        menu_rl_repair.setOnClickListener(this);
        menu_rl_reightfBasis.setOnClickListener(this);
        menu_rl_introduce.setOnClickListener(this);
        menu_rl_ad.setOnClickListener(this);
        menu_rl_active.setOnClickListener(this);
    }

    private void initView(View view) {
        menu_userinfo = (RelativeLayout) view.findViewById(R.id.menu_rl_info);
        userphoto = (SimpleDraweeView) view.findViewById(R.id.userphoto);
        menu_ad = (SimpleDraweeView) view.findViewById(R.id.menu_ad);
        menu_nickname = (TextView) view.findViewById(R.id.menu_nickname);
        menu_userphone = (TextView) view.findViewById(R.id.menu_userphone);
        menu_rl_route = (RelativeLayout) view.findViewById(R.id.menu_rl_route);
        menu_rl_money = (RelativeLayout) view.findViewById(R.id.menu_rl_money);
        menu_rl_message = (RelativeLayout) view.findViewById(R.id.menu_rl_message);
        menu_rl_setting = (RelativeLayout) view.findViewById(R.id.menu_rl_setting);
        menu_rl_share = (RelativeLayout) view.findViewById(R.id.menu_rl_share);
        menu_rl_repair = (RelativeLayout) view.findViewById(R.id.menu_rl_repair);
        menu_rl_reightfBasis = (RelativeLayout) view.findViewById(R.id.menu_rl_reightfBasis);
        menu_rl_introduce = (RelativeLayout) view.findViewById(R.id.menu_rl_introduce);
        menu_rl_active = (RelativeLayout) view.findViewById(R.id.menu_rl_active);
        menu_rl_ad = (RelativeLayout) view.findViewById(R.id.menu_rl_ad);
        img_renzheng = (ImageView) view.findViewById(R.id.img_renzheng);
    }

    /**
     * Each text field is set in every branch, so rerunning this method replaces earlier values
     * rather than leaving stale ones; the ad row is the exception when getAD returns null.
     */
    public void setupHeader() {
        // Stays empty when there is no user info or no avatar, which selects the bundled touxinag
        // image instead of a network load.
        String url = "";
        if(CONST.getUserInfo()!= null && CONST.getUserInfo().getAvatar()!= null){
            url = CONST.getUserInfo().getAvatar();
        }

        if (!"".equals(url)) {
            userphoto.setImageURI(Uri.parse(url));
        } else {
            userphoto.setImageResource(R.mipmap.touxinag);
        }

        if(CONST.getUserInfo() != null){
            img_renzheng.setVisibility(View.VISIBLE);
            // A null or empty name or phone clears the text instead of keeping the previous one.
            if(CONST.getUserInfo().getName() != null && !"".equals(CONST.getUserInfo().getName())){
                menu_nickname.setText(CONST.getUserInfo().getName());
            }else {
                menu_nickname.setText("");
            }
            if(CONST.getUserInfo().getPhone() != null && !"".equals(CONST.getUserInfo().getPhone())){
                menu_userphone.setText(CONST.getUserInfo().getPhone());
            }else {
                menu_userphone.setText("");
            }
            // Only a plan of exactly "100" shows weirenzheng; any other value, including null,
            // shows yirenzheng.
            if("100".equals(CONST.getUserInfo().getPlan())){
                img_renzheng.setImageResource(R.mipmap.weirenzheng);
            }else {
                img_renzheng.setImageResource(R.mipmap.yirenzheng);
            }
        }else {
            menu_nickname.setText("");
            menu_userphone.setText("");
            img_renzheng.setVisibility(View.GONE);
        }
        // With no ad, the row keeps whatever visibility it already has. Type "0" hides it, and any
        // other type shows it and loads its picture.
        if(CONST.getAD() != null){
            if("0".equals(CONST.getAD().getType())){
                menu_rl_ad.setVisibility(View.GONE);
            }else {
                menu_rl_ad.setVisibility(View.VISIBLE);
                menu_ad.setImageURI(Uri.parse(CONST.getAD().getSpic()));
            }

        }
    }

    /**
     * Opening or closing the menu does no work, so the header is not refreshed here.
     */
    @Override
    public void onOpenMenu() {

    }

    @Override
    public void onCloseMenu() {

    }

    @Override
    public void onClick(View v) {
        // Shared by the cases that add a from extra before starting.
        Intent intent ;
        switch (v.getId()){
            // Login-gated pattern used by six rows. A logged-in user goes to the target screen.
            // Otherwise LoginActivity is started, a toast is shown with the application context,
            // and the hosting activity is ended through ScreenManager after the login screen has
            // been started.
            case R.id.menu_rl_info:
                //用户信息管理界面  需登录后
                if(CONST.getUserIsLogin()){
                    // Started for a result with request code 2, as the wallet is with code 3, so
                    // those screens can report back through this fragment.
                    startActivityForResult(new Intent(getActivity(),UserInfoActivity.class),2);
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    MyToast.makeTextToast(BaseApplication.mContext,"请登录后再做操作!!", CONST.Toast_Show_Time).show();
                    ScreenManager.getInstance().endActivity(getActivity());
                }
                break;
            case R.id.menu_rl_route:
                //我的线路界面 需登录后
                if(CONST.getUserIsLogin()){
                    startActivity(new Intent(getActivity(),RouteActivity.class));
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    MyToast.makeTextToast(BaseApplication.mContext,"请登录后再做操作!!", CONST.Toast_Show_Time).show();
                    ScreenManager.getInstance().endActivity(getActivity());
                }
                break;
            case R.id.menu_rl_money:
                //我的钱包 需登录后
                if(CONST.getUserIsLogin()){
                    startActivityForResult(new Intent(getActivity(),MyWalletActivity.class),3);
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    MyToast.makeTextToast(BaseApplication.mContext,"请登录后再做操作!!", CONST.Toast_Show_Time).show();
                    ScreenManager.getInstance().endActivity(getActivity());
                }
                break;
            case R.id.menu_rl_message:
                //消息列表 需登录后
                if(CONST.getUserIsLogin()){
                    intent = new Intent(getActivity(),MessageActivity.class);
                    // The message screen gets an int from extra of 1, while the repair screen
                    // below gets a boolean under the same key, so each receiver must read it with
                    // the matching type.
                    intent.putExtra("from",1);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    MyToast.makeTextToast(BaseApplication.mContext,"请登录后再做操作!!", CONST.Toast_Show_Time).show();
                    ScreenManager.getInstance().endActivity(getActivity());
                }
                break;
            // Not login-gated, like the agreement, introduction, settings and ad rows.
            case R.id.menu_rl_active:
                //优惠活动
                startActivity(new Intent(getActivity(),ActiveActivity.class));
                break;
            case R.id.menu_rl_repair:
                //维修入口
                if(CONST.getUserIsLogin()){
                     intent = new Intent(getActivity(),RepairActivity.class);
                    intent.putExtra("from",true);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    MyToast.makeTextToast(BaseApplication.mContext,"请登录后再做操作!!", CONST.Toast_Show_Time).show();
                    ScreenManager.getInstance().endActivity(getActivity());
                }
                break;

            case R.id.menu_rl_share:
                //分享入口 登录后
                if(CONST.getUserIsLogin()){
                    startActivity(new Intent(getActivity(),ShareActivity.class));
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    MyToast.makeTextToast(BaseApplication.mContext,"请登录后再做操作!!", CONST.Toast_Show_Time).show();
                    ScreenManager.getInstance().endActivity(getActivity());
                }
                break;
            // These three rows open the same AgreementActivity and differ only in the int from
            // extra: 2 here, 4 for the introduction row and 5 for the ad row.
            case R.id.menu_rl_reightfBasis:
                //维权保障
                intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra("from",2);
                startActivity(intent);
                break;
            case R.id.menu_rl_introduce:
                //公司简介
                intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra("from",4);
                startActivity(intent);
                break;
            case R.id.menu_rl_setting:
                //设置入口
                startActivity(new Intent(getActivity(),SettingsActivity.class));
                break;

            case R.id.menu_rl_ad:
                //广告入口
                intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra("from",5);
                startActivity(intent);
                break;
            // Views without this listener never arrive here, and any id not listed above is
            // ignored.
            default:
                break;
        }
    }
}
