package api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;
import api.ApiServer.Resp;

/**
 * The backend stand-in's cart, order and payment endpoints: the customer's cart grouped by shop (rows written by
 * POST /1.0/myCart), orders made from it or bought at once (one per shop, stock goes down), payment (Alipay order
 * number and Alipay's notice, zero-amount and Alipay payment, UnionPay transaction number and its confirmation),
 * the order list and detail, cancel, confirm receipt, return or exchange per goods, logistics, and goods reviews
 * with photos.
 * Tables: cart {customer_id, goods_id, goods_num, group_buy_goods_id, community_id}, goods and shops (read),
 * orders {customer_id, shop_id, shop_name, sn, pay_sn, status (1 未付款 .. 11, as Common.OrderState + 1),
 * create_time, amount (goods), delivery_fee, bank_pay (to pay), receiver.., alipayorderno, union_tn, pay_method,
 * pay_time, logistics {company, no, traces [{time, context}]}, goods [{goods_id, goods_name, goods_image, price,
 * count, return_state (Common.GoodState), is_return_state, remark, score once reviewed}]}, goods_reviews,
 * photos in Store.keepUpload. Shipping and the shop's side of returns happen in the shop's back office,
 * which is not part of the app: there the order's status and return_state move on.
 */
public class OrderApi {

	static final String[] STATUS_NAMES = { "未付款", "待发货", "待收货", "待评价", "已评价", "已备货", "交易成功", "待退款", "已取消订单", "已退款", "支付确认中" };


	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal num(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	static JSONObject shop(Store store, String shopId) {
		JSONObject shop = store.first("shops", "id", shopId);
		return shop == null ? new JSONObject() : shop;
	}

	/** The price a good sells at: its group-buy price when it has one, else its customer price. */
	static BigDecimal price(JSONObject good) {
		BigDecimal group = num(good.optString("group_buy_price"));
		return group.signum() > 0 ? group : num(good.optString("customer_price"));
	}

	static JSONArray deliveryInfo(JSONObject shop) {
		JSONArray modes = shop.optJSONArray("deliveryInfo");
		return modes != null ? modes : new JSONArray();
	}

	static String url(Req r, String path) {
		return path.startsWith("/") ? r.base + path : path;
	}

	/** One of the customer's orders, or null. */
	static JSONObject order(Store store, JSONObject me, String id) {
		return me == null ? null : store.first("orders", "id", id, "customer_id", me.optString("id"));
	}

	/** The customer's orders paid together: by order ids ("5,9") or by order or payment sn. */
	static List<JSONObject> orders(Store store, JSONObject me, String ids, String sn) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (me == null) {
			return out;
		}
		for (JSONObject o : store.where("orders", "customer_id", me.optString("id"))) {
			boolean byId = ids != null && ("," + ids + ",").contains("," + o.optString("id") + ",");
			boolean bySn = sn != null && !sn.isEmpty() && (sn.equals(o.optString("sn")) || sn.equals(o.optString("pay_sn")));
			if (byId || bySn) {
				out.add(o);
			}
		}
		return out;
	}

	static boolean unpaid(List<JSONObject> orders) {
		for (JSONObject o : orders) {
			if (!o.optString("status").equals("1")) {
				return false;
			}
		}
		return !orders.isEmpty();
	}

	static void paid(List<JSONObject> orders, String method) throws Exception {
		for (JSONObject o : orders) {
			o.put("status", "2").put("pay_method", method).put("pay_time", ApiServer.now());
		}
	}

	static JSONObject goodsLine(JSONObject order, String goodsId) {
		JSONArray goods = order.optJSONArray("goods");
		for (int i = 0; goods != null && i < goods.length(); i++) {
			if (goods.optJSONObject(i).optString("goods_id").equals(goodsId)) {
				return goods.optJSONObject(i);
			}
		}
		return null;
	}

