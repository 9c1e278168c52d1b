/*
 * Checks two parts of account sync. The first test loads one day of sport, sleep and heart-rate
 * records into the simulated watch, syncs by pull-to-refresh and waits until the server holds
 * them. It then logs another account in, which must empty the local tables, logs the first account
 * back in and compares what is downloaded with snapshots taken before. The second test sets a
 * European default zone and checks that a heart-rate slot's upload timestamp, offset included,
 * parses back to the same instant.
 */
package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.contact.SportRecord;
import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.db.SportDao;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingConnChooseDeviceUI;
import standin.AccountServer;
import standin.Watch;

/** Job: what a sync brought from the watch goes up to the server, and a later login on a cleared phone fetches it back. */
@RunWith(RobolectricTestRunner.class)
public class SyncedDataUploadDownloadTest {
    @Test
    public void syncedRecordsReachTheServerAndComeBackAfterALogin() throws Exception {
        AccountServer server = Session.server();
        Phone.account(server, "bo@example.com", "secret2");
        Watch watch = Watch.install(Phone.model(true));
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        // Seconds since the epoch at today's start; dividing by 60 and multiplying back drops
        // leftover seconds, so midnight plus 37 s becomes midnight exactly.
        long midnight = day.getTimeInMillis() / 1000 / 60 * 60;
        String today = MiscUtils.formatTimestampByType(midnight, 2);
        watch.addSport(midnight + 8 * 3600, 1000, 800, 50000, 10);
        watch.addSleep(midnight + 3600, 1);
        // This entry is 7200 s after the first, matching the 120 the server reports as light
        // below.
        watch.addSleep(midnight + 3 * 3600, 17);
        watch.addHeartRate(midnight + 7 * 3600, 70);
        watch.addHeartRate(midnight + 7 * 3600 + 300, 80);
        MainActivity activity = Phone.startPaired(server, watch);
        Phone.pullToSync(activity);
        AccountServer.Account ann = server.account(Phone.EMAIL);
        Phone.idleUntil(() -> ann.sleeps.length() == 1 && ann.activities.containsKey("STEPS") && ann.activities.containsKey("AVGRATE"));
        // Key 480 is the minute of the day of the 08:00 sport record, 8 × 60, holding its 1000
        // steps.
        assertEquals("{480=1000}", ann.activities.get("STEPS").get(today).toString());
        assertEquals(120, ann.sleeps.getJSONObject(0).getInt("light"));
        SleepData sleep = SleepDB.getInstance().getSleepDatas(today, today).get(0);
        HeartRateData heartRate = HeartRateDB.getInstance().getHeartRateDatas("", "\uffff").get(0);

        // another user logs in on this phone (the app drops the local data), then Ann again
        Session.logout(activity);
        Session.login(activity, "bo@example.com", "secret2", SettingConnChooseDeviceUI.class);
        // Null proves the other account's login dropped the first account's local sport data.
        assertNull(SportDao.getInstance().getSportData(today, 2));
        Session.logout(activity);
        Session.login(activity, Phone.EMAIL, Phone.PASSWORD, ActivityUI.class);
        // Waits for each kind of record, since each arrives through its own download.
        Phone.idleUntil(() -> SportDao.getInstance().getSportData(today, 1) != null && SleepDB.getInstance().getSleepMinutes(today) > 0
                && HeartRateDB.getInstance().getHeartRateDatas("", "\uffff") != null
                && HeartRateDB.getInstance().getHeartRateDatas("", "\uffff").get(0).detail != null);
        SportRecord sport = SportDao.getInstance().getSportData(today, 2);
        assertEquals("1000 800 50000 10", sport.steps + " " + sport.distance + " " + sport.calories + " " + sport.duration);
        // Element 8 of the list is the hour of the sport record.
        assertEquals("1000", SportDao.getInstance().getSportData(today, 1).steps.split(",")[8]);
        assertEquals(sleep.detail, SleepDB.getInstance().getSleepDatas(today, today).get(0).detail);
        List<HeartRateData> rates = HeartRateDB.getInstance().getHeartRateDatas("", "\uffff");
        // The downloaded detail must equal the text the row held as submitDetail before logout.
        assertEquals(heartRate.date + " " + heartRate.submitDetail, rates.get(0).date + " " + rates.get(0).detail);
        server.stop();
    }

    /** A heart-rate slot goes up as its GMT+8 clock time; the offset it carries must name that zone, whatever the phone's. */
    @Test
    public void heartRateUploadTimeNamesTheInstantOfItsSlot() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone whose offset differs from GMT+8 exposes any mixup between a slot's clock time and
        // its instant.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
        // Rebuilds MiscUtils' formats for the new default zone; the finally block does this again
        // after restoring it, so later tests see the old zone.
        MiscUtils.refreshFormats();
        try {
            // Twelve five-minute slots after the GMT+8 start of the day, which is 01:00 GMT+8.
            long slot = MiscUtils.parseDateWithGmt8("2024-03-30", 2) + 12 * 5 * 60 * 1000L;
            String beginTime = MiscUtils.formatTimestampSafe(slot, true);
            assertEquals(slot, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(beginTime).getTime());
        } finally {
            TimeZone.setDefault(zone);
            MiscUtils.refreshFormats();
        }
    }
}
