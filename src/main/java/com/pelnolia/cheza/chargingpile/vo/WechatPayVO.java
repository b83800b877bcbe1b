/*
 * Holds the seven string fields of one signed WeChat pay order as plain bean properties, with no
 * logic beyond the null check in each getter.
 */
package com.pelnolia.cheza.chargingpile.vo;

/**
 * A signed WeChat pay order from api/wxpay/recharge. The fields are copied unchanged into the
 * SDK's PayReq. String getters return an empty string for null, so a missing sign reads as "".
 */
public class WechatPayVO {
    /**
     * Each field stays null until its setter runs; the getters turn that null into "" on read but
     * leave the field itself unchanged, so a later set still replaces it.
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The field cannot be called package, which is a reserved word in Java, so this name stands in
     * the class while the getter still returns the same single value.
     */
    private String packageValue;
    private String noncestr;
    /**
     * The timestamp is kept as text, like every other field here, so this class does no number
     * parsing or conversion of it.
     */
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid == null ? "" : appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid == null ? "" : partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid == null ? "" : prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue == null ? "" : packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNoncestr() {
        return noncestr == null ? "" : noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp == null ? "" : timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign == null ? "" : sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
