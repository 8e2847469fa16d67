// Stand-in for the Naver login SDK's OAuthLoginState (not served here).
package com.nhn.android.naverlogin;

/**
 * Has no NEED_REFRESH_TOKEN, which the Naver SDK's state also has.
 */
public enum OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    OK
}
