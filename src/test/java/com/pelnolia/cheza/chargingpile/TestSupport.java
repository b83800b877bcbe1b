package com.pelnolia.cheza.chargingpile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one stub server for the test run, points the app at it, and waits on the main looper.
 */
public final class TestSupport {
    private static StubServer server;
    private static final AtomicInteger PHONES = new AtomicInteger();
    public static final String PASSWORD = "secret123";
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private TestSupport() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("chargingpile.base.url", server.baseUrl());
        }
        BaseURL.BASE_URL = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** A fresh phone number no test has used. */
    public static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000L);
    }

    /** Calls the stub server directly, as a setup step; params are name, value pairs. */
    public static JSONObject call(String path, String authorization, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server().baseUrl() + path).post(form.build());
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Asks the server for an SMS code and returns it as the phone receives it. */
    public static String smsCode(String phone) {
        call("api/wSmsCode", null, "phone", phone);
        return server().smsSent(phone);
    }

    public static String credentials(String scheme, String phone, String secret) {
        return scheme + " " + Base64.encodeToString((phone + ":" + secret).getBytes(), Base64.NO_WRAP);
    }

    /** Registers a new user on the server, logs in and stores the user as LoginActivity does. */
    public static Login login(Context context) {
        String phone = newPhone();
        String code = smsCode(phone);
        call("oauth/registerToken", credentials("SMS", phone, code), "passWord", PASSWORD,
                "carModel", "Model E", "plateNumber", "京A12345");
        Login login = JSON.parseObject(call("oauth/token", credentials("Basic", phone, PASSWORD)).toJSONString(), Login.class);
        SharePreUtil.setUserInfo(context, login);
        return login;
    }

    /** Creates, starts and resumes the activity as Android would for this intent. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the activity that `from` started last, checking that it is of this type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Hands the result of a finished child back to the parent that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static volatile boolean failing;

    /**
     * While set, every request of the app fails as a dropped connection may: an IOException that
     * carries no message.
     */
    public static void failRequests(boolean fail) throws Exception {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (client.interceptors().isEmpty()) {
            Field field = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            field.set(OkHttpUtils.getInstance(), client.newBuilder().addInterceptor(chain -> {
                if (failing) {
                    throw new IOException();
                }
                return chain.proceed(chain.request());
            }).build());
        }
        failing = fail;
    }

    /** Destroys every activity opened here, so that none stays registered on EventBus. */
    public static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (!OPEN.get(i).get().isDestroyed()) {
                OPEN.get(i).pause().stop().destroy();
            }
        }
        OPEN.clear();
    }
}
