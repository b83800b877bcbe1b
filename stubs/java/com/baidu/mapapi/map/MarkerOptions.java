// Replaces the Baidu map SDK's MarkerOptions: what BaiduMap.addOverlay makes a marker from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    /** The SDK's default period. */
    int period = 20;
    /** Share of the icon's width / height left of / above the point; bottom-centre by default. */
    float anchorX = 0.5f;
    float anchorY = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * @throws IllegalArgumentException for a period below 1
     */
    public MarkerOptions period(int period) {
        if (period <= 0) {
            throw new IllegalArgumentException("marker's period must be at least 1");
        }
        this.period = period;
        return this;
    }

    /**
     * Both shares must lie in [0, 1]; otherwise the anchor is left as it was.
     */
    public MarkerOptions anchor(float anchorX, float anchorY) {
        if (anchorX >= 0f && anchorX <= 1f && anchorY >= 0f && anchorY <= 1f) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
        return this;
    }
}
