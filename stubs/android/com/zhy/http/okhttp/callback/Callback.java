// Stands in for com.zhy.http.okhttp.callback.Callback (okhttputils 2.5.x, not served): the reply handler of a request that account.HttpRequester runs on okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Turns a successful reply into the result; runs on okhttp3's thread.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /**
     * The request failed or the reply was not 2xx; runs on the main thread.
     */
    public abstract void onError(Call call, Exception e);

    /**
     * The parsed result; runs on the main thread.
     */
    public abstract void onResponse(T response);
}
