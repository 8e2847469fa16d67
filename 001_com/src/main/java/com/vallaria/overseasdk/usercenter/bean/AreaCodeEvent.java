/*
 * Event posted on the default EventBus carrying the AreaCode picked in AreaCodeDialog;
 * BindPhoneDialog subscribes to it to update its selected code.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;

/**区号选择事件*/
public class AreaCodeEvent implements Serializable {
    private AreaCode areaCode;

    public AreaCodeEvent(AreaCode areaCode) {
        this.areaCode = areaCode;
    }

    public AreaCode getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(AreaCode areaCode) {
        this.areaCode = areaCode;
    }

    @Override
    public String toString() {
        return "AreaCodeEvent{" +
                "areaCode=" + areaCode +
                '}';
    }
}
