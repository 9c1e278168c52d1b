/*
 * Inserts SMS rows into the inbox provider on a linked phone with push_sms on and checks what
 * reaches the watch. Each message gives three 0x71 frames, tagged 0 for the sender, 1 for the body
 * and 2 for the time, then one 0x72 frame with the unread count. A sender found in the contacts
 * shows as the name, and any other sender as the number.
 */
package cn.torromex.appscomm.pedometer.service;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.PhoneData;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.Watch;

/** Job: a new SMS sends its sender, text and time to the watch, then the unread count (push_sms on). */
@RunWith(RobolectricTestRunner.class)
public class NewSmsTest {
    @Test
    public void newSmsSendsSenderTextTimeAndUnreadCount() throws Exception {
        PhoneData.install();
        PhoneData.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Ann Lee", "data1", "0791234567");
        Watch watch = Watch.install(Phone.model(true));
        Phone.startLinked(watch);
        SharedPrefs.put("push_sms", true);
        Uri inbox = Uri.parse("content://sms/inbox");

        long time = System.currentTimeMillis();
        PhoneData.add(inbox, "address", "0791234567", "body", "See you at 8", "date", time);
        // Waits on the count frame, which comes after the three message frames.
        Phone.idleUntil(() -> watch.received(0x72).size() == 1);
        List<byte[]> sms = watch.received(0x71);
        assertEquals(3, sms.size());
        assertEquals("\0Ann Lee", IncomingCallTest.text(sms.get(0)));
        assertEquals("\1See you at 8", IncomingCallTest.text(sms.get(1)));
        // The time is formatted in the phone's default zone, down to the second.
        assertEquals("\2" + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(time)), IncomingCallTest.text(sms.get(2)));
        assertEquals("\2\1", IncomingCallTest.text(watch.received(0x72).get(0)));

        // a sender not in the contacts shows as the number; the count is of all unread messages
        PhoneData.add(inbox, "address", "0799876543", "body", "Hi", "date", System.currentTimeMillis());
        Phone.idleUntil(() -> watch.received(0x72).size() == 2);
        // Index 3 is the first frame of the second message.
        assertEquals("\0" + "0799876543", IncomingCallTest.text(watch.received(0x71).get(3)));
        // Count 2, so both unread messages are counted, not only the new one.
        assertEquals("\2\2", IncomingCallTest.text(watch.received(0x72).get(1)));
    }
}
