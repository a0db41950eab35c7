package com.zalmebex.schoolcar.api;

/*
 * Stand-in for the app's backend: catalogue (car types, rental times, schools, the ad, promotions),
 * the SMS gateway stand-in, accounts of both roles (register, log in, reset the password, profile),
 * identity certification, share, messages, repair reports and complaints.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zalmebex.schoolcar.api.ApiServer.Fail;
import com.zalmebex.schoolcar.api.State.Account;
import com.zalmebex.schoolcar.api.State.Order;

class Accounts {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] AUTH = {"idcard_po", "idcard_re", "idcard_pe", "stcard_po", "stcard_re", "stcard_pe"};

	static void register(final ApiServer api) {
		final State s = api.state;

		// ---- catalogue ----
		api.on("Owner.get_car_type", r -> idNames(s.array("car_types")));
		api.on("Owner.get_school", r -> idNames(s.array("schools")));
		api.on("Order.get_rent_time", r -> idNames(s.array("times")));
		api.on("Activity.tuijian", r -> ad(api, s.seed.getAsJsonObject("ad")));
		api.on("Activity.index", r -> {
			List<Object> list = new ArrayList<>();
			for (JsonElement e : s.array("activities")) {
				list.add(ad(api, e.getAsJsonObject()));
			}
			return ApiServer.page(list, r.page());
		});

		// ---- SMS gateway stand-in: a code per phone and purpose ----
		api.on("Sms.GetCode", r -> {
			String phone = r.need("phone");
			String type = r.need("type");
			boolean owner = "1".equals(r.get("typeid"));
			Account a = owner ? s.ownerByPhone(phone) : s.userByPhone(phone);
			if (!phone.matches("1\\d{10}")) {
				throw new Fail("手机号格式不正确");
			}
			if ("reg".equals(type) && a != null) {
				throw new Fail("该手机号已注册");
			}
			if ("pwd".equals(type) && a == null) {
				throw new Fail("该手机号未注册");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			s.smsCodes.put(phone + "|" + type + "|" + owner, code);
			s.smsLast.put(phone, code);
			System.out.println("SMS to " + phone + " (" + type + (owner ? ", owner" : ", user") + "): " + code);
			return null;
		});

		// ---- register, log in, reset the password, profile ----
		api.on("User.reg", r -> {
			Account a = reg(s, r, false);
			a.stdno = r.get("stdno");
			long until = System.currentTimeMillis();
			for (JsonElement e : s.array("welcome_vouchers")) {
				JsonObject w = e.getAsJsonObject();
				State.Voucher v = new State.Voucher(s.newId());
				v.name = State.str(w, "name");
				v.money = State.str(w, "money");
				v.until = until + w.get("days").getAsLong() * 24 * 3600 * 1000;
				a.vouchers.add(v);
			}
			s.message(a, "注册成功", "欢迎使用校园租车,已赠送新用户代金券,请在我的钱包中查看");
			return user(api, a);
		});
		api.on("Owner.reg", r -> owner(api, reg(s, r, true)));
		api.on("User.login", r -> user(api, login(s, r, false)));
		api.on("Owner.login", r -> owner(api, login(s, r, true)));
		api.on("User.re_password", r -> rePassword(s, r, false));
		api.on("Owner.re_password", r -> rePassword(s, r, true));
		api.on("User.edit_user_info", r -> user(api, edit(s, r, s.user(id(r, "uid")))));
		api.on("Owner.edit_owner_info", r -> owner(api, edit(s, r, s.owner(id(r, "oid")))));

		// ---- identity certification ----
		api.on("User.user_auth", r -> {
			Account a = s.user(r.need("uid"));
			for (String key : AUTH) {
				if (!r.files.containsKey(key)) {
					throw new Fail("请上传全部六张照片");
				}
			}
			for (String key : AUTH) {
				String name = "auth_" + a.id + "_" + key + ".png";
				s.files.put(name, r.files.get(key));
				a.auth.put(key, name);
			}
			a.renzheng = "0";
			System.out.println("Certification of " + a.phone + " submitted for review");
			return new ApiServer.Reply("提交成功,请等待审核", null);
		});
		api.on("User.auth_info", r -> {
			Account a = s.user(r.need("uid"));
			if (a.auth.isEmpty()) {
				throw new Fail("您还未提交实名认证");
			}
			Map<String, String> m = new LinkedHashMap<>();
			for (String key : AUTH) {
				m.put(key, api.url(a.auth.get(key)));
			}
			return m;
		});

		// ---- the back office's review (no screen of the app calls it): approves a car by cid, or a passenger's
		// certification by phone or uid, who may then rent ----
		api.on("Review.approve", r -> {
			if (r.get("cid") != null) {
				s.car(r.get("cid")).approved = true;
				return new ApiServer.Reply("车辆审核通过", null);
			}
			Account a = r.get("phone") != null ? s.userByPhone(r.get("phone")) : s.user(r.need("uid"));
			if (a == null) {
				throw new Fail("用户不存在");
			}
			a.renzheng = "1";
			a.plan = "101";
			return new ApiServer.Reply("实名认证通过", null);
		});

		// ---- share ----
		api.on("Complaint.index", r -> {
			Account a = s.user(r.need("uid"));
			String name = "ewm_" + a.id + ".png";
			String url = api.base() + "/share?phone=" + a.phone;
			if (!s.files.containsKey(name)) {
				s.files.put(name, Web.qr(url));
			}
			Map<String, String> m = new LinkedHashMap<>();
			m.put("num", String.valueOf(a.invited));
			m.put("url", url);
			m.put("ewm", api.url(name));
			return m;
		});

		// ---- messages ----
		api.on("User.msg", r -> ApiServer.page(s.user(r.need("uid")).messages, r.page()));
		api.on("Owner.msg", r -> ApiServer.page(s.owner(r.need("oid")).messages, r.page()));
		ApiServer.Action delMsg = r -> {
			String id = r.need("id");
			for (Account a : all(s)) {
				for (Map<String, String> m : a.messages) {
					if (id.equals(m.get("id"))) {
						a.messages.remove(m);
						return new ApiServer.Reply("删除成功", null);
					}
				}
			}
			throw new Fail("消息不存在");
		};
		api.on("User.del_msg", delMsg);
		api.on("Owner.del_msg", delMsg);

		// ---- repair reports and complaints ----
		api.on("Owner.repair", r -> {
			Account a = r.get("uid") != null ? s.user(r.get("uid")) : s.owner(r.need("oid"));
			Map<String, String> m = new LinkedHashMap<>();
			m.put(a.owner ? "oid" : "uid", a.id);
			m.put("tel", r.need("tel"));
			m.put("address", r.need("address"));
			m.put("content", r.need("content"));
			m.put("createtime", State.time(System.currentTimeMillis()));
			s.repairs.add(m);
			s.message(a, "报修已受理", "您报修的车辆(" + m.get("address") + ")已受理,维修人员会尽快联系您");
			return new ApiServer.Reply("报修成功", null);
		});
		api.on("User.toushu", r -> {
			Order o = s.order(r.need("order_id"));
			Map<String, String> m = new LinkedHashMap<>();
			m.put("order_id", o.id);
			m.put("uid", o.user.id);
			m.put("tel", r.need("tel"));
			m.put("content", r.need("content"));
			m.put("createtime", State.time(System.currentTimeMillis()));
			s.complaints.add(m);
			s.message(o.user, "投诉已受理", "您对订单" + o.sn + "的投诉已受理,客服会尽快联系您");
			return new ApiServer.Reply("投诉成功", null);
		});
	}

	static List<Account> all(State s) {
		List<Account> list = new ArrayList<>(s.users.values());
		list.addAll(s.owners.values());
		return list;
	}

	private static String id(ApiServer.Req r, String key) throws Fail {
		return r.get(key) != null ? r.get(key) : r.need("id");
	}

	private static List<Map<String, String>> idNames(Iterable<JsonElement> items) {
		List<Map<String, String>> list = new ArrayList<>();
		for (JsonElement e : items) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("id", State.str(e.getAsJsonObject(), "id"));
			m.put("name", State.str(e.getAsJsonObject(), "name"));
			list.add(m);
		}
		return list;
	}

	private static Map<String, String> ad(ApiServer api, JsonObject a) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("type", State.str(a, "type"));
		m.put("title", State.str(a, "title"));
		m.put("url", State.str(a, "url"));
		m.put("pic", api.url(State.str(a, "pic")));
		m.put("spic", api.url(State.str(a, "spic")));
		return m;
	}

	private static void checkCode(State s, ApiServer.Req r, String type, boolean owner) throws Fail {
		String code = s.smsCodes.get(r.need("phone") + "|" + type + "|" + owner);
		if (code == null || !code.equals(r.get("code"))) {
			throw new Fail("验证码错误");
		}
		s.smsCodes.remove(r.need("phone") + "|" + type + "|" + owner);
	}

	private static Account reg(State s, ApiServer.Req r, boolean owner) throws Fail {
		String phone = r.need("phone");
		if ((owner ? s.ownerByPhone(phone) : s.userByPhone(phone)) != null) {
			throw new Fail("该手机号已注册");
		}
		String password = r.need("password");
		String sid = r.need("sid");
		if (s.schoolName(sid) == null) {
			throw new Fail("请选择学校");
		}
		checkCode(s, r, "reg", owner);
		Account a = s.newAccount(owner, phone, password);
		a.name = r.get("name");
		a.idcard = r.get("idcard");
		a.sid = sid;
		a.lasttime = s.stamp();
		return a;
	}

	private static Account login(State s, ApiServer.Req r, boolean owner) throws Fail {
		String phone = r.need("phone");
		Account a = owner ? s.ownerByPhone(phone) : s.userByPhone(phone);
		if (a == null) {
			throw new Fail("该手机号未注册");
		}
		if (!a.password.equals(r.get("password"))) {
			throw new Fail("密码错误");
		}
		if (!"refresh".equals(r.get("type")) || a.lasttime == null) {
			a.lasttime = s.stamp();
		}
		return a;
	}

	private static Object rePassword(State s, ApiServer.Req r, boolean owner) throws Fail {
		String phone = r.need("phone");
		Account a = owner ? s.ownerByPhone(phone) : s.userByPhone(phone);
		if (a == null) {
			throw new Fail("该手机号未注册");
		}
		String password = r.need("password");
		checkCode(s, r, "pwd", owner);
		a.password = password;
		return new ApiServer.Reply("密码修改成功", null);
	}

	private static Account edit(State s, ApiServer.Req r, Account a) {
		if (r.get("name") != null) {
			a.name = r.get("name");
		}
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			a.avatar = "avatar_" + a.id + "_" + s.newId() + ".png";
			s.files.put(a.avatar, f.getValue());
		}
		return a;
	}

	/** What User and Owner share. */
	private static Map<String, String> person(ApiServer api, Account a) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", a.id);
		m.put("phone", a.phone);
		m.put("password", a.password);
		m.put("name", a.name);
		m.put("avatar", api.url(a.avatar));
		m.put("sid", a.sid);
		m.put("sname", api.state.schoolName(a.sid));
		return m;
	}

	/** The whole User the screens read; the rental fields follow the passenger's latest order. */
	static Map<String, String> user(ApiServer api, Account a) {
		Map<String, String> m = person(api, a);
		Order o = a.current;
		int st = o == null ? State.CANCELLED : o.status;
		m.put("rent", st <= State.IN_USE ? "1" : "0");
		m.put("dingdan", st == State.RETURNED ? "1" : "0");
		if (o != null) {
			m.put("rent_id", o.id);
			m.put("order_id", o.id);
			if (o.owner != null) {
				m.put("order_oid", o.owner.id);
			}
		}
		if (st == State.GRABBED || st == State.PHOTO) {
			m.put("jiaoche", "0");
			m.put("paizhao", st == State.PHOTO ? "1" : "0");
		} else if (st == State.IN_USE) {
			m.put("jiaoche", "1");
		}
		m.put("plan", a.plan);
		m.put("renzheng", a.renzheng);
		m.put("yajin", State.str(api.state.seed, "yajin"));
		m.put("deposit", a.deposit);
		m.put("lasttime", a.lasttime);
		return m;
	}

	/** The whole Owner the screens read. */
	static Map<String, String> owner(ApiServer api, Account a) {
		Map<String, String> m = person(api, a);
		m.put("xing", xing(a));
		m.put("dingdan", String.valueOf(dingdan(api.state, a)));
		m.put("lasttime", a.lasttime);
		m.put("account", a.account);
		return m;
	}

	static String xing(Account a) {
		return a.ratings == 0 ? "" : String.format(java.util.Locale.US, "%.1f", (double) a.stars / a.ratings);
	}

	/** The owner's orders that were carried out (returned or paid). */
	static int dingdan(State s, Account a) {
		int n = 0;
		for (Order o : s.orders.values()) {
			if (o.owner == a && (o.status == State.RETURNED || o.status == State.PAID)) {
				n++;
			}
		}
		return n;
	}
}
