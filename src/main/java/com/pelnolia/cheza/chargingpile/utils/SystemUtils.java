/*
 * Reads this app's versionName from PackageManager by its own package name; if that package is not
 * found, an empty string is returned instead of the exception.
 */
package com.pelnolia.cheza.chargingpile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class SystemUtils {

    /**
     * The manifest's versionName.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
