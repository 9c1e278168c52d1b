/*
 * Keeps one process-wide queue of commands for the pedometer device and drives it through a bound
 * BluetoothLeServiceNew: the first entry is the command on the air, and the rest wait. bind,
 * startServiceOnly and restart bind the service and register a receiver, while stop undoes all of
 * it and empties the queue. The enqueue methods place new commands by type-byte rules, and
 * sendNext writes the head only once the service is bound, some bytes have arrived and no earlier
 * write is pending. Chunks from onBytesReceived are joined into 0x6F…0x8F frames and parsed by the
 * head command, whose result decides whether to wait, re-request lost packets, resend, or remove
 * the head, call back its sender and send the next.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.command.RequestSleepCountCommand;
import cn.torromex.appscomm.pedometer.command.RequestStepCountCommand;
import cn.torromex.appscomm.pedometer.comm.bluetooth.notify.BleSetNotificationCommand;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * 获取连接成功之后的设备的相关状态
 */
public class BluetoothUtil {
    static final Class TAG = BluetoothUtil.class;

    /**
     * 单例
     */
    private static BluetoothUtil instance;
    /**
     * 服务类
     */
    BluetoothLeServiceNew service;
    /**
     * 执行的命令
     */
    LinkedList<Command> cmds = new LinkedList<Command>();
    /**
     * 是否服务端有数据返回,true为有数据返回
     */
    boolean isDataReady = false;
    /**
     * 是否服务端有数据返回,true为有数据返回
     */
    boolean isGotResponse = false;
    /**
     * 服务是否已经绑定
     */
    boolean isServiceBound = false;
    /**
     * 服务是否已经开启过
     */
    private boolean isInited = false;
    /**
     * 连接请求的结果
     */
    private boolean connStatus = false;
    /**
     * 发送标志位---是否真的发送了数据
     */
    boolean isSendingFlag = false;
    /**
     * 仅仅开启了服务,没有连接
     */
    boolean onlyStartService = false;
    /**
     * 要连接的设备的MAC
     */
    String mac = "";

    private Timer timer = null;
    /**
     * Application的context
     */
    private Context context = GlobalApp.getInstance();
    /**
     * The no-argument Handler constructor uses the looper of the current thread, so this one is
     * tied to whichever thread first calls getInstance.
     */
    Handler handler = new Handler();

    /**
     * Returns the live queue, not a copy; index 0 is the command that sendNext writes, so changing
     * this list from outside changes what is sent next.
     */
    public LinkedList<Command> getCommands() {
        return cmds;
    }


    /**
     * 私有构造
     */
    private BluetoothUtil() {
    }

    /**
     * 获取单例
     */
    public static synchronized BluetoothUtil getInstance() {
        // Created lazily under the class lock, so concurrent first calls still get one instance
        // and one shared queue.
        if (instance == null) {
            instance = new BluetoothUtil();
        }
        return instance;
    }


    /**
     * A non-empty MAC saved in preferences always wins and overwrites the field; only when none is
     * saved does the field keep its value, e.g. one set by setMacAndConnect, or the empty string
     * after stop.
     */
    final String getMac() {
        String source_mac = (String) SharedPrefs.get("mac", 1);
        if (source_mac != null && !TextUtils.isEmpty(source_mac)) {
            mac = source_mac;
        }
        return mac;
    }

    final String getWatchId() {
        return (String) SharedPrefs.get("watch_ID", 1);
    }

    /**
     * 开启服务,自动进行连接
     */
    public void bind() {
        LogUtil.infoClass(TAG, "BluetoothUtilNew 绑定BluetoothLeServiceEx服务...");
        // Cleared before binding so that onServiceConnected goes on to connect; if the service is
        // already bound, startAndBind does nothing and no new connection starts here.
        onlyStartService = false;
        startAndBind();
    }


