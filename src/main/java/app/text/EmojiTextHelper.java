/*
 * Renders a string into a TextView as a run of plain-text pieces and emoji images. buildEmojiParts
 * first rewrites each bracketed name from EmojiTable.names into a <f…> marker, using the code at
 * the same index of EmojiTable.codes. It then splits the string into alternating text and marker
 * parts and swaps each marker part of at least six characters for the result of emoji.getImg.
 * setEmojiText clears the view and appends the parts in order. A string holding both <font and
 * </font> skips the splitting and becomes a single HTML part.
 */
package app.text;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import cn.teltaren.xxt.util.EmojiTable;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTextHelper {

    /**
     * Created on the first getInstance call and shared after that; the helper keeps no other
     * state.
     */
    private static EmojiTextHelper instance;

    private EmojiTextHelper() {}

    public static EmojiTextHelper getInstance() {
        if (instance == null) instance = new EmojiTextHelper();
        return instance;
    }

    public void setEmojiText(TextView tv, String str) {
        // Clearing first makes the appended parts replace the old content rather than extend it.
        tv.setText("");
        // Parts are strings, the Spanned from Html.fromHtml, or objects from emoji.getImg; each is
        // cast to CharSequence on append.
        ArrayList list = buildEmojiParts(str);
        for (int j = 0; j < list.size(); ++j) {
            tv.append((CharSequence) list.get(j));
        }
    }


    private ArrayList buildEmojiParts(String str) {
        ArrayList parts = new ArrayList();
        // Null or empty input gives an empty list, so the view is left blank.
        if (TextUtils.isEmpty(str)) {
            return parts;
        }
        // 将 [表情名] 替换为 <f编码> 标记
        for (int i = 0; i < EmojiTable.names.length; i++) {
            if (str.contains("[" + EmojiTable.names[i] + "]")) {
                // Every bracketed occurrence of the name is replaced, for example "[name]" becomes
                // "<f" plus the code at the same index plus ">".
                str = str.replaceAll("\\[" + EmojiTable.names[i] + "]", "<f" + EmojiTable.codes[i] + ">");
            }
        }
        // HTML font markup takes priority, and any markers already substituted stay inside the
        // HTML text.
        if (str.contains("<font") && str.contains("</font>")) {
            parts.add(Html.fromHtml(str));
        } else if (str != null && str.contains("<f") && str.contains(">")) {
            List markers = new ArrayList();
            // Markers are collected only to count them, because the splitting loop below runs once
            // per marker.
            Pattern pattern = Pattern.compile("<f[\\w]*>");
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                String key = matcher.group();
                markers.add(key);
            }
            // 按 <f编码> 标记把文本拆成表情段和文字段
            for (int ii = 0; ii < markers.size(); ii++) {
                if (str.startsWith("<f")) {
                    // A marker part is taken as the first six characters, which fits markers such
                    // as <f123>.
                    parts.add(str.substring(0, Math.min(6, str.length())));
                    str = str.substring(Math.min(6, str.length()), str.length());
                    // If another marker follows, only the text before it is cut off; otherwise the
                    // whole rest becomes the final text part.
                    if ((str.length() > 0) && (!str.startsWith("<f"))) {
                        if ((str.contains("<f")) && (str.contains(">"))) {
                            // Text up to the next marker becomes its own part so the next pass starts
                            // on a marker.
                            int i = str.indexOf("<f");
                            parts.add(str.substring(0, i));
                            str = str.substring(i, str.length());
                        } else {
                            parts.add(str);
                        }
                    }
                } else {
                    // Leading text before the next marker; after the last marker any remaining
                    // text is the last text part.
                    int i = str.indexOf("<f");
                    // Trace of "ab<f123>cd" with one marker: "ab" is added, then "<f123>", and
                    // because this is the last marker "cd" is added too, giving three parts.
                    parts.add(str.substring(0, i));
                    str = str.substring(i, str.length());
                    parts.add(str.substring(0, Math.min(6, str.length())));
                    str = str.substring(Math.min(6, str.length()), str.length());
                    if ((ii == markers.size() - 1) && (str.length() > 0)) {
                        parts.add(str);
                    }
                }
            }
            // The images list runs parallel to parts and holds null wherever no image applies.
            List images = new ArrayList();
            int ii = 0;
            for (ii = 0; ii < parts.size(); ii++) {
                images.add(null);
            }
            // 表情段替换为表情图片
            for (ii = 0; ii < parts.size(); ii++) {
                if (parts.get(ii).toString().startsWith("<f") && parts.get(ii).toString().length() >= 6) {
                    // Stripping the angle brackets turns "<f123>" into "f123", and substring(1, 4)
                    // then yields "123".
                    String code = parts.get(ii).toString().replace("<", "").replace(">", "").substring(
                            1, 4);
                    images.set(ii, emoji.getImg(BaseApplication.getAppContext(), code, 2));
                }
            }
            for (int jj = 0; jj < images.size(); jj++) {
                if (images.get(jj) != null) {
                    // Only marker positions are replaced, so text parts keep their strings.
                    parts.set(jj, images.get(jj));
                }
            }
        } else {
            // With no markers, the whole string is one part.
            parts.add(str);
        }
        return parts;
    }

}
