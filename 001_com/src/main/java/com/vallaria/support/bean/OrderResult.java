/*
 * Serializable pair of an outTradeNo string and an lk string, both set together by the constructor
 * and each replaceable through its own setter.
 */
package com.vallaria.support.bean;

import java.io.Serializable;

public class OrderResult implements Serializable {

    private String outTradeNo;
    private String lk;

    public OrderResult(String outTradeNo, String lk) {
        this.outTradeNo = outTradeNo;
        this.lk = lk;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getLk() {
        return lk;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    @Override
    public String toString() {
        // The printed label is bean rather than the class name, so the output reads
        // bean{outTradeNo='…', lk='…'}.
        return "bean{" +
                "outTradeNo='" + outTradeNo + '\'' +
                ", lk='" + lk + '\'' +
                '}';
    }
}
