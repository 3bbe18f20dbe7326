/*
 * Encrypts card data with DES and wraps the ciphertext in Base64.
 */
package com.valnoza.sdk.util.encode;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 卡号、卡密的DES加密
 */
public class DESCoder {

	/** 用订单的deskey做DES加密 */
	public static byte[] desEncrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException if there are fewer.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		// PKCS5 padding always adds 1 to 8 bytes, so a 16-byte card number encrypts to 24 bytes,
		// which encryptBASE64 turns into 32 characters.
		return cipher.doFinal(data);
	}

	public static String encryptBASE64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
