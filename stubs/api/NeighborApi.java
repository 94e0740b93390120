package api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiServer.Req;
import api.ApiServer.Resp;

/**
 * The backend stand-in's neighbour endpoints (邻里): topic categories, topics of a community with their photos,
 * comments and replies, praise (once per customer), reports, deletion, and the shared topic's web page.
 * Tables: topic_categories (seeded), topics {customer_id, community_id, category_id, subject, images: [paths],
 * create_time}, topic_comments {topic_id, pid, customer_id, content, create_time}, topic_praises,
 * topic_complaints, topic_bans {customer_id, lan, start_time, end_time}; photos in Store.keepUpload.
 */
public class NeighborApi {

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String name(JSONObject customer) {
		if (customer == null) {
			return "";
		}
		String nick = customer.optString("nickname");
		return nick.isEmpty() ? customer.optString("username") : nick;
	}

	/** A comment or reply as CommunityTopic's TopicModel reads it: a reply names its writer in replyUser*. */
	static JSONObject comment(Store store, JSONObject row) throws Exception {
		JSONObject writer = store.first("customers", "id", row.optString("customer_id"));
		JSONObject out = new JSONObject().put("comment_id", row.getString("id")).put("replytime", row.optString("create_time"));
		JSONObject parent = store.first("topic_comments", "id", row.optString("pid"));
		if (parent == null) {
			return out.put("type", "1").put("userId", row.optString("customer_id")).put("userName", name(writer))
					.put("userPublishContent", row.optString("content")).put("replyUserId", "").put("replyUserFullName", "")
					.put("replyContent", "");
		}
		JSONObject to = store.first("customers", "id", parent.optString("customer_id"));
		return out.put("type", "2").put("userId", parent.optString("customer_id")).put("userName", name(to))
				.put("userPublishContent", parent.optString("content")).put("replyUserId", row.optString("customer_id"))
				.put("replyUserFullName", name(writer)).put("replyContent", row.optString("content"));
	}

