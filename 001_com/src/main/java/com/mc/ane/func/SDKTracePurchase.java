/*
 * Reads product name, product id, price and currency, then forwards them to purchase tracking
 * between start and end status events.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKTracePurchase implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try
        {

            String productName = args[0].getAsString();
            String productId = args[1].getAsString();
            // The price arrives as a double and is narrowed to float, so 0.99 is held as the
            // nearest float.
            float price = (float) args[2].getAsDouble();
            String currency = args[3].getAsString();

            context.dispatchStatusEventAsync("TracePurchase start", "productName:" + productName + "productId:" + productId + "price:" + price + "currency" + currency);
            SDKHandler.getIntance().trackPurchase(productName, productId, price, currency);
            // Sent only if tracking returned without throwing; otherwise the catch sends an error
            // event instead.
            context.dispatchStatusEventAsync("TracePurchase end", "");
        } catch (Exception e)
        {
            context.dispatchStatusEventAsync("TracePurchase error", e.toString());
        }
        return null;
    }
}
