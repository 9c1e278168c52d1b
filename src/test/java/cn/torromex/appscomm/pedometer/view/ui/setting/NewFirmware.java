package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import standin.AccountServer;
import standin.Watch;

/**
 * A newer firmware package on the server stand-in for the user's paired watch, for the firmware-update jobs: a newer
 * Nordic and Freescale part, a touch-panel part the watch already has and a part this app does not know.
 */
final class NewFirmware {
    /**
     * The update question names this version, and the progress maximum in the update test is
     * derived from its length.
     */
    static final String NORDIC = "1.0.6";
    /**
     * Keep the same length as NORDIC, or the progress maximum derived from NORDIC alone no longer
     * holds.
     */
    static final String FREESCALE = "1.0.3";

    private NewFirmware() {
    }

    /** Starts the app signed in with the paired watch and waits until the version check has shown the update banner. */
    static MainActivity start(AccountServer server, Watch watch) throws Exception {
        Phone.paired(server, watch);
        JSONArray list = new JSONArray();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Order and versions set the case: two newer parts, a touch panel 1.0.0 the watch
            // already has, and a language part the app does not know.
            part(list, out, "Nordic", "nrf.bin", NORDIC, false);
            part(list, out, "Freescale", "kl.bin", FREESCALE, false);
            part(list, out, "TouchPanel", "tp.bin", "1.0.0", false);
            part(list, out, "Language_jp", "jp.bin", "2.0.0", false);
        }
        // The package is filed under the watch's model, so the app finds it for that watch.
        server.putFirmware(watch.model, list, zip.toByteArray());
        MainActivity activity = Phone.startLoggedIn(server);
        // Waiting for the page alone is not enough. The banner appears only after the version
        // check.
        Phone.idleUntil(() -> Phone.page() instanceof ActivityUI && activity.findViewById(R.id.ll_activity_update).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** A newer Nordic part on the server that the watch must take (a forced update). */
    static void forced(AccountServer server, String model) throws Exception {
        JSONArray list = new JSONArray();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The forced flag makes pairing raise the forced-update tip.
            part(list, out, "Nordic", "nrf.bin", NORDIC, true);
        }
        server.putFirmware(model, list, zip.toByteArray());
    }

    /** The update question, naming the new version. */
    static String question(MainActivity activity) {
        return String.format(activity.getString(R.string.s_setting_update_firmware_tip), NORDIC);
    }

    /** Waits for the update question and answers yes. */
    static void confirm(MainActivity activity) {
        // Other dialogs (battery query, low power) can be the latest one, so the wait matches this
        // exact message.
        Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && question(activity).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A firmware file: its version text, a 0 byte, then 50 bytes of image. */
    private static void part(JSONArray list, ZipOutputStream zip, String name, String file, String version, boolean force) throws Exception {
        // One list entry per zip entry; fileName must equal the entry name.
        list.put(new JSONObject().put("name", name).put("fileName", file).put("versionTxt", version).put("force", force));
        zip.putNextEntry(new ZipEntry(file));
        // ASCII text plus a 0 byte, so "1.0.6" takes 6 bytes before the image.
        zip.write((version + "\0").getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 50; i++) {
            // write(int) keeps only the low 8 bits: up to 49*37+9 = 1822, cut to a byte. The name
            // length makes each part's image differ.
            zip.write(i * 37 + name.length());
        }
        zip.closeEntry();
    }
}
