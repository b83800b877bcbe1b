/*
 * Holds the detail values of one park: the same address, name, id, coordinates, fee and pile
 * counts as PackInfo, plus float AC and DC prices, free counts per type and an operation time as
 * text. Only the String getters substitute an empty string for null, and the numbers default to
 * zero.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class StubDetailsInfo {
    private String adress;
    private long createTime;
    private float electricitymoney;
    private int freeChargingPilesNum; //空闲
    private int useChargingPilesNum; //使用中的
    private String id;
    private double lat;
    private double lgt;
    private String parkingname;
    /**
     * Prices are floats here, so an unset price reads as 0.0, the same as a price of zero.
     */
    private float  dCchargingPilePrice;
    private float  aCchargingPilePrice;
    /**
     * The free counts per type are stored separately from freeChargingPilesNum, and nothing here
     * keeps them in step: a total of 5 with type counts of 2 and 2 is accepted as is.
     */
    private int dCfreechargingPilesNum;
    private int aCfreechargingPilesNum;
    /**
     * operationtime is text with no format check; its getter returns an empty string when it is
     * unset.
     */
    private String operationtime;

    public String getOperationtime() {
        return operationtime==null?"":operationtime;
    }

    public void setOperationtime(String operationtime) {
        this.operationtime = operationtime;
    }

    /**
     * The lowercase-d and lowercase-a accessor names match the fields as written; bean tools take
     * the property name from these methods, so renaming them changes it.
     */
    public int getdCfreechargingPilesNum() {
        return dCfreechargingPilesNum;
    }

    public void setdCfreechargingPilesNum(int dCfreechargingPilesNum) {
        this.dCfreechargingPilesNum = dCfreechargingPilesNum;
    }

    public int getaCfreechargingPilesNum() {
        return aCfreechargingPilesNum;
    }

    public void setaCfreechargingPilesNum(int aCfreechargingPilesNum) {
        this.aCfreechargingPilesNum = aCfreechargingPilesNum;
    }

    public float getdCchargingPilePrice() {
        return dCchargingPilePrice;
    }

    public void setdCchargingPilePrice(float dCchargingPilePrice) {
        this.dCchargingPilePrice = dCchargingPilePrice;
    }

    public float getaCchargingPilePrice() {
        return aCchargingPilePrice;
    }

    public void setaCchargingPilePrice(float aCchargingPilePrice) {
        this.aCchargingPilePrice = aCchargingPilePrice;
    }

    public String getAdress() {
        return adress==null?"":adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public float getElectricitymoney() {
        return electricitymoney;
    }

    public void setElectricitymoney(float electricitymoney) {
        this.electricitymoney = electricitymoney;
    }

    public int getFreeChargingPilesNum() {
        return freeChargingPilesNum;
    }

    public void setFreeChargingPilesNum(int freeChargingPilesNum) {
        this.freeChargingPilesNum = freeChargingPilesNum;
    }

    public String getId() {
        return id==null?"":id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLgt() {
        return lgt;
    }

    public void setLgt(double lgt) {
        this.lgt = lgt;
    }

    public String getParkingname() {
        return parkingname==null?"":parkingname;
    }

    public void setParkingname(String parkingname) {
        this.parkingname = parkingname;
    }

    public int getUseChargingPilesNum() {
        return useChargingPilesNum;
    }

    public void setUseChargingPilesNum(int useChargingPilesNum) {
        this.useChargingPilesNum = useChargingPilesNum;
    }
}
