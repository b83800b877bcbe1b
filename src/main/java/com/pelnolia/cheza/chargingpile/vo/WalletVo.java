/*
 * Pairs an AccoutInfo with a WalletInfo held under accountLogPage; both start as null and are set
 * independently, so either may be missing when read.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class WalletVo {
    private AccoutInfo account;
    private WalletInfo accountLogPage;

    public WalletInfo getAccountLogPage() {
        return accountLogPage;
    }

    public void setAccountLogPage(WalletInfo accountLogPage) {
        this.accountLogPage = accountLogPage;
    }

    public AccoutInfo getAccount() {
        return account;
    }

    public void setAccount(AccoutInfo account) {
        this.account = account;
    }
}
