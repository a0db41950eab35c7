/*
 * Holds the app's shared settings and its local persistence: server request URLs built from one
 * base address, web page links, numeric codes, storage paths, and mutable static flags read across
 * screens. The static methods keep login flags, order and rent states, and cached server data in
 * private SharedPreferences through SharedPreUtil, using BaseApplication.mContext as read at call
 * time. Objects and lists are written as JSON text with Gson and rebuilt with a TypeToken on read,
 * so each getter returns a newly built object rather than the instance that was saved. Owner data
 * and passenger data sit in separate stores, and the time list, car status map, ad and WeChat
 * entries each get a store of their own.
 */
package com.zalmebex.schoolcar.app;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmebex.schoolcar.model.AD;
import com.zalmebex.schoolcar.model.Car;
import com.zalmebex.schoolcar.model.CarModel;
import com.zalmebex.schoolcar.model.MyLocation;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.OwnerMoney;
import com.zalmebex.schoolcar.model.School;
import com.zalmebex.schoolcar.model.Time;
import com.zalmebex.schoolcar.model.User;
import com.zalmebex.schoolcar.model.UserMoney;
import com.zalmebex.schoolcar.model.Weixin;
import com.zalmebex.schoolcar.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so the class is used without an instance, and each mutable field is one
 * value shared by every caller in the process.
 */
public class CONST {
	/**
	 * Held only in memory and separate from the persisted flag behind getOwnerUserIsLogin, so it
	 * starts as false again each time the process starts.
	 */
	public static boolean Is_Owner_Login = false; // 车主用户判断是否登录
	public static boolean Is_Network = true; // 判断是否有网络
	/**
	 * Nothing in this class changes this field or Voucher_Check after their start value of -1.
	 */
	public static int Time_Check = -1; // 时间判断
	public static int Voucher_Check = -1; // 优惠券的判断

	/**
	 * Ends with the open controller parameter c=, so each endpoint below appends a controller name
	 * and then an &a= action. Appending Owner&a=login, for example, gives a request for controller
	 * Owner and action login. Each endpoint built this way also carries its own token parameter.
	 */
	public static final String HOST = "https://api.campusride.example/index.php?m=Api&c=";

	public static final String MESSAGE_RECEIVED_ACTION = "MESSAGE_RECEIVED_ACTION";
	public static boolean isForeground = false;
	public static int jpush_value = 0;
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * MSG_SET_ALIAS and MSG_SET_TAGS differ (1001 and 1002) so a receiver can tell the two apart.
	 * GO_GUIDE below also has the value 1001, so a switch that mixes the two groups of codes could
	 * not tell them apart.
	 */
	public static final int MSG_SET_ALIAS = 1001;
	public static final int MSG_SET_TAGS = 1002;

	/**
	 * In-memory only, starting as false, so it is not remembered once the process ends.
	 */
	public static boolean ShowAD = false;// 广告是否有过显示

	// 车主用户登陆验证状态常量
	public final static int LOGIN_USER_MARK = 1; // 登陆用户错误
	/**
	 * Each code from 1 to 4 is distinct and marks one failed input field. Adding a new code needs
	 * a value not already used here.
	 */
	public final static int LOGIN_PASSWORD_MARK = 2;// 登陆密码错误
	public final static int LOGIN_AGAGIN_PASSWORD_MARK = 3; // 重复密码错误
	public final static int LOGIN_AUTHCODE_MARK = 4; // 验证码错误

	// 登陆用户
	public final static String OWNER_LOGIN = HOST + "Owner&a=login&token=YOUR_API_TOKEN"; // 车主登陆接口url
	/**
	 * Passenger endpoints use controller User and owner endpoints use Owner. Several actions have
	 * the same name under both (login, reg, re_password, msg, get_wallet), so picking the wrong
	 * constant sends the request to the other role's controller.
	 */
	public final static String USER_LOGIN = HOST + "User&a=login&token=YOUR_API_TOKEN"; // 乘客登陆接口url接口url

	// 注册
	public final static String OWNER_REGISTER = HOST + "Owner&a=reg&token=YOUR_API_TOKEN"; // 车主注册接口url
	public final static String USER_REGISTER = HOST + "User&a=reg&token=YOUR_API_TOKEN"; // 乘客注册接口url接口url
	
	// 车主账号设置
	public final static String OWNER_CHANGE_PASSWORD = HOST + "Owner&a=re_password&token=YOUR_API_TOKEN"; // 车主修改密码接口

	// 车主账户信息
	public final static String OWNER_MESSAGE = HOST + "Owner&a=msg&token=YOUR_API_TOKEN"; // 车主消息接口
	public final static String OWNER_WITHDRAWAL_MONEY = HOST + "Owner&a=deposit&token=YOUR_API_TOKEN"; // 车主提现接口
	public final static String OWNER_MONEY = HOST + "Owner&a=get_wallet&token=YOUR_API_TOKEN"; // 车主钱包接口
	public final static String OWNER_RECORD = HOST + "Owner&a=de_records&token=YOUR_API_TOKEN"; // 车主提现记录接口
	// 车主账户信息  车主消息
	public final static String OWNER_MESSAGE_DEL = HOST + "Owner&a=del_msg&token=YOUR_API_TOKEN"; // 车主删除消息的接口

