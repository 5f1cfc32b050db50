package com.minelor.engine.utils.network;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NetUtils {
	/**
	 * The protocol's default AES key (placeholder).
	 */
	private static final byte[] AES_DEFAULT_KEY = new byte[16];

	/**
	 * Lowercase hex MD5 of the UTF-8 text.
	 */
	public static String md5Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Decrypts a body under the default key (AES/ECB/PKCS5Padding) into UTF-8 text.
	 */
	public static String aesDefaultDecrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_DEFAULT_KEY, "AES"));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
