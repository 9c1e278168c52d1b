package cn.torromex.appscomm.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.Timer;
import java.util.UUID;

/**
 * 固件升级服务: the GATT link of the firmware transfer. It connects to the watch, enables the
 * notifications of the DFU control characteristic and writes control frames and data packets;
 * link events and the watch's answers are broadcast, and FirmwareUpgradeManager turns them into the
 * upgrade steps.
 *
 * Transfer, per firmware file: OP_START [type, size as 4 bytes low byte first] on the control
 * characteristic, answered [RSP_START, status]; then the file in packets of at most 20 bytes on
 * the packet characteristic, each written after the previous write completed; then OP_END [CRC16
 * of the file, low byte first] (MiscUtils.crc16), answered [RSP_END, status] once the watch has
 * checked and stored it.
 */
public class DFUUpdateService extends Service {
    static final Class TAG = DFUUpdateService.class;

    /** 升级服务 **/
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("a6ed0301-d344-460a-8075-b9e8ec90d71b");
    /** control frames (phone → watch, write) and their answers (watch → phone, notify) **/
    public static final UUID DFU_CONTROL_UUID = UUID.fromString("a6ed0302-d344-460a-8075-b9e8ec90d71b");
    /** firmware data (phone → watch, write) **/
    public static final UUID DFU_PACKET_UUID = UUID.fromString("a6ed0303-d344-460a-8075-b9e8ec90d71b");
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** 控制帧 **/
    public static final byte OP_START = 0x01;
    public static final byte OP_END = 0x02;
    /** 应答: [RSP_xxx, status] **/
    public static final byte RSP_START = (byte) 0x81;
    public static final byte RSP_END = (byte) 0x82;
    public static final byte STATUS_OK = 0x00;
    /** The watch is not in upgrade mode (yet): the start frame is sent again later **/
    public static final byte STATUS_NOT_READY = 0x01;
    // Any other status (e.g. 0x02: size or CRC wrong) fails the upgrade.

    public static final String ACTION_GATT_TIMEOUT = "cn.appscomm.pedometer.ACTION_GATT_TIMEOUT";
    public static final String ACTION_GATT_DISCONNECTED = "cn.appscomm.pedometer.ACTION_GATT_DISCONNECTED";
    /** Services found and notifications enabled: frames may be written **/
    public static final String ACTION_DFU_READY = "cn.appscomm.pedometer.ACTION_DFU_READY";
    /** An answer of the watch, in EXTRA_DATA **/
    public static final String ACTION_DFU_RESPONSE = "cn.appscomm.pedometer.ACTION_DFU_RESPONSE";
    public static final String ACTION_DFU_PACKET_WRITTEN = "cn.appscomm.pedometer.ACTION_DFU_PACKET_WRITTEN";
    public static final String EXTRA_DATA = "cn.appscomm.pedometer.EXTRA_DATA";

    /** BondStateReceiver acts on bond changes only while this is set **/
    static boolean isBondListening = false;
    /** 等待应答: GattTimeoutTask counts ticks while set **/
    static boolean isWaiting = false;
    /** Waiting for the end answer, while the watch checks and stores the file **/
    static boolean isLongTimeout = false;
    static boolean isConnecting = false;
    static boolean isConnected = false;
    static boolean isReady = false;
    static String deviceAddress;
    static long connectStartTime;
    static BluetoothDevice pairedDevice;
    static int timeoutCount = 0;

