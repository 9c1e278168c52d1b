package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class TokenKeepAliveTest {
    @Test
    public void tokenIsRefreshedHourlyAndRenewedByLoginWhenTheServerAsksForCredentials() throws Exception {
        AccountServer server = new AccountServer();
        AccountServer.Account ann = Phone.account(server);
        MainActivity activity = Phone.startPaired(server, Watch.install(Phone.model(true)));

        // ActivityUI's hourly timer refreshes at once: the app keeps the refreshed token
        Phone.idleUntil(() -> server.requests.contains("GET /v1/jwt/refresh") && ("Bearer " + ann.token).equals(SharedPrefs.get("token", 1)));
        // The refresh, not a login, must be the later of the two.
        assertEquals("GET /v1/jwt/refresh", last(server, "GET /v1/jwt/refresh", "POST /v1/account/auth"));

        // A day later the token has expired: the next request (Pay tab) gets "Credentials are required", the app logs in again
        server.clockAhead = 25 * 3600;
        Phone.click(activity, R.id.rb_bottom_reminders);
        // The stored token must be the one the new login issued, with the "Bearer " prefix.
        Phone.idleUntil(() -> "POST /v1/account/auth".equals(last(server, "GET /v1/jwt/refresh", "POST /v1/account/auth"))
                && ("Bearer " + ann.token).equals(SharedPrefs.get("token", 1)));
    }

    /** Which of two requests the server received last. */
    private static String last(AccountServer server, String a, String b) {
        // lastIndexOf is -1 for a request never sent, so the other one wins. If neither was sent,
        // -1 > -1 is false and b is returned.
        return server.requests.lastIndexOf(a) > server.requests.lastIndexOf(b) ? a : b;
    }
}
