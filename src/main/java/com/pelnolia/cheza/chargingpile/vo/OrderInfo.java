package com.pelnolia.cheza.chargingpile.vo;

import java.util.List;

/**
 * One page of orders (OrderVo.orderInfoPage). getData returns null when unset.
 */
public class OrderInfo {
    private List<OrderItem> data;

    public List<OrderItem> getData() {
        return data;
    }

    public void setData(List<OrderItem> data) {
        this.data = data;
    }
}
