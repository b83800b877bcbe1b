package com.pelnolia.cheza.chargingpile.requestutils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were added, handed to the request builders through
 * getMap(). A key added twice keeps its last value.
 */
public class RequestParams {
    private Map<String, String> map = new LinkedHashMap<>();

    public RequestParams() {
    }

    /**
     * Form used by screens. The parameters do not depend on the screen, and the context is not
     * kept, so a pending request holds no reference to the screen through its parameters.
     */
    public RequestParams(Context context) {
        this();
    }

    /**
     * A null value is sent as an empty string, since a form body cannot hold null.
     */
    public void add(String key, String value) {
        map.put(key, value == null ? "" : value);
    }

    public void add(String key, int value) {
        map.put(key, String.valueOf(value));
    }

    public Map<String, String> getMap() {
        return map;
    }
}
