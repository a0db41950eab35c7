/*
 * Shows the owner's car list, lets the user delete a car after a confirmation dialog or open the
 * add-car screen, and keeps JPush tags and alias matched to the list. A delete posts the car id to
 * the server. On success it removes the row locally, saves the list through CONST and rebuilds the
 * tag set as "o"+sid plus "t"+typeid for each car. Returning from AddCarActivity with result 2002
 * fetches the whole list again. Tag and alias updates go through mHandler, and its callbacks
 * re-queue them after a minute on code 6002. The back control leaves only while the stored list is
 * non-empty.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.ManageAdapter;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.jpush.ExampleUtil;
import com.zalmebex.schoolcar.model.Car;
import com.zalmebex.schoolcar.model.response.CarResponse;
import com.zalmebex.schoolcar.model.response.DelCarResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.UIButton;
import com.zalmebex.schoolcar.view.colordialog.ColorDialog;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆管理
 * 1.添加
 * 3.删除 */
public class ManageActivity extends AppCompatActivity implements View.OnClickListener {
      private LinearLayout ll_back;
      private TextView topwords;
      private ListView main_list;
      private UIButton add_car;
      private ManageAdapter adapter;
      /**
       * Starts as the list from CONST.getCarList(); adapter positions index this list, so delete
       * removes by the same position the user tapped.
       */
      private List<Car> cars;
      private SpotsDialog dialog;
      /**
       * Set after a successful delete; together with isChange it decides whether leaving restarts
       * OwnerMainActivity.
       */
      private boolean isDel;
      /**
       * Set when AddCarActivity returns result 2002 and the list is refetched.
       */
      private boolean isChange = false;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_manage);
            SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
            // The progress dialog must exist before anything can show it, and initView must run
            // before initListView and initClick because those use the views it looks up.
            createDialog();
            initView();
            initListView();
            initClick();
            initDatas();
      }

      /**
       * The dialog can't be cancelled, so only its two buttons close it. The positive button,
       * labelled "返回", just dismisses. The negative button, labelled "确定", runs delCar and passes
       * the dialog along, so the dialog closes only when the server answers.
       */
      private void showPromptDlg(final int position) {
            ColorDialog dialog = new ColorDialog(this);
            dialog.setTitle("提示");
            dialog.setAnimationEnable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentText("您正在提交删除车辆!");
            dialog.setContentText2("点击确定就会删除当前选择的车辆.");
            dialog.setPositiveListener("返回", new ColorDialog.OnPositiveListener() {
                  @Override
                  public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                  }
            }).setNegativeListener("确定", new ColorDialog.OnNegativeListener() {
                  @Override
                  public void onClick(ColorDialog dialog) {
                        delCar(position, dialog);
                  }
            }).show();
      }

      /**
       * 初始化ListView
       */
      private void initListView() {
            cars = CONST.getCarList();
            adapter = new ManageAdapter(this, cars);
            adapter.setClickLis(new ManageAdapter.OnItemClickLis() {
                  @Override
                  public void OnItemClick(ManageAdapter.ViewHolder v, final int position, Car car) {
                        // A tap asks for confirmation before deleting, and long clicks do nothing.
                        showPromptDlg(position);
                  }

                  @Override
                  public void OnItemLongClick(ManageAdapter.ViewHolder v, int position, Car car) {
                  }
            });
            main_list.setAdapter(adapter);
      }


      private void createDialog() {
            // One shared, non-cancellable progress dialog is shown by both network calls and
            // dismissed in their callbacks.
            dialog = new SpotsDialog(this, R.style.Custom);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
      }

      private void delCar(final int position, final ColorDialog colorDialog) {
            RequestParams request = new RequestParams();
            // With a null or empty owner id nothing happens: no request, no toast, and the
            // confirmation dialog stays open.
            if (null != CONST.getOwnerInfo().getId() && !"".equals(CONST.getOwnerInfo().getId())) {
                  dialog.show();
                  // Built by string concatenation; for example, car id 15 gives
                  // {"data":{"cid":"15"}}.
                  String msg = "{\"data\":{" + "\"cid\":" + "\"" + cars.get(position).getId() + "\"" + "}}";
                  request.put("msg", msg);
                  XFKJRequestClient.xfkjPost("https://api.vendor.example/index.php?m=Api&c=Owner&a=del_car&token=YOUR_API_TOKEN", request, DelCarResponse.class, new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {
                              if (response instanceof DelCarResponse) {
                                    DelCarResponse delRep = (DelCarResponse) response;
                                    if (dialog != null) {
                                          dialog.dismiss();
                                    }
                                    if (colorDialog != null) {
                                          colorDialog.dismiss();
                                    }
                                    // Both dialogs are already closed here, whichever way the
                                    // status goes.
                                    if (delRep.getStatus().equals("success")) {
                                          ManageActivity.this.cars.remove(position);
                                          CONST.saveCarList(ManageActivity.this.cars);
                                          // For example, sid 3 with cars of typeid 1 and 2 gives
                                          // "o3,t1,t2,". The trailing comma is harmless because
                                          // String.split drops trailing empty strings, so setTag
                                          // gets {o3, t1, t2}. With no cars left the string is
                                          // "o3," and the set is just {o3}.
                                          StringBuffer buffer = new StringBuffer();
                                          for (Car car : CONST.getCarList()) {
                                                buffer.append("t" + car.getTypeid() + ",");
                                          }
                                          setTag("o" + CONST.getOwnerInfo().getSid() + "," + buffer.toString());
                                          // The alias is rebuilt from the owner's phone as "o"
                                          // plus the number.
                                          setAlias("o" + CONST.getOwnerInfo().getPhone());
                                          isDel = true;
                                          // The removed row disappears because the adapter is
                                          // handed the shortened list.
                                          adapter.setDatas(cars);
                                    } else {
                                          if (dialog != null) {
                                                dialog.dismiss();
                                          }
                                          // The server's own message is shown, and the list is
                                          // left unchanged.
                                          MyToast.makeTextToast(BaseApplication.mContext, delRep.getMsg(), CONST.Toast_Show_Time).show();
                                    }
                              }
                        }

                        @Override
                        public void onFail(String error) {
                              if (dialog != null) {
                                    dialog.dismiss();
                              }
                              // The confirmation dialog stays open on failure, so the user can
                              // press confirm again to retry.
                              MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
                        }
                  });
            }
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The hardware back key is consumed (true is returned), so the screen can be left only
            // through ll_back, which enforces the at-least-one-car rule.
            return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
      }


      private void initClick() {
            ll_back.setOnClickListener(this);
            add_car.setOnClickListener(this);
      }

      private void initDatas() {
            topwords.setText("车辆管理");
            main_list.setDivider(null);
      }

      private void initView() {
            topwords = (TextView) findViewById(R.id.top_tv);
            ll_back = (LinearLayout) findViewById(R.id.ll_back);
            main_list = (ListView) findViewById(R.id.main_list);
            add_car = (UIButton) findViewById(R.id.add_car);
            ScreenManager.getInstance().pushActivity(this);
      }

      @Override
      public void onClick(View v) {
            switch (v.getId()) {
                  case R.id.ll_back://返回
                        // Checks the list stored in CONST, not the local field. Both are saved on
                        // delete and refetch, so they agree after either change.
                        if (CONST.getCarList().size() != 0) {
                              if (isDel || isChange) {
                                    // After a change, every other activity is cleared, a fresh
                                    // OwnerMainActivity is started, and this one is ended, so the
                                    // main screen is rebuilt with the new list.
                                    ScreenManager.getInstance().popAllActivityExceptOne(ManageActivity.class);
                                    startActivity(new Intent(this, OwnerMainActivity.class));
                                    ScreenManager.getInstance().endActivity(this);
                              } else {
                                    // With no change, only this activity ends and whatever lies
                                    // beneath it shows again.
                                    ScreenManager.getInstance().endActivity(this);
                              }
                        } else {
                              MyToast.makeTextToast(BaseApplication.mContext, "您至少要添加一辆车", CONST.Toast_Show_Time).show();
                        }
                        break;

                  case R.id.add_car:
                        Intent intent = new Intent(this, AddCarActivity.class);
                        // The extra "from" = 1 and request code 2 go to AddCarActivity.
                        // onActivityResult ignores the request code and checks only the result
                        // code.
                        intent.putExtra("from", 1);
                        startActivityForResult(intent, 2);
                        break;
            }
      }

      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any result 2002 triggers a full refetch rather than adding the new car locally.
            if (resultCode == 2002) {
                  initCarList();
                  isChange = true;
            }
      }

      /**
       * An empty alias, or one that ExampleUtil.isValidTagAndAlias rejects, shows a toast and is
       * not sent. A valid one goes through mHandler, the same path the timed retries use.
       */
      private void setAlias(String alias) {
            if (TextUtils.isEmpty(alias)) {
                  MyToast.makeTextToast(this, getResources().getString(R.string.error_alias_empty), CONST.Toast_Show_Time).show();
                  return;
            }
            if (!ExampleUtil.isValidTagAndAlias(alias)) {
                  MyToast.makeTextToast(this, getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
                  return;
            }
            //调用JPush API设置Alias
            mHandler.sendMessage(mHandler.obtainMessage(CONST.MSG_SET_ALIAS, alias));
      }

      private void setTag(String tag) {
            // 检查 tag 的有效性
            if (TextUtils.isEmpty(tag)) {
                  MyToast.makeTextToast(this, getResources().getString(R.string.error_tag_empty), CONST.Toast_Show_Time).show();
                  return;
            }
            // ","隔开的多个 转换成 Set
            String[] sArray = tag.split(",");
            // A LinkedHashSet keeps the order and drops duplicates, so two cars with the same
            // typeid produce a single "t" tag.
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                  // One invalid item rejects the whole set, and no tags are sent at all.
                  if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                        MyToast.makeTextToast(this, getResources().getString(R.string.error_tag_gs_empty), CONST.Toast_Show_Time).show();
                        return;
                  }
                  tagSet.add(sTagItme);
            }
            //调用JPush API设置Tag
            mHandler.sendMessage(mHandler.obtainMessage(CONST.MSG_SET_TAGS, tagSet));
      }

      /**
       * The no-argument Handler binds to the looper of the thread that constructs the activity.
       * Each message sets either the alias or the tags alone, passing null for the other.
       */
      private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                  switch (msg.what) {
                        case CONST.MSG_SET_ALIAS:
                              JPushInterface.setAliasAndTags(BaseApplication.mContext, (String) msg.obj, null, mAliasCallback);
                              break;
                        case CONST.MSG_SET_TAGS:
                              JPushInterface.setAliasAndTags(BaseApplication.mContext, null, (Set<String>) msg.obj, mTagsCallback);
                              break;
                  }
                  // Unknown message codes fall through to the default handling unchanged.
                  super.handleMessage(msg);
            }
      };


      /**
       * Code 0 and any code other than 6002 end the update with no retry. On 6002 the same alias
       * is re-queued after 1000 * 60 = 60000 ms, but only while the device reports a connection;
       * offline, the update is dropped. A retry that gets 6002 again queues another one, so
       * retries repeat as long as that code keeps coming back.
       */
      private TagAliasCallback mAliasCallback = new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                  switch (code) {
                        case 0:
                              break;
                        case 6002:
                              if (ExampleUtil.isConnected(getApplicationContext())) {
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(CONST.MSG_SET_ALIAS, alias), 1000 * 60);
                              }
                              break;
                        default:
                              break;
                  }
            }

      };

      /**
       * Same retry rule as the alias callback, re-posting the tag set that JPush hands back to
       * gotResult.
       */
      private TagAliasCallback mTagsCallback = new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                  switch (code) {
                        case 0:
                              break;
                        case 6002:
                              if (ExampleUtil.isConnected(getApplicationContext())) {
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(CONST.MSG_SET_TAGS, tags), 1000 * 60);
                              }
                              break;
                        default:
                              break;
                  }
            }
      };

      private void initCarList() {
            RequestParams request = new RequestParams();
            // Same guard as delCar: without an owner id no request is made and the list stays as
            // it was.
            if (null != CONST.getOwnerInfo().getId() && !"".equals(CONST.getOwnerInfo().getId())) {
                  dialog.show();
                  // For example, owner id 8 gives {"data":{"oid":"8"}}.
                  String msg = "{\"data\":{" + "\"oid\":" + "\"" + CONST.getOwnerInfo().getId() + "\"" + "}}";
                  request.put("msg", msg);
                  XFKJRequestClient.xfkjPost("https://api.vendor.example/index.php?m=Api&c=Owner&a=get_car_list&token=YOUR_API_TOKEN", request, CarResponse.class, new IRequestCallback() {
                        @Override
                        public <T> void onSuccess(T response) {
                              if (response instanceof CarResponse) {
                                    CarResponse carRep = (CarResponse) response;
                                    if (dialog != null) {
                                          dialog.dismiss();
                                    }
                                    if (carRep.getStatus().equals("success")) {
                                          // The car count is stored as a string; for example,
                                          // three cars give "3".
                                          CONST.setCarNumber(carRep.getContent().size() + "");
                                          CONST.saveCarList(carRep.getContent());
                                          StringBuffer buffer = new StringBuffer();
                                          for (Car car : CONST.getCarList()) {
                                                buffer.append("t" + car.getTypeid() + ",");
                                          }
                                          // Tags and alias are rebuilt the same way as after a
                                          // delete, from the freshly saved list.
                                          setTag("o" + CONST.getOwnerInfo().getSid() + "," + buffer.toString());
                                          setAlias("o" + CONST.getOwnerInfo().getPhone());
                                          // The old list is emptied, then cars points to the
                                          // server's list. That list goes to the adapter and is
                                          // redrawn, so later deletes index the new rows.
                                          cars.clear();
                                          cars = carRep.getContent();
                                          adapter.setDatas(cars);
                                          adapter.notifyDataSetChanged();
                                    } else {
                                          // Only the server's message is shown on a non-success
                                          // status, and the old list and tags stay in place.
                                          MyToast.makeTextToast(BaseApplication.mContext, carRep.getMsg(), CONST.Toast_Show_Time).show();
                                    }
                              }
                        }

                        @Override
                        public void onFail(String error) {
                              if (dialog != null) {
                                    dialog.dismiss();
                              }
                              // The error text is tried as JSON. A "fail" status returns quietly,
                              // and any other content or a parse error also ends without a toast,
                              // so unlike delete, a failed refetch shows the user nothing.
                              try {
                                    JSONObject object = new JSONObject(error);
                                    if ("fail".equals(object.getString("status"))) {
                                          return;
                                    }
                              } catch (JSONException e) {
                                    e.printStackTrace();
                              }

                        }
                  });
            }
      }

}
