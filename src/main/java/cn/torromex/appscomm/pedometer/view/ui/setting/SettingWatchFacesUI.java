/*
 * Lets the user pick one of five watch face images and sends that choice to the connected device,
 * together with a fixed set of display options for each face, then saves the values the device
 * confirms in SharedPrefs. init collects the five images in order, and each image's list position
 * is the face number that setView, backgroundStyle and selStyle use. Each onResume reloads the
 * cached values, marks the cached face and calls queryUserProfile; a click sends a new profile
 * through sendData. onBluetoothSuccessCallBack handles both the sub type 112 reply and every other
 * reply, aligns the time format with the phone's, then updates the selection and saves every
 * field.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.WatchFacesImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingWatchFacesUI extends BaseUI {
    private static final Class TAG = SettingWatchFacesUI.class;
    private LinearLayout ll_setting_WF_vertical_iconShow;
    /**
     * Holds the five face images; a face number is an index into this list, so only 0 to 4 are
     * valid.
     */
    private List<WatchFacesImage> watchFacesImages;
    /**
     * Index of the checked image. It is set only through setView, is saved as watch_face_index and
     * is restored on resume.
     */
    private int currentIndex;

    private int dateFormat;//日期显示方式
    private int timeFormat;//时间显示方式
    private int batteryShow;//电量显示开关
    private int lunarFormat;//阴历显示开关
    private int screenFormat;//屏幕方向
    private int backgroundStyle;//背景样式
    private int sportDataShow;//运动数据显示开关
    private int usernameFormat;//用户名显示开关

    /**
     * Face number of the last profile sent, by a click or by the time format resend. A later reply
     * that is not sub type 112 restores backgroundStyle to this value.
     */
    private int selStyle;//要设置表盘的编号
    /**
     * Kept in a field so the next send can cancel the previous 8000 ms timeout.
     */
    private Timer progressTimer;

    public SettingWatchFacesUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_WATCH_FACES;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_watch_faces, null);

        ll_setting_WF_vertical_iconShow = (LinearLayout) findViewById(R.id.ll_setting_WF_vertical_iconShow);

        // The order of these adds fixes the mapping: icon1 is face 0 and icon5 is face 4.
        watchFacesImages = new ArrayList<>();
        watchFacesImages.add((WatchFacesImage) findViewById(R.id.wfi_setting_WF_vertical_icon1));
        watchFacesImages.add((WatchFacesImage) findViewById(R.id.wfi_setting_WF_vertical_icon2));
        watchFacesImages.add((WatchFacesImage) findViewById(R.id.wfi_setting_WF_vertical_icon3));
        watchFacesImages.add((WatchFacesImage) findViewById(R.id.wfi_setting_WF_vertical_icon4));
        watchFacesImages.add((WatchFacesImage) findViewById(R.id.wfi_setting_WF_vertical_icon5));

        setVerticalView();
    }

    private void initData() {
        // This runs on every resume, so the watch's settings are queried each time the page shows.
        CommandSender.getInstance().queryUserProfile(this);

        // Each key falls back to 2 when nothing is stored, so a first visit checks the third
        // image. The int casts expect Integer values, which the success callback always writes.
        currentIndex = (int) SharedPrefs.get("watch_face_index", 2);
        dateFormat = (int) SharedPrefs.get("watch_face_date_format", 2);
        timeFormat = (int) SharedPrefs.get("watch_face_time_format", 2);
        batteryShow = (int) SharedPrefs.get("watch_face_battery_show", 2);
        lunarFormat = (int) SharedPrefs.get("watch_face_lunar_format", 2);
        screenFormat = (int) SharedPrefs.get("watch_face_screen_format", 2);
        backgroundStyle = (int) SharedPrefs.get("watch_face_background_style", 2);
        sportDataShow = (int) SharedPrefs.get("watch_face_sportdata_show", 2);
        usernameFormat = (int) SharedPrefs.get("watch_face_username_format", 2);

        // The cached face is checked right away; the device's answer to the query may change it
        // later in the success callback.
        setView(currentIndex);
    }

    @Override
    public void setListener() {
        ll_setting_WF_vertical_iconShow.setOnClickListener(this);
        for (WatchFacesImage image : watchFacesImages) {
            image.setOnClickListener(this);
        }
    }

    /**
     * 设置竖屏的布局
     */
    private void setVerticalView() {
        ll_setting_WF_vertical_iconShow.setVisibility(View.VISIBLE);
    }

    /**
     * 设置横屏的布局
     */
    private void setHorizontalView() {
        ll_setting_WF_vertical_iconShow.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The phone's 12/24-hour setting is read again on each click. This local timeFormat hides
        // the field, and only sendData copies it into the field.
        boolean is24Hour = DateFormat.is24HourFormat(context);
        // 1 = 24-hour clock, 2 = 12-hour clock
        int timeFormat = is24Hour ? 1 : 2;
        switch (view.getId()) {
            case R.id.wfi_setting_WF_vertical_icon1:
                // With no response from the device, only a toast is shown: the selection, the
                // fields and the device are left unchanged.
                if (BluetoothUtil.getInstance().isResponseReceived()) {
                    setView(0);
                    // backgroundStyle must be set before sendData, because sendData passes the
                    // field rather than a parameter. selStyle keeps the same number for the reply.
                    backgroundStyle = 0;
                    selStyle = 0;
                    // The arguments are, in order: dateFormat, timeFormat, batteryShow,
                    // lunarFormat, screenFormat, sportDataShow and usernameFormat. The five faces
                    // differ only in dateFormat (0, 0, 6, 5, 6) and batteryShow (1 for face 4
                    // only).
                    sendData(0, timeFormat, 0, 0, 1, 0, 0);
                } else {
                    Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wfi_setting_WF_vertical_icon2:
                if (BluetoothUtil.getInstance().isResponseReceived()) {
                    setView(1);
                    backgroundStyle = 1;
                    selStyle = 1;
                    sendData(0, timeFormat, 0, 0, 1, 0, 0);
                } else {
                    Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wfi_setting_WF_vertical_icon3:
                if (BluetoothUtil.getInstance().isResponseReceived()) {
                    setView(2);
                    backgroundStyle = 2;
                    selStyle = 2;
                    sendData(6, timeFormat, 0, 0, 1, 0, 0);
                } else {
                    Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wfi_setting_WF_vertical_icon4:
                if (BluetoothUtil.getInstance().isResponseReceived()) {
                    setView(3);
                    backgroundStyle = 3;
                    selStyle = 3;
                    sendData(5, timeFormat, 0, 0, 1, 0, 0);
                } else {
                    Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wfi_setting_WF_vertical_icon5:
                if (BluetoothUtil.getInstance().isResponseReceived()) {
                    setView(4);
                    backgroundStyle = 4;
                    selStyle = 4;
                    sendData(6, timeFormat, 1, 0, 1, 0, 0);
                } else {
                    Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void goBack() {
        // Leaving this page always opens SettingUI.
        PageManager.getInstance().openPage(SettingUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }

    /**
     * 绘制表盘
     *
     * @param index 要绘制的表盘
     */
    private void setView(int index) {
        // All images are unchecked first and then the one at index is checked, so exactly one
        // stays checked. An index outside 0 to 4 throws from get.
        currentIndex = index;
        cleanView();
        watchFacesImages.get(this.currentIndex).setChecked(true);
    }

    /**
     * 清除界面所有选中状态
     */
    private void cleanView() {
        for (WatchFacesImage image : watchFacesImages) {
            image.setChecked(false);
        }
    }

    private void sendData(int dateFormat, int timeFormat, int batteryShow, int lunarFormat, int screenFormat, int sportDataShow, int usernameFormat) {
        DialogUtil.showProgress(context, R.string.s_public_connect);
        // The progress dialog is closed after 8000 ms even if the device never answers. The timer
        // of an earlier send is cancelled, so it neither closes this dialog early nor lingers;
        // its task runs on the timer's thread, not the UI thread.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DialogUtil.dismissProgress();
            }
        }, 8000);
        // The fields take the requested values before the command goes out. If the send fails they
        // stay that way, but nothing is saved, so the next resume reloads the stored values.
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.batteryShow = batteryShow;
        this.lunarFormat = lunarFormat;
        this.screenFormat = screenFormat;
        this.sportDataShow = sportDataShow;
        this.usernameFormat = usernameFormat;
        // backgroundStyle comes from the field, so every caller sets it first: the click handler
        // and the resend path do.
        CommandSender.getInstance().setUserProfile(this, dateFormat,
                timeFormat, batteryShow, lunarFormat, screenFormat, backgroundStyle, sportDataShow,
                usernameFormat);
    }

    @Override
    public void onBluetoothSuccessCallBack(Object obj) {
        // The dialog is closed on any reply. Objects that are not a Command do nothing more.
        DialogUtil.dismissProgress();
        if (obj instanceof Command) {
            Command command = (Command) obj;
            if (command.getSubType() == 112) {
                // take over the watch face settings reported by the device
                dateFormat = DeviceStatus.watchFaceDateFormat;
                timeFormat = DeviceStatus.watchFaceTimeFormat;
                batteryShow = DeviceStatus.watchFaceBatteryShow;
                lunarFormat = DeviceStatus.watchFaceLunarFormat;
                screenFormat = DeviceStatus.watchFaceScreenFormat;
                backgroundStyle = DeviceStatus.watchFaceBackgroundStyle;
                sportDataShow = DeviceStatus.watchFaceSportDataShow;
                usernameFormat = DeviceStatus.watchFaceUsernameFormat;
                boolean is24Hour = DateFormat.is24HourFormat(context);
                // This local hides the field, so this.timeFormat below is the device's value
                // copied from DeviceStatus. For example, if the device reports 2 and the phone
                // uses 24-hour time, the local is 1 and a resend follows.
                int timeFormat = is24Hour ? 1 : 2;
                // The device's time format is replaced with the phone's own 12/24-hour setting.
                // Resending happens only when they differ, so the callback for the resend finds
                // them equal and does not resend again. The resend sets the reported style, so
                // that is the style its reply keeps.
                if (this.timeFormat != timeFormat) {
                    this.timeFormat = timeFormat;
                    // Without this, the reply to the resend would force backgroundStyle back to
                    // the last clicked face, or to 0 if no face was clicked.
                    selStyle = backgroundStyle;
                    sendData(dateFormat, this.timeFormat, batteryShow,
                            lunarFormat, screenFormat, sportDataShow, usernameFormat);
                }
            } else {
                // The style last sent (by a click or the resend above) wins over whatever the
                // device reported meanwhile.
                if (selStyle != backgroundStyle) {
                    backgroundStyle = selStyle;
                }
                Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
            }
            // Only styles 0 to 4 move the selection. Any other value leaves currentIndex as it
            // was, and that older index is what gets saved.
            switch (backgroundStyle) {
                case 0:
                    setView(0);
                    break;
                case 1:
                    setView(1);
                    break;
                case 2:
                    setView(2);
                    break;
                case 3:
                    setView(3);
                    break;
                case 4:
                    setView(4);
                    break;
            }
            // These keys are exactly the ones initData reads. timeFormat here is the field, so
            // after a resend the phone's format is saved.
            SharedPrefs.put("watch_face_index", currentIndex);
            SharedPrefs.put("watch_face_date_format", dateFormat);
            SharedPrefs.put("watch_face_time_format", timeFormat);
            SharedPrefs.put("watch_face_battery_show", batteryShow);
            SharedPrefs.put("watch_face_lunar_format", lunarFormat);
            SharedPrefs.put("watch_face_screen_format", screenFormat);
            SharedPrefs.put("watch_face_background_style", backgroundStyle);
            SharedPrefs.put("watch_face_sportdata_show", sportDataShow);
            SharedPrefs.put("watch_face_username_format", usernameFormat);
        }
    }

    @Override
    public void onBluetoothFailedCallBack(Object obj) {
        // The fields were already overwritten by sendData, and the clicked image stays checked
        // until the next resume restores the saved state.
        DialogUtil.dismissProgress();
        Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
    }
}
