// Replaces the Baidu map SDK's Marker: an icon drawn at a point of the map.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final LatLng position;
    private final int period;
    final BitmapDescriptor icon;
    final float anchorX;
    final float anchorY;

    Marker(MarkerOptions options) {
        this.position = options.position;
        this.period = options.period;
        this.icon = options.icon;
        this.anchorX = options.anchorX;
        this.anchorY = options.anchorY;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Left edge in view pixels of the icon, placed by its anchor at the marker's point.
     */
    float left(Projection projection) {
        return (float) (projection.screenX(position) - anchorX * icon.bitmap.getWidth());
    }

    float top(Projection projection) {
        return (float) (projection.screenY(position) - anchorY * icon.bitmap.getHeight());
    }

    boolean contains(Projection projection, float x, float y) {
        Bitmap bitmap = icon.bitmap;
        float left = left(projection);
        float top = top(projection);
        return x >= left && x <= left + bitmap.getWidth() && y >= top && y <= top + bitmap.getHeight();
    }
}
