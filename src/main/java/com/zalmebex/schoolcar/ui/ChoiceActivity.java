/*
 * Lets the person pick the owner role or the user role. When a login for that role is already
 * stored, it logs in again with the stored phone and password before moving on. Each tap sets
 * CONST.ChoiceWhat and then either opens a login or main screen or calls saveOwnerInfo or
 * saveUserInfo. Those post to the server and show the shared SpotsDialog until a callback
 * dismisses it. A successful owner login chains into initCarList, which stores the cars and opens
 * OwnerMainActivity, or opens AddCarActivity when the server answers with status fail. A
 * successful user login routes by the user's rent and jiaoche fields, and back must be pressed
 * twice within five seconds to close every screen held by ScreenManager.
 */
package com.zalmebex.schoolcar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.Rent;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.CarResponse;
import com.zalmebex.schoolcar.model.response.OwnerResponse;
import com.zalmebex.schoolcar.model.response.UserResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceActivity extends Activity implements View.OnClickListener {

    private TextView lend;
    private TextView borrow;
    private ImageView logo;

    /**
     * One loading dialog is shared by the login and car-list requests, so an owner login keeps it
     * visible across two requests.
     */
    private SpotsDialog dialog;

    /**
     * Counts back presses in onKeyDown; a timer puts it back to 0 five seconds after the first
     * press.
     */
    private int exitState = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);

        // Built before initClick sets the listeners, so dialog is already set when a click handler
        // calls show on it.
        createDialog();

        initView();
        initClick();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initClick() {
        lend.setOnClickListener(this);
        borrow.setOnClickListener(this);
    }

    private void initDatas() {
        Utils.setViewWH(logo, 0.65f, 1);
    }

    private void initView() {
        lend = (TextView) findViewById(R.id.owner);
        borrow = (TextView) findViewById(R.id.user);
        logo = (ImageView) findViewById(R.id.logo);

        // Registers with ScreenManager so the endActivity and finishAllActivity calls below can
        // close this screen.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.owner:
                // The role flag is set before the stored-login check, so it holds the choice
                // whichever branch follows; the user branch sets 2.
                CONST.ChoiceWhat = 1;

                if(CONST.getOwnerInfo() != null) {
                    // A stored owner record leads to a silent re-login. Without one the owner goes
                    // to LoginActivity, and this screen stays open behind it.
                    saveOwnerInfo();
                } else {
                    startActivity(new Intent(ChoiceActivity.this, LoginActivity.class));
                }

                break;
            case R.id.user:
                CONST.ChoiceWhat = 2;

                if(CONST.getUserInfo() != null) {
                    saveUserInfo();
                } else {
                    // A user with no stored login goes straight to MainActivity and this screen is
                    // closed, unlike the owner branch, which keeps it open.
                    startActivity(new Intent(ChoiceActivity.this, MainActivity.class));
                    ScreenManager.getInstance().endActivity(this);
                }
                break;
        }

    }


    private void createDialog(){
        dialog = new SpotsDialog(this,R.style.Custom);
    }

    private void saveOwnerInfo() {

        // Stays visible through a successful owner login into initCarList; each failure branch
        // dismisses it.
        dialog.show();

        RequestParams request = new RequestParams();
        // Builds {"data":{"phone":…,"password":…}} by concatenation from the stored owner record
        // and sends it as the single form field msg.
        String msg = "{\"data\":{\"phone\":\"" + CONST.getOwnerInfo().getPhone() + "\", \"password\":\"" + CONST.getOwnerInfo().getPassword() + "\"}}";
        request.put("msg", msg);


        XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Owner&a=login&token=API_TOKEN_PLACEHOLDER", request, OwnerResponse.class, new IRequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                if (response instanceof OwnerResponse) {
                    OwnerResponse ownerRep = (OwnerResponse) response;
                    if (ownerRep.getStatus().equals("success")) {

                        Owner owner = ownerRep.getContent();
                        // On success the owner record is replaced, both owner login flags are set
                        // and any stored user record is cleared, so only one role remains stored.
                        CONST.saveOwnerInfo(owner);
                        CONST.setOwnerUserIsLogin(true);
                        CONST.clearUserInfo();
                        CONST.Is_Owner_Login = true;

                        // The dialog is left showing here; initCarList's callbacks dismiss it when
                        // the car-list request ends.
                        initCarList();

                    } else {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        // A refused stored login sends the owner back to LoginActivity and shows
                        // the server's msg as a toast.
                        startActivity(new Intent(ChoiceActivity.this,LoginActivity.class));
                        MyToast.makeTextToast(BaseApplication.mContext, ownerRep.getMsg(), CONST.Toast_Show_Time).show();
                    }

                }
            }

            @Override
            public void onFail(String error) {
                if(dialog != null) {
                    dialog.dismiss();
                }

                // The error is parsed as JSON with a msg field. If that works, the server message
                // is shown and LoginActivity opens; if not, only a generic network-failure toast
                // appears and this screen stays.
                try {
                    //保存的账号登录失败(如密码已修改)：重新登录
                    MyToast.makeTextToast(BaseApplication.mContext, new JSONObject(error).getString("msg"), CONST.Toast_Show_Time).show();
                    startActivity(new Intent(ChoiceActivity.this, LoginActivity.class));
                } catch (JSONException e) {
                    MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!!", CONST.Toast_Show_Time).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Forwards resume and pause to the push library with the application context rather than
        // this activity.
        JPushInterface.onResume(BaseApplication.mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(BaseApplication.mContext);
        super.onPause();
    }

    /**
     * 监听返回键，如果五秒内按下两次则退出应用，否则提示一次
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        // Example: the first back press makes exitState 1, shows the toast and schedules a reset.
        // A second press within 5000 ms makes it 2 and closes every activity that ScreenManager
        // holds, plus this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitState++;
            if (exitState < 2) {
                MyToast.makeTextToast(ChoiceActivity.this, CONST.Toast_String, CONST.Toast_Show_Time).show();
                // The Timer is created as a daemon so the pending reset does not keep the process
                // alive. The reset runs on the timer's thread, not the UI thread.
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitState = 0;
                    }
                }, 5 * 1000);
            } else {
                ScreenManager.getInstance().finishAllActivity();
                finish();
            }
            // Back is never handed to super, so this method consumes it and the platform's own
            // back handling does not run; other keys keep default handling.
            isExit = false;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    private void saveUserInfo() {
        // Same request shape and dialog handling as saveOwnerInfo, but it uses the stored user
        // record and the User login action.
        dialog.show();
        RequestParams request = new RequestParams();
        String msg = "{\"data\":{\"phone\":\"" + CONST.getUserInfo().getPhone() + "\", \"password\":\"" + CONST.getUserInfo().getPassword() + "\"}}";
        request.put("msg", msg);

            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=User&a=login&token=API_TOKEN_PLACEHOLDER", request, UserResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof UserResponse) {
                        UserResponse userRep = (UserResponse) response;
                        if (userRep.getStatus().equals("success")) {
                            User user = userRep.getContent();
                            // Stores the user, marks the user as logged in and clears the owner
                            // record, mirroring the owner branch.
                            CONST.saveUserInfo(user);
                            CONST.setUserIsLogin(true);
                            CONST.clearOwnerInfo();
                            // A rent of "0" opens MainActivity. Otherwise a jiaoche of "0" opens
                            // JoinActivity with no extras, and any other non-null jiaoche opens
                            // MainActivity. A null jiaoche opens JoinActivity carrying a new Rent
                            // that holds only the user's rent_id. A null rent is not "0" and takes
                            // the else branch.
                            if ("0".equals(user.getRent())) {
                                //先去租车
                                startActivity(new Intent(ChoiceActivity.this, MainActivity.class));
                            }else{
                                //如果租车了，看看是不是需要去学车
                                if(user.getJiaoche() != null){
                                    if("0".equals(user.getJiaoche())){
                                        Intent intent = new Intent(ChoiceActivity.this, JoinActivity.class);
                                        startActivity(intent);
                                    }else{
                                        startActivity(new Intent(ChoiceActivity.this, MainActivity.class));
                                    }
                                }else{
                                    Intent intent = new Intent(ChoiceActivity.this, JoinActivity.class);
                                    Rent rent = new Rent();
                                    rent.setRent_id(user.getRent_id());
                                    intent.putExtra("rent", rent);
                                    startActivity(intent);
                                }
                            }

                            // After any successful route this screen closes and the dialog is
                            // dismissed. A refused login keeps the screen open and shows the
                            // server's msg instead.
                            ScreenManager.getInstance().endActivity(ChoiceActivity.this);
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            MyToast.makeTextToast(BaseApplication.mContext, userRep.getMsg(), CONST.Toast_Show_Time).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        //保存的账号登录失败(如密码已修改)：重新登录
                        MyToast.makeTextToast(BaseApplication.mContext, new JSONObject(error).getString("msg"), CONST.Toast_Show_Time).show();
                        startActivity(new Intent(ChoiceActivity.this, LoginActivity.class));
                    } catch (JSONException e) {
                        MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!!", CONST.Toast_Show_Time).show();
                    }
                }
            });
    }

    private void initCarList() {
        RequestParams request = new RequestParams();
        // Runs only when the stored owner id is non-null and non-empty; otherwise no car request
        // is sent and no screen is opened.
        if(CONST.getOwnerInfo().getId() != null && !"".equals(CONST.getOwnerInfo().getId())) {
            String msg = "{\"data\":{\"oid\":\""+ CONST.getOwnerInfo().getId() +"\"}}";
            request.put("msg",msg);

            XFKJRequestClient.xfkjPost("https://api.rental.example/index.php?m=Api&c=Owner&a=get_car_list&token=API_TOKEN_PLACEHOLDER", request, CarResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if(response instanceof CarResponse) {
                        CarResponse carRep = (CarResponse) response;
                        if(carRep.getStatus().equals("success")) {
                            // The car count is stored as a string: for example, three cars in the
                            // content list give "3".
                            CONST.setCarNumber("" + carRep.getContent().size());
                            CONST.saveCarList(carRep.getContent());
                            // Starts OwnerMainActivity, dismisses the dialog and only then ends
                            // this screen through ScreenManager.
                            startActivity(new Intent(ChoiceActivity.this, OwnerMainActivity.class));
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            ScreenManager.getInstance().endActivity(ChoiceActivity.this);
                        } else {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            MyToast.makeTextToast(BaseApplication.mContext, carRep.getMsg(), CONST.Toast_Show_Time).show();

                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        // A failure body whose status is "fail" opens AddCarActivity and closes
                        // this screen. Any other status only dismisses the dialog, and a body that
                        // cannot be parsed is just logged.
                        String status = new JSONObject(error).getString("status");
                        if("fail".equals(status)) {
                            startActivity(new Intent(ChoiceActivity.this, AddCarActivity.class));
                            ScreenManager.getInstance().endActivity(ChoiceActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
