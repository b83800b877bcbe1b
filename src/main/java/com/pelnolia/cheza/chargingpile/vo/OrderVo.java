/*
 * Wraps one OrderInfo under the property name orderInfoPage, null until set.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class OrderVo {
    private OrderInfo orderInfoPage;

    public OrderInfo getOrderInfoPage() {
        return orderInfoPage;
    }

    public void setOrderInfoPage(OrderInfo orderInfoPage) {
        this.orderInfoPage = orderInfoPage;
    }
}
