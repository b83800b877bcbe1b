// Replaces the Permissions4M library (com.joker.api): the entry point of runtime permission requests.
package com.joker.api;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.joker.api.wrapper.AnnotationWrapper;

/**
 * Starts a request for an Activity or a support Fragment and takes back Android's answer. The
 * outcome goes to the owner's annotated methods through its ClassName$$PermissionsProxy.
 */
public class Permissions4M {
    /** requestPageType: the settings page of this app (the default). */
    public static final int PAGE_APP_DETAILS = 0;
    /** requestPageType: the main settings page. */
    public static final int PAGE_SETTINGS = 1;

    public static AnnotationWrapper get(Activity activity) {
        return new AnnotationWrapper(activity);
    }

    public static AnnotationWrapper get(Fragment fragment) {
        return new AnnotationWrapper(fragment);
    }

    /**
     * Asks for one permission under a request code for an Activity or a support Fragment. The
     * proxies pass "null" as the permission when none is left to ask, and then nothing is asked.
     */
    public static void requestPermission(Object owner, String permission, int requestCode) {
        if (permission == null || permission.equals("null")) {
            return;
        }
        AnnotationWrapper wrapper;
        if (owner instanceof Activity) {
            wrapper = new AnnotationWrapper((Activity) owner);
        } else if (owner instanceof Fragment) {
            wrapper = new AnnotationWrapper((Fragment) owner);
        } else {
            throw new IllegalArgumentException("owner must be an Activity or a support Fragment");
        }
        wrapper.requestPermissions(permission).requestCodes(requestCode).request();
    }

    /**
     * To be called from the owner's onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(Object owner, int requestCode, int[] grantResults) {
        AnnotationWrapper.dispatchResult(owner, requestCode, grantResults);
    }
}
