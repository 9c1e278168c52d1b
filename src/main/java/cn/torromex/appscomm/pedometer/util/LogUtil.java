/*
 * Writes log messages to logcat and to the append-only file Log/zeWatchlog.txt on external
 * storage, as logMode selects. The static block opens the file stream once if storage is mounted;
 * if not, or if opening fails, logStream stays null and file writes are skipped. Every public
 * method funnels into log(String, String, int) with a level: 0 info, 1 warn, 2 error, 3 verbose.
 * With logMode set to 3, the default branch runs and nothing is written anywhere.
 */
package cn.torromex.appscomm.pedometer.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class LogUtil {
    /**
     * Month, day and time only, with no year; one instance is shared by every call.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM月dd HH:mm:ss");
    private static File logFile;
    private static String logDir;
    private static FileOutputStream logStream;

    // 0: 写入日志文件并输出到logcat；2: 只把蓝牙相关的日志写入文件；其它: 不输出
    private static int logMode = 3;

    static {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Log/";
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            logFile = new File(new File(logDir), "zeWatchlog.txt");
            try {
                // Append mode keeps entries from earlier runs.
                logStream = new FileOutputStream(logFile, true);
            } catch (FileNotFoundException e) {
            }
        }
    }

    public static void log(String tag, String log, int level) {
        switch (logMode) {
            case 0:
                // File output needs storage mounted at call time and a stream opened by the static
                // block; each part is flushed right after it is written.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED) && logStream != null) {
                    try {
                        String day = timeFormat.format(System
                                .currentTimeMillis());

                        logStream.write(("***" + tag + "(" + day + ")***\r\n")
                                .getBytes());
                        logStream.flush();
                        logStream.write(log.getBytes());
                        logStream.flush();
                        logStream.write("\r\n".getBytes());
                        logStream.flush();
                    } catch (IOException e) {
                    }
                }

                // In mode 0 logcat output happens even when the file write was skipped.
                switch (level) {
                    case 1:
                        Log.w(tag, log);
                        break;
                    case 2:
                        Log.e(tag, log);
                        break;
                    case 3:
                        Log.v(tag, log);
                        break;
                    default:
                        Log.i(tag, log);
                        break;
                }
                break;
            case 2:
                // Mode 2 keeps only tags beginning with "Bluetooth", writes them to the file alone
                // and never calls logcat.
                if (tag.startsWith("Bluetooth")) {
                    String day = timeFormat.format(System.currentTimeMillis());
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED) && logStream != null) {
                        try {
                            logStream
                                    .write(("*******" + tag + "(" + day + ")*******\r\n")
                                            .getBytes());
                            logStream.write(log.getBytes());
                            logStream.write("\r\n".getBytes());
                            logStream.flush();
                        } catch (IOException e) {
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public static void info(String text) {
        log("LogUtil", text, 0);
    }

    public static void logClass(Class self, String log, int level) {
        log(self.getSimpleName(), log, level);
    }
    public static void infoClass(Class self, String log) {
        log(self.getSimpleName(), log, 0);
    }

    public static void info(Object tag, String log) {
        log(tagName(tag), log, 0);
    }

    public static void log(Object tag, String log) {
        log(tagName(tag), log, 0);
    }

    /**
     * Tags that are neither a Class nor a String are dropped without logging.
     */
    public static void warn(Object self, String log) {
        if (self instanceof Class) {
            log(((Class) self).getSimpleName(), log, 1);
        } else if (self instanceof String) {
            log((String) self, log, 1);
        }
    }

    /**
     * Same tag rules as warn, logged at the error level.
     */
    public static void error(Object self, String log) {
        if (self instanceof Class) {
            log(((Class) self).getSimpleName(), log, 2);
        } else if (self instanceof String) {
            log((String) self, log, 2);
        }
    }

    public static void verboseClass(Class self, String log) {
        log(self.getSimpleName(), log, 3);
    }

    public static void verbose(Object tag, String log) {
        log(tagName(tag), log, 3);
    }

    /** A Class tag logs as its simple name, any other tag as its string form. */
    private static String tagName(Object tag) {
        return tag instanceof Class ? ((Class) tag).getSimpleName() : String.valueOf(tag);
    }
}
