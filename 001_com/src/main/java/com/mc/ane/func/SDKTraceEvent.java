/*
 * Forwards one event name string to the handler's event tracking; a failure, such as a missing
 * argument, is returned as a status event.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKTraceEvent implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            String eventName = args[0].getAsString();
            SDKHandler.getIntance().trackEvent(eventName);
        } catch (Exception e) {
            context.dispatchStatusEventAsync("SDKTraceEvent error", e.getMessage());
        }
        return null;
    }
}
