/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which no registry serves;
 * only the members this app calls. No WeChat client is reachable here: the API reports it is not
 * installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

/** A web page link. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    /** A link must be present. */
    @Override
    public boolean checkArgs() {
        // The SDK also rejects links over its length limit.
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
