package com.renrelin.frame.image.core;

import java.util.ArrayList;
import java.util.List;

public class Arrays {

	/**
	 * 数组转成可增删的List
	 */
	public static <T> List<T> asList(T... array) {
		List<T> list = new ArrayList<T>(array == null ? 0 : array.length);
		if (array != null) {
			for (T t : array) {
				list.add(t);
			}
		}
		return list;
	}
}
