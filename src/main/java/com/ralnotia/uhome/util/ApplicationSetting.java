package com.ralnotia.uhome.util;

/**
 * 应用配置
 */
public class ApplicationSetting {

	/**
	 * 服务器地址（末尾不带"/"）。取系统属性 uhome.api.url，没有时指向本机；
	 * 不是常量，测试可把它指向自己的服务。
	 */
	public static String API_URL = System.getProperty("uhome.api.url",
			"http://127.0.0.1:8080");

	/** 支付宝订单标题前缀（测试环境填"测试"） */
	public static final String CESHI = "";

	/** 物业管理费的收费项目名称，缴费明细里排在最前 */
	public static final String KEYJIAOFEI = "物业管理费";

	/** 未选择房产时使用的默认小区id */
	public static final String defaultcommunity_id = "1";
}
