/*
 * Wraps the private SharedPreferences file named config. put stores a value by its runtime class,
 * get reads one by a numeric type code, and clear wipes the file. initDefaults seeds missing keys
 * through putDefault, which writes only when get finds nothing, so values already saved survive.
 * The context is taken from GlobalApp when the class initializes; if it is null, put returns false
 * and get returns null.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.torromex.appscomm.pedometer.GlobalApp;

public class SharedPrefs {

    private static Context appContext = GlobalApp.getInstance();

    /**
     * The match is on the exact boxed class, so types such as Double or Short return false and
     * write nothing, as does a null object. apply writes asynchronously, so true means the edit
     * was queued.
     */
    public static boolean put(String key, Object object) {
        if (appContext != null && object != null) {
            SharedPreferences preferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (object.getClass() == String.class) {
                editor.putString(key, (String) object);
            } else if (object.getClass() == Integer.class) {
                editor.putInt(key, (Integer) object);
            } else if (object.getClass() == Boolean.class) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object.getClass() == Long.class) {
                editor.putLong(key, (Long) object);
            } else if (object.getClass() == Float.class) {
                editor.putFloat(key, (Float) object);
            } else {
                return false;
            }
            editor.apply();

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Removes every key synchronously through commit and returns its result; a later initDefaults
     * then seeds all defaults again.
     */
    public static boolean clear() {
        SharedPreferences preferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();

        return editor.commit();
    }

    // type: 1 String, 2 int, 3 long, 4 boolean, 5 float; null if the key is not stored
    public static Object get(String key, int type) {
        Object ret = null;
        if (appContext != null) {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            // The contains check makes a missing key return null rather than a getter fallback
            // such as -1.
            if (sharedPreferences != null && sharedPreferences.contains(key)) {
                // Asking for a type other than the stored one makes the getter throw
                // ClassCastException. An unknown type code returns null even when the key exists.
                switch (type) {
                    case 1:
                        ret = sharedPreferences.getString(key, "");
                        break;
                    case 2:
                        ret = sharedPreferences.getInt(key, -1);
                        break;
                    case 3:
                        ret = sharedPreferences.getLong(key, 0);
                        break;
                    case 4:
                        ret = sharedPreferences.getBoolean(key, false);
                        break;
                    case 5:
                        ret = sharedPreferences.getFloat(key, 0);
                }
            }
        }

        return ret;
    }

    public static void initDefaults() {
        putDefault("goal_step", 2, 7000);
        putDefault("goal_distance", 2, 5);
        putDefault("goal_sporttime", 2, 60);
        putDefault("goal_calories", 2, 350);
        putDefault("goal_sleep", 2, 8);
        // These come from formatting the current time; Integer.parseInt throws
        // NumberFormatException if the text is not a plain integer.
        int defaultYear = Integer.parseInt(MiscUtils.formatTimestampByType(System.currentTimeMillis(), 5));
        int defaultMonth = Integer.parseInt(MiscUtils.formatTimestampByType(System.currentTimeMillis(), 6));
        int defaultDay = Integer.parseInt(MiscUtils.formatTimestampByType(System.currentTimeMillis(), 7));
        putDefault("name", 1, AppDefaults.defaultName);
        putDefault("first_name", 1, AppDefaults.defaultName);
        putDefault("last_name", 1, AppDefaults.defaultName);
        putDefault("birthday_year", 2, defaultYear);
        putDefault("birthday_month", 2, defaultMonth);
        putDefault("birthday_day", 2, defaultDay);
        putDefault("gender", 2, 0);
        putDefault("unit", 2, 0);
        putDefault("weight", 2, 600);
        putDefault("height", 2, 1700);
        putDefault("country", 1, "CH");
        putDefault("auto_sync", 4, false);
        putDefault("preset_sleep_switch", 4, false);
        putDefault("bedtime_hour", 2, 23);
        putDefault("bedtime_min", 2, 0);
        putDefault("awaketime_hour", 2, 7);
        putDefault("awaketime_min", 2, 0);
        putDefault("calories_type", 4, false);
        putDefault("push_call", 4, false);
        putDefault("push_miscall", 4, false);
        putDefault("push_sms", 4, false);
        putDefault("push_email", 4, false);
        putDefault("push_social", 4, false);
        putDefault("push_calendar", 4, false);
        putDefault("push_anti", 4, false);
        putDefault("heartrate_auto_track", 4, false);
        putDefault("heartrate_frequency", 2, 5);
        putDefault("heartrate_range_alert", 4, false);
        putDefault("heartrate_min", 2, 50);
        putDefault("heartrate_max", 2, 180);
        putDefault("watch_face_index", 2, 0);
        putDefault("watch_face_date_format", 2, 0);
        putDefault("watch_face_time_format", 2, 1);
        putDefault("watch_face_battery_show", 2, 0);
        putDefault("watch_face_lunar_format", 2, 0);
        putDefault("watch_face_screen_format", 2, 1);
        putDefault("watch_face_background_style", 2, 0);
        putDefault("watch_face_sportdata_show", 2, 0);
        putDefault("watch_face_username_format", 2, 0);
        putDefault("is_need_submit_bind", 4, false);
        putDefault("is_need_submit_unbind", 4, false);
        putDefault("inactivity_alert_switch", 4, false);
        putDefault("inactivity_alert_interval", 2, 15);
        putDefault("inactivity_alert_start_hour", 2, 9);
        putDefault("inactivity_alert_start_min", 2, 0);
        putDefault("inactivity_alert_end_hour", 2, 18);
        putDefault("inactivity_alert_end_min", 2, 0);
        putDefault("inactivity_alert_cycle", 2, 0);
        putDefault("auto_login", 4, false);
        putDefault("third_party_login", 4, false);
        // Written with put rather than putDefault, so this flag is reset to false on every call.
        put("sp_dfu_isupdating", false);
        putDefault("sp_pay_notify", 4, false);
        putDefault("sp_last_sync_battery", 2, 0);
        putDefault("sp_first_paire_experience", 4, true);
        // startTime is a long boxed as Long, so put stores it with putLong, matching type code 3.
        putDefault("sp_last_experience_time", 3, AppDefaults.startTime);
        putDefault("sp_is_already_experience", 4, false);
        putDefault("sp_last_software_version_code", 2, 1);
        putDefault("sp_is_send_contacts", 4, true);
    }

    private static void putDefault(String key, int type, Object defaultValue) {
        // The type code must match how the key was stored, or get throws ClassCastException. It
        // only drives this check; defaultValue's own class decides how put writes the value.
        if (get(key, type) == null) {
            put(key, defaultValue);
        }
    }

}
