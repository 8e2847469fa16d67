/*
 * Reads an integer login type and asks the handler to log in; -1 selects automatic login.
 */
package com.mc.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SDKLogin implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {

			int loginType = args[0].getAsInt();
			// Echoes the requested type, e.g. "loginType:2", before the login starts.
			context.dispatchStatusEventAsync("loginType", "loginType:" + loginType);
			SDKHandler.getIntance().login(loginType);

		} catch( Exception e) {
			Log.e("RadiumLogin", String.valueOf(e.getMessage()));
			context.dispatchStatusEventAsync("login", e.getMessage());
		}
		return null;
	}
}
