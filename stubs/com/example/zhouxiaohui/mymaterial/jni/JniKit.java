/*
 * Stand-in for the native JniKit library (libjnikit, loaded through System.loadLibrary), which
 * no registry serves and whose native code is not in the project; only the members this app calls.
 */
package com.example.zhouxiaohui.mymaterial.jni;

/**
 * Plain Java in place of the native method. The app reads the key once into ShareData.HAHAHA and
 * uses it to encrypt and decrypt the remembered password (PasswordCipher, CipherUtil).
 */
public class JniKit {

    /**
     * Fixed development key: 24 ASCII characters, so it serves as a DES (first 8 bytes),
     * DESede (24 bytes) or AES-192 key alike. Passwords remembered with the real key cannot be
     * read back with it.
     */
    private static final String DEV_KEY = "xxtDevLocalKey2024abcdef";

    public static String getHAHAHA() {
        return DEV_KEY;
    }
}
