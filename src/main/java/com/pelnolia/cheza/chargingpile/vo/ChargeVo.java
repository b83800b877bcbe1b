/*
 * Wraps one serializable ChargeInfo under the property name leaselog; the field is null until
 * setLeaselog is called.
 */
package com.pelnolia.cheza.chargingpile.vo;

import java.io.Serializable;

public class ChargeVo implements Serializable {
    private ChargeInfo leaselog;

    public ChargeInfo getLeaselog() {
        return leaselog;
    }

    public void setLeaselog(ChargeInfo leaselog) {
        this.leaselog = leaselog;
    }
}
