/*
 * Shows seven notification toggles for the paired device and keeps them in step with both the
 * device and SharedPrefs. On resume it may open the system notification-listener settings, loads
 * the saved flags into the current* fields, draws the switches and asks the device for its switch
 * state. A tap flips one flag and sends that single switch to the device. A successful reply
 * either adopts the device's values (subtype 0x70) or confirms a set (0x71), and then saves all
 * flags. A failure reloads the saved flags, so the switches fall back to the last stored state.
 * The current* fields are the state shared by onClick, the two callbacks and refreshSwitchView.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置－通知提醒UI
 */
public class SettingNotificationsUI extends BaseUI {
    private final static Class TAG=SettingNotificationsUI.class;

    @Override
    public Page getID() {
        return Page.SETTING_NOTIFICATIONS;
    }
    /**
     * These values are both the indices into listViewItems and the Integer tags that onClick
     * switches on, so they must follow the order in which init adds the rows.
     */
    private final int NOTIFICATIONS_CALL=0;
    private final int NOTIFICATIONS_MISSCALL=1;
    private final int NOTIFICATIONS_SMS=2;
    private final int NOTIFICATIONS_EMAIL=3;
    private final int NOTIFICATIONS_SOCIAL=4;
    private final int NOTIFICATIONS_CALENDAR=5;
    private final int NOTIFICATIONS_ANTI=6;

    /**
     * Filled in init in the same order as the NOTIFICATIONS_* constants, so index i is the row for
     * constant i.
     */
    private List<ListViewItem> listViewItems;

    public SettingNotificationsUI(Context context) {
        super(context);
    }

    @Override
    public void init() {
        middle=(ViewGroup) View.inflate(context, R.layout.ui_setting_notifications, null);
        listViewItems=new ArrayList<>();
        listViewItems.add((ListViewItem)findViewById(R.id.clv_setting_notifications_call));
        listViewItems.add((ListViewItem)findViewById(R.id.clv_setting_notifications_miss_call));
        listViewItems.add((ListViewItem)findViewById(R.id.clv_setting_notifications_sms));
        listViewItems.add((ListViewItem)findViewById(R.id.clv_setting_notifications_email));
        listViewItems.add((ListViewItem)findViewById(R.id.clv_setting_notifications_social));
        listViewItems.add((ListViewItem)findViewById(R.id.clv_setting_notifications_calendar));
        listViewItems.add((ListViewItem)findViewById(R.id.clv_setting_notifications_anti));
    }

