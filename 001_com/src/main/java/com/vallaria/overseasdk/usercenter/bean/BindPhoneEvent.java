/*
 * Carries a newly bound phone number to EventBus subscribers; the user center copies it into its
 * phone field.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;

/**手机号绑定成功事件*/
public class BindPhoneEvent implements Serializable {

    private String phone;

    public BindPhoneEvent(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
