/*
 * Computes MD5 digests of a file's contents or of a string's bytes and renders them as 32
 * uppercase hex characters through one shared byte-to-hex conversion. The file variant reads in
 * chunks and returns null on any failure.
 */
package com.iflytek.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5生成工具
 */
public class MD5Util {
	/**
	 * Indexed by a nibble value from 0 to 15, so output letters are uppercase.
	 */
	static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 把byte数组转成16进制字符串表示格式
	 * @param bytes byte数组
	 * @return byte数组的字符串表示格式
	 */
	private static String byteToHexString(byte[] bytes) {
		char[] buff = new char[bytes.length * 2];
		for (int i = 0, j = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			// The byte is sign-extended to int, but masking after the shift keeps only its high
			// nibble: byte 0xAB (-85) gives 0xA here and 0xB on the next line, producing "AB".
			buff[j++] = hexDigits[b >>> 4 & 0xf];
			buff[j++] = hexDigits[b & 0xf];
		}
		return new String(buff);
	}

	/**
	 * 获得文件的MD5字符串
	 * @param file 文件
	 * @return 文件的MD5字符串
	 */
	public static String getMD5(File file) {
        String md5 = null;
        FileInputStream fis = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			byte[] buffer = new byte[2048];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			
			byte[] digestBytes = md.digest();
			md5 = byteToHexString(digestBytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return md5;
	}

	/**
	 * 获得字符串的MD5字符串
	 * @param str 字符串
	 * @return 字符串的MD5字符串
	 */
	public static String getMD5(String str) {
		// getBytes uses the platform default charset, so a non-ASCII string can hash differently
		// on platforms with different defaults.
		byte[] buff = str.getBytes();
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(buff);
		return byteToHexString(md.digest());
	}

}
