/*
 * Hands the JSON payment string from the first argument to the handler, first echoing it back as
 * an event.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKPay implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {

            String jsonStr = args[0].getAsString();
            context.dispatchStatusEventAsync("支付参数：", jsonStr);
            SDKHandler.getIntance().pay(jsonStr);

        } catch (Exception e) {
            // toString keeps the exception class, e.g. for a bad amount.
            context.dispatchStatusEventAsync("pay error", e.toString());
        }
        return null;
    }
}
