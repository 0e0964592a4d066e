/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which no registry serves;
 * only the members this app calls. No WeChat client is reachable here: the API reports it is not
 * installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    /** A share request: the message and where it goes (chat or moments). */
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
