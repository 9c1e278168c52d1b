package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;

/** The way from the device choice (where a user without a watch lands) to the find page and through pairing, for the watch jobs. */
final class ConnectPages {
    /**
     * Holds only static steps and is never created.
     */
    private ConnectPages() {
    }

    static void openFindPage(MainActivity activity) {
        assertEquals(SettingConnChooseDeviceUI.class, Phone.page().getClass());
        // Picks this watch model on the device-choice page; the steps after it are the setup pages
        // up to the find page.
        Phone.click(activity, R.id.choose_zewatch4hr);
        Phone.click(activity, R.id.tv_setting_conn_setup_next);
        Phone.click(activity, R.id.next);
        Phone.click(activity, R.id.tv_setting_conn_openBluetooth_next);
        Phone.click(activity, R.id.tv_setting_conn_lightDevice_next);
        assertEquals(SettingConnFindDeviceUI.class, Phone.page().getClass());
    }

    /** Picks the watch the scan found, goes on to the pair page and pairs; ends on the result page. */
    static void pair(MainActivity activity) {
        // Takes the first device row the scan shows.
        Phone.click(activity, R.id.sfdi_setting_conn_find_device1);
        Phone.click(activity, R.id.tv_setting_conn_findDevice_next);
        Phone.click(activity, R.id.tv_setting_conn_pair_next);
        assertEquals(SettingConnPairBluetoothResultUI.class, Phone.page().getClass());
    }
}
