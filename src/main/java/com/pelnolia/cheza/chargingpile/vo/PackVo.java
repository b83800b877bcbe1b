/*
 * Wraps a list of PackInfo entries; its getter never returns null.
 */
package com.pelnolia.cheza.chargingpile.vo;

import java.util.ArrayList;
import java.util.List;

public class PackVo {
    private List<PackInfo> parkInfo;

    public List<PackInfo> getParkInfo() {
        // The empty list is not stored, so additions to it are lost.
        if (parkInfo==null)return new ArrayList<>();
        return parkInfo;
    }

    public void setParkInfo(List<PackInfo> parkInfo) {
        this.parkInfo = parkInfo;
    }
}
