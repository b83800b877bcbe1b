// Replaces the okhttputils library (com.zhy.http.okhttp): the callback that reads the body as text.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands the whole response body, as a string, to onResponse.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
