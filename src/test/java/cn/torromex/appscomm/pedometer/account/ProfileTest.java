package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingConnChooseDeviceUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Test
    public void profileIsSavedOnTheServerAndReadBackAfterTheNextLogin() throws Exception {
        AccountServer server = Session.server();
        server.createAccount(Phone.EMAIL, Phone.PASSWORD, "Ann", "Lee", true);
        Phone.paired(server, Watch.install(Phone.model(true)));
        MainActivity activity = Phone.start();
        Phone.click(activity, R.id.bt_welcome_login);
        Session.login(activity, Phone.EMAIL, Phone.PASSWORD, SettingMyProfileUI.class);

        Phone.type(activity, R.id.et_setting_my_profile_first_name, "Anna");
        Phone.type(activity, R.id.et_setting_my_profile_last_name, "Berg");
        Phone.click(activity, R.id.clv_setting_myProfile_gender);
        // Gender index 1 must show genderNames[1] and reach the server as FEMALE.
        Phone.commitWheel(1);
        Phone.click(activity, R.id.clv_setting_myProfile_birthday);
        // Day index 20 shows as 21, so day indices are zero-based, and month index 2 shows
        // monthShortNames[2].
        Phone.commitWheel(85, 2, 20);
        Phone.click(activity, R.id.clv_setting_myProfile_weight);
        // Whole-number index 40 with decimal index 5 shows as 70.5 kg.
        Phone.commitWheel(40, 5, 1);
        Phone.click(activity, R.id.clv_setting_myProfile_height);
        // Whole-number index 85 with decimal index 3 shows as 175.3 cm.
        Phone.commitWheel(85, 3, 1);
        Phone.click(activity, R.id.ll_setting_myProfile_country);
        // The country wheel follows the order of countryCodes, so the index of FR picks the name
        // at the same index of countryNames.
        Phone.commitWheel(Arrays.asList(AppConfig.countryCodes).indexOf("FR"));
        List<String> shown = shown(activity);
        assertEquals(Arrays.asList("Anna", "Berg", AppConfig.genderNames[1], "21 " + AppConfig.monthShortNames[2] + " 1985",
                "70.5 " + activity.getString(R.string.s_setting_my_profile_unit_kg), "175.3 " + activity.getString(R.string.s_setting_my_profile_unit_cm),
                AppConfig.countryNames[Arrays.asList(AppConfig.countryCodes).indexOf("FR")]), shown);
        Phone.click(activity, R.id.tv_setting_myProfile_submit);
        Phone.idleUntil(() -> Phone.page() instanceof SettingConnChooseDeviceUI);
        // The server update can land after the page change, so it is awaited on its own.
        Phone.idleUntil(() -> "Anna".equals(server.account(Phone.EMAIL).firstName));
        assertEquals("FEMALE", server.account(Phone.EMAIL).profile.getString("gender"));

        // The next login, on a phone that kept nothing
        Phone.page().goBack();
        profileAfterTheNextLogin(activity);
        // The phone kept nothing, so every one of the seven values must have come back from the
        // server.
        assertEquals(shown, shown(activity));

        // 5'10" in imperial (150.0 lbs switches the unit) is 177.8 cm, and reads back as 5'10" after the next login
        Phone.click(activity, R.id.clv_setting_myProfile_weight);
        Phone.commitWheel(80, 0, 0);
        Phone.click(activity, R.id.clv_setting_myProfile_height);
        Phone.commitWheel(2, 10, 0);
        Phone.click(activity, R.id.tv_setting_myProfile_submit);
        // The wait ends once the submit has saved unit 0.
        Phone.idleUntil(() -> (int) SharedPrefs.get("unit", 2) == 0);
        // 5'10" is 70 inches, and 70 × 2.54 = 177.8 cm, saved in tenths as 1778.
        assertEquals(1778, SharedPrefs.get("height", 2));
        profileAfterTheNextLogin(activity);
        // Index 5 of shown is the height field.
        assertEquals("5'10\" " + activity.getString(R.string.s_setting_my_profile_unit_fit_in), shown(activity).get(5));
    }

    /** Logs out and in again on a phone that kept nothing, and opens the profile page. */
    private static void profileAfterTheNextLogin(MainActivity activity) {
        Session.logout(activity);
        // initDefaults after clear makes the preferences look like a fresh install before the
        // login.
        SharedPrefs.clear();
        SharedPrefs.initDefaults();
        Session.login(activity, Phone.EMAIL, Phone.PASSWORD, ActivityUI.class);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_myProfile);
    }

    /**
     * The order here must match the expected list built in the test.
     */
    private static List<String> shown(MainActivity activity) {
        return Arrays.asList(((EditText) activity.findViewById(R.id.et_setting_my_profile_first_name)).getText().toString(),
                ((EditText) activity.findViewById(R.id.et_setting_my_profile_last_name)).getText().toString(),
                ((ListViewItem) activity.findViewById(R.id.clv_setting_myProfile_gender)).getTextRightValue(),
                ((ListViewItem) activity.findViewById(R.id.clv_setting_myProfile_birthday)).getTextRightValue(),
                ((ListViewItem) activity.findViewById(R.id.clv_setting_myProfile_weight)).getTextRightValue(),
                ((ListViewItem) activity.findViewById(R.id.clv_setting_myProfile_height)).getTextRightValue(),
                ((TextView) activity.findViewById(R.id.af_text_country)).getText().toString());
    }
}
