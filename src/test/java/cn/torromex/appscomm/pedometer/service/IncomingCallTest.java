package cn.torromex.appscomm.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.PhoneData;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/** Job: while the phone rings, MessagePushNewService sends the caller's name to the watch (call alerts switched on on the notifications page). */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    @Test
    public void ringingSendsTheCallersNameWhileCallAlertsAreOn() throws Exception {
        PhoneData.install();
        PhoneData.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Ann Lee", "data1", "0791234567");
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = Phone.startLinked(watch);
        ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_notifications);
        ToggleButton callAlerts = ((ListViewItem) activity.findViewById(R.id.clv_setting_notifications_call)).getSwitchToggleButton();
        // The toggle is assumed off before this click; the click switches call alerts on.
        callAlerts.performClick();
        Phone.idle();

        // The first ring needs no callState: there is no earlier change to keep 200 ms away from.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "0791234567");
        Phone.idleUntil(() -> watch.received(0x70).size() == 1);
        // \0, then the contact's name looked up from the number.
        assertEquals("\0Ann Lee", text(watch.received(0x70).get(0)));

        // a caller not in the contacts shows as the number; the call ends without a missed-call alert (push_miscall off)
        callState(telephony, TelephonyManager.CALL_STATE_IDLE, null);
        callState(telephony, TelephonyManager.CALL_STATE_RINGING, "0799876543");
        Phone.idleUntil(() -> watch.received(0x70).size() == 2);
        assertEquals("\0" + "0799876543", text(watch.received(0x70).get(1)));

        // Alerts off: the next ring must add no frame.
        callAlerts.performClick();
        Phone.idle();
        callState(telephony, TelephonyManager.CALL_STATE_IDLE, null);
        callState(telephony, TelephonyManager.CALL_STATE_RINGING, "0791234567");
        // Nothing is awaited here, so a real-time wait gives a late frame the chance to show
        // before the count is checked.
        Thread.sleep(500);
        Phone.idle();
        assertEquals(2, watch.received(0x70).size());

        // once the service is destroyed, a call reaches the watch no more
        callAlerts.performClick();
        MessagePushNewService.instance.onDestroy();
        callState(telephony, TelephonyManager.CALL_STATE_IDLE, null);
        callState(telephony, TelephonyManager.CALL_STATE_RINGING, "0791234567");
        Thread.sleep(500);
        Phone.idle();
        assertEquals(2, watch.received(0x70).size());
    }

    /** A call state change, after the 200 ms the service waits between two changes. */
    static void callState(ShadowTelephonyManager telephony, int state, String number) throws InterruptedException {
        // 250 ms clears the service's 200 ms gap with 50 ms to spare; any shorter and the change
        // may come inside the gap.
        Thread.sleep(250);
        telephony.setCallState(state, number);
        Phone.idle();
    }

    /** The data of a frame, as text. */
    static String text(byte[] frame) {
        // Leaves out the 5 header bytes and the trailing byte. It decodes with the platform
        // charset, unlike the ISO-8859-1 in MusicControlTest.
        return new String(frame, 5, frame.length - 6);
    }
}
