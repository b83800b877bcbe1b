// Replaces the Permissions4M library (com.joker.api.wrapper): one permission request and the
// proxy interface that maps its outcome to the owner's annotated methods.
package com.joker.api.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Built by Permissions4M.get(..): requestPermissions(..).requestCodes(..), optionally
 * requestPageType(..) and requestOnRationale(), then request().
 * request(): granted already -> granted; Android wants a rationale (and this is not the request
 * that follows one) -> customRationale, or rationale and then ask; else Android asks the user.
 * Android's answer: granted -> granted; denied while a rationale may still be shown -> denied;
 * denied for good -> intent, with an intent to this app's settings page.
 */
public class AnnotationWrapper {

    /**
     * Implemented by ClassName$$PermissionsProxy for each owner class; each method calls the
     * owner's method annotated for that request code.
     */
    public interface PermissionsProxy<T> {
        void granted(T source, int requestCode);

        void denied(T source, int requestCode);

        void rationale(T source, int requestCode);

        /**
         * Returns true when the owner shows its own rationale for this code.
         */
        boolean customRationale(T source, int requestCode);

        void intent(T source, int requestCode, Intent intent);

        void startSyncRequestPermissionsMethod(T source);
    }

    /** The permission of each request waiting for Android's answer, by owner class and code. */
    private static final Map<String, String> PENDING = new HashMap<>();

    private final Object owner;
    private String permission;
    private int requestCode;
    private boolean onRationale;

    public AnnotationWrapper(Activity activity) {
        this.owner = activity;
    }

    public AnnotationWrapper(Fragment fragment) {
        this.owner = fragment;
    }

    /**
     * Marks the request made after the owner's rationale dialog: it asks without checking for a
     * rationale again.
     */
    public AnnotationWrapper requestOnRationale() {
        onRationale = true;
        return this;
    }

    public AnnotationWrapper requestPermissions(String permission) {
        this.permission = permission;
        return this;
    }

    public AnnotationWrapper requestCodes(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Which settings page the intent of a permanent denial opens; the app asks for 0, this app's
     * own settings page, the only one the intent opens.
     */
    public AnnotationWrapper requestPageType(int pageType) {
        return this;
    }

    public void request() {
        Context context = contextOf(owner);
        PermissionsProxy<Object> proxy = proxyOf(owner);
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            proxy.granted(owner, requestCode);
            return;
        }
        if (!onRationale && shouldShowRationale(owner, permission)) {
            if (proxy.customRationale(owner, requestCode)) {
                return;
            }
            proxy.rationale(owner, requestCode);
        }
        synchronized (PENDING) {
            PENDING.put(keyOf(owner, requestCode), permission);
        }
        if (owner instanceof Fragment) {
            ((Fragment) owner).requestPermissions(new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) owner, new String[]{permission}, requestCode);
        }
    }

    /**
     * Hands Android's answer to the owner's proxy, which ignores codes it has no method for.
     * Cancelled requests (no results) are ignored. When the request is not known here (the app
     * was restarted meanwhile) a refusal counts as a plain denial.
     */
    public static void dispatchResult(Object owner, int requestCode, int[] grantResults) {
        String pending;
        synchronized (PENDING) {
            pending = PENDING.remove(keyOf(owner, requestCode));
        }
        if (grantResults.length == 0) {
            return;
        }
        Context context = contextOf(owner);
        PermissionsProxy<Object> proxy = proxyOf(owner);
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            proxy.granted(owner, requestCode);
        } else if (pending == null || shouldShowRationale(owner, pending)) {
            proxy.denied(owner, requestCode);
        } else {
            proxy.intent(owner, requestCode, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)));
        }
    }

    private static String keyOf(Object owner, int requestCode) {
        return owner.getClass().getName() + "#" + requestCode;
    }

    private static Context contextOf(Object owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getActivity();
        }
        return (Activity) owner;
    }

    private static boolean shouldShowRationale(Object owner, String permission) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).shouldShowRequestPermissionRationale(permission);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) owner, permission);
    }

    /**
     * Finds the owner's generated proxy, ClassName$$PermissionsProxy, by reflection.
     */
    @SuppressWarnings("unchecked")
    private static PermissionsProxy<Object> proxyOf(Object owner) {
        String name = owner.getClass().getName() + "$$PermissionsProxy";
        try {
            Class<?> proxyClass = Class.forName(name, true, owner.getClass().getClassLoader());
            return (PermissionsProxy<Object>) proxyClass.newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no permission proxy " + name, e);
        } catch (InstantiationException e) {
            throw new IllegalStateException("cannot create " + name, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
    }
}
