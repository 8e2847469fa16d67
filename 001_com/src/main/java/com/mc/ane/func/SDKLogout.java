/*
 * Forwards a logout request to the handler, which needs init to have stored a context first.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKLogout implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        SDKHandler.getIntance().logout();

        return null;
    }
}
