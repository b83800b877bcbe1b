// Replaces the Baidu map SDK's MapStatusUpdateFactory: makes the map status changes the app asks for.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    /**
     * Moves to the status's centre and zoom (either may be unset); null for a null status.
     */
    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        if (mapStatus == null) {
            return null;
        }
        return new MapStatusUpdate(mapStatus.target, mapStatus.zoom);
    }

    /**
     * Moves the centre and keeps the zoom; null for a null point.
     */
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new MapStatusUpdate(latLng, Float.NaN);
    }
}
