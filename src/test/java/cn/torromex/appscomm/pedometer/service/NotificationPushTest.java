/*
 * Drives the notification listener directly with built notifications while a linked watch records
 * what it receives. With the e-mail switch on and the social switch off, only the e-mail is
 * forwarded. Turning social on lets a repeat of the same post through. A transport-category post
 * then sets the current song and sends it. Each forwarded notification arrives as three text
 * frames, so waiting for a count of three marks a complete message.
 */
package cn.torromex.appscomm.pedometer.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.Watch;

/**
 * Job: the notification listener MainActivity enables forwards e-mail and social notifications to the watch
 * while their switch is on, and a media player's notification gives the song title sent to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPushTest {
    @Test
    public void mailAndSocialNotificationsReachTheWatchByTheirSwitchAndAMediaOneGivesTheSong() throws Exception {
        Watch watch = Watch.install(Phone.model(true));
        Phone.startLinked(watch);
        Application app = RuntimeEnvironment.getApplication();
        // Checked before the service is built by hand, because Robolectric's buildService creates
        // the service whatever its enabled setting is, so only this assertion proves the component
        // is enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NotificationPushService.class)));
        // The listener is created directly and fed StatusBarNotification objects, so no system
        // binding is involved in what follows.
        NotificationPushService listener = Robolectric.buildService(NotificationPushService.class).create().get();
        SharedPrefs.put("push_email", true);
        SharedPrefs.put("push_social", false);

        // One post time is shared by every notification, so the third frame can be compared to
        // this value formatted as yyyyMMdd'T'HHmmss in the default time zone.
        long time = System.currentTimeMillis();
        listener.onNotificationPosted(posted(Notification.CATEGORY_EMAIL, "Bob", "Lunch at noon?", time));
        listener.onNotificationPosted(posted(Notification.CATEGORY_SOCIAL, "Eve", "Liked your photo", time));
        // Delivery to the watch is not immediate, so the loopers are idled until all three e-mail
        // frames have been received.
        Phone.idleUntil(() -> watch.received(0x73).size() == 3);
        List<byte[]> mail = watch.received(0x73);
        // Each frame's text starts with its field index: 0 for the title (the sender), 1 for the
        // body, 2 for the post time.
        assertEquals("\0Bob", IncomingCallTest.text(mail.get(0)));
        assertEquals("\1Lunch at noon?", IncomingCallTest.text(mail.get(1)));
        assertEquals("\2" + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(time)), IncomingCallTest.text(mail.get(2)));
        // The social switch is off, so nothing was received under the command the social frames
        // use.
        assertEquals(0, watch.received(0x74).size());

        // The switch is turned on after the listener already exists. The same notification posted
        // again now goes through, so the switch is read when each notification is posted.
        SharedPrefs.put("push_social", true);
        listener.onNotificationPosted(posted(Notification.CATEGORY_SOCIAL, "Eve", "Liked your photo", time));
        Phone.idleUntil(() -> watch.received(0x74).size() == 3);
        assertEquals("\0Eve", IncomingCallTest.text(watch.received(0x74).get(0)));
        assertEquals("\1Liked your photo", IncomingCallTest.text(watch.received(0x74).get(1)));

        // a player's notification: the title is the song, sent to the watch with the paused state (1)
        listener.onNotificationPosted(posted(Notification.CATEGORY_TRANSPORT, "Blue Song", "Artist", time));
        // currentSong is static and is already set when onNotificationPosted returns, before any
        // idling. Only the send to the watch needs the wait below.
        assertEquals("Blue Song", NotificationPushService.currentSong);
        Phone.idleUntil(() -> watch.received(0xD0).size() == 1);
        assertEquals("\1Blue Song", IncomingCallTest.text(watch.received(0xD0).get(0)));
    }

    /**
     * The package name is built from the category, so each category looks like a different app.
     * The channel id only satisfies the builder.
     */
    private static StatusBarNotification posted(String category, String title, String text, long time) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "any")
                .setCategory(category).setContentTitle(title).setContentText(text).build();
        String app = "org.example." + category;
        // The arguments are package, op package, id, tag, uid, initial pid, notification, user,
        // override group key and post time. The last is the time checked in the third frame.
        return new StatusBarNotification(app, app, 1, null, 10001, 0, notification, Process.myUserHandle(), null, time);
    }
}
