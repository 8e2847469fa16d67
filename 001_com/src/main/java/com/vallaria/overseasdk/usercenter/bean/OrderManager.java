/*
 * Wraps one page of recharge orders together with the count passed alongside; the user center
 * reads the list and substitutes an empty one when none arrives.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;
import java.util.List;

/**一页充值记录及记录总数*/
public class OrderManager implements Serializable {

    private List<Order> orders;
    private int count;

    public OrderManager(List<Order> orders, int count) {
        this.orders = orders;
        this.count = count;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
