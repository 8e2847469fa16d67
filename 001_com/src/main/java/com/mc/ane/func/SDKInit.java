/*
 * Reads the language string from the first argument and passes it, with the calling context, to
 * the handler's init, which starts the SDK.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKInit implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {

            String language = args[0].getAsString();

            SDKHandler.getIntance().init(context, language);
        } catch (Exception e) {
            context.dispatchStatusEventAsync("SDKInit调用报错", e.getMessage());
        }
        return null;
    }
}