	// 车主基本信息
	public final static String GET_ONE_CAR = HOST + "Owner&a=get_car_info&token=YOUR_API_TOKEN"; // 获取最新的一辆车的信息
	public final static String SCHOOL_LIST = HOST + "Owner&a=get_school&token=YOUR_API_TOKEN"; // 学校列表
	public final static String CAR_MODEL_LIST = HOST + "Owner&a=get_car_type&token=YOUR_API_TOKEN"; // 车辆类型
	public final static String GET_CAR_LIST = HOST + "Owner&a=get_car_list&token=YOUR_API_TOKEN"; // 获取车辆列表
	public final static String DEL_CAR = HOST + "Owner&a=del_car&token=YOUR_API_TOKEN"; // 删除车辆
	public final static String OWNER_ADD_CAR = HOST + "Owner&a=add_car&token=YOUR_API_TOKEN"; // 添加车辆
	public final static String CHANGE_OWNER_INFO = HOST + "Owner&a=edit_owner_info&token=YOUR_API_TOKEN"; // 修改车主用户基本信息的接口
	public final static String OWNER_COMPLAINT = HOST + "Owner&a=complaint&token=YOUR_API_TOKEN"; // 车主提交投诉接口
	public final static String OWNER_COMPLAINT_DEL = HOST + "Owner&a=complaint_del&token=YOUR_API_TOKEN"; // 车主删除投诉接口
	public final static String CAR_REPAIR = HOST + "Owner&a=repair&token=YOUR_API_TOKEN"; // 发送车辆报修的请求
	

	// 乘客基本信息
	public final static String CHANGE_USER_INFO = HOST + "User&a=edit_user_info&token=YOUR_API_TOKEN"; // 修改乘客基本信息的接口
	public final static String USER_CHANGE_PASSWORD = HOST + "User&a=re_password&token=YOUR_API_TOKEN"; // 乘客修改密码接口
	public final static String USER_AUTH = HOST + "User&a=user_auth&token=YOUR_API_TOKEN"; // 乘客认证接口
	public final static String USER_AUTH_INFO = HOST + "User&a=auth_info&token=YOUR_API_TOKEN"; // 乘客获取已认证信息接口
	public final static String USER_VOUCHER = HOST + "User&a=get_voucher&token=YOUR_API_TOKEN"; // 获取用户优惠券
	public final static String USER_EX_VOUCHER = HOST + "User&a=get_exvoucher&token=YOUR_API_TOKEN"; // 获取过期用户优惠券
	public final static String USER_EVALUATE = HOST + "User&a=pingjia&token=YOUR_API_TOKEN"; // 评价
	public final static String USER_COMPLAIN = HOST + "User&a=toushu&token=YOUR_API_TOKEN"; // 乘客投诉接口

	// 乘客账户
	public final static String USER_MESSAGE = HOST + "User&a=msg&token=YOUR_API_TOKEN"; // 用户消息接口
	public final static String USER_WITHDRAWAL = HOST + "User&a=deposit_apply&token=YOUR_API_TOKEN"; // 用户提现接口
	public final static String USER_RECORDS = HOST + "User&a=records&token=YOUR_API_TOKEN"; // 用户提现记录接口
	public final static String GET_USER_MONEY = HOST + "User&a=get_wallet&token=YOUR_API_TOKEN"; // 用户钱包接口

	// 乘客消息
	public final static String USER_MESSAGE_DEL = HOST + "User&a=del_msg&token=YOUR_API_TOKEN"; // 删除用户消息接口

	// 车主订单
	public final static String LEASE_CAR = HOST + "Order&a=owner_rent&token=YOUR_API_TOKEN"; // 车主出租接口
	/**
	 * Owner and passenger order steps share the Order controller and differ only in their action
	 * names.
	 */
	public final static String GRAB_CAR = HOST + "Order&a=grab_order&token=YOUR_API_TOKEN"; // 抢单接口
	public final static String STOP_LEASE = HOST + "Order&a=qx_rent&token=YOUR_API_TOKEN"; // 停止出租接口
	public final static String ZUKE_PHOTO = HOST + "Order&a=take_pic&token=YOUR_API_TOKEN"; // 乘客接车后拍车主照接口
	public final static String PAY_ORDER = HOST + "Order&a=zhifu&token=YOUR_API_TOKEN"; // 车主抢单交付保证金接口
	public final static String SUCCESS_ORDER = HOST + "Order&a=rend_car&token=YOUR_API_TOKEN";
	public final static String SUCCESS_CAR = HOST + "Order&a=repay_car&token=YOUR_API_TOKEN"; // 车主确认归车接口
	public final static String INIT_ORDER = HOST + "Order&a=jiaojie&token=YOUR_API_TOKEN"; // 车主接车拍照接口

