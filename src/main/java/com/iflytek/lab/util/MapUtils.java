/*
 * Joins a map's entries into a query string, optionally ordered by key.
 */
package com.iflytek.lab.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Map转url参数串
 */
public class MapUtils {

	/**
	 * 按Map的遍历顺序转成"k1=v1&k2=v2"，值原样写入（需要URL编码的值由调用方编码），null值写为空串
	 */
	public static String mapToUrlString(Map<String, ?> map) {
		return mapToUrlString(map, false);
	}

	/**
	 * sorted为true时按键名升序排列，结果与Map的遍历顺序无关（用于签名）
	 */
	public static String mapToUrlString(Map<String, ?> map, boolean sorted) {
		// Keys are copied into a list so they can be sorted without touching the map; with sorted,
		// {b=2, a=null} gives "a=&b=2".
		List<String> keys = new ArrayList<String>(map.keySet());
		if (sorted) {
			Collections.sort(keys);
		}
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// The separator goes before every entry except the first, so an empty map yields an
			// empty string.
			if (sb.length() > 0) {
				sb.append("&");
			}
			Object value = map.get(key);
			sb.append(key).append("=").append(value == null ? "" : value.toString());
		}
		return sb.toString();
	}
}
