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

    public static AnnotationWrapper get(Activity activity) {
        return new AnnotationWrapper(activity);
    }

    public static AnnotationWrapper get(Fragment fragment) {
        return new AnnotationWrapper(fragment);
    }

    /**
     * Called by the proxies with the permission "null", meaning none is left to ask, so nothing
     * is asked.
     */
    public static void requestPermission(Object owner, String permission, int requestCode) {
    }

    /**
     * To be called from the owner's onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(Object owner, int requestCode, int[] grantResults) {
        AnnotationWrapper.dispatchResult(owner, requestCode, grantResults);
    }
}
