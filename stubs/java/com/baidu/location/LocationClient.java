// Replaces the Baidu location SDK's LocationClient: reads Android's last known location
// (LocationManager), treats it as WGS-84, converts it to the option's coordinate type, takes city
// and address from the nearest place of the stand-in's place table and hands the fix to the
// listeners on the main thread. Without a fix it hands over latitude / longitude 0 with
// BDLocation.TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** Shortest repeat of a scan span, as the SDK counts it. */
    private static final int MIN_SCAN_SPAN = 1000;
    private static final int NOTIFY_SPAN = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (!started) {
                return;
            }
            if (option.scanSpan >= MIN_SCAN_SPAN) {
                handler.postDelayed(this, option.scanSpan);
            } else if (option.locationNotify && location.getLocType() == BDLocation.TypeGpsLocation) {
                handler.postDelayed(this, NOTIFY_SPAN);
            }
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /**
     * Starts locating; the first fix follows on the main thread. A started client ignores it.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locateTask);
    }

    /**
     * Stops locating; a fix not yet delivered is dropped.
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location fix = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : providers()) {
                fix = lastKnown(manager, provider);
                if (fix != null) {
                    result.locType = LocationManager.GPS_PROVIDER.equals(provider)
                            ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                    break;
                }
            }
        }
        if (fix == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(fix.getLatitude(), fix.getLongitude())).convert();
        LatLng out;
        if ("bd09ll".equals(option.coorType)) {
            out = bd;
        } else if ("wgs84".equals(option.coorType)) {
            out = new LatLng(fix.getLatitude(), fix.getLongitude());
        } else {
            out = bdToGcj(bd);
        }
        result.latitude = out.latitude;
        result.longitude = out.longitude;
        if (option.isNeedAddress) {
            PoiInfo place = PlaceTable.nearest(bd);
            if (place != null) {
                result.city = place.city;
                result.addrStr = place.address;
            }
        }
        return result;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        switch (option.locationMode) {
            case Device_Sensors:
                providers.add(LocationManager.GPS_PROVIDER);
                break;
            case Battery_Saving:
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
            default:
                if (option.openGps) {
                    providers.add(LocationManager.GPS_PROVIDER);
                }
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
        }
        return providers;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission, or no such provider on this device: no fix from it.
            return null;
        }
    }

    /**
     * BD-09 back to GCJ-02 (the inverse of the converter's last step).
     */
    private static LatLng bdToGcj(LatLng bd) {
        double x = bd.longitude - 0.0065;
        double y = bd.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
