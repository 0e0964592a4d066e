/*
 * Logs to Logcat and appends the same lines to a daily file on external storage, both only while
 * the shared static ISDEBUG flag is true. Every public level method writes to Logcat, then passes
 * "tag-----msg" to createFileAndWrite. That method builds the path <external
 * storage>/imsdk/yyyyMMdd/yyyyMMdd.log, creates the directory and file if they are missing, and
 * appends one timestamped line. The http methods write to Logcat only, under the fixed tag "http",
 * and never to the file.
 */
package cn.torsalio.im.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IMLogUtils {

    /**
     * Mutable global switch that other classes overwrite at runtime, for example from a stored
     * preference. It gates both Logcat output and file output.
     */
    public static boolean ISDEBUG = true;

    public static void i(String tag, String msg) {
        if (ISDEBUG) {
            Log.i(tag, msg);
        }
        createFileAndWrite(tag + "-----" + msg);
    }

    /**
     * Despite being the info-level overload, this sends to Logcat at debug level when a throwable
     * is given. The throwable never reaches the file, only the message.
     */
    public static void i(String tag, String msg, Throwable e) {
        if (ISDEBUG) {
            Log.d(tag, msg, e);
        }
        createFileAndWrite(tag + "-----" + msg);
    }

    public static void d(String tag, String msg) {
        if (ISDEBUG) {
            Log.d(tag, msg);
        }
        createFileAndWrite(tag + "-----" + msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        if (ISDEBUG) {
            Log.d(tag, msg, e);
        }
        createFileAndWrite(tag + "-----" + msg);
    }

    public static void e(String tag, String msg) {
        if (ISDEBUG) {
            Log.e(tag, msg);
            createFileAndWrite(tag + "-----" + msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (ISDEBUG) {
            Log.e(tag, msg, e);
        }
        createFileAndWrite(tag + "-----" + msg);
    }

    public static void http(String msg) {
        if (ISDEBUG) {
            Log.d("http", msg);
        }
    }

    public static void http(String tag, String msg) {
        if (ISDEBUG) {
            String logMsg = tag + " : " + msg;
            Log.d("http", logMsg);
        }
    }

    public static String makeLogTag(Class cls) {
        return "Androidpn_" + cls.getSimpleName();
    }

    /**
     * 写入一条日志到当天的日志文件
     */
    private static boolean createFileAndWrite(String message) {
        // Checked again here so that callers which log outside their own ISDEBUG check still write
        // no file when debugging is off.
        boolean result = false;
        if (!ISDEBUG) {
            return result;
        }
        String dirPath = getEveryDayLogFileDir();
        String path = getEveryDayLogFilePath();
        // The directory must exist before createNewFile can succeed, hence the short-circuit
        // order. A failure at either step skips the write and returns false.
        if (isCreateDirSuccess(dirPath) && isCreateFileSuccess(path)) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String date = timeFormat.format(new Date());
            result = writeLogToFile(path, date + "  " + message + "\n");
        }
        return result;
    }

    /**
     * 写入日志
     */
    private static boolean writeLogToFile(String path, String data) {
        boolean result = true;
        FileWriter writer = null;
        try {
            // Append mode, so each call adds one line to the end of the day's file instead of
            // replacing it.
            writer = new FileWriter(path, true);
            writer.write(data);
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close also reports false, because buffered data may not have
                    // reached the file.
                    result = false;
                }
            }
        }
        return result;
    }

    private static boolean isCreateDirSuccess(String pPath) {
        boolean result = true;
        try {
            File file = new File(pPath);
            // An existing directory counts as success. mkdirs also creates the missing parent
            // imsdk directory.
            if ((!file.exists()) && (!file.mkdirs())) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static boolean isCreateFileSuccess(String path) {
        boolean rlt = false;
        try {
            // An empty path returns false without touching the file system. An existing file
            // counts as success.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists() || file.createNewFile()) {
                    rlt = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rlt;
    }

    private static String getAppRootDir() {
        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
        sb.append("/imsdk/");
        return sb.toString();
    }

    private static String getEveryDayLogFileDir() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String date = format.format(new Date());
        StringBuilder sb = new StringBuilder(getAppRootDir());
        sb.append(date);
        sb.append("/");
        return sb.toString();
    }

    /**
     * For example, a date of 20240105 gives <root>/imsdk/20240105/20240105.log, which sits inside
     * the directory from getEveryDayLogFileDir.
     */
    private static String getEveryDayLogFilePath() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String date = format.format(new Date());
        String fileName = date + ".log";
        StringBuilder sb = new StringBuilder(getAppRootDir());
        sb.append(date);
        sb.append("/");
        sb.append(fileName);
        return sb.toString();
    }

}
