/*
 * Parses the server's firmware list into AppConfig. It first records the global download URL. Each
 * entry whose name is one of eight known components then becomes a ListEntry with the file name,
 * version text, force flag and a type byte chosen by that name. The resulting array replaces
 * AppConfig.firmwareEntries. The wrapped callback gets true after a successful parse, and false on
 * a JSON error or a non-zero code.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.contact.ListEntry;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FirmwareListCallback extends NetCallback {
    final FirmwareManager owner;
    final NetCallback callback;

    FirmwareListCallback(FirmwareManager owner, NetCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        if (code == 0) {
            // This is a substring test on the raw text, so parsing is attempted whenever the key
            // appears anywhere, even inside a value.
            if (result.contains("globalUrl")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The URL is stored before the firmware array is read, so it keeps the new
                    // value even if a later field is missing and the callback then gets false.
                    AppConfig.globalFirmwareUrl = jsonObject.getString("globalUrl");

                    JSONArray array = jsonObject.getJSONArray("firmwares");
                    if (array != null && array.length() > 0) {
                        // The array is sized to the full response, so an entry whose name is not
                        // in the list below leaves a null slot at that index, which applyVersionUpdates skips.
                        ListEntry[] deviceArray = new ListEntry[array.length()];
                        // Each name's position here selects the switch case below, so reordering
                        // this array changes which type byte an entry gets.
                        String names[] = new String[]{"TouchPanel", "Heartrate", "Picture", "Language_ko", "Language_sc",
                                "Language_tc", "Freescale", "Nordic"};
                        String name = "";
                        String fileName = "";
                        String versionTxt = "";
                        boolean isForce = false;
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject object = array.getJSONObject(index);
                            name = object.getString("name");
                            // Names are compared exactly, so any difference in case or spelling
                            // leaves that entry's slot null.
                            for (int arrayIndex = 0; arrayIndex < names.length; arrayIndex++) {
                                if (names[arrayIndex].equals(name)) {

                                    // getString and getBoolean throw when a field is absent.
                                    // Through the catch below, that abandons the whole list, not
                                    // just this entry.
                                    fileName = object.getString("fileName");

                                    versionTxt = object.getString("versionTxt");

                                    isForce = object.getBoolean("force");

                                    // Picture and the three language entries (cases 2 to 5) share
                                    // one type byte, so only fileName and versionTxt tell them
                                    // apart.
                                    switch (arrayIndex) {
                                        case 0:
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 16);
                                            break;
                                        case 1:
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 32);
                                            break;
                                        case 2:
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 64);
                                            break;
                                        case 3:
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 64);
                                            break;
                                        case 4:
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 64);
                                            break;
                                        case 5:
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 64);
                                            break;
                                        case 6:
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 8);
                                            break;
                                        case 7:
                                            // Only the Nordic entry updates serverFirmwareVersion;
                                            // if several Nordic entries arrive, the last one
                                            // processed wins.
                                            AppConfig.serverFirmwareVersion = versionTxt;
                                            deviceArray[index] = new ListEntry(fileName,
                                                    versionTxt, isForce,
                                                    (byte) 4);
                                            break;
                                    }

                                    LogUtil.infoClass(FirmwareManager.TAG, names[arrayIndex] + "名称:" + fileName + " "
                                            + names[arrayIndex] + "版本:" + versionTxt + " " + names[arrayIndex] + "是否强制升级:" + isForce);
                                    // Stops scanning names once one matches; the names are
                                    // distinct, so an entry can match at most one.
                                    break;
                                }
                            }

                        }
                        // The whole array is replaced, so entries from an earlier response are
                        // dropped even where this response lacks them.
                        AppConfig.firmwareEntries = deviceArray;
                    }

                    // This is reached even when the firmware array is empty, in which case
                    // AppConfig.firmwareEntries keeps its previous value.
                    callback.onNetFinalResultCallBack(true);
                } catch (JSONException e) {
                    // Values parsed before the failure, such as globalFirmwareUrl and possibly
                    // serverFirmwareVersion, stay set even though false is reported.
                    callback.onNetFinalResultCallBack(false);
                }


            }
        } else {
            // A non-zero code reports false without touching AppConfig.
            callback.onNetFinalResultCallBack(false);
        }
    }
}
