// Replaces the Baidu location SDK's LocationClient: reads Android's last known location
// (LocationManager, GPS first when the option opens it, then the network), treats it as WGS-84,
// converts it to bd09ll when the option asks for that type, takes city and address from the
// nearest place of the stand-in's place table when the option asks for the address, and hands the
// fix to the listeners on the main thread, one fix per start. Without a fix it hands over
// latitude / longitude 0.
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
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Starts locating; the fix follows on the main thread.
     */
    public void start() {
        handler.post(locateTask);
    }

    /**
     * Stops locating; a fix not yet delivered is dropped.
     */
    public void stop() {
        handler.removeCallbacks(locateTask);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = option.openGps ? lastKnown(manager, LocationManager.GPS_PROVIDER) : null;
        if (fix == null) {
            fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            return result;
        }
        LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
        LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        if ("bd09ll".equals(option.coorType)) {
            point = bd;
        }
        result.latitude = point.latitude;
        result.longitude = point.longitude;
        if (option.isNeedAddress) {
            PoiInfo place = PlaceTable.nearest(bd);
            result.city = place.city;
            result.addrStr = place.address;
        }
        return result;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission, or no such provider on this device: no fix from it.
            return null;
        }
    }
}
