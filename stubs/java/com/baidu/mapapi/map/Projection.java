// Replaces the Baidu map SDK's Projection: screen pixels <-> bd09ll by a Web-Mercator projection
// around the map's centre; at zoom z one world is 256 * 2^z px wide.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.worldSize = worldSize(status.zoom);
        this.centreX = lngToX(status.target.longitude, worldSize);
        this.centreY = latToY(status.target.latitude, worldSize);
        this.width = width;
        this.height = height;
    }

    /**
     * The view pixel of the point.
     */
    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(screenX(latLng)), (int) Math.round(screenY(latLng)));
    }

    /**
     * The point under the view pixel.
     */
    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    double screenX(LatLng latLng) {
        return lngToX(latLng.longitude, worldSize) - centreX + width / 2.0;
    }

    double screenY(LatLng latLng) {
        return latToY(latLng.latitude, worldSize) - centreY + height / 2.0;
    }

    LatLng fromScreen(double x, double y) {
        double worldX = centreX + x - width / 2.0;
        double worldY = centreY + y - height / 2.0;
        double n = Math.PI - 2.0 * Math.PI * worldY / worldSize;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        double lng = worldX / worldSize * 360.0 - 180.0;
        return new LatLng(lat, lng);
    }

    /**
     * World x of the view's left edge, for drawing the tile grid.
     */
    double leftWorldX() {
        return centreX - width / 2.0;
    }

    double topWorldY() {
        return centreY - height / 2.0;
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double lngToX(double lng, double worldSize) {
        return (lng + 180.0) / 360.0 * worldSize;
    }

    private static double latToY(double lat, double worldSize) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
