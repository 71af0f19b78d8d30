/*
 * Wraps Android's Base64 with NO_WRAP so that encoded text stays on one line; AESUtil uses it for
 * its ciphertext.
 */
package com.iflytek.util.common;

import android.util.Base64;

/**
 * Base64编解码，不换行
 */
public class HBase64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
