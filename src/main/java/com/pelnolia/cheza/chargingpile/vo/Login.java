/*
 * Pairs a RigestVo and an AccountVo; both start as null and are set independently, so either may
 * be absent when read.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class Login {

    private RigestVo user;//登录
    private AccountVo account;
    public RigestVo getUser() {
        return user;
    }

    public void setUser(RigestVo user) {
        this.user = user;
    }

    public AccountVo getAccount() {
        return account;
    }

    public void setAccount(AccountVo account) {
        this.account = account;
    }
}
