/*
 * Seeds the ApiServer store from AppRun with the rows the cart, order and payment tests read:
 * shops with delivery options, goods, and the owner's cart rows, addresses and orders. Each helper
 * writes straight into a table. The helpers that return a row hand back the stored object, which
 * the app's later requests change and which tests can still read or edit. shops must run before
 * order, because order looks up each good's name and price.
 */
package com.ralnotia.uhome.order;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralnotia.uhome.AppRun;

/** The cart, order and payment tests: shops, goods, cart rows, addresses and orders of their own. */
abstract class OrderRun extends AppRun {

	/**
	 * Shop 901 小区便利店 (送货上门 5 元, free above 50; 到店自取) sells 有机牛奶 12.50 (stock 10), 全麦面包 8.00 (5) and
	 * 鸡蛋 1.50 (sold out); shop 902 街角花店 is closed and sells 玫瑰花束 99.00 (3).
	 */
	void shops() throws Exception {
		api.store.table("shops").add(new JSONObject().put("id", "901").put("name", "小区便利店").put("state", "0").put("deliveryInfo", new JSONArray()
				.put(new JSONObject().put("id", "91").put("delivery_name", "送货上门").put("delivery_fee", "5").put("delivery_option", "50").put("is_default", "1"))
				.put(new JSONObject().put("id", "92").put("delivery_name", "到店自取").put("delivery_fee", "0").put("delivery_option", "0").put("is_default", "0"))));
		api.store.table("shops").add(new JSONObject().put("id", "902").put("name", "街角花店").put("state", "1").put("deliveryInfo", new JSONArray()
				.put(new JSONObject().put("id", "93").put("delivery_name", "送货上门").put("delivery_fee", "8").put("delivery_option", "100").put("is_default", "1"))));
		good("901", "有机牛奶", "12.50", "10", "901");
		good("902", "全麦面包", "8.00", "5", "901");
		good("903", "鸡蛋", "1.50", "0", "901");
		good("904", "玫瑰花束", "99.00", "3", "902");
	}

	void good(String id, String name, String price, String stock, String shop) throws Exception {
		api.store.table("goods").add(new JSONObject().put("id", id).put("name", name).put("customer_price", price).put("group_buy_price", "")
				.put("stock", stock).put("shop_id", shop).put("goodImgUrl", ""));
	}

	/**
	 * Returns the stored row, so a test sees changes the server made, such as stock rising from 10
	 * to 11 after a cancel.
	 */
	JSONObject good(String id) {
		return api.store.first("goods", "id", id);
	}

	/** A row of the owner's cart, as the good detail's add to cart writes it. */
	JSONObject cart(String goodsId, int n) throws Exception {
		// The count is stored as a string, as the server keeps it, and the returned row is the
		// inserted one.
		return api.store.insert("cart", new JSONObject().put("customer_id", "1").put("goods_id", goodsId).put("goods_num", String.valueOf(n))
				.put("group_buy_goods_id", "").put("community_id", "1"));
	}

	/** A delivery address of the owner, as the personal centre stores it. */
	void address(String receiver, String isDefault) throws Exception {
		api.store.insert("addresses", new JSONObject().put("customer_id", "1").put("receiver", receiver).put("receiver_mobile", "13900000000")
				.put("receiver_code", "510000").put("address_province", "广东省").put("address_city", "广州市").put("address_county", "天河区")
				.put("address_detail", receiver + "家").put("is_default", isDefault));
	}

	/** An order of the owner at shop 901 with one of each good given, as POST /1.0/order stores it, then moved to that status. */
	JSONObject order(String status, String bankPay, String... goodsIds) throws Exception {
		// Adds one entry per id given, each with count 1 and its price copied from the goods
		// table. A repeated id gives two entries.
		JSONArray goods = new JSONArray();
		for (String id : goodsIds) {
			goods.put(new JSONObject().put("goods_id", id).put("goods_name", good(id).getString("name")).put("goods_image", "")
					.put("price", good(id).getString("customer_price")).put("count", "1").put("return_state", "0").put("is_return_state", "11"));
		}
		// amount and bank_pay both take the bankPay passed in and are never computed from the
		// goods, so callers pass the matching sum: milk 12.50 plus bread 8.00 gives 20.50.
		JSONObject o = api.store.insert("orders", new JSONObject().put("customer_id", "1").put("shop_id", "901").put("shop_name", "小区便利店")
				.put("status", status).put("create_time", "2026-12-01 10:00:00").put("amount", bankPay).put("delivery_fee", "0.00")
				.put("bank_pay", bankPay).put("used_red_price", "0").put("used_coupon_price", "0").put("receiver", "张三")
				.put("receiver_address", "广东省广州市天河区张三家").put("goods", goods));
		// sn and pay_sn are a fixed prefix plus the id, and take_goods_sn is 6 followed by the id,
		// so order 3 gets 63. They are set after insert because the id exists only then.
		return o.put("sn", "20261201100000" + o.getString("id")).put("pay_sn", "20261201100000" + o.getString("id")).put("take_goods_sn", "6" + o.getString("id"));
	}
}
