/*
 * Checked exception that carries an IabResult; the public constructors build that result from a
 * response code and message, then chain to the private ones.
 */
package com.vallaria.overseasdk.platform.googlepay.util;

/**
 * 特殊的，内购的异常类.
 *  包含一个IabResult.
 */
public final class IabException extends Exception {
    IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    private IabException(IabResult r) {
        this(r, null);
    }

    private IabException(IabResult r, Exception cause) {
        // The result's message becomes the exception message, and the cause may be null.
        super(r.message, cause);
        result = r;
    }
}
