/*
 * Checks that switching on auto-sync in the advanced settings leads the home page to sync by
 * itself. The test gives the watch one sport record and turns the switch on, and checks that no
 * 0x52 frame is sent at once. It then opens the home page and polls, in real time, until the
 * watch's sport list is empty and AppConfig.isConnected is false. Finally it checks that the step
 * bar draws the synced 1234 steps.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/** Job: auto-sync switched on in the advanced settings makes the home page sync by itself on its minute timer. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {
    @Test
    public void autoSyncSwitchedOnSyncsByItselfOnTheTimer() throws Exception {
        Watch watch = Watch.install(Phone.model(true));
        // The record is timestamped now, in seconds, so its 1234 steps count for the day the home
        // page shows.
        watch.addSport(System.currentTimeMillis() / 1000, 1234, 900, 50, 12);
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_advancedSettings);
        ListViewItem autoSync = (ListViewItem) activity.findViewById(R.id.clv_setting_advancedSettings_autoSync);
        assertEquals(false, autoSync.getSwitchChecked());
        autoSync.getSwitchToggleButton().performClick();
        Phone.idle();
        // Turning the switch on sends no 0x52 frame by itself, so the later sync must come from
        // the timer.
        assertEquals(0, watch.received(0x52).size());

        // the home page's timer comes round within a minute and syncs
        Phone.click(activity, R.id.rb_bottom_activity);
        // The loop waits in real time with Thread.sleep and gives up after 90 s, leaving room past
        // the timer's minute. It ends only when the record has left the watch and the link is no
        // longer marked connected.
        for (long end = System.currentTimeMillis() + 90000; !watch.sport.isEmpty() || AppConfig.isConnected; Thread.sleep(20)) {
            assertTrue("no sync within the timer's minute", System.currentTimeMillis() < end);
            Phone.idle();
        }
        // One more idle lets the page draw the synced values before they are read.
        Phone.idle();
        assertEquals("1234", Phone.drawnTexts(activity.findViewById(R.id.apb_activity_step)).get(0));
    }
}
