// Replaces the Baidu location SDK's BDLocation: one fix, its kind and, when asked for, its address.
package com.baidu.location;

public class BDLocation {
    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (no provider had a location, or location access was refused). */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    double latitude;
    double longitude;
    int locType = TypeCriteriaException;
    String city;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * The city, or null without a fix or when the option asked for no address.
     */
    public String getCity() {
        return city;
    }

    /**
     * The address, or null without a fix or when the option asked for no address.
     */
    public String getAddrStr() {
        return addrStr;
    }
}
