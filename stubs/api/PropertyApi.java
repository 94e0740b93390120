package api;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;
import api.ApiServer.Resp;

/**
 * The backend stand-in's property endpoints: the rooms' property bills (unpaid ones to pay, paid ones as
 * history), payment orders for them (paid when the Alipay notify arrives; UnionPay gets a transaction number),
 * the property office's phone numbers, and the residents' repair and complaint tickets with their photos, work
 * log and rating. Tables: bills {id, room_id, charge_name, total_fee, start_time, end_time, months, unit_price,
 * line_c, delaying_fee, is_compair_free, pay_time ("" = unpaid)}, property_orders, property_phones
 * {community_id, phonename, number}, complaints (model 1 home repair, 2 public-area repair, 3 complaint; state 0
 * 待指派 .. 3 待评价, 4 已评价; staff move the state on their side), complaint_logs; photos in Store.keepUpload.
 */
public class PropertyApi {

	static final int PAGE_SIZE = 10;


	static String seconds() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Whether the customer is bound to the room. */
	static boolean livesIn(Store store, JSONObject customer, String roomId) {
		return customer != null && store.first("bindings", "customer_id", customer.optString("id"), "room_id", roomId) != null;
	}

	static void log(Store store, JSONObject ticket, String note) throws Exception {
		store.insert("complaint_logs", new JSONObject().put("complain_repairs_id", ticket.getString("id"))
				.put("create_time", seconds()).put("note", note));
	}

	/** A ticket of the customer of the given kind ("3" complaint, else repair), or null. */
	static JSONObject ticket(Store store, JSONObject customer, String id, boolean complaint) {
		JSONObject t = customer == null ? null : store.first("complaints", "id", id, "customer_id", customer.optString("id"));
		return t == null || complaint != t.optString("model").equals("3") ? null : t;
	}

