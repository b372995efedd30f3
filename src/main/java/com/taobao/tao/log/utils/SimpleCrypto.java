/*
 * Encrypts strings to Base64 text and decrypts them back with AES/CBC/PKCS5Padding, keyed by a
 * seed string. Both methods derive the same value from the first 16 characters of HashUtils' MD5
 * hash of the seed and use it as both key and IV. A string encrypted with one seed therefore
 * decrypts only with that same seed.
 */
package com.taobao.tao.log.utils;

import com.taobao.android.tlog.protocol.utils.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
	public static String decrypt(String encryptedStr, String seedValue) {
		String skey = HashUtils.hash(seedValue, "MD5");
		// Sixteen characters give a 128-bit key and a 16-byte IV when each character encodes to
		// one byte.
		skey = skey.substring(0, 16);
		SecretKeySpec secretKey = new SecretKeySpec(skey.getBytes(),"AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,secretKey,new IvParameterSpec(skey.getBytes()));
			// Reverses encrypt: Base64-decode first, then decrypt; any exception on the way, such
			// as a padding error from a wrong seed, yields null.
			byte[] decryptedData = cipher.doFinal(Base64.decode(encryptedStr));
			return new String(decryptedData,"UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String encrypt(String str, String seedValue) {
		String skey = HashUtils.hash(seedValue, "MD5");
		skey = skey.substring(0, 16);
		try {
			SecretKeySpec secretKey = new SecretKeySpec(skey.getBytes(),"AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey,new IvParameterSpec(skey.getBytes()));
			// Text is encoded as UTF-8, matching the charset decrypt uses to rebuild the string.
			byte[] encrypted = cipher.doFinal(str.toString().getBytes("UTF-8"));
			return Base64.encodeBase64String(encrypted);
		} catch (Exception e) {
			return Base64.encodeBase64String("I'm wrong!".getBytes());
		}
	}
}
