package com.pelnolia.cheza.chargingpile.requestutils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Reads the server's {"code":..,"message":..} wrapper. Code 0 hands the whole reply to onSuccess,
 * any other code goes to onFail with the server's message. onAfter runs after either.
 */
public abstract class ResultCallBack extends StringCallback {
    private static final String TAG = "ResultCallBack";

    /**
     * Code passed to onFail when the reply is not the expected JSON object.
     */
    public static final int CODE_BAD_REPLY = -1;

    @Override
    public void onResponse(String response, int id) {
        int code;
        String message;
        try {
            JSONObject object = JSON.parseObject(response);
            if (object == null || !object.containsKey("code")) {
                onFail(CODE_BAD_REPLY, "服务器返回数据异常");
                return;
            }
            code = object.getIntValue("code");
            message = object.getString("message");
        } catch (Exception e) {
            Log.e(TAG, "onResponse: " + e.getMessage());
            onFail(CODE_BAD_REPLY, "服务器返回数据异常");
            return;
        }
        // The handlers run outside the try, so their own exceptions are not taken for a bad reply.
        if (code == 0) {
            onSuccess(response);
        } else {
            onFail(code, message == null ? "" : message);
        }
    }

    /**
     * Network failures and HTTP statuses other than 2xx. The message carries the status between
     * its first and second ':', which screens parse for 401.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e(TAG, "onError: " + (e == null ? "" : e.getMessage()));
    }

    public abstract void onSuccess(String response);

    public abstract void onFail(int code, String message);
}
