/*
 * Language-region tags such as en-US and ko-KR, kept as string constants so callers can pick a
 * language.
 */
package com.vallaria.overseasdk.entrance.constants;

public class Language {
    public static final String ZH_CN="zh-CN";
    public static final String ZH_HK="zh-HK";
    public static final String EN_US="en-US";
    public static final String IN_ID="in-ID";
    public static final String KO_KR="ko-KR";
}
