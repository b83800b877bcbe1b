// Replaces the Baidu map SDK's MyLocationConfiguration: how the my-location dot is shown. The app
// asks for the plain dot (NORMAL, no direction, no custom marker), the only one the stand-in draws.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        /** The dot is drawn where the data puts it; the map does not follow it. */
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
