package api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;

/**
 * The backend stand-in's personal-centre endpoints: room verification, invitations sent and received, the
 * customer's exit passes and visitor codes, collected goods and shops, delivery addresses, red packets.
 * Tables: residents (the property office's records: room_id, mobile, name, type), invites, addresses; it also
 * reads and changes bindings, customers, releases and callers (with the gate's callerLog of {log, employee}),
 * collect_goods, collect_shops, and reads rooms, goods, shops, shop_categories, red_packets.
 */
public class MeApi {


	private static String first(JSONObject row, String... keys) {
		for (String key : keys) {
			if (row != null && !row.optString(key).isEmpty()) {
				return row.optString(key);
			}
		}
		return "";
	}

	/** A stored picture path as a URL the app can load. */
	private static String url(Req r, String path) {
		return path.startsWith("/") ? r.base + path : path;
	}

	/** "community-building-room" of a room id. */
	private static String roomText(Store store, String roomId) {
		JSONObject room = store.first("rooms", "room_id", roomId);
		return room == null ? "" : room.optString("community_name") + "-" + room.optString("build_name") + "-" + room.optString("room_no");
	}

	/** An invitation as the sender's list and detail read it (InviteModel); status carries the state number too. */
	private static JSONObject sent(Store store, JSONObject invite) throws Exception {
		JSONObject room = store.first("rooms", "room_id", invite.optString("room_id"));
		JSONObject out = new JSONObject();
		for (String key : new String[] { "id", "type", "name", "mobile", "remark", "begin_time", "end_time", "status_num" }) {
			out.put(key, invite.optString(key));
		}
		return out.put("status", invite.optString("status_num")).put("community", room == null ? "" : room.optString("community_name"))
				.put("build", room == null ? "" : room.optString("build_name")).put("room_no", room == null ? "" : room.optString("room_no"));
	}

	/** An invitation as the invited account's list reads it (InivteAndAuthModel). */
	private static JSONObject received(Store store, JSONObject invite) throws Exception {
		String[] states = { "待接受", "已接受", "已拒绝", "已过期", "无效邀请", "已解除关系", "到期已解除" };
		int state = Integer.parseInt(invite.optString("status_num", "0"));
		return new JSONObject().put("id", invite.optString("id")).put("inviter", invite.optString("inviter"))
				.put("beinviter", invite.optString("name")).put("room_info", roomText(store, invite.optString("room_id")))
				.put("type", invite.optString("type")).put("create_time", invite.optString("create_time"))
				.put("begin_time", invite.optString("begin_time")).put("end_time", invite.optString("end_time"))
				.put("status", state < states.length ? states[state] : "").put("status_num", invite.optString("status_num"));
	}

	/** An invitation the customer sent, or null. */
	private static JSONObject myInvite(Store store, JSONObject me, String id) {
		return store.first("invites", "id", id, "customer_id", me.optString("id"));
	}

	/** The room a family (1, 3) or tenant (2, 4) invitation binds: 3 family, 4 tenant. */
	private static String bindingType(String inviteType) {
		return inviteType.equals("1") || inviteType.equals("3") ? "3" : "4";
	}

	/** A pass (table releases or callers) as the lists and details read it (ComAndOutModel). */
	private static JSONObject pass(Store store, JSONObject row) throws Exception {
		JSONArray log = row.optJSONArray("callerLog");
		return new JSONObject().put("id", row.optString("id")).put("startTime", row.optString("startTime"))
				.put("endTime", row.optString("endTime")).put("list", row.optString("list"))
				.put("article", first(row, "article", "goods")).put("people", row.optString("people"))
				.put("name", row.optString("name")).put("mobile", first(row, "mobile", "tel")).put("car", row.optString("car"))
				.put("comment", row.optString("comment")).put("number", first(row, "number").isEmpty() ? "1" : row.optString("number"))
				.put("userAddress", first(row, "userAddress").isEmpty() ? roomText(store, row.optString("room_id")) : row.optString("userAddress"))
				.put("callerLog", log == null ? new JSONArray() : log);
	}

