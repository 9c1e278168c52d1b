/*
 * Builds WebViewActivity from an intent with and without a "url" extra. It reads back the URL that
 * the WebView's Robolectric shadow last recorded from loadUrl, so nothing is fetched. A missing
 * extra must fall back to the fixed brand page.
 */
package cn.torromex.appscomm.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: WebViewActivity loads the page its "url" extra names (the brand page without one). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void loadsTheUrlExtra() {
        assertEquals("https://support.vendor.example/hc/en-us", loaded(new Intent().putExtra("url", "https://support.vendor.example/hc/en-us")));
        assertEquals("https://www.brand.example/eu/en/", loaded(new Intent()));
    }

    private static String loaded(Intent intent) {
        // Setting the component gives buildActivity an explicit target while keeping any extras
        // already put on the intent.
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow returns the last URL passed to loadUrl. That is enough to check which page
        // was asked for.
        return shadowOf((WebView) activity.findViewById(R.id.wv_webview)).getLastLoadedUrl();
    }
}
