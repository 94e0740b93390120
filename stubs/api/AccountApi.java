package api;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;

/** The backend stand-in's start and account endpoints: device key, version, session check. */
public class AccountApi {

	/** The rooms bound to a customer, as the app's RoomModel reads them, the first being the default. */
	public static JSONArray rooms(Store store, String customerId) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject binding : store.where("bindings", "customer_id", customerId)) {
			JSONObject room = new JSONObject(store.first("rooms", "room_id", binding.optString("room_id")).toString());
			room.put("type", binding.optString("type")).put("start_time", binding.optString("start_time"))
					.put("end_time", binding.optString("end_time"));
			out.put(room);
		}
		return out;
	}

	/** The customer's best room type: 2 owner before 3 tenant before 4, else -1 (not verified). */
	public static String bestType(JSONArray rooms) {
		String best = "-1";
		for (int i = 0; i < rooms.length(); i++) {
			String type = rooms.optJSONObject(i).optString("type");
			if (best.equals("-1") || type.compareTo(best) < 0) {
				best = type;
			}
		}
		return best;
	}

	/** The customer as the app's UserModel reads it: profile, default address and rooms; never the password. */
	public static JSONObject profile(Store store, JSONObject customer) throws Exception {
		JSONObject out = new JSONObject(customer.toString());
		out.remove("password");
		out.remove("login_key");
		JSONArray rooms = rooms(store, customer.getString("id"));
		out.put("room_info", rooms).put("type", bestType(rooms)).put("ok", "1");
		JSONObject address = store.first("addresses", "customer_id", customer.getString("id"), "is_default", "1");
		out.put("default_order_address_id", address == null ? "" : address.optString("id"));
		for (String key : new String[] { "receiver", "receiver_mobile", "address_province", "address_city", "address_county", "address_detail" }) {
			out.put(key, address == null ? "" : address.optString(key));
		}
		return out;
	}

	static void register(ApiServer api) {
		final Store store = api.store;

		// Login by mobile or user name and the password's MD5; binds the device key to the customer, which ends
		// the session of any other device.
		api.on("POST", "/1.0/customer/login", (Req r) -> {
			if (r.p("username").isEmpty() || r.p("password").isEmpty()) {
				return ApiServer.fail(400, "请填写手机号码和密码");
			}
			JSONObject customer = store.first("customers", "mobile", r.p("username"));
			if (customer == null) {
				customer = store.first("customers", "username", r.p("username"));
			}
			if (customer == null || !customer.optString("password").equalsIgnoreCase(r.p("password"))) {
				return ApiServer.fail(400, "用户名或密码错误");
			}
			JSONObject session = store.first("sessions", "key", r.p("key"));
			if (session == null) {
				return ApiServer.fail(401, "设备未授权");
			}
			session.put("customer_id", customer.getString("id"));
			customer.put("login_key", r.p("key"));
			return ApiServer.ok(profile(store, customer));
		});

		// URLWebApi.isAuth: a new device key and secret; login binds the key to a customer.
		api.on("POST", "/1.0/auth", (Req r) -> {
			JSONObject session = new JSONObject().put("key", UUID.randomUUID().toString().replace("-", ""))
					.put("secret", UUID.randomUUID().toString().replace("-", "")).put("customer_id", "");
			store.table("sessions").add(session);
			return ApiServer.result("0", "成功", 0, "obj", new JSONObject().put("key", session.get("key")).put("secret", session.get("secret")));
		});

		api.on("GET", "/1.0/version", (Req r) -> {
			JSONObject version = store.first("version", "apptype", r.p("apptype"));
			if (version == null) {
				return ApiServer.result("1", "无此应用", 0, null, null);
			}
			JSONObject obj = new JSONObject(version.toString());
			obj.put("app_url", r.base + obj.optString("app_url"));
			return ApiServer.result("0", "成功", 0, "obj", obj);
		});

		// 0: the key's session is live; 1: another login took the account; 2: the account is disabled; 3: no session.
		api.on("POST", "/1.0/customer/checkloginkey", (Req r) -> {
			JSONObject session = store.first("sessions", "key", r.p("key"));
			if (session == null || session.optString("customer_id").isEmpty()) {
				return ApiServer.result("3", "登录已失效,请重新登录", 0, null, null);
			}
			JSONObject customer = store.first("customers", "id", session.optString("customer_id"));
			if (customer == null || "1".equals(customer.optString("disabled"))) {
				return ApiServer.result("2", "该账号已被禁用", 0, null, null);
			}
			if (!r.p("key").equals(customer.optString("login_key"))) {
				return ApiServer.result("1", "当前账号在另一个设备上已登录", 0, null, null);
			}
			return ApiServer.result("0", "成功", 0, null, null);
		});
	}
}