	/** A topic as CommunityTopic reads it, with one page of its comments (newest first). */
	static JSONObject topic(Req r, JSONObject row, int page, int size) throws Exception {
		Store store = r.store;
		JSONObject owner = store.first("customers", "id", row.optString("customer_id"));
		JSONArray images = new JSONArray();
		JSONArray paths = row.optJSONArray("images");
		for (int i = 0; paths != null && i < paths.length(); i++) {
			images.put(r.base + paths.getString(i));
		}
		List<JSONObject> comments = store.where("topic_comments", "topic_id", row.getString("id"));
		JSONArray page1 = ApiServer.page(comments, page, size);
		for (int i = 0; i < page1.length(); i++) {
			page1.put(i, comment(store, page1.getJSONObject(i)));
		}
		String photo = owner == null ? "" : owner.optString("portraitUrl");
		return new JSONObject().put("id", row.getString("id")).put("userId", row.optString("customer_id"))
				.put("ownername", name(owner)).put("ownerAlias", name(owner)).put("ownerTitle", "")
				.put("ownerPhoto", photo.startsWith("/") ? r.base + photo : photo).put("createDate", row.optString("create_time"))
				.put("ownertopicontent", row.optString("subject")).put("images", images).put("commentLists", page1)
				.put("commentNum", String.valueOf(comments.size()))
				.put("praiseNum", String.valueOf(store.where("topic_praises", "topic_id", row.getString("id")).size()))
				.put("categroy_id", row.optString("category_id")).put("community_id", row.optString("community_id"));
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void register(ApiServer api) {
		final Store store = api.store;

		api.on("GET", "/1.0/topicCategory", (Req r) -> {
			return ApiServer.result("0", "成功", store.table("topic_categories").size(), "obj",
					new JSONObject().put("categoryLists", new JSONArray(store.table("topic_categories"))));
		});

		// The community's topics of one category, newest first, each with its newest comments.
		api.on("GET", "/1.0/topic", (Req r) -> {
			List<JSONObject> rows = store.where("topics", "community_id", r.p("community_id"), "category_id", r.p("category_id"));
			JSONArray list = ApiServer.page(rows, r.i("subject_page", 1), r.i("subject_pagesize", 10));
			for (int i = 0; i < list.length(); i++) {
				list.put(i, topic(r, list.getJSONObject(i), 1, r.i("comment_pagesize", 3)));
			}
			return ApiServer.result("0", "成功", rows.size(), "list", list);
		});

		// Publishing: text and the photos upload_file1..total, unless the customer is banned from posting now.
		api.on("POST", "/1.0/topic", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			String time = now();
			for (JSONObject ban : store.where("topic_bans", "customer_id", me.getString("id"))) {
				if (ban.optString("start_time").compareTo(time) <= 0 && time.compareTo(ban.optString("end_time")) <= 0) {
					return ApiServer.result("1", "禁言中", 0, "obj", ban);
				}
			}
			JSONArray images = new JSONArray();
			for (int i = 1; i <= r.i("total", 0); i++) {
				byte[] file = r.files.get("upload_file" + i);
				if (file != null && file.length > 0) {
					images.put(store.keepUpload("/upload/topic/", file));
				}
			}
			if (r.p("subject").trim().isEmpty() && images.length() == 0) {
				return ApiServer.result("2", "请添加文字或图片", 0, null, null);
			}
			JSONObject topic = store.insert("topics", new JSONObject().put("customer_id", me.getString("id"))
					.put("community_id", r.p("community_id")).put("category_id", r.p("category_id"))
					.put("subject", r.p("subject")).put("images", images).put("create_time", time));
			return ApiServer.result("0", "发表成功", 0, "obj", new JSONObject().put("id", topic.getString("id")));
		});

		// The page a shared link opens.
		api.on("GET", "/1.0/topic/shareLink", (Req r) -> {
			JSONObject row = store.first("topics", "id", r.p("id"));
			StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>优享家·邻里</title></head><body>");
			if (row == null) {
				page.append("<p>该话题已删除</p></body></html>");
				return new Resp(404, "text/html;charset=UTF-8", page.toString().getBytes("UTF-8"));
			}
			JSONObject t = topic(r, row, 1, 20);
			page.append("<h3>").append(html(t.getString("ownername"))).append("</h3><p>").append(html(t.getString("createDate")))
					.append("</p><p>").append(html(t.getString("ownertopicontent"))).append("</p>");
			for (int i = 0; i < t.getJSONArray("images").length(); i++) {
				page.append("<img src=\"").append(html(t.getJSONArray("images").getString(i))).append("\" width=\"100%\">");
			}
			page.append("<p>赞 ").append(t.getString("praiseNum")).append(" · 评论 ").append(t.getString("commentNum")).append("</p>");
			for (int i = 0; i < t.getJSONArray("commentLists").length(); i++) {
				JSONObject c = t.getJSONArray("commentLists").getJSONObject(i);
				page.append("<p>").append(html(c.getString("type").equals("1") ? c.getString("userName") + "：" + c.getString("userPublishContent")
						: c.getString("replyUserFullName") + " 回复 " + c.getString("userName") + "：" + c.getString("replyContent"))).append("</p>");
			}
			return new Resp(200, "text/html;charset=UTF-8", page.append("</body></html>").toString().getBytes("UTF-8"));
		});

		api.on("GET", "/1.0/topic/deleteTopic", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject row = store.first("topics", "id", r.p("id"));
			if (row == null) {
				return ApiServer.result("2", "话题不存在", 0, null, null);
			}
			if (me == null || !me.getString("id").equals(row.optString("customer_id"))) {
				return ApiServer.result("2", "只能删除自己的话题", 0, null, null);
			}
			store.remove("topics", row);
			for (JSONObject c : store.where("topic_comments", "topic_id", row.getString("id"))) {
				store.remove("topic_comments", c);
			}
			return ApiServer.result("0", "删除成功", 0, null, null);
		});

