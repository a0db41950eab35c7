package com.zalmebex.schoolcar.api;

/*
 * Stand-in for the app's backend: the owners' cars, the idle cars near a passenger, and the one
 * order model both roles share: waiting (user_rent) -> grabbed (grab_order) -> photo (take_pic)
 * -> in use (rend_car) -> returned (repay_car) -> paid (see Wallets), or cancelled (qx_wait /
 * qx_order). Trips (the passenger's) and order history (the owner's) are views of the same orders.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zalmebex.schoolcar.api.ApiServer.Fail;
import com.zalmebex.schoolcar.api.ApiServer.Reply;
import com.zalmebex.schoolcar.api.State.Account;
import com.zalmebex.schoolcar.api.State.Car;
import com.zalmebex.schoolcar.api.State.Order;

class Orders {

	static void register(final ApiServer api) {
		final State s = api.state;

		// ---- cars ----
		api.on("Owner.add_car", r -> {
			Account a = s.owner(r.need("oid"));
			String number = r.need("number");
			if (s.typeName(r.get("typeid")).isEmpty()) {
				throw new Fail("请选择车型");
			}
			if (!r.files.containsKey("pimages") || !r.files.containsKey("gimages")) {
				throw new Fail("请上传车辆照片");
			}
			for (Car c : s.cars.values()) {
				if (c.number.equals(number)) {
					throw new Fail("该车牌号已存在");
				}
			}
			Car car = s.newCar(a);
			car.number = number;
			car.machine = r.get("machine");
			car.frame = r.get("frame");
			car.typeid = r.get("typeid");
			car.pimages = "car_" + car.id + "_p.png";
			car.gimages = "car_" + car.id + "_g.png";
			s.files.put(car.pimages, r.files.get("pimages"));
			s.files.put(car.gimages, r.files.get("gimages"));
			s.message(a, "车辆已提交审核", "您的车辆" + number + "已提交,审核通过后即可出租");
			System.out.println("Car " + car.id + " (" + number + ") submitted for review");
			return new Reply("提交成功,请等待审核", null);
		});
		api.on("Owner.get_car_list", r -> {
			List<Car> cars = s.cars(s.owner(r.need("oid")));
			if (cars.isEmpty()) {
				throw new Fail("您还没有添加车辆");
			}
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < cars.size(); i++) {
				Map<String, String> m = car(api, cars.get(i));
				m.put("carNumber", String.valueOf(i + 1));
				list.add(m);
			}
			return list;
		});
		api.on("Owner.get_car_info", r -> car(api, s.car(r.need("cid"))));
		api.on("Owner.del_car", r -> {
			Car car = s.car(r.need("cid"));
			if (car.order != null || car.leasing) {
				throw new Fail("车辆正在出租,无法删除");
			}
			s.cars.remove(car.id);
			return new Reply("删除成功", null);
		});

		// ---- idle cars near a point ----
		api.on("User.get_position", r -> {
			double lat = number(r.need("latitude")), lng = number(r.need("longitude"));
			String typeid = r.get("typeid");
			List<Car> near = new ArrayList<>();
			for (Car c : s.cars.values()) {
				if (c.approved && c.leasing && c.order == null && km(lat, lng, c.lat, c.lng) <= nearKm(s)
						&& (typeid == null || "0".equals(typeid) || typeid.equals(c.typeid))) {
					near.add(c);
				}
			}
			if (near.isEmpty()) {
				throw new Fail("暂无空闲车辆");
			}
			Collections.sort(near, (a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
			List<Object> list = new ArrayList<>();
			for (Car c : near) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("latitude", c.lat);
				m.put("longitude", c.lng);
				m.put("city", "");
				m.put("address", s.typeName(c.typeid) + " " + c.number);
				list.add(m);
			}
			return list;
		});

		// ---- rental times ----
		ApiServer.Action options = r -> {
			String id = r.need("id");
			for (JsonElement t : s.array("times")) {
				if (id.equals(State.str(t.getAsJsonObject(), "id"))) {
					List<Object> list = new ArrayList<>();
					for (JsonElement o : t.getAsJsonObject().getAsJsonArray("options")) {
						Map<String, String> m = new LinkedHashMap<>();
						m.put("id", State.str(o.getAsJsonObject(), "id"));
						m.put("name", State.str(o.getAsJsonObject(), "name"));
						list.add(m);
					}
					return list;
				}
			}
			throw new Fail("租车时间不存在");
		};
		api.on("Order.rent_time", options);
		api.on("Order.renew_time", options);

		// ---- the order's life ----
		api.on("Order.user_rent", r -> {
			Account u = s.user(r.need("uid"));
			State.session(u, r.get("lasttime"));
			if ("100".equals(u.plan)) {
				throw new Fail("请先实名认证或缴纳押金");
			}
			Order open = u.current;
			if (open != null && open.status == State.RETURNED) {
				throw new Fail("请支付未付款的订单");
			}
			if (open != null && open.status < State.RETURNED) {
				throw new Fail("您有进行中的订单");
			}
			JsonObject opt = s.timeOption(r.get("tid"));
			if (opt == null) {
				throw new Fail("请选择租车时间");
			}
			Order o = new Order(s.newId(), u);
			o.sid = r.get("sid") != null ? r.get("sid") : u.sid;
			o.typeid = r.get("typeid") == null ? "0" : r.get("typeid");
			o.lat = number(r.need("latitude"));
			o.lng = number(r.need("longitude"));
			o.address = r.get("address");
			o.minutes = opt.get("minutes").getAsInt();
			o.price = opt.get("price").getAsDouble();
			o.created = System.currentTimeMillis();
			o.sn = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(o.created)) + o.id;
			s.orders.put(o.id, o);
			u.current = o;
			Map<String, String> m = new LinkedHashMap<>();
			m.put("rent_id", o.id);
			return m;
		});
		api.on("Order.jiaojie", r -> {
			Order o = s.order(r.need("order_id"));
			if (o.status == State.CANCELLED) {
				throw new Fail("订单已取消");
			}
			if (o.owner == null) {
				throw new Fail("正在等待车主接单");
			}
			Map<String, String> m = handOver(api, o);
			m.put("paizhao", o.status >= State.PHOTO ? "1" : "0");
			return m;
		});
		api.on("Order.qx_wait", r -> {
			Order o = s.order(r.need("order_id"));
			State.session(o.user, r.get("lasttime"));
			if (o.status != State.WAITING && o.status != State.CANCELLED) {
				throw new Fail("车主已接单,请刷新后再取消");
			}
			o.status = State.CANCELLED;
			return new Reply("订单已取消", null);
		});
		api.on("Order.qx_order", r -> {
			Order o = s.order(r.need("order_id"));
			State.session(o.user, r.get("lasttime"));
			if (o.status == State.CANCELLED) {
				return new Reply("订单已取消", null);
			}
			if (o.status > State.PHOTO) {
				throw new Fail("订单进行中,无法取消");
			}
			o.status = State.CANCELLED;
			if (o.car != null) {
				o.car.order = null;
				s.message(o.owner, "订单已取消", "租客取消了订单" + o.sn);
			}
			return new Reply("订单已取消", null);
		});
		api.on("Order.owner_rent", r -> {
			Account a = s.owner(r.need("oid"));
			State.session(a, r.get("lasttime"));
			Car car = ownCar(s, a, r.need("cid"));
			if (!car.approved) {
				throw new Fail("车辆审核中,暂不能出租");
			}
			if (car.order != null) {
				throw new Fail("车辆有进行中的订单");
			}
			car.leasing = true;
			car.returned = false;
			car.lat = number(r.need("latitude"));
			car.lng = number(r.need("longitude"));
			List<Object> list = new ArrayList<>();
			for (Order o : s.orders.values()) {
				if (o.status == State.WAITING && ("0".equals(o.typeid) || o.typeid.equals(car.typeid))
						&& km(o.lat, o.lng, car.lat, car.lng) <= nearKm(s)) {
					Map<String, String> m = new LinkedHashMap<>();
					m.put("id", o.id);
					m.put("uid", o.user.id);
					m.put("sid", o.sid);
					m.put("add", o.address);
					m.put("time", duration(o.minutes));
					list.add(m);
				}
			}
			return list;
		});
		api.on("Order.qx_rent", r -> {
			Account a = s.owner(r.need("oid"));
			State.session(a, r.get("lasttime"));
			Car car = ownCar(s, a, r.need("cid"));
			if (car.order != null) {
				throw new Fail("车辆有进行中的订单,无法停止出租");
			}
			car.leasing = false;
			car.returned = false;
			return new Reply("已停止出租", null);
		});
		api.on("Order.grab_order", r -> {
			Account a = s.owner(r.need("oid"));
			State.session(a, r.get("lasttime"));
			Car car = ownCar(s, a, r.need("cid"));
			Order o = s.order(r.need("order_id"));
			if (o.status != State.WAITING) {
				throw new Fail("订单已被抢");
			}
			if (!car.approved || car.order != null) {
				throw new Fail("该车辆暂不能接单");
			}
			if (!"0".equals(o.typeid) && !o.typeid.equals(car.typeid)) {
				throw new Fail("车型不符");
			}
			o.owner = a;
			o.car = car;
			o.status = State.GRABBED;
			o.grabbed = System.currentTimeMillis();
			car.order = o;
			car.returned = false;
			s.message(o.user, "车主已接单", "车主" + nz(a.name) + "已接单,车牌号" + car.number + ",请等待车主送车");
			Map<String, String> grabbed = handOver(api, o);
			grabbed.put("content", "2");
			grabbed.put("order_id", o.id);
			grabbed.put("idcard", nz(a.idcard));
			grabbed.put("status", String.valueOf(o.status));
			s.push(o.user, "sendorder", grabbed);
			Map<String, String> m = new LinkedHashMap<>();
			orderFields(o, m);
			return m;
		});
		api.on("Order.take_pic", r -> {
			Order o = s.order(r.need("order_id"));
			if (o.owner == null) {
				throw new Fail("订单未被接单");
			}
			State.session(o.owner, r.get("lasttime"));
			if (o.status != State.GRABBED && o.status != State.PHOTO) {
				throw new Fail("订单状态不能上传照片");
			}
			byte[] photo = r.files.get("photo");
			if (photo == null) {
				throw new Fail("请上传人车合影");
			}
			o.photo = "order_" + o.id + ".png";
			s.files.put(o.photo, photo);
			o.status = State.PHOTO;
			s.push(o.user, "sendorder", State.extras("content", "1", "order_id", o.id));
			return new Reply("上传成功", null);
		});
		api.on("Order.rend_car", r -> {
			Order o = s.order(r.need("order_id"));
			State.session(o.user, r.get("lasttime"));
			if (o.status != State.PHOTO) {
				throw new Fail(o.status == State.GRABBED ? "请等待车主上传人车合影" : "订单状态不能确认租车");
			}
			o.status = State.IN_USE;
			o.start = System.currentTimeMillis();
			s.message(o.owner, "租客已确认用车", "订单" + o.sn + "开始计费");
			s.push(o.owner, "sendownerorder", State.extras("content", "1", "cid", o.car.id, "order_id", o.id));
			return new Reply("租车成功", null);
		});
		ApiServer.Action inUse = r -> {
			Order o = s.order(r.need("order_id"));
			Map<String, String> m = new LinkedHashMap<>();
			m.put("number", o.car == null ? "" : o.car.number);
			m.put("createtime", State.time(o.created));
			m.put("shijian", duration(used(o)));
			m.put("feiyong", State.money(fee(s, o)));
			m.put("yuji", State.time((o.start > 0 ? o.start : o.created) + o.minutes * 60000L));
			m.put("phone", o.owner == null ? "" : o.owner.phone);
			return m;
		};
		api.on("Order.rent_pay", inUse);
		api.on("Order.rent_order_pay", inUse);
		api.on("Order.renew", r -> {
			Order o = s.order(r.need("order_id"));
			if (o.owner == null) {
				throw new Fail("订单未被接单");
			}
			State.session(o.owner, r.get("lasttime"));
			JsonObject opt = s.timeOption(r.get("id"));
			if (opt == null) {
				throw new Fail("请选择续租时间");
			}
			if (o.status < State.GRABBED || o.status > State.IN_USE) {
				throw new Fail("订单不能续租");
			}
			o.minutes += opt.get("minutes").getAsInt();
			o.price += opt.get("price").getAsDouble();
			s.message(o.user, "续租成功", "订单" + o.sn + "已续租" + State.str(opt, "name"));
			s.push(o.user, "sendrent", State.extras("content", "2", "order_id", o.id, "time", State.str(opt, "name")));
			return new Reply("续租成功", null);
		});
		api.on("Order.repay_car", r -> {
			Order o = s.order(r.need("order_id"));
			if (o.owner == null) {
				throw new Fail("订单未被接单");
			}
			State.session(o.owner, r.get("lasttime"));
			if (o.status != State.IN_USE) {
				throw new Fail("订单不在使用中");
			}
			o.end = System.currentTimeMillis();
			o.fee = fee(s, o);
			o.status = State.RETURNED;
			o.car.order = null;
			o.car.returned = true;
			o.car.shijian = duration(used(o));
			o.car.feiyong = State.money(o.fee);
			s.message(o.user, "还车成功", "用时" + o.car.shijian + ",租金" + o.car.feiyong + "元,请尽快支付");
			s.push(o.user, "sendrent", State.extras("content", "1", "order_id", o.id, "shijian", o.car.shijian,
					"feiyong", o.car.feiyong));
			Map<String, String> m = new LinkedHashMap<>();
			m.put("shijian", o.car.shijian);
			m.put("feiyong", o.car.feiyong);
			return m;
		});
		api.on("User.pingjia", r -> {
			Order o = s.order(r.need("order_id"));
			int num;
			try {
				num = Integer.parseInt(r.need("num"));
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (num < 1 || num > 5) {
				throw new Fail("请选择评价星级");
			}
			if (o.status != State.RETURNED && o.status != State.PAID) {
				throw new Fail("订单未完成,不能评价");
			}
			if (o.star != null) {
				throw new Fail("您已评价过");
			}
			o.star = String.valueOf(num);
			o.owner.stars += num;
			o.owner.ratings++;
			return new Reply("评价成功", null);
		});

		// ---- trips (passenger) and order history (owner) ----
		api.on("User.complaint", r -> {
			Account u = s.user(r.need("uid"));
			List<Object> list = new ArrayList<>();
			for (Order o : newest(s)) {
				if (o.user == u && !o.userDeleted) {
					Map<String, String> m = new LinkedHashMap<>();
					m.put("order_id", o.id);
					m.put("add", o.address);
					m.put("createtime", State.time(o.created));
					m.put("feiyong", State.money(o.status >= State.RETURNED ? o.fee : fee(s, o)));
					m.put("zhuangtai", listStatus(o));
					list.add(m);
				}
			}
			return ApiServer.page(list, r.page());
		});
		api.on("User.complaint_show", r -> {
			Order o = s.order(r.need("order_id"));
			Map<String, String> m = new LinkedHashMap<>();
			m.put("order_id", o.id);
			m.put("uid", o.user.id);
			m.put("oid", o.owner == null ? "" : o.owner.id);
			m.put("zhuangtai", o.status == State.PAID ? "已完结" : o.status == State.RETURNED ? "未支付"
					: o.status == State.CANCELLED ? "已取消" : "进行中");
			m.put("xiangqing", "租金" + State.money(o.status >= State.RETURNED ? o.fee : fee(s, o)) + "元");
			m.put("times", "用时" + duration(used(o)));
			if (o.owner != null) {
				m.put("avatar", api.url(o.owner.avatar));
				m.put("name", o.owner.name);
				m.put("phone", o.owner.phone);
				m.put("xing", Accounts.xing(o.owner));
				m.put("dingdan", String.valueOf(Accounts.dingdan(s, o.owner)));
				m.put("number", o.car.number);
			}
			m.put("star", o.star);
			m.put("pingjia", o.star == null ? "0" : "1");
			return m;
		});
		api.on("User.complaint_del", r -> {
			Order o = s.order(r.need("order_id"));
			deletable(o);
			o.userDeleted = true;
			return new Reply("删除成功", null);
		});
		api.on("Owner.complaint", r -> {
			Account a = s.owner(r.need("oid"));
			List<Object> list = new ArrayList<>();
			for (Order o : newest(s)) {
				if (o.owner == a && !o.ownerDeleted) {
					Map<String, String> m = new LinkedHashMap<>();
					m.put("order_id", o.id);
					m.put("add", o.address);
					m.put("createtime", State.time(o.created));
					m.put("uname", o.user.name);
					m.put("haoshi", o.start > 0 ? "用时" + duration(used(o)) : null);
					m.put("phone", o.user.phone);
					m.put("xianshi", o.status <= State.IN_USE ? "0" : "1");
					m.put("zhuangtai", listStatus(o));
					list.add(m);
				}
			}
			return ApiServer.page(list, r.page());
		});
		api.on("Owner.complaint_del", r -> {
			Order o = s.order(r.need("order_id"));
			deletable(o);
			o.ownerDeleted = true;
			return new Reply("删除成功", null);
		});
	}

	private static void deletable(Order o) throws Fail {
		if (o.status != State.PAID && o.status != State.CANCELLED) {
			throw new Fail("订单未完结或未支付,无法删除");
		}
	}

	private static String listStatus(Order o) {
		switch (o.status) {
			case State.WAITING:
				return "等待接单";
			case State.GRABBED:
			case State.PHOTO:
				return "等待交车";
			case State.IN_USE:
				return "进行中";
			case State.RETURNED:
				return "未支付";
			case State.PAID:
				return "已完结";
			default:
				return "已取消";
		}
	}

	private static List<Order> newest(State s) {
		List<Order> list = new ArrayList<>(s.orders.values());
		Collections.reverse(list);
		return list;
	}

	private static Car ownCar(State s, Account a, String cid) throws Fail {
		Car car = s.car(cid);
		if (car.owner != a) {
			throw new Fail("车辆不存在");
		}
		return car;
	}

	/** The Car the owner's screens read, in the states of CardFragment and MyCardAdapter. */
	static Map<String, String> car(ApiServer api, Car c) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("typeid", c.typeid);
		m.put("number", c.number);
		m.put("car_name", api.state.typeName(c.typeid));
		m.put("gimages", api.url(c.gimages));
		m.put("status", c.approved ? "0" : "1");
		Order o = c.order;
		if (!c.approved) {
			m.put("plan", "100");
			m.put("zhuangtai", "0");
		} else if (o != null) {
			m.put("plan", o.status == State.IN_USE ? "105" : "103");
			m.put("zhuangtai", "1");
			m.put("jiaoche", o.status == State.IN_USE ? "1" : "0");
			orderFields(o, m);
		} else if (c.leasing) {
			m.put("plan", c.returned ? "106" : "102");
			m.put("zhuangtai", "1");
			m.put("order_status", "");
		} else {
			m.put("plan", "101");
			m.put("zhuangtai", "0");
		}
		m.put("shijian", c.shijian);
		m.put("feiyong", c.feiyong);
		return m;
	}

	/** The owner and car of a grabbed order, as the passenger's hand-over screen reads them (jiaojie, the grab push). */
	private static Map<String, String> handOver(ApiServer api, Order o) {
		Map<String, String> m = Accounts.owner(api, o.owner);
		m.remove("password");
		m.remove("lasttime");
		m.remove("account");
		if (m.get("avatar") == null) {
			m.put("avatar", "");
		}
		m.put("name", nz(m.get("name")));
		m.put("car_name", api.state.typeName(o.car.typeid) + " " + o.car.number);
		m.put("order_sn", o.sn);
		return m;
	}

	private static void orderFields(Order o, Map<String, String> m) {
		m.put("order_id", o.id);
		m.put("order_status", "0");
		m.put("order_add", o.address);
		m.put("order_createtime", State.time(o.created));
		m.put("order_tel", o.user.phone);
		m.put("order_stdno", nz(o.user.stdno));
		m.put("order_idcard", nz(o.user.idcard));
		m.put("order_name", o.user.name);
	}

	private static String nz(String v) {
		return v == null ? "" : v;
	}

	/** Minutes of use so far (or in all once returned). */
	static int used(Order o) {
		if (o.start == 0) {
			return 0;
		}
		long end = o.end > 0 ? o.end : System.currentTimeMillis();
		return (int) Math.max(1, (end - o.start + 59999) / 60000);
	}

	/** The fee: the booked rental times' price, plus each started hour over them at the overtime price. */
	static double fee(State s, Order o) {
		int over = used(o) - o.minutes;
		double hours = over > 0 ? (over + 59) / 60 : 0;
		return o.price + hours * s.seed.get("overtime_hour_price").getAsDouble();
	}

	static String duration(int minutes) {
		return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
	}

	private static double number(String v) throws Fail {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new Fail("定位失败,请重新定位");
		}
	}

	private static double nearKm(State s) {
		return s.seed.get("near_km").getAsDouble();
	}

	/** Distance in km between two points (haversine). */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
