// Stands in for Tencent Bugly's CrashReport (crash-report service, served only as .aar): nothing is reported, each call just returns.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static void setUserId(String id) {
    }
}
