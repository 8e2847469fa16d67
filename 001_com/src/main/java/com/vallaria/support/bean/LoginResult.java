/*
 * Holds the outcome of a login as a serializable value object: the constructor fills the user
 * name, user id and token, the getters and setters read or replace those three, and toString
 * renders every field into one line of text.
 */
package com.vallaria.support.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {

    /**用户id*/
    private String mUserId;

    /**平台类型*/
    private String mLoginType;

    /**时间戳*/
    private Long mTimeStamp;

    /**用户名*/
    private String mUserName;

    private String mIconUrl;

    /**token*/
    private String mToken;

    /**校验码*/
    private String mSinature;

    /**
     * The arguments come as name, then user id, then token, which is not the field order; login
     * type, timestamp, icon URL and signature are left null by this constructor.
     */
    public LoginResult(String name, String userId, String token) {
        this.mUserName = name;
        this.mUserId = userId;
        this.mToken = token;
    }

    /**
     * 获取平台id
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 设置平台id
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * 设置用户名
     */
    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    /**
     * 获取token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        this.mToken = token;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, so a result built only through the constructor shows
        // four null entries.
        return "LoginResult{" +
                "mUserId='" + mUserId + '\'' +
                ", mLoginType='" + mLoginType + '\'' +
                ", mTimeStamp=" + mTimeStamp +
                ", mUserName='" + mUserName + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mSinature='" + mSinature + '\'' +
                '}';
    }

}
