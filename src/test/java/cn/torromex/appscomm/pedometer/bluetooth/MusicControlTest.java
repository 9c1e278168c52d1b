package cn.torromex.appscomm.pedometer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torromex.appscomm.pedometer.Phone;
import standin.Watch;

/** Job: the watch's music keys control the phone's player, its state request gets the song title and volume, its volume frame sets the media volume. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {
    @Test
    public void watchControlsThePlayerGetsTheSongAndSetsTheVolume() throws Exception {
        Watch watch = Watch.install(Phone.model(true));
        Phone.startLinked(watch);
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);

        List<String> commands = new ArrayList<>();
        // Keys 0 to 3 must give, in order, play, pause, previous and next.
        for (int key = 0; key < 4; key++) {
            watch.notifyFrame(Watch.frame(0xD0, 0x71, (byte) key));
            Phone.idle();
            // Copied so removeIf leaves the shadow's list alone. Only music-service commands
            // count, and the latest one is this key's.
            List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
            sent.removeIf(intent -> !"com.android.music.musicservicecommand".equals(intent.getAction()));
            commands.add(sent.get(sent.size() - 1).getStringExtra("command"));
        }
        assertEquals(Arrays.asList("play", "pause", "previous", "next"), commands);

        // no song yet: "none" (FF), then the volume in percent
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        watch.notifyFrame(Watch.frame(0xD0, 0x70, (byte) 0));
        // Two replies: the song, then the volume.
        Phone.idleUntil(() -> watch.received(0xD0).size() == 2);
        assertEquals(Arrays.asList("\u00ff", "\2" + (char) 40), texts(watch.received(0xD0)));

        // the player announces a song, which goes to the watch; the next state request gets it again
        shadowOf(audio).setIsMusicActive(true);
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue Song").putExtra("playing", true));
        // The song announcement sends one frame of its own.
        Phone.idleUntil(() -> watch.received(0xD0).size() == 3);
        Thread.sleep(600);
        watch.notifyFrame(Watch.frame(0xD0, 0x70, (byte) 0));
        Phone.idleUntil(() -> watch.received(0xD0).size() == 5);
        // Frames 3 to 5 are the announced song, then the state reply with the song and 40 percent.
        assertEquals(Arrays.asList("\0Blue Song", "\0Blue Song", "\2" + (char) 40), texts(watch.received(0xD0)).subList(2, 5));

        watch.notifyFrame(Watch.frame(0xD0, 0x71, (byte) 4, (byte) 80));
        Phone.idle();
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a frame cut short (its rest lost) is overflowed by the next key and dropped; the keys after it work
        watch.notifyFrame(Arrays.copyOf(Watch.frame(0xD4, 0x71, new byte[20]), 20));
        watch.notifyFrame(Watch.frame(0xD0, 0x71, (byte) 0));
        watch.notifyFrame(Watch.frame(0xD0, 0x71, (byte) 1));
        Phone.idle();
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        sent.removeIf(intent -> !"com.android.music.musicservicecommand".equals(intent.getAction()));
        // The last command must be pause, from key 1.
        assertEquals("pause", sent.get(sent.size() - 1).getStringExtra("command"));
    }

    private static List<String> texts(List<byte[]> frames) throws Exception {
        List<String> texts = new ArrayList<>();
        for (byte[] frame : frames) {
            texts.add(new String(frame, 5, frame.length - 6, "ISO-8859-1"));
        }
        return texts;
    }
}
