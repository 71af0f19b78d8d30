/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding. encrypt turns UTF-8 text
 * into Base64 ciphertext through HBase64, decrypt reverses that, and both build their key with
 * getKey.
 */
package com.iflytek.util.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文本AES加解密（AES/ECB/PKCS5Padding），密文为Base64文本。
 * 密钥取key的UTF-8字节，按16字节（128位）截断或补0。
 */
public class AESUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final int KEY_LENGTH = 16;

	/**
	 * 加密文本，返回Base64密文
	 */
	public static String encrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		return HBase64.encode(cipher.doFinal(data.getBytes("UTF-8")));
	}

	/**
	 * 解密Base64密文，返回文本
	 */
	public static String decrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		return new String(cipher.doFinal(HBase64.decode(data)), "UTF-8");
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		byte[] keyBytes = new byte[KEY_LENGTH];
		byte[] src = key.getBytes("UTF-8");
		// A 5-byte UTF-8 key fills bytes 0-4 and leaves bytes 5-15 zero. A 20-byte key keeps only
		// its first 16 bytes, so keys that share a 16-byte prefix give the same cipher.
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, KEY_LENGTH));
		return new SecretKeySpec(keyBytes, "AES");
	}
}
