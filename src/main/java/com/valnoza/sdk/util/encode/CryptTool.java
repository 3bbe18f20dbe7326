/*
 * Produces MD5 signatures as hex text.
 */
package com.valnoza.sdk.util.encode;

import java.security.MessageDigest;

/**
 * 签名工具
 */
public class CryptTool {

	/** UTF-8文本的MD5，小写十六进制 */
	public static String md5Digest(String src) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff makes the byte unsigned before formatting, so byte -1 becomes "ff"
			// and 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
