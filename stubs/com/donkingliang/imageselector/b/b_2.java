/*
 * Stand-in for ImageSelector (com.donkingliang.imageselector) in its obfuscated form: b.b_2 is its
 * image model loader, and b(Context) the album preload. No registry serves it; only the members
 * this app calls.
 */
package com.donkingliang.imageselector.b;

import android.content.Context;

public class b_2 {

    /**
     * Preloads the phone's albums so the picker opens fast. This stand-in keeps no cache, so
     * there is nothing to preload.
     */
    public static void b(Context context) {
    }
}
