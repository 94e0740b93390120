/*
 * Lenient string helpers: blank checks, number parsing that falls back to zero instead of
 * throwing, BigDecimal-based addition and rounding, and regex checks for email and mobile formats.
 */
package com.renrelin.frame.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 字符串与数值转换工具
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * null、空串或只有空白都算空
	 */
	public static boolean isEmpty(String str) {
		// trim drops leading and trailing whitespace, so a string of spaces counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 转换失败（null、空串、非数字）返回0
	 */
	public static int toInt(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			try {
				// Decimal text falls back to Double parsing and is truncated toward zero, so
				// "12.7" gives 12; "2147483648" overflows parseInt, and the cast clamps it to
				// Integer.MAX_VALUE.
				return (int) Double.parseDouble(str.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public static float toFloat(String str) {
		if (isEmpty(str)) {
			return 0f;
		}
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	public static double toDouble(String str) {
		if (isEmpty(str)) {
			return 0d;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	/**
	 * 精确加法，避免0.1+0.2之类的浮点误差
	 */
	public static double add(double v1, double v2) {
		// Going through Double.toString keeps the short decimal form: 1.1 + 2.2 gives 3.3 here,
		// not 3.3000000000000003.
		return new BigDecimal(Double.toString(v1)).add(
				new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 四舍五入保留scale位小数
	 */
	public static double round(double value, int scale) {
		// A negative scale is treated as 0, so round(2.5, -1) gives 3.0.
		if (scale < 0) {
			scale = 0;
		}
		// Building from the string keeps 2.675 as written, so HALF_UP to two places gives 2.68,
		// whereas new BigDecimal(2.675) would hold a value just below it.
		return new BigDecimal(Double.toString(value)).setScale(scale,
				RoundingMode.HALF_UP).doubleValue();
	}

	public static boolean Email(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean Mobile(String str) {
		// Input is trimmed first; the pattern requires exactly 11 digits, a leading 1, and a
		// second digit from 3 to 9.
		return str != null && MOBILE.matcher(str.trim()).matches();
	}
}
