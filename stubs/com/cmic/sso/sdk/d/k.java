/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digest. */
public class k {

    /** MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String a(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return hex(digest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
