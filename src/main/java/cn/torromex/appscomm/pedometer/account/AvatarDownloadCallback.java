/*
 * Receives a downloaded avatar file from the OkHttp file-callback base class and moves it to a
 * fixed name in the app's storage directory. It then reports either the final path or an error to
 * an optional NetCallback.
 */
package cn.torromex.appscomm.pedometer.account;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 * 下载用户头像网络
 */
class AvatarDownloadCallback extends FileCallBack {
  AvatarDownloadCallback(HttpRequester networkClient, String parentDir, String downloadName,
                         NetCallback netCallback, String avatarName) {
    // The base class writes the download into parentDir under downloadName; fileName is the name
    // the file is moved to afterwards.
    super(parentDir, downloadName);
    client = networkClient;
    callback = netCallback;
    fileName = avatarName;
  }

  final NetCallback callback;
  final String fileName;
  final HttpRequester client;

  @Override
  public void onResponse(File response) {
    onFileDownloaded(response);
  }

  @Override
  public void inProgress(float progress, long total) {
    LogUtil.info(HttpRequester.TAG, "下载头像中...!!!");
  }

  @Override
  public void onError(Call call, Exception e) {
    if (callback != null) {
      callback.onNetHttpResultCallBack(-1, "request_error");
    }
    LogUtil.info(HttpRequester.TAG, "下载头像有误...!!!");
  }

  public void onFileDownloaded(File downloadFile) {
    LogUtil.info(HttpRequester.TAG, "下载头像成功...路径:" + downloadFile.getAbsolutePath());
    // Any existing file with the target name is deleted first so that the rename can take its
    // place.
    File nameFile = new File(AppConfig.storageDir.getAbsolutePath(), fileName);
    if (nameFile.exists()) {
      LogUtil.info(HttpRequester.TAG, "原来的头像还存在,删除中...");
      nameFile.delete();
    }
    downloadFile.renameTo(nameFile);
    LogUtil.info(HttpRequester.TAG, "改名成功...");
    if (callback != null) {
      // Success reports code 0 with the absolute path, whereas onError reports -1 with
      // "request_error".
      callback.onNetHttpResultCallBack(0, nameFile.getAbsolutePath());
    }
  }
}
