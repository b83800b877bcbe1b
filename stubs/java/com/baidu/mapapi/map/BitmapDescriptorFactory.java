// Replaces the Baidu map SDK's BitmapDescriptorFactory: marker bitmaps from the app's resources.
// The SDK needs a context before use; here the first TextureMapView made gives it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptorFactory {
    /** Side in dp of a bitmap made from a drawable that has no size of its own. */
    private static final int DEFAULT_SIZE_DP = 24;

    static Context context;

    private BitmapDescriptorFactory() {
    }

    /**
     * The drawable or mipmap resource as a bitmap, at its intrinsic size.
     *
     * @throws IllegalStateException before any map view was made
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        if (context == null) {
            throw new IllegalStateException("no map view has been created yet");
        }
        Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new BitmapDescriptor(((BitmapDrawable) drawable).getBitmap());
        }
        float density = context.getResources().getDisplayMetrics().density;
        int fallback = Math.max(1, Math.round(DEFAULT_SIZE_DP * density));
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDescriptor(bitmap);
    }
}
