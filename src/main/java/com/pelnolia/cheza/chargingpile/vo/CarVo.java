/*
 * Holds one CarInfo reference through a getter and setter, null until set.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class CarVo {
    private CarInfo car;

    public CarInfo getCar() {
        return car;
    }

    public void setCar(CarInfo car) {
        this.car = car;
    }
}
