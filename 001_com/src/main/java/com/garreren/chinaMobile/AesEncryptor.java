/*
 * Turns log text into AES ciphertext for the upload. Callers take the one shared instance from
 * getInstance and call encrypt, which builds a fresh Cipher on every call, so calls share no
 * cipher state.
 */
package com.garreren.chinaMobile;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the logs for the upload protocol: AES (ECB, PKCS5 padding) of the UTF-8 text.
 */
public class AesEncryptor {

	/**
	 * These 16 UTF-8 bytes make the cipher AES-128; a key of any length other than 16, 24 or 32
	 * bytes would make init throw.
	 */
	private static final byte[] KEY = "mmsdk.stats.key1".getBytes(StandardCharsets.UTF_8);

	private static AesEncryptor instance;

	/**
	 * Synchronized so that two first callers cannot each create an instance.
	 */
	public static synchronized AesEncryptor getInstance() {
		if (instance == null) {
			instance = new AesEncryptor();
		}
		return instance;
	}

	/**
	 * The output is the UTF-8 length rounded up to the next multiple of 16, and padding is always
	 * added: 20 bytes give 32, and exactly 16 bytes also give 32.
	 */
	public byte[] encrypt(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}
}