	public final static String RENT_CAR = HOST + "Order&a=user_rent&token=YOUR_API_TOKEN"; // 乘客租车接口
	public final static String GET_INIT_TIME = HOST + "Order&a=get_rent_time&token=YOUR_API_TOKEN"; // 获取设置的初始时间接口
	public final static String GET_RENT_TIME = HOST + "Order&a=rent_time&token=YOUR_API_TOKEN"; // 设置租车时间
	public final static String JUDGE_VOUCHER = HOST + "Order&a=voucher&token=YOUR_API_TOKEN"; // 判断该张票是否可用的接口
	public final static String VOUCHER_ORDER = HOST + "Order&a=voucher_pay&token=YOUR_API_TOKEN"; // 使用优惠券支付订单接口
	public final static String CANCLE_RENT = HOST + "Order&a=qx_wait&token=YOUR_API_TOKEN"; // 取消租车接口
	public final static String GET_INUSE = HOST + "Order&a=rent_pay&token=YOUR_API_TOKEN"; // 获取使用中的车的信息接口
	/**
	 * GET_INUSE and GET_OLD_INUSE have the same description but call different actions, rent_pay
	 * and rent_order_pay, so they cannot be swapped for each other.
	 */
	public final static String GET_OLD_INUSE = HOST + "Order&a=rent_order_pay&token=YOUR_API_TOKEN"; // 获取使用中的车的信息接口
	public final static String CONTINUE_RENT_TIME = HOST + "Order&a=renew_time&token=YOUR_API_TOKEN"; // 获取续费时间
	public final static String CONTINUE_ORDER = HOST + "Order&a=renew&token=YOUR_API_TOKEN"; // 提交续费接口
	public final static String CANCLE_ORDER = HOST + "Order&a=qx_order&token=YOUR_API_TOKEN"; // 取消订单
	/**
	 * Grouped with the order endpoints but built on the User controller, not Order.
	 */
	public final static String USER_GET_POSITION = HOST + "User&a=get_position&token=YOUR_API_TOKEN"; // 乘客抢单后也能获取车主的位置
	//乘客投诉
	public final static String USER_COMPLAINT = HOST + "User&a=complaint&token=YOUR_API_TOKEN"; // 乘客申请客服介入
	public final static String USER_COMPLAINT_DEL = HOST + "User&a=complaint_del&token=YOUR_API_TOKEN"; // 乘客删除介入
	public final static String USER_COMPLAINT_INFO = HOST + "User&a=complaint_show&token=YOUR_API_TOKEN"; // 乘客查看分享图片
	
	//获取广告
	public final static String GET_AD = HOST + "Activity&a=tuijian&token=YOUR_API_TOKEN"; // 获取广告
	public final static String GET_ADS = HOST + "Activity&a=index&token=YOUR_API_TOKEN"; // 获取广告

	// 支付宝
	public final static String GET_ZHIFUBAO = HOST + "Alipay&a=index&token=YOUR_API_TOKEN"; // 用户支付宝充值
	/**
	 * Most Alipay requests are paired with a matching callback action (index with notify, yajin
	 * with yajin_notify, voucher_pay with voucher_notify).
	 */
	public final static String SAVE_ZHIFUBAO = HOST + "Alipay&a=notify&token=YOUR_API_TOKEN"; // 支付宝充值成功接口
	public final static String BALANCE_ZHIFUBAO = HOST + "Alipay&a=pay_notify&token=YOUR_API_TOKEN"; // 租车时支付宝通知接口
	public final static String BOND_ZHIFUBAO = HOST + "Alipay&a=yajin&token=YOUR_API_TOKEN"; // 车主充值保证金找的支付宝接口
	public final static String BOND_NOTIFY = HOST + "Alipay&a=yajin_notify&token=YOUR_API_TOKEN"; // 车主充值保证金支付成功回调接口
	public final static String BALANCE_INSUFFICIENT = HOST + "Alipay&a=on_pay&token=YOUR_API_TOKEN"; // 支付余额不足金额的接口
	public final static String VOUCHER_ALIPAY = HOST + "Alipay&a=voucher_pay&token=YOUR_API_TOKEN"; // 支付宝发起这个接口
	public final static String VOUCHER_NOTIFY = HOST + "Alipay&a=voucher_notify&token=YOUR_API_TOKEN"; // 关于租车，支付宝回调接口

	// 短信接口
	public final static String GET_AUTHCODE = HOST + "Sms&a=GetCode&token=YOUR_API_TOKEN"; // 获取短信验证码接口

	// 微信
	public final static String WEIXIN_PAY = HOST + "Wxpay&a=pay&token=YOUR_API_TOKEN"; // 客户端的支付接口，请求预支付获取prepayid
	/**
	 * Each WeChat request action has a matching callback action whose name adds the suffix _notity
	 * to the request name.
	 */
	public final static String WEIXIN_PAY_NOTITY = HOST + "Wxpay&a=pay_notity&token=YOUR_API_TOKEN"; // 服务器回调确定接口
	// 关于充值的
	public final static String WEIXIN_RECHARGE = HOST + "Wxpay&a=recharge&token=YOUR_API_TOKEN"; // 客户端的充值接口，请求预支付获取prepayid
	public final static String WEIXIN_RECHARGE_NOTITY = HOST + "Wxpay&a=recharge_notity&token=YOUR_API_TOKEN"; // 服务器回调确定接口
	// 关于优惠券的
	public final static String WEIXIN_VOUCHER = HOST + "Wxpay&a=voucher_pay&token=YOUR_API_TOKEN"; // 客户端的支付接口，请求预支付获取prepayid
	public final static String WEIXIN_VOUCHER_NOTITY = HOST + "Wxpay&a=voucher_notity&token=YOUR_API_TOKEN"; // 服务器回调确定接口
	/**
	 * A plain value, not built from HOST, so a change to the base address leaves it as it is.
	 */
	public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID"; // appId
	/**
	 * Entry key that saveWEIXIN, getWEIXIN and clearWEIXINInfo use inside the store named by
	 * KEY_USER_INFO_WEIXIN_INFO.
	 */
	private final static String KEY_WEIXIN_INFO = "key_weixin_info"; // 微信信息缓存