    /**
     * 仅开启服务,不连接: the watch to pair is connected with setMacAndConnect
     */
    public void startServiceOnly() {
        LogUtil.infoClass(TAG, "仅开启BluetoothLeServiceEx服务...");
        stop();
        // Set after stop because stop resets this flag to false; stop also clears isInited, so the
        // bind below really happens again.
        onlyStartService = true;
        startAndBind();
    }

    public void restart() {
        LogUtil.infoClass(TAG, "重启BluetoothLeServiceEx服务...");
        // stop clears onlyStartService, so the rebound service connects on its own, as with bind.
        stop();
        startAndBind();
    }

    /**
     * 关闭服务
     */
    public void stop() {
        LogUtil.infoClass(TAG, "BluetoothUtilNew 服务关闭");
        mac = "";
        isDataReady = false;
        isGotResponse = false;
        isServiceBound = false;
        isSendingFlag = false;
        onlyStartService = false;
        /**
         * 清除命令缓存
         */
        if (cmds.size() > 0)
            cmds.clear();
        // Scanning is stopped and the service closed before the reference is dropped; after this
        // nothing here can reach the service until the next bind.
        if (service != null) {
            service.scanLeDevice(false);
            releaseService();
            service = null;
        }
        // The same receiver and connection objects registered in startAndBind are released here.
        // Any exception is only printed so the timer and OtherFunction cleanup below still run; if
        // unbindService throws, unregisterReceiver is skipped.
        if (isInited) {
            try {
                context.unbindService(serviceConnection);
                context.unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isInited = false;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        OtherFunction.getInstance().stop();
    }

    public void stopScan() {
        if (service != null)
            service.scanLeDevice(false);
    }

    public void releaseService() {
        if (service != null)
            service.close();
    }


    /**
     * 设置要连接的MAC并进行连接
     */
    public void setMacAndConnect(String mac) {
        LogUtil.infoClass(TAG, "设置 mac : " + mac + " 并进行连接...!!!");
        // Without a bound service only the field is set, and a later getMac call replaces it
        // whenever preferences hold a non-empty MAC.
        this.mac = mac;
        if (service != null) {
            connStatus = service.connect(mac);
        }
    }

    /**
     * 开启服务
     */
    private void startAndBind() {
        LogUtil.infoClass(TAG, "上次BluetoothUtil 服务开启状态 : " + isInited);
        // Guards against binding the same connection and registering the same receiver twice; the
        // flag is set here and cleared only by stop, so calling bind again while bound does
        // nothing.
        if (!isInited) {
            isInited = true;
            mac = getMac();
            Intent bindIntent = new Intent(context, BluetoothLeServiceNew.class);
            context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            IntentFilter filter = BluetoothLeServiceNew.makeGattUpdateIntentFilter();
            // Adapter on/off changes are delivered along with the actions from the service's
            // filter; the priority only affects delivery order for ordered broadcasts.
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.setPriority(1000);
            context.registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * 连接蓝牙设备
     */
    void connectDevice(String mac) {
        // Refuses only when both the saved MAC and watch ID are empty; otherwise the argument, not
        // the saved MAC, is what service.connect receives. The result is kept in connStatus, which
        // sendNext reads to decide whether to reconnect. The service must already be bound here.
        if (TextUtils.isEmpty(getMac()) && TextUtils.isEmpty(getWatchId())) {
            LogUtil.infoClass(TAG, "mac和watch都为空，不能连接...");
        } else {
            connStatus = service.connect(mac);
        }
    }


    /**
     * Both listeners are created once per instance and kept in final fields, because
     * unregisterReceiver and unbindService in stop need the very objects that startAndBind
     * registered and bound.
     */
    private final BroadcastReceiver stateReceiver = new BluetoothEventReceiver(this);
    /**
     * BluetoothLeService的连接状态监听器
     */
    private final ServiceConnection serviceConnection = new BluetoothServiceConnection(this);

    /**
     * 重置发送
     */
    public void resetSending() {
        isSendingFlag = false;
    }

    /**
     * @return 是否已经收到了回复
     */
    public boolean isResponseReceived() {
        return isGotResponse;
    }

    /**
     * 开始接收数据
     */
    public void onBytesReceived(byte[] data) {
        // isGotResponse is the gate sendNext checks before writing anything; it is set only here
        // and cleared by stop, so after each stop nothing is sent until bytes arrive again.
        isDataReady = true;
        isGotResponse = true;
        parseStream(data);
    }

    /**
     * 当前命令发送完成
     */
    public void onCommandFinished() {
        // Clears the in-flight flag so sendNext may write again. Only a head of type 0xD0, 0xD1,
        // 0xD2, 0xD5 or 0x01 is removed here; for any other type the head stays, and sendNext
        // writes whatever command is first at that point.
        isSendingFlag = false;
        if (cmds.size() > 0) {
            switch (cmds.getFirst().getCmdType()) {
                // getCmdType returns a signed byte, so types above 0x7F need the cast: 0xD0 as an
                // int is 208, while the byte holds -48 and would never match.
                case (byte) 0xD0:
                    cmds.removeFirst();
                    break;
                case (byte) 0xD1:
                    cmds.removeFirst();
                    break;
                case (byte) 0xD2:
                    cmds.removeFirst();
                    break;
                case (byte) 0xD5:
                    cmds.removeFirst();
                    break;
                case 0x01:
                    cmds.removeFirst();
                    break;
            }
        }
        sendNext();
    }

    /**
     * 插入一条命令,放在第2个位置;
     * 0xd0命令则替换缓存中数据首字节同类的命令(0x02对应0x02,其余对应0x00/0x01)
     */
    public synchronized void enqueueCommand(Command command) {
        // Index 0 is the command in flight and is never replaced. With zero or one entries the
        // command is appended; otherwise a non-0xD0 command goes to index 1 and is sent next:
        // [A,B,C] plus X gives [A,X,B,C].
        if (cmds.size() <= 1) {
            cmds.addLast(command);
        } else {
            // A 0xD0 command replaces the first entry after the head whose first data byte falls
            // in the same class, whatever that entry's type: data starting 0x02 replaces a queued
            // 0x02 entry, anything else replaces a queued 0x00 or 0x01 entry. When no entry
            // matches, the command is not queued.
            if (command.getCmdType() == (byte) 0xD0) {
                for (int index = 1; index < cmds.size(); index++) {
                    if (command.getData()[0] == (byte) 0x02) {
                        if (cmds.get(index).getData()[0] == (byte) 0x02) {
                            cmds.remove(index);
                            cmds.add(index, command);
                            break;
                        }
                    } else {
                        if (cmds.get(index).getData()[0] == (byte) (0x01) || cmds.get(index).getData()[0] == (byte) (0x00)) {
                            cmds.remove(index);
                            cmds.add(index, command);
                            break;
                        }
                    }
                }
            } else {
                cmds.add(1, command);
            }
        }
        /**
         * 执行获取命令
         */
        sendNext();
    }


    /**
     * 插入一条命令: 0xd5命令加到末尾,数据命令插到第2个位置,
     * 其他命令插到缓存中首个0xd5命令之前,否则加到末尾
     */
    public synchronized void insertCommand(Command command) {
        // With up to two entries the command is appended. Otherwise the first pass of the loop
        // settles 0xD5 (appended) and data commands (put at index 1); any other command goes just
        // before the first 0xD5 after the head. Example: [H,A,D5,B] plus a 0x10 command gives
        // [H,A,0x10,D5,B].
        if (cmds.size() <= 2) {
            cmds.addLast(command);
        } else {
            for (int index = 1; index < cmds.size(); index++) {
                Command queuedCmd = cmds.get(index);
                if (command.getCmdType() == (byte) 0xD5) {
                    cmds.addLast(command);
                    break;
                }
                if (isDataCommand(command)) {
                    cmds.add(index, command);
                    break;
                }
                if (queuedCmd.getCmdType() == (byte) 0xD5 && command.getCmdType() != (byte) 0xD5) {
                    //遍历到D5时候,要将插入的命令放在其之前
                    cmds.add(index, command);
                    break;
                }
                // Reached only when no 0xD5 entry was seen, so the command goes last; every branch
                // breaks at once, so the list growing inside the loop does no harm.
                if (index == cmds.size() - 1) {
                    cmds.addLast(command);
                    break;
                }
            }
        }
        /**
         * 执行获取命令
         */
        sendNext();
    }

    /**
     * 按首条命令的类型插入一组命令
     */
    public synchronized void enqueueCommands(List<Command> commands) {
        // With up to two entries the batch is appended whole, even if empty; beyond that the batch
        // must be non-empty because its first element picks the rule. The batch always stays
        // contiguous and in its own order.
        if (cmds.size() <= 2) {
            cmds.addAll(commands);
        } else {
            // Example: [H,A,0x72,B] plus a batch led by 0x70 gives [H,A,0x72,batch...,B]. A 0x72
            // at the last index, or none at all, leads to appending, which in the former case also
            // lands right after it.
            if (isBatchHead(commands.get(0))) {//0x70/0x72:插到缓存中第一个0x72命令之后
                for (int index = 1; index < cmds.size(); index++) {
                    if (!isReplyCommand(cmds.get(index))) {
                        if (isSplitHead(cmds, index) && index != cmds.size() - 1) {
                            cmds.addAll(index + 1, commands);
                            break;
                        }
                    }
                    if (index == cmds.size() - 1) {
                        cmds.addAll(commands);
                        break;
                    }
                }
            } else if (isBatchStart(commands, 0)) {//插到第一个既不是立即回复类也不是批量同步类的命令之前,否则加到末尾
                for (int index = 1; index < cmds.size(); index++) {
                    if (!isReplyCommand(cmds.get(index)) && !isBatchStart(cmds, index) && index != cmds.size() - 1) {
                        cmds.addAll(index, commands);
                        break;
                    }
                    if (index == cmds.size() - 1) {
                        cmds.addAll(commands);
                        break;
                    }
                }
            } else if (isReplyCommand(commands.get(0))) {//立即回复类命令直接才到第二个位
                cmds.addAll(1, commands);
            } else {//其他的直接加到命令缓存末尾
                cmds.addAll(commands);
            }
        }
        sendNext();
    }

    /**
     * 是否为0x70/0x72命令
     */
    private boolean isBatchHead(Command command) {
        return (command.getCmdType() == 0x70 || command.getCmdType() == 0x72);
    }

    /**
     * 是否为0x72命令
     */
    private boolean isSplitHead(List<Command> list, int index) {
        return list.get(index).getCmdType() == 0x72;
    }

    /**
     * 是否数据命令
     */
    private boolean isDataCommand(Command command) {
        // 0x5A, 0x55 and 0x53 count both as data commands here and as reply commands in
        // isReplyCommand, so both placement rules treat them as urgent.
        return command.getCmdType() == 0x59 || command.getCmdType() == 0x52 || command.getCmdType() == 0x5A || command.getCmdType() == 0x55 || command.getCmdType() == 0x53;
    }

    /**
     * 判断是否为立即回复的命令
     */
    private boolean isReplyCommand(Command command) {
        return (command.getCmdType() == 0x08) || (command.getCmdType() == 0x51) || (command.getCmdType() == 0x54) || (command.getCmdType() == 0x56) || (command.getCmdType() == 0x5B) || (command.getCmdType() == 0x04) || (command.getCmdType() == 0x5A) || (command.getCmdType() == 0x55) || (command.getCmdType() == 0x53);
    }

    /**
     * 判断是否为批量同步的命令:0x70~0x74
     */
    private boolean isBatchStart(List<Command> source, int index) {
        return (source.get(index).getCmdType() == 0x72) || (source.get(index).getCmdType() == 0x74) || (source.get(index).getCmdType() == 0x70) || (source.get(index).getCmdType() == 0x71) || (source.get(index).getCmdType() == 0x73);
    }

    /**
     * 清除整个缓存列表
     */
    public void clearCommands() {
        if (cmds.size() > 0)
            cmds.clear();
    }

    /**
     * 移除缓存中所有的d5命令
     */
    public synchronized void removeD5Commands() {
        // Unlike the insert methods this also checks index 0, so a 0xD5 command in flight is
        // dropped too. After a removal i steps back so the entry that slid into place is checked:
        // [D5,D5,A] becomes [A]. Whatever was removed before an exception stays removed.
        try {
            if (cmds != null && cmds.size() > 0) {
                for (int i = 0; i < cmds.size(); i++) {
                    Command command = cmds.get(i);
                    if (command.getCmdType() == (byte) 0xD5) {
                        cmds.remove(command);
                        i--;
                        LogUtil.infoClass(TAG, "移除缓存中的D5命令成功");
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.infoClass(TAG, "移除缓存中的D5命令失败");
            e.printStackTrace();
        }
    }

    /**
     * 判断缓存中是否已存在同样的命令
     */
    public boolean containsCommand(byte[] data) {
        try {
            // Loops over a snapshot instead of the live queue; packets are compared as spaced hex
            // strings, so a match means the same full packet byte for byte. Any exception is
            // swallowed and the answer is false.
            LinkedList<Command> copy = new LinkedList<Command>(cmds);
            for (int i = 0; i < copy.size(); i++) {
                if (MiscUtils.bytesToHexSpaced(copy.get(i).getPacket()).equals(MiscUtils.bytesToHexSpaced(data))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 发送蓝牙命令 首先判断设备是否已连接
     */
    final synchronized void sendNext() {
        // Three gates in order: the service must be bound, some bytes must have arrived since the
        // last stop, and no earlier command may be in flight. The second gate may start a
        // reconnect when connStatus is false and the service's scanStatus is 0.
        if (isServiceBound) {
            if (!isGotResponse) {
                /**
                 * 如果未连接且没有在扫描,则进行连接
                 */
                LogUtil.infoClass(TAG, "还不可以发送数据...connStatus : " + connStatus + " scanStatus : " + BluetoothLeServiceNew.scanStatus);
                if (!connStatus && BluetoothLeServiceNew.scanStatus == 0)
                    connectDevice("");
                return;
            } else {
                if (isSendingFlag) {
                    LogUtil.error(TAG, "xxxxxxxxxx不能发送数据,具体原因是 : 发送标志(" + isSendingFlag + ")");
                    return;
                }
                LogUtil.infoClass(TAG, " ");
                LogUtil.infoClass(TAG, "发送数据，命令集合大小为 : " + cmds.size());
                if (cmds.size() > 0) {
                    // The head is written but stays queued; it leaves only through dispatchResult
                    // or onCommandFinished, and the flag blocks further writes until one of them,
                    // resetSending, onPacketLost or a parse result of 4 or 5 clears it.
                    isSendingFlag = true;
                    cmds.getFirst().send(service);
                } else {
                    isSendingFlag = false;
                }
            }
        } else {
            LogUtil.error(TAG, "还没有连接蓝牙服务,不能发送数据...!!!");
        }
    }

    /**
     * 重新发送命令获取剩余的数据包
     */
    private void resendRemaining() {
        // Needs a non-empty queue. With lost indexes and a head of 0x54, 0x56 or 0x92, the head is
        // replaced by one request per lost index, each pushed to the front with the same sender,
        // so the order flips: lost [3,7] gives [req 7, req 3, rest...]. With no lost indexes the
        // head fails with status 1; with indexes but another type the queue stays as is.
        byte type = cmds.getFirst().getCmdType();
        if (DeviceStatus.lostPacketIndexes.size() > 0) {
            if (type == 0x54 || type == 0x56 || type == (byte) 0x92) {
                Command cmd = cmds.removeFirst();
                for (Integer i : DeviceStatus.lostPacketIndexes) {
                    if (type == 0x54) {
                        cmds.addFirst(new RequestStepCountCommand(cmd.getSender(), 2, i, DeviceStatus.stepPacketTotal));
                    } else if (type == 0x56) {
                        cmds.addFirst(new RequestSleepCountCommand(cmd.getSender(), 2, i, DeviceStatus.sleepPacketTotal));
                    } else if (type == (byte) 0x92) {
                        cmds.addFirst(new BleSetNotificationCommand(cmd.getSender(), 2, i, DeviceStatus.notificationPacketTotal));
                    } else {
                        break;
                    }
                }
            }
        } else {
            dispatchResult(1);
        }
        LogUtil.infoClass(TAG, "数据接收不完整，重新发送命令获取剩余的!!!");
    }

    /**
     * 判断数据是否为单条命令(长度字段与实际长度一致)
     */
    private boolean isSingleCommand(byte[] data) {
        // The length field is little-endian in bytes 3 and 4 and counts all but six framing bytes,
        // the five before the payload and the 0x8F tail. Example: a 10-byte frame with bytes 3 and
        // 4 as 04 00 gives 4 == 10 - 6, so it is whole. data must hold at least five bytes.
        int declaredLength = (data[3] & 0xFF) + ((data[4] & 0xFF) << 8);
        int len = data.length - 6;
        if (declaredLength != len) {
            LogUtil.infoClass(TAG, "该命令虽然以0x6F开始,0x8F结束,但不是单条命令!!!");
        }
        return declaredLength == len;
    }


    /**
     * 蓝牙发送数据丢包的回调
     */
    private void onPacketLost() {
        // The head stays queued and the flag is cleared, so sendNext writes it again and the
        // transfer restarts; the partial list for that type is emptied first so the repeat starts
        // from nothing. For 0x92 the lost-index list is kept. With an empty queue nothing happens,
        // the flag included.
        if (cmds.size() > 0) {
            byte type = cmds.getFirst().getCmdType();
            if (type == 0x54) {
                if (DeviceStatus.sportDataList != null) {
                    DeviceStatus.sportDataList.clear();
                }
                if (DeviceStatus.lostPacketIndexes != null) {
                    DeviceStatus.lostPacketIndexes.clear();
                }
            } else if (type == 0x56) {
                if (DeviceStatus.sleepDataList != null) {
                    DeviceStatus.sleepDataList.clear();
                }
                if (DeviceStatus.lostPacketIndexes != null) {
                    DeviceStatus.lostPacketIndexes.clear();
                }
            } else if (type == (byte) 0x92) {
                if (DeviceStatus.reminderList != null) {
                    DeviceStatus.reminderList.clear();
                }
            }
            LogUtil.infoClass(TAG, "接收时发生丢包造成异常，需重新获取!!!");
            isSendingFlag = false;
            sendNext();
        }
    }

    /**
     * 拼接中的数据缓存
     */
    private byte[] bytes = null;
    /**
     * buffer中包的长度
     */
    private int pos = 0;
    /**
     * buffer中包的总长度
     */
    private int totalLen = 0;
    /**
     * 是否分几次接收
     */
    private boolean isReceiveSeveral = false;
    /**
     * 拼接缓存的最大长度
     */
    private static final int BUFFER_LENGTH = 140;

    /**
     * 解析接收到的数据,要把分开发送的包拼接起来处理
     */
    private void parseStream(byte[] data) {
        // Returns before the reset at the end, so a frame being assembled is kept across a null or
        // empty chunk.
        if (data == null || data.length == 0) {
            return;
        }
        // A chunk that starts with 0x6F, ends with 0x8F and whose length field matches its size is
        // parsed at once, but only while no split frame is being assembled.
        if (data[0] == 0x6F && data[data.length - 1] == (byte) 0x8F && !isReceiveSeveral && isSingleCommand(data)) {
            parseFrame(data);
        } else {
            // Start of a split frame: the expected size is the length field plus six. Example: a
            // field of 0x0022 gives 40 bytes, and a first chunk of 20 sets pos to 20 and keeps the
            // state for the next chunk. A chunk shorter than five bytes or longer than the buffer
            // throws and is handled as a lost packet.
            if (data[0] == 0x6F && !isReceiveSeveral) {
                try {
                    pos = 0;
                    /**
                     * 这批数据的总长度
                     */
                    totalLen = (data[3] & 0xFF) + ((data[4] & 0xFF) << 8) + 6;
                    // Caps the buffer: a field of 0x0096 would give 156 and is held to 140.
                    totalLen = totalLen <= BUFFER_LENGTH ? totalLen : BUFFER_LENGTH;
                    /**
                     * 创建最多140字节的缓存
                     */
                    bytes = new byte[totalLen];
                    /**
                     * 拷贝数组
                     */
                    System.arraycopy(data, 0, bytes, pos, data.length);
                    pos += data.length;
                    isReceiveSeveral = true;
                    return;
                } catch (ArrayIndexOutOfBoundsException e) {
                    onPacketLost();
                }
            } else if (isReceiveSeveral) {
                try {
                    LogUtil.infoClass(TAG, "指针位置pos : " + pos + " 此条数组长度bytes.len : " + data.length + " 总长度totallen : " + totalLen);
                    System.arraycopy(data, 0, bytes, pos, data.length);
                    pos += data.length;
                    // Parsing waits for exactly totalLen bytes: with 40 expected, chunks of 20 and
                    // 20 complete it; a chunk that would overrun the buffer makes arraycopy throw
                    // and counts as a lost packet.
                    if (pos == totalLen) {
                        if (data[data.length - 1] == (byte) 0x8F) {
                            parseFrame(bytes);
                        } else {
                            /**
                             * 0xb3命令缺少包尾时补上0x8f再解析
                             */
                            if (cmds.getFirst().getCmdType() == (byte) 0xB3) {
                                byte[] newBytes = new byte[totalLen + 1];
                                newBytes[totalLen] = (byte) 0x8F;
                                System.arraycopy(bytes, 0, newBytes, 0, totalLen);
                                parseFrame(newBytes);
                            } else {
                                // Any other head gets status -2, which removes it and reports
                                // failure.
                                dispatchResult(-2);
                            }
                        }
                    } else {
                        return;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    onPacketLost();
                }
            }
        }
        // Reached after a parse, a failure, a lost packet, or a chunk that neither starts nor
        // continues a frame, which is thereby dropped; the next chunk must start a new frame.
        isReceiveSeveral = false;
        pos = 0;
        totalLen = 0;
        bytes = null;
    }

    /**
     * 解析单包
     */
    private void parseFrame(byte[] data) {
        LogUtil.logClass(TAG, "解析到的数据 : " + MiscUtils.bytesToHexSpaced(data), 2);
        if (cmds.size() > 0) {
            Command cmd = cmds.getFirst();
            int skipBytes = 0;
            int ret = -1;
            byte cmdType = data[1];
            byte identifier = data[2];
            // A frame belongs to the head when its type byte at index 1 equals the head's type, or
            // when that byte is 0x01 and byte 5 holds the head's type. On a mismatch ret stays -1
            // and the head is removed as an error.
            if (cmdType == cmd.getCmdType() || (cmdType == (byte) 0x01 && data[5] == cmd.getCmdType())) {
                try {
                    // 0x80 frames carry the declared number of payload bytes from offset 5, handed
                    // to parseReply; 0x81 frames are read only at exactly
                    // BleConstants.RESULT_PACKET_LENGTH bytes, passing byte 6 to parseResult. Any
                    // other identifier or length also leaves ret at -1.
                    if (identifier == (byte) 0x80) {
                        skipBytes = (data[3] & 0xFF) + ((data[4] & 0xFF) << 8);
                        byte[] remains = new byte[skipBytes];
                        System.arraycopy(data, 5, remains, 0, remains.length);
                        ret = cmd.parseReply(remains.length, remains);
                    } else if (identifier == (byte) 0x81) {
                        if (data.length == BleConstants.RESULT_PACKET_LENGTH) {
                            ret = cmd.parseResult(data[6]);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    onPacketLost();
                    return;
                }
            }
            LogUtil.infoClass(TAG, "ret : " + ret);
            // A parse result of 3 means more packets are due, so the head command stays and
            // nothing is sent. A result of 4 queues resends for lost packets; after it and after 5
            // the sending flag is cleared so the head command goes out.
            if (ret == 3) {
                LogUtil.infoClass(TAG, "数据还没有接收完，继续接收数据...");
            } else if (ret == 4) {
                resendRemaining();
                isSendingFlag = false;
                sendNext();
            } else if (ret == 5) {
                isSendingFlag = false;
                sendNext();
            } else {
                // Every other result removes the head through dispatchResult, which reports it to
                // the sender.
                dispatchResult(ret);
            }
        } else {
            // Reached only when the queue is empty; a type mismatch with a queued command is
            // handled as ret -1 above.
            LogUtil.infoClass(TAG, "发送的命令跟接收的命令不一致...!!!");
        }
    }

    /**
     * 分发处理结果,成功、失败或出错
     */
    private void dispatchResult(int status) {
        if (cmds.size() > 0) {
            // The head is removed and the flag cleared before the callback, so commands that a
            // callback enqueues can be sent at once.
            Command execCmd = cmds.removeFirst();
            resetSending();
            final BluetoothCallback callback = execCmd.getSender();
            if (callback != null) {
                // A BaseUI callback reached off the main thread is posted through its context,
                // which must be a MainActivity, so it runs on the UI thread; sendNext below may
                // then write the next command before that callback has run. Other callbacks run
                // directly on the calling thread.
                if (callback instanceof BaseUI && Thread.currentThread() != GlobalApp.mainThread) {
                    ((MainActivity) ((BaseUI) callback).getContext()).runOnUiThread(new CommandDispatchTask(this, status, execCmd, callback));
                } else {
                    /**
                     * 如果都不满足,则直接回调
                     */
                    invokeCallback(status, execCmd, callback);
                }
            } else {
                LogUtil.infoClass(TAG, "iBluetoothResultCallback 为null,不需要回调");
            }
            sendNext();
        }
    }

    /**
     * 根据处理结果回调成功或失败
     */
    final void invokeCallback(int status, Command execCmd, final BluetoothCallback callback) {
        // Only status 0 reports success; 1, -1, 2 and -2 report failure, and any other status
        // matches no case, so no callback method runs.
        switch (status) {
            case 0:
                LogUtil.infoClass(TAG, "成功,准备回调!!!");
                callback.onBluetoothSuccessCallBack(execCmd);
                break;
            case 1:
                LogUtil.infoClass(TAG, "失败,准备回调!!!");
                callback.onBluetoothFailedCallBack(execCmd);
                break;
            case -1:
                LogUtil.infoClass(TAG, "错误,重发并准备回调!!!");
                callback.onBluetoothFailedCallBack(execCmd);
                break;
            case 2:
                LogUtil.infoClass(TAG, "协议解析错误,准备回调!!!");
                callback.onBluetoothFailedCallBack(execCmd);
                break;
            case -2:
                LogUtil.infoClass(TAG, "大字节数组接收错误,准备回调!!!");
                callback.onBluetoothFailedCallBack(execCmd);
                break;
        }
    }


}
