/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which no registry serves;
 * only the members this app calls. No WeChat client is reachable here: the API reports it is not
 * installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** An image, kept as its compressed bytes. */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    private final byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        this.imageData = out.toByteArray();
    }

    @Override
    public boolean checkArgs() {
        // Only empty data is rejected here; the SDK also rejects images over its size limit.
        return imageData.length > 0;
    }
}
