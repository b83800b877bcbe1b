// Replaces the okhttputils library (com.zhy.http.okhttp): the callback of a request.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on the network thread; every other method runs on the main thread.
 * onBefore and onAfter are hooks for subclasses: onBefore comes before the request is answered,
 * onAfter after onResponse or onError, in every case.
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
