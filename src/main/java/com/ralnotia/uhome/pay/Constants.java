/*
 * Holds the WeChat Pay app id, partner id and package value as constants.
 */
package com.ralnotia.uhome.pay;

public class Constants {
	
	// 微信支付需要用到的AppId、PartnerId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String PARTNERID = "YOUR_WECHAT_PARTNER_ID";
	public static final String PACKAGE = "Sign=WXPay";
	
}
