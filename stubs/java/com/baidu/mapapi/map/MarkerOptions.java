// Replaces the Baidu map SDK's MarkerOptions: what BaiduMap.addOverlay makes a marker from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    /** The SDK's default period. */
    int period = 20;
    /** Share of the icon's width / height left of / above the point. */
    float anchorX;
    float anchorY;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }
}
