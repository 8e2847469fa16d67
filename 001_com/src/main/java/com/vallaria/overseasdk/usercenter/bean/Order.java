/*
 * Value for one recharge record, fixed at construction: order number, payment status, payment
 * method and amount. All four are kept as strings exactly as given, so any parsing or formatting
 * of the amount or status happens in the code that displays them.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;

/**充值订单*/
public class Order implements Serializable {

    private String orderNum;
    private String paymentStatus;
    private String paymentMethod;
    private String rechargeAmount;

    public Order(String orderNum, String paymentStatus, String paymentMethod, String rechargeAmount) {
        this.orderNum = orderNum;
        this.paymentStatus = paymentStatus;
        this.paymentMethod = paymentMethod;
        this.rechargeAmount = rechargeAmount;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }
}