	/** Puts the order's goods back in stock. */
	static void restock(Store store, JSONObject order) throws Exception {
		JSONArray goods = order.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject good = store.first("goods", "id", goods.getJSONObject(i).optString("goods_id"));
			if (good != null) {
				good.put("stock", String.valueOf(good.optInt("stock") + goods.getJSONObject(i).optInt("count")));
			}
		}
	}

	/** An order as MyOrderActivity's orderListModel reads it. */
	static JSONObject listItem(JSONObject o) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : new String[] { "id", "sn", "shop_id", "shop_name", "status", "create_time", "amount", "delivery_fee", "bank_pay",
				"used_red_price", "used_coupon_price", "take_goods_sn" }) {
			out.put(key, o.optString(key));
		}
		int count = 0;
		JSONArray goods = o.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			count += goods.getJSONObject(i).optInt("count");
		}
		int status = o.optInt("status");
		out.put("buyer_id", o.optString("customer_id")).put("statusName", status >= 1 && status <= 11 ? STATUS_NAMES[status - 1] : "");
		return out.put("goods_all_count", String.valueOf(count)).put("goods_info", goods);
	}

	/** An order as OrderInfoActivity's OrderModel reads it. */
	static JSONObject detail(Store store, JSONObject o) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : new String[] { "id", "status", "shop_id", "shop_name", "receiver", "receiver_mobile", "receiver_code", "receiver_address",
				"delivery_fee", "used_red_price", "used_coupon_price", "bank_pay", "amount", "pay_sn", "pay_time" }) {
			out.put(key, o.optString(key));
		}
		JSONObject shop = shop(store, o.optString("shop_id"));
		out.put("order_sn", o.optString("sn")).put("order_time", o.optString("create_time"))
				.put("shop_mobile", shop.optString("mobile")).put("shop_tel", shop.optString("tel"));
		JSONArray lines = new JSONArray();
		JSONArray goods = o.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			lines.put(new JSONObject().put("goods_id", g.optString("goods_id")).put("goods_img", g.optString("goods_image"))
					.put("good_name", g.optString("goods_name")).put("goods_prce", g.optString("price")).put("goods_num", g.optString("count")));
		}
		return out.put("goods_list", lines);
	}

	static Resp error(String code, String message) throws Exception {
		return ApiServer.ok(new JSONObject().put("errorCode", code).put("errorMessage", message));
	}

	static void register(ApiServer api) {
		final Store store = api.store;

		// ---- cart ----

		// The customer's cart grouped by shop, each goods line with its good's name, price, stock and shop.
		api.on("GET", "/1.0/myCart", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
			for (JSONObject row : store.where("cart", "customer_id", me.getString("id"))) {
				JSONObject good = store.first("goods", "id", row.optString("goods_id"));
				if (good == null) {
					continue;
				}
				String shopId = good.optString("shop_id");
				JSONObject group = shops.get(shopId);
				if (group == null) {
					JSONObject shop = shop(store, shopId);
					JSONObject obj = new JSONObject().put("shop_id", shopId).put("shopName", shop.optString("name"))
							.put("shopState", shop.optString("state")).put("deliveryInfo", deliveryInfo(shop));
					group = new JSONObject().put("obj", obj).put("goodslist", new JSONArray());
					shops.put(shopId, group);
				}
				group.getJSONArray("goodslist").put(new JSONObject().put("id", row.getString("id")).put("good_id", good.getString("id"))
						.put("good_name", good.optString("name")).put("goodImgUrl", url(r, good.optString("goodImgUrl")))
						.put("good_price", good.optString("customer_price")).put("group_buy_price", good.optString("group_buy_price"))
						.put("group_buy_goods_id", row.optString("group_buy_goods_id")).put("number", row.optString("goods_num"))
						.put("stock", good.optString("stock", "0")).put("shop_id", shopId).put("customer_id", me.getString("id"))
						.put("community_id", row.optString("community_id")));
			}
			return ApiServer.ok(new JSONObject().put("list", new JSONArray(shops.values())));
		});

		api.on("POST", "/1.0/myCart/updateCart", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject row = me == null ? null : store.first("cart", "id", r.p("id"), "customer_id", me.getString("id"));
			if (row == null) {
				return error("1", "购物车中没有该商品");
			}
			int n = r.i("goods_num", 0);
			JSONObject good = store.first("goods", "id", row.optString("goods_id"));
			if (n < 1) {
				return error("1", "数量不能少于1");
			}
			if (good == null || n > good.optInt("stock")) {
				return error("1", "商品库存不足");
			}
			row.put("goods_num", String.valueOf(n));
			return error("0", "修改成功");
		});

		// id: the cart rows to delete, "5,9".
		api.on("POST", "/1.0/myCart/deleteCart", (Req r) -> {
			JSONObject me = r.customer();
			int removed = 0;
			for (String id : r.p("id").split(",")) {
				removed += store.remove("cart", me == null ? null : store.first("cart", "id", id.trim(), "customer_id", me.getString("id"))) ? 1 : 0;
			}
			return removed > 0 ? error("0", "删除成功") : error("1", "购物车中没有这些商品");
		});

		// ---- orders ----

		// order: "good,number,payType,deliveryModeId,red,coupon" joined by ";" and, between shops, "|". One order per
		// shop, unpaid; flag "1" (from the cart) takes the goods out of the cart. Answers the order ids, the amount
		// to pay and the sn to pay them by.
		api.on("POST", "/1.0/order", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			if (r.p("order_address_id").isEmpty() || r.p("receiver").isEmpty()) {
				return error("1", "请选择收货地址");
			}
			Map<String, List<String[]>> byShop = new LinkedHashMap<String, List<String[]>>();
			for (String item : r.p("order").split("[;|]")) {
				String[] f = item.split(",");
				JSONObject good = store.first("goods", "id", f[0]);
				int n = f.length > 1 ? num(f[1]).intValue() : 0;
				if (good == null || n < 1) {
					return error("1", "商品不存在");
				}
				if (n > good.optInt("stock")) {
					return error("1", good.optString("name") + "库存不足");
				}
				JSONObject shop = shop(store, good.optString("shop_id"));
				if (shop.optString("state").equals("1")) {
					return error("1", shop.optString("name") + "处于歇业状态");
				}
				byShop.computeIfAbsent(good.optString("shop_id"), k -> new ArrayList<String[]>()).add(f);
			}
			String time = ApiServer.now();
			String paySn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
			List<String> ids = new ArrayList<String>();
			BigDecimal total = BigDecimal.ZERO;
			for (Map.Entry<String, List<String[]>> e : byShop.entrySet()) {
				JSONObject shop = shop(store, e.getKey());
				BigDecimal goodsMoney = BigDecimal.ZERO;
				JSONArray lines = new JSONArray();
				for (String[] f : e.getValue()) {
					JSONObject good = store.first("goods", "id", f[0]);
					int n = num(f[1]).intValue();
					goodsMoney = goodsMoney.add(price(good).multiply(BigDecimal.valueOf(n)));
					good.put("stock", String.valueOf(good.optInt("stock") - n));
					lines.put(new JSONObject().put("goods_id", good.getString("id")).put("goods_name", good.optString("name"))
							.put("goods_image", url(r, good.optString("goodImgUrl"))).put("price", money(price(good))).put("count", String.valueOf(n))
							.put("return_state", "0").put("is_return_state", good.optString("is_return_state", "11")));
					if (r.p("flag").equals("1")) {
						store.remove("cart", store.first("cart", "customer_id", me.getString("id"), "goods_id", f[0]));
					}
				}
				// The chosen delivery mode's fee, waived when the goods come to more than its delivery_option.
				BigDecimal fee = BigDecimal.ZERO;
				String mode = e.getValue().get(0).length > 3 ? e.getValue().get(0)[3] : "";
				JSONArray modes = deliveryInfo(shop);
				for (int i = 0; i < modes.length(); i++) {
					JSONObject m = modes.getJSONObject(i);
					if (m.optString("id").equals(mode) && goodsMoney.compareTo(num(m.optString("delivery_option"))) <= 0) {
						fee = num(m.optString("delivery_fee"));
					}
				}
				BigDecimal pay = goodsMoney.add(fee);
				total = total.add(pay);
				JSONObject o = new JSONObject().put("customer_id", me.getString("id")).put("shop_id", e.getKey())
						.put("shop_name", shop.optString("name")).put("status", "1").put("create_time", time)
						.put("amount", money(goodsMoney)).put("delivery_fee", money(fee)).put("bank_pay", money(pay))
						.put("used_red_price", "0").put("used_coupon_price", "0").put("delivery_id", mode).put("order_address_id", r.p("order_address_id"))
						.put("receiver", r.p("receiver")).put("receiver_mobile", r.p("receiver_mobile")).put("receiver_code", r.p("receiver_code"))
						.put("receiver_address", r.p("receiver_address")).put("community_id", r.p("community_id")).put("goods", lines);
				store.insert("orders", o);
				o.put("sn", paySn.substring(0, 14) + o.getString("id")).put("pay_sn", paySn)
						.put("take_goods_sn", String.format("%08d", Math.abs((paySn + o.getString("id")).hashCode()) % 100000000));
				ids.add(o.getString("id"));
			}
			return ApiServer.ok(new JSONObject().put("errorCode", "0").put("errorMessage", "下单成功").put("ids", String.join(",", ids))
					.put("price", money(total)).put("sn", ids.size() == 1 ? paySn.substring(0, 14) + ids.get(0) : paySn));
		});

		// status: -1 all, else one status; newest first, paged. A bare array.
		api.on("GET", "/1.0/orderList", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject o : store.where("orders", "customer_id", me.getString("id"))) {
				if (r.i("status", -1) == -1 || o.optString("status").equals(r.p("status"))) {
					mine.add(listItem(o));
				}
			}
			return ApiServer.ok(ApiServer.page(mine, r.i("page", 1), r.i("pagesize", 10)));
		});

		api.on("GET", "/1.0/order/(\\d+)", (Req r) -> {
			JSONObject o = order(store, r.customer(), r.g(1));
			return o == null ? ApiServer.result("2", "订单不存在", 0, null, null) : ApiServer.result("0", "成功", 0, "obj", detail(store, o));
		});

		// Unpaid orders are cancelled; paid ones not yet shipped wait for their refund. The goods go back in stock.
		api.on("POST", "/1.0/order/cancelOrder", (Req r) -> {
			JSONObject o = order(store, r.customer(), r.p("order_id"));
			String status = o == null ? "" : o.optString("status");
			if (!status.equals("1") && !status.equals("2") && !status.equals("11")) {
				return ApiServer.result("2", "该订单不能取消", 0, null, null);
			}
			o.put("status", status.equals("1") ? "9" : "8");
			restock(store, o);
			return ApiServer.result("0", "订单取消成功", 0, "obj", detail(store, o));
		});

		api.on("POST", "/1.0/order/confirmGoods", (Req r) -> {
			JSONObject o = order(store, r.customer(), r.p("order_id"));
			if (o == null || !o.optString("status").equals("3")) {
				return ApiServer.result("2", "该订单不能确认收货", 0, null, null);
			}
			o.put("status", "4").put("receive_time", ApiServer.now());
			return ApiServer.result("0", "确认收货成功", 0, "obj", detail(store, o));
		});

		// type 1 return (→ 申请退货), 2 exchange (→ 申请换货), as the good allows (is_return_state 11 both, 10, 01).
		api.on("POST", "/1.0/order/changeGoods", (Req r) -> {
			JSONObject o = order(store, r.customer(), r.p("id"));
			JSONObject line = o == null ? null : goodsLine(o, r.p("good_id"));
			int status = o == null ? 0 : o.optInt("status");
			if (line == null || status < 4 || status > 7 || !line.optString("return_state").equals("0")) {
				return ApiServer.result("2", "该商品不能退换货", 0, null, null);
			}
			int type = r.i("type", 0);
			String allowed = line.optString("is_return_state");
			if ((type != 1 && type != 2) || allowed.length() != 2 || allowed.charAt(type - 1) != '1') {
				return ApiServer.result("2", "该商品不支持" + (type == 2 ? "换货" : "退货"), 0, null, null);
			}
			if (r.p("remark").trim().isEmpty()) {
				return ApiServer.result("2", "请填写原因", 0, null, null);
			}
			line.put("return_state", type == 1 ? "1" : "6").put("remark", r.p("remark").trim());
			return ApiServer.result("0", "申请已提交", 0, null, null);
		});

		// The new goods of an exchange arrived: 卖家收货且已发新货 → 换货成功.
		api.on("POST", "/1.0/order/successRefundGoods", (Req r) -> {
			JSONObject o = order(store, r.customer(), r.p("id"));
			JSONObject line = o == null ? null : goodsLine(o, r.p("goods_id"));
			if (line == null || !line.optString("return_state").equals("9")) {
				return ApiServer.result("2", "该商品不在换货中", 0, null, null);
			}
			line.put("return_state", "10");
			return ApiServer.result("0", "换货完成", 0, null, null);
		});

		// The order's tracking as escaped HTML; "" while it has none.
		api.on("GET", "/1.0/advert/kuaiDi", (Req r) -> {
			JSONObject o = order(store, r.customer(), r.p("id"));
			JSONObject log = o == null ? null : o.optJSONObject("logistics");
			if (log == null) {
				return ApiServer.ok(new JSONObject().put("code", o == null ? "1" : "0").put("obj", ""));
			}
			StringBuilder html = new StringBuilder("<h3>").append(log.optString("company")).append(" ").append(log.optString("no")).append("</h3><ul>");
			JSONArray traces = log.optJSONArray("traces");
			for (int i = 0; traces != null && i < traces.length(); i++) {
				html.append("<li>").append(traces.getJSONObject(i).optString("time")).append(" ").append(traces.getJSONObject(i).optString("context")).append("</li>");
			}
			String escaped = html.append("</ul>").toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
			return ApiServer.ok(new JSONObject().put("code", "0").put("obj", escaped));
		});

		// ---- payment ----

		// Binds the Alipay order number to the unpaid orders; "1" = they can be paid.
		api.on("POST", "/1.0/pay/outTradeNo", (Req r) -> {
			List<JSONObject> orders = orders(store, r.customer(), r.p("ids"), null);
			if (!unpaid(orders) || r.p("alipayorderno").isEmpty()) {
				return ApiServer.result("2", "订单不存在或已支付", 0, null, null);
			}
			for (JSONObject o : orders) {
				o.put("alipayorderno", r.p("alipayorderno"));
			}
			return ApiServer.result("1", "可以支付", 0, null, null);
		});

		// Alipay's notice of a payment (notify_url): the orders of that Alipay order number are paid.
		api.on("POST", "/1.0/pay/alipayMobile", (Req r) -> {
			List<JSONObject> orders = r.p("out_trade_no").isEmpty() ? new ArrayList<JSONObject>() : store.where("orders", "alipayorderno", r.p("out_trade_no"));
			BigDecimal due = BigDecimal.ZERO;
			for (JSONObject o : orders) {
				due = due.add(num(o.optString("bank_pay")));
			}
			if (!r.p("trade_status").equals("TRADE_SUCCESS") || !unpaid(orders) || due.compareTo(num(r.p("total_fee"))) != 0) {
				return ApiServer.text(200, "fail");
			}
			paid(orders, "12");
			return ApiServer.text(200, "success");
		});

		// Marks the orders paid: after Alipay answered paid (its notice may have come first), or at once when there is
		// nothing to pay.
		api.on("POST", "/1.0/pay", (Req r) -> {
			List<JSONObject> orders = orders(store, r.customer(), r.p("ids"), null);
			List<JSONObject> open = new ArrayList<JSONObject>();
			BigDecimal due = BigDecimal.ZERO;
			for (JSONObject o : orders) {
				due = due.add(num(o.optString("bank_pay")));
				if (!o.optString("alipayorderno").equals(r.p("alipayorderno"))) {
					return ApiServer.result("2", "支付单号不符", 0, null, null);
				}
				if (o.optString("status").equals("1")) {
					open.add(o);
				} else if (o.optString("pay_time").isEmpty()) {
					return ApiServer.result("2", "订单不能支付", 0, null, null);
				}
			}
			if (orders.isEmpty()) {
				return ApiServer.result("2", "订单不存在", 0, null, null);
			}
			paid(open, due.signum() == 0 ? "0" : r.p("pay_method"));
			return ApiServer.result("0", "支付成功", 0, null, null);
		});

		// A UnionPay transaction number for the unpaid orders of the sn, when cost is what they come to.
		api.on("POST", "/1.0/UnionPayFrees/ShopFeesPay", (Req r) -> {
			List<JSONObject> orders = orders(store, r.customer(), null, r.p("sn"));
			BigDecimal due = BigDecimal.ZERO;
			for (JSONObject o : orders) {
				due = due.add(num(o.optString("bank_pay")));
			}
			String refusal = !unpaid(orders) ? "订单不存在或已支付" : due.compareTo(num(r.p("cost"))) != 0 ? "支付金额不符" : null;
			if (refusal != null) {
				return ApiServer.ok(new JSONObject().put("resultCode", "1").put("resultMessage", new JSONObject().put("respMsg", refusal)));
			}
			String tn = "TN" + store.newId();
			for (JSONObject o : orders) {
				o.put("union_tn", tn);
			}
			return ApiServer.ok(new JSONObject().put("resultCode", "0").put("resultMessage", new JSONObject().put("tn", tn)));
		});

		// After UnionPay answered paid: the orders of the sn that got a transaction number are paid.
		api.on("POST", "/1.0/UnionPayFrees/UpdateOrderStatus", (Req r) -> {
			List<JSONObject> orders = orders(store, r.customer(), null, r.p("sn"));
			for (JSONObject o : orders) {
				if (o.optString("union_tn").isEmpty()) {
					return ApiServer.flat("1", "未发起银联支付", null);
				}
			}
			if (!unpaid(orders)) {
				return ApiServer.flat("1", "订单不存在或已支付", null);
			}
			paid(orders, "13");
			return ApiServer.flat("0", "支付成功", null);
		});

		// ---- reviews ----

		// A review of a received good with its photos (upload_file1..total); the order is 已评价 once all its goods are.
		api.on("POST", "/1.0/goodsReview", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject o = order(store, me, r.p("order_id"));
			JSONObject line = o == null ? null : goodsLine(o, r.p("goods_id"));
			if (line == null || !o.optString("status").equals("4") || line.has("score")) {
				return ApiServer.result("2", "该商品不能评价", 0, null, null);
			}
			if (r.p("content").trim().isEmpty()) {
				return ApiServer.result("2", "请输入评论内容", 0, null, null);
			}
			JSONArray pics = new JSONArray();
			for (int i = 1; i <= r.i("total", 0); i++) {
				byte[] file = r.files.get("upload_file" + i);
				if (file != null) {
					pics.put(store.keepUpload("/upload/review/", file));
				}
			}
			String nick = me.optString("nickname");
			store.insert("goods_reviews", new JSONObject().put("goods_id", r.p("goods_id")).put("order_id", o.getString("id"))
					.put("shop_id", r.p("shop_id")).put("customer_id", me.getString("id")).put("customer_name", nick.isEmpty() ? me.optString("username") : nick)
					.put("customer_portrait", me.optString("portraitUrl")).put("content", r.p("content").trim()).put("total_score", r.p("total_score"))
					.put("goods_score", r.p("goods_score")).put("shipping_score", r.p("shipping_score")).put("shop_score", r.p("shop_score"))
					.put("picList", pics).put("create_time", ApiServer.now()));
			line.put("score", r.p("total_score"));
			boolean all = true;
			for (int i = 0; i < o.getJSONArray("goods").length(); i++) {
				all &= o.getJSONArray("goods").getJSONObject(i).has("score");
			}
			if (all) {
				o.put("status", "5");
			}
			return ApiServer.result("0", "评价成功", 0, null, null);
		});
	}
}
