package api;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;

/**
 * The backend stand-in's start and account endpoints: device key, version, session check, SMS codes (kept in the
 * store and printed to this log instead of sent), register, login, password reset and change, push target, profile,
 * portrait and logout.
 */
public class AccountApi {

	private static final Random RANDOM = new Random();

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

		// An SMS code for a mobile: type 0 register (mobile not yet taken), 1 password reset (mobile registered).
		// The stand-in sends nothing: it keeps the code per mobile and type and prints it to its log.
		api.on("POST", "/1.0/sms", (Req r) -> {
			String mobile = r.p("mobile").trim(), type = r.p("type");
			if (mobile.isEmpty()) {
				return ApiServer.fail(400, "请输入手机号");
			}
			boolean taken = store.first("customers", "mobile", mobile) != null;
			if (type.equals("0") && taken) {
				return ApiServer.fail(400, "该手机号已注册");
			}
			if (type.equals("1") && !taken) {
				return ApiServer.fail(400, "该手机号未注册");
			}
			for (JSONObject old : store.where("sms", "mobile", mobile, "type", type)) {
				store.remove("sms", old);
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.insert("sms", new JSONObject().put("mobile", mobile).put("type", type).put("code", code).put("token", ""));
			System.out.println("[sms] " + mobile + " type " + type + " code " + code);
			return ApiServer.ok(new JSONObject().put("ok", "1"));
		});

		// Checks a code; the token it gives stands for the checked mobile in register or password reset.
		api.on("PUT", "/1.0/sms", (Req r) -> {
			JSONObject sms = r.p("code").isEmpty() ? null : store.first("sms", "mobile", r.p("mobile").trim(), "code", r.p("code").trim());
			if (sms == null) {
				return ApiServer.fail(400, "验证码错误");
			}
			sms.put("code", "").put("token", UUID.randomUUID().toString().replace("-", ""));
			return ApiServer.ok(new JSONObject().put("ok", "1").put("token", sms.get("token")));
		});

		// Register: the password comes as its MD5, as login sends it.
		api.on("POST", "/1.0/customer", (Req r) -> {
			String mobile = r.p("mobile").trim();
			JSONObject sms = r.p("token").isEmpty() ? null : store.first("sms", "mobile", mobile, "type", "0", "token", r.p("token"));
			if (sms == null) {
				return ApiServer.fail(400, "验证码已失效,请重新获取");
			}
			if (store.first("customers", "mobile", mobile) != null) {
				return ApiServer.fail(400, "该手机号已注册");
			}
			if (r.p("password").isEmpty()) {
				return ApiServer.fail(400, "请输入密码");
			}
			store.remove("sms", sms);
			JSONObject customer = new JSONObject().put("username", mobile).put("mobile", mobile).put("password", r.p("password"))
					.put("nickname", "").put("name", "").put("email", "").put("signature", "").put("portraitUrl", "")
					.put("is_show_in_neighbor", "1").put("login_key", "").put("disabled", "0").put("invite_code", r.p("invite_code"));
			store.insert("customers", customer);
			return ApiServer.ok(new JSONObject().put("ok", "1").put("id", customer.get("id")));
		});

		// New password (MD5): by mobile and the token of a type 1 code (forgotten), or by the logged-in key and the
		// old password (change).
		api.on("POST", "/1.0/customer/password", (Req r) -> {
			JSONObject customer;
			if (!r.p("mobile").isEmpty()) {
				JSONObject sms = r.p("token").isEmpty() ? null : store.first("sms", "mobile", r.p("mobile").trim(), "type", "1", "token", r.p("token"));
				if (sms == null) {
					return ApiServer.fail(400, "验证码已失效,请重新获取");
				}
				store.remove("sms", sms);
				customer = store.first("customers", "mobile", r.p("mobile").trim());
			} else {
				customer = r.customer();
				if (customer == null) {
					return ApiServer.fail(401, "请先登录");
				}
				if (!customer.optString("password").equalsIgnoreCase(r.p("oldpassword"))) {
					return ApiServer.fail(400, "原密码错误");
				}
			}
			if (customer == null) {
				return ApiServer.fail(400, "该手机号未注册");
			}
			if (r.p("password").isEmpty()) {
				return ApiServer.fail(400, "请输入新密码");
			}
			customer.put("password", r.p("password").toLowerCase());
			return ApiServer.ok(new JSONObject().put("ok", "1"));
		});

		// The push target of the logged-in customer: registration id, alias (customer id) and tags.
		api.on("POST", "/1.0/customer/jpushSyn", (Req r) -> {
			JSONObject customer = r.customer();
			if (customer == null) {
				return ApiServer.fail(401, "请先登录");
			}
			for (JSONObject old : store.where("push_targets", "registration_id", r.p("registration_id"))) {
				store.remove("push_targets", old);
			}
			store.insert("push_targets", new JSONObject().put("customer_id", customer.get("id")).put("registration_id", r.p("registration_id"))
					.put("alias", r.p("alias")).put("tag", r.p("tag")));
			return ApiServer.ok(new JSONObject().put("ok", "1"));
		});

		api.on("GET", "/1.0/customer/personalInfo", (Req r) -> {
			JSONObject customer = r.customer();
			return customer == null ? ApiServer.fail(401, "请先登录") : ApiServer.ok(profile(store, customer));
		});

		api.on("POST", "/1.0/customer/update", (Req r) -> {
			JSONObject customer = r.customer();
			if (customer == null) {
				return ApiServer.fail(401, "请先登录");
			}
			for (String key : new String[] { "name", "nickname", "email", "signature" }) {
				customer.put(key, r.p(key).trim());
			}
			return ApiServer.ok(profile(store, customer));
		});

		// A new portrait (multipart "file"): kept in the store and served by this server at the URL answered.
		api.on("POST", "/1.0/customer/portrait", (Req r) -> {
			JSONObject customer = r.customer();
			if (customer == null) {
				return ApiServer.fail(401, "请先登录");
			}
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) {
				return ApiServer.fail(400, "请选择图片");
			}
			String url = r.base + store.keepUpload("/1.0/customer/portrait/", file);
			customer.put("portraitUrl", url);
			return ApiServer.ok(new JSONObject().put("ok", "1").put("url", url));
		});


		// Ends the key's session: the key no longer passes checkloginkey.
		api.on("POST", "/1.0/customer/logout", (Req r) -> {
			JSONObject customer = r.customer();
			JSONObject session = store.first("sessions", "key", r.p("key"));
			if (session != null) {
				session.put("customer_id", "");
			}
			if (customer != null && r.p("key").equals(customer.optString("login_key"))) {
				customer.put("login_key", "");
			}
			return ApiServer.ok(new JSONObject().put("ok", "1"));
		});
	}
}
