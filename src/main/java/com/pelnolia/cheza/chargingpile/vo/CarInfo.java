package com.pelnolia.cheza.chargingpile.vo;

/**
 * The user's car as given at registration. String getters return an empty string for null.
 */
public class CarInfo {
    private String plateNumber;
    private String carModel;

    public String getPlateNumber() {
        return plateNumber == null ? "" : plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getCarModel() {
        return carModel == null ? "" : carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }
}
