/*
 * Application subclass that sets up crash reporting, the Facebook SDK and Fresco at process start,
 * and keeps process-wide state: a static reference to itself, the thread that ran onCreate, and
 * one shared Calendar. attachBaseContext installs MultiDex before onCreate runs, and getInstance
 * returns null until onCreate has stored the instance.
 */
package cn.torromex.appscomm.pedometer;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Calendar;

public class GlobalApp extends Application {
    private static GlobalApp instance;
    public static Thread mainThread;
    private static Calendar calendar;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThread = Thread.currentThread();
        FacebookSdk.sdkInitialize(this);
        Fresco.initialize(this);
        // 腾讯bugly第三方注册
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        configureStrictMode();
    }

    /**
     * Replaces the VM policy with an empty one on Android 7.0 and above.
     */
    private void configureStrictMode() {
        if (Build.VERSION.SDK_INT >= 24) {
            // An empty builder enables no detections, so no VM policy violations are reported.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    public static GlobalApp getInstance() {
        return instance;
    }

    /**
     * Lazily creates the single shared Calendar on the first call; synchronized so two concurrent
     * first calls cannot each create one.
     */
    public synchronized Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * Copies only year, month and day from c into the shared Calendar, keeping its time-of-day
     * fields; a null c is ignored.
     */
    public void setDate(Calendar c) {
        if (c != null) {
            calendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        }
    }

    /**
     * 在onCreate()之前执行
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

}
