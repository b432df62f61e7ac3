/*
 * Static helpers that run AES over a whole byte array with the key the caller gives, in either
 * direction. toMd5 returns the MD5 digest as 32 lowercase hex characters through Hex.
 */
package com.brivovio.mainmodule.android.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the key given (the register's sec), and MD5 as hex.
 */
public class AESUtils {

	public static byte[] encodeAsByteArray(byte[] data, SecretKeySpec key)
			throws Exception {
		// The bare "AES" string takes the provider's default mode and padding. decodeAsByte uses
		// the same string, so the two directions match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] decodeAsByte(byte[] data, SecretKeySpec key)
			throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static String toMd5(byte[] data) throws Exception {
		return new String(Hex.encodeHex(MessageDigest.getInstance("MD5")
				.digest(data)));
	}
}
