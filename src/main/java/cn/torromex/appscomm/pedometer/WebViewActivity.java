/*
 * Shows one web page in a WebView. onCreate enables JavaScript, installs a page client and a
 * chrome client, then loads the url extra from the starting intent, or a fixed home page when that
 * extra is missing or empty. The page client cancels any load that hits an SSL certificate error.
 * Its other callbacks, and the chrome client, only call through to the default behavior.
 */
package cn.torromex.appscomm.pedometer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.torromex.appscomm.pedometer.util.LogUtil;

public class WebViewActivity extends Activity {
    private static final Class TAG = WebViewActivity.class;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.wv_webview);
        // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        Bundle bundle = getIntent().getExtras();
        LogUtil.infoClass(TAG, "bundle : " + (bundle != null));
        // A missing extras bundle gives a null url, which TextUtils.isEmpty treats the same as an
        // empty string, so both cases load the default page.
        String urlStr = bundle != null ? bundle.getString("url") : null;
        LogUtil.infoClass(TAG, "url : " + urlStr);
        if (!TextUtils.isEmpty(urlStr)) {
            webView.loadUrl(urlStr);
        } else {
            webView.loadUrl("https://www.brand.example/eu/en/");
        }
    }

    /**
     * Overrides onCloseWindow only to call the default implementation.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }

    public class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 在页面加载结束时调用
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * load失败
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * 不安全的地址证书取消
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Calling cancel rather than proceed means that pages whose certificate fails
            // validation are not displayed.
            handler.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.infoClass(TAG, "web Ondestroy...");
        super.onDestroy();
    }
}