    private void initData(){
        // The settings screen is opened only when listener access is off. The intent is started
        // only if an activity resolves it, which avoids ActivityNotFoundException on systems that
        // lack that screen.
        if (!MiscUtils.isNotificationListenerEnabled()) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            List<ResolveInfo> resolveInfos = GlobalApp.getInstance().getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos.size() > 0)
                context.startActivity(intent);
        }
        // The saved values are shown first, so the switches have a state while the device query is
        // pending; a 0x70 reply later overwrites them.
        getConfig();
        refreshSwitchView();
        CommandSender.getInstance().queryBleSwitch(this);
    }

    @Override
    public void setListener() {
        // The loop bound 7 matches the number of rows added in init. onClick relies on each
        // clicked view carrying an Integer tag equal to its index.
        for (int i=0;i<7;i++) {
            listViewItems.get(i).setToggleButtonIdByTag(i).setOnClickListener(this);
        }
    }

    /**
     * Index of the most recently tapped toggle. It is only written here in onClick.
     */
    private int currentTag;
    /**
     * Each flag mirrors one toggle. Its value comes from SharedPrefs, from the device's 0x70
     * reply, or from a tap.
     */
    private boolean currentCall;
    private boolean currentMiscall;
    private boolean currentSMS;
    private boolean currentEmail;
    private boolean currentSocial;
    private boolean currentCalendar;
    private boolean currentAnti;

    @Override
    public void onClick(View v) {
        Object tag=v.getTag();
        if(tag!=null && tag instanceof Integer){
            // With no device response recorded, nothing is sent and the switches are redrawn from
            // the saved flags, so they show the stored values again.
            if(BluetoothUtil.getInstance().isResponseReceived()==false){
                Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                getConfig();
                refreshSwitchView();
            }else {
                currentTag = (Integer) tag;
                // The progress dialog stays up until either Bluetooth callback dismisses it.
                DialogUtil.showProgress(context, context.getString(R.string.s_public_connect));
                switch (currentTag) {
                    case NOTIFICATIONS_CALL:
                        LogUtil.infoClass(TAG, "开关:来电");
                        // The flag is flipped before sending, so the command carries the new
                        // value. saveConfig has not run yet, so on failure getConfig restores the
                        // old one; e.g. currentCall false becomes true and is sent, and a failed
                        // reply reloads false.
                        currentCall = !currentCall;
                        CommandSender.getInstance().setCallSwitch(this, currentCall);
                        break;
                    case NOTIFICATIONS_MISSCALL:
                        LogUtil.infoClass(TAG, "开关:未接来电");
                        currentMiscall = !currentMiscall;
                        CommandSender.getInstance().setMissedCallSwitch(this, currentMiscall);
                        break;
                    case NOTIFICATIONS_SMS:
                        LogUtil.infoClass(TAG, "开关:短信");
                        currentSMS = !currentSMS;
                        CommandSender.getInstance().setSmsSwitch(this, currentSMS);
                        break;
                    case NOTIFICATIONS_EMAIL:
                        LogUtil.infoClass(TAG, "开关:邮件");
                        currentEmail = !currentEmail;
                        CommandSender.getInstance().setEmailSwitch(this, currentEmail);
                        break;
                    case NOTIFICATIONS_SOCIAL:
                        LogUtil.infoClass(TAG, "开关:社交");
                        currentSocial = !currentSocial;
                        CommandSender.getInstance().setSocialSwitch(this, currentSocial);
                        break;
                    case NOTIFICATIONS_CALENDAR:
                        LogUtil.infoClass(TAG, "开关:日历");
                        currentCalendar = !currentCalendar;
                        CommandSender.getInstance().setCalendarSwitch(this, currentCalendar);
                        break;
                    case NOTIFICATIONS_ANTI:
                        LogUtil.infoClass(TAG, "开关:防丢失");
                        currentAnti = !currentAnti;
                        CommandSender.getInstance().setAntiLostSwitch(this, currentAnti);
                        break;
                    default:
                        break;
                }
            }
        }else{
            LogUtil.logClass(SettingNotificationsUI.class,"tag为null或tag不为整数...!!!", 0);
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }

    /**
     * Pushes every flag to its switch by index. It runs after loading prefs, after a device 0x70
     * reply and after a failure or refused tap.
     */
    private void refreshSwitchView(){
        listViewItems.get(NOTIFICATIONS_CALL).setToggleButtonIdByTag(NOTIFICATIONS_CALL).setChecked(currentCall);
        listViewItems.get(NOTIFICATIONS_MISSCALL).setToggleButtonIdByTag(NOTIFICATIONS_MISSCALL).setChecked(currentMiscall);
        listViewItems.get(NOTIFICATIONS_SMS).setToggleButtonIdByTag(NOTIFICATIONS_SMS).setChecked(currentSMS);
        listViewItems.get(NOTIFICATIONS_EMAIL).setToggleButtonIdByTag(NOTIFICATIONS_EMAIL).setChecked(currentEmail);
        listViewItems.get(NOTIFICATIONS_SOCIAL).setToggleButtonIdByTag(NOTIFICATIONS_SOCIAL).setChecked(currentSocial);
        listViewItems.get(NOTIFICATIONS_CALENDAR).setToggleButtonIdByTag(NOTIFICATIONS_CALENDAR).setChecked(currentCalendar);
        listViewItems.get(NOTIFICATIONS_ANTI).setToggleButtonIdByTag(NOTIFICATIONS_ANTI).setChecked(currentAnti);
    }

    // 4: read the value as a boolean
    private void getConfig(){
        currentCall=(boolean)SharedPrefs.get("push_call", 4);
        currentMiscall=(boolean)SharedPrefs.get("push_miscall", 4);
        currentSMS=(boolean)SharedPrefs.get("push_sms", 4);
        currentEmail=(boolean)SharedPrefs.get("push_email", 4);
        currentSocial=(boolean)SharedPrefs.get("push_social", 4);
        currentCalendar=(boolean)SharedPrefs.get("push_calendar", 4);
        currentAnti=(boolean)SharedPrefs.get("push_anti", 4);
    }
    /**
     * Writes all seven flags every time, whichever one changed.
     */
    private void saveConfig(){
        SharedPrefs.put("push_call", currentCall);
        SharedPrefs.put("push_miscall", currentMiscall);
        SharedPrefs.put("push_sms", currentSMS);
        SharedPrefs.put("push_email", currentEmail);
        SharedPrefs.put("push_social", currentSocial);
        SharedPrefs.put("push_calendar", currentCalendar);
        SharedPrefs.put("push_anti", currentAnti);
    }

    @Override
    public void onBluetoothSuccessCallBack(Object obj) {
        DialogUtil.dismissProgress();
        // A non-Command reply only dismisses the progress dialog; the flags are not saved.
        if(obj instanceof Command){
            byte subType=((Command) obj).getSubType();
            if(subType==(byte)0x70){//获取通知状态，设置本地
                // The device's state replaces the local values, and the switches are then redrawn
                // from it.
                currentCall=DeviceStatus.pushCall;
                currentMiscall=DeviceStatus.pushMiscall;
                currentSMS=DeviceStatus.pushSms;
                currentEmail=DeviceStatus.pushEmail;
                currentSocial=DeviceStatus.pushSocial;
                currentCalendar=DeviceStatus.pushCalendar;
                currentAnti=DeviceStatus.pushAnti;
                LogUtil.infoClass(TAG, "获取通知成功"
                        + ":来电(" + currentCall + ")"
                        + " 未接来电(" + currentMiscall + ")"
                        + " 短信(" + currentSMS + ")"
                        + " 邮件(" + currentEmail + ")"
                        + " 社交(" + currentSocial + ")"
                        + " 日历(" + currentCalendar + ")"
                        + " 防丢(" + currentAnti + ")");
                refreshSwitchView();
            }else if(subType==(byte)0x71){
                Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
            }
            // Runs for every Command subtype, so after 0x70 the device's values become the stored
            // ones, and after 0x71 the tapped flip is persisted.
            saveConfig();
        }
    }

    @Override
    public void onBluetoothFailedCallBack(Object obj) {
        DialogUtil.dismissProgress();
        // Saved values are reloaded, so the flag flipped in onClick is undone and the switches
        // match SharedPrefs again.
        getConfig();
        refreshSwitchView();
        Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
    }
}
