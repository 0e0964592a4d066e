/*
 * Static string helpers for emptiness, weighted length, pattern tests for Chinese text and
 * 11-digit mobile numbers, and a clipboard copy.
 */
package cn.teltaren.ssp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 字符串工具类
 */
public class StringUtil {

    private StringUtil() {
    }

    /** 是否为 null 或空串 */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 按字数计算长度：汉字等非 ASCII 字符算 1 个字，ASCII 字符算半个字，结果四舍五入。
     */
    public static long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            // Chars 1 to 126 weigh 0.5, and everything else, including 0 and 127, weighs 1. Two
            // ASCII letters plus one Chinese character give 2, and a lone "a" gives 0.5, which
            // Math.round takes up to 1.
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    public static long getLength(CharSequence c) {
        return calculateLength(c);
    }

    /** 是否为汉字（字符串中全部为汉字） */
    public static boolean isChineseChar(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /** 是否为 11 位手机号 */
    public static boolean isMobileNumber(String mobile) {
        // A 1, then a digit from 3 to 9, then nine more digits: exactly 11 digits in all.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** 复制文字到剪贴板 */
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("content", content));
    }
}
