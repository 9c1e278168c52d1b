package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;

/** The way from the device choice (where a user without a watch lands) to the find page, for the watch jobs. */
final class ConnectPages {
    private ConnectPages() {
    }

    static void openFindPage(MainActivity activity) {
        assertEquals(SettingConnChooseDeviceUI.class, Phone.page().getClass());
        Phone.click(activity, R.id.choose_zewatch4hr);
        Phone.click(activity, R.id.tv_setting_conn_setup_next);
        Phone.click(activity, R.id.next);
        Phone.click(activity, R.id.tv_setting_conn_openBluetooth_next);
        Phone.click(activity, R.id.tv_setting_conn_lightDevice_next);
        assertEquals(SettingConnFindDeviceUI.class, Phone.page().getClass());
    }
}
