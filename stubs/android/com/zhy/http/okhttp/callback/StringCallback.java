// Stands in for com.zhy.http.okhttp.callback.StringCallback (okhttputils 2.5.x, not served): reads the reply body as text through okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
