/*
 * Routes commands for a pedometer device to a transport picked by AppConfig.getDeviceTypeId().
 * Type 1 builds a command object and queues it with BluetoothUtil.insertCommand. Type 2 is handled
 * only by reconnect, connect, queryDeviceId and setTime, which use SerialCommandChannel; any other
 * id makes a call do nothing. Callers use the single instance from getInstance and pass a
 * BluetoothCallback with each command, while a separate locked list of link-state callbacks is
 * filled by register/set calls and read by notifyLinkState. setContacts removes duplicates, tags
 * each contact as first, middle, last or single, and has sendContact pack each one into a byte
 * record, telling SendContactsService when the tagged last record has been handled.
 */
package cn.torromex.appscomm.pedometer.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.bluetooth.BleConstants;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.command.version.ProtocolVersionCommand;
import cn.torromex.appscomm.pedometer.comm.bluetooth.notify.BleSetAlarmClockCommand;
import cn.torromex.appscomm.pedometer.comm.bluetooth.notify.BleSetContactCommand;
import cn.torromex.appscomm.pedometer.comm.bluetooth.notify.BleSetMessageCommand;
import cn.torromex.appscomm.pedometer.comm.bluetooth.notify.BleSetNotificationCommand;
import cn.torromex.appscomm.pedometer.comm.bluetooth.notify.BleSetSwitchCommand;
import cn.torromex.appscomm.pedometer.comm.bluetooth.params.IntParamsCommand;
import cn.torromex.appscomm.pedometer.command.set.TwoByteParamCommand;
import cn.torromex.appscomm.pedometer.command.BindEndCommand;
import cn.torromex.appscomm.pedometer.command.BindStartCommand;
import cn.torromex.appscomm.pedometer.command.DeviceSettingCommand;
import cn.torromex.appscomm.pedometer.command.QuerySleepModeCommand;
import cn.torromex.appscomm.pedometer.command.ReminderSettingCommand;
import cn.torromex.appscomm.pedometer.command.SleepSettingCommand;
import cn.torromex.appscomm.pedometer.command.SportDataCommand;
import cn.torromex.appscomm.pedometer.command.UserInfoCommand;
import cn.torromex.appscomm.pedometer.command.WristModeCommand;
import cn.torromex.appscomm.pedometer.command.query.BatteryQueryCommand;
import cn.torromex.appscomm.pedometer.command.query.ByteSettingCommand;
import cn.torromex.appscomm.pedometer.command.query.ConfigByteCommand;
import cn.torromex.appscomm.pedometer.command.query.DeviceIdQueryCommand;
import cn.torromex.appscomm.pedometer.command.query.FirmwareVersionQuery;
import cn.torromex.appscomm.pedometer.command.query.SetTimeCommand;
import cn.torromex.appscomm.pedometer.command.query.UpgradeModeCommand;
import cn.torromex.appscomm.pedometer.command.query.UserProfileCommand;
import cn.torromex.appscomm.pedometer.comm.serial.SerialCommandChannel;
import cn.torromex.appscomm.pedometer.comm.serial.SerialCommandFactory;
import cn.torromex.appscomm.pedometer.contact.ContactInfo;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.service.SendContactsService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 发送命令给设备的单例帮助类
 *
 */

public class CommandSender {

    /**
     * Class object passed as the tag to every LogUtil.infoClass call here.
     */
    private static final Class TAG = CommandSender.class;
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static CommandSender instance = null;

    /**
     * Told when the watch link is ready (success) or lost (failure), with the broadcast action.
     */
    private final List<BluetoothCallback> stateCallbacks = new ArrayList<BluetoothCallback>();

    /**
     * Private so the only instance is the one getInstance builds.
     */
    private CommandSender() {
    }

    /**
     * Synchronized so two threads that both see null cannot each build an instance.
     */
    public synchronized static CommandSender getInstance() {
        if (null == instance) {
            instance = new CommandSender();
        }
        return instance;
    }

    /**
     * Static, so it needs no instance; only device type 1 starts binding, and every other type
     * returns without doing anything.
     */
    public static void bind() {
        int deviceType = AppConfig.getDeviceTypeId();
        switch (deviceType) {

            case 1:
                BluetoothUtil.getInstance().bind();
                break;
        }

    }

