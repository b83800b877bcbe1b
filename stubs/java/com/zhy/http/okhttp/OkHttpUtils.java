// Replaces the okhttputils library (com.zhy.http.okhttp): the entry point of its request builders.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One shared OkHttpClient for the whole app. Requests are sent asynchronously and their callbacks
 * run on the main thread.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Runs the given work on the main thread.
     */
    public void runOnMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

}
