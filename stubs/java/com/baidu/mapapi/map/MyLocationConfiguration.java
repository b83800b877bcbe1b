// Replaces the Baidu map SDK's MyLocationConfiguration: how the my-location dot is shown.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        /** The dot is drawn where the data puts it; the map does not follow it. */
        NORMAL
    }

    public final LocationMode locationMode;
    /** Kept as given; the stand-in's location data carries no direction to turn the dot by. */
    public final boolean enableDirection;
    /** Drawn centred on the location instead of the default dot when not null. */
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
