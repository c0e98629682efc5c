package com.galvario.saimogroup.contacts;

import java.security.MessageDigest;

/**
 * @ClassName Encry
 * @Description 加密: MD5
 */
public class Encry {
	// 小写十六进制 MD5 (UTF-8)
	public static String MD5(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
