/*
 * Wraps one StubDetailsInfo under the property name parkInfo, null until set.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class StubDtailsVo {
    private StubDetailsInfo parkInfo;

    public StubDetailsInfo getParkInfo() {
        return parkInfo;
    }

    public void setParkInfo(StubDetailsInfo parkInfo) {
        this.parkInfo = parkInfo;
    }
}
