// Replaces the Baidu location SDK's LocationClientOption: how LocationClient locates.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS first (when GPS is open), then the network. */
        Hight_Accuracy,
        /** The network only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    /** "bd09ll", "gcj02" (the default) or "wgs84". */
    String coorType = "gcj02";
    /** 0: one fix per start; 1000 ms or more: a fix every scanSpan ms while started. */
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;
    /** While started, a GPS fix is repeated every second. */
    boolean locationNotify;
    // Kept as set: the stand-in has no location description, POI list, service process, cache
    // or simulated GPS for them to act on.
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    boolean enableSimulateGps;

    public void setLocationMode(LocationMode mode) {
        if (mode != null) {
            this.locationMode = mode;
        }
    }

    public void setCoorType(String coorType) {
        if (coorType != null) {
            this.coorType = coorType.toLowerCase();
        }
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }
}
