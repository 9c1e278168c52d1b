/*
 * Watches the SMS content provider, phone call state and outgoing-call broadcasts, and turns new
 * unread texts, incoming calls and missed calls into commands queued on the BluetoothUtil
 * singleton for a connected device. onCreate registers the SMS observer, call-state listener and
 * outgoing-call receiver and seeds the static unread counters, and onDestroy unregisters all
 * three. SmsObserver pushes the newest text only when the unread count rises above the stored
 * baseline. CallStateListener treats a ringing-to-idle change as a missed call. Push switches are
 * re-read from SharedPrefs before each decision. onBluetoothSuccessCallBack chains follow-up
 * commands after type-112 commands succeed.
 */
package cn.torromex.appscomm.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.bluetooth.BleConstants;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.command.set.PrefixedDataCommand112;
import cn.torromex.appscomm.pedometer.command.set.PrefixedDataCommand113;
import cn.torromex.appscomm.pedometer.command.set.TwoByteParamCommand;
import cn.torromex.appscomm.pedometer.contact.SendMsgKey;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MessagePushNewService extends Service implements BluetoothCallback {

    static final Class logTag = MessagePushNewService.class;
    /**
     * Set true when the unread SMS count falls to zero, and false when a new text arrives or
     * pushSms runs; the shown code only writes it.
     */
    public static boolean suppressSmsPush = false;
    /**
     * Baseline that SmsObserver compares the fresh unread count against; it is also sent as the
     * count byte of the SMS notification.
     */
    private static int unreadSmsCount = 0;
    /**
     * Seeded in onCreate and refreshed after a missed-call time command succeeds; otherwise it is
     * only logged.
     */
    private static int unreadMissedCallCount = 0;
    /**
     * Static, so the previous call state is kept between callbacks and between service instances;
     * needed to recognise ringing followed by idle.
     */
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Assigned the running service in onCreate.
     */
    public static MessagePushNewService instance = null;
    private CallStateListener callStateListener;// 电话状态改变的监听器
    private TelephonyManager telephonyManager;
    /**
     * Time of the last call-state change that passed the 200 ms filter in CallStateListener.
     */
    private long lastCallTime;
    // 各类提醒开关
    private boolean smsPushEnabled = false;
    private boolean callPushEnabled = false;
    private boolean missedCallPushEnabled = false;

    /**
     * Filled on RINGING and by the outgoing-call receiver; used when an idle callback arrives
     * without a number.
     */
    private String lastCallNumber = "";
    /**
     * Written on RINGING; not read by the shown code.
     */
    private String lastCallName = "";
    private final ContentObserver smsObserver = new SmsObserver();

    /**
     * Keys (sender address and date) of texts already pushed; duplicate detection relies on
     * SendMsgKey's equals, and the list is capped at 50 entries in getLatestSms.
     */
    private List<SendMsgKey> recentSmsList = new ArrayList<SendMsgKey>();

    /**
     * Re-reads the three switches on every push decision, so a change made elsewhere applies
     * without restarting the service; any exception while reading or unboxing turns all three on.
     */
    private void loadPushSettings() {
        try {
            callPushEnabled = ((Boolean) SharedPrefs.get("push_call", 4));// 来电提醒
            missedCallPushEnabled = ((Boolean) SharedPrefs.get("push_miscall", 4));// 未接来电提醒
            smsPushEnabled = ((Boolean) SharedPrefs.get("push_sms", 4));// 短信提醒
        } catch (Exception ex) {
            // 缺省为开
            callPushEnabled = true;
            missedCallPushEnabled = true;
            smsPushEnabled = true;
        }
        LogUtil.infoClass(logTag, "通知设置状态 来电(" + callPushEnabled + ") 未接来电(" + missedCallPushEnabled + ") 短信(" + smsPushEnabled + ")");
    }


    @Override
    public IBinder onBind(Intent intent) {
        //不用绑定
        return null;
    }

    public MessagePushNewService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.infoClass(logTag, "电话/短信 推送服务启动......");
        // Order matters: settings and the SMS baseline are loaded before the observer can deliver
        // a change that compares against them.
        instance = this;
        // 获取设置
        loadPushSettings();
        // 短信
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms"), true, smsObserver);
        // 获取当前未读短信
        unreadSmsCount = countUnreadSms(this
                .getApplicationContext());

        // Starting missed-call baseline, counted from new missed-call rows in the call log.
        unreadMissedCallCount = countMissedCalls(this.getApplicationContext());
        // On models whose name starts with "SM-" or equals "Nexus 6P" the baseline is lowered by
        // one, so a count of 0 becomes -1.
        if (Build.MODEL.startsWith("SM-") || "Nexus 6P".equals(Build.MODEL)) {
            unreadMissedCallCount--;
        }

        // 电话监听
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();// 创建一个监听对象
        // 监听电话状态改变事件
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The receiver records dialled numbers into lastCallNumber.
        IntentFilter outgoingCallFilter = new IntentFilter();
        outgoingCallFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(outgoingCallReceiver, outgoingCallFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration from onCreate so no callbacks reach a destroyed service.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(outgoingCallReceiver);
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    /**
     * Counts received (type 1) unread texts; a null cursor or any exception yields 0 instead of an
     * error.
     */
    public static int countUnreadSms(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, "type = 1 and read = 0", null, null);
            count = cursor != null ? cursor.getCount() : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * For each new missed call in the call log, queues one batch: the caller's name with subtype
     * 2, the call time with subtype 3, then a missed-call notification carrying a running count. A
     * failing row is caught on its own so later rows are still sent.
     */
    public void sendMissedCalls(Context context) {
        Cursor missedCalls = null;
        try {
            missedCalls = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, //
                    null, // projection
                    "type = 3 and new = 1", null, null);
            if (missedCalls != null) {
                int num = 0;
                while (missedCalls.moveToNext()) {
                    String callName = "";
                    try {
                        // The call log's cached name may be empty; the number is then used,
                        // replaced by a contact display name when lookupContactName finds one.
                        callName = missedCalls.getString(missedCalls.getColumnIndex("name"));
                        LogUtil.infoClass(logTag, "callName=" + callName);
                        if (TextUtils.isEmpty(callName)) {
                            callName = missedCalls.getString(missedCalls.getColumnIndex("number"));
                            String contactName = lookupContactName(callName);
                            if (!TextUtils.isEmpty(contactName)) {
                                callName = contactName;
                            }
                            LogUtil.infoClass(logTag, "callName2=" + callName);
                        }
                        // The date column holds epoch milliseconds; the pattern produces 15 ASCII
                        // characters, eight date digits, 'T', six time digits, which is why the
                        // time command is built with length 16.
                        long missedCallTime = Long.parseLong(missedCalls.getString(missedCalls.getColumnIndex("date")));
                        String timeStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(missedCallTime));
                        // Re-checks the type already required by the query, so only missed calls
                        // are queued.
                        int type = Integer.parseInt(missedCalls.getString(missedCalls.getColumnIndex("type")));
                        if (type == CallLog.Calls.MISSED_TYPE) {
                            // num counts missed calls sent in this pass, so the first notification
                            // carries 1, the second 2, and so on, cast to a byte.
                            ++num;
                            // The name's default-charset bytes are cut to MAX_NAME_LENGTH; the cut
                            // can fall inside a multi-byte character.
                            int length = callName.getBytes().length > BleConstants.MAX_NAME_LENGTH ? BleConstants.MAX_NAME_LENGTH : callName.getBytes().length;
                            byte[] callNameBytes = new byte[length];
                            System.arraycopy(callName.getBytes(), 0, callNameBytes, 0, length);

                            LinkedList<Command> commands = new LinkedList<Command>();
                            // The length argument is payload bytes plus one, matching the 16 used
                            // for the 15-character time.
                            commands.addLast(new PrefixedDataCommand112(this, length + 1, (byte) 2, callNameBytes));

                            try {
                                byte[] msgTime = timeStr.getBytes("US-ASCII");
                                LogUtil.infoClass(logTag, "电话 整理要发送的时间(" + timeStr + ")");
                                commands.addLast(new PrefixedDataCommand112(this, 16, (byte) 3, msgTime));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            commands.addLast(new TwoByteParamCommand(this, 2, BleConstants.MISSED_CALL_NOTIFICATION, (byte) num));

                            BluetoothUtil.getInstance().enqueueCommands(commands);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (missedCalls != null) {
                missedCalls.close();
            }
        }
    }

    /**
     * Counts call-log rows with type 3 (missed) and new = 1; returns 0 on a null cursor or any
     * exception.
     */
    public static int countMissedCalls(Context context) {
        int count = 0;
        Cursor missedCalls = null;
        try {
            missedCalls = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, //
                    null, "type = 3 and new = 1", null, null);// new = 1 and type = 3 未接来电
            count = missedCalls != null ? missedCalls.getCount() : 0;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (missedCalls != null) {
                missedCalls.close();
            }
        }
        return count;
    }

    /**
     * Returns the TYPE of the newest call-log row, or 1 when there is no row or the query fails;
     * the sort string appends "limit 1" so only one row is fetched.
     */
    public static int getLastCallType(Context context) {
        int callType = 1;
        Cursor cursor = null;
        try {
            String[] projection = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE};
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, "date desc limit 1");
            if (cursor != null) {
                Date date;
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                if (cursor.moveToFirst()) {
                    // Column 1 is TYPE because of the projection order; CallLog.Calls.MISSED_TYPE
                    // is 3, the value compared in onBluetoothSuccessCallBack.
                    callType = cursor.getInt(1);
                    date = new Date(Long.parseLong(cursor.getString(2)));
                    LogUtil.warn(logTag, ">>:" + cursor.getString(0) + "/" + cursor.getString(1) + "/" + formater.format(date));
                }
            }
            LogUtil.warn(logTag, "callType=" + callType);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 未接情况 返回 3
        return callType;
    }


    /**
     * Looks up the display name of the first contact matching the number through the contacts
     * phone-filter URI; returns null when nothing matches or the query throws.
     */
    private String lookupContactName(String phoneNumber) {
        String name = null;
        try {
            // The number is appended to the path as is; a null number becomes the text "null".
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber);
            Cursor cursor = GlobalApp.getInstance().getContentResolver().query(uri, new String[]{"display_name"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
                LogUtil.infoClass(logTag, name);
                if (name != null) {
                    cursor.close();
                    return name;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
            return null;
        }
        return name;
    }

    /**
     * Returns the newest unread inbox text received in the last 30 seconds, or null when there is
     * none, when it was already pushed, or when the query fails.
     */
    public PushMessage getLatestSms() {
        PushMessage pushMessage = null;
        try {
            String[] projection = {"address", "person", "body", "date"};
            // 30 * 1000 = 30000 ms, so a text dated more than 30 seconds ago is not pushed even if
            // still unread.
            String selection = " type = 1 and read = 0 and  date >  "
                    + (System.currentTimeMillis() - (30 * 1000));
            // 按日期降序:最新消息
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), projection, selection,
                    null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                SendMsgKey sendMsgKey = new SendMsgKey();
                String number = cursor.getString(cursor.getColumnIndex("address"));
                Long date = cursor.getLong(cursor.getColumnIndex("date"));
                sendMsgKey.name = number;
                sendMsgKey.time = date;
                // 防止重复发送短信
                if (!this.recentSmsList.contains(sendMsgKey)) {
                    recentSmsList.add(sendMsgKey);
                    pushMessage = new PushMessage();
                    // 只保存50条记录 主要去掉重复的短信
                    if (recentSmsList.size() > 50)
                        recentSmsList.remove(0);

                    String msgName;
                    try {
                        // lookupContactName returns null rather than throwing when there is no
                        // match, so msgName can be null; sendPushMessage then uses the number.
                        msgName = this.lookupContactName(number);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msgName = number;
                    }
                    String content = cursor.getString(cursor.getColumnIndex("body"));
                    LogUtil.infoClass(logTag, "短信内容" + content);
                    // 只针对接收的短信信息
                    pushMessage.name = msgName;
                    pushMessage.number = number;
                    pushMessage.content = content;
                    pushMessage.time = date;
                }

            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            pushMessage = null;
        }

        return pushMessage;
    }

    /**
     * Pushes a text supplied by the caller as an SMS notification; the name doubles as the number
     * and the time is now. Nothing is sent when the SMS switch is off or either argument is empty.
     */
    public void pushSms(String name, String content) {
        LogUtil.infoClass(logTag, "处理通知短信...");
        this.loadPushSettings();
        if (this.smsPushEnabled) {
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
                LogUtil.error(logTag, "发送的通知短信不能为空");
                return;
            }
            suppressSmsPush = false;
            PushMessage pushMessage = new PushMessage();
            pushMessage.name = name;
            pushMessage.number = name;
            pushMessage.content = content;
            pushMessage.time = System.currentTimeMillis();
            sendPushMessage(1, pushMessage);
        }
    }

    // msgType 0: 来电  1: 短信
    public void sendPushMessage(int msgType, PushMessage pushMessage) {
        // getLatestSms returns null when there is nothing new, so this is the normal "nothing to
        // send" path.
        if (pushMessage == null) {
            return;
        }
        try {
            // With both name and number null, the getBytes call below throws and the outer catch
            // drops the message.
            String name = TextUtils.isEmpty(pushMessage.name) ? pushMessage.number : pushMessage.name;
            // length is the truncated byte count plus one; for a 3-byte name it is 4 while the
            // payload holds 3 bytes.
            int length = name.getBytes().length > BleConstants.MAX_NAME_LENGTH ? BleConstants.MAX_NAME_LENGTH : name.getBytes().length;
            length += 1;
            // A call sends only the name command, with pushMessage.type (0 incoming, 2 missed) as
            // subtype; the call time is queued later from onBluetoothSuccessCallBack once this
            // command succeeds.
            if (msgType == 0) {
                byte[] callNameBytes = new byte[length - 1];
                System.arraycopy(name.getBytes(), 0, callNameBytes, 0, length - 1);

                LogUtil.infoClass(
                        logTag,
                        (pushMessage.type == 0 ? "--->来电"
                                : "--->未接来电") + " 整理要发送的姓名:" + name);
                //发送来电的昵称
                BluetoothUtil.getInstance().enqueueCommand(
                        new PrefixedDataCommand112(this, length, pushMessage.type, callNameBytes));
            } else if (msgType == 1) {
                // A text goes out as one batch: name (subtype 0), content (1), time (2), then the
                // SMS notification, all as type-113 commands apart from the last.
                LinkedList<Command> commands = new LinkedList<Command>();
                byte[] msgNameBytes = new byte[length - 1];
                System.arraycopy(name.getBytes(), 0, msgNameBytes, 0, length - 1);
                LogUtil.infoClass(logTag, "--->短信 整理要发送的姓名(" + name + ")");

                commands.addLast(new PrefixedDataCommand113(this, length, (byte) 0, msgNameBytes));

                //开始 发送短信的内容,超过最大长度只取前面部分
                name = pushMessage.content;
                // The body is cut to MAX_CONTENT_LENGTH bytes, reusing the name variable for the
                // content.
                length = name.getBytes().length > BleConstants.MAX_CONTENT_LENGTH ? BleConstants.MAX_CONTENT_LENGTH : name.getBytes().length;
                length += 1; //+1 长度

                msgNameBytes = new byte[length - 1];
                System.arraycopy(name.getBytes(), 0, msgNameBytes, 0, length - 1);

                LogUtil.infoClass(logTag, "--->短信 整理前要发送的内容(" + name + ")");

                // An empty body would give an empty payload, so a single space is sent instead.
                if (msgNameBytes.length == 0) {
                    msgNameBytes = " ".getBytes();
                }

                commands.addLast(new PrefixedDataCommand113(this, length, (byte) 1, msgNameBytes));

                LogUtil.infoClass(logTag, "--->短信 整理后要发送的内容(" + new String(msgNameBytes) + ")");
                LogUtil.infoClass(logTag, "--->短信 整理后要发送的内容(" + Arrays.toString(msgNameBytes) + ")");

                // 短信接收的时间
                long msgTime = pushMessage.time;
                String timeStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(msgTime));

                byte[] msgTimeBytes = timeStr.getBytes("US-ASCII");
                LogUtil.infoClass(logTag, "--->短信 整理要发送的时间(" + timeStr + ")");
                commands.addLast(new PrefixedDataCommand113(this, 16,
                        (byte) 2, msgTimeBytes));

                // The unread count is cast to a byte, so counts above 127 wrap; 200 becomes -56.
                commands.addLast(new TwoByteParamCommand(this,
                        2, BleConstants.SMS_NOTIFICATION, (byte) unreadSmsCount));

                BluetoothUtil.getInstance().enqueueCommands(commands);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called by the Bluetooth layer after a command completes; the first byte of getData() is
     * compared with the subtype values this class gives its 112 and 113 commands. Type-112
     * commands queued by sendMissedCalls also reach this method.
     */
    @Override
    public void onBluetoothSuccessCallBack(Object result) {
        if (result instanceof Command) {
            Command command = (Command) result;
            byte cmdType = command.getCmdType();
            byte type = command.getData()[0];
            // After a call name (subtype 2) succeeds, the time command is built from the current
            // time, because the call's own time is not kept.
            if (cmdType == 112) {
                if (type == 2) {
                    // 发送完来电名之后发送来电时间
                    String timeStr = "";
                    byte[] msgTimeBytes;
                    try {
                        timeStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss")
                                .format(new Date());
                        msgTimeBytes = timeStr.getBytes("US-ASCII");
                        LogUtil.infoClass(logTag, "电话 整理要发送的时间(" + timeStr + ")");
                        BluetoothUtil.getInstance().enqueueCommand(
                                new PrefixedDataCommand112(this, 16, (byte) 3, msgTimeBytes));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (type == 3) {
                    try {
                        LogUtil.error(logTag, "延迟1s");
                        // Sleeps on the calling thread before the call log is read, so a
                        // missed-call row written just after the call ended can be found.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int missedCallCount = countMissedCalls(GlobalApp.getInstance());
                    LogUtil.infoClass(logTag, "数据库未接来电数量:" + missedCallCount + " 本地未读来电数量:" + unreadMissedCallCount);
                    // Sends a notification with count 1 only when the newest call-log row is a
                    // missed call.
                    if (this.getLastCallType(GlobalApp.getInstance()) ==
                            CallLog.Calls.MISSED_TYPE) {
                        BluetoothUtil.getInstance().enqueueCommand(new TwoByteParamCommand(this,
                                2, BleConstants.MISSED_CALL_NOTIFICATION, (byte) 1));
                        //当出现未接来电 发送一个通知值 值为 1
                    }
                    // The baseline is updated whether or not a notification was sent.
                    unreadMissedCallCount = missedCallCount;
                    LogUtil.infoClass(logTag, "更新本地未读来电数量:" + unreadMissedCallCount);
                }
            } else if (cmdType == 113) {
                if (type == 0) {
                    LogUtil.infoClass(logTag, "<---发送短信姓名成功,准备发送短信时间...");
                } else if (type == 1) {
                    LogUtil.infoClass(logTag, "<---发送短信内容成功,准备发送让设备显示!!!");
                } else if (type == 2) {
                    LogUtil.infoClass(logTag, "<---发送短信时间成功,准备发送短信内容...");
                }
            }
        }
    }

    @Override
    public void onBluetoothFailedCallBack(Object result) {
        //do nothing
    }

    /**
     * Carrier for one call or text passed to sendPushMessage; calls fill name, number and type,
     * texts fill name, number, content and time.
     */
    class PushMessage {
        //姓名
        public String name;
        //电话号
        public String number;
        //内容
        public String content;
        //时间
        public long time;
        //0: 来电  2: 未接来电
        public byte type;

        public PushMessage() {
        }

        /**
         * Used for calls; content and time stay at their defaults.
         */
        public PushMessage(String name, String number, byte type) {
            this.name = name;
            this.number = number;
            this.type = type;
        }

        @Override
        public String toString() {
            return "姓名:" + name +
                    " 电话号码:" + number +
                    " 内容:" + content +
                    " 类型:" + type;
        }
    }

    /**
     * Turns telephony state changes into incoming-call and missed-call pushes, using the static
     * lastCallState to remember the previous state.
     */
    class CallStateListener extends PhoneStateListener {

        public CallStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtil.warn(logTag, "电话状态发生改变...");
            // Nothing is sent while BluetoothUtil reports no response received.
            if (!BluetoothUtil.getInstance().isResponseReceived()) {
                LogUtil.infoClass(logTag, "还没有连接设备,来电不处理...!!!");
                return;
            }
            // 两次状态变化间隔小于200ms 不处理
            if (Math.abs(System.currentTimeMillis() - lastCallTime) < 200) {
                LogUtil.infoClass(logTag, "两次电话状态变化太快，跳过...");
                return;
            }
            MessagePushNewService.this.loadPushSettings();
            lastCallTime = System.currentTimeMillis();
            LogUtil.infoClass(logTag, "两次电话状态变化太快，跳过..." + lastCallState);
            // 上一次状态是响铃, 下一次状态是挂机 视为未接来电
            if (lastCallState == TelephonyManager.CALL_STATE_RINGING
                    && state == TelephonyManager.CALL_STATE_IDLE) {
                if (missedCallPushEnabled) {
                    LogUtil.error(logTag, "+++++++++++++++++++++++");
                    // The idle callback may carry no number, so the one stored on RINGING or from
                    // the outgoing-call broadcast is used.
                    if (TextUtils.isEmpty(incomingNumber)) {
                        incomingNumber = lastCallNumber;
                    }
                    String callName = lookupContactName(incomingNumber);
                    // The name is looked up first; a null number or one of two characters or fewer
                    // is then replaced by eleven zeros.
                    if (incomingNumber == null || incomingNumber.length() <= 2) {
                        incomingNumber = "00000000000";
                    }
                    sendPushMessage(0, new PushMessage(callName, incomingNumber, (byte) 2));
                }
            }
            // Updated after the missed-call check, so that check still sees the previous state.
            lastCallState = state;

            switch (state) {
                // Idle and offhook only log; the missed-call case was handled above.
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 挂断
                    LogUtil.infoClass(logTag, "--->挂断 发送来电挂断");
                    break;
                // The number and name are stored even when call pushes are off, so a later missed
                // call can still be reported.
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电 1
                    String callName = lookupContactName(incomingNumber);
                    if (incomingNumber == null || incomingNumber.length() <= 2) {
                        incomingNumber = "00000000000";
                    }
                    lastCallNumber = incomingNumber;
                    lastCallName = callName;
                    if (TextUtils.isEmpty(lastCallName)) {
                        lastCallName = "";
                    }
                    if (callPushEnabled) {
                        LogUtil.infoClass(logTag, "来电.............姓名:" + callName + "   号码:" + incomingNumber
                        );
                        sendPushMessage(0, new PushMessage(lastCallName, lastCallNumber, (byte) 0));

                    }
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Records the dialled number from ACTION_NEW_OUTGOING_CALL into lastCallNumber for use by
     * CallStateListener.
     */
    BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String phoneNumber = null;
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                lastCallNumber = phoneNumber;
                LogUtil.infoClass(logTag, "捕获去电号码:" + phoneNumber);
            }
        }
    };

    /**
     * 短信监听者.
     * 监听到有新内容时.会调用onChange方法.
     */
    private class SmsObserver extends ContentObserver {

        public SmsObserver() {
            // The Handler binds to the looper of the thread constructing the service, which
            // Android runs on the main thread, so onChange is delivered there.
            super(new Handler());
        }

        /**
         * 数据库改变,当发送短信成功时也会走这里
         */
        @Override
        public void onChange(boolean selfChange) {
            int unreadCount = MessagePushNewService.countUnreadSms(MessagePushNewService.this.getApplicationContext());
            LogUtil.infoClass(logTag, "短信来了... mNum : " + unreadCount + " unReadsmsNum : " + unreadSmsCount);
            if (unreadCount == 0) {
                suppressSmsPush = true;
            }
            // If the count did not rise (a text read, deleted or sent), only the baseline is
            // lowered: baseline 2 and count 3 pushes; count 2 just stores 2.
            if (unreadCount <= unreadSmsCount) {
                unreadSmsCount = unreadCount;
                return;
            }
            suppressSmsPush = false;
            unreadSmsCount = unreadCount;

            loadPushSettings();

            if (!smsPushEnabled) {
                return;
            }
            if (!BluetoothUtil.getInstance().isResponseReceived()) {
                LogUtil.infoClass(logTag, "还没有连接设备,短信不处理...!!!");
                return;
            }
            // getLatestSms may return null (text older than 30 seconds or already pushed), in
            // which case sendPushMessage sends nothing.
            sendPushMessage(1, getLatestSms());

            unreadSmsCount = unreadCount;
            super.onChange(selfChange);
        }

    }
}
