package com.pelnolia.cheza.chargingpile.vo;

import java.util.List;

/**
 * One page of stations (StubAddVo.parkInfoPage). getData returns null when unset.
 */
public class StubAddInfo {
    private List<StubAddItem> data;

    public List<StubAddItem> getData() {
        return data;
    }

    public void setData(List<StubAddItem> data) {
        this.data = data;
    }
}
