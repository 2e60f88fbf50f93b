/*
 * Decrypts data that was encrypted with the matching RSA private key, using a fixed Base64 X.509
 * public key. The input is split into fixed-size chunks, each chunk is decrypted, and the
 * plaintext bytes are joined. The result is turned into a String and handed to
 * AiBase64Utils.getFromBase64 as the final step.
 */
package com.brivilin.deviceauth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
	/**
	 * 加密算法RSA
	 */
	public static final String KEY_ALGORITHM = "RSA";

	/**
	 * Base64 text of an X.509 SubjectPublicKeyInfo. It is decoded and parsed again on every call,
	 * not cached.
	 */
	private static final String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCi75J8KuWazgetKujXDtntx3iMyvMiy+YXSC0n8pGW882lWAZGzISyZl5/v7GyHY3WbKoopiAqdeTyHo4SmdJmHxWtlH3rL1zXgHTY5vfMmkWb79qr9XApca3WfobyBby3BHQKpR95UKfe4/UGDkLwkr5aj5P/lDCXGeT5+MMwRQIDAQAB";




	/**
	 * Each ciphertext chunk passed to doFinal is at most this many bytes.
	 */
	private static final int decryptBlockSize = 128;


	/**
	 * 公钥解密
	 *
	 * @param data
	 * @return
	 */
	public static String decryptByPublicKey(byte[] data) {
		byte[] keyBytes = AiBase64Utils.decode(publicKeyBase64);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory;
		PublicKey pubKey = null;
		Cipher cipher = null;

		ByteArrayOutputStream arrayOutputStream = null;
		try {
			keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			pubKey = keyFactory.generatePublic(x509KeySpec);
			cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, pubKey);
			// The loop steps offSet by whole blocks. For a 300-byte input it decrypts 128 bytes at
			// 0, 128 bytes at 128 and 44 bytes at 256, then stops when offSet reaches 384. An
			// empty array skips the loop and yields an empty String.
			int inputLen = data.length;
			arrayOutputStream = new ByteArrayOutputStream();
			int offSet = 0;
			byte[] cache;
			int i = 0;
			while (inputLen - offSet > 0) {
				if (inputLen - offSet > decryptBlockSize) {
					cache = cipher.doFinal(data, offSet, decryptBlockSize);
				} else {
					cache = cipher.doFinal(data, offSet, inputLen - offSet);
				}
				arrayOutputStream.write(cache, 0, cache.length);
				i++;
				offSet = i * decryptBlockSize;
			}
			byte[] decryptedData = arrayOutputStream.toByteArray();
			// new String uses the platform default charset to turn the decrypted bytes into text
			// for the Base64 helper.
			return AiBase64Utils.getFromBase64(new String(decryptedData));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} finally {
			try {
				arrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when one of the caught checked exceptions occurred; callers get an empty
		// String instead of an error.
		return "";
	}
}
