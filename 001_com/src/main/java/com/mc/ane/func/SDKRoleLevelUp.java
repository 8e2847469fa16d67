/*
 * Reads a server id, a role id and an integer level from three arguments, in that order, and
 * forwards them to the handler's level-up tracking.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKRoleLevelUp implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            String serverId = args[0].getAsString();
            String roleId = args[1].getAsString();
            int level = args[2].getAsInt();

            SDKHandler.getIntance().roleLevelUp(serverId, roleId, level);
        } catch (Exception e) {
            // Errors come back as a status event.
            context.dispatchStatusEventAsync("SDKRoleLevelUp error", e.getMessage());
        }
        return null;
    }
}
