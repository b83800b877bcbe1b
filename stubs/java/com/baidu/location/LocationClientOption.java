// Replaces the Baidu location SDK's LocationClientOption: how LocationClient locates. LocationClient
// honours the coordinate type, the GPS switch and the address switch; it always gives one fix per
// start in the one location mode the app asks for, so the other settings have nothing to act on.
package com.baidu.location;

public class LocationClientOption {
    String coorType;
    boolean openGps;
    boolean isNeedAddress;

    public enum LocationMode {
        /** GPS first, then the network. */
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    // The stand-in has no location description, POI list, service process, cache or simulated
    // GPS for the next settings to act on.
    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