		// Praise counts once per customer; the answer is the topic's count either way.
		api.on("POST", "/1.0/topic/clickGood", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			if (store.first("topics", "id", r.p("id")) == null) {
				return ApiServer.result("2", "话题不存在", 0, "obj", new JSONObject().put("good_num", 0));
			}
			boolean first = store.first("topic_praises", "topic_id", r.p("id"), "customer_id", me.getString("id")) == null;
			if (first) {
				store.table("topic_praises").add(new JSONObject().put("topic_id", r.p("id")).put("customer_id", me.getString("id")));
			}
			int num = store.where("topic_praises", "topic_id", r.p("id")).size();
			return ApiServer.result(first ? "0" : "1", first ? "成功" : "已赞过", 0, "obj", new JSONObject().put("good_num", num));
		});

		api.on("POST", "/1.0/topic/complain", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			if (store.first("topics", "id", r.p("topic_id")) == null || r.p("content").trim().isEmpty()) {
				return ApiServer.result("1", "举报失败", 0, null, null);
			}
			store.insert("topic_complaints", new JSONObject().put("topic_id", r.p("topic_id")).put("customer_id", me.getString("id"))
					.put("content", r.p("content")).put("create_time", now()));
			return ApiServer.result("0", "举报成功", 0, null, null);
		});

		// A comment on the topic (comment_pid "0") or a reply to one of its comments.
		api.on("POST", "/1.0/topic/comment", (Req r) -> {
			JSONObject me = r.customer();
			if (me == null) {
				return ApiServer.fail(401, "请先登录");
			}
			if (store.first("topics", "id", r.p("topic_id")) == null) {
				return ApiServer.fail(404, "话题不存在");
			}
			String pid = r.p("comment_pid").isEmpty() ? "0" : r.p("comment_pid");
			if (!pid.equals("0") && store.first("topic_comments", "id", pid, "topic_id", r.p("topic_id")) == null) {
				return ApiServer.fail(404, "评论不存在");
			}
			if (r.p("content").trim().isEmpty()) {
				return ApiServer.fail(400, "请输入内容");
			}
			JSONObject row = store.insert("topic_comments", new JSONObject().put("topic_id", r.p("topic_id")).put("pid", pid)
					.put("customer_id", me.getString("id")).put("content", r.p("content").trim()).put("create_time", now()));
			return ApiServer.result("0", "评论成功", 0, "obj", comment(store, row));
		});

		// Deletes one's own comment with the replies to it.
		api.on("POST", "/1.0/topic/deleteComment", (Req r) -> {
			JSONObject me = r.customer();
			JSONObject row = store.first("topic_comments", "id", r.p("comment_id"));
			if (row == null) {
				return ApiServer.fail(404, "评论不存在");
			}
			if (me == null || !me.getString("id").equals(row.optString("customer_id"))) {
				return ApiServer.fail(403, "只能删除自己的评论");
			}
			store.remove("topic_comments", row);
			for (JSONObject reply : new ArrayList<JSONObject>(store.where("topic_comments", "pid", row.getString("id")))) {
				store.remove("topic_comments", reply);
			}
			return ApiServer.result("0", "删除成功", 0, null, null);
		});

		// One topic with a page of its comments; totalSize is the comment count.
		api.on("GET", "/1.0/topic/([^/]+)", (Req r) -> {
			JSONObject row = store.first("topics", "id", r.g(1));
			if (row == null) {
				return ApiServer.result("2", "话题不存在", 0, null, null);
			}
			int total = store.where("topic_comments", "topic_id", row.getString("id")).size();
			return ApiServer.result("0", "成功", total, "obj", topic(r, row, r.i("page", 1), r.i("pagesize", 10)));
		});
	}
}
