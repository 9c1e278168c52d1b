package cn.torromex.appscomm.pedometer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.contact.ListEntry;
import cn.torromex.appscomm.pedometer.service.DFUUpdateService;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 固件升级管理: sends the firmware files the update check chose (AppConfig.firmwareUpdateMap, unzipped in
 * AppConfig.filesDir) to the bound watch over DFUUpdateService, one after the other, and reports
 * to the UpgradeListener on the UI thread: curUpgradeMax with the bytes of all files once the
 * watch accepts the transfer, curUpgradeProgress with the bytes sent, and upgradeResult.
 * The watch is put in upgrade mode over the normal link, with command 0x0E carrying
 * getUpgradeModeData().
 */
public class FirmwareUpgradeManager {

    static final Class TAG = FirmwareUpgradeManager.class;
    private static FirmwareUpgradeManager instance;
    /** 每包固件数据的字节数 **/
    private static final int PACKET_SIZE = 20;
    /** 手表还没进入升级模式时,重发开始帧的间隔 **/
    private static final long START_RETRY_DELAY = 1000L;

    private final Context context = GlobalApp.getInstance();
    /**
     * Runs on the main looper. The receiver is called on the same thread, as is usual for
     * receivers registered without a handler. So finish, the start retry and the broadcasts never
     * run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DFUUpdateService service;
    /**
     * Set as soon as bindService is called, before onServiceConnected. A second setListener in
     * between therefore does not bind twice.
     */
    private boolean isBound = false;
    private UpgradeListener listener;
    /** 待发送的固件 **/
    private LinkedList<ListEntry> firmwares = new LinkedList<ListEntry>();
    /**
     * Null before the first file and after reset. onReady reads a new file only while this is
     * null, so after a reconnect the current file is sent again instead of skipping to the next.
     */
    private byte[] firmwareData;
    private byte firmwareType;
    /** 当前文件已发送的字节数 **/
    private int offset;
    /** 已发送完的文件的字节数 **/
    private int doneBytes;
    /**
     * Bytes of all files, reported as curUpgradeMax. Progress is doneBytes + offset: with a
     * finished 50000-byte first file and 400 bytes of the second sent, it is 50400.
     */
    private int totalBytes;

    private FirmwareUpgradeManager() {
    }

    public static synchronized FirmwareUpgradeManager getInstance() {
        if (instance == null) {
            instance = new FirmwareUpgradeManager();
        }
        return instance;
    }

