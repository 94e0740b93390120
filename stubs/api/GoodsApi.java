/*
 * Registers this server's goods and shop endpoints on the ApiServer. Each handler reads request
 * fields through Req, filters rows of the shared Store, and answers with JSON built by the
 * ApiServer helpers. The list endpoints share three helpers: one orders rows by the app's sort
 * codes, one pages them, and one shapes each good as a list entry with its shop's name and its
 * picture path prefixed by the request's base address. Some handlers write back into the Store:
 * the collect tables, the cart, and claimed offers. The cart's goods_num and an offer's quantity
 * are changed on the stored row itself, so later requests see the new values.
 */
package api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;

/**
 * The backend stand-in's goods and shop endpoints: goods categories and lists (sorted, paged, searched), a good's
 * detail and reviews, collecting goods and shops, the cart's add, the communities and nearby shops, a shop's page
 * (its goods, categories, best goods, notices) and the red packets and coupons a shop offers.
 * Seeded tables: goods_categories, goods, shops (communities served, deliveryInfo, best_goods), shop_categories,
 * shop_goods_categories, goods_reviews, shop_prefers (offers: type 1 red packet, 2 coupon, quantity left).
 * Written: cart {customer_id, goods_id, goods_num, group_buy_goods_id, community_id}, collect_goods {customer_id,
 * goods_id}, collect_shops {customer_id, shop_id}, claimed red_packets (as MeApi lists them) and coupons
 * {customer_id, prefer_id, shop_id, coupon_money, coupon_rule, start_time, end_time, remark}.
 * Reads shop_notices (HomeApi) and communities.
 */
public class GoodsApi {

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sorts goods or shops by the app's sort codes: 1 sales high to low, 2 low to high, 3 price high to low, 4 low
	 * to high, 5 智能排序 (score, then sales), 6 newest first.
	 */
	private static void sort(List<JSONObject> rows, String sort) {
		Comparator<JSONObject> by;
		switch (sort) {
		case "1":
			by = Comparator.comparingDouble((JSONObject g) -> num(g.optString("sales"))).reversed();
			break;
		case "2":
			by = Comparator.comparingDouble((JSONObject g) -> num(g.optString("sales")));
			break;
		case "3":
			by = Comparator.comparingDouble((JSONObject g) -> num(g.optString("customer_price"))).reversed();
			break;
		case "4":
			by = Comparator.comparingDouble((JSONObject g) -> num(g.optString("customer_price")));
			break;
		case "6":
			by = Comparator.comparing((JSONObject g) -> g.optString("create_time")).reversed();
			break;
		default:
			by = Comparator.comparingDouble((JSONObject g) -> num(g.optString("score"))).reversed()
					.thenComparing(Comparator.comparingDouble((JSONObject g) -> num(g.optString("sales"))).reversed());
		}
		Collections.sort(rows, by);
	}

	private static String url(Req r, String path) {
		return path.startsWith("/") ? r.base + path : path;
	}

