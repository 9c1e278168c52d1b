/*
 * Sends data as command 0xD5 with 0x71 and, while being constructed, sets the inherited mode from
 * the version text stored in SharedPrefs under "device_version"; replies are ignored.
 */
package cn.torromex.appscomm.pedometer.command.version;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

/**
 * Picks the command mode from the stored device version.
 */
public class ProtocolVersionCommand extends Command {
    public ProtocolVersionCommand(BluetoothCallback callback, int len, byte[] dat) {
        super(callback, (byte) 0xD5, (byte) 0x71, MiscUtils.intToBytes(len, 2), dat);
        String deviceVersion = (String) SharedPrefs.get("device_version", 1);
        String version = "";
        if (TextUtils.isEmpty(deviceVersion)) {
            version = "";
        } else {
            version += deviceVersion;
        }
        // When a K is present, the text between the first character and the first K is kept, so
        // "V1.2K" becomes "1.2".
        if (version.contains("K")) {
            version = version.substring(1, version.indexOf("K"));
        }
        // devices from version 0.9 on use mode 1
        if ((!TextUtils.isEmpty(version)) && version.compareToIgnoreCase("0.9") >= 0) {
            // compareToIgnoreCase compares character by character, so "1.0" gives mode 1 but
            // "0.10" gives mode 0; an empty version also gives mode 0.
            mode = 1;
        } else {
            mode = 0;
        }
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        return 0;
    }

}
