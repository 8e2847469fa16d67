// Stand-in for Umeng push's UMessage (not served here): a push message carrying its custom payload.
package com.umeng.message.entity;

public class UMessage {

    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
