package cn.torromex.appscomm.pedometer;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.AccountServer;

/**
 * Starts the app under Robolectric (README: mvn -q test -Dtest=Start): the account server stand-in
 * up and the app pointed at it, the social sign-in stand-ins handing back an identity each, the phone's
 * part done, MainActivity launched; prints the page shown
 * and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer();
        System.setProperty("server.url", server.url());
        LoginManager.setAccount("fb-1001", "fb-access-token", "fay@mail.example", "Fay", "Book");
        TwitterAuthClient.setAccount("tw-2002", "tw-auth-token", "tim@mail.example", "Tim", "Bird");
        GoogleSignInClient.setAccount("g-3003", "g-id-token", "gil@mail.example", "Gil", "Search");
        MainActivity activity = Phone.start();
        System.out.println("Page shown: " + Phone.page().getClass().getSimpleName());
        File shot = new File("target/start.png");
        Phone.screenshot(activity, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        server.stop();
    }
}
