// Replaces the Baidu map SDK's BaiduMap: the state of one TextureMapView (centre and zoom,
// markers, my-location dot, listeners). Status changes asked by the app apply at once and are
// reported to the status listener on the main thread; taps come from the view.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final TextureMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    // The SDK opens on central Beijing at zoom 12.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private float maxZoom = 21f;
    private float minZoom = 4f;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private Point compassPosition;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    /**
     * Limits the zoom level. The current zoom is brought inside.
     */
    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        status = clamp(status);
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /**
     * The callback runs on the main thread once the view has been laid out with a size (at once
     * after this call when that has already happened).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    /**
     * Centre of the compass in view pixels.
     */
    public void setCompassPosition(Point point) {
        compassPosition = point;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    /**
     * The app's configuration asks for the plain dot, which the view always draws.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    /**
     * Moves the map at once.
     */
    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    /**
     * Moves the map at once (the stand-in draws no tween).
     */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Removes every marker; the my-location dot stays.
     */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /**
     * The projection of the current centre and zoom over the view's current size.
     */
    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    // ---- for TextureMapView ----

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    MyLocationData myLocationShown() {
        return myLocationEnabled ? myLocationData : null;
    }

    Point compassPosition() {
        return compassPosition;
    }

    void onLaidOut() {
        if (loaded) {
            return;
        }
        loaded = true;
        postLoaded();
    }

    /**
     * A tap at a view pixel: the topmost marker whose icon holds it goes to the marker listener,
     * else the point under it to the map-click listener.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.contains(projection, x, y)) {
                markerClickListener.onMarkerClick(marker);
                return;
            }
        }
        mapClickListener.onMapClick(projection.fromScreen(x, y));
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        markers.clear();
        markerClickListener = null;
        mapClickListener = null;
        statusChangeListener = null;
        loadedCallback = null;
        myLocationData = null;
    }

    /**
     * The zoom buttons: one level in or out around the centre.
     */
    void zoomBy(float delta) {
        moveTo(MapStatusUpdateFactory.newMapStatus(new MapStatus(status.target, status.zoom + delta)));
    }

    private void moveTo(MapStatusUpdate update) {
        status = clamp(update.applyTo(status));
        view.invalidate();
        final MapStatus moved = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener == null) {
                    return;
                }
                listener.onMapStatusChangeStart(moved);
                // 3: the SDK's reason for a move the app made
                listener.onMapStatusChangeStart(moved, 3);
                listener.onMapStatusChange(moved);
                listener.onMapStatusChangeFinish(moved);
            }
        });
    }

    private MapStatus clamp(MapStatus s) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, s.zoom));
        return zoom == s.zoom ? s : new MapStatus(s.target, zoom);
    }

    private void postLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadedCallback.onMapLoaded();
            }
        });
    }
}
