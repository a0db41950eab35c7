package com.zalmebex.schoolcar.api;

/*
 * Stand-in for the app's backend: its in-memory state (accounts, cars, orders, payments, vouchers,
 * messages ...), filled from seed.json (schools, car types, rental times, the ad, promotions, a few
 * leasing cars with their owners) and then only by the calls. Public members are for tests.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

	/** A passenger (User) or an owner (Owner) account. */
	public static class Account {
		public final String id;
		public final boolean owner;
		public String phone, password, name, avatar, sid, idcard, stdno;
		public String lasttime;
		public double money;
		public int jifen;
		// passenger
		public String plan = "100", deposit = "0", renzheng;
		public final Map<String, String> auth = new LinkedHashMap<>();
		public final List<Voucher> vouchers = new ArrayList<>();
		public final List<Record> records = new ArrayList<>();
		public Order current; // the passenger's latest order until it is paid or cancelled
		public int invited;
		// owner
		public String account;
		public int stars, ratings;
		public final List<Record> withdrawals = new ArrayList<>();
		public final List<Map<String, String>> messages = new ArrayList<>();

		Account(String id, boolean owner) {
			this.id = id;
			this.owner = owner;
		}
	}

	public static class Car {
		public final String id;
		public final Account owner;
		public String typeid, number, machine, frame, pimages, gimages;
		public boolean approved, leasing, returned; // returned: its last order was returned since it was leased
		public double lat, lng;
		public Order order; // the order the car serves now
		public String shijian, feiyong; // of the last returned order

		Car(String id, Account owner) {
			this.id = id;
			this.owner = owner;
		}
	}

	/** Order states, in their order of life. */
	public static final int WAITING = 0, GRABBED = 1, PHOTO = 2, IN_USE = 3, RETURNED = 4, PAID = 5, CANCELLED = 6;

	public static class Order {
		public final String id;
		public final Account user;
		public Account owner;
		public Car car;
		public String typeid, sid, address, sn;
		public double lat, lng;
		public int status = WAITING;
		public long created, grabbed, start, end;
		public int minutes;
		public double price, fee, paid;
		public String photo;
		public Voucher voucher; // voucher picked for an external payment
		public String star; // the passenger's rating
		public boolean userDeleted, ownerDeleted;

		Order(String id, Account user) {
			this.id = id;
			this.user = user;
		}
	}

	public static class Voucher {
		public final String id;
		public String name, money;
		public long until;
		public boolean used;

		Voucher(String id) {
			this.id = id;
		}
	}

	/** A recharge record (passenger) or a withdrawal (owner). */
	public static class Record {
		public String money, type, account, status;
		public long time;
	}

	/** A payment started with Alipay or WeChat, credited only by its notify call. */
	static class Payment {
		String sn, kind; // recharge, yajin, pay, voucher
		Account account;
		Order order;
		Voucher voucher;
		double amount;
		boolean done;
		Map<String, String> result; // the PayOrder of a paid order
	}

	final ApiServer api;
	final JsonObject seed;
	private int nextId = 1;

	final Map<String, Account> users = new LinkedHashMap<>();
	final Map<String, Account> owners = new LinkedHashMap<>();
	final Map<String, Car> cars = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Payment> payments = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new LinkedHashMap<>(); // phone|type|typeid -> code
	final Map<String, String> smsLast = new LinkedHashMap<>(); // phone -> latest code
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final List<Map<String, String>> repairs = new ArrayList<>();
	final List<Map<String, String>> complaints = new ArrayList<>();
	final Map<String, List<Map<String, String>>> pushes = new LinkedHashMap<>(); // alias -> queued custom messages
	private long lastStamp;

	State(ApiServer api) {
		this.api = api;
		seed = JsonParser.parseReader(new InputStreamReader(State.class.getResourceAsStream("/seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		files.put("ad.png", ApiServer.png(300, 500, 0xFF8C1A));
		files.put("ad_s.png", ApiServer.png(240, 80, 0xFF8C1A));
		files.put("avatar.png", ApiServer.png(96, 96, 0x9E9E9E));
		files.put("car.png", ApiServer.png(160, 120, 0x2E7D32));
		int[] colours = {0x1E88E5, 0x8E24AA, 0x00897B, 0xE53935, 0x6D4C41};
		JsonArray activities = seed.getAsJsonArray("activities");
		for (int i = 0; i < activities.size(); i++) {
			JsonObject a = activities.get(i).getAsJsonObject();
			files.putIfAbsent(str(a, "pic"), ApiServer.png(300, 500, colours[i % colours.length]));
			files.putIfAbsent(str(a, "spic"), ApiServer.png(240, 80, colours[i % colours.length]));
		}
		for (JsonElement e : seed.getAsJsonArray("owners")) {
			JsonObject o = e.getAsJsonObject();
			Account a = newAccount(true, str(o, "phone"), str(o, "password"));
			a.name = str(o, "name");
			a.idcard = str(o, "idcard");
			a.sid = str(o, "sid");
			a.lasttime = stamp();
			for (JsonElement ce : o.getAsJsonArray("cars")) {
				JsonObject c = ce.getAsJsonObject();
				Car car = newCar(a);
				car.typeid = str(c, "typeid");
				car.number = str(c, "number");
				car.gimages = "car.png";
				car.approved = true;
				car.leasing = true;
				car.lat = c.get("lat").getAsDouble();
				car.lng = c.get("lng").getAsDouble();
			}
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	/** A session stamp: a fresh one for every login, never equal to an earlier one. */
	String stamp() {
		lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
		return String.valueOf(lastStamp);
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	static String money(double yuan) {
		return String.format(java.util.Locale.US, "%.2f", yuan);
	}

	Account newAccount(boolean owner, String phone, String password) {
		Account a = new Account(newId(), owner);
		a.phone = phone;
		a.password = password;
		(owner ? owners : users).put(a.id, a);
		return a;
	}

	Car newCar(Account owner) {
		Car car = new Car(newId(), owner);
		cars.put(car.id, car);
		return car;
	}

	void message(Account to, String title, String content) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", newId());
		m.put("title", title);
		m.put("content", content);
		m.put("createtime", time(System.currentTimeMillis()));
		to.messages.add(0, m);
	}

	/** Queues a JPush custom message for the account's alias, as the app sets it: "u" + phone or "o" + phone. */
	void push(Account to, String message, Map<String, String> extras) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("message", message);
		m.put("extras", ApiServer.GSON.toJson(extras));
		pushes.computeIfAbsent((to.owner ? "o" : "u") + to.phone, k -> new ArrayList<>()).add(m);
	}

	/** The extras of a push from key, value pairs. */
	static Map<String, String> extras(String... pairs) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return m;
	}

	Account user(String id) throws ApiServer.Fail {
		Account a = id == null ? null : users.get(id);
		if (a == null) {
			throw new ApiServer.Fail("用户不存在");
		}
		return a;
	}

	Account owner(String id) throws ApiServer.Fail {
		Account a = id == null ? null : owners.get(id);
		if (a == null) {
			throw new ApiServer.Fail("车主不存在");
		}
		return a;
	}

	Order order(String id) throws ApiServer.Fail {
		Order o = id == null ? null : orders.get(id);
		if (o == null) {
			throw new ApiServer.Fail("订单不存在");
		}
		return o;
	}

	Car car(String id) throws ApiServer.Fail {
		Car c = id == null ? null : cars.get(id);
		if (c == null) {
			throw new ApiServer.Fail("车辆不存在");
		}
		return c;
	}

	/** A stale lasttime (the account logged in again elsewhere) answers "shibai". */
	static void session(Account a, String lasttime) throws ApiServer.Fail {
		if (lasttime != null && !lasttime.equals(a.lasttime)) {
			throw new ApiServer.Fail("shibai", "您的账号已在其他设备登录,请重新登录");
		}
	}

	/** A sub-option of the rental times (id, name, minutes, price), or null. */
	JsonObject timeOption(String id) {
		for (JsonElement t : seed.getAsJsonArray("times")) {
			for (JsonElement o : t.getAsJsonObject().getAsJsonArray("options")) {
				if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
					return o.getAsJsonObject();
				}
			}
		}
		return null;
	}

	String typeName(String typeid) {
		for (JsonElement t : seed.getAsJsonArray("car_types")) {
			if (t.getAsJsonObject().get("id").getAsString().equals(typeid)) {
				return t.getAsJsonObject().get("name").getAsString();
			}
		}
		return "";
	}

	String schoolName(String sid) {
		for (JsonElement t : seed.getAsJsonArray("schools")) {
			if (t.getAsJsonObject().get("id").getAsString().equals(sid)) {
				return t.getAsJsonObject().get("name").getAsString();
			}
		}
		return null;
	}

	JsonArray array(String key) {
		return seed.getAsJsonArray(key);
	}

	// ---- for tests ----

	public synchronized Account userByPhone(String phone) {
		return byPhone(users, phone);
	}

	public synchronized Account ownerByPhone(String phone) {
		return byPhone(owners, phone);
	}

	private static Account byPhone(Map<String, Account> map, String phone) {
		for (Account a : map.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Order order(Account user) {
		return user.current;
	}

	public synchronized List<Car> cars(Account owner) {
		List<Car> list = new ArrayList<>();
		for (Car c : cars.values()) {
			if (c.owner == owner) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized void setMoney(Account a, double money) {
		a.money = money;
	}
}