	// 网页
	public final static String AGREEMENT_URL = "http://m.campusride.example/xy-app.shtml"; // 协议网址
	/**
	 * These page links use a different host from HOST and plain http, so a change to HOST does not
	 * reach them.
	 */
	public final static String CAR_INTRODUCE_URL = "http://m.campusride.example/web-cxjs_app.shtml"; // 车型介绍网址
	/**
	 * Written out in full rather than built from HOST, though it targets the same script with
	 * controller Complaint and action index, so a change to HOST has to be repeated here by hand.
	 */
	public final static String USER_SHARE = "https://api.campusride.example/index.php?m=Api&c=Complaint&a=index&token=YOUR_API_TOKEN"; // 乘客定制的接口
	public final static String VOUCHER_RULE_URL = "http://m.campusride.example/web-voucher_gz_app.shtml"; // 优惠券说明
	public final static String FREIGHT_BASIS_URL = "http://m.campusride.example/Web-sfbz_app.shtml"; // 费率说明

	public static final int GO_GUIDE = 1001;
	public static final int GO_HOME = 1000;
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * 2000 milliseconds, which is two seconds.
	 */
	public static final long SPLASH_DELAY_MILLIS = 2000;
	/**
	 * None of the methods in this class write to a store with this name.
	 */
	public static final String SHAREDPREFERENCES_NAME = "first_pref";
	// SharedPreferences中的常量
	private static final String KEY_USER_INFO = "user_info"; // 用户信息缓存
	/**
	 * Entry key within the store named by KEY_USER_INFO. That store also has an entry keyed by the
	 * name KEY_USER_INFO itself, which holds the passenger profile JSON.
	 */
	private static final String KEY_USER_LOGIN_STATUS = "user_login_status"; // 保存用户的登录状态
	private static final String KEY_OWNER_USER_INFO = "owner_user_info"; // 用户信息缓存
	private static final String KEY_OWNER_LOGIN_STATUS = "owner_login_status"; // 保存车主用户的登录状态
	private static final String KEY_CAR_NUMBER = "car_number"; // 当前车辆信息

	/**
	 * The rent status and order status of each role are kept as separate entries. Each is stored
	 * as decimal text and read back with a default of 0.
	 */
	private static final String KEY_USER_RENT_STATUS = "user_rent_status"; // 保存乘客的租车订单状态
	private static final String KEY_USER_ORDER_STATUS = "user_order_status"; // 保存乘客的租车订单初始状态
	private static final String KEY_OWNER_RENT_STATUS = "owner_rent_status"; // 保存车主的的出租订单状态
	private static final String KEY_OWNER_ORDER_STATUS = "owner_order_status"; // 保存车主的的出租订单初始状态

	/**
	 * Used as the name of a store of its own, so the time list is kept apart from the passenger
	 * and owner stores.
	 */
	private static final String KEY_USER_INFO_TIME_INFO = "time_info"; // 用户信息缓存时间的
	private static final String KEY_USER_INFO_INIT_TIME_LIST = "init_time_info"; // 保存初始的车租多长时间

	/**
	 * These three constants name stores, not keys. Each store holds the single entry its save
	 * method writes.
	 */
	private static final String KEY_USER_INFO_CAR_STATUS = "car_info"; // 保存出租电动车的状态
	private static final String KEY_USER_INFO_AD_INFO = "ad_info"; // 保存广告信息
	private static final String KEY_USER_INFO_WEIXIN_INFO = "weixin_info"; // 保存微信信息

	private static final String KEY_USER_INFO_CONTINUE_TIME_LIST = "continue_time_info"; // 续可以租车的多长时间

	/**
	 * Every owner-side cache (schools, cars, car models, profile, wallet, location, current car)
	 * is an entry in the store named by KEY_OWNER_USER_INFO.
	 */
	private static final String KEY_OWNER_SCHOOL_LIST = "owner_school_list"; // 车主学校列表
	private static final String KEY_OWNER_CAR_LIST = "owner_car_list"; // 车主车的列表
	private static final String KEY_OWNER_CARMODEL_LIST = "owner_carmodel_list"; // 车主车型列表
	private static final String KEY_OWNER_INFO = "owner_info"; // 车主基本信息
	private static final String KEY_OWNER_MONEY = "owner_money"; // 车主钱包信息
	private static final String KEY_USER_MONEY = "user_money"; // 用户钱包信息
	private static final String KEY_OWNER_LOCATION = "owner_location"; // 车主位置信息
	private static final String KEY_USER_LOCATION = "user_location"; // 乘客位置信息
	private static final String KEY_OWNER_CAR = "owner_car"; // 车主已添加车辆信息

