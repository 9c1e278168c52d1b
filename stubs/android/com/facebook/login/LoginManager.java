// Stands in for Facebook Login (com.facebook.login, sign-in service, served only as .aar): hands back the account that a test or the start sets with setAccount; with none set, the sign-in is reported as cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LoginManager {

    public interface LoginCallback {
        void onSuccess(String userId, String accessToken, String email, String firstName, String lastName);

        void onCancel();
    }

    private static LoginManager instance;
    private static String[] account;

    /**
     * The Facebook account the next sign-ins hand back; a null userId means the user cancels.
     */
    public static synchronized void setAccount(String userId, String accessToken, String email, String firstName, String lastName) {
        account = userId == null ? null : new String[]{userId, accessToken, email, firstName, lastName};
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * Signs in with the read permissions "email" and "public_profile"; the answer comes on the main thread.
     */
    public void logIn(Activity activity, final LoginCallback callback) {
        // The real LoginManager answers a callback registered through a CallbackManager after
        // onActivityResult; this one answers the given callback directly.
        final String[] signedIn;
        synchronized (LoginManager.class) {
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
