/*
 * Encrypts UTF-8 text to uppercase hex and decrypts raw bytes back to text, both with a cipher
 * built from a hex key by getKey. getDecrypt takes raw bytes, so hex produced by getEncrypt must
 * be converted back to bytes before decrypting.
 */
package com.iflytek.util.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/ECB/PKCS5Padding）。key为十六进制字符串（如MD5值），转成字节后作为密钥，
 * 32位十六进制即128位密钥。
 */
public class AES {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 加密UTF-8文本，返回十六进制密文
	 */
	public static String getEncrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		return byteToHexString(encrypted);
	}

	/**
	 * 解密，返回UTF-8文本
	 */
	public static String getDecrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		byte[] decrypted = cipher.doFinal(data);
		return new String(decrypted, "UTF-8");
	}

	private static SecretKeySpec getKey(String key) {
		// The key length after hex conversion sets the AES size: 32 hex characters give 16 bytes.
		// A result that is not 16, 24 or 32 bytes makes cipher init throw.
		return new SecretKeySpec(StringConverEngine.hexStringToByte(key), "AES");
	}

	private static String byteToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff maps a negative byte into 0 to 255, so -1 becomes "ff" rather than
			// "ffffffff". Single hex digits get a leading zero so every byte takes two characters.
			String hex = Integer.toHexString(bytes[i] & 0xff);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}
}
