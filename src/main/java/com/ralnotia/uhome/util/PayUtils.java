package com.ralnotia.uhome.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付：由订单信息拼出支付串，在后台线程交给支付宝客户端（PayTask），
 * 仅在支付成功时于主线程回调 PayComplementListener；取消或失败只提示。
 */
public class PayUtils {

	/**
	 * 支付成功回调
	 */
	public interface PayComplementListener {
		void onComplement();
	}

	private final Activity activity;

	private PayUtils(Activity activity) {
		this.activity = activity;
	}

	public static PayUtils getInstance(Activity activity) {
		return new PayUtils(activity);
	}

	/**
	 * @param subject    商品名称
	 * @param body       商品详情
	 * @param notifyUrl  服务器异步通知地址
	 * @param outTradeNo 商户订单号
	 * @param totalFee   金额（元）
	 */
	public void aLiPay(String subject, String body, String notifyUrl, String outTradeNo,
			String totalFee, final PayComplementListener listener) {
		final String orderInfo = "out_trade_no=" + encode(outTradeNo) + "&subject=" + encode(subject)
				+ "&body=" + encode(body) + "&total_fee=" + encode(totalFee)
				+ "&notify_url=" + encode(notifyUrl);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String status = new PayTask(activity).pay(orderInfo);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (PayTask.STATUS_SUCCESS.equals(status)) {
							if (listener != null) {
								listener.onComplement();
							}
						} else if (PayTask.STATUS_CANCEL.equals(status)) {
							ToastUtils.showShort(activity, "用户取消了支付");
						} else {
							ToastUtils.showShort(activity, "支付失败！");
						}
					}
				});
			}
		}).start();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
