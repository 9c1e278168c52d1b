/*
 * Runs Robolectric tests that start the app through Phone. One test walks from the welcome page to
 * login, back, and on to register. The other checks that DialogUtil closes a showing progress or
 * question dialog when another of the same kind is shown.
 */
package cn.torromex.appscomm.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import cn.torromex.appscomm.pedometer.view.ui.RegisterUI;
import cn.torromex.appscomm.pedometer.view.ui.WelcomeUI;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsWelcomeWhichLeadsToLoginAndRegister() {
        MainActivity activity = Phone.start();
        assertEquals(WelcomeUI.class, Phone.page().getClass());
        Phone.click(activity, R.id.bt_welcome_login);
        assertEquals(LoginUI.class, Phone.page().getClass());
        Phone.page().goBack();
        // goBack queues the page switch on the main looper, so the queue must run before the page
        // is checked.
        Phone.idle();
        assertEquals(WelcomeUI.class, Phone.page().getClass());
        Phone.click(activity, R.id.bt_welcome_register);
        assertEquals(RegisterUI.class, Phone.page().getClass());
    }

    /** A progress or question shown over one of its kind takes its place: the earlier one closes. */
    @Test
    public void aDialogShownOverAnotherOfItsKindReplacesIt() {
        MainActivity activity = Phone.start();
        DialogUtil.showProgress(activity, "first");
        Phone.idle();
        // The first dialog is captured now, because getLatestDialog will point at the second one
        // afterwards.
        Dialog first = ShadowDialog.getLatestDialog();
        DialogUtil.showProgress(activity, "second");
        Phone.idle();
        assertFalse(first.isShowing());
        // This check passes only if the second call made a new dialog rather than reusing the
        // first.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A no-op action is enough here, since only whether the dialog is showing is checked.
        DialogUtil.showOkCancelDialog(activity, "first", () -> { });
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        DialogUtil.showOkCancelDialog(activity, "second", () -> { });
        // The idle runs whatever the second show queued before the first question's state is read.
        Phone.idle();
        assertFalse(question.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
