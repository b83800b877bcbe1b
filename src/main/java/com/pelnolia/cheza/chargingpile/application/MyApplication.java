package com.pelnolia.cheza.chargingpile.application;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide state: the open screens, the last location fix (point, address, city) and the
 * four filter choices of the filter screen, which last while the process lives.
 */
public class MyApplication extends Application {
    private static MyApplication app;
    /**
     * Set to 1 by the splash screen once the app has started.
     */
    public static int CODE = 0;
    /**
     * Screens add themselves in onCreate.
     */
    public List<Activity> activityList = new ArrayList<>();

    /**
     * Last fix in Baidu coordinates. It stays (0, 0) until the map has located the user.
     */
    private LatLng latLng = new LatLng(0, 0);
    private String addStr = "";
    private String city = "";

    /**
     * Filter choices, see SelecteActivity: city 0..5, range 0/1/5/10/100 km, free switch 0/1,
     * money 0 none, 1 charged, 2 free.
     */
    private int cityStatus = 0;
    private int fanweiStatus = 0;
    private int freeStatus = 0;
    private int moneyStatus = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static MyApplication getApp() {
        return app;
    }

    /**
     * Finishes every open screen whose simple class name is the given one, e.g.
     * "RechargeActivity".
     */
    public void finishActivity(String activityName) {
        for (Activity activity : activityList) {
            if (activity.getClass().getSimpleName().equals(activityName) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddStr() {
        return addStr == null ? "" : addStr;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityStatus() {
        return cityStatus;
    }

    public void setCityStatus(int cityStatus) {
        this.cityStatus = cityStatus;
    }

    public int getFanweiStatus() {
        return fanweiStatus;
    }

    public void setFanweiStatus(int fanweiStatus) {
        this.fanweiStatus = fanweiStatus;
    }

    public int getFreeStatus() {
        return freeStatus;
    }

    public void setFreeStatus(int freeStatus) {
        this.freeStatus = freeStatus;
    }

    public int getMoneyStatus() {
        return moneyStatus;
    }

    public void setMoneyStatus(int moneyStatus) {
        this.moneyStatus = moneyStatus;
    }
}
