/*
 * Holds shared constants: labels for return and exchange states, the GoodState and OrderState
 * enums, and betweenHour, which counts whole hours from a "yyyy-MM-dd HH:mm:ss" timestamp to now.
 */
package com.ralnotia.uhome.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {

	/**
	 * Same eleven entries in the same order as GoodState, so array position i lines up with
	 * GoodState ordinal i.
	 */
	public static String[] goodStateArray = new String[] {
			"退换货", "申请退货",
			"拒绝退货",
			"同意退货,等待买家发货",
			"卖家收货,等待平台退款", "退款成功",
			"申请换货", "拒绝换货",
			"同意换货,等待买家发货",
			"卖家收货且已发新货", "换货成功" };


	public static  long betweenHour(String endTime) {
		long time = 0;
		try {
			SimpleDateFormat dfs = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date begin = new Date();
			// Parsed in the device's default time zone; an unparsable string is caught below and
			// the method returns 0.
			Date end = dfs.parse(endTime);
			long between = (begin.getTime() - end.getTime()) / 1000;// 除以1000是为了转换成秒

			long day1 = between / (24 * 3600);
			long hour1 = between % (24 * 3600) / 3600;
			long minute1 = between % 3600 / 60;
			long second1 = between % 60;

			 System.out.println("" + day1 + "天" + hour1 + "小时" + minute1 + "分"
			 + second1 + "秒");
			time = hour1;
			// For past times this equals between / 3600: 90000 s gives day1 1 and hour1 1, so 25.
			// A future endTime leaves day1 at 0 or below and returns hour1 alone, e.g. -7200 s
			// gives -2.
			if (day1 >= 1) {
				time = day1 * 24 + hour1;
			}

		} catch (ParseException e) {

		}
		;
		return time;
	}

	public static enum GoodState {
		退换货, 申请退货, 拒绝退货, 同意退货且等待买家发货, 卖家收货且等待平台退款, 退款成功, 申请换货, 拒绝换货, 同意换货且等待买家发货, 卖家收货且已发新货, 换货成功
	}

	private static final String URL = "[a-zA-z]+://[^s]*";

	public static enum OrderState {
		/** 未付款 */
		未付款,
		/** 待发货 */
		待发货,
		/** 待收货 */
		待收货,
		/** 未评价 */
		未评价,
		/** 已评价 已备货 */
		已评价,
		已备货,
		/** 交易成功 */
		交易成功,
		/** 待退款 */
		待退款,
		/** 已取消订单 */
		已取消订单,
		/** 已退款 */
		已退款,
		/** 手机端成功_后台未被回调 */
	    手机端成功_后台未被回调
	}

}
