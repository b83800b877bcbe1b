package com.pelnolia.cheza.chargingpile.vo;

/**
 * The account part of a login, as SharePreUtil stores it. balance is in yuan.
 */
public class AccountVo {
    private float balance;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
