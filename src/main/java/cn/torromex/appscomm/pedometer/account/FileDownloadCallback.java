/*
 * Adapts an OkHttp file download to the app's NetCallback. A finished download reports code 0 with
 * the saved file's absolute path, a failure reports -1 with "request_error", and progress is only
 * logged. A null NetCallback is allowed, and outcomes are then only logged.
 */
package cn.torromex.appscomm.pedometer.account;

import com.zhy.http.okhttp.callback.FileCallBack;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.io.File;

import okhttp3.Call;

class FileDownloadCallback extends FileCallBack {

    final HttpRequester client;
    final NetCallback callback;

    /**
     * destFileDir and destFileName go to FileCallBack, which writes the response body to that
     * location.
     */
    FileDownloadCallback(HttpRequester client, String destFileDir, String destFileName, NetCallback callback) {
        super(destFileDir, destFileName);
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(File response) {
        notifyDownloaded(response);
    }

    @Override
    public void inProgress(float progress, long total) {
        LogUtil.info(HttpRequester.TAG, "下载固件中...!!!");
    }

    /**
     * Success and failure share one callback method, so receivers tell them apart by the code, -1
     * versus 0.
     */
    @Override
    public void onError(Call call, Exception e) {
        if (callback != null)
            callback.onNetHttpResultCallBack(-1, "request_error");
        LogUtil.info(HttpRequester.TAG, "下载固件有误...!!!");
    }

    //*****************************************下载固件通知**************************************************************

    /**
     * 下载固件成功
     *
     * @param destFile 保存固件的文件
     */
    public void notifyDownloaded(File destFile) {
        LogUtil.info(HttpRequester.TAG, "下载固件成功...路径:" + destFile.getAbsolutePath());
        if (callback != null)
            callback.onNetHttpResultCallBack(0, destFile.getAbsolutePath());
    }
}
