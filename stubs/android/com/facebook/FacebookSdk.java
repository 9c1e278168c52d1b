// Stands in for com.facebook.FacebookSdk (Facebook SDK, served only as .aar): the sign-in stand-in needs no set-up, so this does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
