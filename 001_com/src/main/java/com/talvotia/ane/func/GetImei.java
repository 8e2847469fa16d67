/*
 * Returns the telephony service's device ID to ActionScript as a string. Any exception, such as a
 * missing permission or an absent service, sends an error status event, and the call then returns
 * null.
 */
package com.talvotia.ane.func;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetImei implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] args) {
		FREObject frObject = null;
		try {
			TelephonyManager tm = (TelephonyManager) _context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			frObject = FREObject.newObject(imei);
		} catch (Exception e) {
			_context.dispatchStatusEventAsync("出错了", "出错了");
		}
		return frObject;

	}

}
