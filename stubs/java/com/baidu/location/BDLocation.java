// Replaces the Baidu location SDK's BDLocation: one fix and, when asked for, its address.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String city;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The city, or null without a fix.
     */
    public String getCity() {
        return city;
    }

    /**
     * The address, or null without a fix.
     */
    public String getAddrStr() {
        return addrStr;
    }
}
