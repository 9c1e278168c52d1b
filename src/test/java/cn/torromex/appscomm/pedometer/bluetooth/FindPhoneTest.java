/*
 * Has the linked watch send a frame with data byte 0 and then the same frame with byte 1, and
 * checks what the phone does. The alarm ringtone is first set to a media entry that Robolectric
 * knows as a 3000 ms clip, so the phone has something to play. After the first frame the phone
 * vibrates for 1500 ms and shows a dialog with the close-ring message; the second frame must
 * dismiss that same dialog.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import standin.Watch;

/** Job: the watch's find-phone frame makes the phone vibrate, ring and show the dialog; the stop frame ends it. */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {
    @Test
    public void watchRingsThePhoneWithADialogUntilItsStopFrame() {
        Application app = RuntimeEnvironment.getApplication();
        Uri alarm = Uri.parse("content://media/internal/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, alarm);
        // The shadow MediaPlayer can only prepare a data source that has media info registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Watch watch = Watch.install(Phone.model(true));
        Phone.startLinked(watch);

        watch.notifyFrame(Watch.frame(0xD2, 0x71, (byte) 0));
        Phone.idle();
        assertEquals(1500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.s_otherfunction_close_ring), shadowOf(dialog).getMessage().toString());

        watch.notifyFrame(Watch.frame(0xD2, 0x71, (byte) 1));
        Phone.idle();
        // The dialog object from the first frame is checked, so a newly shown one could not
        // satisfy this.
        assertFalse(dialog.isShowing());
    }
}
