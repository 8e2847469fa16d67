/*
 * Reads four string arguments in order (server id, server name, role id, role name) and forwards
 * them to the handler's role-creation tracking.
 */
package com.mc.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKCreateRoleEvent implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            String serverId = args[0].getAsString();
            String serverName = args[1].getAsString();
            String roleId = args[2].getAsString();
            String roldName = args[3].getAsString();

            SDKHandler.getIntance().createRoleEvent(serverId, serverName, roleId, roldName);
        } catch (Exception e) {
            context.dispatchStatusEventAsync("SDKCreateRoleEvent error", e.getMessage());
        }
        return null;
    }
}
