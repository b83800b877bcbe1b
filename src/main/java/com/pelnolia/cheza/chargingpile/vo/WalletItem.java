package com.pelnolia.cheza.chargingpile.vo;

/**
 * One account log entry. amount is in yuan, createTime in milliseconds.
 */
public class WalletItem {
    /**
     * 1 charging payment, 2 Alipay recharge, 3 WeChat recharge.
     */
    private int payType;
    private float amount;
    private long createTime;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
