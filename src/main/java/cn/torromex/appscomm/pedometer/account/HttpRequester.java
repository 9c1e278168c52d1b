/*
 * Sends every server request through one shared OkHttpClient and hands the results to callbacks on
 * the main thread. request builds the call: toServerUrl may redirect the URL, flag 101 may add an
 * Authorization header, and POST and PUT get a JSON body. It then picks a response callback by
 * method string. execute enqueues the call, lets that callback parse the response on the network
 * thread, and posts onResponse or onError to the main looper; a canceled call reports nothing.
 * authenticate logs in again with the stored credentials through the same path.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zhy.http.okhttp.callback.Callback;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求类 (单例模式), 所有服务器请求都经过这里, 回调在主线程执行
 */
public class HttpRequester {

    static final Class TAG = HttpRequester.class;
    /**
     * Content type for the POST and PUT bodies built in request.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpRequester instance = new HttpRequester();
    /**
     * One client is shared, so cancelAll reaches every call enqueued here.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    private HttpRequester() {
    }

    public static HttpRequester getInstance() {
        return instance;
    }

    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) GlobalApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 请求服务器
     *
     * @param url    请求地址
     * @param json   请求的json数据 (GET 时为 null)
     * @param method GET/POST/PUT 的回复为文本; GET_IMG 下载头像, GET_FIRMWARE 下载固件
     * @param flag   100: 不带令牌 101: 请求头带上 Authorization 令牌
     * @param callback 回调
     */
    public void request(String url, JSONObject json, String method, int flag, NetCallback callback) {
        Request.Builder builder = new Request.Builder().url(toServerUrl(url));
        // The token is read on every call, so a refreshed token is used by later requests. With
        // flag 101 and no stored token, no header is sent.
        String token = (String) SharedPrefs.get("token", 1);
        if (flag == 101 && token != null) {
            builder.header("Authorization", token);
        }
        switch (method) {
            case "POST":
                // POST and PUT need json; a null json throws NullPointerException here before
                // anything is sent.
                builder.post(RequestBody.create(JSON, json.toString()));
                execute(builder.build(), new StringRequestCallback(this, callback));
                break;
            case "PUT":
                builder.put(RequestBody.create(JSON, json.toString()));
                execute(builder.build(), new StringRequestCallback(this, callback));
                break;
            case "GET_IMG":
                // 头像先下载为临时文件, 下载完成后改名为 <account_id>.jpg
                String avatarName = SharedPrefs.get("account_id", 1) + ".jpg";
                execute(builder.build(), new AvatarDownloadCallback(this, AppConfig.storageDir.getAbsolutePath(),
                        avatarName + ".download", callback, avatarName));
                break;
            case "GET_FIRMWARE":
                execute(builder.build(), new FileDownloadCallback(this, AppConfig.filesDir.getAbsolutePath(),
                        "firmware.zip", callback));
                break;
            // GET and any other method string send a plain GET, since no body method is set on the
            // builder.
            default:
                execute(builder.build(), new StringRequestCallback(this, callback));
                break;
        }
    }

    /**
     * 取消所有请求, 被取消的请求不再回调
     */
    public void cancelAll() {
        // Cancels both queued and running calls; execute checks isCanceled, so none of them
        // reaches its callback.
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * 令牌失效时用保存的账号密码重新登录, 保存新的令牌
     */
    void authenticate() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", SharedPrefs.get("email", 1));
            jsonObject.put("password", SharedPrefs.get("password", 1));
            // Flag 100 leaves out the stale token; TokenRefreshCallback handles the reply.
            request("https://api.fitness-cloud.example/v1/account/auth", jsonObject, "POST", 100, new TokenRefreshCallback(this));
        } catch (Exception e) {
            LogUtil.info(TAG, "重新登录失败...!!!");
        }
    }

    /**
     * 系统属性 server.url (如 http://127.0.0.1:8080) 设置时, 用它的协议, 主机和端口替换 url 中的; 未设置时 url 不变
     */
    static String toServerUrl(String url) {
        // Example: with server.url naming a local http host on port 8080, an https request keeps
        // its path and query but goes to that host over http on 8080. If server.url names no port,
        // the scheme's default port is used; if it cannot be parsed, url is returned unchanged.
        String server = System.getProperty("server.url");
        HttpUrl serverUrl = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        HttpUrl requestUrl = HttpUrl.parse(url);
        if (serverUrl == null || requestUrl == null) {
            return url;
        }
        return requestUrl.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build().toString();
    }

    /**
     * 异步执行请求: 回复在网络线程解析, 结果或错误交给主线程回调 (非 2xx 的回复算作错误)
     */
    private void execute(Request request, final Callback callback) {
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures of canceled calls are dropped, so cancelled requests never call back.
                if (!call.isCanceled()) {
                    deliverError(call, e, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        return;
                    }
                    // Non-2xx responses are reported as errors without being parsed.
                    if (!response.isSuccessful()) {
                        deliverError(call, new IOException("response code : " + response.code()), callback);
                        return;
                    }
                    // Parsing runs here on OkHttp's thread; only the parsed result is handed to
                    // the main thread.
                    deliverResult(callback.parseNetworkResponse(response), callback);
                } catch (Exception e) {
                    deliverError(call, e, callback);
                } finally {
                    // finally also runs after the early returns, so every response is closed and
                    // its connection released.
                    response.close();
                }
            }
        });
    }

    private void deliverResult(final Object result, final Callback callback) {
        // Posting to the main looper lets callbacks update the UI directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    private void deliverError(final Call call, final Exception e, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
