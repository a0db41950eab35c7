package com.zalmebex.schoolcar.api;

/*
 * Stand-in for the app's backend: wallets, vouchers, the deposit, recharges, order payments and
 * the owners' withdrawals. Alipay/WeChat calls only create a pending payment and return the order
 * string / prepay fields the billing SDKs would take; the notify calls (made by the app after the
 * SDK answered paid) credit or pay only such a pending payment.
 */

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zalmebex.schoolcar.api.ApiServer.Fail;
import com.zalmebex.schoolcar.api.ApiServer.Reply;
import com.zalmebex.schoolcar.api.State.Account;
import com.zalmebex.schoolcar.api.State.Order;
import com.zalmebex.schoolcar.api.State.Payment;
import com.zalmebex.schoolcar.api.State.Record;
import com.zalmebex.schoolcar.api.State.Voucher;

class Wallets {

	static void register(final ApiServer api) {
		final State s = api.state;

		// ---- wallets ----
		api.on("User.get_wallet", r -> {
			Account u = s.user(r.need("uid"));
			Map<String, String> m = new LinkedHashMap<>();
			m.put("money", State.money(u.money));
			m.put("voucher", String.valueOf(usable(u).size()));
			m.put("jifen", String.valueOf(u.jifen));
			return m;
		});
		api.on("Owner.get_wallet", r -> {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("money", State.money(s.owner(r.need("oid")).money));
			return m;
		});
		api.on("User.records", r -> ApiServer.page(records(s.user(r.need("uid")).records), r.page()));
		api.on("Owner.de_records", r -> ApiServer.page(records(s.owner(r.need("oid")).withdrawals), r.page()));
		api.on("Owner.deposit", r -> {
			Account a = s.owner(r.need("oid"));
			String account = r.need("account");
			double money = amount(r.get("money"));
			if (money < 50) {
				throw new Fail("提现金额不能少于50元");
			}
			if (money > a.money + 1e-9) {
				throw new Fail("余额不足");
			}
			a.money -= money;
			a.account = account;
			Record rec = record(money, "提现");
			rec.account = account;
			rec.status = "处理中";
			a.withdrawals.add(0, rec);
			s.message(a, "提现申请已提交", "提现" + State.money(money) + "元到支付宝" + account + ",将在1-3个工作日内到账");
			return new Reply("提现申请已提交", null);
		});

		// ---- the deposit ----
		api.on("User.deposit_apply", r -> {
			Account u = s.user(r.need("uid"));
			String account = r.need("account");
			if ("0".equals(u.deposit)) {
				throw new Fail("您还没有缴纳押金");
			}
			if (u.current != null && u.current.status < State.PAID) {
				throw new Fail("您有未完成的订单,不能退押金");
			}
			s.message(u, "押金退还申请已提交", "押金" + u.deposit + "元将退还到支付宝" + account);
			u.deposit = "0";
			u.plan = "1".equals(u.renzheng) ? "101" : "100"; // a certified passenger may still rent
			return new Reply("押金退还申请已提交", null);
		});

		// ---- vouchers ----
		api.on("User.get_voucher", r -> {
			List<Object> list = new ArrayList<>();
			for (Voucher v : s.user(r.need("uid")).vouchers) {
				if (v.until > System.currentTimeMillis()) {
					list.add(voucher(v));
				}
			}
			if (list.isEmpty()) {
				throw new Fail("暂无代金券");
			}
			return list;
		});
		api.on("User.get_exvoucher", r -> {
			List<Object> list = new ArrayList<>();
			for (Voucher v : s.user(r.need("uid")).vouchers) {
				if (v.until <= System.currentTimeMillis() && !v.used) {
					list.add(voucher(v));
				}
			}
			if (list.isEmpty()) {
				throw new Fail("暂无过期代金券");
			}
			return list;
		});
		api.on("Order.voucher", r -> {
			if (usable(s.user(r.need("uid"))).isEmpty()) {
				throw new Fail("没有可用的代金券");
			}
			return new Reply("有可用的代金券", null);
		});

		// ---- paying an order from the balance ----
		api.on("Order.zhifu", r -> payFromBalance(s, due(s, r.need("order_id")), null));
		api.on("Order.voucher_pay", r -> {
			Order o = due(s, r.need("order_id"));
			Voucher v = null;
			if (r.get("vid") != null) {
				for (Voucher each : usable(o.user)) {
					if (each.id.equals(r.get("vid"))) {
						v = each;
					}
				}
				if (v == null) {
					throw new Fail("代金券不可用");
				}
			}
			return payFromBalance(s, o, v);
		});

		// ---- Alipay ----
		api.on("Alipay.index", r -> alipay(api, pending(s, "recharge", s.user(r.need("uid")), null,
				amount(r.get("typeid"))), "余额充值"));
		api.on("Alipay.yajin", r -> alipay(api, deposit(s, s.user(r.need("uid")), amount(r.get("typeid"))), "押金"));
		api.on("Alipay.on_pay", r -> {
			Order o = due(s, r.need("order_id"));
			return alipay(api, pending(s, "pay", o.user, o, o.fee), "租车费用");
		});
		api.on("Alipay.voucher_pay", r -> {
			Order o = due(s, r.need("order_id"));
			return alipay(api, pending(s, "voucher", o.user, o, withVoucher(o)), "租车费用");
		});
		api.on("Alipay.notify", r -> {
			Account u = paid(s, r.need("out_trade_no"), "recharge").account;
			Map<String, String> m = new LinkedHashMap<>();
			m.put("money", State.money(u.money));
			return m;
		});
		api.on("Alipay.yajin_notify", r -> {
			paid(s, r.need("out_trade_no"), "yajin");
			return new Reply("押金缴纳成功", null);
		});
		api.on("Alipay.pay_notify", r -> paid(s, r.need("out_trade_no"), "pay").result);
		api.on("Alipay.voucher_notify", r -> paid(s, r.need("out_trade_no"), "voucher").result);

		// ---- WeChat pay ----
		api.on("Wxpay.recharge", r -> weixin(pending(s, "recharge", s.user(r.need("uid")), null,
				amount(r.get("money"))), "1"));
		api.on("Wxpay.pay", r -> {
			Order o = due(s, r.need("order_id"));
			return weixin(pending(s, "pay", o.user, o, o.fee), "2");
		});
		api.on("Wxpay.voucher_pay", r -> {
			Order o = due(s, r.need("order_id"));
			return weixin(pending(s, "voucher", o.user, o, withVoucher(o)), "3");
		});
		api.on("Wxpay.recharge_notity", r -> {
			paid(s, r.need("order_sn"), "recharge");
			return new Reply("充值成功", null);
		});
		api.on("Wxpay.pay_notity", r -> paid(s, r.need("out_trade_no"), "pay").result);
		api.on("Wxpay.voucher_notity", r -> paid(s, r.need("out_trade_no"), "voucher").result);
	}

