/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which no registry serves;
 * only the members this app calls. No WeChat client is reachable here: the API reports it is not
 * installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

/** The shared message: title, description, thumbnail and the content object. */
public class WXMediaMessage {

    /** Content of a message (web page, image, text). */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
