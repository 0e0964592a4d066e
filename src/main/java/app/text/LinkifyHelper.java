/*
 * Turns every occurrence of one given phrase in a TextView into a link, choosing the custom-scheme
 * URL prefix by which known phrase was passed in.
 */
package app.text;

import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

public class LinkifyHelper {

    /**
     * 中国江西移动掌厅链接
     */
    public static final String ZONE_LINK_TEXT = "中国江西移动掌厅链接";

    /**
     * 点击链接
     */
    public static final String CLICK_LINK_TEXT = "点击链接";

    /**
     * 隐私政策
     */
    public static final String PRIVACY_LINK_TEXT = "江西人人通隐私政策";

    /**
     * 自定义连接
     *
     * @param textView
     * @param text
     */
    public static void linkifyWithUrl(TextView textView, String text) {
        // The phrase is compiled as a regular expression; the three constants contain no
        // metacharacters, so they match literally.
        Pattern pattern = Pattern.compile(text);
        String scheme = "";
        switch (text) {
            case ZONE_LINK_TEXT:
                scheme = "jxhjy://jxydzt?url=200";
                break;
            case CLICK_LINK_TEXT:
            case PRIVACY_LINK_TEXT:
                scheme = "jxhjy://jxydzt?url=300";
                break;
            default:
                break;
        }
        // Linkify builds each link URL by prefixing the scheme string to the matched text. A
        // phrase outside the switch keeps the empty prefix, so its link URL is just the matched
        // text.
        Linkify.addLinks(textView, pattern, scheme, null, null);
    }
}