	static void register(ApiServer api) {
		final Store store = api.store;

		// The room's unpaid bills; with date (yyyy-MM) only those due by that month.
		api.on("GET", "/1.0/propertyFees/queryProperty", (Req r) -> {
			if (!livesIn(store, r.customer(), r.p("room_id"))) {
				return ApiServer.result("2", "无权查看该房间的账单", 0, "list", new JSONArray());
			}
			JSONArray list = new JSONArray();
			for (JSONObject bill : store.where("bills", "room_id", r.p("room_id"), "pay_time", "")) {
				if (r.p("date").isEmpty() || bill.optString("months").compareTo(r.p("date")) <= 0) {
					list.put(bill);
				}
			}
			return ApiServer.result("0", "成功", list.length(), "list", list);
		});

		// An order for unpaid bills of one room; the total sent must be their sum.
		api.on("POST", "/1.0/propertyFees/orderProperty", (Req r) -> {
			if (!livesIn(store, r.customer(), r.p("room_id"))) {
				return ApiServer.result("2", "无权缴纳该房间的账单", 0, null, null);
			}
			BigDecimal sum = BigDecimal.ZERO;
			List<String> names = new ArrayList<String>();
			for (String id : r.p("id").split(",")) {
				JSONObject bill = store.first("bills", "id", id.trim(), "room_id", r.p("room_id"));
				if (bill == null || !bill.optString("pay_time").isEmpty()) {
					return ApiServer.result("3", "账单不存在或已缴", 0, null, null);
				}
				sum = sum.add(new BigDecimal(bill.getString("total_fee")));
				names.add(bill.getString("charge_name"));
			}
			if (r.p("total").isEmpty() || sum.compareTo(new BigDecimal(r.p("total"))) != 0) {
				return ApiServer.result("4", "缴费金额有误", 0, null, null);
			}
			JSONObject order = store.insert("property_orders", new JSONObject().put("bill_ids", r.p("id"))
					.put("room_id", r.p("room_id")).put("customer_id", r.customer().getString("id"))
					.put("total_fee", sum.setScale(2).toPlainString()).put("body", String.join(",", names)).put("state", "0"));
			order.put("out_trade_no", "WY" + System.currentTimeMillis() + order.getString("id"));
			return ApiServer.result("0", "成功", 0, "obj", new JSONObject().put("out_trade_no", order.get("out_trade_no"))
					.put("total_fee", order.get("total_fee")).put("body", order.get("body")));
		});

		// Alipay's notify: the order is paid, and so are its bills.
		api.on("POST", "/1.0/propertyFees/alipayNotify", (Req r) -> {
			JSONObject order = store.first("property_orders", "out_trade_no", r.p("out_trade_no"));
			if (order == null || !"TRADE_SUCCESS".equals(r.p("trade_status"))
					|| new BigDecimal(order.getString("total_fee")).compareTo(new BigDecimal(r.p("total_fee").isEmpty() ? "-1" : r.p("total_fee"))) != 0) {
				return ApiServer.text(200, "fail");
			}
			if (order.getString("state").equals("0")) {
				order.put("state", "1");
				String time = ApiServer.now();
				for (String id : order.getString("bill_ids").split(",")) {
					store.first("bills", "id", id.trim()).put("pay_time", time);
				}
			}
			return ApiServer.text(200, "success");
		});

		// A UnionPay transaction number for an unpaid order; cost must be its amount.
		api.on("POST", "/1.0/UnionPayFrees/PropertyFeesPay", (Req r) -> {
			JSONObject order = store.first("property_orders", "out_trade_no", r.p("sn"));
			JSONObject out = new JSONObject();
			if (order == null || !order.getString("state").equals("0") || r.customer() == null
					|| !order.getString("customer_id").equals(r.customer().getString("id"))) {
				return ApiServer.ok(out.put("resultCode", "1").put("resultMessage", new JSONObject().put("respMsg", "订单不存在或已支付")));
			}
			if (r.p("cost").isEmpty() || new BigDecimal(order.getString("total_fee")).compareTo(new BigDecimal(r.p("cost"))) != 0) {
				return ApiServer.ok(out.put("resultCode", "1").put("resultMessage", new JSONObject().put("respMsg", "支付金额有误")));
			}
			order.put("tn", String.valueOf(System.currentTimeMillis()) + order.getString("id"));
			return ApiServer.ok(out.put("resultCode", "0").put("resultMessage", new JSONObject().put("tn", order.get("tn"))));
		});

		// The phone numbers of a community under a name (e.g. 物业电话).
		api.on("POST", "/1.0/newPhone", (Req r) -> {
			JSONArray list = new JSONArray();
			for (JSONObject phone : store.where("property_phones", "community_id", r.p("community_id"), "phonename", r.p("phonename"))) {
				list.put(phone);
			}
			return ApiServer.result("1", "成功", list.length(), "list", list);
		});

		// The room's paid bills, newest payment first, by charge name ("" = all), 10 a page.
		api.on("POST", "/1.0/propertyFees/search", (Req r) -> {
			if (!livesIn(store, r.customer(), r.p("room_id"))) {
				return ApiServer.result("2", "无权查看该房间的账单", 0, "list", new JSONArray());
			}
			List<JSONObject> paid = new ArrayList<JSONObject>();
			for (JSONObject bill : store.where("bills", "room_id", r.p("room_id"))) {
				if (!bill.optString("pay_time").isEmpty() && bill.optString("charge_name").contains(r.p("charge_name").trim())) {
					paid.add(bill);
				}
			}
			paid.sort((a, b) -> b.optString("pay_time").compareTo(a.optString("pay_time")));
			return ApiServer.result("0", "成功", paid.size(), "list", ApiServer.page(paid, r.i("page", 1), PAGE_SIZE));
		});

		// Filing a repair (model 1 home, 2 public area; the appointment in Unix seconds must be later than now) or
		// a complaint, with the photos upload_file_img1..total.
		Handler file = (Req r, boolean complaint) -> {
			JSONObject me = r.customer();
			String roomId = r.p("info[room_id]");
			if (!livesIn(store, me, roomId)) {
				return ApiServer.flat("1", "请先选择您的房间", null);
			}
			String model = complaint ? "3" : r.p("info[model]");
			if (!complaint && !model.equals("1") && !model.equals("2")) {
				return ApiServer.flat("1", "请选择报修类型", null);
			}
			if (r.p("info[customer_tel]").trim().isEmpty() || r.p("info[complain_content]").trim().isEmpty()) {
				return ApiServer.flat("1", "请填写联系电话和内容", null);
			}
			long appointment = -1;
			if (!complaint) {
				try {
					appointment = Long.parseLong(r.p("info[appointment_time]"));
				} catch (NumberFormatException e) {
					appointment = -1;
				}
				if (appointment * 1000 <= System.currentTimeMillis()) {
					return ApiServer.flat("1", "预约时间要大于当前时间", null);
				}
			}
			JSONArray images = new JSONArray();
			for (int i = 1; i <= r.i("info[total_img]", 0); i++) {
				byte[] data = r.files.get("upload_file_img" + i);
				if (data != null && data.length > 0) {
					images.put(r.base + store.keepUpload("/upload/complain/", data));
				}
			}
			JSONObject room = store.first("rooms", "room_id", roomId);
			JSONObject ticket = store.insert("complaints", new JSONObject().put("customer_id", me.getString("id"))
					.put("room_id", roomId).put("model", model).put("state", "0").put("create_time", seconds())
					.put("customer_tel", r.p("info[customer_tel]")).put("complain_content", r.p("info[complain_content]"))
					.put("appointment_time", complaint ? "" : String.valueOf(appointment))
					.put("complain_address", room.optString("community_name") + room.optString("build_name") + room.optString("room_no"))
					.put("images", images.toString()).put("service_attitude", "").put("service_efficiency", "")
					.put("professional_level", "").put("final_evaluate_note", "").put("pay_state", "0"));
			ticket.put("complain_repairs_id", ticket.getString("id")).put("sn", (complaint ? "TS" : "BX") + ticket.getString("id"));
			log(store, ticket, complaint ? "投诉已提交，等待物业指派" : "报修已提交，等待物业指派");
			return ApiServer.flat("0", "提交成功", null);
		};
		api.on("POST", "/1.0/ComplainServiceNew", (Req r) -> file.handle(r, false));
		api.on("POST", "/1.0/Complain", (Req r) -> file.handle(r, true));

		// The customer's repairs and complaints, newest first, 10 a page (a bare array; the time as text).
		api.on("GET", "/1.0/ComplainServiceNew/index", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (JSONObject t : store.where("complaints", "customer_id", me.getString("id"))) {
				mine.add(new JSONObject().put("id", t.get("id")).put("model", t.get("model")).put("state", t.get("state"))
						.put("complain_content", t.get("complain_content"))
						.put("create_time", format.format(new Date(t.getLong("create_time") * 1000))));
			}
			return ApiServer.ok(ApiServer.page(mine, r.i("page", 1), PAGE_SIZE));
		});

