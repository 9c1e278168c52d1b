// Stands in for Twitter Kit's TwitterAuthClient (sign-in service, not served): hands back the account that a test or the start sets with setAccount; with none set, the sign-in is reported as cancelled.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TwitterAuthClient {

    public interface AuthCallback {
        void onSuccess(String userId, String authToken, String email, String firstName, String lastName);

        void onCancel();
    }

    private static String[] account;

    /**
     * The Twitter account the next sign-ins hand back (with the email granted); a null userId means the user cancels.
     */
    public static synchronized void setAccount(String userId, String authToken, String email, String firstName, String lastName) {
        account = userId == null ? null : new String[]{userId, authToken, email, firstName, lastName};
    }

    /**
     * Authorizes the app for the user's account; the answer comes on the main thread.
     */
    public void authorize(Activity activity, final AuthCallback callback) {
        // The real client returns a TwitterSession and needs a separate requestEmail call for the
        // email; this one passes the email straight back.
        final String[] signedIn;
        synchronized (TwitterAuthClient.class) {
            signedIn = account;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn == null) callback.onCancel();
                else callback.onSuccess(signedIn[0], signedIn[1], signedIn[2], signedIn[3], signedIn[4]);
            }
        });
    }
}
