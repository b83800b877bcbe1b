package com.pelnolia.cheza.chargingpile.vo;

/**
 * A station in a paged list (search, more, favourites). Same names as PackInfo. lat and lgt are
 * GPS coordinates. String getters return an empty string for null.
 */
public class StubAddItem {
    private String id;
    private String parkingname;
    private String adress;
    private int freeChargingPilesNum; //空闲
    private int useChargingPilesNum; //使用中的
    /**
     * Prices per kWh of the DC and AC piles, as text.
     */
    private String dCchargingPilePrice;
    private String aCchargingPilePrice;
    private double lat;
    private double lgt;

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParkingname() {
        return parkingname == null ? "" : parkingname;
    }

    public void setParkingname(String parkingname) {
        this.parkingname = parkingname;
    }

    public String getAdress() {
        return adress == null ? "" : adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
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

    public String getdCchargingPilePrice() {
        return dCchargingPilePrice == null ? "" : dCchargingPilePrice;
    }

    public void setdCchargingPilePrice(String dCchargingPilePrice) {
        this.dCchargingPilePrice = dCchargingPilePrice;
    }

    public String getaCchargingPilePrice() {
        return aCchargingPilePrice == null ? "" : aCchargingPilePrice;
    }

    public void setaCchargingPilePrice(String aCchargingPilePrice) {
        this.aCchargingPilePrice = aCchargingPilePrice;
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
}