	private static String escape(String html) {
		return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A good as the lists read it (SellerFragment, a shop's goods, the searches). */
	private static JSONObject row(Store store, Req r, JSONObject good) throws Exception {
		JSONObject shop = store.first("shops", "id", good.optString("shop_id"));
		JSONObject out = new JSONObject();
		for (String key : new String[] { "id", "name", "customer_price", "shop_price", "market_price", "group_buy_price", "audit_cheap", "score", "sales", "shop_id" }) {
			out.put(key, good.optString(key));
		}
		return out.put("goodImgUrl", url(r, good.optString("goodImgUrl"))).put("shopName", shop == null ? "" : shop.optString("name"));
	}

	private static boolean serves(JSONObject shop, String communityId) {
		JSONArray communities = shop.optJSONArray("communities");
		for (int i = 0; communities != null && i < communities.length(); i++) {
			if (communities.optString(i).equals(communityId)) {
				return true;
			}
		}
		return false;
	}

	private static ApiServer.Resp error(String code, String message) throws Exception {
		return ApiServer.ok(new JSONObject().put("errorCode", code).put("errorMessage", message));
	}

	private static String customerId(Req r) {
		JSONObject me = r.customer();
		return me == null ? null : me.optString("id");
	}

	static void register(ApiServer api) {
		final Store store = api.store;

		// ---- the goods tab ----

		api.on("GET", "/1.0/goodsCategory", (Req r) -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : store.table("goods_categories")) {
				list.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")));
			}
			return ApiServer.ok(new JSONObject().put("categorys", list));
		});

		// Goods of a category ("0" = all), sorted and paged; a page with nothing on it is the bare [] the app
		// takes for "no goods".
		api.on("POST", "/1.0/goodCategoryList", (Req r) -> {
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (JSONObject good : store.table("goods")) {
				if (r.p("category_id").equals("0") || r.p("category_id").equals(good.optString("category_id"))) {
					goods.add(good);
				}
			}
			sort(goods, r.p("sort"));
			JSONArray page = ApiServer.page(goods, r.i("page", 1), r.i("pagesize", 10));
			if (page.length() == 0) {
				return ApiServer.text(200, "[]");
			}
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				out.put(row(store, r, page.getJSONObject(i)));
			}
			return ApiServer.ok(new JSONObject().put("goods", out));
		});

		// Goods whose name holds the text, in the category ("0" = all), sorted; not paged.
		api.on("POST", "/1.0/goods/search", (Req r) -> {
			List<JSONObject> goods = new ArrayList<JSONObject>();
			String text = r.p("searchText").trim();
			for (JSONObject good : store.table("goods")) {
				if (!text.isEmpty() && good.optString("name").contains(text)
						&& (r.p("category_id").isEmpty() || r.p("category_id").equals("0") || r.p("category_id").equals(good.optString("category_id")))) {
					goods.add(good);
				}
			}
			sort(goods, r.p("sort"));
			JSONArray out = new JSONArray();
			for (JSONObject good : goods) {
				out.put(row(store, r, good));
			}
			return ApiServer.ok(new JSONObject().put("total", out.length()).put("goods", out));
		});

		// ---- a good ----

		// The good with its shop's card, delivery ways and this user's collect flag.
		api.on("GET", "/1.0/goods/(\\d+)", (Req r) -> {
			JSONObject good = store.first("goods", "id", r.g(1));
			if (good == null) {
				return ApiServer.result("1", "该商品不存在或已下架", 0, null, null);
			}
			JSONObject shop = store.first("shops", "id", good.optString("shop_id"));
			JSONObject obj = row(store, r, good);
			for (String key : new String[] { "stock", "group_buy_goods_id", "audit_cheap", "pay_on_delivery_flag", "expiration_flag", "exemption_flag",
					"shop_goods_category_descs", "create_time" }) {
				obj.put(key, good.optString(key));
			}
			obj.put("description_html", escape(good.optString("description_html")));
			obj.put("produce_params", good.optJSONArray("produce_params") == null ? new JSONArray() : good.getJSONArray("produce_params"));
			obj.put("shop_address", shop.optString("address")).put("shopTel", shop.optString("tel")).put("shop_logo", url(r, shop.optString("logoImgUrl")))
					.put("shopState", shop.optString("state")).put("deliveryInfo", shop.optJSONArray("deliveryInfo") == null ? new JSONArray() : shop.getJSONArray("deliveryInfo"));
			String me = customerId(r);
			obj.put("is_collect_good", me != null && store.first("collect_goods", "customer_id", me, "goods_id", good.optString("id")) != null ? "1" : "0");
			return ApiServer.result("0", "成功", 1, "obj", obj);
		});

