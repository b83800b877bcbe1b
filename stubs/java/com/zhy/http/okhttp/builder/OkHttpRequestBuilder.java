// Replaces the okhttputils library (com.zhy.http.okhttp): what its GET and POST builders share.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects url, tag, headers and parameters of one request. T is the concrete builder, so each
 * call returns the builder the chain started with.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T addHeader(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public T addParams(String key, String value) {
        params.put(key, value);
        return self();
    }

    /**
     * Adds all entries of the map to the parameters given so far.
     */
    public T params(Map<String, String> params) {
        this.params.putAll(params);
        return self();
    }

    public abstract RequestCall build();
}
