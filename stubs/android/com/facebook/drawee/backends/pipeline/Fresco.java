// Stands in for Fresco's pipeline entry point (served only as .aar): the app draws its images itself, so this only tracks that the pipeline was started and shut down.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static Context applicationContext;

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void shutDown() {
        applicationContext = null;
    }
}