		// A ticket's detail (a bare array of one; empty when not the customer's or of the other kind).
		api.on("GET", "/1.0/(Complain|ComplainServiceNew)/View", (Req r) -> {
			JSONObject t = ticket(store, r.customer(), r.p("id"), r.g(1).equals("Complain"));
			return ApiServer.ok(t == null ? new JSONArray() : new JSONArray().put(t));
		});

		// A ticket's work log, oldest first.
		api.on("GET", "/1.0/ComplainServiceNew/log", (Req r) -> {
			JSONObject t = r.customer() == null ? null : store.first("complaints", "id", r.p("id"), "customer_id", r.customer().getString("id"));
			List<JSONObject> logs = t == null ? new ArrayList<JSONObject>() : store.where("complaint_logs", "complain_repairs_id", t.getString("id"));
			JSONArray out = new JSONArray();
			for (int i = logs.size() - 1; i >= 0; i--) {
				out.put(new JSONObject().put("create_time", logs.get(i).get("create_time")).put("note", logs.get(i).get("note")));
			}
			return ApiServer.ok(out);
		});

		// Rating a finished ticket (state 3): three ratings 1..3 and a note; resultCode "1" is success.
		api.on("POST", "/1.0/(Complain|ComplainServiceNew)/Evaluate", (Req r) -> {
			JSONObject t = ticket(store, r.customer(), r.p("complain_repairs_id"), r.g(1).equals("Complain"));
			JSONObject out = new JSONObject();
			if (t == null || !t.optString("state").equals("3")) {
				return ApiServer.ok(out.put("resultCode", "2").put("resultMessage", "该工单暂不能评价"));
			}
			for (String key : new String[] { "service_attitude", "service_efficiency", "professional_level" }) {
				if (!r.p(key).matches("[123]")) {
					return ApiServer.ok(out.put("resultCode", "2").put("resultMessage", "请完成评价"));
				}
				t.put(key, r.p(key));
			}
			t.put("final_evaluate_note", r.p("final_evaluate_note")).put("state", "4");
			log(store, t, "业主已评价");
			return ApiServer.ok(out.put("resultCode", "1").put("resultMessage", "评价成功"));
		});
	}

	interface Handler {
		Resp handle(Req r, boolean complaint) throws Exception;
	}
}
