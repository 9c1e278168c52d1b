/*
 * Presses ActivityUI's share button, then opens the step detail page and presses the title bar's
 * share button. Each time, a chooser wrapping an image/png send must have started, and it must
 * point at a non-empty screenshot in the app's storage folder.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;

/** Job: share (ActivityUI's button and the title bar's) makes a screenshot and sends it out. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void shareButtonsSendAScreenshotOfThePage() {
        MainActivity activity = Phone.startSignedIn(Phone.model(false));
        shared(activity, R.id.iv_activity_share);
        // Clicking the step bar leaves ActivityUI for its detail page, which carries the title
        // bar's share button.
        Phone.click(activity, R.id.apb_activity_step);
        shared(activity, R.id.iv_title_right_share);
    }

    /** The button sends a chooser for an image/png that is a screenshot saved in the app's storage folder. */
    private static void shared(MainActivity activity, int button) {
        // Clearing first makes getNextStartedActivity return the intent this click started, not
        // one left over from an earlier click.
        shadowOf(activity).clearNextStartedActivities();
        Phone.click(activity, button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The screenshot's parent folder is compared by absolute path, so relative and absolute
        // forms of the same folder still match.
        assertEquals(AppConfig.storageDir.getAbsolutePath(), shot.getParentFile().getAbsolutePath());
        assertTrue(shot.length() > 0);
        // The file is removed after the checks, so the next call's length check can't pass on an
        // old screenshot.
        shot.delete();
    }
}
