package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class FindWatchTest {
    @Test
    public void scanListsTheWatchAndNextConnectsToIt() throws Exception {
        AccountServer server = new AccountServer();
        MainActivity activity = Phone.startLoggedIn(server);
        ConnectPages.openFindPage(activity);
        TextView first = activity.findViewById(R.id.sfdi_setting_conn_find_device1);
        assertEquals(Phone.watch().name, first.getText().toString());

        Phone.click(activity, R.id.sfdi_setting_conn_find_device1);
        Phone.click(activity, R.id.tv_setting_conn_findDevice_next);
        assertEquals(SettingConnPairUI.class, Phone.page().getClass());
        assertTrue(Phone.watch().isConnected());
        server.stop();
    }
}
