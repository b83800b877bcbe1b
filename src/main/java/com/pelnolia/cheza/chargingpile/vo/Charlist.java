/*
 * Holds one row of aggregated statistics: a text period label and a month, four float amounts, a
 * run flag and a count. The two String getters map null to an empty string, and the numeric fields
 * default to zero.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class Charlist {
 private String ztimes;
    private String month;
    /**
     * Each float amount is stored as given and none is derived from the others here, so sumAmount
     * is not checked against moneyAmount, aliMoneyAmount and wxMoneyAmount.
     */
    private float sumAmount;
    private float moneyAmount;
    private float aliMoneyAmount;
    private float wxMoneyAmount;
    /**
     * isRun and frequency are plain ints whose setters do no range check.
     */
    private int isRun;
    private int frequency;

    public String getZtimes() {
        return ztimes==null?"":ztimes;
    }

    public void setZtimes(String ztimes) {
        this.ztimes = ztimes;
    }

    public String getMonth() {
        return month==null?"":month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public float getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(float sumAmount) {
        this.sumAmount = sumAmount;
    }

    public float getMoneyAmount() {
        return moneyAmount;
    }

    public void setMoneyAmount(float moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public float getAliMoneyAmount() {
        return aliMoneyAmount;
    }

    public void setAliMoneyAmount(float aliMoneyAmount) {
        this.aliMoneyAmount = aliMoneyAmount;
    }

    public float getWxMoneyAmount() {
        return wxMoneyAmount;
    }

    public void setWxMoneyAmount(float wxMoneyAmount) {
        this.wxMoneyAmount = wxMoneyAmount;
    }

    public int getIsRun() {
        return isRun;
    }

    public void setIsRun(int isRun) {
        this.isRun = isRun;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
