/*
 * Provides AES/ECB/PKCS5 helpers keyed by fixed strings, plus an MD5 hex digest. decryptString
 * decodes text with EncodingUtils and then decrypts it; encryptBytes encodes bytes to text and
 * then encrypts that text; decryptSecret encrypts with a second key and encodes the result. Every
 * AES key passes through buildAesKey, which reorders the four 4-character quarters of the key
 * string. Failures are printed and surface as null bytes or an empty string rather than as
 * exceptions.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件加密 解密取字符串 逻辑
 */
public final class CryptoHelper {
	/** 解密取字符串 秘钥变量 */
	final static String KEY_256 = "Iu[Ki}96TZp]pri/";

	public static String decryptString(final String string) {
		try {

			final byte[] encrypted = EncodingUtils.decode(string);
			final byte[] bytes = aesDecrypt(encrypted, KEY_256);

			// The result is built with the platform default charset; if aesDecrypt returned null
			// this throws the NullPointerException caught below, so bad input yields "".
			return new String(bytes);
		} catch (NullPointerException e) {
			return "";
		}
	}

	/**
	 *
	 * 文件加密逻辑
	 */
	public static byte[] encryptBytes(final byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		// The bytes are encoded to text first, so the ciphertext covers the UTF-8 form of that
		// text, not the raw bytes.
		return aesEncrypt(EncodingUtils.encodeToString(bytes), KEY_256);
	}

	/**
	 * Returns null on any of the caught failures, for example a bad key length or unavailable
	 * cipher.
	 */
	private static byte[] aesEncrypt(final String data, final String key) {
		/*
		 * AES 算法 ,把字符串转换成bytes，对byte数组进行处理。 AES中一组加密解密用相同的密钥，也叫做对称加密算法。
		 * 密码（cipher）对象在加密模式和解密模式中使用 ，具体取决于其初始化的方式。对某些模式（如 CFB
		 * 和 OFB）而言，必须为该方法提供初始化向量（IV）参数。
		 */
		try {
			final byte[] buildAesKey = buildAesKey(key);
			final SecretKeySpec debugKey = new SecretKeySpec(buildAesKey, "AES");

			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			final byte[] bytes = data.getBytes("utf-8");

			cipher.init(Cipher.ENCRYPT_MODE, debugKey);
			return cipher.doFinal(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return null;
	}

	private static byte[] aesDecrypt(final byte[] data, final String key) {
		/* AES Data Decrypter 返回byte数组 */
		try {

			final byte[] buildAesKey = buildAesKey(key);
			final SecretKeySpec debugKey = new SecretKeySpec(buildAesKey, "AES");

			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, debugKey);

			return cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decryptSecret(final String secret) {
		try {
			// Encrypts the input with its own key, then encodes the ciphertext; a
			// NullPointerException along the way yields "".
			final byte[] encrypted = aesEncrypt(secret, "{/TL+/d>V[cx?I_J");
			return new String(EncodingUtils.encode(encrypted));
		} catch (NullPointerException e) {
			return "";
		}
	}

	/** MD5 加密算法 */
	public static String md5Hex(String source) {
		// Null and empty input both give "" without hashing.
		if (TextUtils.isEmpty(source)) {
			return "";
		}

		final StringBuilder sb = new StringBuilder();
		try {
			// 返回实现指定摘要算法的 MessageDigest 对象。
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 使用指定的字节数组更新摘要。
			md.update(source.getBytes());
			for (byte b : md.digest()) {// 使用指定的字节数组对摘要不完整的部分进行最终更新，然后完成摘要计算。
				// Masking maps the signed byte to 0..255, so -1 becomes "ff"; a value like 10
				// gives "a", which is padded to "0a", keeping the digest at 32 hex characters.
				String hex = Integer.toHexString(b & 0xFF); // 将整数部分转换为16进制形式的字符串
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				sb.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The key must be at least 16 characters; the quarters are reordered as 4-7, 0-3, 12-15, 8-11,
	 * so "ABCDEFGHIJKLMNOP" becomes "EFGHABCDMNOPIJKL", which is 16 bytes for ASCII, an AES-128
	 * key.
	 */
	private static byte[] buildAesKey(String key) {
		final StringBuilder sb = new StringBuilder();
		sb.append(key.subSequence(4, 8)).append(key.subSequence(0, 4)).append(key.subSequence(12, 16))
				.append(key.subSequence(8, 12));
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

}
