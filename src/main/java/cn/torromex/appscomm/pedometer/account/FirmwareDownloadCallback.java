/*
 * Handles the result of a firmware download. On success it unzips the result into the app files
 * directory and reports true to the wrapped callback. On failure it clears the firmware directory
 * and reports false.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.io.File;

class FirmwareDownloadCallback extends NetCallback {
    final FirmwareManager owner;
    final NetCallback callback;

    FirmwareDownloadCallback(FirmwareManager owner, NetCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        if (code == 0) {
            LogUtil.infoClass(FirmwareManager.TAG, "下载固件成功..." + result);
            // The result string goes straight to unzipToFilesDir; the directory listing that
            // follows is only logged.
            MiscUtils.unzipToFilesDir(result);
            File[] files = AppConfig.filesDir.listFiles();
            for (File f : files) {
                LogUtil.infoClass(FirmwareManager.TAG, "file name : " + f.getName());
            }
            callback.onNetFinalResultCallBack(true);
        } else {
            LogUtil.infoClass(FirmwareManager.TAG, "下载固件失败...");
            // The file count logged after clearing shows what is still left in the files
            // directory.
            MiscUtils.clearFirmwareDir();
            File[] files = AppConfig.filesDir.listFiles();
            LogUtil.error(FirmwareManager.TAG, "length2:" + files.length);
            callback.onNetFinalResultCallBack(false);
        }
    }
}
