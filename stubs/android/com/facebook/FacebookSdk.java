// Stands in for com.facebook.FacebookSdk (Facebook SDK, served only as .aar): keeps the application context the sign-in stand-in runs with.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
