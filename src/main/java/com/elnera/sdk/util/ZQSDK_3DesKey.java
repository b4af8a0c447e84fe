/*
 * Encrypts a string with Triple DES under a fixed built-in key and returns it as Base64 without
 * line breaks, and reverses that. Both methods build a fresh Cipher through cipher(mode) on each
 * call, so no cipher state is shared between calls.
 */
package com.elnera.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用的 3DES 加解密
 */
public class ZQSDK_3DesKey {
	private static final byte[] KEY = "elnera-sdk-password-key!".getBytes(StandardCharsets.UTF_8);

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
		return cipher;
	}

	public static String DES3_encrypt(String plain) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String DES3_decrypt(String encrypted) {
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
			return new String(data, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Bad Base64, or a ciphertext that fails to decrypt or unpad, yields an empty string
			// rather than an exception.
			return "";
		}
	}
}
