/*
 * Offers only getters; the user center copies the account id, phone and third-party name directly
 * into its three text views.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;

/**
 * 账号信息；字段名即服务器返回的键名，由UserInfoParser填充
 */
public class UserInfo implements Serializable {

    private String accountId;
    private String phone;
    private String tpName;

    public String getAccountId() {
        return accountId;
    }

    public String getPhone() {
        return phone;
    }

    public String getTpName() {
        return tpName;
    }
}
