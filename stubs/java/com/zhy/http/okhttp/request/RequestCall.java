// Replaces the okhttputils library (com.zhy.http.okhttp): one built request, ready to be sent.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends its request on the shared client and hands the outcome to a Callback on the main thread:
 * onResponse or onError, then onAfter.
 */
public class RequestCall {
    private final Request request;
    /** The id handed to the callbacks; no caller sets one, so it stays 0. */
    private final int id;

    public RequestCall(Request request) {
        this.request = request;
        this.id = 0;
    }

    /**
     * Enqueues the request. A status other than 2xx becomes onError with an IOException whose
     * message ends in ": " and the status; a network failure or a parse failure is passed to
     * onError as it is.
     */
    public <T> void execute(final Callback<T> callback) {
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendFail(call, new IOException("request failed, response code is : " + response.code()), callback);
                        return;
                    }
                    T result = callback.parseNetworkResponse(response, id);
                    sendSuccess(result, callback);
                } catch (Exception e) {
                    sendFail(call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private <T> void sendFail(final Call call, final Exception e, final Callback<T> callback) {
        OkHttpUtils.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(call, e, id);
                } finally {
                    callback.onAfter(id);
                }
            }
        });
    }

    private <T> void sendSuccess(final T result, final Callback<T> callback) {
        OkHttpUtils.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(result, id);
                } finally {
                    callback.onAfter(id);
                }
            }
        });
    }
}
