/*
 * Holds the values for one park listing: address, name, id, coordinates, creation time, a float
 * electricity fee, free and in-use pile counts, and two prices kept as text. The String getters
 * return an empty string for null, but toString reads the fields directly.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class PackInfo {
    private String adress;
    private long createTime;
    private float electricitymoney;
    private int freeChargingPilesNum; //空闲
    private int useChargingPilesNum; //使用中的
    private String id;
    /**
     * lat and lgt are doubles that default to 0.0, so an unset location reads as the point 0,0 and
     * cannot be told apart from a real one.
     */
    private double lat;
    private double lgt;
    private String parkingname;
    /**
     * The two prices are Strings here, unlike the float prices in StubDetailsInfo, so callers must
     * parse them before comparing or sorting.
     */
    private String dCchargingPilePrice;
    private String  aCchargingPilePrice;

    /**
     * The lowercase-d accessor names match the field as written; bean tools take the property name
     * from these method names, so renaming them changes the property.
     */
    public String getdCchargingPilePrice() {
        return dCchargingPilePrice==null?"":dCchargingPilePrice;
    }

    public void setdCchargingPilePrice(String dCchargingPilePrice) {
        this.dCchargingPilePrice = dCchargingPilePrice;
    }

    public String getaCchargingPilePrice() {
        return aCchargingPilePrice==null?"":aCchargingPilePrice;
    }

    public void setaCchargingPilePrice(String aCchargingPilePrice) {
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

    public int getUseChargingPilesNum() {
        return useChargingPilesNum;
    }

    public void setUseChargingPilesNum(int useChargingPilesNum) {
        this.useChargingPilesNum = useChargingPilesNum;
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

    @Override
    public String toString() {
        // Concatenates the raw fields, so an unset string prints as null rather than the empty
        // string the getters give; the two price fields are not included.
        return "PackInfo{" +
                "adress='" + adress + '\'' +
                ", createTime=" + createTime +
                ", electricitymoney=" + electricitymoney +
                ", freeChargingPilesNum=" + freeChargingPilesNum +
                ", useChargingPilesNum=" + useChargingPilesNum +
                ", id='" + id + '\'' +
                ", lat=" + lat +
                ", lgt=" + lgt +
                ", parkingname='" + parkingname + '\'' +
                '}';
    }
}
