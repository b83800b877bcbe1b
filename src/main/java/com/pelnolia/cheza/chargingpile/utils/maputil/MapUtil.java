package com.pelnolia.cheza.chargingpile.utils.maputil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a destination to an installed navigation app. Points come in Baidu coordinates (bd09ll),
 * the system the app's map uses; AMap takes GCJ-02, so its points are converted first.
 */
public class MapUtil {
    public static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";
    public static final String PACKAGE_GAODE = "com.autonavi.minimap";

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts driving navigation in Baidu Maps to the given bd09ll point.
     */
    public static void startNaviBaidu(Context context, String lat, String lng) {
        Uri uri = Uri.parse("baidumap://map/navi?location=" + lat + "," + lng
                + "&coord_type=bd09ll&src=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(PACKAGE_BAIDU);
        context.startActivity(intent);
    }

    /**
     * Starts driving navigation in AMap to the given bd09ll point, converted to GCJ-02 (dev=0 tells
     * AMap the point needs no further conversion).
     */
    public static void startNaviGao(Context context, String lat, String lng) {
        double[] gcj = bd09ToGcj02(Double.parseDouble(lat), Double.parseDouble(lng));
        Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + context.getPackageName()
                + "&lat=" + gcj[0] + "&lon=" + gcj[1] + "&dev=0&style=2");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(PACKAGE_GAODE);
        context.startActivity(intent);
    }

    /**
     * Baidu bd09 to GCJ-02 by the published inverse of Baidu's offset.
     *
     * @return {latitude, longitude}
     */
    private static double[] bd09ToGcj02(double bdLat, double bdLng) {
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
