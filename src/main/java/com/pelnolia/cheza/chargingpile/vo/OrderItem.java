/*
 * Carries the values of one order line: pile and park names, user names, start time, energy as a
 * float, profit as text, status flags and counters. Every String getter maps null to an empty
 * string, and numeric fields default to zero. An unset isRun or finish therefore reads as 0, the
 * same as an explicit 0.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class OrderItem {
    private String chargingpilename;
    private String id;
    /**
     * startTime is a raw long with no unit conversion in this class.
     */
    private long startTime;
    private String realname;
    private String parkingname;
    /**
     * Unlike profit, electric is a float, so it may carry float rounding; for example 0.1f is
     * stored as about 0.100000001.
     */
    private float electric;
    private String profit;
    private int isRun;//0正常结束1订单使用中2 异常
    private int chargingpiletype;//充电桩类型

    /**
     * month is an int while frequency is text; setters store either one as given with no range
     * check, so setMonth(13) is kept.
     */
    private int month;
    private String frequency;
    private String username;
    private int finish;//0不需要平台服务1需要平台服务
    private String parkid;
    /**
     * times defaults to 0, and its setter does not check for negative values.
     */
    private int times;
    public String getParkid() {
        return parkid==null?"":parkid;
    }

    public void setParkid(String parkid) {
        this.parkid = parkid;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getChargingpilename() {
        return chargingpilename==null?"":chargingpilename;
    }

    public void setChargingpilename(String chargingpilename) {
        this.chargingpilename = chargingpilename;
    }

    public int getChargingpiletype() {
        return chargingpiletype;
    }

    public void setChargingpiletype(int chargingpiletype) {
        this.chargingpiletype = chargingpiletype;
    }

    public float getElectric() {
        return electric;
    }

    public void setElectric(float electric) {
        this.electric = electric;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getFrequency() {
        return frequency==null?"":frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getId() {
        return id==null?"":id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsRun() {
        return isRun;
    }

    public void setIsRun(int isRun) {
        this.isRun = isRun;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getParkingname() {
        return parkingname==null?"":parkingname;
    }

    public void setParkingname(String parkingname) {
        this.parkingname = parkingname;
    }

    public String getProfit() {
        return profit==null?"":profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getRealname() {
        return realname==null?"":realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getUsername() {
        return username==null?"":username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
