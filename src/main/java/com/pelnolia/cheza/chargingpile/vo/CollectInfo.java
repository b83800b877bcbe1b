/*
 * Holds one collection entry linking a user id to a park id, with a creation time; the three
 * String getters return an empty string instead of null.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class CollectInfo {
    private String collectionid;
    /**
     * Stored as a raw long that reads 0 until set, which callers cannot tell from a real zero.
     */
    private long creattime;
    private String parkid;
    private String userid;

    public String getCollectionid() {
        return collectionid==null?"":collectionid;
    }

    public void setCollectionid(String collectionid) {
        this.collectionid = collectionid;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public String getParkid() {
        return parkid==null?"":parkid;
    }

    public void setParkid(String parkid) {
        this.parkid = parkid;
    }

    public String getUserid() {
        return userid==null?"":userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
