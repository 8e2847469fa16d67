// Stand-in for the Facebook SDK's AccessToken (its services cannot be reached from here): the
// token and user id the sign-in screen's result carried.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
