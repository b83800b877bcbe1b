/*
 * Holds a single RigestVo reference, null until setUser is called.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class Rigest {
    private RigestVo user;

    public RigestVo getUser() {
        return user;
    }

    public void setUser(RigestVo user) {
        this.user = user;
    }
}
