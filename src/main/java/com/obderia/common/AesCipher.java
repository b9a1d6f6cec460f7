/*
 * Derives a fixed AES-128 key and IV from the SHA-256 hash of a constant string. It uses them to
 * turn text into Base64 ciphertext and back. Both directions rebuild the same cipher setup, so
 * decryptAES reverses encryptAES across app runs.
 */
package com.obderia.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Encrypts the passwords kept in the preferences (AES/CBC, Base64 text)
public class AesCipher
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String SEED = "com.obderia.wecontacts.preferences";

	private static Cipher getCipher(int mode) throws Exception
	{
		// The 32-byte hash is split: bytes 0 to 15 become the key and bytes 16 to 31 the IV.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes(StandardCharsets.UTF_8));
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(hash, 0, key, 0, 16);
		System.arraycopy(hash, 16, iv, 0, 16);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public static String encryptAES(String text) throws Exception
	{
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decryptAES(String text) throws Exception
	{
		// Throws if the input is not valid Base64 or does not decrypt to correctly padded blocks;
		// the exception reaches the caller.
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
