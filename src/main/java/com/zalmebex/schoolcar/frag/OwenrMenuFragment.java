/*
 * Builds the owner user's slide-out menu and routes taps on its rows to other screens.
 * onCreateView inflates the layout and runs initView, initDatas, initClick and setupHeader in that
 * order, because the last three use the views that initView finds. The rating, the completed-order
 * count, the avatar, the nickname and the ad banner are read from CONST's owner info and ad.
 * initDatas runs only from onCreateView, while setupHeader is public and can be called again to
 * refresh the header. The profile, wallet, message, repair, trip-history and route rows require
 * CONST.getOwnerUserIsLogin() and otherwise show a toast; the other rows open without that check.
 */
package com.zalmebex.schoolcar.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.ui.ActiveActivity;
import com.zalmebex.schoolcar.ui.AgreementActivity;
import com.zalmebex.schoolcar.ui.InfoActivity;
import com.zalmebex.schoolcar.ui.ManageActivity;
import com.zalmebex.schoolcar.ui.MessageActivity;
import com.zalmebex.schoolcar.ui.MoneyActivity;
import com.zalmebex.schoolcar.ui.RepairActivity;
import com.zalmebex.schoolcar.ui.SettingsActivity;
import com.zalmebex.schoolcar.ui.SingleHistoryActivity;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.RatingBar;
import com.zalmebex.schoolcar.view.flowingdrawer_core.MenuFragment;

/**
 * 车主用户Menu
 */
public class OwenrMenuFragment extends MenuFragment  implements View.OnClickListener{

    /**
     * menu_ad is the banner image inside menu_rl_ad; setupHeader loads it from
     * CONST.getAD().getSpic().
     */
    private SimpleDraweeView userphoto, menu_ad;// 头像
    private TextView menu_nickname;//昵称
    private TextView menu_totalTask;//完成任务数
    private RatingBar menu_ratingbar;//评分等级

