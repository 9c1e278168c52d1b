/*
 * Keeps the paired watch's pairing state and firmware in step with the server, using shared
 * preferences and static AppConfig fields as the state that all methods share. Pairing and
 * unpairing are posted when the network is up; otherwise preference flags mark them as pending for
 * a later retry. The firmware list flow runs downloadFirmware, then applyVersionUpdates, which
 * compares each server part version with the parts of the stored device version string, and then
 * downloadGlobalFirmware for the package. The last step tells the active UI with message 10.
 * forceUpgrade runs the same list and download steps for a watch type being bound, and reports
 * progress through per-model upgrade state fields.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.contact.ListEntry;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingDFUUpdatingUI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareManager {
    /**
     * Class object passed to LogUtil so that log lines are tagged with this class.
     */
    static final Class TAG = FirmwareManager.class;

    /**
     * Eager singleton, created when the class loads, so getInstance never returns null and needs
     * no locking.
     */
    private static FirmwareManager instance = new FirmwareManager();

    private FirmwareManager() {
    }

    public static FirmwareManager getInstance() {
        return instance;
    }

    public void submitPairing() {//提交配对信息
        // Nothing is sent or flagged when no watch ID is stored, so both pending flags keep
        // whatever values they had.
        String watchId = (String) SharedPrefs.get("watch_ID", 1);
        if (!TextUtils.isEmpty(watchId)) {
            if (HttpRequester.getInstance().isNetworkAvailable()) {
                LogUtil.infoClass(TAG, "有网络,准备上传配对信息到服务器...");
                try {
                    // A failure while building the JSON or starting the request lands in the empty
                    // catch, so the pending flags stay unchanged in that case.
                    JSONObject json = SyncDateStore.getInstance().buildDeviceInfoJson(null, true);
                    LogUtil.infoClass(TAG, "json : " + json.toString());
                    HttpRequester.getInstance().request("https://prod-api.watchvendor.example/v1/pairing/pair", json, "POST", 101, new NetCallback() {
                        @Override
                        public void onNetHttpResultCallBack(int actionCode, String resultStr) {
                            LogUtil.infoClass(TAG, "绑定 code : " + actionCode + " result : " + resultStr);
                            // An action code of 0 is treated as success; any other code leaves the
                            // bind pending so that it can be resent later. The unbind flag is
                            // cleared on both paths because a new pairing replaces any unbind
                            // still waiting.
                            if (actionCode == 0) {
                                SharedPrefs.put("is_need_submit_bind", false);
                                SharedPrefs.put("is_need_submit_unbind", false);
                            } else {
                                SharedPrefs.put("is_need_submit_bind", true);
                                SharedPrefs.put("is_need_submit_unbind", false);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                LogUtil.infoClass(TAG, "无网络,保存配对信息,等有网络再上传...");
                // When offline, the bind is only recorded as pending, and any pending unbind is
                // dropped in favour of it.
                SharedPrefs.put("is_need_submit_bind", true);
                SharedPrefs.put("is_need_submit_unbind", false);
            }
        }
    }

    public void submitUnpairing() {//提交解绑信息
        String watchId = (String) SharedPrefs.get("watch_ID", 1);
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            // True while a bind has not yet reached the server.
            boolean bindNotSubmitted = (Boolean) SharedPrefs.get("is_need_submit_bind", 4);
            if (!TextUtils.isEmpty(watchId)) {
                // The unpair call is made only when the bind was already submitted; a bind that
                // never reached the server needs no unpair, so only the pending bind flag is
                // cleared below.
                if (!bindNotSubmitted) {
                    String urlUnpair = "https://prod-api.watchvendor.example/v1/pairing/unpair/" + watchId;
                    HttpRequester.getInstance().request(urlUnpair, null, "GET", 101, new NetCallback() {
                        @Override
                        public void onNetHttpResultCallBack(int actionCode, String resultStr) {
                            LogUtil.infoClass(TAG, "解绑 code : " + actionCode + " result : " + resultStr);
                            if (actionCode == 0) {
                                SharedPrefs.put("is_need_submit_unbind", false);
                            } else {
                                SharedPrefs.put("is_need_submit_unbind", true);
                            }
                        }
                    });
                }
                // Cleared whether or not the unpair request was sent, because after unpairing no
                // bind should be retried.
                SharedPrefs.put("is_need_submit_bind", false);
            } else {
                // With no watch ID the unpair cannot be addressed, so it is kept as pending, just
                // as in the offline branch.
                SharedPrefs.put("is_need_submit_bind", false);
                SharedPrefs.put("is_need_submit_unbind", true);
            }
        } else {
            SharedPrefs.put("is_need_submit_bind", false);
            SharedPrefs.put("is_need_submit_unbind", true);
            LogUtil.infoClass(TAG, "无网络,延迟解绑...");
        }
    }

    public void checkDownload() {//检查是否需要下载
        LogUtil.infoClass(TAG, "检查是否下载固件...");
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            // When the list fetch succeeds, the parts are compared with the device and newer ones
            // are downloaded at once.
            downloadFirmware(new NetCallback() {
                @Override
                public void onNetFinalResultCallBack(boolean success) {
                    if (success) {
                        applyVersionUpdates(AppConfig.firmwareEntries, true);
                    } else {
                        LogUtil.infoClass(TAG, "检查下载固件失败...!!!");
                    }
                }
            });
        }
    }

    /**
     * Only fetches the list and flags an update; downloading happens only when the server marks
     * the Nordic firmware as forced.
     */
    public synchronized void checkLatestVersion() {//检查是否存在最新版本
        LogUtil.infoClass(TAG, "检查是否存在最新固件版本...");
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            downloadFirmware(new NetCallback() {
                @Override
                public void onNetFinalResultCallBack(boolean success) {
                    if (success) {
                        final String deviceVersion = (String) SharedPrefs.get("device_version", 1);
                        // Called with false, so this records the flags and the map of newer parts
                        // without downloading anything.
                        applyVersionUpdates(AppConfig.firmwareEntries, false);
                        LogUtil.infoClass(TAG, "服务器版本:" + AppConfig.serverFirmwareVersion + " 本地版本:" + deviceVersion);
                        // The device version such as "N1.2K3R4T5" is reduced by the regex to its
                        // Nordic part "1.2" before a plain string comparison with the server's
                        // Nordic version. A string that does not match the pattern is compared
                        // whole.
                        if (!TextUtils.isEmpty(AppConfig.serverFirmwareVersion) && !TextUtils.isEmpty(deviceVersion) && AppConfig.serverFirmwareVersion.compareTo(deviceVersion.replaceFirst("^N(.*?)K.*$", "$1")) > 0) {//网络中的版本高于当前版本(设备版本 N…K…R…T… 取 Nordic 部分)  则更新
                            AppConfig.isUpdateFirmware = true;
                            // Message 10 is posted only when the active UI has a handler; the
                            // isUpdateFirmware flag above is set either way.
                            if (AppConfig.activeUI.getHandler() != null) {//告诉当前UI有新固件更新
                                AppConfig.activeUI.getHandler().sendEmptyMessage(10);
                            }
                            if (AppConfig.isForceUpdate) {//强制固件
                                forceDownload();
                            }
                        }
                    } else {
                        LogUtil.infoClass(TAG, "获取固件版本失败...!!!");
                    }
                }
            });
        }
    }

    public void forceUpgrade(final String watchType) {//绑定强制更新
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            // State 0 marks the check as started. The paths below end in 1, meaning no forced
            // upgrade is pending or the check failed, or in 2, meaning a forced Nordic image is
            // ready. A JSONException leaves the state at 0.
            setUpgradeState(watchType, 0);
            // Cleared first so that values from an earlier check never survive a failed or empty
            // response. isForceUpdate is not reset here, so it keeps its previous value when the
            // list has no Nordic entry.
            AppConfig.nordicFileName = "";
            AppConfig.serverFirmwareVersion = "";
            String url = "https://prod-api.watchvendor.example/v1/firmware/last";
            url += "/";
            // Any watch type other than the HR string is sent to the non-HR endpoint.
            url += (watchType.equals("ZeWatch4 HR")) ?
                    "ZeWatch4hr" : "ZeWatch4";
            LogUtil.infoClass(TAG, "url : " + url + " deviceType : " + watchType);
            HttpRequester.getInstance().request(url, null, "GET", 101, new NetCallback() {
                @Override
                public void onNetHttpResultCallBack(int actionCode, String resultStr) {
                    if (actionCode == 0) {
                        LogUtil.infoClass(TAG, "result : " + resultStr);
                        // A response that lacks the "globalUrl" text is taken to mean that no
                        // firmware is published, and it ends in state 1.
                        if (resultStr.contains("globalUrl")) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(resultStr);
                                AppConfig.globalFirmwareUrl = jsonObject.getString("globalUrl");
                                JSONArray jsonArray = jsonObject.getJSONArray("firmwares");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // Only the first entry named "Nordic" is used; the loop
                                        // stops there, and entries for other parts are ignored in
                                        // this flow.
                                        if (object.getString("name").equals("Nordic")) {
                                            AppConfig.nordicFileName = object.getString("fileName");
                                            AppConfig.serverFirmwareVersion = object.getString("versionTxt");
                                            AppConfig.isForceUpdate = object.getBoolean("force");
                                            break;
                                        }
                                    }
                                }
                                LogUtil.infoClass(TAG, "Nordic名称:" + AppConfig.nordicFileName + " Nordic版本:" + AppConfig.serverFirmwareVersion + " 是否强制升级:" + AppConfig.isForceUpdate);
                                if (AppConfig.isForceUpdate) {//有强制升级固件  需要判断本地是否有该固件
                                    // When MiscUtils reports the Nordic image as already present,
                                    // the download is skipped and the state goes straight to 2.
                                    if (MiscUtils.installFirmwareIfPresent()) {//本地有该Nordic固件
                                        LogUtil.infoClass(TAG, "绑定强制升级:有强制升级固件,本地也有该固件...");
                                        setUpgradeState(watchType, 2);
                                    } else {
                                        LogUtil.infoClass(TAG, "绑定强制升级:有强制升级固件,下载固件中...");
                                        startForcedUpgrade(watchType);
                                    }
                                } else {
                                    LogUtil.infoClass(TAG, "绑定强制升级:没有强制升级固件...");
                                    setUpgradeState(watchType, 1);
                                }
                            } catch (JSONException e) {
                            }
                        } else {//没有固件
                            LogUtil.infoClass(TAG, "绑定强制升级:没有固件,不需要强制升级...");
                            setUpgradeState(watchType, 1);
                        }
                    } else {//网络请求升级数据失败
                        setUpgradeState(watchType, 1);
                    }
                }
            });
        } else {
            LogUtil.infoClass(TAG, "绑定强制升级:没有网络");
            setUpgradeState(watchType, 1);
        }
    }

    /**
     * Returns true only when at least one part is newer and downloadUpdates is set. It returns as
     * soon as the download starts, not when it finishes. Server versions that are newer are
     * collected into AppConfig.firmwareUpdateMap and AppConfig.firmwareUpdateFlags. Both are
     * rewritten on every call that gets past the format check, even when nothing is newer.
     */
    public boolean applyVersionUpdates(ListEntry[] firmwares, boolean downloadUpdates) {
        if (firmwares == null) return false;
        String version = (String) SharedPrefs.get("device_version", 1);
        if (!TextUtils.isEmpty(version)) {
            // A version string without all four markers N, K, R and T is rejected. An empty
            // version skips the whole comparison and the method returns false.
            if (!(version.contains("N") && version.contains("K") && version.contains("R") && version.contains("T"))) {
                return false;
            }
            // Each part lies between its marker and the next one, found with indexOf, so the
            // markers must appear in the order N, K, R, T, H or substring throws. For example,
            // "N1.2K3R4T5H6" gives Nordic "1.2", Freescale "3", picture "4", touch "5" and heart
            // rate "6".
            String localNordicVersion = version.substring(version.indexOf("N") + 1, version.indexOf("K"));
            String localFreescalVersion = version.substring(version.indexOf("K") + 1, version.indexOf("R"));
            String localPictureVersion = version.substring(version.indexOf("R") + 1, version.indexOf("T"));
            String localTouchVersion = "";
            String localHeartrateVersion = "";
            if (version.contains("H")) {
                localTouchVersion = version.substring(version.indexOf("T") + 1, version.indexOf("H"));
                localHeartrateVersion = version.substring(version.indexOf("H") + 1);
            } else {
                // Without an H marker, the touch version runs to the end of the string and the
                // heart-rate version stays empty. Any non-empty server heart-rate version then
                // compares as newer.
                localTouchVersion = version.substring(version.indexOf("T") + 1);
            }
            LogUtil.error(TAG, "nordicVersion=" + localNordicVersion + "/freescalVersion=" + localFreescalVersion + "/pictureVersion=" + localPictureVersion + "/TouchVersion=" + localTouchVersion);
            Map map = new HashMap();
            int updateFlags = 0;
            boolean isUpdateNordic = false;
            boolean isUpdatePicture = false;
            boolean isUpdateFreescale = false;
            boolean isUpdateHeartrate = false;
            boolean isUpdateTouchPanel = false;
            for (ListEntry entry : firmwares) {
                if (entry == null) continue;//a firmware this app does not know (null slot of FirmwareListCallback)
                int orderCode = entry.type;
                String latestVersion = entry.value;
                String fileName = entry.key;
                LogUtil.infoClass(TAG, "orderCode=" + orderCode + "/version=" + latestVersion + "/fileName=" + fileName);
                // Each type code maps to one bit: touch 0x01, Freescale 0x02, picture 0x04, Nordic
                // 0x08, heart rate 0x10. For example, a newer Nordic and a newer picture give
                // flags 0x0C, which is 12, and two entries in the map. Unknown type codes are
                // ignored.
                switch (entry.type) {
                    case 0x40://壁纸
                        // A wallpaper entry counts only when its file name contains "picture",
                        // compared without regard to case.
                        if (entry.key.toLowerCase().contains("picture")) {
                            // Versions are compared as plain strings with compareTo, so "newer"
                            // here means greater in character order.
                            if (!TextUtils.isEmpty(latestVersion) && latestVersion.compareTo(localPictureVersion) > 0) {
                                isUpdatePicture = true;
                                map.put("Picture", entry);
                                updateFlags |= 0x04;
                            }
                        }
                        break;
                    case 0x8://Freescal
                        if (!TextUtils.isEmpty(latestVersion) && latestVersion.compareTo(localFreescalVersion) > 0) {
                            isUpdateFreescale = true;
                            map.put("Freescale", entry);
                            updateFlags |= 0x02;
                        }
                        break;
                    case 0x4://Nordic
                        if (!TextUtils.isEmpty(latestVersion) && latestVersion.compareTo(localNordicVersion) > 0) {
                            isUpdateNordic = true;
                            map.put("Nordic", entry);
                            updateFlags |= 0x08;
                        }
                        break;
                    case 0x10://触摸屏
                        if (!TextUtils.isEmpty(latestVersion) && latestVersion.compareTo(localTouchVersion) > 0) {
                            isUpdateTouchPanel = true;
                            map.put("TouchPanel", entry);
                            updateFlags |= 0x01;
                        }
                        break;
                    case 0x20://心率
                        if (!TextUtils.isEmpty(latestVersion) && latestVersion.compareTo(localHeartrateVersion) > 0) {
                            isUpdateHeartrate = true;
                            map.put("Heartrate", entry);
                            updateFlags |= 0x10;
                        }
                        break;
                }
            }
            LogUtil.error(TAG, "v=" + updateFlags + "/map:" + map.size());
            AppConfig.firmwareUpdateFlags = updateFlags;
            AppConfig.firmwareUpdateMap = map;
            // updateCount is only logged; it counts the set bits of the flags just stored.
            int updateCount = 0;
            if ((AppConfig.firmwareUpdateFlags & 1) == 1) {
                updateCount++;
                LogUtil.infoClass(TAG, "触摸 true");
            }
            if ((AppConfig.firmwareUpdateFlags & 2) == 2) {
                updateCount++;
                LogUtil.infoClass(TAG, "Freescale true");
            }
            if ((AppConfig.firmwareUpdateFlags & 4) == 4) {
                updateCount++;
                LogUtil.infoClass(TAG, "Picture true");
            }
            if ((AppConfig.firmwareUpdateFlags & 8) == 8) {
                updateCount++;
                LogUtil.infoClass(TAG, "Nordic true");
            }
            if ((AppConfig.firmwareUpdateFlags & 16) == 16) {
                updateCount++;
                LogUtil.infoClass(TAG, "HeartRate true");
            }
            LogUtil.error(TAG, "arrCounts=" + updateCount);
            LogUtil.infoClass(TAG, "isUpdateTouchPanel=" + isUpdateTouchPanel + "/isUpdateFreescale=" + isUpdateFreescale + "/isUpdatePicture=" + isUpdatePicture + "/isUpdateNordic=" + isUpdateNordic);
            // A download is started only on request; checkLatestVersion passes false so that it
            // only learns what is newer.
            if ((isUpdateTouchPanel || isUpdateFreescale || isUpdatePicture || isUpdateNordic || isUpdateHeartrate) && downloadUpdates) {//需要下载各个子固件
                downloadGlobalFirmware(new NetCallback() {
                    @Override
                    public void onNetFinalResultCallBack(boolean success) {
                        if (success) {
                            if (AppConfig.activeUI.getHandler() != null) {//各子固件下载完毕 告诉当前UI进行升级
                                LogUtil.infoClass(TAG, "告诉当前UI有新固件更新...");
                                AppConfig.activeUI.getHandler().sendEmptyMessage(10);
                            }
                            // Set only after a successful package download, after the UI has been
                            // notified.
                            AppConfig.isUpdateFirmware = true;
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    public void forceDownload() {
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            downloadGlobalFirmware(new NetCallback() {
                @Override
                public void onNetFinalResultCallBack(boolean success) {
                    if (success) {
                        // The upgrade page opens only after the user confirms the dialog shown
                        // once the download has succeeded.
                        DialogUtil.showForceUpdateDialog(AppConfig.activeUI.getContext(), new DialogUtil.OkCallback() {//下载完毕
                            @Override
                            public void onClickOK() {
                                LogUtil.infoClass(TAG, "强制升级:下载固件成功,准备升级...");
                                PageManager.getInstance().openPage(SettingDFUUpdatingUI.class);
                            }
                        });
                    } else {
                        LogUtil.infoClass(TAG, "强制升级:下载固件失败...");
                    }
                }
            });
        }
    }

    public void downloadFirmware(final NetCallback callback) {
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            // The force flag, Nordic file name and server version are reset before each fetch, so
            // a failed fetch leaves them empty or false rather than stale.
            AppConfig.isForceUpdate = false;
            AppConfig.nordicFileName = "";
            AppConfig.serverFirmwareVersion = "";
            String url = "https://prod-api.watchvendor.example/v1/firmware/last/";
            String deviceName = AppConfig.deviceNameFromCode(
                    (String) SharedPrefs.get("watch_ID", 1));
            // With no device name for the stored watch ID, no request is made and the callback is
            // never called. A name outside the two cases below still sends a request, to the base
            // URL with no suffix.
            if (!TextUtils.isEmpty(deviceName)) {
                switch (deviceName) {
                    case "ZeWatch4":
                        url = url + "ZeWatch4";
                        break;
                    case "ZeWatch4 HR":
                        url = url + "ZeWatch4hr";
                        break;
                }
                LogUtil.infoClass(TAG, "最终URL:" + url);
                // The response is handled by FirmwareListCallback, which is given this manager and
                // the caller's callback.
                HttpRequester.getInstance().request(url, null, "GET", 101, new FirmwareListCallback(this, callback));
            }
        }
    }

    public void downloadGlobalFirmware(final NetCallback callback) {
        // When no package URL is known yet, this runs checkLatestVersion instead, and the given
        // callback is not invoked on this path.
        if (TextUtils.isEmpty(AppConfig.globalFirmwareUrl)) {
            checkLatestVersion();
        } else {
            String url = AppConfig.globalFirmwareUrl;
            // Uses the "GET_FIRMWARE" method with FirmwareDownloadCallback, which is given the
            // caller's callback to report the download result.
            HttpRequester.getInstance().request(url, null, "GET_FIRMWARE", 101, new FirmwareDownloadCallback(this, callback));
        }
    }

    private void startForcedUpgrade(final String watchType) {
        downloadGlobalFirmware(new NetCallback() {
            @Override
            public void onNetFinalResultCallBack(boolean success) {
                if (success) {
                    LogUtil.infoClass(TAG, "绑定强制升级:下载固件成功,等待强制升级中...");
                    // State 2 lets the binding flow go on to the forced upgrade; a failed download
                    // ends in state 1.
                    setUpgradeState(watchType, 2);
                } else {
                    LogUtil.infoClass(TAG, "绑定强制升级:下载固件失败...");
                    setUpgradeState(watchType, 1);
                }
            }
        });
    }

    private void setUpgradeState(String watchType, int state) {
        // Each supported watch type has its own static state field in AppConfig; any other type
        // string is ignored.
        switch (watchType) {
            case "ZeCircle2":
                AppConfig.zeCircle2UpgradeState = state;
                break;
            case "TorroMex3":
                AppConfig.torroMex3UpgradeState = state;
                break;
            case "TorroMex3 HR":
                AppConfig.torroMex3HrUpgradeState = state;
                break;
            case "ZeWatch4":
                AppConfig.zeWatch4UpgradeState = state;
                break;
            case "ZeWatch4 HR":
                AppConfig.zeWatch4HrUpgradeState = state;
                break;
        }
    }

}
