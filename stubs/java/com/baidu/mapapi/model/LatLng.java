// Replaces the Baidu map SDK's LatLng (com.baidu.mapapi.model): one point in degrees, in whatever
// coordinate system its maker used (the app keeps bd09ll points on the map).
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
