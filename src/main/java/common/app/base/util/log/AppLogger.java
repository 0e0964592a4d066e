/*
 * Every public method goes through tag() and message(). With two or more arguments the first is
 * the tag and the rest are joined with no separator; with one argument the default tag is used.
 * Only the log priority differs between the public methods, and debugAll also splits long text.
 */
package common.app.base.util.log;

import android.util.Log;

/**
 * 日志工具，经 android.util.Log 输出。
 * 多个参数时第一个参数作为 tag，其余参数依次拼接为日志内容；只有一个参数时使用默认 tag。
 */
public class AppLogger {

    private static final String DEFAULT_TAG = "AppLogger";

    /** logcat 单条日志的最大长度 */
    private static final int MAX_LENGTH = 4000;

    private AppLogger() {
    }

    private static String tag(Object... msgs) {
        // Example: log("A", "x=", 3) gives tag "A" and message "x=3"; log("hi") gives tag
        // AppLogger and message "hi"; log() gives the default tag and an empty message.
        if (msgs == null || msgs.length < 2) {
            return DEFAULT_TAG;
        }
        return String.valueOf(msgs[0]);
    }

    private static String message(Object... msgs) {
        if (msgs == null || msgs.length == 0) {
            return "";
        }
        if (msgs.length == 1) {
            return String.valueOf(msgs[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < msgs.length; i++) {
            // append(Object) writes a null argument as "null".
            sb.append(msgs[i]);
        }
        return sb.toString();
    }

    public static void log(Object... msgs) {
        Log.d(tag(msgs), message(msgs));
    }

    public static void debug(Object... msgs) {
        Log.d(tag(msgs), message(msgs));
    }

    public static void print(Object... msgs) {
        Log.d(tag(msgs), message(msgs));
    }

    public static void logMessage(Object... msgs) {
        Log.d(tag(msgs), message(msgs));
    }

    public static void info(Object... msgs) {
        Log.i(tag(msgs), message(msgs));
    }

    public static void infoMessage(Object... msgs) {
        Log.i(tag(msgs), message(msgs));
    }

    public static void error(Object... msgs) {
        Log.e(tag(msgs), message(msgs));
    }

    /** 输出完整内容：超过 logcat 单条长度的内容分段输出 */
    public static void debugAll(Object... msgs) {
        String tag = tag(msgs);
        String msg = message(msgs);
        // Example: a 9000-character message is logged as three pieces, 0-3999, 4000-7999 and
        // 8000-8999, in that order.
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.d(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
        // The loop runs zero times for an empty message, so this branch still logs one empty line.
        if (msg.length() == 0) {
            Log.d(tag, msg);
        }
    }
}
