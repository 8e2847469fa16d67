// Stand-in for the Facebook SDK's FacebookException (its services cannot be reached from here).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
