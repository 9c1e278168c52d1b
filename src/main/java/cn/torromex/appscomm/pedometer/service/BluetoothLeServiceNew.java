/*
 * Keeps one GATT link to the watch and serializes the steps that must go one at a time on it: the
 * descriptor writes that enable notifications, and characteristic writes split into 20-byte
 * chunks. connect resolves an address from its argument, the stored mac, or a scan for the stored
 * device name. onServicesFound then picks the two write characteristics and queues the notify
 * characteristics, and enableNextNotification writes one descriptor per call until
 * ACTION_GATT_SERVICES_DISCOVERED goes out. writeCommand queues frames with their mode;
 * writeNextChunk sends one chunk per call and onChunkWritten sends the next, while onNotification
 * routes incoming values by characteristic UUID. The public static flags expose link state to
 * other code, and onLinkLost resets them together with every queue.
 */
package cn.torromex.appscomm.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Timer;
import java.util.UUID;

/**
 * 与手表通讯的蓝牙服务: connects to the watch, writes the command frames and hands the
 * notifications on (replies to BluetoothUtil, watch-initiated frames and live heart rate as
 * broadcasts).
 */
public class BluetoothLeServiceNew extends Service {
    static final Class TAG = BluetoothLeServiceNew.class;

    public static final String ACTION_GATT_CONNECTED = "cn.torromex.appscomm.pedometer.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "cn.torromex.appscomm.pedometer.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "cn.torromex.appscomm.pedometer.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_WRITTEN = "cn.torromex.appscomm.pedometer.ACTION_DATA_WRITTEN";
    public static final String ACTION_DATA_AVAILABLE = "cn.torromex.appscomm.pedometer.ACTION_DATA_AVAILABLE";
    public static final String ACTION_HEART_RATE = "cn.torromex.appscomm.pedometer.ACTION_HEART_RATE";
    /**
     * Registered through createIntentFilter rather than makeGattUpdateIntentFilter, so
     * watch-initiated frames reach only receivers that ask for them separately.
     */
    public static final String ACTION_PACKET_RECEIVED = "cn.torromex.appscomm.pedometer.ACTION_PACKET_RECEIVED";
    /**
     * Holds a byte array for most actions, but an int for ACTION_HEART_RATE (see
     * broadcastHeartRate), so receivers must read it with the matching type.
     */
    public static final String EXTRA_DATA = "cn.torromex.appscomm.pedometer.EXTRA_DATA";

    /** 手表的服务: commands and replies, and the other-function channel **/
    public static final UUID SERVICE_UUID = UUID.fromString("a6ed0201-d344-460a-8075-b9e8ec90d71b");
    /** mode 0 writes (phone → watch, a reply follows) **/
    public static final UUID COMMAND_WRITE_UUID = UUID.fromString("a6ed0202-d344-460a-8075-b9e8ec90d71b");
    /** replies (watch → phone, notify) **/
    public static final UUID COMMAND_NOTIFY_UUID = UUID.fromString("a6ed0203-d344-460a-8075-b9e8ec90d71b");
    /** mode 1 writes (phone → watch, no reply) **/
    public static final UUID FUNCTION_WRITE_UUID = UUID.fromString("a6ed0204-d344-460a-8075-b9e8ec90d71b");
    /** watch-initiated frames (watch → phone, notify) **/
    public static final UUID FUNCTION_NOTIFY_UUID = UUID.fromString("a6ed0205-d344-460a-8075-b9e8ec90d71b");
    /** 实时心率: the standard Heart Rate service and its measurement characteristic **/
    public static final UUID HEART_RATE_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the watch send notifications for its characteristic.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** 每次写入的最大字节数 **/
    private static final int PACKET_SIZE = 20;
    /** 扫描超时 **/
    private static final long SCAN_PERIOD = 20000L;
    /** Retries after a connect attempt that failed **/
    static final int MAX_RECONNECT = 3;

    /** 扫描状态: 0 未扫描/失败 1 找到设备 2 扫描中 **/
    public static int scanStatus = 0;
    /** Gatt已连接 **/
    public static boolean isConnected = false;
    /** 服务已发现, notifications enabled: commands may be sent **/
    public static boolean isReady = false;
    /** 绑定超时 (set by the pair page): no connect retries after a timed-out bind **/
    public static boolean isBindTimeout = false;
    public static int reconnectCount = 0;
    /**
     * Set in connect before each attempt; a later connect to this same address returns true at
     * once while isConnected holds.
     */
    public static String macAddress = "";

