package com.evravan.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key made from the first 16 bytes of the SHA-256 of the key text.
 */
public class aes {

	private static SecretKeySpec key;

	public static void crypto(String keyText) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (Exception e) {
			key = null;
		}
	}

	public static String encryptAsBase64(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return android.util.Base64.encodeToString(cipher.doFinal(data), android.util.Base64.NO_WRAP);
	}
}