    /**
     * Each row is bound in initView and given this fragment as its click listener in initClick;
     * onClick tells the rows apart by their view id.
     */
    private RelativeLayout menu_rl_active;//活动
    private RelativeLayout menu_rl_history;//我的行程
    private RelativeLayout menu_rl_repair;//我的维修
    private RelativeLayout menu_rl_money;//我的钱包
    private RelativeLayout menu_rl_message;//我的消息
    private RelativeLayout menu_rl_setting;//设置
    private RelativeLayout menu_rl_reightfBasis;//租车规则
    private RelativeLayout menu_rl_ad;//广告
    /**
     * Bound to R.id.menu_rl_info, and onClick matches that same id for the profile row.
     */
    private RelativeLayout menu_userinfo;//个人信息
    private RelativeLayout menu_rl_manage;//线路管理
    private RelativeLayout menu_rl_introduce;//APP介绍


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned, after setupReveal from MenuFragment
        // wraps it, for the container to attach.
        View view = inflater.inflate(R.layout.fragment_owner_menu, container, false);
        initView(view);
        initDatas();
        initClick();
        setupHeader();
        return setupReveal(view);
    }

    /**
     * Star rating: a null or empty xing gives 0; otherwise Float.valueOf parses it, so "4.5" shows
     * 4.5 stars and non-numeric text throws NumberFormatException. When CONST.getOwnerInfo() is
     * null, neither the rating nor the count is touched, and both keep their layout defaults.
     */
    private void initDatas() {
        if(CONST.getOwnerInfo() != null){
            float number;
            if((CONST.getOwnerInfo().getXing() == null || "".equals(CONST.getOwnerInfo().getXing()))){
                number = 0;
            }else{
                number = Float.valueOf(CONST.getOwnerInfo().getXing());
            }
            menu_ratingbar.setStar(number);
            //完成任务数
            if(CONST.getOwnerInfo().getDingdan() == null){
                menu_totalTask.setText("0单");
            }else{
                // The empty string, "NULL" and "null" all show "0单". Any other text is appended to
                // 单 unparsed, so "12" shows "12单".
                if("".equals(CONST.getOwnerInfo().getDingdan())){
                    menu_totalTask.setText("0单");
                }else if("NULL".equals(CONST.getOwnerInfo().getDingdan())){
                    menu_totalTask.setText("0单");
                }else if("null".equals(CONST.getOwnerInfo().getDingdan())){
                    menu_totalTask.setText("0单");
                }else{
                    menu_totalTask.setText(CONST.getOwnerInfo().getDingdan()+"单");
                }
            }
        }
    }


    /**
     * This must run after initView, or these fields are still null. All eleven rows share this one
     * listener.
     */
    private void initClick() {
        menu_userinfo.setOnClickListener(this);
        menu_rl_history.setOnClickListener(this);
        menu_rl_money.setOnClickListener(this);
        menu_rl_message.setOnClickListener(this);
        menu_rl_manage.setOnClickListener(this);
        menu_rl_repair.setOnClickListener(this);
        menu_rl_setting.setOnClickListener(this);
        menu_rl_reightfBasis.setOnClickListener(this);
        menu_rl_ad.setOnClickListener(this);
        menu_rl_active.setOnClickListener(this);
        menu_rl_introduce.setOnClickListener(this);
    }

    /**
     * The casts assume the layout declares each id with the matching widget type; a mismatch
     * throws ClassCastException here.
     */
    private void initView(View view) {
        menu_userinfo = (RelativeLayout) view.findViewById(R.id.menu_rl_info);
        menu_ratingbar = (RatingBar) view.findViewById(R.id.menu_ratingbar);
        userphoto = (SimpleDraweeView) view.findViewById(R.id.userphoto);
        menu_ad = (SimpleDraweeView) view.findViewById(R.id.menu_ad);
        menu_nickname = (TextView) view.findViewById(R.id.menu_nickname);
        menu_totalTask = (TextView) view.findViewById(R.id.menu_totalTask);
        menu_rl_history = (RelativeLayout) view.findViewById(R.id.menu_rl_history);
        menu_rl_money = (RelativeLayout) view.findViewById(R.id.menu_rl_money);
        menu_rl_message = (RelativeLayout) view.findViewById(R.id.menu_rl_message);
        menu_rl_manage = (RelativeLayout) view.findViewById(R.id.menu_rl_manage);
        menu_rl_repair = (RelativeLayout) view.findViewById(R.id.menu_rl_repair);
        menu_rl_setting = (RelativeLayout) view.findViewById(R.id.menu_rl_setting);
        menu_rl_reightfBasis = (RelativeLayout) view.findViewById(R.id.menu_rl_reightfBasis);
        menu_rl_active = (RelativeLayout) view.findViewById(R.id.menu_rl_active);
        menu_rl_ad = (RelativeLayout) view.findViewById(R.id.menu_rl_ad);
        menu_rl_introduce = (RelativeLayout)view.findViewById(R.id.menu_rl_introduce);
    }

    /**
     * The avatar falls back to the local mipmap when owner info is null, when the avatar is null,
     * or when the avatar is an empty string. Any other value is parsed as a URI for the drawee to
     * load.
     */
    public void setupHeader() {
        //头像获取
        String profilePhoto = "";
        if(CONST.getOwnerInfo() != null){
            if(CONST.getOwnerInfo().getAvatar() != null){
                profilePhoto = CONST.getOwnerInfo().getAvatar();
            }
        }

        if(!"".equals(profilePhoto)){
            userphoto.setImageURI(Uri.parse(profilePhoto));
        }else{
            userphoto.setImageResource(R.mipmap.touxinag);
        }
        // No owner info or a null name clears the nickname text instead of leaving the previous one.
        if(CONST.getOwnerInfo() == null || CONST.getOwnerInfo().getName() == null){
            menu_nickname.setText("");
        }else{
            menu_nickname.setText(CONST.getOwnerInfo().getName());
        }

        //设置广告图片
        if(CONST.getAD() != null){
            // An ad type of "0" hides the row. Any other type, including null, shows the row and
            // loads spic. When CONST.getAD() is null, the row keeps its layout visibility.
            if("0".equals(CONST.getAD().getType())){
                menu_rl_ad.setVisibility(View.GONE);
            }else{
                menu_rl_ad.setVisibility(View.VISIBLE);
                menu_ad.setImageURI(Uri.parse(CONST.getAD().getSpic()));
            }
        }
    }

    /**
     * Opening and closing the menu do not refresh anything, so the data shown is whatever was set
     * when the view was built.
     */
    @Override
    public void onOpenMenu() {

    }

    @Override
    public void onCloseMenu() {

    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through with no action.
        switch (v.getId()){
            case R.id.menu_rl_info://个人信息
                if(CONST.getOwnerUserIsLogin()){
                    // Only this row is started for a result, with request code 2; the others use
                    // plain startActivity.
                    startActivityForResult(new Intent(getActivity(), InfoActivity.class), 2);
                }else{
                    // The toast is built with the application context BaseApplication.mContext
                    // rather than getActivity().
                    MyToast.makeTextToast(BaseApplication.mContext, "请登录后再做操作!!", CONST.Toast_Show_Time).show();
                }
                break;
            case R.id.menu_rl_money://我的钱包
                if(CONST.getOwnerUserIsLogin()){
                    startActivity(new Intent(getActivity(), MoneyActivity.class));
                }else{
                    MyToast.makeTextToast(BaseApplication.mContext, "请登录后再做操作!!", CONST.Toast_Show_Time).show();
                }
                break;
            case R.id.menu_rl_message://消息中心
                if(CONST.getOwnerUserIsLogin()){
                    Intent msg = new Intent(getActivity(), MessageActivity.class);
                    msg.putExtra("from",2);
                    startActivity(msg);
                }else{
                    MyToast.makeTextToast(BaseApplication.mContext, "请登录后再做操作!!", CONST.Toast_Show_Time).show();
                }
                break;
            case R.id.menu_rl_active://活动
                // The activity row opens without a login check.
                startActivity(new Intent(getActivity(), ActiveActivity.class));
                break;
            case R.id.menu_rl_repair://我的维修
                if(CONST.getOwnerUserIsLogin()){
                    startActivity(new Intent(getActivity(), RepairActivity.class));
                }else{
                    MyToast.makeTextToast(BaseApplication.mContext, "请登录后再做操作!!", CONST.Toast_Show_Time).show();
                }
                break;
            case R.id.menu_rl_reightfBasis://租车规则
                // AgreementActivity is shared by three rows, which differ only in the int extra
                // "from": 2 here for rental rules, 4 for the app introduction and 5 for the ad.
                Intent rent = new Intent(getActivity(), AgreementActivity.class);
                rent.putExtra("from", 2);
                startActivity(rent);

                break;
            case R.id.menu_rl_introduce://APP介绍
                Intent introduce = new Intent(getActivity(), AgreementActivity.class);
                introduce.putExtra("from", 4);
                startActivity(introduce);
                break;
            case R.id.menu_rl_setting://设置
                Intent setting = new Intent(getActivity(), SettingsActivity.class);
                // Here "from" is a boolean, false, not an int like the extras sent to
                // AgreementActivity and MessageActivity.
                setting.putExtra("from", false);
                startActivity(setting);
                break;
            case R.id.menu_rl_ad:
                Intent ad = new Intent(getActivity(), AgreementActivity.class);
                ad.putExtra("from", 5);
                startActivity(ad);
                break;
            case R.id.menu_rl_history:
                if(CONST.getOwnerUserIsLogin()){
                    startActivity(new Intent(getActivity(), SingleHistoryActivity.class));
                }else{
                    MyToast.makeTextToast(BaseApplication.mContext, "请登录后再做操作!!", CONST.Toast_Show_Time).show();
                }
                break;
            case R.id.menu_rl_manage://我的线路
                if(CONST.getOwnerUserIsLogin()){
                    startActivity(new Intent(getActivity(), ManageActivity.class));
                }else{
                    MyToast.makeTextToast(BaseApplication.mContext, "请登录后再做操作!!", CONST.Toast_Show_Time).show();
                }
                break;
        }
    }
}
