/*
 * Null-safe emptiness check for a list of any element type.
 */
package com.iflytek.lab.util;

import java.util.List;

public class ListUtils {

	/**
	 * 是否为null或没有元素
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
