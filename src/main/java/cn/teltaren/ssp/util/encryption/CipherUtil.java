/*
 * Provides AES encryption and decryption of short strings to and from Base64 text, plus plain
 * Base64 decoding into bytes or UTF-8 text.
 */
package cn.teltaren.ssp.util.encryption;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地加解密与 H5 数据解码。
 * <p>
 * crypt: AES/ECB/PKCS5Padding with the UTF-8 bytes of the given key (ShareData.HAHAHA from
 * JniKit), used for the password remembered in preferences; ciphertext is Base64 (no wrap).
 * decrypt/decodeBase64: the Base64 payload that web pages pass in qtapp:// URLs.
 */
public class CipherUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * @param mode Cipher.ENCRYPT_MODE (1) returns Base64 ciphertext of data; Cipher.DECRYPT_MODE (2)
	 *             takes Base64 ciphertext and returns the plain text
	 */
	public static String crypt(String data, String key, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes become the AES key directly, so the key must encode to 16, 24 or
		// 32 bytes or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
		}
		// Any mode other than ENCRYPT_MODE takes this path of Base64 decoding, then decrypting.
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF_8);
	}

	/** 解码 H5 传来的 Base64 数据为字符串 */
	public static String decrypt(String base64) {
		// Only Base64 decoding happens here; no key or cipher is involved.
		return new String(decodeBase64(base64.getBytes(UTF_8)), UTF_8);
	}

	public static byte[] decodeBase64(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