    /** 等待设备回复 **/
    static boolean waitingResponse = false;
    static int timeoutCount = 0;
    /** Broadcast after a response timeout **/
    static String timeoutAction = ACTION_GATT_DISCONNECTED;

    int timeoutTicks = 0;
    boolean disconnectedByTimeout = false;

    /** 扫描要找的设备名 **/
    String deviceName;
    /**
     * Carries the delayed scanTimeoutTask, which fires SCAN_PERIOD after the most recent scan
     * start.
     */
    Handler handler = new VersionCheckHandler(this);
    /**
     * Stays null when no BluetoothManager is available; scanLeDevice and connect then return
     * without doing anything.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * A single final instance, because stopLeScan only stops a scan started with the same callback
     * object.
     */
    final BluetoothAdapter.LeScanCallback leScanCallback = new DeviceScanCallback(this);
    private final Runnable scanTimeoutTask = new ScanTimeoutTask(this);
    /**
     * The GATT callback handed to connectGatt for every connection attempt.
     */
    private final DeviceConnector deviceConnector = new DeviceConnector(this);
    private Timer timeoutTimer;

    BluetoothGatt bluetoothGatt;
    /**
     * Null until onServicesFound and again after onLinkLost; writeCommand refuses a frame whose
     * channel characteristic is null.
     */
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic functionCharacteristic;
    /** Notifications still to enable, one descriptor at a time **/
    private final LinkedList<BluetoothGattCharacteristic> notifyQueue = new LinkedList<BluetoothGattCharacteristic>();

    /** 待写入的命令 **/
    private final LinkedList<byte[]> pendingFrames = new LinkedList<byte[]>();
    /**
     * Parallel to pendingFrames: both are appended and removed together, so the head of each
     * always describes the same frame.
     */
    private final LinkedList<Integer> pendingModes = new LinkedList<Integer>();
    private byte[] writingFrame;
    private int writingMode;
    /**
     * Index of the first byte of writingFrame not yet sent; it equals writingFrame.length once the
     * last chunk has gone out.
     */
    private int writeOffset;
    /**
     * True from the first chunk of a frame until the queue drains, so writeCommand knows whether
     * it must start the chain or leave the frame for onChunkWritten.
     */
    private boolean writing = false;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeServiceNew getService() {
            return BluetoothLeServiceNew.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getSystemService may return null here, leaving bluetoothAdapter null.
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
        }
        timeoutTimer = new Timer();
        // The task first runs after 500 ms and then every 500 ms on the timer's thread, until
        // onDestroy cancels it.
        timeoutTimer.schedule(new ResponseTimeoutTask(this), 500L, 500L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The link is closed as soon as clients unbind, so a client that binds again has to call
        // connect again.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (timeoutTimer != null) {
            // Cancelling stops the timer thread; clearing the field guards against a second
            // cancel.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        close();
        super.onDestroy();
    }

    /**
     * Link and data events plus location provider changes, since LE scanning can depend on
     * location being enabled.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(ACTION_DATA_WRITTEN);
        filter.addAction(ACTION_DATA_AVAILABLE);
        filter.addAction(ACTION_HEART_RATE);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        return filter;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PACKET_RECEIVED);
        return filter;
    }

    void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    void broadcastHeartRate(int heartRate) {
        Intent intent = new Intent(ACTION_HEART_RATE);
        intent.putExtra(EXTRA_DATA, heartRate);
        sendBroadcast(intent);
    }

    /**
     * 扫描设备: looks for the watch whose name is stored as "device_name".
     */
    public void scanLeDevice(boolean enable) {
        if (bluetoothAdapter == null) {
            return;
        }
        if (enable) {
            // Read on each start, so a name changed in the preferences is used by the next scan.
            deviceName = (String) SharedPrefs.get("device_name", 1);
            LogUtil.info(TAG, "开始扫描设备 : " + deviceName);
            scanStatus = 2;
            // Removing before posting keeps repeated starts from stacking timeouts: only the last
            // start's 20-second timeout remains.
            handler.removeCallbacks(scanTimeoutTask);
            handler.postDelayed(scanTimeoutTask, SCAN_PERIOD);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            handler.removeCallbacks(scanTimeoutTask);
            bluetoothAdapter.stopLeScan(leScanCallback);
            // Only the scanning state is reset, so a status of 1 (device found) survives stopping
            // the scan.
            if (scanStatus == 2) {
                scanStatus = 0;
            }
        }
    }

