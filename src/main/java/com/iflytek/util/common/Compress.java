/*
 * Compresses and decompresses byte arrays with GZIP in memory. Either method prints an IOException
 * and returns null, so callers must check for null.
 */
package com.iflytek.util.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩和解压
 */
public class Compress {

	/**
	 * GZIP压缩，失败返回null
	 */
	public static byte[] gZip(byte[] data) {
		byte[] result = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// finish writes the GZIP trailer into bos, and the bytes are taken only after it;
			// reading them earlier would give a truncated stream.
			gzip.finish();
			gzip.close();
			result = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * GZIP解压，失败返回null
	 */
	public static byte[] unGZip(byte[] data) {
		byte[] result = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int num;
			// Reads up to 1024 decompressed bytes at a time until read returns -1. Input that is
			// not GZIP throws IOException in the constructor above and yields null.
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, num);
			}
			result = bos.toByteArray();
			bos.close();
			gzip.close();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
