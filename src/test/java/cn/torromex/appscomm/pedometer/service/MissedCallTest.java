/*
 * Rings the linked phone with a known contact's number, adds a missed entry to the call log and
 * ends the call, then checks the watch frames. Two frames go under 0x70: the caller's name tagged
 * 2 and the call's time tagged 3. One 0x72 frame follows with the count. The log entry is added
 * before the idle state so it is there when the call ends.
 */
package cn.torromex.appscomm.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.PhoneData;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.Watch;

/** Job: a call that rings and ends unanswered sends the missed call's name, its time and the missed-call count (push_miscall on). */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {
    @Test
    public void ringingThenIdleSendsTheMissedCallAndItsCount() throws Exception {
        PhoneData.install();
        PhoneData.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Ann Lee", "data1", "0791234567");
        Watch watch = Watch.install(Phone.model(false));
        Phone.startLinked(watch);
        ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // With push_miscall on, an unanswered call is reported.
        SharedPrefs.put("push_miscall", true);

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "0791234567");
        Phone.idle();
        // the phone logs the call as missed when it stops ringing
        PhoneData.add(CallLog.Calls.CONTENT_URI, "number", "0791234567", "date", System.currentTimeMillis(), "type", CallLog.Calls.MISSED_TYPE);
        // callState sleeps 250 ms first, so this change is more than the 200 ms after the ringing
        // state that the service waits between changes.
        IncomingCallTest.callState(telephony, TelephonyManager.CALL_STATE_IDLE, null);
        Phone.idleUntil(() -> watch.received(0x72).size() == 1);

        List<byte[]> call = watch.received(0x70);
        assertEquals(2, call.size());
        assertEquals("\2Ann Lee", IncomingCallTest.text(call.get(0)));
        String time = IncomingCallTest.text(call.get(1));
        // Tag 3, then the current date and hour, then four digits for minutes and seconds;
        // checking only up to the hour keeps the pattern free of the exact minute.
        assertTrue(time, time.matches("\3" + new SimpleDateFormat("yyyyMMdd'T'HH").format(new Date()) + "\\d{4}"));
        // First byte 1, the same value this test's counts use for calls; second byte 1, for the
        // one missed call.
        assertEquals("\1\1", IncomingCallTest.text(watch.received(0x72).get(0)));
    }
}
