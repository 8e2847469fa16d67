/*
 * Holds one purchase that McSdkImpl.pay sends to the server to create an order: amount, product,
 * descriptive texts, extra data, and the player's server and role. Values are set once in the
 * constructor and only read after that. Being Serializable, it can be put in an Intent or a
 * Bundle.
 */
package com.vallaria.overseasdk.entrance.bean;

import java.io.Serializable;

/**
 * 支付参数：金额、商品及角色信息
 */
public class PayParam implements Serializable {

    /**
     * Passed unchanged to createOrder; nothing here checks its range.
     */
    private int amount;
    private String productId;
    private String description;
    private String detail;
    private String extend;
    private String server;
    private String roleId;

    /**
     * Arguments are stored unchecked, so any string may be null; toString then prints it as
     * 'null'.
     */
    public PayParam(int amount, String productId, String description, String detail, String extend,
                    String server, String roleId) {
        this.amount = amount;
        this.productId = productId;
        this.description = description;
        this.detail = detail;
        this.extend = extend;
        this.server = server;
        this.roleId = roleId;
    }

    public int getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtend() {
        return extend;
    }

    public String getServer() {
        return server;
    }

    public String getRoleId() {
        return roleId;
    }

    @Override
    public String toString() {
        return "PayParam{" +
                "amount=" + amount +
                ", productId='" + productId + '\'' +
                ", description='" + description + '\'' +
                ", detail='" + detail + '\'' +
                ", extend='" + extend + '\'' +
                ", server='" + server + '\'' +
                ", roleId='" + roleId + '\'' +
                '}';
    }
}
