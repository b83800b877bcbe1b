package com.pelnolia.cheza.chargingpile.vo;

/**
 * The account in an account-log reply (WalletVo.account). balance is in yuan.
 */
public class AccoutInfo {
    private float balance;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