		// A good's reviews, newest first, paged; a review without the reviewer's name or portrait takes the customer's.
		api.on("GET", "/1.0/goodsReview", (Req r) -> {
			List<JSONObject> reviews = store.where("goods_reviews", "goods_id", r.p("goods_id"));
			JSONArray page = ApiServer.page(reviews, r.i("page", 1), r.i("pagesize", 10));
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject review = page.getJSONObject(i);
				JSONObject customer = store.first("customers", "id", review.optString("customer_id"));
				JSONArray pics = new JSONArray();
				JSONArray stored = review.optJSONArray("picList");
				for (int j = 0; stored != null && j < stored.length(); j++) {
					pics.put(url(r, stored.optString(j)));
				}
				String name = review.optString("customer_name"), portrait = review.optString("customer_portrait");
				out.put(new JSONObject().put("customer_name", name.isEmpty() && customer != null ? customer.optString("nickname") : name)
						.put("customer_portrait", url(r, portrait.isEmpty() && customer != null ? customer.optString("portraitUrl") : portrait))
						.put("total_score", review.optString("total_score")).put("content", review.optString("content"))
						.put("create_time", review.optString("create_time")).put("picList", pics));
			}
			return ApiServer.ok(new JSONObject().put("count", reviews.size()).put("goods_reviews", out));
		});

		// flag 0 collects (errorCode 1, or 2 when it fails), flag 1 cancels (3, or 4 when it fails).
		api.on("POST", "/1.0/customerCollectGoods", (Req r) -> {
			boolean collect = !r.p("flag").equals("1");
			String me = customerId(r);
			if (me == null || store.first("goods", "id", r.p("goods_id")) == null) {
				return error(collect ? "2" : "4", me == null ? "请先登录" : "该商品不存在");
			}
			JSONObject row = store.first("collect_goods", "customer_id", me, "goods_id", r.p("goods_id"));
			if (collect) {
				if (row == null) {
					store.insert("collect_goods", new JSONObject().put("customer_id", me).put("goods_id", r.p("goods_id")));
				}
				return error("1", "收藏成功");
			}
			return store.remove("collect_goods", row) ? error("3", "取消收藏成功") : error("4", "未收藏该商品");
		});

		// Adds to the user's cart: the same good (and group buy) for the same community adds up, up to the stock.
		api.on("POST", "/1.0/myCart", (Req r) -> {
			String me = customerId(r);
			if (me == null) {
				return error("1", "请先登录");
			}
			JSONObject good = store.first("goods", "id", r.p("goods_id"));
			int n = r.i("goods_num", 0);
			if (good == null) {
				return error("1", "该商品不存在或已下架");
			}
			if (n < 1) {
				return error("1", "请选择购买数量");
			}
			String group = r.p("group_buy_goods_id").equals("null") ? "" : r.p("group_buy_goods_id");
			JSONObject row = store.first("cart", "customer_id", me, "goods_id", r.p("goods_id"), "group_buy_goods_id", group, "community_id", r.p("community_id"));
			int held = row == null ? 0 : row.optInt("goods_num");
			int stock = (int) num(good.optString("stock"));
			if (held + n > stock) {
				return error("1", "库存不足，最多还能加入" + Math.max(0, stock - held) + "件");
			}
			if (row == null) {
				store.insert("cart", new JSONObject().put("customer_id", me).put("goods_id", r.p("goods_id")).put("goods_num", String.valueOf(n))
						.put("group_buy_goods_id", group).put("community_id", r.p("community_id")));
			} else {
				row.put("goods_num", String.valueOf(held + n));
			}
			return error("0", "加入购物车成功");
		});

		// ---- nearby shops ----

		api.on("GET", "/1.0/initialCommunity/region", (Req r) -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : store.table("communities")) {
				list.put(new JSONObject().put("id", c.optString("id")).put("communityname", c.optString("communityname")));
			}
			return ApiServer.result("0", "成功", list.length(), "list", list);
		});

		// The categories under parent_id that have a shop serving the community; none is the bare [].
		api.on("GET", "/1.0/shopCategory", (Req r) -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : store.where("shop_categories", "parent_id", r.p("parent_id"))) {
				for (JSONObject shop : store.where("shops", "category_id", c.optString("id"))) {
					if (r.p("community_id").isEmpty() || serves(shop, r.p("community_id"))) {
						list.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")));
						break;
					}
				}
			}
			return list.length() == 0 ? ApiServer.text(200, "[]") : ApiServer.ok(new JSONObject().put("shopcategorys", list));
		});

		// The shops of a kind (type) serving the community, in a category ("0" = all), sorted and paged.
		api.on("GET", "/1.0/shop", (Req r) -> {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject shop : store.table("shops")) {
				if (serves(shop, r.p("community_id")) && (r.p("type").isEmpty() || r.p("type").equals(shop.optString("type")))
						&& (r.p("category_id").equals("0") || r.p("category_id").equals(shop.optString("category_id")))) {
					shops.add(shop);
				}
			}
			// For shops 6 is 评价最好 and 5 最新上架, the other way round from goods.
			sort(shops, r.p("sort").equals("6") ? "5" : r.p("sort").equals("5") ? "6" : r.p("sort"));
			JSONArray list = new JSONArray();
			JSONArray page = ApiServer.page(shops, r.i("page", 1), r.i("pagesize", 10));
			for (int i = 0; i < page.length(); i++) {
				JSONObject shop = page.getJSONObject(i);
				list.put(new JSONObject().put("id", shop.optString("id")).put("name", shop.optString("name"))
						.put("logoImgUrl", url(r, shop.optString("logoImgUrl"))).put("score", shop.optString("score", "0")));
			}
			return ApiServer.ok(new JSONObject().put("total", shops.size()).put("ShopList", list));
		});

		// ---- a shop's page ----

		api.on("GET", "/1.0/shop/(\\d+)", (Req r) -> {
			JSONObject shop = store.first("shops", "id", r.g(1));
			if (shop == null) {
				return ApiServer.result("1", "该商家不存在", 0, null, null);
			}
			JSONObject obj = new JSONObject();
			for (String key : new String[] { "lat", "lng", "desc", "address", "tel", "state", "score", "type", "desc_html" }) {
				obj.put(key, shop.optString(key));
			}
			obj.put("shopName", shop.optString("name")).put("detailImgUrl", url(r, shop.optString("detailImgUrl")))
					.put("logoImgUrl", url(r, shop.optString("logoImgUrl")));
			String me = customerId(r);
			obj.put("is_collect_shop", me != null && store.first("collect_shops", "customer_id", me, "shop_id", shop.optString("id")) != null ? "1" : "0");
			JSONArray notices = new JSONArray();
			for (JSONObject n : store.where("shop_notices", "shop_id", shop.optString("id"))) {
				notices.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title")).put("content", n.optString("content")));
			}
			JSONArray best = new JSONArray();
			JSONArray ids = shop.optJSONArray("best_goods");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject good = store.first("goods", "id", ids.optString(i));
				if (good != null) {
					best.put(new JSONObject().put("id", good.optString("id")).put("name", good.optString("name"))
							.put("customer_price", good.optString("customer_price")).put("goodImgUrl", url(r, good.optString("goodImgUrl"))));
				}
			}
			obj.put("notice", notices).put("bestGoods", best);
			return ApiServer.result("0", "成功", 1, "obj", obj);
		});

		// The shop's goods, best sellers first, in one of its categories when given; paged, total as text.
		api.on("GET", "/1.0/goods/hotGoodsList", (Req r) -> {
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (JSONObject good : store.where("goods", "shop_id", r.p("shop_id"))) {
				if (r.p("shop_goods_category_id").isEmpty() || r.p("shop_goods_category_id").equals(good.optString("shop_goods_category_id"))) {
					goods.add(good);
				}
			}
			sort(goods, "1");
			JSONArray out = new JSONArray();
			JSONArray page = ApiServer.page(goods, r.i("page", 1), r.i("pagesize", 10));
			for (int i = 0; i < page.length(); i++) {
				out.put(row(store, r, page.getJSONObject(i)));
			}
			return ApiServer.ok(new JSONObject().put("total", String.valueOf(goods.size())).put("goods", out));
		});

		api.on("GET", "/1.0/shopGoodsCategory", (Req r) -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : store.where("shop_goods_categories", "shop_id", r.p("shop_id"))) {
				list.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")));
			}
			return ApiServer.result("0", "成功", list.length(), "list", list);
		});

		// Goods whose name holds the text, in the shop when shop_id is sent; paged.
		api.on("POST", "/1.0/goods/searchGoodsByShop", (Req r) -> {
			List<JSONObject> goods = new ArrayList<JSONObject>();
			String text = r.p("searchText").trim();
			for (JSONObject good : store.table("goods")) {
				if (!text.isEmpty() && good.optString("name").contains(text) && (r.p("shop_id").isEmpty() || r.p("shop_id").equals(good.optString("shop_id")))) {
					goods.add(good);
				}
			}
			JSONArray out = new JSONArray();
			JSONArray page = ApiServer.page(goods, r.i("page", 1), r.i("pagesize", 10));
			for (int i = 0; i < page.length(); i++) {
				out.put(row(store, r, page.getJSONObject(i)));
			}
			return ApiServer.ok(new JSONObject().put("total", goods.size()).put("goods", out));
		});

		// Collects the shop, or cancels when it is collected: errorCode 1 collected, 3 cancelled.
		api.on("POST", "/1.0/customerCollectShops", (Req r) -> {
			String me = customerId(r);
			if (me == null || store.first("shops", "id", r.p("shop_id")) == null) {
				return error("2", me == null ? "请先登录" : "该商家不存在");
			}
			JSONObject row = store.first("collect_shops", "customer_id", me, "shop_id", r.p("shop_id"));
			if (row != null) {
				store.remove("collect_shops", row);
				return error("3", "取消收藏成功");
			}
			store.insert("collect_shops", new JSONObject().put("customer_id", me).put("shop_id", r.p("shop_id")));
			return error("1", "收藏成功");
		});

		// ---- a shop's red packets (type 1) and coupons (type 2) ----

		api.on("GET", "/1.0/redPacket/shopPrefer", (Req r) -> {
			JSONArray list = new JSONArray();
			for (JSONObject offer : store.where("shop_prefers", "shop_id", r.p("shop_id"), "type", r.p("type"))) {
				JSONObject item = new JSONObject(offer.toString());
				JSONObject shop = store.first("shops", "id", offer.optString("shop_id"));
				list.put(item.put("shop_name", shop == null ? "" : shop.optString("name")));
			}
			return ApiServer.result("0", "成功", list.length(), "list", list);
		});

		// Claims an offer once per user while any are left: code 0 claimed, 1 refused (with the reason).
		api.on("GET", "/1.0/redPacket/toPrefer", (Req r) -> {
			String me = customerId(r);
			JSONObject offer = store.first("shop_prefers", "id", r.p("id"), "type", r.p("type"));
			if (me == null) {
				return ApiServer.result("1", "请先登录", 0, null, null);
			}
			if (offer == null) {
				return ApiServer.result("1", "该优惠不存在", 0, null, null);
			}
			boolean red = offer.optString("type").equals("1");
			String table = red ? "red_packets" : "coupons";
			if (store.first(table, "customer_id", me, "prefer_id", offer.optString("id")) != null) {
				return ApiServer.result("1", red ? "您已领取过该红包" : "您已领取过该优惠券", 0, null, null);
			}
			if (offer.optInt("quantity") <= 0) {
				return ApiServer.result("1", "已经被领完了", 0, null, null);
			}
			offer.put("quantity", offer.optInt("quantity") - 1);
			JSONObject shop = store.first("shops", "id", offer.optString("shop_id"));
			JSONObject row = new JSONObject().put("customer_id", me).put("prefer_id", offer.optString("id")).put("shop_id", offer.optString("shop_id"))
					.put("shop_name", shop == null ? "" : shop.optString("name")).put("state", "0");
			for (String key : red ? new String[] { "red_name", "red_money", "start_time", "end_time", "remark" }
					: new String[] { "coupon_money", "coupon_rule", "start_time", "end_time", "remark" }) {
				row.put(key, offer.optString(key));
			}
			store.insert(table, row);
			return ApiServer.result("0", "领取成功", 0, null, null);
		});
	}
}
