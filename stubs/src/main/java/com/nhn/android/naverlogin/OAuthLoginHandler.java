// Stand-in for the Naver login SDK's OAuthLoginHandler (not served here): told the outcome of the
// sign-in screen.
package com.nhn.android.naverlogin;

/**
 * Extends no class, unlike the Naver SDK's, which extends android.os.Handler.
 */
public abstract class OAuthLoginHandler {

    public abstract void run(boolean success);
}
