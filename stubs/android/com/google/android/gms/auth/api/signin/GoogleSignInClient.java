// Stands in for Google Sign-In (com.google.android.gms.auth.api.signin, sign-in service, not served): hands back the account that a test or the start sets with setAccount; with none set, the sign-in is reported as cancelled. A sign-in still open when the client disconnects is dropped.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GoogleSignInClient {

    public interface SignInCallback {
        void onSuccess(String userId, String idToken, String email, String givenName, String familyName);

        void onCancel();
    }

    private static String[] account;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The Google account the next sign-ins hand back; a null userId means the user cancels.
     */
    public static synchronized void setAccount(String userId, String idToken, String email, String givenName, String familyName) {
        account = userId == null ? null : new String[]{userId, idToken, email, givenName, familyName};
    }

    /**
     * Signs in; the answer comes on the main thread unless disconnect is called first.
     */
    public void signIn(Activity activity, final SignInCallback callback) {
        // The real client hands out a sign-in Intent and answers through onActivityResult; this
        // one calls back directly.
        final String[] signedIn;
        synchronized (GoogleSignInClient.class) {
            signedIn = account;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (signedIn == null) callback.onCancel();
                else callback.onSuccess(signedIn[0], signedIn[1], signedIn[2], signedIn[3], signedIn[4]);
            }
        });
    }

    /**
     * Ends the connection; a sign-in not yet answered is dropped.
     */
    public void disconnect() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
