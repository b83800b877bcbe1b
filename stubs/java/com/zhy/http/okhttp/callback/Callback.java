// Replaces the okhttputils library (com.zhy.http.okhttp): the callback of a request.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on the network thread; every other method runs on the main thread.
 * onAfter is a hook for subclasses: it comes after onResponse or onError, in every case.
 */
public abstract class Callback<T> {

    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
