package api;

import java.util.UUID;

import org.json.JSONObject;

import api.ApiServer.Req;

/** The backend stand-in's start and account endpoints: device key, version, session check. */
public class AccountApi {

	static void register(ApiServer api) {
		final Store store = api.store;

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
