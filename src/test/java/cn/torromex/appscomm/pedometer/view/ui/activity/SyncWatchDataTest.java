package cn.torromex.appscomm.pedometer.view.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.db.SportCacheDao;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

/** Job: pull to refresh syncs the watch's records into the database and shows the day's totals; a failed delete fails the sync, a reply cut short stops no later sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncWatchDataTest {
    @Test
    public void pullToRefreshSavesTheRecordsDeletesThemOnTheWatchAndShowsTheDay() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(true));
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        long midnight = day.getTimeInMillis() / 1000 / 60 * 60;
        long hour = 3600;
        watch.addSport(midnight + 8 * hour, 1000, 800, 50000, 10);
        watch.addSport(midnight + 9 * hour, 500, 450, 25000, 5);
        watch.addSleep(midnight + hour, 16);
        watch.addSleep(midnight + hour, 1);
        watch.addSleep(midnight + 3 * hour, 0);
        watch.addSleep(midnight + 5 * hour, 2);
        watch.addSleep(midnight + 5 * hour + 1800, 17);
        watch.addHeartRate(midnight + 7 * hour, 70);
        watch.addHeartRate(midnight + 7 * hour + 300, 80);
        watch.battery = 57;
        watch.language = 3;
        MainActivity activity = Phone.startPaired(server, watch);

        // the sleep delete fails (the last one): the sleep stays on the watch and not in the database, the sync reports failure
        watch.failing.put(0x55, 1);
        Phone.pullToSync(activity);
        assertEquals(activity.getString(R.string.s_public_sync_faild), ShadowToast.getTextOfLatestToast());
        assertEquals(5, watch.sleep.size());
        assertEquals(0, SleepDB.getInstance().getSleepDatas("", "\uffff").size());
        assertEquals(2, SportCacheDao.getInstance().getAll().size()); // the sport records as they came (a failed sync uploads nothing)

        watch.failing.clear();
        Phone.pullToSync(activity);
        for (int cmd : new int[]{0x59, 0x52, 0x08, 0x0B, 0x04, 0x5B, 0x54, 0x56, 0x5A, 0x53, 0x55}) {
            assertTrue(Integer.toHexString(cmd), watch.received(cmd).size() > 0);
        }
        assertTrue(watch.sport.isEmpty() && watch.sleep.isEmpty() && watch.heartRates.isEmpty());
        assertNotNull(watch.settings.get(0x04));
        assertEquals("3", SharedPrefs.get("device_cur_language", 1));

        // saved: the sleep as one night, the heart rates in 5-minute slots
        assertEquals(Arrays.asList(270, 30, 120, 120), sleep(SleepDB.getInstance().getSleepDatas("", "\uffff")));
        assertEquals(1, HeartRateDB.getInstance().getHeartRateDatas("", "\uffff").size());
        assertTrue(HeartRateDB.getInstance().getHeartRateDatas("", "\uffff").get(0).submitDetail.matches("\\d+&70,\\d+&80,"));

        // the day on the home page
        assertEquals("1500", shown(activity, R.id.apb_activity_step));
        assertEquals(MiscUtils.metersToKilometersRounded(1250) + " " + activity.getString(R.string.s_activity_unit_km), shown(activity, R.id.apb_activity_distance));
        assertEquals("75 " + activity.getString(R.string.s_activity_unit_kcal), shown(activity, R.id.apb_activity_calories));
        assertEquals("15 " + activity.getString(R.string.s_activity_unit_min), shown(activity, R.id.apb_activity_sporttime));
        assertEquals("4" + activity.getString(R.string.s_activity_detail_unit_h) + "0" + activity.getString(R.string.s_activity_detail_unit_min),
                shown(activity, R.id.apb_activity_sleep));

        // the settings page: battery and the time of this sync
        Phone.click(activity, R.id.rb_bottom_settings);
        assertEquals("57%", ((TextView) activity.findViewById(R.id.tv_setting_battery_value)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_setting_sync_time)).getText().toString().startsWith(activity.getString(R.string.s_setting_today)));

        // the heart-rate delete (the first) fails: the sport delete after it ends the sync, as failed
        watch.addSport(midnight + 10 * hour, 100, 80, 5000, 1);
        watch.addHeartRate(midnight + 10 * hour, 75);
        watch.failing.put(0x5A, 1);
        ShadowToast.reset();
        Phone.click(activity, R.id.rb_bottom_activity);
        Phone.pullToSync(activity);
        assertEquals(activity.getString(R.string.s_public_sync_faild), ShadowToast.getTextOfLatestToast());
        assertTrue(watch.sport.isEmpty());
        assertEquals(1, watch.heartRates.size());

        // only the first 20 bytes of a 25-byte reply arrive: the sync's first reply overflows the rest and is asked for again
        watch.failing.clear();
        ShadowToast.reset();
        BluetoothUtil.getInstance().onBytesReceived(Arrays.copyOf(Watch.frame(0x03, 0x80, new byte[19]), 20));
        Phone.pullToSync(activity);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(watch.heartRates.isEmpty());

        // readings after the watch's clock was set back keep their own 5-minute slots (of a GMT+8 day), in this sync and the next
        long gmt8Midnight = (System.currentTimeMillis() / 1000 + 8 * hour) / 86400 * 86400 - 8 * hour - 3 * 86400;
        watch.addHeartRate(gmt8Midnight + 197 * 300, 80);
        watch.addHeartRate(gmt8Midnight + 97 * 300, 70);
        Phone.click(activity, R.id.rb_bottom_activity);
        Phone.pullToSync(activity);
        assertEquals("197&80,97&70,", HeartRateDB.getInstance().getHeartRateDatas("", "\uffff").get(0).submitDetail);
        watch.addHeartRate(gmt8Midnight + 7 * 300, 60);
        Phone.pullToSync(activity);
        assertEquals("197&80,97&70,7&60,", HeartRateDB.getInstance().getHeartRateDatas("", "\uffff").get(0).submitDetail);
        server.stop();
    }

    private static String shown(MainActivity activity, int id) {
        return Phone.drawnTexts(activity.findViewById(id)).get(0);
    }

    private static List<Integer> sleep(List<cn.torromex.appscomm.pedometer.contact.SleepData> list) {
        assertEquals(1, list.size());
        return Arrays.asList(list.get(0).totalSleep, list.get(0).awake, list.get(0).light, list.get(0).deep);
    }
}