    BluetoothGatt bluetoothGatt;
    Handler handler;
    int waitCount = 0;
    private Timer timer;
    private BroadcastReceiver bondStateReceiver;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public DFUUpdateService getService() {
            return DFUUpdateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new DfuHandler(this);
        bondStateReceiver = new BondStateReceiver(this);
        // Registered for the service's whole life and unregistered in onDestroy. It only acts
        // while isBondListening is set.
        registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        timer = new Timer();
        // Polls every 500 ms on the Timer's own thread, starting 500 ms after creation.
        timer.schedule(new GattTimeoutTask(this), 500L, 500L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding ends any link, so a new binding starts from a fresh connect.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        unregisterReceiver(bondStateReceiver);
        close();
        super.onDestroy();
    }

    void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    /**
     * 连接设备
     *
     * @param mode the transport for connectGatt (0 = auto)
     * @return whether a connection attempt was started
     */
    public boolean connect(String mac, int mode) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || TextUtils.isEmpty(mac)) {
            LogUtil.error(TAG, "蓝牙不可用或mac为空,不能连接...");
            return false;
        }
        if (bluetoothGatt != null) {
            // Only one client object is held, and the previous one is closed before reconnecting.
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            pairedDevice = device;
        }
        LogUtil.info(TAG, "连接升级设备 : " + mac);
        deviceAddress = mac;
        // The start time and isWaiting are set before the attempt, so the timeout task also counts
        // the connection itself.
        connectStartTime = System.currentTimeMillis();
        isBondListening = true;
        isConnected = false;
        isReady = false;
        isConnecting = true;
        isWaiting = true;
        // The four-argument connectGatt with a transport exists from API 23. autoConnect false
        // makes a direct attempt.
        bluetoothGatt = device.connectGatt(this, false, gattCallback, mode);
        return bluetoothGatt != null;
    }

    /**
     * For example, a 70000-byte file of type t starts with [0x01, t, 0x70, 0x11, 0x01, 0x00] and
     * then needs 3500 packets of 20 bytes.
     */
    public boolean writeControl(byte[] frame) {
        // The end frame is answered only after the watch has checked and stored the file.
        isLongTimeout = frame[0] == OP_END;
        return write(DFU_CONTROL_UUID, frame);
    }

    public boolean writePacket(byte[] packet) {
        return write(DFU_PACKET_UUID, packet);
    }

    private boolean write(UUID uuid, byte[] value) {
        if (bluetoothGatt == null || bluetoothGatt.getService(DFU_SERVICE_UUID) == null) {
            LogUtil.error(TAG, "还没有连接升级设备,不能发送数据...");
            return false;
        }
        BluetoothGattCharacteristic characteristic = bluetoothGatt.getService(DFU_SERVICE_UUID).getCharacteristic(uuid);
        characteristic.setValue(value);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // Set before the write starts, so a fast completion callback that clears it isn't
        // overwritten afterward.
        isWaiting = true;
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    public void close() {
        isBondListening = false;
        isWaiting = false;
        isConnecting = false;
        isConnected = false;
        isReady = false;
        if (bluetoothGatt != null) {
            // After close no callbacks arrive, so this close broadcasts no
            // ACTION_GATT_DISCONNECTED.
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.info(TAG, "升级设备已连接,开始发现服务...");
                isConnecting = false;
                isConnected = true;
                // A new link starts the timeout count from zero.
                timeoutCount = 0;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.info(TAG, "升级设备已断开");
                isConnecting = false;
                isConnected = false;
                isReady = false;
                isWaiting = false;
                // Also reached when a connection attempt fails, so listeners see the failure as a
                // disconnection.
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(DFU_SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                LogUtil.error(TAG, "没有找到升级服务...");
                isWaiting = false;
                // A missing service is reported to the upgrade side as a disconnection.
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
                return;
            }
            BluetoothGattCharacteristic control = service.getCharacteristic(DFU_CONTROL_UUID);
            gatt.setCharacteristicNotification(control, true);
            BluetoothGattDescriptor descriptor = control.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // isWaiting, set in connect, stays on until this descriptor is written, so the timeout
            // also covers discovery.
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This service writes a single descriptor, so any descriptor write completion means
            // the link is ready.
            isWaiting = false;
            isReady = true;
            LogUtil.info(TAG, "升级通知已开启,可以发送固件了");
            broadcastUpdate(ACTION_DFU_READY, null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtil.error(TAG, "写入数据失败...");
                isWaiting = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            } else if (DFU_PACKET_UUID.equals(characteristic.getUuid())) {
                isWaiting = false;
                // Each packet follows only after this broadcast, which keeps a single write in
                // flight.
                broadcastUpdate(ACTION_DFU_PACKET_WRITTEN, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (DFU_CONTROL_UUID.equals(characteristic.getUuid())) {
                isWaiting = false;
                // Any answer ends the long wait, including an answer to the start frame.
                isLongTimeout = false;
                // For example, [0x81, 0x00] is RSP_START with STATUS_OK, and [0x82, 0x01] is
                // RSP_END with STATUS_NOT_READY.
                broadcastUpdate(ACTION_DFU_RESPONSE, characteristic.getValue());
            }
        }
    };
}
