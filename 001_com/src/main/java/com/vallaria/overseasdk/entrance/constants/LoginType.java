/*
 * Sign-in channel codes 1 to 5, visitor first; LoginConstant.OAuthType numbers the providers
 * differently, so Facebook is 3 here but 1 there.
 */
package com.vallaria.overseasdk.entrance.constants;

public class LoginType {
    //游客登陆
    public static final int VISITOR_LOGIN=1;
    //Google登陆
    public static final int GOOGLE_LOGIN=2;
    //Facebook登陆
    public static final int FACEBOOK_LOGIN=3;
    //Twitter登陆
    public static final int TWITTER_LOGIN=4;
    //Naver登陆
    public static final int NAVER_LOGIN=5;
}
