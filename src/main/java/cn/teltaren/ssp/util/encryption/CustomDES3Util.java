/*
 * Encrypts and decrypts strings with Triple DES in CBC mode and carries the ciphertext as Base64
 * text. Every call builds a fresh Cipher from the class's fixed key and vector.
 */
package cn.teltaren.ssp.util.encryption;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 加解密：本地保存的登录账号（login.xml 的 uname）经此加密，读取时解密。
 * <p>
 * DESede/CBC/PKCS5Padding，24 字节密钥与 8 字节向量为应用内固定值，密文为 Base64（无换行）。
 */
public class CustomDES3Util {

	private static final String SECRET_KEY = "tlrXxtLocalAccountKey024";

	private static final String IV = "01234567";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** 加密 */
	public static String encode(String plainText) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(UTF_8)),
				Base64.NO_WRAP);
	}

	/** 解密 */
	public static String decode(String encryptText) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT)),
				UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		// DESedeKeySpec uses the first 24 key bytes and throws if fewer are given.
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(UTF_8));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// The vector must be 8 bytes, one DES block.
		cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(spec),
				new IvParameterSpec(IV.getBytes(UTF_8)));
		return cipher;
	}
}