	/**
	 * Entry key inside the store named by KEY_USER_INFO_AD_INFO.
	 */
	private static final String KEY_AD_INFO = "key_ad_info"; // 广告信息缓存

	/**
	 * 设置车主用户的登录状态 <br/>
	 * 默认是未登录状态 <br/>
	 */
	public static void setOwnerUserIsLogin(boolean content) {
		// Saved as the text "true" or "false" rather than as a boolean, in the same store as the
		// cached owner profile and lists.
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_LOGIN_STATUS,
				String.valueOf(content));
	}

	/**
	 * 车主用户获取登录状态 <br/>
	 * 默认是未登录状态
	 * 
	 * @return
	 */
	public static boolean getOwnerUserIsLogin() {
		// Boolean.valueOf gives true only for the text "true" in any letter case. A missing entry
		// falls back to "false", so a fresh install reads as logged out, and any other stored text
		// also reads as false.
		boolean content = Boolean.valueOf(SharedPreUtil.getString(
				BaseApplication.mContext, KEY_OWNER_USER_INFO, Context.MODE_PRIVATE,
				KEY_OWNER_LOGIN_STATUS, "false"));
		if ("".equals(content)) {
			content = false;
		}
		return content;
	}

	/**
	 * 设置普通用户的登录状态 <br/>
	 * 默认是未登录状态 <br/>
	 */
	public static void setUserIsLogin(boolean content) {
		// Written to the passenger store, so the passenger flag and the owner flag are independent
		// and both can be true at the same time.
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_LOGIN_STATUS, String.valueOf(content));
	}

	/**
	 * 普通用户获取登录状态 <br/>
	 * 默认是未登录状态
	 * 
	 * @return
	 */
	public static boolean getUserIsLogin() {
		// Parsed the same way as the owner flag: a missing entry becomes "false" and then false,
		// while a stored "TRUE" still reads as true.
		boolean content = Boolean.valueOf(SharedPreUtil.getString(
				BaseApplication.mContext, KEY_USER_INFO, Context.MODE_PRIVATE,
				KEY_USER_LOGIN_STATUS, "false"));
		if ("".equals(content)) {
			content = false;
		}
		return content;
	}

	/**
	 * 保存车牌号 <br/>
	 */
	public static void setCarNumber(String content) {
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_CAR_NUMBER, content);
	}

	/**
	 * 获取车牌号 <br/>
	 * 
	 * @return
	 */
	public static String getCarNumber() {
		// A missing or empty entry comes back as "1" instead of an empty string, so calling
		// setCarNumber("") and then getCarNumber() returns "1".
		String content = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_CAR_NUMBER, "");
		if ("".equals(content)) {
			content = "1";
		}
		return content;
	}

	/**
	 * Serializes the whole list into one JSON array and overwrites the cached list. An empty list
	 * is stored as "[]", and a null list is stored as the JSON text null.
	 */
	public static void saveSchoolList(List<School> schools) {
		Gson gson = new Gson();
		String strJson = gson.toJson(schools);
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_SCHOOL_LIST,
				strJson);
	}

	public static List<School> getSchoolList() {
		List<School> list = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_SCHOOL_LIST, "");
		// The branch runs for any non-null stored text, including the empty default, and passes it
		// straight to Gson. Malformed JSON makes Gson throw JsonSyntaxException, which is not
		// caught here.
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass captures ArrayList<School>, so Gson builds School
			// elements rather than generic maps.
			list = gson.fromJson(str, new TypeToken<ArrayList<School>>() {
			}.getType());
		}
		return list;
	}

	/**
	 * Shares the owner store with the school list, but under its own key, so saving one list
	 * leaves the other as it is.
	 */
	public static void saveCarModelList(List<CarModel> carModels) {
		Gson gson = new Gson();
		String strJson = gson.toJson(carModels);
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_CARMODEL_LIST,
				strJson);
	}

	public static List<CarModel> getCarModelList() {
		List<CarModel> list = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_CARMODEL_LIST,
				"");
		// Same flow as getSchoolList: any non-null text, the empty default included, goes to Gson.
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			list = gson.fromJson(str, new TypeToken<ArrayList<CarModel>>() {
			}.getType());
		}
		return list;
	}

	/**
	 * The full car list and the single car saved by saveOwnerCar are separate entries, so updating
	 * one does not refresh the other.
	 */
	public static void saveCarList(List<Car> cars) {
		Gson gson = new Gson();
		String strJson = gson.toJson(cars);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_CAR_LIST, strJson);
	}

	public static List<Car> getCarList() {
		List<Car> list = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_CAR_LIST, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			list = gson.fromJson(str, new TypeToken<ArrayList<Car>>() {
			}.getType());
		}
		return list;
	}
	/**
	 * Replaces the whole cached owner profile. Fields Gson cannot serialize are not kept.
	 */
	public static void saveOwnerInfo(Owner owner) {
		Gson gson = new Gson();
		String strJson = gson.toJson(owner);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_INFO, strJson);
	}

	/**
	 * Clears by writing an empty string rather than removing the entry. Gson returns null for
	 * empty input, so getOwnerInfo returns null after this call.
	 */
	public static void clearOwnerInfo() {
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_INFO, "");
	}

	public static Owner getOwnerInfo() {
		Owner owner = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_INFO, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			// For a plain class, this TypeToken gives the same type as Owner.class. It only
			// matters for generic types such as the lists above.
			owner = gson.fromJson(str, new TypeToken<Owner>() {
			}.getType());
		}
		return owner;
	}

	/**
	 * The owner wallet has its own entry, so clearOwnerMoney leaves the profile and the lists
	 * untouched.
	 */
	public static void saveOwnerMoney(OwnerMoney ownerMoney) {
		Gson gson = new Gson();
		String strJson = gson.toJson(ownerMoney);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_MONEY, strJson);
	}

	public static void clearOwnerMoney() {
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_MONEY, "");
	}

	/**
	 * Rebuilds a new OwnerMoney each time, so changing the returned object does nothing to the
	 * stored copy until saveOwnerMoney runs again.
	 */
	public static OwnerMoney getOwnerMoney() {
		OwnerMoney ownerMoney = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_MONEY, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			ownerMoney = gson.fromJson(str, new TypeToken<OwnerMoney>() {
			}.getType());
		}
		return ownerMoney;
	}

	/**
	 * The store name and the entry key are both KEY_USER_INFO, so the passenger profile sits
	 * beside the login flag, rent states, wallet and location in that one store.
	 */
	public static void saveUserInfo(User user) {
		Gson gson = new Gson();
		String strJson = gson.toJson(user);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_INFO, strJson);
	}

	/**
	 * Writes an empty string in place of the profile. The passenger login flag is a separate entry
	 * and is not reset here.
	 */
	public static void clearUserInfo() {
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_INFO, "");
	}

	public static User getUserInfo() {
		User user = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_USER_INFO, Context.MODE_PRIVATE, KEY_USER_INFO, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			user = gson.fromJson(str, new TypeToken<User>() {
			}.getType());
		}
		return user;
	}

	/**
	 * The passenger wallet is kept in the passenger store, apart from the owner wallet saved by
	 * saveOwnerMoney.
	 */
	public static void saveUserMoney(UserMoney userMoney) {
		Gson gson = new Gson();
		String strJson = gson.toJson(userMoney);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_MONEY, strJson);
	}

	/**
	 * Only blanks the wallet entry. The profile and the states stay as they were.
	 */
	public static void clearUserMoney() {
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_MONEY, "");
	}

	public static UserMoney getUserMoney() {
		UserMoney userMoney = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_USER_INFO, Context.MODE_PRIVATE, KEY_USER_MONEY, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			userMoney = gson.fromJson(str, new TypeToken<UserMoney>() {
			}.getType());
		}
		return userMoney;
	}

	// 车主 获取我的位置信息的接口 需要添加进来
	public static void saveOwnerLocation(MyLocation location) {
		// Owner and passenger positions go to different stores under different keys, so saving one
		// never overwrites the other.
		Gson gson = new Gson();
		String strJson = gson.toJson(location);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_LOCATION, strJson);
	}

	/**
	 * Returns the last saved owner position, which can be stale, because nothing here refreshes
	 * it.
	 */
	public static MyLocation getOwnerLocation() {
		MyLocation location = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_LOCATION, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			location = gson.fromJson(str, new TypeToken<MyLocation>() {
			}.getType());
		}
		return location;
	}

	// 乘客获取地址 的接口需要添加
	public static void saveUserLocation(MyLocation location) {
		Gson gson = new Gson();
		String strJson = gson.toJson(location);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_LOCATION, strJson);
	}

	/**
	 * Reads the passenger store only, so a position saved with saveOwnerLocation is not returned
	 * here.
	 */
	public static MyLocation getUserLocation() {
		MyLocation location = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_USER_INFO, Context.MODE_PRIVATE, KEY_USER_LOCATION, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			location = gson.fromJson(str, new TypeToken<MyLocation>() {
			}.getType());
		}
		return location;
	}

	// 车主已添加那辆车的存储
	public static void saveOwnerCar(Car car) {
		// Keeps one car only, and each call replaces the car saved before.
		Gson gson = new Gson();
		String strJson = gson.toJson(car);
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_CAR, strJson);
	}

	public static Car getOwnerCar() {
		Car car = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_OWNER_USER_INFO, Context.MODE_PRIVATE, KEY_OWNER_CAR, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			car = gson.fromJson(str, new TypeToken<Car>() {
			}.getType());
		}
		return car;
	}

	/**
	 * 设置乘客租车订单状态
	 */
	public static void setUserRentStatus(int content) {
		// Stored as decimal text, so setUserRentStatus(3) writes "3" and getUserRentStatus() then
		// returns 3.
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_RENT_STATUS, String.valueOf(content));
	}

	/**
	 * 获取乘客租车订单状态 <br/>
	 * 0 乘客未租车 <br/>
	 * 1 已选择时间租期待支付 <br/>
	 * 2 已支付等待抢单跳转到输码页面 <br/>
	 * 3 抢到订单等待交接并确认车主进店 <br/>
	 * 4 进入确认支付跳转到支付页面 <br/>
	 * 5 支付后可以提前还车，跳转到使用中页面 <br/>
	 * 
	 * @return
	 */
	public static int getUserRentStatus() {
		// Integer.valueOf parses the stored text and the result is unboxed. An unset entry gives
		// the default "0", which is 0, and non-numeric text throws NumberFormatException.
		int content = Integer.valueOf(SharedPreUtil.getString(
				BaseApplication.mContext, KEY_USER_INFO, Context.MODE_PRIVATE,
				KEY_USER_RENT_STATUS, "0"));
		return content;
	}

	/**
	 * 设置乘客保存的订单初始状态
	 */
	public static void setUserOrderStatus(int content) {
		// Independent of the rent status above, so the two can hold different steps at the same
		// time.
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_ORDER_STATUS, String.valueOf(content));
	}

	/**
	 * 获取乘客保存的订单初始状态 <br/>
	 * 1 初始状态租车列表(state为待支付的都是1) <br/>
	 * 11 由于抢单的倒计时结束，回到租车列表 <br/>
	 * 2 等待交接页面，(state为交接的都是2) <br/>
	 * 3 使用中的页面(state为使用的都是3) <br/>
	 * 
	 * @return
	 */
	public static int getUserOrderStatus() {
		// Reads 0 when the entry was never written, a value that is not among the states listed
		// above.
		int content = Integer.valueOf(SharedPreUtil.getString(
				BaseApplication.mContext, KEY_USER_INFO, Context.MODE_PRIVATE,
				KEY_USER_ORDER_STATUS, "0"));
		return content;
	}

	/**
	 * 设置车主保存的当前状态
	 */
	public static void setOwnerOrderStatus(int content) {
		// Kept in the owner store and stored as decimal text, like the passenger states.
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_ORDER_STATUS, String.valueOf(content));
	}

	/**
	 * 获取车主保存的当前状态 <br/>
	 * 0 空状态抢单 <br/>
	 * 2 等待交接页面 <br/>
	 * 3 使用中页面 <br/>
	 * 1 待支付页面 <br/>
	 * 
	 * @return
	 */
	public static int getOwnerOrderStatus() {
		// Parsed like getUserRentStatus: unset gives 0, which the list above treats as the empty
		// grab state.
		int content = Integer.valueOf(SharedPreUtil.getString(
				BaseApplication.mContext, KEY_OWNER_USER_INFO, Context.MODE_PRIVATE,
				KEY_OWNER_ORDER_STATUS, "0"));
		return content;
	}

	/**
	 * 设置车主用户的发布状态
	 */
	public static void setOwnerRentStatus(int content) {
		// Separate from the owner order status, so setting one does not change the other.
		SharedPreUtil.saveString(BaseApplication.mContext, KEY_OWNER_USER_INFO,
				Context.MODE_PRIVATE, KEY_OWNER_RENT_STATUS, String.valueOf(content));
	}

	/**
	 * 获取car_id车主用户的状态 <br/>
	 * 1 出租被抢空 <br/>
	 * 2 出租被抢 <br/>
	 * 0 可以出租 <br/>
	 * 
	 * @return
	 */
	public static int getOwnerRentStatus() {
		// A missing entry gives 0, which the list above treats as free to rent.
		int content = Integer.valueOf(SharedPreUtil.getString(
				BaseApplication.mContext, KEY_OWNER_USER_INFO, Context.MODE_PRIVATE,
				KEY_OWNER_RENT_STATUS, "0"));
		return content;
	}

	/**
	 * Kept in a store of its own named by KEY_USER_INFO_TIME_INFO, apart from the passenger
	 * profile.
	 */
	public static void saveInitTimeList(List<Time> times) {
		Gson gson = new Gson();
		String strJson = gson.toJson(times);
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_USER_INFO_TIME_INFO, Context.MODE_PRIVATE,
				KEY_USER_INFO_INIT_TIME_LIST, strJson);
	}

	public static List<Time> getInitTimeList() {
		List<Time> list = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_USER_INFO_TIME_INFO, Context.MODE_PRIVATE, KEY_USER_INFO_INIT_TIME_LIST,
				"");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			list = gson.fromJson(str, new TypeToken<ArrayList<Time>>() {
			}.getType());
		}
		return list;
	}
	
	/**
	 * 保存车的状态
	 * @param status
	 */
	public static void saveCarRefresh(HashMap<String, Boolean> status) {
		// Uses the literal key "car_status" rather than a constant. A map such as {"a": true} is
		// stored as the JSON object text for that map.
		Gson gson = new Gson();
		String strJson = gson.toJson(status);
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_USER_INFO_CAR_STATUS, Context.MODE_PRIVATE,
				"car_status", strJson);
	}

	public static HashMap<String, Boolean> getCarRefresh() {
		HashMap<String, Boolean> list = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_USER_INFO_CAR_STATUS, Context.MODE_PRIVATE, "car_status",
				"");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			// The TypeToken keeps the value type as Boolean, so entries come back as Boolean
			// rather than whatever Gson would pick with no type information.
			list = gson.fromJson(str, new TypeToken<HashMap<String, Boolean>>() {
			}.getType());
		}
		return list;
	}
	
	/**
	 * 保存广告信息
	 * @param ad
	 */
	public static void saveAD(AD ad) {
		// Replaces any cached ad. No clear method exists for this entry, so setting it to empty
		// means saving through this method.
		Gson gson = new Gson();
		String strJson = gson.toJson(ad);
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_USER_INFO_AD_INFO, Context.MODE_PRIVATE, KEY_AD_INFO,
				strJson);
	}

	/**
	 * Returns a new AD built from the stored JSON, or whatever Gson gives for the empty default.
	 */
	public static AD getAD() {
		AD ad = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_USER_INFO_AD_INFO, Context.MODE_PRIVATE, KEY_AD_INFO, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			ad = gson.fromJson(str, new TypeToken<AD>() {
			}.getType());
		}
		return ad;
	}

	/**
	 * 保存微信信息
	 * @param weixin
	 */
	public static void saveWEIXIN(Weixin weixin) {
		// Kept in its own store, so the cached WeChat data survives clearUserInfo and
		// clearOwnerInfo.
		Gson gson = new Gson();
		String strJson = gson.toJson(weixin);
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_USER_INFO_WEIXIN_INFO, Context.MODE_PRIVATE, KEY_WEIXIN_INFO,
				strJson);
	}

	public static Weixin getWEIXIN() {
		Weixin weixin = null;
		String str = SharedPreUtil.getString(BaseApplication.mContext,
				KEY_USER_INFO_WEIXIN_INFO, Context.MODE_PRIVATE, KEY_WEIXIN_INFO, "");
		if (str != null || "".equals(str)) {
			Gson gson = new Gson();
			weixin = gson.fromJson(str, new TypeToken<Weixin>() {
			}.getType());
		}
		return weixin;
	}

	/**
	 * Blanks only the WeChat entry, so getWEIXIN then parses empty text.
	 */
	public static void clearWEIXINInfo() {
		SharedPreUtil.saveString(BaseApplication.mContext,
				KEY_USER_INFO_WEIXIN_INFO, Context.MODE_PRIVATE, KEY_WEIXIN_INFO, "");
	}


	/**
	 * An int with no initializer starts at 0, unlike the Choice fields below, which start at -1.
	 */
	public static int ChoiceWhat; // 区分选择的 对话框是干什么的
	/**
	 * 1000 milliseconds, which is one second.
	 */
	public static final int EASYDIALOG_SHOW_TIME = 1000;
	public static int ChoiceAddress = -1; // 选择学校地址
	public static int ChoiceCarModel = -1; // 选择车型
	public static int ChoicePlatePhoto = -1; // 选择车牌上面的图片
	public static int ChoiceCarPeoplePhoto = -1; // 选择车主与车的合影
	public static boolean ChoiceUserPhoto = false; // 选择头像
	public static boolean ChoiceSFZZM = false; // 身份证正面照上面是否有图片
	public static boolean ChoiceSFZBM = false; // 身份证背面照上面是否有图片
	public static boolean ChoiceRSFZHY = false; // 是不是手持身份证照片
	public static boolean ChoiceXSZZM = false; // 学生证上面的照片
	public static boolean ChoiceXSZBM = false; // 学生证上面的照片
	public static boolean ChoiceRXSZHY = false; // 是不是手持学生证的照片

	/**
	 * Most of these required-field flags start as true, while Info_Name_Rquired, Age_Rquired and
	 * Nickname_Rquired start as false. They are all held in memory and not saved.
	 */
	public static boolean Name_Rquired = true; // 姓名非空
	public static boolean IdNumber_Rquired = true;// 身份证非空
	public static boolean PlateNumber_Rquired = true; // 车牌号非空
	public static boolean MotorNumber_Rquired = true;// 电机号非空
	public static boolean ChassisNumher_Rquired = true; // 车架号
	public static boolean CarModel_Rquired = true; // 车型号码
	public static boolean PlatePhoto_Rquired = true; // 车主与车牌的合影
	public static boolean CarPeople_Rquired = true; // 车主脸部照
	public static boolean Info_Name_Rquired = false;
	public static boolean Owner_Withdrawal_Amount = true;

	public static boolean Age_Rquired = false; // 非空验证是否过关
	public static boolean Nickname_Rquired = false;

	/**
	 * 存储路径
	 */
	public static String path = Environment.getExternalStorageDirectory() + "/XFKJ/"; // 全部缓存的路径
	/**
	 * Built from path when the class loads, so a later change to path does not update this field
	 * or the other folder paths; for example, carPath is path followed by "car/".
	 */
	public static String carPath = path + "car/"; // 车辆照片的缓存地址
	public static String headPath = path + "myhead/"; // 头像照片的缓存地址
	public static String infoPath = path + "info/"; // 资料照片的缓存地址
	public static String sharePath = path + "share/"; // 分享图片的缓存地址

	/**
	 * 这是是一些共用的常量
	 */
	public static int Toast_Show_Time = 1000; // 显示的时间
	public static int Toast_Long_Time = 10000; // 显示常量的时间
	/**
	 * A mutable static String, so a change made by any caller is seen by every reader afterwards.
	 */
	public static String Toast_String = "再按一次退出"; // 消息内容

}
