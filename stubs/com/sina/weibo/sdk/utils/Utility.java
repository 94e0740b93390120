/*
 * Stand-in for the Sina Weibo share SDK (sign-in/share service, not on Maven Central as a plain
 * jar): helpers.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	/** A fresh unique id for a shared object. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
