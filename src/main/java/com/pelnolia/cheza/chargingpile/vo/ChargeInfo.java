/*
 * Carries the values of one charging record as a serializable bean: identifiers, start time, pile
 * type, counters and several text-valued amounts. Every String getter turns a null field into an
 * empty string, so callers reading through getters never get null. The int and long fields start
 * at zero until they are set.
 */
package com.pelnolia.cheza.chargingpile.vo;

import java.io.Serializable;

public class ChargeInfo implements Serializable {
    private String id;
    /**
     * Stored as a raw long with no unit conversion in this class; it reads 0 until setStartTime is
     * called.
     */
    private long startTime;
    private String chargingpileId;
    /**
     * electric, profit, consumption, remaining and duration are kept as text, so any arithmetic on
     * them needs parsing first.
     */
    private String electric;
    private String profit;
    private int  chargingpiletype;

    private String consumption;
    private String remaining;
    private String duration;
    private String deviceid;//充电时的设备号
    private int times;
    private int finish;
    private String userid;
    private int soc;//充电百分比

    public int getSoc() {
        return soc;
    }

    public void setSoc(int soc) {
        // Setters store any value as given, with no range check; for example setSoc(150) is kept
        // as 150.
        this.soc = soc;
    }

    public String getConsumption() {
        // An explicitly empty value and an unset one both come back as an empty string, so callers
        // cannot tell them apart.
        return consumption==null?"": consumption;

    }

    public void setConsumption(String consumption) {

        this.consumption = consumption;
    }

    public String getDuration() {
        return duration==null?"": duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRemaining() {
        return remaining==null?"": remaining;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }

    public String getDeviceid() {
        return deviceid==null?"": deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getChargingpiletype() {
        return chargingpiletype;
    }

    public void setChargingpiletype(int chargingpiletype) {
        this.chargingpiletype = chargingpiletype;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getChargingpileId() {
        return chargingpileId ==null?"": chargingpileId;
    }

    public void setChargingpileId(String chargingpileId) {
        this.chargingpileId = chargingpileId;
    }

    public String getElectric() {
        return electric ==null?"": electric;
    }

    public void setElectric(String electric) {
        this.electric = electric;
    }

    public String getId() {
        return id ==null?"": id ;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfit() {
        return profit ==null?"": profit ;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getUserid() {
        return userid==null?"":userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
