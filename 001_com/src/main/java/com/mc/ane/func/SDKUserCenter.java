/*
 * Asks the handler to show the user center; a failure, such as init not having run, comes back as
 * a status event.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKUserCenter implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {

            SDKHandler.getIntance().showUserCenter();
        } catch (Exception e) {
            context.dispatchStatusEventAsync("SDKUserCenter error", e.getMessage());
        }
        return null;
    }
}
