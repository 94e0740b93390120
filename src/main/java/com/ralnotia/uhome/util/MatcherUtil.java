package com.ralnotia.uhome.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.renrelin.frame.utils.StringUtil;

/**
 * 格式校验与文本转换
 */
public class MatcherUtil {

	/**
	 * 是否为手机号（11位，1开头）
	 */
	public static boolean isMobileNO(String mobile) {
		return StringUtil.Mobile(mobile);
	}

	/**
	 * MD5，32位小写十六进制
	 */
	public static String getMD5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把第一个分隔符换成a，末尾加b，如("2015-06","-","年","月")得"2015年06月"
	 */
	public static String StringReplace(String src, String sep, String a,
			String b) {
		if (src == null) {
			return "";
		}
		int index = src.indexOf(sep);
		if (index < 0) {
			return src;
		}
		return src.substring(0, index) + a
				+ src.substring(index + sep.length()) + b;
	}

	/**
	 * 保留两位小数（四舍五入）
	 */
	public static String ratioTransform2(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(2,
				BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
