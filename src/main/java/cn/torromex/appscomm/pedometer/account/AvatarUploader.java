/*
 * Uploads the account's avatar image from local storage as a multipart POST and, when the reply
 * includes a path, stores that path in preferences. run() reads the account id and token from
 * SharedPrefs, builds the file name from the id, sends the file with the token as the
 * Authorization header, and reads the whole reply as text. run() performs blocking network I/O, so
 * it must not be called on the Android main thread.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 用户上传头像
 */
class AvatarUploader implements Runnable {

    final AccountManager manager;

    AvatarUploader(AccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The file name is the stored account id plus ".jpg": for id 42 the file looked up is
        // "42.jpg" under AppConfig.storageRoot, and that same name is sent as the part's file
        // name.
        String imgName = SharedPrefs.get("account_id", 1) + ".jpg";
        String token = (String) SharedPrefs.get("token", 1);

        HttpClient httpClient;
        HttpPost httpPost;
        MultipartEntity multipartEntity;

        // 构造request
        File file = new File(AppConfig.storageRoot, imgName);
        // Without the file nothing is sent and no preference changes.
        if (!file.exists()) {
            LogUtil.info(AccountManager.TAG, "上传头像 : 头像不存在...");
            return;
        } else {
            LogUtil.info(AccountManager.TAG, "file size : " + file.length());
        }

        httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(HttpRequester.toServerUrl("https://prod-api.wearable.example/v1/data/personal/avatar"));   // 修改头像接口
        multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        // The login, register and token callbacks save the token with its "Bearer " prefix already
        // attached, so it is used as the header value unchanged.
        httpPost.setHeader("Authorization", token);

        try {
            FileInputStream inputStream = new FileInputStream(file);
            // The whole file is read into one array sized from file.length(), cast to int.
            byte[] bytes = new byte[(int) file.length()];
            inputStream.read(bytes, 0, (int) file.length());
            inputStream.close();
            ByteArrayBody contentBody = new ByteArrayBody(bytes,
                    imgName);
            multipartEntity.addPart("file", contentBody);
            httpPost.setEntity(multipartEntity);
            // 发送请求并等待响应
            HttpResponse response = httpClient.execute(httpPost);
            // 解析返回式HttpResponse
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            String line;
            StringBuilder content = new StringBuilder();
            // readLine strips line breaks, so a multi-line reply is joined into one string.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            reader.close();
            // The success log below is written whenever no exception occurs, whatever the HTTP
            // status.
            String result = content.toString();
            // 解析返回
            if (!TextUtils.isEmpty(result) && result.contains("path")) {
                String imgPath = new JSONObject(result).getString("path");
                SharedPrefs.put("img_path", imgPath);
            }
            // 显示上传结果
            LogUtil.info(AccountManager.TAG, "上传头像成功:" + content);
        } catch (Exception e) {
            // Any failure, including network or JSON errors, is only logged, and img_path keeps
            // its previous value.
            LogUtil.info(AccountManager.TAG, "上传头像失败...!!!");
        }
    }
}
