/*
 * Holds two constants set when first used: a default name from a string resource and that moment's
 * time.
 */
package cn.torromex.appscomm.pedometer.util;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;

public interface AppDefaults {
    String defaultName = GlobalApp.getInstance().getString(R.string.s_register_name_default);
    long startTime = System.currentTimeMillis();
}
