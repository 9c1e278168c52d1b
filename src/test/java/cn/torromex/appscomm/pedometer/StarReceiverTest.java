/*
 * Drives StarReceiver through a signed-in MainActivity. A time zone broadcast must relaunch
 * MainActivity and kill the process. The star broadcast must open a chain of two dialogs whose
 * answers lead either to the store listing or to the feedback form. The star action is not written
 * into the test: starAction reads it back from the receivers registered on the application, and
 * answer sends it only for the first dialog of a round. Clearing sp_is_already_experience between
 * the rounds is what lets the prompt show a second time.
 */
package cn.torromex.appscomm.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import cn.torromex.appscomm.pedometer.util.SharedPrefs;

/** Job: StarReceiver restarts the app on a time zone change (as on a locale or date change); the star broadcast asks for a rating. */
@RunWith(RobolectricTestRunner.class)
public class StarReceiverTest {
    @Test
    public void aTimeZoneChangeRestartsTheAppAndTheStarBroadcastAsksForARating() {
        MainActivity activity = Phone.startSignedIn(Phone.model(false));
        // Clearing the starts recorded so far means the check below sees the restart, not the
        // launch done by startSignedIn.
        shadowOf(activity).clearNextStartedActivities();
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The receiver runs on the main looper, so nothing happens until the looper is idled.
        Phone.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // ShadowProcess only records the kill, so the test keeps running after it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // enjoying it → rate in the store
        answer(activity, R.string.s_star_enjoy_content, DialogInterface.BUTTON_NEGATIVE);
        // No broadcast is sent for this message; answer only reads the dialog that the previous
        // click opened.
        answer(activity, R.string.s_star_about_content, DialogInterface.BUTTON_NEGATIVE);
        // Negative on both dialogs opens the store listing whose URI is built from this package
        // name.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // answered once, never asked again
        activity.sendBroadcast(new Intent(starAction()));
        Phone.idle();
        // After an answer the broadcast shows no new dialog, so the latest dialog is still the one
        // the last click dismissed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // not enjoying it → the feedback form
        SharedPrefs.put("sp_is_already_experience", false);
        answer(activity, R.string.s_star_enjoy_content, DialogInterface.BUTTON_POSITIVE);
        answer(activity, R.string.s_star_give_feedback_content, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://support.brand.example/hc/en-us/requests/new", shadowOf(activity).getNextStartedActivity().getDataString());
        // The feedback answer started exactly one activity, which was read off the queue above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The action MainActivity's StarReceiver takes besides the locale, time zone and date changes. */
    private static String starAction() {
        // StarReceiver also registers for these three system actions; the first action outside
        // them is taken as the star action.
        List<String> others = Arrays.asList(Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED);
        // Dynamic registrations are held by the application's shadow, so every registered receiver
        // is searched there.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof StarReceiver) {
                for (Iterator<String> it = receiver.intentFilter.actionsIterator(); it.hasNext(); ) {
                    String action = it.next();
                    if (!others.contains(action)) {
                        return action;
                    }
                }
            }
        }
        // Reached when no StarReceiver is registered, or when its filter holds only the three
        // system actions.
        throw new AssertionError("no star action registered");
    }

    /** The star broadcast (or the previous answer) shows the prompt with this message, answered with this button. */
    private static void answer(MainActivity activity, int message, int button) {
        // Only the first dialog of a round comes from the broadcast; each later dialog is opened
        // by the previous click.
        if (message == R.string.s_star_enjoy_content) {
            activity.sendBroadcast(new Intent(starAction()));
            Phone.idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        // Clearing here means the caller's getNextStartedActivity sees only what this click
        // started.
        shadowOf(activity).clearNextStartedActivities();
        // button takes the DialogInterface constants, such as BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
        Phone.idle();
    }
}
