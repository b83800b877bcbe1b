/*
 * Holds four int filter codes for a park search. Each has a getter and a setter that stores any
 * value unchecked, so setMoneyStatus(5) is kept as 5.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class SelecteVo {
    private int moneyStatus=0; //0  价格由从低到高    1价格从高到低
    private int fanweiStatus=0; //0 20公里   1 50公里   2 100公里    3  200公里
    private int freeStatus=0;  //0默认   1空闲池多的
    /**
     * cityStatus starts at 1 while the other three start at 0, so a new instance carries 1 here
     * and 0 in the others.
     */
    private int cityStatus=1;  //0全国  1同城

    public int getCityStatus() {
        return cityStatus;
    }

    public void setCityStatus(int cityStatus) {
        this.cityStatus = cityStatus;
    }

    public int getMoneyStatus() {
        return moneyStatus;
    }

    public void setMoneyStatus(int moneyStatus) {
        this.moneyStatus = moneyStatus;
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
}
