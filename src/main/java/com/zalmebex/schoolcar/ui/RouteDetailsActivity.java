/*
 * Shows one trip order. It loads the order's details from the server using the order ID passed in,
 * fills the driver header, and shows or hides the payment, rating and in-use panels according to
 * the order's status string. Tapping pay first runs a voucher check, which opens either the
 * voucher chooser or the payment request, and a balance-shortfall failure opens the top-up screen.
 * Results from those screens return through onActivityResult, which rewrites the cached status and
 * redraws. The loaded routeDetails is the state every action reads, and its order ID is also
 * copied into the stored user record, where initUse reads it back.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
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
import com.zalmebex.schoolcar.model.InUse;
import com.zalmebex.schoolcar.model.PayOrder;
import com.zalmebex.schoolcar.model.Route;
import com.zalmebex.schoolcar.model.RouteDetails;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.response.EvaluateResponse;
import com.zalmebex.schoolcar.model.response.InUseResponse;
import com.zalmebex.schoolcar.model.response.JudgeVoucherResponse;
import com.zalmebex.schoolcar.model.response.PayOrderResponse;
import com.zalmebex.schoolcar.model.response.RouteDetailsResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.RatingBar;
import com.zalmebex.schoolcar.view.UIButton;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程详情
 */
public class RouteDetailsActivity extends AppCompatActivity implements View.OnClickListener {
	private TextView complain, topwords, owner_name, owner_plate, tv_time, tv_pay, tv_money, dd_number, tv_pingjia;
	private TextView tv_createtime, tv_yongshi, tv_feiyong, tv_yuji;
	private RatingBar ratingbar, dd_ratingbar;
	private UIButton pay, evaluate;
	private LinearLayout ll_back;
	private ImageView dd_phone;
	/**
	 * The list entry passed in through the intent; only its order ID is used, for the details and
	 * payment requests, so it must be present before onCreate reaches initDatas.
	 */
	private Route route;
	/**
	 * Null until the details request succeeds; afterwards onActivityResult edits its status and
	 * rating flag locally, without a new fetch.
	 */
	private RouteDetails routeDetails;
	private SimpleDraweeView ownerphoto;
	/**
	 * num holds the latest star count picked on ratingbar and stays 0 if the bar is never touched;
	 * position is the caller's list index, kept at -1 when the intent has no extras, and handed
	 * back on exit.
	 */
	private int num, position = -1;
	/**
	 * A single loading dialog shared by every request; it cannot be cancelled, so the user cannot
	 * start a second action while a request is pending.
	 */
	private SpotsDialog dialog;
	private RelativeLayout rl2, rl3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_details);
		SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
		
		// Order matters: intent data and views must be ready, and the dialog created, before
		// initDatas, because initRouteData shows the dialog and reads route's order ID.
		getIntentData();
		initView();
		createDialog();
		initClick();
		initDatas();
		setRatingbar();
	}

	private void setRatingbar() {
		ratingbar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int RatingCount) {
				// Only records the pick; nothing is sent until the evaluate button is tapped.
				num = RatingCount;
			}
		});
	}

	/**
	 * 获取传递过来的数据
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			route = (Route) bundle.get("route");
			// getInt returns 0 when the key is missing from an existing bundle, so -1 survives
			// only when there are no extras at all.
			position = bundle.getInt("position");
		}
	}

	private void initClick() {
		ll_back.setOnClickListener(this);
		evaluate.setOnClickListener(this);
		pay.setOnClickListener(this);
		dd_phone.setOnClickListener(this);
		complain.setOnClickListener(this);
	}

	private void initDatas() {
		topwords.setText("行程详情");
		complain.setVisibility(View.VISIBLE);
		complain.setText("投诉");
		// The four in-use lines stay hidden until setPay sees the in-progress status and fills
		// them through initUse.
		tv_feiyong.setVisibility(View.GONE);
		tv_createtime.setVisibility(View.GONE);
		tv_yongshi.setVisibility(View.GONE);
		tv_yuji.setVisibility(View.GONE);
		initRouteData();
	}

	private void createDialog() {
		dialog = new SpotsDialog(this, R.style.Custom);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	private void initRouteData() {
		dialog.show();
		RequestParams requestParams = new RequestParams();
		String url = "https://api.service.example/index.php?m=Api&c=User&a=complaint_show&token=YOUR_API_TOKEN";
		// The body is a hand-built JSON string with the order ID inserted as is; for order 57 it
		// becomes {"data":{"order_id":"57"}}.
		String msg = "{\"data\":{\"order_id\":\"" + route.getOrder_id() + "\"}}";
		requestParams.put("msg", msg);
		XFKJRequestClient.xfkjPost(url, requestParams, RouteDetailsResponse.class, new IRequestCallback() {
			@Override
			public <T> void onSuccess(T t) {
				if (t instanceof RouteDetailsResponse) {
					RouteDetailsResponse routeDetailsRep = (RouteDetailsResponse) t;
					if (dialog != null) {
						dialog.dismiss();
					}
					if (routeDetailsRep.getStatus().equals("success")) {
						routeDetails = routeDetailsRep.getContent();
						// 把订单ID存在用户中
						User userInfo = CONST.getUserInfo();
						// Copied into the stored user record because initUse reads the order ID
						// from there rather than from routeDetails.
						userInfo.setOrder_id(routeDetails.getOrder_id());
						CONST.saveUserInfo(userInfo);

						// Runs only on success, so the layout code below always sees a non-null
						// routeDetails on this path.
						initViewData();
					} else {
						MyToast.makeTextToast(BaseApplication.mContext, routeDetailsRep.getMsg(), CONST.Toast_Show_Time)
								.show();
					}
				}
			}

			@Override
			public void onFail(String fail) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Any transport failure gives the same generic toast and leaves the screen in its
				// unloaded state.
				MyToast.makeTextToast(BaseApplication.mContext, "网络不通,请重试!!", CONST.Toast_Show_Time).show();
			}
		});
	}

	private void evaluate() {
		dialog.show();
		RequestParams requestParams = new RequestParams();
		String url = "https://api.service.example/index.php?m=Api&c=User&a=pingjia&token=YOUR_API_TOKEN";
		// Needs routeDetails loaded. num comes from the rating listener, so tapping four stars
		// sends "num":"4", while an untouched bar sends "num":"0".
		String msg = "{\"data\":{\"order_id\":\"" + routeDetails.getOrder_id() + "\","
				+ " \"oid\":\"" + routeDetails.getOid() + "\","
				+ " \"uid\":\"" + routeDetails.getUid() + "\"," 
				+ " \"num\":\""	+ num + "\"}}";
		requestParams.put("msg", msg);
		XFKJRequestClient.xfkjPost(url, requestParams, EvaluateResponse.class, new IRequestCallback() {
			@Override
			public <T> void onSuccess(T t) {
				if (t instanceof EvaluateResponse) {
					EvaluateResponse evaluateRep = (EvaluateResponse) t;
					if (dialog != null) {
						dialog.dismiss();
					}
					if (evaluateRep.getStatus().equals("success")) {
						// Hiding the button keeps the order from being rated again on this screen;
						// routeDetails' pingjia value is not changed here.
						evaluate.setVisibility(View.GONE);
					} else {
						MyToast.makeTextToast(BaseApplication.mContext, evaluateRep.getMsg(), CONST.Toast_Show_Time)
								.show();
					}
				}
			}

			@Override
			public void onFail(String fail) {
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					// The failure text is parsed as JSON with a msg field; if it is not JSON, only
					// the stack trace is printed and no toast appears.
					JSONObject object = new JSONObject(fail);
					String msg = object.getString("msg");
					MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 判断该用户是否有可用的抵用券
	 */
	private void judgeVoucher() {
		dialog.show();
		RequestParams requestParams = new RequestParams();
		String url = "https://api.service.example/index.php?m=Api&c=Order&a=voucher&token=YOUR_API_TOKEN";
		String msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\"}}";
		requestParams.put("msg", msg);
		XFKJRequestClient.xfkjPost(url, requestParams, JudgeVoucherResponse.class, new IRequestCallback() {
			@Override
			public <T> void onSuccess(T t) {
				if (t instanceof JudgeVoucherResponse) {
					JudgeVoucherResponse judgeRep = (JudgeVoucherResponse) t;
					if (dialog != null) {
						dialog.dismiss();
					}
					// Success means the user has a voucher to choose from, so the chooser opens;
					// any other status goes straight to payment.
					if (judgeRep.getStatus().equals("success")) {
						// 把订单ID存在用户中
						User userInfo = CONST.getUserInfo();
						userInfo.setOrder_id(routeDetails.getOrder_id());
						CONST.saveUserInfo(userInfo);

						// Request code 33 is also used for the payment success screen, but
						// onActivityResult looks only at the result code.
						startActivityForResult(new Intent(RouteDetailsActivity.this, ChoiceVoucherActivity.class), 33);
					} else {
						payOrder();
					}
				}
			}

			@Override
			public void onFail(String fail) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// 直接支付
				payOrder();
			}
		});
	}

	/**
	 * 支付订单
	 */
	private void payOrder() {
		RequestParams requestParams = new RequestParams();
		// 判断用户信息是否存在
		if (CONST.getUserInfo() != null) {
			dialog.show();
			String url = "https://api.service.example/index.php?m=Api&c=Order&a=zhifu&token=YOUR_API_TOKEN";
			// Uses the intent's route order ID, not the one in routeDetails.
			String msg = "{\"data\":{\"order_id\":\"" + route.getOrder_id() + "\"}}";
			requestParams.put("msg", msg);
			XFKJRequestClient.xfkjPost(url, requestParams, PayOrderResponse.class, new IRequestCallback() {
				@Override
				public <T> void onSuccess(T t) {
					if (t instanceof PayOrderResponse) {
						PayOrderResponse payRep = (PayOrderResponse) t;
						if (payRep.getStatus().equals("success")) {
							if (dialog != null) {
								dialog.dismiss();
							}
							//支付成功后，把返回的支付订单信息传过去
							PayOrder payOrder = payRep.getContent();
							Intent it = new Intent(RouteDetailsActivity.this, PaySuccessActivity.class);
							it.putExtra("fromMain", true);
							it.putExtra("from", 1);
							// The success screen receives the returned PayOrder and the flags
							// fromMain and from=1; whatever result code it sets comes back to
							// onActivityResult.
							it.putExtra("payOrder", payOrder);
							startActivityForResult(it, 33);
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							MyToast.makeTextToast(BaseApplication.mContext, payRep.getMsg(), CONST.Toast_Show_Time)
									.show();
						}
					}
				}

				@Override
				public void onFail(String fail) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Redraws from the cached routeDetails before the failure message is read, so
					// the panels are reset even if parsing fails.
					initViewData();

					try {
						JSONObject object = new JSONObject(fail);
						String msg = object.getString("msg");
						//用户余额不足，需要充值
						if ("余额不足".equals(msg)) {
							// 把订单ID存在用户中
							User userInfo = CONST.getUserInfo();
							userInfo.setOrder_id(routeDetails.getOrder_id());
							CONST.saveUserInfo(userInfo);
							//跳到充值页面
							Intent it = new Intent(RouteDetailsActivity.this, PayActivity.class);
							it.putExtra("from", true);
							startActivityForResult(it, 2);
						}
						MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void initViewData() {
		// setupHeader runs first because it shows or hides evaluate from pingjia, and setPay then
		// hides it again for in-progress, cancelled and unpaid orders.
		setupHeader();
		setPay();
	}
	
	/**
	 * 根据订单状态显示和隐藏界面控件
	 */
	private void setPay() {
		if (routeDetails != null) {

			tv_pay.setText(routeDetails.getZhuangtai());
			// Branches on exact status strings. A status that matches none of them only updates
			// tv_pay and leaves every panel as it was. In progress hides the money and rating
			// panels, shows the four in-use lines and fetches their values.
			if ("进行中".equals(routeDetails.getZhuangtai())) {
				rl2.setVisibility(View.GONE);
				rl3.setVisibility(View.GONE);
				pay.setVisibility(View.GONE);
				evaluate.setVisibility(View.GONE);
				ratingbar.setVisibility(View.GONE);
				
				tv_createtime.setVisibility(View.VISIBLE);
				tv_yongshi.setVisibility(View.VISIBLE);
				tv_feiyong.setVisibility(View.VISIBLE);
				tv_yuji.setVisibility(View.VISIBLE);
				
				initUse();
			} else if ("已取消".equals(routeDetails.getZhuangtai())) {
				// A cancelled order has nothing to pay or rate, so every action control is hidden.
				rl2.setVisibility(View.GONE);
				rl3.setVisibility(View.GONE);
				pay.setVisibility(View.GONE);
				evaluate.setVisibility(View.GONE);
				ratingbar.setVisibility(View.GONE);
			} else if ("未支付".equals(routeDetails.getZhuangtai()) || "已完结".equals(routeDetails.getZhuangtai())) {
				rl2.setVisibility(View.VISIBLE);
				tv_money.setText(routeDetails.getXiangqing());
				tv_time.setText(routeDetails.getTimes());
				rl3.setVisibility(View.VISIBLE);
				// Unpaid shows only the pay button. Completed shows the rating bar and leaves
				// evaluate as setupHeader set it.
				if ("未支付".equals(routeDetails.getZhuangtai())) {
					tv_pingjia.setText("去支付");
					ratingbar.setVisibility(View.GONE);
					pay.setVisibility(View.VISIBLE);
					evaluate.setVisibility(View.GONE);
				} else if ("已完结".equals(routeDetails.getZhuangtai())) {
					tv_pingjia.setText("去评价");
					ratingbar.setVisibility(View.VISIBLE);
					pay.setVisibility(View.GONE);
				}
			}
		}
	}
	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the back bar is the only way out, and the caller always
        // gets the position and status result from it.
        if( KeyEvent.KEYCODE_BACK == keyCode){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * 使用时，获取的信息
	 */
	private void initUse() {
		RequestParams requestParams = new RequestParams();
		// 判断用户信息是否存在
		if (CONST.getUserInfo() != null) {
			dialog.show();
			String url = "https://api.service.example/index.php?m=Api&c=Order&a=rent_pay&token=YOUR_API_TOKEN";
			// Reads the order ID that initRouteData saved into the user record just before setPay
			// called here.
			String msg = "{\"data\":{\"order_id\":\"" + CONST.getUserInfo().getOrder_id() + "\"}}";
			requestParams.put("msg", msg);
			XFKJRequestClient.xfkjPost(url, requestParams, InUseResponse.class, new IRequestCallback() {
				@Override
				public <T> void onSuccess(T t) {
					if (t instanceof InUseResponse) {
						InUseResponse inUseRep = (InUseResponse) t;
						if (dialog != null) {
							dialog.dismiss();
						}
						if (inUseRep.getStatus().equals("success")) {
							InUse useinfo = inUseRep.getContent();
							tv_createtime.setText("创建时间 : " + useinfo.getCreatetime());
							tv_yuji.setText("预计还车时间 : " + useinfo.getYuji());
							tv_yongshi.setText("累计用车时间 : " + useinfo.getShijian());
							// The fee comes back as a bare number, and the currency unit is
							// appended here.
							tv_feiyong.setText("累计用车费用 : " + useinfo.getFeiyong() + "元");
						} else {
							MyToast.makeTextToast(BaseApplication.mContext, inUseRep.getMsg(), CONST.Toast_Show_Time)
									.show();
						}
					}
				}

				@Override
				public void onFail(String fail) {
					if (dialog != null) {
						dialog.dismiss();
					}
					try {
						JSONObject object = new JSONObject(fail);
						String msg = object.getString("msg");
						MyToast.makeTextToast(BaseApplication.mContext, msg, CONST.Toast_Show_Time).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public void setupHeader() {
		// An empty string stands for "no avatar", which falls back to the bundled image.
		String profilePhoto = "";
		if (routeDetails != null && routeDetails.getAvatar() != null) {
			profilePhoto = routeDetails.getAvatar();
		}
		if (!"".equals(profilePhoto)) {
			ownerphoto.setImageURI(Uri.parse(profilePhoto));
		} else {
			ownerphoto.setImageResource(R.mipmap.touxinag);
		}
		if (routeDetails != null) {
			if (routeDetails.getName() != null && !"".equals(routeDetails.getName())) {
				owner_name.setText(routeDetails.getName());
			} else {
				owner_name.setText("");
			}
			if (routeDetails.getNumber() != null && !"".equals(routeDetails.getNumber())) {
				owner_plate.setText(routeDetails.getNumber());
			} else {
				owner_plate.setText("");
			}
			if (routeDetails.getStar() != null) {
				// Star is the rating already given for this order. For example "4" shows 4.0 and
				// locks the bar, while "0" leaves the bar untouched and clickable so the user can
				// still rate.
				float num = Float.valueOf(routeDetails.getStar());
				if (0 != num) {
					ratingbar.setStar(num);
					ratingbar.setmClickable(false);
				}
			}
		} else {
			owner_name.setText("");
			owner_plate.setText("");
		}
		if (routeDetails != null) {
			if (routeDetails.getXing() != null && !"".equals(routeDetails.getXing())) {
				// Xing is parsed and drawn on dd_ratingbar; null or empty shows 0 stars.
				float num = Float.valueOf(routeDetails.getXing());
				dd_ratingbar.setStar(num);
			} else {
				dd_ratingbar.setStar(0);
			}
			if (routeDetails.getDingdan() != null && !"".equals(routeDetails.getDingdan())) {
				// The count gets the unit suffix, so "12" shows as "12单", and null or empty shows
				// "0单".
				dd_number.setText(routeDetails.getDingdan() + "单");
			} else {
				dd_number.setText("0单");
			}
			// Only a trimmed "1" hides evaluate; any other value, including null, shows it.
			if (routeDetails.getPingjia() != null && "1".equals(routeDetails.getPingjia().trim())) {
				evaluate.setVisibility(View.GONE);
			} else {
				evaluate.setVisibility(View.VISIBLE);
			}
		} else {
			dd_ratingbar.setStar(0);
			dd_number.setText("0单");
		}
	}

	private void initView() {

		topwords = (TextView) findViewById(R.id.top_tv);
		complain = (TextView) findViewById(R.id.cancle);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		dd_ratingbar = (RatingBar) findViewById(R.id.dd_ratingbar);
		owner_name = (TextView) findViewById(R.id.owner_name);
		owner_plate = (TextView) findViewById(R.id.owner_plate);
		dd_number = (TextView) findViewById(R.id.dd_number);
		dd_phone = (ImageView) findViewById(R.id.dd_phone);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
		tv_createtime = (TextView) findViewById(R.id.tv_createtime);
		tv_yongshi = (TextView) findViewById(R.id.tv_yongshi);
		tv_feiyong = (TextView) findViewById(R.id.tv_feiyong);
		tv_yuji = (TextView) findViewById(R.id.tv_yuji);

		evaluate = (UIButton) findViewById(R.id.evaluate);
		pay = (UIButton) findViewById(R.id.pay);
		ownerphoto = (SimpleDraweeView) findViewById(R.id.ownerphoto);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		// Registers the screen with ScreenManager, which the back bar later pairs with
		// endActivity.
		ScreenManager.getInstance().pushActivity(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pay:
			// Payment always goes through the voucher check, never straight to payOrder.
			judgeVoucher();
			break;
		case R.id.dd_phone:
			// Ignored until the details have loaded.
			if (routeDetails == null) {
				break;
			}
			// 如果是进行中/未支付状态，打电话给司机
			if ("进行中".equals(routeDetails.getZhuangtai())|| "未支付".equals(routeDetails.getZhuangtai())) {
				String thePhoneNumber = "tel:" + routeDetails.getPhone();
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(thePhoneNumber));
				startActivity(intent);
			} else {// 其他状态提示不能拨打
				showPromptDlg();
			}
			break;
		case R.id.evaluate:
			// A null or "0" pingjia submits the rating, while any other value such as "1" shows
			// the already-rated toast.
			if (routeDetails.getPingjia() != null) {
				if ("0".equals(routeDetails.getPingjia())) {
					evaluate();
				} else {
					MyToast.makeTextToast(BaseApplication.mContext, "您已评价过,请不要重复评价", CONST.Toast_Show_Time).show();
				}
			} else {
				evaluate();
			}
			break;
		case R.id.ll_back:
			Intent data = new Intent();
			data.putExtra("position", position);
			// Returns the caller's position and the current status (null if the details never
			// loaded) under result code 2222.
			data.putExtra("zhuangtai", routeDetails != null ? routeDetails.getZhuangtai() : null);
			setResult(2222, data);
			ScreenManager.getInstance().endActivity(this);
			break;
		case R.id.cancle:
			// 跳到投诉界面
			startActivity(new Intent(this, ComplainActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 提示 不能拨打司机电话
	 * */
	private void showPromptDlg() {
		// This local dialog is separate from the shared loading dialog field it shadows.
		PromptDialog dialog = new PromptDialog(this);
		dialog.setDialogType(4).setAnimationEnable(true)
				.setTitleText("不能拨打司机电话了").setContentText("订单已结束多时,如需联系客户,可联系客服帮忙~")
				.setPositiveListener("关闭", new PromptDialog.OnPositiveListener() {
					@Override
					public void onClick(PromptDialog dialog) {
						dialog.dismiss();
					}
				});
		// Not dismissable by touch or back, so the close button is the only way to leave it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code alone, so either started screen can trigger these cases.
		// 1234 marks the order completed and rated, and setupHeader then hides evaluate; 1235
		// marks it completed but keeps the rating flag. Both cases redraw from the local copy.
		switch (resultCode) {
		case 1234:
			routeDetails.setZhuangtai("已完结");
			routeDetails.setPingjia("1");
			initViewData();
			break;
		case 1235:
			routeDetails.setZhuangtai("已完结");
			initViewData();
			break;
		default:
			break;
		}
	}
}
