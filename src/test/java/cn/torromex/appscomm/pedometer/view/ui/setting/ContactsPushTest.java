package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.PhoneData;
import cn.torromex.appscomm.pedometer.R;
import standin.AccountServer;
import standin.Watch;

/** Job: once the paired watch's link is up, the phone's contacts go to it record by record, once until the next unbind. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPushTest {
    @Test
    public void contactsGoToTheWatchOnceAfterPairingAndAgainAfterUnbindAndPairing() throws Exception {
        PhoneData.install();
        // Columns are name, number and index label, the three values each record carries.
        PhoneData.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Ann Lee", "data1", "0791234567", "phonebook_label", "A");
        PhoneData.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Bob Roe", "data1", "0795551212", "phonebook_label", "B");
        PhoneData.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Zoe", "data1", "+41790000000", "phonebook_label", "Z");
        AccountServer server = new AccountServer();
        MainActivity activity = Phone.startLoggedIn(server);
        Watch watch = Phone.watch();
        ConnectPages.openFindPage(activity);
        ConnectPages.pair(activity);
        List<String> records = new ArrayList<>();
        // Each record holds a byte that rises by one per record, the label, the number length, the
        // name length, then number and name. 0791234567 is 10 (\12) and Ann Lee is 7 (\7);
        // +41790000000 is 12 (\14) and Zoe is 3 (\3).
        records.add("\u00a0A\12\7" + "0791234567Ann Lee");
        records.add("\u00a1B\12\7" + "0795551212Bob Roe");
        records.add("\u00a2Z\14\3" + "+41790000000Zoe");
        assertEquals(records, contacts(watch, 3));

        // the link to the same watch comes up again: nothing is sent again
        watch.disconnect();
        Phone.idleUntil(watch::isConnected);
        assertEquals(records, contacts(watch, 3));

        // after unbinding, pairing sends them again
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_connect);
        Phone.click(activity, R.id.tv_setting_conn_setup_next);
        // Confirms the unbind dialog, which leads back to the device choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        ConnectPages.openFindPage(activity);
        ConnectPages.pair(activity);
        // Pairing again after the unbind adds the same three records once more, six in all.
        records.addAll(new ArrayList<>(records));
        assertEquals(records, contacts(watch, 6));
        server.stop();
    }

    /** The contact records the watch holds 10 s after the link came up (ISO-8859-1, one char a byte), once it holds this many. */
    private static List<String> contacts(Watch watch, int count) throws Exception {
        // Ten seconds of looper time run first, so records sent after the link is up have their
        // chance to go out.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Phone.idleUntil(() -> watch.contacts.size() >= count);
        // A short real-time pause after the count is reached lets any extra records arrive, so
        // sending too many is caught.
        Thread.sleep(300);
        Phone.idle();
        List<String> records = new ArrayList<>();
        for (byte[] record : watch.contacts) {
            records.add(new String(record, "ISO-8859-1"));
        }
        return records;
    }
}
