package com.pelnolia.cheza.chargingpile.vo;

import java.util.List;

/**
 * One page of the account log (WalletVo.accountLogPage). getData returns null when unset.
 */
public class WalletInfo {
    private List<WalletItem> data;

    public List<WalletItem> getData() {
        return data;
    }

    public void setData(List<WalletItem> data) {
        this.data = data;
    }
}
