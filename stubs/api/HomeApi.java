/*
 * Registers this server's home endpoints on the ApiServer, reading and writing the Store that it
 * shares with the other Api classes. Visitor and exit passes are made in a fixed order. First the
 * customer's verified room is found from AccountApi.rooms. Then passRefusal checks the login, the
 * room, the required fields, and that startTime sorts before endTime as plain text. Only then is
 * the record built and inserted. Notices are sorted newest first by comparing their create_time
 * strings. An advert's picture is generated on each request as a 64 by 48 PNG filled with the
 * advert's colour.
 */
package api;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;

/**
 * The backend stand-in's home endpoints: the customer's rooms, the home banner (adverts, each with a plain
 * one-colour placeholder picture and an optional page), community notices, shop notices, and the visitor and
 * exit passes (tables callers and releases, listed later by the personal centre).
 */
public class HomeApi {

	/** The notices of a community, newest first; category "" means all. */
	static List<JSONObject> notices(Store store, String communityId, String categoryId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : store.where("notices", "community_id", communityId)) {
			if (categoryId.isEmpty() || categoryId.equals(n.optString("category_id"))) {
				out.add(n);
			}
		}
		Collections.sort(out, (a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
		return out;
	}

	/** The customer's bound room of that id (RoomModel keys), or null. */
	static JSONObject room(Store store, JSONObject customer, String roomId) throws Exception {
		JSONArray rooms = AccountApi.rooms(store, customer.getString("id"));
		for (int i = 0; i < rooms.length(); i++) {
			if (rooms.getJSONObject(i).optString("room_id").equals(roomId)) {
				return rooms.getJSONObject(i);
			}
		}
		return null;
	}

	/** A pass (visitor or exit) as the personal centre lists it, from the form SendCode/ApplyReceipt post. */
	static JSONObject pass(Req r, JSONObject customer, JSONObject room) throws Exception {
		return new JSONObject().put("customer_id", customer.getString("id")).put("room_id", room.getString("room_id"))
				.put("userAddress", room.optString("community_name") + room.optString("build_name") + room.optString("room_no"))
				.put("startTime", r.p("startTime")).put("endTime", r.p("endTime")).put("list", r.p("list").trim())
				.put("name", r.p("name").trim()).put("mobile", r.p("tel").trim()).put("car", r.p("car")).put("comment", r.p("comment"))
				.put("people", r.p("people")).put("status", "0")
				.put("create_time", ApiServer.now());
	}

	/** Why a pass can't be made for this request (null if it can): login, room, fields. */
	static String passRefusal(Req r, JSONObject customer, JSONObject room, String... fields) {
		if (customer == null) {
			return "请先登录";
		}
		if (room == null) {
			return "请选择您已认证的房间";
		}
		for (String field : fields) {
			if (r.p(field).trim().isEmpty()) {
				return "请填写完整信息";
			}
		}
		if (r.p("startTime").compareTo(r.p("endTime")) >= 0) {
			return "结束时间必须在开始时间之后";
		}
		return null;
	}

	static void register(ApiServer api) {
		final Store store = api.store;

		// The logged-in customer's rooms and best type (HomeRoomSelectePopup, RoomSelecterPopup, MyRoomActivity).
		api.on("GET", "/1.0/customer/roomInfo", (Req r) -> {
			JSONObject customer = r.customer();
			if (customer == null) {
				return ApiServer.result("2", "请先登录", 0, "obj", new JSONObject().put("type", "-1").put("list", new JSONArray()));
			}
			JSONArray rooms = AccountApi.rooms(store, customer.getString("id"));
			JSONObject obj = new JSONObject().put("type", AccountApi.bestType(rooms)).put("list", rooms);
			return ApiServer.result("1", "成功", rooms.length(), "obj", obj);
		});

		// The banner of a position: picture, link (pages of this server get its address) and title.
		api.on("POST", "/1.0/advert/indexOne", (Req r) -> {
			JSONArray list = new JSONArray();
			for (JSONObject ad : store.where("adverts", "position_id", r.p("position_id"))) {
				String link = ad.optString("ad_link");
				list.put(new JSONObject().put("id", ad.getString("id")).put("adv_title", ad.optString("adv_title"))
						.put("ad_img", r.base + "/1.0/advert/img/" + ad.getString("id") + ".png")
						.put("ad_link", link.startsWith("/") ? r.base + link : link));
			}
			return ApiServer.result("0", "成功", list.length(), "list", list);
		});

		// An advert's picture: a plain placeholder in the advert's colour.
		api.on("GET", "/1.0/advert/img/(\\w+)\\.png", (Req r) -> {
			JSONObject ad = store.first("adverts", "id", r.g(1));
			if (ad == null) {
				return ApiServer.fail(404, "无此图片");
			}
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(ad.optString("colour", "#3f8fd2")).getRGB();
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 48; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return new ApiServer.Resp(200, "image/png", out.toByteArray());
		});

		// An advert's own page (its ad_link when that is a path of this server).
		api.on("GET", "/1.0/advert/page/(\\w+)", (Req r) -> {
			JSONObject ad = store.first("adverts", "id", r.g(1));
			if (ad == null) {
				return ApiServer.fail(404, "无此广告");
			}
			return new ApiServer.Resp(200, "text/html;charset=UTF-8", ("<html><body><h3>" + ad.optString("adv_title") + "</h3>"
					+ ad.optString("page") + "</body></html>").getBytes("UTF-8"));
		});

		// A shop's notice (HomeAdvertActivity type "2"), whose HTML may call the app's jsObj.
		api.on("GET", "/1.0/advert/shopNotice", (Req r) -> {
			JSONObject notice = store.first("shop_notices", "id", r.p("id"));
			if (notice == null) {
				return ApiServer.fail(404, "该公告不存在");
			}
			return ApiServer.result("0", "成功", 1, "obj", notice);
		});

		// The latest three notices of each category of a community (the Home page). The app reads "resultcode".
		api.on("GET", "/1.0/freshNews/freshNewlist", (Req r) -> {
			JSONArray list = new JSONArray();
			for (String category : new String[] { "1", "2", "3" }) {
				List<JSONObject> rows = notices(store, r.p("community_id"), category);
				for (int i = 0; i < rows.size() && i < 3; i++) {
					list.put(rows.get(i));
				}
			}
			JSONObject result = new JSONObject().put("resultcode", 0).put("resultMessage", "成功").put("totalSize", list.length());
			return ApiServer.ok(new JSONObject().put("result", result).put("list", list));
		});

		// One notice, as an array of one (empty when there is none).
		api.on("GET", "/1.0/freshNews/(\\d+)", (Req r) -> {
			JSONArray out = new JSONArray();
			JSONObject notice = store.first("notices", "id", r.g(1));
			if (notice != null) {
				out.put(notice);
			}
			return ApiServer.ok(out);
		});

		// The notices of a community in one category, paged (GuideActivity).
		api.on("GET", "/1.0/freshNews", (Req r) -> {
			List<JSONObject> rows = notices(store, r.p("community_id"), r.p("category_id"));
			return ApiServer.ok(new JSONObject().put("total", rows.size())
					.put("freshNews", ApiServer.page(rows, r.i("page", 1), r.i("pagesize", 10))));
		});

		// A visitor pass for one of the customer's verified rooms; answers the new record's id.
		api.on("POST", "/1.0/caller", (Req r) -> {
			JSONObject customer = r.customer();
			JSONObject room = customer == null ? null : room(store, customer, r.p("room_id"));
			String refusal = passRefusal(r, customer, room, "list", "name", "tel");
			if (refusal != null) {
				return ApiServer.flat("1", refusal, null);
			}
			JSONObject caller = pass(r, customer, room).put("number", r.p("number")).put("callerLog", new JSONArray());
			return ApiServer.flat("0", "访客码已生成", store.insert("callers", caller).getString("id"));
		});

		// An exit pass (goods leaving) for a room the customer owns; answers the new record's id.
		api.on("POST", "/1.0/release", (Req r) -> {
			JSONObject customer = r.customer();
			JSONObject room = customer == null ? null : room(store, customer, r.p("room_id"));
			String refusal = passRefusal(r, customer, room, "goods", "list", "name", "tel");
			if (refusal == null && !room.optString("type").equals("2")) {
				refusal = "仅业主可申请放行条";
			}
			if (refusal != null) {
				return ApiServer.flat("1", refusal, null);
			}
			JSONObject release = pass(r, customer, room).put("article", r.p("goods").trim()).put("goods", r.p("goods").trim());
			return ApiServer.flat("0", "放行条已生成", store.insert("releases", release).getString("id"));
		});
	}
}
