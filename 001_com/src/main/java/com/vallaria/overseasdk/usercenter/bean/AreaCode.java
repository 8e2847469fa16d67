/*
 * Holds one country calling-code entry, fixed at construction; the user center casts the fetched
 * area codes to a list of these for the phone-binding dialog.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;

/**国家区号*/
public class AreaCode implements Serializable {

    private String code;
    private String num;
    private String name;

    public AreaCode(String code, String num, String name) {
        this.code = code;
        this.num = num;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }
}
