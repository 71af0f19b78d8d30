/*
 * Parses pairs of hex digits into bytes, so "A5" gives 0xA5 (-91); a trailing odd digit is ignored
 * and a non-hex digit throws NumberFormatException.
 */
package com.iflytek.util.common;

/**
 * 进行字符串转换处理
 */
public class StringConverEngine {

	/**
	 * 将十六进制表示的字符串转换为字节数组
	 */
	public static byte[] hexStringToByte(String hex) {
		int len = (hex.length() / 2);
		byte[] b = new byte[len];
		byte high = 0;
		byte low = 0;
		for (int i = 0; i < len; i++) {
			high = (byte) (Byte.parseByte(hex.substring(i * 2, i * 2 + 1), 16) << 4);
			low = (byte) Byte.parseByte(hex.substring(i * 2 + 1, i * 2 + 2), 16);
			b[i] = (byte) (high | low);
		}
		return b;
	}

}
