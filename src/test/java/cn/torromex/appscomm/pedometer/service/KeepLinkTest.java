/*
 * Checks that a paired phone reconnects to its stored watch after the link drops, using the
 * watch's connection count. After the first drop the phone connects again at once, for a second
 * connection. With the watch out of range the reconnect fails, and a GPS off/on toggle while the
 * link is down must not block the main thread. With the watch back in range, advancing the main
 * looper by one second brings the third connection.
 */
package cn.torromex.appscomm.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.torromex.appscomm.pedometer.Phone;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class KeepLinkTest {
    @Test
    public void lostLinkIsReconnectedToTheStoredWatch() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(true));
        Phone.startPaired(server, watch);

        watch.disconnect();
        Phone.idle();
        assertEquals(2, watch.connections);
        assertTrue(watch.isConnected());

        // Out of range the reconnect fails; the attempt is repeated a second later
        watch.inRange = false;
        watch.disconnect();
        Phone.idle();
        assertFalse(watch.isConnected());

        // GPS switched on while the link is down: the restart it asks for waits without holding the main thread
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        long time = SystemClock.uptimeMillis();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Phone.idle();
        // Uptime unchanged shows idling ran nothing that slept the clock; a SystemClock.sleep on
        // the main thread would have moved it.
        assertEquals(time, SystemClock.uptimeMillis());
        watch.inRange = true;
        // One second is the delay before the failed reconnect is tried again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, watch.connections);
        assertTrue(watch.isConnected());
        server.stop();
    }
}
