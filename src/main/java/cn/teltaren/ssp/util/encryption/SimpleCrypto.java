/*
 * Turns a seed string into an AES-128 key and uses it to turn text into an uppercase hex string
 * and back. encrypt goes from text through cipher to toHex, and decrypt reverses it through
 * toByte, cipher and back to text. The key is rebuilt from the seed on every call, so callers keep
 * only the seed.
 */
package cn.teltaren.ssp.util.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以种子串加解密：本地记住的密码（login.xml 的 upwd）经此加密，读取时解密。
 * <p>
 * AES/ECB/PKCS5Padding，密钥为种子 SHA-256 摘要的前 16 字节，密文为十六进制串。
 * 同一种子才能解开。
 */
public class SimpleCrypto {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static final String HEX = "0123456789ABCDEF";

	public static String encrypt(String seed, String cleartext) throws Exception {
		return toHex(cipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes(UTF_8)));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(toByte(encrypted)), UTF_8);
	}

	private static Cipher cipher(String seed, int mode) throws Exception {
		// Hashing turns a seed of any length into 32 bytes, and only bytes 0 to 15 become the key,
		// so the same seed always gives the same key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (byte b : buf) {
			// Each byte becomes two characters, high nibble first, and the 0x0f mask drops sign
			// extension: byte -1 (0xFF) gives "FF", not a negative index.
			result.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
		}
		return result.toString();
	}

	private static byte[] toByte(String hexString) {
		// An odd-length string loses its last character, and a pair that is not hex makes parseInt
		// throw NumberFormatException. Pairs above 127 wrap on the cast, so "FF" = 255 becomes
		// byte -1.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
