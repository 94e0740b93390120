/*
 * Holds the request path constants used to talk to the server. Most are paths beginning with /1.0
 * that are relative to a base address supplied elsewhere. Some end in "?" or "=" so that callers
 * append a query value directly, and two are full absolute URLs. Several constants hold the same
 * path, so the requests they make differ only in method or parameters.
 */
package com.ralnotia.uhome.common;

public class TcAPI {

	/**
	 * NEIGHT_DETAIL and REPORT_TOPIC are the same string; changing one does not change the other.
	 */
	public static final String NEIGHT_DETAIL = "/1.0/topic/complain"; // 投诉建议详情

	public static final String REPORT_TOPIC = "/1.0/topic/complain";// 投诉建议举报
	// 推送
	public static final String MESSGAE_ABOUT_ME = "/1.0/pushMessage/sysMsgCategory"; // 消息关于我
	/**
	 * Same path as MESSGAE_ABOUT_ME, kept as a separate constant for the delete action.
	 */
	public static final String DELETE_MESSGAE_ABOUT_ME = "/1.0/pushMessage/sysMsgCategory";// 消息关于我删除文章
	public static final String NOTICE_TYPE_DELETE = "/1.0/pushMessage/msgCategoryDelete"; // 通知删除整个文章
	public static final String NOTICE_DELETE = "/1.0/pushMessage/msgDelete";
	public static final String PREPARE_PROPERTIES_PAY_FREE = "/1.0/propertyFees";
	public static final String UPDATE_PROPERTIES_STATUS = "/1.0/propertyFees/update";// 更新费用状态
	public static final String BANK_ECARD = "/1.0/oneCart/accountQuery"; // 获取银行卡信息

	public static final String INDEX_MSG_COUNT = "/1.0/pushMessage/msgCount";
	public static final String UPDATE_MESSGAE_STATUS = "/1.0/pushMessage/sysMsg";
	public static final String COMPLAIN_COMMENT = "/1.0/complain/comments"; // 评论投诉
	public static final String REPAIR_COMMENT = "/1.0/repair/comments"; // 评论报修

	// 我的话题
	public static final String MY_TOPIC = "/1.0/topic?user_id=";
	// 我评论的话题
	public static final String MY_FOLLOW_TOPIC = "/1.0/topic/myComment?user_id=";
	// 获取我的分享链接
	public static final String MY_SHARE_LINK = "/1.0/topic/shareLink?id=";

	// 点赞
	public static final String TOPIC_CLICK_GOOD = "/1.0/topic/clickGood";
	// 删除话题
	public static final String DELETE_MY_TOPIC = "/1.0/topic/deleteTopic";
	// 周边团购
	public static final String ARROUND_GROUP = "/1.0/goods/groupGoods";
	/**
	 * The parent_id value is fixed inside the path, so this always queries the same parent
	 * category.
	 */
	public static final String ARROUND_SELLER_CATEGORY = "/1.0/shopCategory?parent_id=24";
	/**
	 * An absolute URL to an external service, not a path relative to the app's own server.
	 */
	public static final String CHARGE_PHONE = "http://op.juhe.cn/ofpay/mobile/onlineorder";// 话费
	public static final String LOGIN = ""; // 登录
	/**
	 * Ends in "=", so the caller must append the community id.
	 */
	public static final String COMMUNITY_TOPIC = "/1.0/topic?community_id="; // 小区话题
	/**
	 * Ends in "?", so the query parameters are appended directly after it.
	 */
	public static final String PROPERTY_PAYMENT = "/1.0/community/payCostList?"; // 物业缴费
	public static final String GET_OWNER_ROOM = "/1.0/customer/roominfo"; // 获取当前业主所在房间信息
	public static final String SHOP_QUALIFIED_FAVOURABLE = "/1.0/redPacket/effectPrefer";// 获取当前门店的优惠信息
	public static final String OWNER_GET_COUPON = "/1.0/redPacket/toPrefer?"; // 业主领取预定红包
	/**
	 * An absolute HTTPS address with an explicit port; the buyer id is appended after "=".
	 */
	public static final String CARD_WEBVIEW = "https://203.0.113.5:443/hs/main.jsp?buyer_id="; // 业主获取银行卡信息 web_view
	public static final String CALLER = "/1.0/caller";

	public static final String NEIGHBOR_TOPIC_TYPE = "/1.0/topicCategory?";// 获取周边动向或者通知公告的话题分类
	public static final String NEIGHBOR_NOTICE_DETAIL = "/1.0/topicCategory/topicNews?news_id=";// 通知公告详情
	public static final String GET_INVITE_INFO = "/1.0/invite/";// 获取邀请码信息

	public static final String APPLY_CERTIFICATION = "/1.0/customer/applyCertification";// 选定小区进行认证

	public static final String POSITIONTING_CITY = "/1.0/initialCommunity/searchBySurroundingAddress";// 根据地址获取所在城市
	public static final String COMMUNITY_CITY = "/1.0/region/cityList"; // 获取城市列表
	public static final String PHONE_SHARE = "/1.0/goods/phoneShareList";// 获取手机分享列表
	/**
	 * Same path as ADD_ROOM; the two differ only in how the caller sends the request.
	 */
	public static final String GET_ROOM = "/1.0/customerRoomRelation";// 根据业主ID
																	  // 获取所有房间列表
	public static final String ADD_ROOM = "/1.0/customerRoomRelation";// 添加房间&新房认证
	/**
	 * Updates go to a separate /update sub-path rather than reusing the shared room path.
	 */
	public static final String UPDATE_ROOM = "/1.0/customerRoomRelation/update"; // 修改房间信息
	public static final String ROOM_APPLY_CERTIFICATION = "/1.0/customerRoomRelation/applyCertification";// 根据房间进行认证
	public static final String ALL_ROOM = "/1.0/customerCertification/roomInfo";// 列出房间列表
																				 // 用于认证房间

	public static final String SHOP_DETAIL = "/1.0/shop/";

	
}