    /**
     * 要升级的设备: the bound watch (stored "mac"), or null when none is known.
     */
    public BluetoothDevice getDevice() {
        String mac = (String) SharedPrefs.get("mac", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress is false for null and for any string not in the upper-case colon
        // form. A missing or malformed stored mac therefore gives null here, not an exception from
        // getRemoteDevice.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    /**
     * 升级模式数据 (the 16 bytes of command 0x0E): byte 0 is the OR of the type bytes of the parts
     * that follow; then, for the types 0x04 Nordic, 0x08 Freescale, 0x10 touch panel, 0x20 heart
     * rate and 0x40 picture in this order, the size of that part as 3 bytes, low byte first (0 for a
     * part that is not sent).
     */
    public byte[] getUpgradeModeData() {
        // 1 type byte + 5 slots of 3 bytes = 16.
        byte[] data = new byte[16];
        for (ListEntry entry : listFirmware()) {
            data[0] |= entry.type;
            // Maps the type bit to a slot: 0x04 → 0, 0x08 → 1, up to 0x40 → 4. The size of type
            // 0x10 therefore goes to bytes 7 to 9. Only the single-bit types 0x04 to 0x40 fit
            // inside the 16 bytes.
            int slot = Integer.numberOfTrailingZeros(entry.type & 0xFF) - 2;
            // Sizes must stay below 2^24 bytes to fit the 3 bytes.
            int size = (int) new File(AppConfig.filesDir, entry.key).length();
            System.arraycopy(MiscUtils.intToBytes(size, 3), 0, data, 1 + slot * 3, 3);
        }
        return data;
    }

    /**
     * Takes the listener and starts the upgrade: connects to the watch and sends the firmware.
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
        // The file list and totals are rebuilt on every call, so calling again restarts the
        // upgrade from the first file.
        firmwares = listFirmware();
        firmwareData = null;
        doneBytes = 0;
        totalBytes = 0;
        for (ListEntry entry : firmwares) {
            totalBytes += (int) new File(AppConfig.filesDir, entry.key).length();
        }
        // The listener is already set, so this failure still reaches it, posted rather than inside
        // this call.
        if (firmwares.isEmpty() || getDevice() == null) {
            LogUtil.error(TAG, "没有固件文件或设备,不能升级");
            finish(false);
            return;
        }
        // Three cases. If the service is bound, connect now. If binding is pending,
        // onServiceConnected connects because the listener is set. Otherwise bind.
        if (service != null) {
            connectDevice();
        } else if (!isBound) {
            isBound = true;
            context.registerReceiver(dfuReceiver, makeIntentFilter());
            context.bindService(new Intent(context, DFUUpdateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 断开: stops a running transfer, without a result, and drops the upgrade link.
     */
    public void disconnect() {
        // reset drops the listener first, so any disconnect broadcast that close causes is ignored
        // by the receiver instead of reported as a failure.
        reset();
        if (service != null) {
            service.close();
        }
    }

    public void close() {
        disconnect();
        // The receiver registration and the binding are undone together, guarded by isBound. A
        // later setListener can then bind again.
        if (isBound) {
            isBound = false;
            context.unregisterReceiver(dfuReceiver);
            context.unbindService(serviceConnection);
            service = null;
        }
    }

    /**
     * Lists the firmware files that exist, the Nordic (Bluetooth) part last, since the watch
     * restarts its radio with it.
     */
    private LinkedList<ListEntry> listFirmware() {
        LinkedList<ListEntry> list = new LinkedList<ListEntry>();
        if (AppConfig.firmwareUpdateMap != null) {
            for (ListEntry entry : AppConfig.firmwareUpdateMap.values()) {
                File file = new File(AppConfig.filesDir, entry.key);
                if (file.isFile()) {
                    list.add(entry);
                } else {
                    LogUtil.error(TAG, "固件文件不存在: " + file.getAbsolutePath());
                }
            }
        }
        Collections.sort(list, new Comparator<ListEntry>() {
            @Override
            public int compare(ListEntry lhs, ListEntry rhs) {
                // Descending by type, so 0x40 comes first and 0x04 Nordic last. The 0xFF mask
                // keeps a type of 0x80 or above from sorting as negative.
                return (rhs.type & 0xFF) - (lhs.type & 0xFF);
            }
        });
        return list;
    }

    private void connectDevice() {
        BluetoothDevice device = getDevice();
        // If the connect cannot start, the upgrade ends now. On success, the upgrade continues in
        // onReady on ACTION_DFU_READY.
        if (device == null || !service.connect(device.getAddress(), 0)) {
            finish(false);
        }
    }

    /**
     * Reads the next file to send.
     *
     * @return false when all files are sent
     */
    private boolean nextFirmware() throws IOException {
        if (firmwares.isEmpty()) {
            return false;
        }
        ListEntry entry = firmwares.removeFirst();
        File file = new File(AppConfig.filesDir, entry.key);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A single read may return fewer bytes, so the loop runs until the array is full. A
            // file that shrank since length() ends in the IOException.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("固件文件读取不完整: " + file.getName());
                }
                read += n;
            }
        } finally {
            in.close();
        }
        LogUtil.info(TAG, "开始发送固件: " + entry.key + " 类型:" + entry.type + " 大小:" + data.length);
        firmwareData = data;
        firmwareType = entry.type;
        return true;
    }

    /**
     * 开始帧: (re)starts the current file; after a reconnect the file is sent again from its start.
     */
    private void sendStart() {
        offset = 0;
        byte[] frame = new byte[6];
        frame[0] = DFUUpdateService.OP_START;
        frame[1] = firmwareType;
        // The frame is op, type and the file length in 4 bytes: 6 bytes in all.
        System.arraycopy(MiscUtils.intToBytes(firmwareData.length, 4), 0, frame, 2, 4);
        if (!service.writeControl(frame)) {
            finish(false);
        }
    }

    private void sendNextPacket() {
        boolean written;
        if (offset < firmwareData.length) {
            // The last packet may be short: a 45-byte file goes as 20, 20 and 5 bytes, then the
            // end frame.
            int end = Math.min(offset + PACKET_SIZE, firmwareData.length);
            byte[] packet = Arrays.copyOfRange(firmwareData, offset, end);
            offset = end;
            written = service.writePacket(packet);
        } else {
            // Reached on the written-callback after the last packet. The CRC16 covers the whole
            // file and is sent as crc[0] then crc[1].
            byte[] crc = MiscUtils.crc16(firmwareData);
            written = service.writeControl(new byte[]{DFUUpdateService.OP_END, crc[0], crc[1]});
        }
        if (!written) {
            finish(false);
        }
    }

    private void onReady() {
        try {
            // An empty list here leaves nothing to send and counts as a failure.
            if (firmwareData == null && !nextFirmware()) {
                finish(false);
                return;
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "读取固件失败: " + e.getMessage());
            finish(false);
            return;
        }
        sendStart();
    }

    private void onResponse(byte[] value) {
        // Replies shorter than opcode plus status are dropped without ending the upgrade.
        if (value == null || value.length < 2) {
            return;
        }
        byte status = value[1];
        if (value[0] == DFUUpdateService.RSP_START) {
            if (status == DFUUpdateService.STATUS_OK) {
                // Sent on every accepted start frame, so once per file, always with the total of
                // all files.
                listener.curUpgradeMax(totalBytes);
                sendNextPacket();
            } else if (status == DFUUpdateService.STATUS_NOT_READY) {
                LogUtil.info(TAG, "设备还没进入升级模式,稍后重发...");
                // The start frame is sent again every second for as long as the watch keeps
                // answering not ready.
                handler.postDelayed(startRetryTask, START_RETRY_DELAY);
            } else {
                LogUtil.error(TAG, "设备拒绝升级,状态:" + status);
                finish(false);
            }
        } else if (value[0] == DFUUpdateService.RSP_END) {
            if (status != DFUUpdateService.STATUS_OK) {
                LogUtil.error(TAG, "固件校验失败,状态:" + status);
                finish(false);
                return;
            }
            // Counted before the next file is read, so progress continues from the total of the
            // finished files.
            doneBytes += firmwareData.length;
            try {
                if (nextFirmware()) {
                    sendStart();
                } else {
                    LogUtil.info(TAG, "所有固件发送完毕,升级成功");
                    finish(true);
                }
            } catch (IOException e) {
                LogUtil.error(TAG, "读取固件失败: " + e.getMessage());
                finish(false);
            }
        }
    }

    private void onPacketWritten() {
        AppConfig.dfuProgress = doneBytes + offset;
        listener.curUpgradeProgress(AppConfig.dfuProgress);
        // Each written-callback sends the next packet, so only one packet is in flight at a time.
        sendNextPacket();
    }

    private void reset() {
        // A null listener marks that no upgrade is running. The receiver and the retry task both
        // check it.
        listener = null;
        handler.removeCallbacks(startRetryTask);
        firmwares.clear();
        firmwareData = null;
    }

    /**
     * Ends the upgrade and hands the result on, posted, so the page never gets it from inside its
     * own call.
     */
    private void finish(final boolean success) {
        // Taken before reset clears it. A second finish in the same run finds null, so the page
        // gets exactly one result.
        final UpgradeListener resultListener = listener;
        reset();
        if (resultListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.upgradeResult(success);
                }
            });
        }
    }

    private final Runnable startRetryTask = new Runnable() {
        @Override
        public void run() {
            // A retry that fires after finish or disconnect does nothing.
            if (listener != null && firmwareData != null) {
                sendStart();
            }
        }
    };

    private static IntentFilter makeIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DFUUpdateService.ACTION_DFU_READY);
        filter.addAction(DFUUpdateService.ACTION_DFU_RESPONSE);
        filter.addAction(DFUUpdateService.ACTION_DFU_PACKET_WRITTEN);
        filter.addAction(DFUUpdateService.ACTION_GATT_DISCONNECTED);
        filter.addAction(DFUUpdateService.ACTION_GATT_TIMEOUT);
        return filter;
    }

    /**
     * Broadcasts of DFUUpdateService; they arrive on the UI thread. Without a running upgrade they
     * are ignored.
     */
    private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked before every action, including disconnect and timeout, so only a running
            // upgrade reacts.
            if (listener == null) {
                return;
            }
            if (DFUUpdateService.ACTION_DFU_READY.equals(action)) {
                onReady();
            } else if (DFUUpdateService.ACTION_DFU_RESPONSE.equals(action)) {
                onResponse(intent.getByteArrayExtra(DFUUpdateService.EXTRA_DATA));
            } else if (DFUUpdateService.ACTION_DFU_PACKET_WRITTEN.equals(action)) {
                onPacketWritten();
            } else {
                // Disconnect and timeout both end the upgrade as failed. No reconnect is tried
                // here.
                LogUtil.error(TAG, "升级连接断开或超时: " + action);
                finish(false);
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((DFUUpdateService.LocalBinder) binder).getService();
            // A bind that completes after the upgrade was stopped does not connect.
            if (listener != null) {
                connectDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isBound stays true, so close still unregisters the receiver and unbinds.
            service = null;
        }
    };
}