	/** The passenger's vouchers that are neither used nor expired. */
	static List<Voucher> usable(Account u) {
		List<Voucher> list = new ArrayList<>();
		for (Voucher v : u.vouchers) {
			if (!v.used && v.until > System.currentTimeMillis()) {
				list.add(v);
			}
		}
		return list;
	}

	private static Map<String, String> voucher(Voucher v) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", v.id);
		m.put("name", v.name);
		m.put("money", v.money);
		m.put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(v.until)));
		m.put("used", v.used ? "1" : "0");
		return m;
	}

	private static Record record(double money, String type) {
		Record rec = new Record();
		rec.money = State.money(money);
		rec.type = type;
		rec.time = System.currentTimeMillis();
		return rec;
	}

	private static List<Object> records(List<Record> records) {
		List<Object> list = new ArrayList<>();
		for (Record rec : records) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("money", rec.money);
			m.put("type", rec.type);
			m.put("account", rec.account);
			m.put("status", rec.status);
			m.put("createtime", State.time(rec.time));
			list.add(m);
		}
		return list;
	}

	private static double amount(String text) throws Fail {
		try {
			double v = Double.parseDouble(text.trim());
			if (v > 0 && v < 1e7) {
				return v;
			}
		} catch (RuntimeException ignored) {
		}
		throw new Fail("请输入正确的金额");
	}

	/** An order that is returned and waits for its payment. */
	private static Order due(State s, String orderId) throws Fail {
		Order o = s.order(orderId);
		if (o.status == State.PAID) {
			throw new Fail("订单已支付");
		}
		if (o.status != State.RETURNED) {
			throw new Fail("订单还未结束");
		}
		return o;
	}

	/** What is left to pay when the voucher picked for this order is used. */
	private static double withVoucher(Order o) {
		return o.voucher == null ? o.fee : Math.max(0, o.fee - Double.parseDouble(o.voucher.money));
	}

	private static Object payFromBalance(State s, Order o, Voucher v) throws Fail {
		double pay = v == null ? o.fee : Math.max(0, o.fee - Double.parseDouble(v.money));
		if (o.user.money + 1e-9 < pay) {
			o.voucher = v; // kept for the Alipay/WeChat voucher payment that follows
			throw new Fail("余额不足");
		}
		o.user.money -= pay;
		return settle(s, o, v, pay);
	}

	/** Marks the order paid: the voucher is used, the owner is credited with the whole fee. */
	private static Map<String, String> settle(State s, Order o, Voucher v, double pay) {
		if (v != null) {
			v.used = true;
		}
		o.status = State.PAID;
		o.paid = pay;
		o.owner.money += o.fee;
		o.user.jifen += (int) o.fee;
		String text = "租金" + State.money(o.fee) + "元" + (v == null ? "" : ",代金券抵扣" + v.money + "元")
				+ ",实付" + State.money(pay) + "元";
		s.message(o.user, "支付成功", "订单" + o.sn + text);
		s.message(o.owner, "订单已支付", "订单" + o.sn + "已支付,收入" + State.money(o.fee) + "元已到账");
		s.push(o.owner, "sendownerorder", State.extras("content", "2", "cid", o.car.id, "order_id", o.id));
		Map<String, String> m = new LinkedHashMap<>();
		m.put("utime", Orders.duration(Orders.used(o)));
		m.put("xiangqing", text);
		m.put("yuer", State.money(o.user.money));
		return m;
	}

	private static Payment deposit(State s, Account u, double amount) throws Fail {
		if (!"0".equals(u.deposit)) {
			throw new Fail("您已缴纳押金");
		}
		if (amount != Double.parseDouble(State.str(s.seed, "yajin"))) {
			throw new Fail("押金金额不正确");
		}
		return pending(s, "yajin", u, null, amount);
	}

	private static Payment pending(State s, String kind, Account a, Order o, double amount) {
		Payment p = new Payment();
		p.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "P" + s.newId();
		p.kind = kind;
		p.account = a;
		p.order = o;
		p.voucher = "voucher".equals(kind) ? o.voucher : null;
		p.amount = amount;
		s.payments.put(p.sn, p);
		return p;
	}

	/** The notify of a paid payment: credits a recharge or deposit, or pays the order. */
	private static Payment paid(State s, String sn, String kind) throws Fail {
		Payment p = s.payments.get(sn);
		if (p == null || p.done || !p.kind.equals(kind)) {
			throw new Fail("支付订单不存在");
		}
		if (p.order != null && p.order.status != State.RETURNED) {
			throw new Fail("订单已支付");
		}
		if (p.voucher != null && p.voucher.used) {
			throw new Fail("代金券已使用");
		}
		p.done = true;
		if ("recharge".equals(kind)) {
			p.account.money += p.amount;
			p.account.records.add(0, record(p.amount, "充值"));
			s.message(p.account, "充值成功", "充值" + State.money(p.amount) + "元已到账");
		} else if ("yajin".equals(kind)) {
			p.account.deposit = State.str(s.seed, "yajin");
			p.account.plan = "101";
			s.message(p.account, "押金缴纳成功", "押金" + p.account.deposit + "元已缴纳,现在可以租车了");
		} else {
			p.result = settle(s, p.order, p.voucher, p.amount);
		}
		return p;
	}

	private static Map<String, String> alipay(ApiServer api, Payment p, String subject) {
		String order = "partner=\"2088000000000000\"&seller_id=\"pay@campusride.example\"&out_trade_no=\"" + p.sn
				+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + State.money(p.amount)
				+ "\"&notify_url=\"" + api.base() + "/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		Map<String, String> m = new LinkedHashMap<>();
		// The sign is the MD5 hex digest of the order string even though sign_type says RSA.
		// Alipay expects an RSA signature made with the merchant's private key, so Alipay itself
		// would not accept this order string.
		m.put("txt", "\"" + order + "&sign=\"" + md5(order) + "\"&sign_type=\"RSA\"" + "\"");
		m.put("money", State.money(p.account.money));
		return m;
	}

	private static Map<String, String> weixin(Payment p, String type) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("partnerid", "1900000109");
		m.put("prepayid", "wx" + p.sn);
		m.put("noncestr", md5(p.sn + System.nanoTime()).substring(0, 16));
		m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("package", "Sign=WXPay");
		m.put("packageValue", "Sign=WXPay");
		// The sign is the upper-case MD5 of the map's toString(). WeChat Pay's sign is built from
		// the key=value pairs sorted by key and joined with &, with the merchant key appended, so
		// WeChat would not accept this one.
		m.put("sign", md5(m.toString()).toUpperCase());
		m.put("type", type);
		m.put("order_sn", p.sn);
		return m;
	}

	private static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
