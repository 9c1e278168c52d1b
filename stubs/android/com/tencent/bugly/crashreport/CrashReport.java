// Stands in for Tencent Bugly's CrashReport (crash-report service, not served): a crash is written to the log with the user id and data set here instead of being sent to the service.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {

    private static final String TAG = "CrashReport";
    private static final Map<String, String> userData = new LinkedHashMap<>();
    private static String userId;
    private static boolean installed;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        if (installed) return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                synchronized (CrashReport.class) {
                    Log.e(TAG, "crash of user " + userId + " " + userData, throwable);
                }
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }
}
