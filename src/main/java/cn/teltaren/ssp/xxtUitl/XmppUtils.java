/*
 * Splits outgoing chat text into pieces of at most MESSAGE_MAX_LENGTH characters. When a bracketed
 * tag sits near a cut, the cut moves back to just before it. One shared instance is created lazily
 * through getInstace.
 */
package cn.teltaren.ssp.xxtUitl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Xmpp 聊天模块相关的方法封装
 */
public class XmppUtils {

    private static XmppUtils xmppUtils = null;
    private final static Pattern mEmojiPattern = Pattern
            .compile("\\[([^\\[\\]]*)\\]", Pattern.CASE_INSENSITIVE);

    public static XmppUtils getInstace() {
        if (xmppUtils == null) {
            xmppUtils = new XmppUtils();
        }
        return xmppUtils;
    }

    /**
     * 分割消息为多块发送
     */
    public List<String> splitTextMessageToMulti(String inputStr) {
        List<String> res = new ArrayList<String>();
        int start = 0, end = 0, inputLen = inputStr.length();
        boolean isLoop = true;
        while (isLoop) {
            // With no tags, a 450-character input gives pieces 0–200, 200–400 and 400–450.
            if (inputLen - start > AppConstants.MESSAGE_MAX_LENGTH) {// 剩余字数大于一条短信
                end = start + AppConstants.MESSAGE_MAX_LENGTH;
                int e = 0;
                if (end + 3 < inputLen) {
                    e = 3;
                } else {
                    e = inputLen - end;
                }
                // 分割点附近有表情时，从表情前断开，避免拆散表情
                int index = hasEmoji(inputStr.substring(end - 3, end + e));
                if (index != -1) {
                    res.add(inputStr.substring(start, end - 3 + index));
                    start += AppConstants.MESSAGE_MAX_LENGTH - 3 + index;
                } else {
                    res.add(inputStr.substring(start, end));
                    start += AppConstants.MESSAGE_MAX_LENGTH;
                }
            } else {// 剩余字数小于一条短信
                end = inputLen;
                // The start < end check skips an empty last piece when the length is an exact
                // multiple; an empty input gives an empty list.
                if (start < end) {
                    res.add(inputStr.substring(start, end));
                }
                isLoop = false;
            }
        }
        return res;
    }

    /**
     * Returns the offset of the first bracket pair in content, or -1 when there is none or any
     * exception is thrown.
     */
    private int hasEmoji(String content) {
        try {
            Matcher matcher = mEmojiPattern.matcher(content);
            if (matcher.find()) {
                return matcher.start();
            }
        } catch (Exception e) {
        }
        return -1;
    }

}
