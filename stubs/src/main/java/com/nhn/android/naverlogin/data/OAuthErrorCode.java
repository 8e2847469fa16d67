// Stand-in for the Naver login SDK's OAuthErrorCode (not served here): the code the sign-in screen
// failed with.
package com.nhn.android.naverlogin.data;

public class OAuthErrorCode {

    private final String code;

    public OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
