package cn.torromex.appscomm.pedometer.service;

import android.app.Notification;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.bluetooth.BleConstants;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.OtherFunction;
import cn.torromex.appscomm.pedometer.command.set.PrefixedDataCommand;
import cn.torromex.appscomm.pedometer.command.set.PrefixedDataCommand115;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

/**
 * 通知推送服务: reads the notifications other apps post. A media player's notification gives the
 * song title sent to the watch; e-mail and social notifications are pushed to the watch while
 * their switch ("push_email", "push_social") is on; a notification of the default SMS app is
 * pushed as an SMS when MessagePushNewService could not read the message itself.
 */
public class NotificationPushService extends NotificationListenerService {

    static final Class TAG = NotificationPushService.class;
    /**
     * 当前歌曲名: title of the last media notification, sent by OtherFunction as the song name.
     */
    public static String currentSong = "";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        String title = getExtraText(notification, Notification.EXTRA_TITLE);
        String text = getExtraText(notification, Notification.EXTRA_TEXT);
        LogUtil.infoClass(TAG, "收到通知 包名:" + sbn.getPackageName() + " 类型:" + notification.category);
        // Media notifications are handled before the connection check, so currentSong stays
        // current while no watch is connected. They are never pushed as messages.
        if (Notification.CATEGORY_TRANSPORT.equals(notification.category)
                || notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION)) {
            onSongChanged(title);
            return;
        }
        // Every other kind of notification is dropped, not queued, until the watch has answered.
        if (!BluetoothUtil.getInstance().isResponseReceived()) {
            LogUtil.infoClass(TAG, "还没有连接设备,通知不处理...!!!");
            return;
        }
        // When no default SMS app is set, the lookup gives null and the equals test is false.
        if (sbn.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            // The SMS observer pushes every new message it can read and sets suppressSmsPush when
            // it finds none unread; only then does the notification carry the message.
            if (MessagePushNewService.suppressSmsPush && MessagePushNewService.instance != null) {
                MessagePushNewService.instance.pushSms(title, text);
            }
        } else if (Notification.CATEGORY_EMAIL.equals(notification.category)) {
            // A missing or non-Boolean setting counts as off.
            if (Boolean.TRUE.equals(SharedPrefs.get("push_email", 4))) {
                pushMessage(true, title, text, sbn.getPostTime());
            }
        } else if (Notification.CATEGORY_SOCIAL.equals(notification.category)
                || Notification.CATEGORY_MESSAGE.equals(notification.category)) {
            if (Boolean.TRUE.equals(SharedPrefs.get("push_social", 4))) {
                pushMessage(false, title, text, sbn.getPostTime());
            }
        }
    }

    private static String getExtraText(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        // A missing extra becomes "", which both onSongChanged and pushMessage treat as nothing to
        // send.
        return value == null ? "" : value.toString();
    }

    /**
     * 歌曲变化: publishes the title and, while the watch is connected, sends it 1 s later, once the
     * player's playing state has settled.
     */
    private void onSongChanged(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        currentSong = title;
        LogUtil.infoClass(TAG, "当前歌曲:" + currentSong);
        if (BluetoothUtil.getInstance().isResponseReceived()) {
            OtherFunction.getInstance().sendSongInfo(currentSong, true);
        }
    }

    /**
     * 推送邮件/社交消息: like an SMS, one batch of three frames with the key byte 0 sender (the
     * title, at most MAX_NAME_LENGTH bytes), 1 content (at most MAX_CONTENT_LENGTH bytes) and 2 post
     * time "yyyyMMdd'T'HHmmss"; command 0x73 for e-mail, 0x74 for social apps.
     */
    private void pushMessage(boolean isEmail, String name, String content, long time) {
        // Both the sender and the text must be present, or nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
            LogUtil.error(TAG, "发送的通知不能为空");
            return;
        }
        try {
            // The limits count bytes, not characters. Android's default charset is UTF-8, so a
            // Chinese character uses 3 of them.
            byte[] nameBytes = name.getBytes();
            nameBytes = Arrays.copyOf(nameBytes, Math.min(nameBytes.length, BleConstants.MAX_NAME_LENGTH));
            byte[] contentBytes = content.getBytes();
            contentBytes = Arrays.copyOf(contentBytes, Math.min(contentBytes.length, BleConstants.MAX_CONTENT_LENGTH));
            // The time is formatted in the phone's default time zone and is always 15 ASCII
            // characters.
            String timeStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(time));
            // Every Java platform supports US-ASCII, so the catch below is not reached from this
            // call.
            byte[] timeBytes = timeStr.getBytes("US-ASCII");
            LogUtil.infoClass(TAG, (isEmail ? "--->邮件" : "--->社交") + " 姓名(" + name + ") 时间(" + timeStr + ")");

            // The frames go to the queue in one call, in the order sender, content, time.
            LinkedList<Command> commands = new LinkedList<Command>();
            commands.addLast(newPushCommand(isEmail, (byte) 0, nameBytes));
            commands.addLast(newPushCommand(isEmail, (byte) 1, contentBytes));
            commands.addLast(newPushCommand(isEmail, (byte) 2, timeBytes));
            BluetoothUtil.getInstance().enqueueCommands(commands);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private Command newPushCommand(boolean isEmail, byte key, byte[] data) {
        if (isEmail) {
            // The length counts the key byte as well; 20 bytes of content give 21.
            return new PrefixedDataCommand115(null, data.length + 1, key, data);
        }
        return new PrefixedDataCommand(null, data.length + 1, key, data);
    }
}
