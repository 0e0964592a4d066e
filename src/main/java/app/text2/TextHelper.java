/*
 * Static string helpers for Android text views. They colour part of a string with a
 * ForegroundColorSpan, validate text against regular expressions, test for blank or Chinese text,
 * copy to the clipboard and estimate display width. The span methods share one rule: positions
 * come from indexOf on the first match, and an out-of-range position makes setSpan throw.
 */
package app.text2;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Pattern;

public class TextHelper {
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    /**
     * Matches exactly 11 characters: '1', a digit from 3 to 9, then nine characters from the class
     * [\d+], which admits '+' as well as digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("[1][3456789][\\d+]{9}");
    /**
     * Also matches the empty string, which is why isDigitsOnly rejects empty input first.
     */
    private static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]*");
    /**
     * Requires at least one ASCII letter and one digit, and 8 to 16 characters of any kind except
     * line breaks.
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d).{8,16}$");
    /**
     * Colours from start (inclusive) to end (exclusive); both must satisfy 0 <= start <= end <=
     * text length.
     */
    public static void setColorSpan(Context context, TextView textView, int startSplit, int endSplit, String text,
                                    int colorSpanId) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, colorSpanId));
        spannableString.setSpan(span, startSplit, endSplit, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * With prefix true, colours from 0 up to the first spanText, excluding it; otherwise from one
     * character after its start to the end. For "Score:90" and ":", that gives "Score" or "90". If
     * spanText is absent, index is -1: prefix then throws, and otherwise the whole text is
     * coloured.
     */
    public static void setHighlightSpan(Context context, TextView textView, String spanText, String text,
                                        int colorSpanId, boolean prefix) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        int index = text.indexOf(spanText);
        if (prefix) {
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, colorSpanId));
            spannableString.setSpan(span, 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, colorSpanId));
            spannableString.setSpan(span, index + 1, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(spannableString);
    }

    /**
     * Only the empty check trims; the match uses the original string, so " 13000000000" with a
     * leading space fails.
     */
    public static boolean isPhoneNumber(String number) {
        return number != null && number.trim().length() != 0 && PHONE_PATTERN.matcher(number).matches();
    }

    public static boolean isDigitsOnly(String value) {
        return !TextUtils.isEmpty(value) && DIGITS_PATTERN.matcher(value).matches();
    }

    /**
     * Colours from the character after the first front up to the first last, so front is taken as
     * one character. For "[abc]" with "[" and "]" it colours "abc". If last comes before front,
     * setSpan throws.
     */
    public static void setColorBetween(Context context, TextView textView, String front, String last, String text,
                                       int colorSpanId) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        int startSplit = text.indexOf(front);
        int endSplit = text.indexOf(last);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, colorSpanId));
        spannableString.setSpan(span, startSplit + 1, endSplit, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * True for null, "", the literal text "null", or a string of only spaces, tabs, CR and LF. Any
     * other character, including other Unicode spaces, makes it false.
     */
    public static boolean isBlank(String str) {
        boolean blank = true;
        for (int i = 0; str != null && !"".equals(str) && !"null".equals(str) && i < str.length(); i++) {
            char ch = str.charAt(i);
            if (!(ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')) {
                blank = false;
                break;
            }
        }

        return blank;
    }

    /**
     * Uses the same ranges as setHighlightSpan, but returns the builder for the caller to apply.
     */
    public static SpannableStringBuilder buildHighlightSpan(Context context, TextView textView, String spanText,
                                                            String text, int colorSpanId, boolean prefix) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        int index = text.indexOf(spanText);
        if (prefix) {
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, colorSpanId));
            spannableString.setSpan(span, 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, colorSpanId));
            spannableString.setSpan(span, index + 1, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip label and its content.
        android.content.ClipData clip = android.content.ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 规则：一个中文为1，2个英文为1，向上取整，假设"测试1"，则返回3
     */
    public static long getDisplayWidth(CharSequence text) {
        // ASCII characters 1 to 126 add 0.5 and every other character adds 1. The sum is always a
        // multiple of 0.5, so Math.round, which rounds halves up, gives the ceiling: "a" gives 0.5
        // and then 1, and "ab" gives 1.
        double width = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch > 0 && ch < 127) {
                width += 0.5;
            } else {
                width++;
            }
        }
        return Math.round(width);
    }

    public static boolean matchesPattern(Pattern pattern, String value) {
        return !TextUtils.isEmpty(value) && pattern.matcher(value).matches();
    }

    /**
     * Finds any character from U+4E00 to U+9FA5 anywhere in the string. The pattern is compiled on
     * every call, and a null string throws NullPointerException.
     */
    public static boolean containsChinese(String str) {
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regex);
        return p.matcher(str).find();
    }
}