    /**
     * Logs the device type, then restarts the matching transport: Bluetooth for type 1, serial for
     * type 2.
     */
    public static void reconnect() {
        LogUtil.infoClass(TAG, "重新连接服务...!!! " + AppConfig.getDeviceTypeId());
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().restart();
                break;
            case 2:
                SerialCommandChannel.getInstance().restart();
                break;
        }

    }


    /**
     * For type 1 this returns BluetoothUtil's flag; for any other type resp keeps its false
     * default.
     */
    public boolean isResponseReceived() {

        boolean resp = false;

        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                resp = BluetoothUtil.getInstance().isResponseReceived();
                break;
        }

        return resp;
    }


    /**
     * Registers the callback for the link state and starts the link.
     */
    public void registerStateCallback(BluetoothCallback callback) {
        // The list is its own lock, shared with unregisterCallback, setCallback and
        // notifyLinkState; null and already-present callbacks are ignored, so no callback is told
        // twice.
        synchronized (stateCallbacks) {
            if (callback != null && !stateCallbacks.contains(callback)) {
                stateCallbacks.add(callback);
            }
        }
        // Runs outside the lock and on every call, even when the callback was null or already
        // registered.
        bind();
    }

    /**
     * Removing a callback that is absent, or null, leaves the list as it was.
     */
    public void unregisterCallback(BluetoothCallback callback) {
        synchronized (stateCallbacks) {
            stateCallbacks.remove(callback);
        }
    }

    /**
     * Replaces the registered callbacks; null removes them all.
     */
    public void setCallback(BluetoothCallback callback) {
        // Clear and add happen under one lock, so notifyLinkState never sees the empty list in
        // between.
        synchronized (stateCallbacks) {
            stateCallbacks.clear();
            if (callback != null) {
                stateCallbacks.add(callback);
            }
        }
    }

    /**
     * Snapshots the list under the lock and calls back outside it, so a callback may register or
     * unregister during notification without disturbing the loop, and no lock is held while caller
     * code runs.
     */
    public void notifyLinkState(boolean ready, String action) {
        List<BluetoothCallback> callbacks;
        synchronized (stateCallbacks) {
            callbacks = new ArrayList<BluetoothCallback>(stateCallbacks);
        }
        for (BluetoothCallback callback : callbacks) {
            if (ready) {
                callback.onBluetoothSuccessCallBack(action);
            } else {
                callback.onBluetoothFailedCallBack(action);
            }
        }
    }

    /**
     * Drops the sending flag, so the next command goes out at once; the queued commands stay.
     */
    public void reset() {
        // Has an effect only for device type 1.
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().resetSending();
                break;
        }
    }

    /**
     * Type 1 stores the address and connects over Bluetooth; type 2 hands the address to the
     * serial channel.
     */
    public static void connect(String address) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().setMacAndConnect(address);
                break;
            case 2:
                SerialCommandChannel.getInstance().connect(address);
                break;
        }
    }

    /**
     * 查询设备ID
     */
    public void queryDeviceId(BluetoothCallback callback) {
        // Type 1 queues a DeviceIdQueryCommand; type 2 sends a serial command built by
        // SerialCommandFactory.create(3) straight to the channel.
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new DeviceIdQueryCommand(callback, 1, 0));
                break;
            case 2:
                SerialCommandChannel.getInstance().send(callback, SerialCommandFactory.create(3));
                break;
        }
    }

    public void setTime(BluetoothCallback callback) {
        // Fields are read from one Calendar snapshot, so they all belong to the same moment.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so March reads as 2 and is sent as 3.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        boolean is24 = DateFormat.is24HourFormat(GlobalApp.getInstance());
        // Follows the phone's clock setting: 0 for 24-hour, 1 for 12-hour.
        int timeFormat = is24 ? 0 : 1;
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new SetTimeCommand(callback, 8, year, month, day, hour, min, second, timeFormat));
                break;
            case 2:
                // The serial path sends the date and time without the 12/24-hour format.
                SerialCommandChannel.getInstance().send(callback, SerialCommandFactory.createTime(year, month, day, hour, min, second));
                break;
        }
    }


    /**
     * Queued only for device type 1; other types send no bind start.
     */
    public void sendBindStart(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new BindStartCommand(callback, 1, 0));
                break;
        }
    }

    /**
     * Bind end mirrors sendBindStart and is likewise only for type 1.
     */
    public void sendBindEnd(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new BindEndCommand(callback, 1, 0));
                break;
        }
    }

    /**
     * First data after connecting: firmware version, goals, unit (-1 for the stored one) and the
     * reminder count.
     */
    public void requestData(BluetoothCallback callback, int unitSetting) {
        // All four requests share the one callback and are inserted in this order; unitSetting
        // goes to setUnit unchanged, so -1 makes it read the stored unit.
        queryFirmwareVersion(callback);
        querySportData(callback);
        setUnit(callback, unitSetting);
        queryReminderCount(callback);
    }

    /**
     * Asks for the number of reminders (0x91).
     */
    public void queryReminderCount(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new BleSetAlarmClockCommand(callback, 1, 1));
                break;
        }
    }

    /**
     * Queued only for type 1, the same as the other query methods below.
     */
    public void queryFirmwareVersion(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new FirmwareVersionQuery(callback, 1, 1));
                break;
        }
    }

    /**
     * Passes the four ints uncast to IntParamsCommand with size 5, in the order gender, age,
     * height, weight, which differs from the order setUserInfo uses.
     */
    public void setPersonalInfo(BluetoothCallback callback, int gender, int age, int height, int weight) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new IntParamsCommand(callback, 5, gender, age, height, weight));
                break;

        }
    }


    public void setContactSwitch(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Size 1 with a single byte of 1.
                BluetoothUtil.getInstance().insertCommand(new BleSetContactCommand(callback, 1, (byte) 1));
                break;
        }
    }

    /**
     * Identical to stopDevice: both stop BluetoothUtil for type 1 only.
     */
    public void stop() {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().stop();
                break;
        }
    }

    public void querySportData(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new SportDataCommand(callback, 1, 0));
                break;
        }
    }


    /**
     * Queues a one-byte ByteSettingCommand whose value is 0.
     */
    public void resetDevice(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new ByteSettingCommand(callback, 1, (byte) 0));
                break;
        }
    }


    public void setNotification(BluetoothCallback callback, int type, int hour, int minutes, int daySetting, boolean active, String content) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                // content is capped at 24 bytes
                int dataSize = 6;
                byte[] contentData = null;
                if (!TextUtils.isEmpty(content)) {
                    // The length counted is the byte length in the platform default charset, not
                    // the character count.
                    dataSize += content.getBytes().length > 24 ? 24 : content.getBytes().length;
                    contentData = new byte[dataSize - 6];
                    System.arraycopy(content.getBytes(), 0, contentData, 0, contentData.length);
                }
                // Opcode 0x00 sends one reminder; the five trailing zero bytes fill the slots that
                // setReminderPair uses for the second reminder.
                BluetoothUtil
                        .getInstance()
                        .insertCommand(new BleSetNotificationCommand(callback, dataSize, (byte) 0x00, (byte) type, (byte) hour, (byte) minutes,
                                (byte) daySetting, active ? (byte) 1 : (byte) 0, contentData, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
                break;
            // Other device types ignore the call.
            default:

                break;
        }
    }


    public void setReminder(BluetoothCallback callback, ReminderData data) {
        // Forwards the ReminderData fields one by one, so a single reminder always goes out with
        // opcode 0x00.
        setNotification(callback, data.type, data.hour, data.minute,
                data.cycle, data.enabled, data.content);
    }


    /**
     * Opcode 0x01 carries two reminders; the base size is 11 rather than 6, and only
     * sendData.content is sent, so receiveData.content is never used.
     */
    public void setReminderPair(BluetoothCallback callback, ReminderData receiveData, ReminderData sendData) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                int dataSize = 11;
                byte[] contentData = null;

                if (!TextUtils.isEmpty(sendData.content)) {

                    // Same 24-byte cap as setNotification; for example, 5 bytes of content give
                    // dataSize 16.
                    dataSize += sendData.content.getBytes().length > 24 ? 24 : sendData.content.getBytes().length;
                    contentData = new byte[dataSize - 11];
                    System.arraycopy(sendData.content.getBytes(), 0, contentData, 0, contentData.length);
                }

                BluetoothUtil
                        .getInstance()
                        .insertCommand(new BleSetNotificationCommand(callback, dataSize, (byte) 0x01, (byte) receiveData.type, (byte) receiveData.hour, (byte) receiveData.minute,
                                (byte) receiveData.cycle, receiveData.enabled ? (byte) 1 : (byte) 0, contentData, (byte) sendData.type,
                                (byte) sendData.hour, (byte) sendData.minute, (byte) sendData.cycle, sendData.enabled ? (byte) 1 : (byte) 0));
                break;

            default:

                break;
        }
    }


    /**
     * Opcode 0x02 with the fixed size 6 and no content; the reminder's type, time, cycle and
     * enabled byte are sent, and the second-reminder slots are zero.
     */
    public void deleteReminder(BluetoothCallback callback, ReminderData sendData) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                BluetoothUtil
                        .getInstance()
                        .insertCommand(new BleSetNotificationCommand(callback, 6, (byte) 0x02, (byte) sendData.type, (byte) sendData.hour, (byte) sendData.minute,
                                (byte) sendData.cycle, sendData.enabled ? (byte) 1 : (byte) 0, null, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
                break;

            default:

                break;
        }
    }


    /**
     * Sends the same reminder in both halves of an opcode 0x01 pair. The second half's active byte
     * comes from isReceiveOnOrOff rather than reminder.enabled.
     */
    public void setReminderWithFlag(BluetoothCallback callback, ReminderData reminder, boolean isReceiveOnOrOff) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                // Same sizing as setReminderPair: 11 plus at most 24 content bytes.
                int dataSize = 11;
                byte[] contentData = null;
                if (!TextUtils.isEmpty(reminder.content)) {
                    dataSize += reminder.content.getBytes().length > 24 ? 24 : reminder.content.getBytes().length;
                    contentData = new byte[dataSize - 11];
                    System.arraycopy(reminder.content.getBytes(), 0, contentData, 0, contentData.length);
                }
                BluetoothUtil.getInstance()
                        .insertCommand(new BleSetNotificationCommand(callback, dataSize, (byte) 0x01, (byte) reminder.type, (byte) reminder.hour,
                                (byte) reminder.minute, (byte) reminder.cycle, reminder.enabled ? (byte) 1 : (byte) 0, contentData,
                                (byte) reminder.type, (byte) reminder.hour, (byte) reminder.minute, (byte) reminder.cycle,
                                isReceiveOnOrOff ? (byte) 1 : (byte) 0));
                break;

            default:

                break;
        }
    }


    /**
     * Builds the same BleSetSwitchCommand(callback, 1, 0) that setBleSwitchReset queues.
     */
    public void queryBleSwitch(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new BleSetSwitchCommand(callback, 1, 0));
                break;
        }
    }

    /**
     * Same effect as stop().
     */
    public void stopDevice(){
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().stop();
                break;
        }
    }


    /**
     * Switch commands carry 3 bytes: 1, the switch id (here 0x04), then 1 for on or 0 for off. The
     * other switch setters differ only in the id.
     */
    public void setSmsSwitch(BluetoothCallback callback, boolean active) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x04, active ? (byte) 1 : (byte) 0));
                break;
        }
    }


    /**
     * Same 3-byte switch layout as setSmsSwitch, with id 0x05.
     */
    public void setEmailSwitch(BluetoothCallback callback, boolean active) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x05, active ? (byte) 1 : (byte) 0));
                break;
        }
    }


    public void setSocialSwitch(BluetoothCallback callback, boolean active) {
        // Logs the device type before choosing the transport.
        LogUtil.infoClass(TAG, "---check : " + AppConfig.getDeviceTypeId());
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x06, active ? (byte) 1 : (byte) 0));
                break;
        }
    }


    public void setAntiLostSwitch(BluetoothCallback callback, boolean active) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Switch id 0x08.
                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x08, active ? (byte) 1 : (byte) 0));
                break;
        }
    }


    public void setCalendarSwitch(BluetoothCallback callback, boolean active) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                // Switch id 0x07.
                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x07, active ? (byte) 1 : (byte) 0));
                break;
        }
    }


    public void setSwitch9(BluetoothCallback callback, boolean active) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                // Switch id 0x09.
                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x09, active ? (byte) 1 : (byte) 0));
                break;
        }
    }


    public void setCallSwitch(BluetoothCallback callback, boolean active) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil
                        .getInstance()
                        .insertCommand(
                                new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x00, active ? (byte) 1 : (byte) 0));
                break;
        }
    }

    /**
     * Sends BleConstants.TWO_BYTE_SCREEN followed by screenMode cast to a byte, so only its low 8
     * bits are kept.
     */
    public void setTwoByteParam(BluetoothCallback callback, int screenMode) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new TwoByteParamCommand(callback, 2, BleConstants.TWO_BYTE_SCREEN, (byte) screenMode));
                break;
        }
    }


    public void setMissedCallSwitch(BluetoothCallback callback, boolean active) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                BluetoothUtil
                        .getInstance()
                        .insertCommand(
                                new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 0x03, active ? (byte) 1 : (byte) 0));
                break;
        }
    }

    /**
     * Each int is cast to a byte, so only the low 8 bits survive: height 180 keeps its bit pattern
     * (Java shows it as -76), while weight 300 becomes 44; the fifth byte is the fixed 127.
     */
    public void setUserInfo(BluetoothCallback callback, int height, int weight, int age, int sex) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(
                        new UserInfoCommand(callback, 5, (byte) height, (byte) weight,
                                (byte) age, (byte) sex, (byte) 127));
                break;
        }
    }


    /**
     * Queues the same command as queryBleSwitch.
     */
    public void setBleSwitchReset(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                BluetoothUtil

                        .getInstance()
                        .insertCommand(
                                new BleSetSwitchCommand(callback, 1, 0));
                break;
        }
    }


    public void queryUserInfo(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Size 1 with value 0 makes this a query, the same shape the other query methods
                // use.
                BluetoothUtil.getInstance().insertCommand(new UserInfoCommand(callback, 1, 0));
                break;
        }
    }


    public void querySleepMode(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new QuerySleepModeCommand(callback, 1, 0));
                break;
        }
    }


    /**
     * Uses the 3-byte switch layout with id 2 and value 1; stopSleep sends the same with value 0.
     */
    public void startSleep(BluetoothCallback callback) {
        LogUtil.infoClass(TAG, "----------开始睡眠:" + AppConfig.getDeviceTypeId());
        switch (AppConfig.getDeviceTypeId()) {


            case 1:

                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 2, (byte) 1));
                break;
        }
    }


    public void stopSleep(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                BluetoothUtil.getInstance().insertCommand(
                        new BleSetSwitchCommand(callback, 3, (byte) 1, (byte) 2, (byte) 0));
                break;

        }
    }


    /**
     * Hands the clearing of queued commands to BluetoothUtil for type 1 only.
     */
    public void clearCommands() {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().clearCommands();
                break;
        }
    }

    public void setHeartRateFrequency(BluetoothCallback callback, int frequency) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Size 1 and the frequency cast to a byte; queryHeartRateFrequency uses the same
                // command class with 0.
                BluetoothUtil.getInstance().insertCommand(new WristModeCommand(callback,1,(byte) frequency));
                break;
        }
    }

    public void setHeartRateRange(BluetoothCallback callback,int max,int min,boolean alertEnabled){
        switch (AppConfig.getDeviceTypeId()){
            case 1:

                // Three bytes: max, min, then the alert flag.
                BluetoothUtil.getInstance().insertCommand(new ReminderSettingCommand(callback,3,(byte)max,(byte)min,alertEnabled));

                break; }

    }

    public void queryHeartRateFrequency(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                BluetoothUtil.getInstance().insertCommand(new WristModeCommand(callback, 1, 0));
                break;
        }
    }

    public void queryHeartRateRange(BluetoothCallback callback){
        switch (AppConfig.getDeviceTypeId()){
            case 1:
                // Query form of the range command: size 1, value 0.
                BluetoothUtil.getInstance().insertCommand(new ReminderSettingCommand(callback, 1, 0));
                break; }

    }


    public void setUpgradeData(BluetoothCallback callback, byte[] values) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                // The size passed is always 16, whatever the length of values.
                BluetoothUtil.getInstance().insertCommand(
                        new UpgradeModeCommand(callback, 16, values));

                break;
        }
    }


    public void setSleepSetting(
            BluetoothCallback callback,
            boolean active,
            int dayNumber,
            int headRemindHour,
            int headRemindMinute,
            int lastRemindHour,
            int lastRemindMinute,
            int advanceTime,
            int sensitivity) {

        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                LogUtil.infoClass(TAG, "前 cycle : " + dayNumber + "sw : " + (active ? "true" : "false") + " " + 128);
                // the switch state is carried in the high bit
                if (active) {
                    // The switch is added as 128, so a dayNumber of 0x7F with active set becomes
                    // 255; any dayNumber of 128 or more would share that bit with the switch.
                    dayNumber += 128;
                }
                LogUtil.infoClass(TAG, "后 cycle : " + dayNumber);
                BluetoothUtil.getInstance().insertCommand(

                        new SleepSettingCommand(callback, 8, dayNumber, headRemindHour, headRemindMinute, lastRemindHour, lastRemindMinute, advanceTime, sensitivity));

                break;
        }
    }

    public void querySleepSetting(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Query form: size 1, value 0.
                BluetoothUtil.getInstance().insertCommand(new SleepSettingCommand(callback, 1, 0));
                break;
        }
    }


    public void queryBattery(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Size 1 with value 0 asks the device for the battery level.
                BluetoothUtil.getInstance().insertCommand(new BatteryQueryCommand(callback, 1, 0));
                break;
        }
    }


    public void setDeviceSetting(BluetoothCallback callback, boolean selected) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // The boolean is sent as one byte, 1 or 0.
                BluetoothUtil.getInstance().insertCommand(
                        new DeviceSettingCommand(callback, 1, selected ? (byte) 1 : (byte) 0));
                break;
        }
    }

    public void queryDeviceSetting(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Same command class as setDeviceSetting, but with the value 0.
                BluetoothUtil.getInstance().insertCommand(new DeviceSettingCommand(callback, 1, 0));
                break;
        }
    }


    public void queryUserProfile(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Query form of the profile command: size 1, value 0.
                BluetoothUtil.getInstance().insertCommand(new UserProfileCommand(callback, 1, 0));
                break;
        }
    }
    
    public void setUserProfile(
            BluetoothCallback callback,
            int height,
            int weight,
            int sex,
            int age,
            int stepLength,
            int distanceTeam,
            int goal,
            int alarmIndex) {

        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Eight one-byte fields; each int keeps only its low 8 bits, so goal 10000 would
                // arrive as 16.
                BluetoothUtil
                        .getInstance()
                        .insertCommand(

                                new UserProfileCommand(callback, 8,
                                        (byte) height, (byte) weight, (byte) sex, (byte) age, (byte) stepLength, (byte) distanceTeam, (byte) goal, (byte) alarmIndex));
                break;
        }
    }


    /**
     * @param unitSetting -1 to use the stored unit setting
     */
    public void setUnit(BluetoothCallback callback, int unitSetting) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:

                int dataSize = 1;
                // With -1 the stored "unit" value is read (default 2) and cast to Integer; 1 is
                // sent as byte 0 and any other value as 1, so the default 2 sends 1.
                int iUnit = unitSetting == -1 ? (Integer) SharedPrefs.get("unit", 2) : unitSetting;
                BluetoothUtil.getInstance().insertCommand(new ConfigByteCommand(callback, dataSize, iUnit == 1 ? (byte) 0 : (byte) 1));
                break;
        }
    }


    public void setStepGoal(BluetoothCallback callback, int step) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Goal type 0 is steps, sent in hundreds: 10000 sends 100, and 150 sends 1 because
                // integer division drops the remainder.
                BluetoothUtil.getInstance().insertCommand(new SportDataCommand(callback, 4, (byte) 0, step / 100, (byte) 1));
                break;
        }
    }


    public void setDistanceGoal(BluetoothCallback callback, int distance) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Goal type 2 is distance, sent unscaled; the trailing 1 is the same in all goal
                // setters.
                BluetoothUtil.getInstance().insertCommand(new SportDataCommand(callback, 4, (byte) 2, distance, (byte) 1));
                break;
        }
    }


    public void setCaloriesGoal(BluetoothCallback callback, int calories) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Goal type 1 is calories, sent unscaled.
                BluetoothUtil.getInstance().insertCommand(new SportDataCommand(callback, 4, (byte) 1, calories, (byte) 1));
                break;
        }
    }


    public void setSportTimeGoal(BluetoothCallback callback, int sportTime) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Goal type 4 is sport time, sent unscaled.
                BluetoothUtil.getInstance().insertCommand(new SportDataCommand(callback, 4, (byte) 4, sportTime, (byte) 1));
                break;
        }
    }


    public void setSleepGoal(BluetoothCallback callback, int sleep) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Goal type 3 is sleep, sent unscaled.
                BluetoothUtil.getInstance().insertCommand(new SportDataCommand(callback, 4, (byte) 3, sleep, (byte) 1));
                break;
        }
    }

    public void setMessageOff(BluetoothCallback callback) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Size 1 with value 0.
                BluetoothUtil.getInstance().insertCommand(new BleSetMessageCommand(callback, 1, 0));
                break;
        }
    }

    public void queryReminders(BluetoothCallback callback, int count) {
        switch (AppConfig.getDeviceTypeId()) {

            case 1:
                // Passes count through unchanged as the last argument.
                BluetoothUtil.getInstance().insertCommand(new BleSetNotificationCommand(callback, 1, 0, count));
                break;
        }
    }


    /**
     * Drops duplicate contacts (same name and same normalized number) and sends the rest.
     */
    public void setContacts(BluetoothCallback callback, ArrayList<ContactInfo> contacts) {
        // Locks on this, the same monitor sendContact holds, so a whole push is queued without
        // another push mixing in; the caller's list is changed in place.
        synchronized (this) {
            for (int i = 0; i < contacts.size(); i++) {
                String pi = contacts.get(i).displayName;
                // Only later entries are compared against entry i, so the first of each duplicate
                // group is the one kept.
                for (int j = i + 1; j < contacts.size(); j++) {
                    String pj = contacts.get(j).displayName;
                    // A contact with a null name is never treated as a duplicate.
                    if (pi == null || pj == null) {
                        continue;
                    }
                    if (pi.equalsIgnoreCase(pj)) {
                        String ci = normalizePhone(contacts.get(i));
                        String cj = normalizePhone(contacts.get(j));
                        // normalizePhone gives null for a contact with no number, and such pairs
                        // are kept.
                        if (ci == null || cj == null) {
                            continue;
                        }
                        if (cj.equalsIgnoreCase(ci)) {
                            // Decrementing j rechecks the entry that slid into slot j after the
                            // removal.
                            contacts.remove(j);
                            j--;
                        }
                    }
                }
            }
            switch (AppConfig.getDeviceTypeId()) {
                case 1:
                    // Flags mark the position in the push: three contacts go -96, -95, -94; two go
                    // -96, -94; one alone goes -93; an empty list sends nothing and signals no
                    // completion.
                    if (contacts != null && contacts.size() > 1) {
                        for (int i = 0; i < contacts.size(); i++) {
                            byte flag = (byte) -95;
                            if (i == 0) {
                                flag = (byte) -96;
                            } else if (i == contacts.size() - 1) {
                                flag = (byte) -94;
                            }
                            sendContact(callback, contacts.get(i), flag);
                        }
                    } else if (contacts != null && contacts.size() == 1) {
                        sendContact(callback, contacts.get(0), (byte) -93);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps only digits, *, # and +; a null or empty number comes back unchanged, so the result
     * can be null.
     */
    @NonNull
    private String normalizePhone(ContactInfo contact) {
        String ci = contact.phoneNumber;
        if (!TextUtils.isEmpty(ci)) {
            for (int k = 0; k < ci.length(); k++) {
                if (ci.substring(k, k + 1).matches("[0123456789*#+]")) {
                } else {
                    try {
                        // replace drops every occurrence of that character in the string, not only
                        // the one at k; for example, "(555) 12-3" ends as "555123".
                        ci = ci.replace(ci.substring(k, k + 1), "");
                    } catch (Exception e) {
                        ci = ci.replaceAll("\\" + ci.substring(k, k + 1), "");
                    }
                    // The next character has moved into slot k, so it is checked next.
                    k--;
                }
            }
        }
        return ci;
    }

    /**
     * Record layout: flag, sort id in ASCII, number length (at most 16), name byte length (at most
     * 30), the number's ASCII bytes, then the name bytes.
     */
    private synchronized void sendContact(BluetoothCallback callback, ContactInfo contactInfo, byte flag) {
        String number = contactInfo.phoneNumber;
        // A blank number is not queued; a blank last record still completes the push.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(number.trim())) {
            if (flag == (byte) -94 || flag == (byte) -93) {
                SendContactsService.onAllContactsSent();
            }
            return;
        }
        if (TextUtils.isEmpty(contactInfo.displayName)) {
            // Writes into the caller's ContactInfo, so a contact without a name keeps the number
            // as its name afterwards.
            contactInfo.displayName = number;
        }
        String name = contactInfo.displayName;
        boolean isContactAvailable = true;
        ArrayList<Byte> contactData = new ArrayList<>();
        contactData.add(flag);

        try {
            // getSortId's bytes are added with no length prefix, so their length shifts every
            // later field.
            byte[] tmpBytes = contactInfo.getSortId().getBytes("US-ASCII");
            for (int i = 0; i < tmpBytes.length; i++) {
                contactData.add(tmpBytes[i]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isContactAvailable = false;
        }
        // number is capped at 16 characters, name at 30 bytes
        int numLen = number.length() >= 16 ? 16 : number.length();
        contactData.add((byte) numLen);
        try {
            // Uses the file.encoding system property; the name is encoded again with the same
            // property below, so this length byte matches the bytes that follow.
            byte[] strBuf = name.getBytes(System.getProperty("file.encoding"));
            int nameLen = strBuf.length > 30 ? 30 : strBuf.length;
            contactData.add((byte) nameLen);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        try {
            byte[] strNumberBuf = number.getBytes("US-ASCII");

            // The j < 16 test in the loop repeats the cap already applied to len.
            int len = strNumberBuf.length >= 16 ? 16 : strNumberBuf.length;
            for (int j = 0;
                 j < len && j < 16; j++) {
                contactData.add(strNumberBuf[j]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isContactAvailable = false;

        }
        try {
            byte[] strNameBuf = name.getBytes(System.getProperty("file.encoding"));
            // k <= 29 gives the same 30-byte cap as the length byte above.
            for (int k = 0;
                 k < strNameBuf.length
                         && k <= 29; k++) {
                contactData.add(strNameBuf[k]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isContactAvailable = false;

        }

        if (isContactAvailable) {
            // Records of 10 bytes or fewer are not queued; for example, a 2-byte sort id, number
            // "1" and name "A" make 7 bytes.
            if (null != contactData && contactData.size() > 10) {
                byte[] contactBuf = toByteArray(contactData);
                // Sent as a ProtocolVersionCommand whose size is the record's byte length.
                BluetoothUtil.getInstance().insertCommand(new ProtocolVersionCommand(callback, contactBuf.length, contactBuf));
            }
        }

        // Completion is signalled only after the record flagged as last (or single) has been handled.
        if (flag == (byte) -94 || flag == (byte) -93) {
            SendContactsService.onAllContactsSent();
        }
    }

    /**
     * Unboxes each Byte into a new array of the same length, keeping the order.
     */
    private byte[] toByteArray(ArrayList<Byte> contactData) {
        byte[] buf = new byte[contactData.size()];
        for (int i = 0; i < contactData.size(); i++) {
            buf[i] = contactData.get(i);
        }
        return buf;
    }

}
