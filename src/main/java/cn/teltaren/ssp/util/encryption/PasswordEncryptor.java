/*
 * Encrypts outgoing strings and decrypts server-issued ones with one fixed AES key, and the two
 * methods are exact inverses: encrypt takes text to UTF-8 bytes, then to the cipher, then to
 * single-line Base64, and decrypt runs the same steps backwards. Each call builds its own Cipher,
 * so the two methods share no cipher state.
 */
package cn.teltaren.ssp.util.encryption;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器约定的加解密：登录名、密码、验证码、postKey 请求体、网页 token 参数都经此加密，
 * 服务器返回的 authToken 经此解密。
 * <p>
 * AES/ECB/PKCS5Padding，密钥为 {@link #KEY} 的 UTF-8 字节（16 字节，AES-128），
 * 密文以标准 Base64（无换行）传输；服务器端用同一密钥解密、加密。
 */
public class PasswordEncryptor {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/** Shared with the server: it decrypts the request fields and encrypts authToken with it. */
	private static final String KEY = "tlrXxtPostKey016";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
		// A null plain throws NullPointerException here, and an empty string still yields one
		// 16-byte padded block, which is 24 Base64 characters.
		byte[] encrypted = cipher.doFinal(plain.getBytes(UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decrypt(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
		// Base64.DEFAULT also reads the NO_WRAP text that encrypt produces. Input that does not
		// decode to whole 16-byte blocks makes doFinal throw.
		byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
		return new String(plain, UTF_8);
	}
}
