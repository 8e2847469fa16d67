/*
 * Holds the uid, token and optional display name the server returns after a login. The name stays
 * null when the two-argument constructor is used, and msg can be set but not read here.
 */
package com.vallaria.overseasdk.login.bean;

import java.io.Serializable;

/**
 * 登录成功后服务器返回的账号
 */
public class Account implements Serializable {

    private String uid;
    private String token;
    private String name;
    private String msg;

    public Account(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public Account(String uid, String token, String name) {
        this(uid, token);
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