	/** The customer's passes of one table, newest first; status -1 = all. */
	private static List<JSONObject> passes(Store store, String table, JSONObject me, String status) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : store.where(table, "customer_id", me.optString("id"))) {
			if (status.equals("-1") || status.isEmpty() || status.equals(row.optString("status"))) {
				out.add(row);
			}
		}
		return out;
	}

	private static ApiServer.Resp error(String code, String message) throws Exception {
		return ApiServer.ok(new JSONObject().put("errorCode", code).put("errorMessage", message));
	}

	private static final String[] ADDRESS = { "receiver", "receiver_mobile", "receiver_code", "address_province", "address_city",
			"address_county", "address_detail" };

	/** An address row as AddressModel reads it. */
	private static JSONObject address(JSONObject row) throws Exception {
		JSONObject out = new JSONObject().put("id", row.optString("id")).put("is_default", row.optString("is_default", "0"));
		for (String key : ADDRESS) {
			out.put(key, row.optString(key));
		}
		return out;
	}

	static void register(ApiServer api) {
		final Store store = api.store;

		// ---- rooms and verification ----

		// Binds the rooms that the property office's records give the customer's mobile; the app asks the
		// customer to log in again only when something changed.
		api.on("GET", "/1.0/customer/applyCertification", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			boolean changed = false;
			for (JSONObject record : store.where("residents", "mobile", me.optString("mobile"))) {
				JSONObject binding = store.first("bindings", "customer_id", me.getString("id"), "room_id", record.optString("room_id"));
				if (binding == null) {
					store.table("bindings").add(new JSONObject().put("customer_id", me.getString("id")).put("room_id", record.optString("room_id"))
							.put("type", record.optString("type")).put("start_time", "").put("end_time", ""));
					changed = true;
				} else if (!binding.optString("type").equals(record.optString("type"))) {
					binding.put("type", record.optString("type"));
					changed = true;
				}
				if (!record.optString("name").isEmpty() && !record.optString("name").equals(me.optString("name"))) {
					me.put("name", record.optString("name"));
					changed = true;
				}
			}
			return changed ? ApiServer.result("1", "信息认证已更新,请重新登录", 0, null, null) : ApiServer.result("0", "信息已是最新", 0, null, null);
		});

		// ---- invitations ----

		// An owner invites a family member (type 1) or a tenant (type 2, with dates) to one of their own rooms.
		api.on("POST", "/1.0/customer/inviteone", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			String type = r.p("type");
			if (store.first("bindings", "customer_id", me.getString("id"), "room_id", r.p("room_id"), "type", "2") == null) {
				return ApiServer.result("3", "您不是该房屋的业主,不能邀请", 0, null, null);
			}
			if (r.p("name").trim().isEmpty() || !r.p("mobile").matches("1[3-9]\\d{9}")) {
				return ApiServer.result("2", "请填写正确的姓名和手机号码", 0, null, null);
			}
			if (r.p("mobile").equals(me.optString("mobile"))) {
				return ApiServer.result("2", "不能邀请自己", 0, null, null);
			}
			if (!type.equals("1") && !type.equals("2")) {
				return ApiServer.result("2", "邀请类型错误", 0, null, null);
			}
			if (type.equals("2") && (r.p("begin_time").isEmpty() || r.p("end_time").compareTo(r.p("begin_time")) <= 0)) {
				return ApiServer.result("2", "请填写正确的有效期", 0, null, null);
			}
			if (store.first("invites", "room_id", r.p("room_id"), "mobile", r.p("mobile"), "status_num", "0") != null) {
				return ApiServer.result("2", "已邀请过此人,请等待对方接受", 0, null, null);
			}
			JSONObject invite = new JSONObject().put("customer_id", me.getString("id")).put("inviter", me.optString("name"))
					.put("room_id", r.p("room_id")).put("type", type).put("name", r.p("name").trim()).put("mobile", r.p("mobile"))
					.put("remark", r.p("remark")).put("begin_time", type.equals("2") ? r.p("begin_time") : "")
					.put("end_time", type.equals("2") ? r.p("end_time") : "").put("status_num", "0").put("create_time", ApiServer.now());
			store.insert("invites", invite);
			return ApiServer.result("1", "邀请成功", 0, null, null);
		});

		// The invitations the customer sent, of one kind: 1 family, 2 tenant.
		api.on("GET", "/1.0/customer/inviterecord", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject invite : store.where("invites", "customer_id", me.getString("id"))) {
				if (bindingType(invite.optString("type")).equals(bindingType(r.p("type")))) {
					mine.add(sent(store, invite));
				}
			}
			return ApiServer.result("1", "成功", mine.size(), "list", ApiServer.page(mine, r.i("page", 1), r.i("pagesize", 10)));
		});

		api.on("GET", "/1.0/customer/deleteInvite", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject invite = me == null ? null : myInvite(store, me, r.p("id"));
			if (invite == null || !invite.optString("status_num").equals("0")) {
				return ApiServer.result("2", "只能删除待接受的邀请", 0, null, null);
			}
			store.remove("invites", invite);
			return ApiServer.result("1", "删除成功", 0, null, null);
		});

		// Ends an accepted relationship: the invited account loses the room.
		api.on("GET", "/1.0/customer/removeInvite", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject invite = me == null ? null : myInvite(store, me, r.p("id"));
			if (invite == null || !invite.optString("status_num").equals("1")) {
				return ApiServer.result("2", "只能解除已接受的邀请", 0, null, null);
			}
			store.remove("bindings", store.first("bindings", "customer_id", invite.optString("invitee_id"), "room_id", invite.optString("room_id")));
			invite.put("status_num", "5");
			return ApiServer.result("1", "解除成功", 0, null, null);
		});

		// The invitations sent to the customer's mobile.
		api.on("GET", "/1.0/invite/index", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject invite : store.where("invites", "mobile", me.optString("mobile"))) {
				mine.add(received(store, invite));
			}
			return ApiServer.result("0", "成功", mine.size(), "list", ApiServer.page(mine, r.i("page", 1), r.i("pagesize", 10)));
		});

		// agree 1: the room is bound to the customer as family or tenant and the customer takes the invited
		// name; agree 0: refused.
		api.on("GET", "/1.0/invite/accept", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject invite = me == null ? null : store.first("invites", "id", r.p("id"), "mobile", me.optString("mobile"));
			if (invite == null || !invite.optString("status_num").equals("0")) {
				return ApiServer.result("2", "该邀请已失效", 0, null, null);
			}
			if (!r.p("agree").equals("1")) {
				invite.put("status_num", "2");
				return ApiServer.result("1", "已拒绝邀请", 0, null, null);
			}
			store.remove("bindings", store.first("bindings", "customer_id", me.getString("id"), "room_id", invite.optString("room_id")));
			store.table("bindings").add(new JSONObject().put("customer_id", me.getString("id")).put("room_id", invite.optString("room_id"))
					.put("type", bindingType(invite.optString("type"))).put("start_time", invite.optString("begin_time"))
					.put("end_time", invite.optString("end_time")));
			me.put("name", invite.optString("name"));
			invite.put("status_num", "1").put("invitee_id", me.getString("id"));
			return ApiServer.result("1", "已接受邀请", 0, null, null);
		});

		// Changes a pending invitation the customer sent.
		api.on("POST", "/1.0/invite/update", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject invite = me == null ? null : myInvite(store, me, r.p("id"));
			if (invite == null || !invite.optString("status_num").equals("0")) {
				return ApiServer.result("2", "只能修改待接受的邀请", 0, null, null);
			}
			if (r.p("name").trim().isEmpty() || !r.p("mobile").matches("1[3-9]\\d{9}")) {
				return ApiServer.result("2", "请填写正确的姓名和手机号码", 0, null, null);
			}
			invite.put("name", r.p("name").trim()).put("mobile", r.p("mobile")).put("remark", r.p("remark"));
			if (!r.p("begin_time").isEmpty()) {
				invite.put("begin_time", r.p("begin_time")).put("end_time", r.p("end_time"));
			}
			return ApiServer.result("1", "修改成功", 0, null, null);
		});

		api.on("GET", "/1.0/invite/(\\d+)", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject invite = me == null ? null : myInvite(store, me, r.g(1));
			if (invite == null) {
				return ApiServer.result("1", "邀请不存在", 0, null, null);
			}
			return ApiServer.result("0", "成功", 0, "obj", sent(store, invite));
		});

		// ---- exit passes (releases) and visitor codes (callers), made on Home ----

		for (final String[] kind : new String[][] { { "/1.0/ReleaseList", "/1.0/release", "releases", "releaseid", "Getreleasedetail" },
				{ "/1.0/CallerList", "/1.0/caller", "callers", "callerid", "Getcallerdetail" } }) {
			final String table = kind[2];
			api.on("GET", kind[0], (Req r) -> {
				JSONObject me = r.customer();
				if (me == null) {
					return ApiServer.fail(401, "请先登录");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject row : passes(store, table, me, r.p("status"))) {
					rows.add(pass(store, row));
				}
				return ApiServer.result("0", "成功", rows.size(), "list", ApiServer.page(rows, r.i("page", 1), r.i("pagesize", 10)));
			});
			api.on("GET", kind[1] + "/delete", (Req r) -> {
				JSONObject me = r.customer();
				JSONObject row = me == null ? null : store.first(table, "id", r.p("id"), "customer_id", me.getString("id"));
				if (row == null) {
					return ApiServer.result("1", "记录不存在", 0, null, null);
				}
				store.remove(table, row);
				return ApiServer.result("0", "删除成功", 0, null, null);
			});
			api.on("GET", kind[1] + "/" + kind[4], (Req r) -> {
				JSONObject me = r.customer();
				JSONObject row = me == null ? null : store.first(table, "id", r.p(kind[3]), "customer_id", me.getString("id"));
				if (row == null) {
					return ApiServer.result("1", "记录不存在", 0, null, null);
				}
				return ApiServer.result("0", "成功", 0, "list", pass(store, row));
			});
		}

		// The number of times a visitor code lets its visitors in: 1 to 5.
		api.on("POST", "/1.0/caller/update", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject row = me == null ? null : store.first("callers", "id", r.p("id"), "customer_id", me.getString("id"));
			if (row == null) {
				return ApiServer.result("1", "记录不存在", 0, null, null);
			}
			int number = r.i("number", 0);
			if (number < 1 || number > 5) {
				return ApiServer.result("1", "使用次数为1-5次", 0, null, null);
			}
			row.put("number", String.valueOf(number));
			return ApiServer.result("0", "修改成功", 0, null, null);
		});

		// ---- collections (written by the goods and shop pages) ----

		api.on("GET", "/1.0/customerCollectGoods", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : store.where("collect_goods", "customer_id", me.getString("id"))) {
				JSONObject good = store.first("goods", "id", row.optString("goods_id"));
				rows.add(new JSONObject().put("id", row.optString("id")).put("goods_id", row.optString("goods_id"))
						.put("goods_name", first(good, "name", "goods_name")).put("customer_price", first(good, "customer_price"))
						.put("goodImgUrl", url(r, first(good, "goodImgUrl"))));
			}
			return ApiServer.ok(new JSONObject().put("total", rows.size()).put("arrayList", ApiServer.page(rows, r.i("page", 1), r.i("pagesize", 10))));
		});

		api.on("GET", "/1.0/customerCollectShops", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : store.where("collect_shops", "customer_id", me.getString("id"))) {
				JSONObject shop = store.first("shops", "id", row.optString("shop_id"));
				JSONObject category = shop == null ? null : store.first("shop_categories", "id", shop.optString("category_id"));
				rows.add(new JSONObject().put("id", row.optString("id")).put("shop_id", row.optString("shop_id"))
						.put("shop_name", first(shop, "name", "shop_name", "shopName")).put("score", first(shop, "score").isEmpty() ? "0" : shop.optString("score"))
						.put("shop_category_name", first(shop, "shop_category_name").isEmpty() ? first(category, "name", "category_name") : shop.optString("shop_category_name"))
						.put("logoImgUrl", url(r, first(shop, "logoImgUrl"))));
			}
			return ApiServer.ok(new JSONObject().put("total", rows.size()).put("arrayList", ApiServer.page(rows, r.i("page", 1), r.i("pagesize", 10))));
		});

		for (final String table : new String[] { "collect_goods", "collect_shops" }) {
			api.on("POST", table.equals("collect_goods") ? "/1.0/customerCollectGoods/deleteCollect" : "/1.0/customerCollectShops/deleteCollect", (Req r) -> {
				JSONObject me = r.customer();
				JSONObject row = me == null ? null : store.first(table, "id", r.p("id"), "customer_id", me.getString("id"));
				if (row == null) {
					return error("1", "收藏不存在");
				}
				store.remove(table, row);
				return error("0", "删除收藏成功");
			});
		}

		// ---- delivery addresses ----

		// All the customer's addresses; with flag=1 only the default one, or [] when there is none.
		api.on("GET", "/1.0/orderAddress", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			if (r.p("flag").equals("1")) {
				JSONObject row = store.first("addresses", "customer_id", me.getString("id"), "is_default", "1");
				return ApiServer.ok(row == null ? new JSONArray() : address(row));
			}
			JSONArray out = new JSONArray();
			for (JSONObject row : store.where("addresses", "customer_id", me.getString("id"))) {
				out.put(address(row));
			}
			return ApiServer.ok(out);
		});

		// A new address; the customer's first one becomes the default.
		api.on("POST", "/1.0/orderAddress", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			if (r.p("receiver").trim().isEmpty() || r.p("receiver_mobile").trim().isEmpty() || r.p("address_detail").trim().isEmpty()) {
				return error("1", "请填写收货人、电话和详细地址");
			}
			JSONObject row = new JSONObject().put("customer_id", me.getString("id"));
			for (String key : ADDRESS) {
				row.put(key, r.p(key));
			}
			row.put("is_default", store.first("addresses", "customer_id", me.getString("id"), "is_default", "1") == null ? "1" : "0");
			store.insert("addresses", row);
			return error("0", "新增成功");
		});

		// is_default=1 makes the address the only default; the other fields sent replace the stored ones.
		api.on("POST", "/1.0/orderAddress/updateAddress", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject row = me == null ? null : store.first("addresses", "id", r.p("id"), "customer_id", me.getString("id"));
			if (row == null) {
				return error("1", "地址不存在");
			}
			if (r.p("is_default").equals("1")) {
				for (JSONObject other : store.where("addresses", "customer_id", me.getString("id"))) {
					other.put("is_default", other == row ? "1" : "0");
				}
			}
			for (String key : ADDRESS) {
				if (r.params.containsKey(key)) {
					row.put(key, r.p(key));
				}
			}
			return error("0", "修改成功");
		});

		api.on("POST", "/1.0/orderAddress/deleteAddress", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject row = me == null ? null : store.first("addresses", "id", r.p("id"), "customer_id", me.getString("id"));
			if (row == null) {
				return error("1", "地址不存在");
			}
			store.remove("addresses", row);
			return error("0", "删除成功");
		});

		// ---- red packets (claimed on shop pages) ----

		// The customer's red packets; state 1 = used, overdeu 1 = past its end date.
		api.on("GET", "/1.0/redPacket/redIndex", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : store.where("red_packets", "customer_id", me.getString("id"))) {
				JSONObject red = new JSONObject(row.toString());
				String end = row.optString("end_time");
				red.put("state", first(row, "state").isEmpty() ? "0" : row.optString("state"));
				red.put("overdeu", !end.isEmpty() && end.substring(0, Math.min(10, end.length())).compareTo(today) < 0 ? "1" : "0");
				for (String key : new String[] { "red_name", "red_money", "start_time", "end_time", "remark", "shop_id", "shop_name" }) {
					red.put(key, row.optString(key));
				}
				rows.add(red);
			}
			return ApiServer.result("1", "成功", rows.size(), "list", ApiServer.page(rows, r.i("page", 1), r.i("pagesize", 10)));
		});
	}
}
