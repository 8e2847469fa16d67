/*
 * Carries one provider-prefixed token string; the user center splits it only at the first colon,
 * so the token part may itself contain colons.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;

/**
 * 第三方账号授权成功事件，内容为 "GOOGLE:"、"FACEBOOK:" 或 "NAVER:" 加授权token
 */
public class BindSocialEvent implements Serializable {

    private String providerAndToken;

    public BindSocialEvent(String providerAndToken) {
        this.providerAndToken = providerAndToken;
    }

    public String getProviderAndToken() {
        return providerAndToken;
    }
}
