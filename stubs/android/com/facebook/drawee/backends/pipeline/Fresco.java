// Stands in for Fresco's pipeline entry point (served only as .aar): the app draws its images itself, so starting and shutting down the pipeline do nothing.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }

    public static void shutDown() {
    }
}
