/*
 * Stand-in for the watch (either model the app knows), for the start and the tests. It advertises to LE
 * scans (ShadowWatchAdapter), takes GATT connections to its address (ShadowWatchGatt) with the
 * services the app's BluetoothLeServiceNew and DFUUpdateService use, joins the 20-byte writes of the
 * phone into frames {@code 6F cmd action lenLo lenHi data… 8F} and answers each from its own state:
 * a data reply {@code 6F cmd 80 len… data 8F}, one such frame per record for the record queries, or
 * the result {@code 6F 01 81 02 00 cmd status 8F}. Answers go out as notifications of at most 20
 * bytes, posted to the main looper like a phone's Bluetooth stack does (Phone.idle() delivers them).
 */
package standin;

import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.CLIENT_CONFIG_UUID;
import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.COMMAND_NOTIFY_UUID;
import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.COMMAND_WRITE_UUID;
import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.FUNCTION_NOTIFY_UUID;
import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.FUNCTION_WRITE_UUID;
import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.HEART_RATE_MEASUREMENT_UUID;
import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.HEART_RATE_SERVICE_UUID;
import static cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew.SERVICE_UUID;
import static cn.torromex.appscomm.pedometer.service.DFUUpdateService.DFU_CONTROL_UUID;
import static cn.torromex.appscomm.pedometer.service.DFUUpdateService.DFU_PACKET_UUID;
import static cn.torromex.appscomm.pedometer.service.DFUUpdateService.DFU_SERVICE_UUID;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Watch {
    private static Watch installed;

    public final String model;
    public final String name;
    public final String mac;
    public String watchId;
    public String version;
    public int battery = 80;
    /** Goals in the order of the 0x50 reply: steps, calories, distance, sleep, sport time; and the unit byte of each. */
    public final int[] goals = {7000, 350, 5, 8, 60};
    private final byte[] goalUnits = {1, 1, 1, 1, 1};
    /** Language now (0x0B). */
    public int language = 1;
    /** Switch states by id (0x90); id 2 is sleep mode (0x51). */
    public final byte[] switches = new byte[10];
    /** The data last set by a command (time 0x04, unit 0x0C, user info 0x30, ...); queries of 0x05, 0x58, 0x5C, 0x5D, 0x5E and 0x60 answer it. */
    public final Map<Integer, byte[]> settings = new HashMap<>();
    /** Stored records without their id, as the record replies carry them. */
    public final List<byte[]> sport = new ArrayList<>();
    public final List<byte[]> sleep = new ArrayList<>();
    public final List<byte[]> heartRates = new ArrayList<>();
    /** Reminders as [type, hour, minute, cycle, on, content UTF-8…] (0x91, 0x92). */
    public final List<byte[]> reminders = new ArrayList<>();
    /** Contact records the phone pushed (0xD5). */
    public final List<byte[]> contacts = new ArrayList<>();
    /** Set by bind start (0x93) and bind end (0x94). */
    private boolean binding;
    public boolean bound;
    /** Out of range it is missing from scans and connections to it fail. */
    public boolean inRange = true;
    /** Commands answered with this result status instead (1 failed, 2 protocol error), or not at all (-1). */
    public final Map<Integer, Integer> failing = new HashMap<>();
    /** Every whole frame the phone wrote, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    /** The bytes written on the firmware-update service (see firmware(...)). */
    public final List<byte[]> dfuWrites = new ArrayList<>();
    /** GATT connections accepted so far. */
    public int connections;

    private final List<ShadowWatchGatt> links = new ArrayList<>();
    private final Map<UUID, ByteArrayOutputStream> buffers = new HashMap<>();
    private BluetoothDevice device;

    public Watch(String model) {
        this.model = model;
        boolean heartRate = model.endsWith("HR");
        name = model + "#5A01";
        mac = "C8:0F:10:24:5A:01";
        watchId = "WA001" + (heartRate ? "25" : "24") + "00017";
        version = "N1.0.5K1.0.2R1.0.1T1.0.0" + (heartRate ? "H1.0.0" : "");
        settings.put(0x05, new byte[]{0, 0, 1, 0, 0, 0, 1, 1});
        settings.put(0x58, new byte[]{0, 0, 0, (byte) 170, 60});
        settings.put(0x5C, new byte[]{0});
        settings.put(0x5D, new byte[]{(byte) 180, 50, 0});
        settings.put(0x5E, new byte[8]);
        settings.put(0x60, new byte[]{0});
    }

    /** Puts a watch of this model (AppConfig.selectedDeviceType's values) in place: the phone's Bluetooth finds this one. */
    public static Watch install(String model) {
        Watch watch = new Watch(model);
        watch.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.mac);
        ShadowBluetoothDevice shadow = Shadows.shadowOf(watch.device);
        shadow.setName(watch.name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(watch::connect);
        installed = watch;
        return watch;
    }

    public static Watch get() {
        return installed;
    }

    /** Adds a step record: start (epoch seconds), steps, distance in m, calories, active minutes. */
    public void addSport(long time, int steps, int distance, int calories, int minutes) {
        sport.add(cat(le(time, 4), le(steps, 2), le(distance, 2), le(calories, 2), le(minutes, 2)));
    }

    /** Adds a sleep record: time (epoch seconds), type (0 deep, 1 light, 2-4 awake, 16 begin, 17 end). */
    public void addSleep(long time, int type) {
        sleep.add(cat(le(time, 4), new byte[]{(byte) type}));
    }

    public void addHeartRate(long time, int bpm) {
        heartRates.add(cat(le(time, 4), new byte[]{(byte) bpm}));
    }

    public void addReminder(int type, int hour, int minute, int cycle, boolean on, String content) {
        reminders.add(cat(new byte[]{(byte) type, (byte) hour, (byte) minute, (byte) cycle, (byte) (on ? 1 : 0)},
                content.getBytes(StandardCharsets.UTF_8)));
    }

    /** The frames of one command the phone wrote. */
    public List<byte[]> received(int cmd) {
        List<byte[]> frames = new ArrayList<>();
        synchronized (received) {
            for (byte[] frame : received) {
                if ((frame[1] & 0xFF) == cmd) {
                    frames.add(frame);
                }
            }
        }
        return frames;
    }

    /** Whether a phone is connected and has enabled the notifications of the replies (the link is up). */
    public boolean isConnected() {
        for (ShadowWatchGatt link : links) {
            if (link.isConnected() && !link.isClosed() && link.subscribed(COMMAND_NOTIFY_UUID)) {
                return true;
            }
        }
        return false;
    }

    /** The watch drops its links (switched off, out of range for a moment). */
    public void disconnect() {
        for (ShadowWatchGatt link : links) {
            if (link.isConnected()) {
                post(() -> link.notifyDisconnection(mac));
            }
        }
    }

    /** Sends a frame of the watch's own (music, camera, find phone, SMS reply) on the other-function channel. */
    public void notifyFrame(byte[] frame) {
        notify(FUNCTION_NOTIFY_UUID, frame);
    }

    /** Sends a live heart-rate measurement (standard 0x2A37 value). */
    public void heartRate(int bpm) {
        notify(HEART_RATE_MEASUREMENT_UUID, bpm < 256 ? new byte[]{0, (byte) bpm} : cat(new byte[]{1}, le(bpm, 2)));
    }

    public static byte[] frame(int cmd, int action, byte... data) {
        return cat(new byte[]{0x6F, (byte) cmd, (byte) action}, le(data.length, 2), data, new byte[]{(byte) 0x8F});
    }

    /** The phone's advertising scan: the watch shows up once per scan, if in range. */
    void advertise(ShadowWatchAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        byte[] record = cat(new byte[]{2, 0x01, 0x06, (byte) (name.length() + 1), 0x09}, name.getBytes(StandardCharsets.US_ASCII));
        post(() -> {
            if (inRange && adapter.getLeScanCallbacks().contains(callback)) {
                // The RSSI is fixed at -58 here, where a real scan reports the measured signal
                // strength.
                callback.onLeScan(device, -58, record);
            }
        });
    }

    private void connect(BluetoothGatt gatt) {
        ShadowWatchGatt link = Shadow.extract(gatt);
        post(() -> {
            if (link.isClosed()) {
                return;
            }
            if (!inRange) {
                link.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            link.addDiscoverableService(service(SERVICE_UUID, COMMAND_WRITE_UUID, WRITE, COMMAND_NOTIFY_UUID, NOTIFY,
                    FUNCTION_WRITE_UUID, WRITE, FUNCTION_NOTIFY_UUID, NOTIFY));
            link.addDiscoverableService(service(DFU_SERVICE_UUID, DFU_CONTROL_UUID, WRITE | NOTIFY, DFU_PACKET_UUID, WRITE));
            if (model.endsWith("HR")) {
                link.addDiscoverableService(service(HEART_RATE_SERVICE_UUID, HEART_RATE_MEASUREMENT_UUID, NOTIFY));
            }
            links.removeIf(ShadowWatchGatt::isClosed);
            links.add(link);
            connections++;
            link.notifyConnection(mac);
        });
    }

    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    /** A GATT service with its characteristics, given as uuid, properties, uuid, properties, … */
    private static BluetoothGattService service(UUID uuid, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            int properties = (Integer) characteristics[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) characteristics[i], properties,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
        }
        return service;
    }

    /** A write of the phone: the chunks on each characteristic are joined into frames. */
    synchronized void take(UUID uuid, byte[] chunk) {
        if (!COMMAND_WRITE_UUID.equals(uuid) && !FUNCTION_WRITE_UUID.equals(uuid)) {
            dfuWrites.add(chunk);
            firmware(uuid, chunk);
            return;
        }
        ByteArrayOutputStream buffer = buffers.computeIfAbsent(uuid, k -> new ByteArrayOutputStream());
        buffer.write(chunk, 0, chunk.length);
        byte[] bytes = buffer.toByteArray();
        if (bytes[0] != 0x6F) {
            buffer.reset();
            return;
        }
        if (bytes.length < 5 || bytes.length < (bytes[3] & 0xFF) + ((bytes[4] & 0xFF) << 8) + 6) {
            return;
        }
        buffer.reset();
        byte[] frame = Arrays.copyOf(bytes, (bytes[3] & 0xFF) + ((bytes[4] & 0xFF) << 8) + 6);
        received.add(frame);
        int cmd = frame[1] & 0xFF;
        boolean command = COMMAND_WRITE_UUID.equals(uuid);
        if (!command && cmd != 0xD5) {
            return; // music state and the phone's own results need no answer
        }
        UUID out = command ? COMMAND_NOTIFY_UUID : FUNCTION_NOTIFY_UUID;
        Integer status = frame[frame.length - 1] != (byte) 0x8F ? Integer.valueOf(2) : failing.get(cmd);
        if (status != null) {
            if (status >= 0) {
                result(out, cmd, status);
            }
            return;
        }
        try {
            answer(out, cmd, frame[2] == 0x70, Arrays.copyOfRange(frame, 5, frame.length - 1));
        } catch (RuntimeException e) {
            result(out, cmd, 2);
        }
    }

    private int firmwareType;
    private int firmwareSize;
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    /**
     * Firmware update: {@code 01 type size(4)} on the control characteristic starts a file, answered {@code 81 status}:
     * 00, or 01 until 0x0E put the watch in upgrade mode for that type with that size; the file comes on the packet
     * characteristic; {@code 02 crc(2)} ends it, answered {@code 82 00} when the byte count and the CRC-16 (CCITT,
     * start FFFF, low byte first) are right, else 02. A file starts with its version text up to a 0 byte; once stored
     * it is that part's version (type 04 N, 08 K, 10 T, 20 H, 40 R) in the version string.
     * failing.get(0x81 or 0x82) replaces the answer's status.
     */
    private void firmware(UUID uuid, byte[] chunk) {
        if (DFU_PACKET_UUID.equals(uuid)) {
            firmware.write(chunk, 0, chunk.length);
            return;
        }
        if (chunk[0] == 0x01) {
            firmwareType = chunk[1] & 0xFF;
            firmwareSize = (chunk[2] & 0xFF) | (chunk[3] & 0xFF) << 8 | (chunk[4] & 0xFF) << 16 | (chunk[5] & 0xFF) << 24;
            firmware.reset();
        }
        int slot = Integer.numberOfTrailingZeros(firmwareType) - 2;
        int status;
        if (chunk[0] == 0x01) {
            byte[] mode = settings.get(0x0E);
            int told = mode == null ? -1 : (mode[1 + slot * 3] & 0xFF) | (mode[2 + slot * 3] & 0xFF) << 8 | (mode[3 + slot * 3] & 0xFF) << 16;
            status = told == firmwareSize && (mode[0] & firmwareType) != 0 ? 0 : 1;
        } else {
            byte[] data = firmware.toByteArray();
            int crc = 0xFFFF;
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
                }
            }
            status = data.length == firmwareSize && chunk[1] == (byte) crc && chunk[2] == (byte) (crc >> 8) ? 0 : 2;
        }
        status = failing.getOrDefault(chunk[0] | 0x80, status);
        if (chunk[0] == 0x02 && status == 0) {
            String letter = "NKTHR".substring(slot, slot + 1);
            String text = new String(firmware.toByteArray(), StandardCharsets.US_ASCII);
            version = version.replaceFirst(letter + "[^NKTHR]*", letter + text.substring(0, text.indexOf(0)));
        }
        notify(DFU_CONTROL_UUID, new byte[]{(byte) (chunk[0] | 0x80), (byte) status});
    }

    /** Applies a set or answers a query: a data reply, the records one frame each, or the result. */
    private void answer(UUID out, int cmd, boolean query, byte[] data) {
        byte[] reply = null;
        switch (cmd) {
            case 0x02:
                reply = watchId.getBytes(StandardCharsets.US_ASCII);
                break;
            case 0x03:
                reply = cat(new byte[]{data[0]}, version.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x08:
                reply = new byte[]{(byte) battery};
                break;
            case 0x0B:
                if (query) {
                    reply = new byte[]{(byte) language, 1, 1, 0}; // and the language package's: language 1, version 1.0
                } else {
                    language = data[0];
                }
                break;
            case 0x0D:
                sport.clear();
                sleep.clear();
                heartRates.clear();
                reminders.clear();
                bound = false;
                break;
            case 0x0E:
                settings.put(cmd, data);
                reply = new byte[]{0};
                break;
            case 0x05:
            case 0x58:
            case 0x5C:
            case 0x5D:
            case 0x5E:
            case 0x60:
                if (query) {
                    reply = settings.get(cmd);
                    break;
                }
                // a set of these is stored like the ones below
            case 0x04:
            case 0x0C:
            case 0x30:
                settings.put(cmd, data);
                break;
            case 0x50:
                if (query) {
                    reply = new byte[15];
                    for (int i = 0; i < 5; i++) {
                        System.arraycopy(le(i == 0 ? goals[0] / 100 : goals[i], 2), 0, reply, i * 3, 2);
                        reply[i * 3 + 2] = goalUnits[i];
                    }
                } else {
                    goals[data[0]] = ((data[1] & 0xFF) + ((data[2] & 0xFF) << 8)) * (data[0] == 0 ? 100 : 1);
                    goalUnits[data[0]] = data[3];
                }
                break;
            case 0x51:
                reply = new byte[]{switches[2]};
                break;
            case 0x52:
                reply = cat(le(sport.size(), 2), le(sleep.size(), 2));
                break;
            case 0x59:
                reply = le(heartRates.size(), 2);
                break;
            case 0x53:
                sport.clear();
                break;
            case 0x55:
                sleep.clear();
                break;
            case 0x5A:
                heartRates.clear();
                break;
            case 0x54:
                records(out, cmd, data, sport);
                return;
            case 0x56:
                records(out, cmd, data, sleep);
                return;
            case 0x5B:
                records(out, cmd, data, heartRates);
                return;
            case 0x90:
                if (query) {
                    reply = switches.clone();
                } else {
                    switches[data[1]] = data[2];
                }
                break;
            case 0x91:
                reply = new byte[]{(byte) reminders.size()};
                break;
            case 0x92:
                if (query) {
                    records(out, cmd, data, reminders);
                    return;
                }
                if (!setReminder(data)) {
                    result(out, cmd, 1);
                    return;
                }
                break;
            case 0x93:
                binding = true;
                break;
            case 0x94:
                bound = binding;
                binding = false;
                break;
            case 0xD5:
                contacts.add(data);
                break;
            case 0x70:
            case 0x71:
            case 0x72:
            case 0x73:
            case 0x74:
            case 0x95:
            case 0x96:
                break; // alerts and the unused switches: taken
            default:
                result(out, cmd, 2);
                return;
        }
        if (reply != null) {
            notify(out, frame(cmd, 0x80, reply));
        } else {
            result(out, cmd, 0);
        }
    }

    /** Reminder set: op 0 adds, 1 replaces the one matching the old fields, 2 removes it. */
    private boolean setReminder(byte[] data) {
        int op = data[0];
        if (op == 0) {
            reminders.add(Arrays.copyOfRange(data, 1, data.length));
            return true;
        }
        for (int i = 0; i < reminders.size(); i++) {
            if (Arrays.equals(Arrays.copyOf(reminders.get(i), 4), Arrays.copyOfRange(data, 1, 5))) {
                if (op == 2) {
                    reminders.remove(i);
                } else {
                    reminders.set(i, Arrays.copyOfRange(data, 6, data.length));
                }
                return true;
            }
        }
        return false;
    }

    /** Record query: index 0 asks for all records, otherwise for the one with that id (ids count from 1). */
    private void records(UUID out, int cmd, byte[] data, List<byte[]> list) {
        int index = data.length >= 2 ? (data[0] & 0xFF) + ((data[1] & 0xFF) << 8) : data[0] & 0xFF;
        boolean sent = false;
        for (int i = 0; i < list.size(); i++) {
            if (index == 0 || index == i + 1) {
                notify(out, frame(cmd, 0x80, cat(le(i + 1, 2), list.get(i))));
                sent = true;
            }
        }
        if (!sent) {
            result(out, cmd, 1);
        }
    }

    private void result(UUID out, int cmd, int status) {
        notify(out, new byte[]{0x6F, 0x01, (byte) 0x81, 0x02, 0x00, (byte) cmd, (byte) status, (byte) 0x8F});
    }

    /** Notifies every link subscribed to this characteristic, in chunks of at most 20 bytes. */
    private void notify(UUID uuid, byte[] value) {
        for (ShadowWatchGatt link : links) {
            if (link.isConnected() && link.subscribed(uuid)) {
                for (int i = 0; i < value.length; i += 20) {
                    link.deliver(uuid, Arrays.copyOfRange(value, i, Math.min(i + 20, value.length)));
                }
            }
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Little-endian bytes of a value. */
    static byte[] le(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