    /**
     * 连接设备: an empty mac falls back to the stored "mac", and without one the stored
     * "device_name" is scanned for.
     *
     * @return whether a connection attempt was started
     */
    public boolean connect(String mac) {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            LogUtil.info(TAG, "蓝牙不可用,不能连接...");
            return false;
        }
        // TextUtils.isEmpty covers both null and "", so either one falls back to the stored mac.
        String address = TextUtils.isEmpty(mac) ? (String) SharedPrefs.get("mac", 1) : mac;
        scanStatus = 0;
        if (TextUtils.isEmpty(address)) {
            deviceName = (String) SharedPrefs.get("device_name", 1);
            if (!TextUtils.isEmpty(deviceName)) {
                scanLeDevice(true);
            }
            // Returns false even when a scan was started, because no connection attempt is under
            // way yet.
            return false;
        }
        if (bluetoothGatt != null) {
            // An existing, connected link to the same address is kept; a pending attempt or a link
            // to another address is closed, so two GATT objects never coexist.
            if (isConnected && address.equals(macAddress)) {
                return true;
            }
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        macAddress = address;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which is
            // caught below.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            LogUtil.info(TAG, "连接设备 : " + address);
            // autoConnect false asks for a direct connection attempt rather than waiting in the
            // background for the device.
            bluetoothGatt = device.connectGatt(this, false, deviceConnector);
        } catch (IllegalArgumentException e) {
            LogUtil.error(TAG, "mac地址错误 : " + address);
            return false;
        }
        return bluetoothGatt != null;
    }

    /**
     * Only asks the stack to disconnect: the gatt object stays open and the state flags are not
     * reset here.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // Runs even when there was no gatt, so close always leaves the flags and queues cleared.
        onLinkLost();
    }

    /** Clears the link state after a disconnect or close **/
    synchronized void onLinkLost() {
        isConnected = false;
        isReady = false;
        waitingResponse = false;
        commandCharacteristic = null;
        functionCharacteristic = null;
        notifyQueue.clear();
        // Queued frames are dropped, not kept for a later connection; callers must resend after
        // reconnecting.
        pendingFrames.clear();
        pendingModes.clear();
        writingFrame = null;
        writing = false;
    }

    /**
     * 服务已发现: picks the characteristics and enables their notifications one after the other.
     */
    void onServicesFound(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            LogUtil.error(TAG, "没有找到手表的服务,断开连接...");
            // Without the watch's service no characteristics are picked, and
            // ACTION_GATT_SERVICES_DISCOVERED is not sent.
            gatt.disconnect();
            return;
        }
        // Either characteristic may be missing; writeCommand then refuses frames of that mode.
        commandCharacteristic = service.getCharacteristic(COMMAND_WRITE_UUID);
        functionCharacteristic = service.getCharacteristic(FUNCTION_WRITE_UUID);
        // Clearing first keeps a repeated discovery from queueing the same characteristics twice.
        notifyQueue.clear();
        addNotify(service.getCharacteristic(COMMAND_NOTIFY_UUID));
        addNotify(service.getCharacteristic(FUNCTION_NOTIFY_UUID));
        BluetoothGattService heartRateService = gatt.getService(HEART_RATE_SERVICE_UUID);
        if (heartRateService != null) {
            addNotify(heartRateService.getCharacteristic(HEART_RATE_MEASUREMENT_UUID));
        }
        // Starts the chain; each later call sends at most one descriptor write.
        enableNextNotification();
    }

    private void addNotify(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            notifyQueue.addLast(characteristic);
        }
    }

    /**
     * Writes the next client configuration descriptor; when none is left the link is ready.
     */
    void enableNextNotification() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) {
            return;
        }
        // Only one GATT operation may be outstanding, so the loop returns after a descriptor write
        // is accepted and resumes on the next call. A characteristic with no descriptor, or whose
        // write is refused, is skipped. Example: with three queued characteristics, calls 1 to 3
        // each write one descriptor, and call 4 finds the queue empty and broadcasts.
        while (!notifyQueue.isEmpty()) {
            BluetoothGattCharacteristic characteristic = notifyQueue.removeFirst();
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(descriptor)) {
                    return;
                }
            }
        }
        LogUtil.info(TAG, "通知已开启,可以发送数据了");
        broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
    }

    /**
     * 发送命令: mode 0 on the command channel (a reply is awaited), mode 1 on the other-function
     * channel. The frame is written in chunks of 20 bytes.
     */
    public synchronized void writeCommand(byte[] frame, int mode) {
        // Mode 0 selects the command characteristic and any other value the function
        // characteristic, both here and in writeNextChunk.
        if (bluetoothGatt == null || (mode == 0 ? commandCharacteristic : functionCharacteristic) == null) {
            LogUtil.error(TAG, "还没有连接设备,不能发送数据...");
            return;
        }
        if (mode == 0) {
            // Set when the frame is queued, not when it is written, and cleared by the next
            // notification on the command channel.
            waitingResponse = true;
        }
        pendingFrames.addLast(frame);
        pendingModes.addLast(mode);
        if (!writing) {
            writeNextChunk();
        }
    }

    synchronized void writeNextChunk() {
        // Moves on to the next frame when there is none yet or the current one has been sent
        // completely; an empty queue ends the chain.
        if (writingFrame == null || writeOffset >= writingFrame.length) {
            if (pendingFrames.isEmpty()) {
                writingFrame = null;
                writing = false;
                return;
            }
            writingFrame = pendingFrames.removeFirst();
            writingMode = pendingModes.removeFirst();
            writeOffset = 0;
        }
        // Example: a 45-byte frame goes out as bytes 0–19, 20–39 and 40–44, so it takes three
        // writes and three completion callbacks.
        int end = Math.min(writeOffset + PACKET_SIZE, writingFrame.length);
        byte[] chunk = Arrays.copyOfRange(writingFrame, writeOffset, end);
        // Advanced before the write, so onChunkWritten can tell from writeOffset reaching the
        // length that the last chunk of the frame has completed.
        writeOffset = end;
        writing = true;
        BluetoothGattCharacteristic characteristic = writingMode == 0 ? commandCharacteristic : functionCharacteristic;
        if (bluetoothGatt == null || characteristic == null) {
            onLinkLost();
            return;
        }
        characteristic.setValue(chunk);
        // Write-with-response makes the stack report completion, which drives the next chunk
        // through onChunkWritten.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            LogUtil.error(TAG, "写入数据失败...");
            // A refused write drops the whole queue; nothing is retried.
            pendingFrames.clear();
            pendingModes.clear();
            writingFrame = null;
            writing = false;
        }
    }

    /**
     * A chunk was written: after the last chunk of a mode 1 frame the queue is told, then the
     * next chunk goes.
     */
    void onChunkWritten() {
        boolean functionFrameDone;
        synchronized (this) {
            // Checked under the lock before writeNextChunk replaces writingFrame; afterwards the
            // finished frame could no longer be identified.
            functionFrameDone = writingFrame != null && writeOffset >= writingFrame.length && writingMode == 1;
        }
        if (functionFrameDone) {
            // Mode 0 frames get no such broadcast: their completion is the reply on the command
            // notify channel.
            broadcastUpdate(ACTION_DATA_WRITTEN, null);
        }
        writeNextChunk();
    }

    /**
     * 收到通知: replies go to BluetoothUtil, watch-initiated frames and heart rate are broadcast.
     */
    void onNotification(UUID uuid, byte[] value) {
        if (value == null) {
            return;
        }
        if (COMMAND_NOTIFY_UUID.equals(uuid)) {
            // Any notification on the command channel clears the flag, including the first part of
            // a reply sent in several notifications.
            waitingResponse = false;
            broadcastUpdate(ACTION_DATA_AVAILABLE, value);
            // The same bytes go out both as a broadcast and directly to BluetoothUtil.
            BluetoothUtil.getInstance().onBytesReceived(value);
        } else if (FUNCTION_NOTIFY_UUID.equals(uuid)) {
            broadcastUpdate(ACTION_PACKET_RECEIVED, value);
        } else if (HEART_RATE_MEASUREMENT_UUID.equals(uuid) && value.length > 1) {
            // Flags bit 0 set: the value is 16 bits, else 8 bits
            int heartRate = (value[0] & 0x01) != 0 && value.length > 2
                    ? (value[1] & 0xFF) + ((value[2] & 0xFF) << 8) : value[1] & 0xFF;
            // Example: {0x01, 0x2C, 0x01} has flag bit 0 set and gives 0x2C + (0x01 << 8) = 300;
            // {0x00, 0x48} gives 72. A value of only one byte is ignored, and a 16-bit flag with
            // just two bytes falls back to reading value[1].
            broadcastHeartRate(heartRate);
        }
    }
}
