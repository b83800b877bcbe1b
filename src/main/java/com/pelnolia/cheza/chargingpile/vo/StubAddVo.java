/*
 * Wraps one StubAddInfo under the property name parkInfoPage, null until set.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class StubAddVo {
    private StubAddInfo parkInfoPage;

    public StubAddInfo getParkInfoPage() {
        return parkInfoPage;
    }

    public void setParkInfoPage(StubAddInfo parkInfoPage) {
        this.parkInfoPage = parkInfoPage;
    }
}
