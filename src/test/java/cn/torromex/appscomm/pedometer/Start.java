package cn.torromex.appscomm.pedometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.AccountServer;

/**
 * Starts the app under Robolectric (README: mvn -q test -Dtest=Start): the account server stand-in
 * up and the app pointed at it, the phone's part done, MainActivity launched; prints the page shown
 * and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer();
        System.setProperty("server.url", server.url());
        MainActivity activity = Phone.start();
        System.out.println("Page shown: " + Phone.page().getClass().getSimpleName());
        File shot = new File("target/start.png");
        Phone.screenshot(activity, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        server.stop();
    }
}
