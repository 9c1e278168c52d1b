/*
 * Loads one contact into the phone data, then has the linked watch send a reply frame whose data
 * is a reply number followed by the contact's name in UTF-8. The phone must find the number by
 * that name and send the reply text by SMS. It must acknowledge to the watch only after the SMS's
 * sent intent reports success.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;

import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.PhoneData;
import standin.Watch;

/** Job: the watch's quick-reply frame sends the chosen reply by SMS to the contact it names, and the phone acknowledges once it is sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsReplyTest {
    @Test
    public void watchReplySendsTheSmsAndIsAcknowledged() throws Exception {
        PhoneData.install();
        PhoneData.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Ann Lee", "data1", "0791234567");
        Watch watch = Watch.install(Phone.model(true));
        Phone.startLinked(watch);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(2); // the reply ":)"
        reply.write("Ann Lee".getBytes("UTF-8"));
        watch.notifyFrame(Watch.frame(0xD4, 0x71, reply.toByteArray()));
        Phone.idleUntil(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("0791234567", sent.getDestinationAddress());
        assertEquals(":)", sent.getText());
        // No acknowledgement yet, because it waits for the send result, not the send call.
        assertEquals(0, watch.received(0x01).size());

        // the radio reports the message sent
        sent.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        Phone.idleUntil(() -> watch.received(0x01).size() == 1);
        // The first data byte after the five header bytes is the reply frame's own first byte,
        // 0xD4; the second is 0.
        assertEquals("\u00d4\0", new String(watch.received(0x01).get(0), 5, 2, "ISO-8859-1"));
    }
}
