/*
 * Holds app-wide static state and helpers: the cached device type and model checks read from
 * SharedPrefs, Bluetooth and location checks that can open a page or dialog, and the localized
 * picker arrays. reloadLocaleData refreshes the language and rebuilds those arrays, which stay
 * null until it runs and must be rebuilt after a locale change. Several static initializers call
 * GlobalApp.getInstance(), so the application object must exist before this class is first used.
 * Fields such as activeUI are set by callers and read here, for example by checkGpsEnabled.
 */
package cn.torromex.appscomm.pedometer.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.ListEntry;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingCameraBackUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingCameraFrontUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingCameraUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingConnChooseDeviceUI;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AppConfig {

    /**
     * Evaluated while deviceType is still null, so getDeviceType reads the stored type from
     * SharedPrefs when the class loads; an absent value becomes the empty string.
     */
    public static String deviceType = getDeviceType();
    public static String globalFirmwareUrl;
    private static final Class logTag = AppConfig.class;
    public static String nordicFileName;
    public static String serverFirmwareVersion;
    /**
     * When non-empty, getDeviceTypeId and isHeartRateDevice use this instead of the stored device
     * type.
     */
    public static String selectedDeviceType;
    public static boolean isUpdateFirmware = false;
    /**
     * Snapshot of getLocaleLanguage taken at class load; isCjkLocale reads this field, and only
     * reloadLocaleData refreshes it.
     */
    public static String language = getLocaleLanguage();
    public static Map<String, ListEntry> firmwareUpdateMap;
    public static ListEntry[] firmwareEntries;
    /**
     * checkGpsEnabled takes the Activity for its dialog from this UI's context, so it must be set
     * before that method is called with isDialog true.
     */
    public static BaseUI activeUI;
    public static boolean needsRefresh = false;
    public static boolean isForceUpdate = false;
    public static boolean isUpdateLanguage = false;
    /**
     * Both storageDir and storageRoot start as the same external storage directory.
     */
    public static File storageDir = Environment.getExternalStorageDirectory();
    public static File storageRoot = Environment.getExternalStorageDirectory();
    public static File filesDir = GlobalApp.getInstance().getFilesDir();
    public static int localeIndex;
    public static BaseUI previousUI;
    public static int stepGoal = 0;
    public static int sleepGoal = 0;
    public static int calorieGoal = 0;
    public static int distanceGoal = 0;
    public static int heartRateLimit = 0;

    /**
     * Filled by reloadLocaleData, which also makes tenthNames refer to this same array.
     */
    public static String[] decimalNames;
    public static String[] tenthNames;

    public static int zeCircle2UpgradeState = 0;
    public static int torroMex3UpgradeState = 0;
    public static int torroMex3HrUpgradeState = 0;
    public static int zeWatch4UpgradeState = 0;
    public static int firmwareUpdateFlags = 0;
    public static int deviceId = 0;
    public static int dfuProgress = 0;

    public static SettingCameraUI cameraUI;
    public static SettingCameraFrontUI cameraFrontUI;
    public static SettingCameraBackUI cameraBackUI;

    /**
     * These picker arrays stay null until reloadLocaleData builds them.
     */
    public static String[] genderNames;
    public static String[] yearNames;
    public static String[] monthShortNames;
    public static String[] dayNames;
    public static String[] heightUnitNames;
    public static String[] weightUnitNames;
    public static String[] countryNames;
    public static String[] countryCodes;
    public static String[] monthFullNames;
    public static String[] centimetreNames;
    public static String[] feetNames;
    public static String[] inchNames;
    public static String[] poundNames;
    public static String[] kilogramNames;
    public static String[] syncIntervalNames;
    public static String[] heartRateMinNames;
    public static String[] heartRateMaxNames;
    public static String[] intervalMinuteNames;
    public static boolean isConnected = false;
    public static int zeWatch4HrUpgradeState = 0;
    public static String[] sleepDayNames;
    public static int lastHeartRate;
    /**
     * Resolved against the app's internal files directory when the class loads.
     */
    public static File appZipFile = new File(GlobalApp.getInstance().getFilesDir(), "application.zip");

    /**
     * A non-empty selectedDeviceType overrides the stored type. Returns 1 for the listed newer
     * models, 2 for "TorroMex2", and -1 for empty or unknown names. Matching is exact and
     * case-sensitive.
     */
    public static int getDeviceTypeId() {
        // Re-reads the stored type on every call, so the cached deviceType field that
        // getDeviceType returns is refreshed here too.
        deviceType = (String) SharedPrefs.get("device_type", 1);
        deviceType = deviceType == null ? "" : deviceType;
        String selectDeType =
                TextUtils.isEmpty(selectedDeviceType) ? deviceType : selectedDeviceType;
        LogUtil.infoClass(logTag, "deviceType : " + deviceType + " selectDeviceType : "
                + selectedDeviceType);
        if (!TextUtils.isEmpty(selectDeType)) {
            switch (selectDeType) {
                case "TorroMex3":
                case "TorroMex3 HR":
                case "ZeWatch4":
                case "ZeWatch4 HR":
                case "ZeCircle2":
                    return 1;

                case "TorroMex2":
                    return 2;
            }
        }
        return -1;
    }

    /**
     * Resolves the type the same way as getDeviceTypeId, but returns true only for "TorroMex3 HR"
     * and "ZeWatch4 HR"; every other name, including "TorroMex2" and the empty string, gives
     * false.
     */
    public static boolean isHeartRateDevice() {
        String selectType;
        deviceType = (String) SharedPrefs.get("device_type", 1);
        deviceType = deviceType == null ? "" : deviceType;
        selectType = TextUtils.isEmpty(selectedDeviceType) ? deviceType : selectedDeviceType;
        if (!TextUtils.isEmpty(selectType)) {
            switch (selectType) {
                case "TorroMex3 HR":
                case "ZeWatch4 HR":
                    return true;

                case "TorroMex3":
                case "ZeWatch4":
                case "ZeCircle2": return false;
            }
        }
        return false;
    }

    /**
     * Reads SharedPrefs only while the cached value is null or empty; after that it returns the
     * cache, which changes only when getDeviceTypeId or isHeartRateDevice re-read the stored type.
     */
    public static String getDeviceType() {
        if (TextUtils.isEmpty(deviceType)) {
            deviceType = (String) SharedPrefs.get("device_type", 1);
            deviceType = deviceType == null ? "" : deviceType;
        }
        return deviceType;
    }

    //编码为12位时就寻找对应手环型号
    public static String deviceNameFromCode(String code) {
        String deviceTypeName = "";

        if (!TextUtils.isEmpty(code)) {
            if (code.length() == 12) { //如果12位再寻找手环型号
                // Takes the characters at index 5 and 6; for "ABCDE24FGHIJ" this yields "24", so
                // the result is "ZeWatch4". Any other pair, any other length, or a null or empty
                // code returns the empty string.
                String subCode = code.substring(5, 7); //截取位数
                LogUtil.error(logTag, "code:" + subCode);
                switch (subCode) {
                    case "24":
                        deviceTypeName = "ZeWatch4";
                        break;

                    case "25":
                        deviceTypeName = "ZeWatch4 HR";
                        break;
                }
            }
        }

        return deviceTypeName;
    }

    /**
     * Counts a device as bound only when both the stored watch_ID and device_name are non-empty;
     * otherwise it can open the device chooser page, and returns false either way.
     */
    public static boolean isDeviceBound(boolean showDialog) {
        String mac = (String) SharedPrefs.get("watch_ID", 1);
        String name = (String) SharedPrefs.get("device_name", 1);
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(name)) {
            if (showDialog) {
                PageManager.getInstance().openPage(SettingConnChooseDeviceUI.class);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when Bluetooth is on. With no stored watch_ID and showDialog true it opens
     * the device chooser and stops; with showDialog false a missing watch_ID is ignored and the
     * adapter is still checked.
     */
    public static boolean checkBluetoothEnabled(Context context, boolean showDialog) {
        String mac = (String) SharedPrefs.get("watch_ID", 1);
        if (TextUtils.isEmpty(mac) && showDialog) {
            PageManager.getInstance().openPage(SettingConnChooseDeviceUI.class);
            return false;
        }
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Activity.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            // A null adapter means the phone has no Bluetooth, so the user gets a toast instead of
            // an enable request.
            Toast.makeText(context,
                    R.string.s_public_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!bluetoothAdapter.isEnabled()) {
            // Asks the system to turn Bluetooth on but still returns false, since the user's
            // answer is not awaited; a failure to start that request is swallowed.
            try {
                context.startActivity(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } catch (Exception e) {
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike checkBluetoothEnabled, this has no UI side effects and treats a missing manager or
     * adapter as off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) GlobalApp.getInstance()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 检查GPS是否打开
     */
    public static boolean checkGpsEnabled(boolean isDialog) {
        // Below Android 6.0 the location check is skipped and the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.infoClass(logTag, "手机Android系统是6.0或以上的，需要检查GPS...");
            LocationManager locationManager =
                    (LocationManager) GlobalApp.getInstance()
                            .getApplicationContext().getSystemService(
                                    Context.LOCATION_SERVICE);
            boolean gpsProviderFlag = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProviderFlag = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            LogUtil.infoClass(logTag, "gpsProviderFlag : " + gpsProviderFlag
                    + " networkProviderFlag : " + networkProviderFlag);
            // Location counts as on if either the GPS or the network provider is enabled; only
            // when both are off does the method return false.
            if ((!gpsProviderFlag && !networkProviderFlag)) {
                LogUtil.infoClass(logTag, "GPS没有打开");
                if (isDialog) {
                    Activity activity = (Activity) activeUI.getContext();
                    if (activity != null) {
                        // The dialog is posted to the activity's UI thread, so this method can be
                        // called from another thread; it returns false at once without waiting for
                        // the user.
                        activity.runOnUiThread(new OpenGpsRunnable(activity));
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the locale's language code, except that a Taiwan country code returns "tw"; for
     * example zh_TW gives "tw" and zh_CN gives "zh".
     */
    public static String getLocaleLanguage() {
        Context context = GlobalApp.getInstance();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String lang = configuration.locale.getLanguage();
        String country = configuration.locale.getCountry().toLowerCase();
        if ("tw".equals(country)) {
            return country;
        }
        return lang;
    }

    public static boolean isCjkLocale() {
        // Uses the cached language field, so the answer reflects the locale as of class load or
        // the last reloadLocaleData; only "ko", "tw" and "zh" return true.
        switch (language) {
            case "ko":
            case "tw":
            case "zh":
                return true;
            default:
                return false;
        }
    }

    /**
     * Rebuilds every locale-dependent picker array from current resources and the fresh language
     * code. Arrays that do not depend on locale, such as sync intervals, heart-rate limits and
     * interval minutes, are built only when still null. It ends by clearing isUpdateFirmware and
     * resetting localeIndex to 0.
     */
    public static void reloadLocaleData() {
        language = getLocaleLanguage();
        if (genderNames != null) {
            genderNames = null;
        }
        if (yearNames != null) {
            yearNames = null;
        }
        if (monthShortNames != null) {
            monthShortNames = null;
        }
        if (dayNames != null) {
            dayNames = null;
        }
        if (centimetreNames != null) {
            centimetreNames = null;
        }
        if (feetNames != null) {
            feetNames = null;
        }
        if (decimalNames != null) {
            decimalNames = null;
        }
        if (inchNames != null) {
            inchNames = null;
        }
        if (heightUnitNames != null) {
            heightUnitNames = null;
        }
        if (poundNames != null) {
            poundNames = null;
        }
        if (kilogramNames != null) {
            kilogramNames = null;
        }
        if (tenthNames != null) {
            tenthNames = null;
        }
        if (weightUnitNames != null) {
            weightUnitNames = null;
        }

        genderNames = new String[]{
                GlobalApp.getInstance()
                        .getString(
                                R.string.s_setting_my_profile_male),
                GlobalApp.getInstance()
                        .getString(
                                R.string.s_setting_my_profile_female)};
        // One entry per year from 1900 through the current year, so entry i is 1900 + i and the
        // length is the current year minus 1899.
        yearNames = new String[Calendar.getInstance().get(Calendar.YEAR) - 1899];
        for (int i = 0; i < yearNames.length; i++) {
            yearNames[i] = (i + 1900) + "";
        }
        if (monthShortNames != null) {
            monthShortNames = null;
        }
        // Only English and French get named months; every other language shows the numbers 1 to 12
        // for both short and full names.
        if (language.equals("en") || language.equals("fr")) {
            monthShortNames = new String[] {
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Jan),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Feb),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Mar),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Apr),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_May),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Jun),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Jul),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Aug),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Sep),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Oct),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Nov),
                    GlobalApp.getInstance().getString(R.string.s_public_short_month_Dec)};
            monthFullNames = new String[] {GlobalApp.getInstance()
                    .getString(R.string.s_public_full_month_January),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_February),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_March),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_April),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_May),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_June),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_July),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_August),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_September),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_October),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_November),
                    GlobalApp.getInstance()
                            .getString(R.string.s_public_full_month_December)};
        } else {
            monthShortNames = new String[12];
            monthFullNames = new String[12];
            for (int i = 0; i < 12; i++) { // Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec
                monthShortNames[i] = (i + 1) + "";
                monthFullNames[i] = (i + 1) + "";
            }
        }
        // Always 31 entries, "1" to "31", whatever the month.
        dayNames = new String[31];
        for (int i = 0; i < dayNames.length; i++) {
            dayNames[i] = (i + 1) + "";
        }
        // centimetreNames holds 151 entries, from 90 to 240.
        centimetreNames = new String[151];
        for (int i = 0; i < centimetreNames.length; i++) {
            centimetreNames[i] = (i + 90) + "";
        }
        // Five entries, 3' to 7'.
        feetNames = new String[5];
        for (int i = 0; i < feetNames.length; i++) {
            feetNames[i] = (i + 3) + "'";
        }
        decimalNames = new String[]{".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
        // Twelve entries, 0" to 11".
        inchNames = new String[]{"0\"", "1\"", "2\"", "3\"", "4\"", "5\"", "6\"", "7\"", "8\"",
                "9\"", "10\"", "11\""};
        heightUnitNames = new String[]{
                GlobalApp.getInstance()
                        .getString(R.string.s_setting_my_profile_unit_fit_in),
                GlobalApp.getInstance()
                        .getString(R.string.s_setting_my_profile_unit_cm)};
        // 930 entries, pounds 70 to 999.
        poundNames = new String[930];
        for (int i = 0; i < poundNames.length; i++) {
            poundNames[i] = (70 + i) + "";
        }
        // 371 entries, kilograms 30 to 400.
        kilogramNames = new String[371];
        for (int i = 0; i < kilogramNames.length; i++) {
            kilogramNames[i] = (30 + i) + "";
        }
        // The same array object as decimalNames, not a copy, so changing an element through either
        // field changes both.
        tenthNames = decimalNames;
        weightUnitNames = new String[]{
                GlobalApp.getInstance()
                        .getString(R.string.s_setting_my_profile_unit_lbs),
                GlobalApp.getInstance()
                        .getString(R.string.s_setting_my_profile_unit_kg)};
        countryNames = null;

        // Names are sorted by AccentInsensitiveComparator; the Chinese case swaps in a
        // LinkedHashMap, which keeps the source order instead.
        Map<String, String> sortedMap = new TreeMap<>(new AccentInsensitiveComparator());
        switch (getLocaleLanguage()) {
            case "zh":
                // Cloned because toArray below writes the sorted names back into countryNames,
                // which would otherwise reorder the shared CountryData array.
                countryNames = CountryData.chineseNames.clone();
                sortedMap = new LinkedHashMap<>();
                break;
            case "fr":
                countryNames = CountryData.frenchNames.clone();
                break;
            case "ko":
                countryNames = CountryData.koreanNames.clone();
                break;
            default:
                countryNames = CountryData.englishNames.clone();
        }

        countryCodes = new String[countryNames.length];
        // Pairs name i with CountryData.countryCodes[i], so every name array must line up index by
        // index with the code array; a repeated name keeps the code of its last occurrence.
        for (int i = 0; i < countryNames.length; i++) {
            sortedMap.put(countryNames[i], CountryData.countryCodes[i]);
        }
        // Keys and values come from the same map in the same order, so countryNames[i] and
        // countryCodes[i] still match after sorting.
        countryNames = sortedMap.keySet().toArray(countryNames);
        countryCodes = sortedMap.values().toArray(countryCodes);

        // These lists are not localized, so they are built once and kept across later reloads.
        if (AppConfig.syncIntervalNames == null) {
            AppConfig.syncIntervalNames = new String[]{"5", "15", "30", "45", "60"};
        }
        if (AppConfig.heartRateMinNames == null) {
            // 190 entries, from 30 to 219.
            AppConfig.heartRateMinNames = new String[190];
            for (int i = 0; i < AppConfig.heartRateMinNames.length; i++) {
                AppConfig.heartRateMinNames[i] = i + 30 + "";
            }
        }
        if (AppConfig.heartRateMaxNames == null) {
            // 190 entries, from 31 to 220. Each entry is one more than the entry at the same index
            // in heartRateMinNames.
            AppConfig.heartRateMaxNames = new String[190];
            for (int i = 0; i < AppConfig.heartRateMaxNames.length; i++) {
                AppConfig.heartRateMaxNames[i] = i + 31 + "";
            }
        }

        if (AppConfig.intervalMinuteNames == null) {
            // 16 entries in 15-minute steps: 15, 30, and so on up to 240.
            intervalMinuteNames = new String[16];
            for (int i = 0; i < intervalMinuteNames.length; i++) {
                intervalMinuteNames[i] = 15 + i * 15 + "";
            }
        }
        if (sleepDayNames != null) {
            sleepDayNames = null;
        }
        // Rebuilt on every reload because both labels come from localized resources.
        sleepDayNames = new String[]{GlobalApp.getInstance()
                .getString(R.string.s_activity_detail_add_sleep_yesterday), GlobalApp.getInstance()
                .getString(R.string.s_activity_detail_add_sleep_today)};
        isUpdateFirmware = false;
        localeIndex = 0;
    }

    /**
     * Replaces only the first character, and only when the string starts with check; substring(1)
     * drops exactly one character, so check must be a single character. For example "Île" with "Î"
     * and "IA" gives "IAle"; a null input throws.
     */
    static String replaceFirstChar(String input, String check, String replace) {
        String result = input;
        if (input.startsWith(check)) {
            result = replace + input.substring(1);
        }
        return result;
    }
}
