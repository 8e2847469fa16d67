/*
 * An AIR native-extension context that exposes nine SDK operations to ActionScript under string
 * names and forwards Android activity events to the SDKHandler singleton. On construction it
 * registers itself with the AIR activity wrapper for both activity results and lifecycle changes,
 * and dispose removes both registrations. Until dispose runs, the context keeps receiving these
 * callbacks. Each forwarded event is also reported to ActionScript as an asynchronous status event
 * whose level is "MachiSDKContext", and is logged under the "system.out" tag.
 */
package com.mc.ane;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.mc.ane.func.SDKCreateRoleEvent;
import com.mc.ane.func.SDKHandler;
import com.mc.ane.func.SDKInit;
import com.mc.ane.func.SDKLogin;
import com.mc.ane.func.SDKLogout;
import com.mc.ane.func.SDKPay;
import com.mc.ane.func.SDKRoleLevelUp;
import com.mc.ane.func.SDKTraceEvent;
import com.mc.ane.func.SDKTracePurchase;
import com.mc.ane.func.SDKUserCenter;

import java.util.HashMap;
import java.util.Map;

public class MachiSDKContext extends FREContext implements
		ActivityResultCallback, StateChangeCallback {

	/**
	 * These values are the names ActionScript uses when it calls into the extension, so renaming
	 * one breaks any caller that still uses the old name.
	 */
	private static final String FUNCTION_LOGIN_OUT = "logout";
	private static final String FUNCTION_TRACE_EVENT = "reportEvent";
	private static final String FUNCTION_TRACE_PURCHASE = "reportPayEvent";
	private static final String FUNCTION_USER_CENTER = "userCenter";
	private static final String FUNCTION_CREATEROLE = "createRoleEvent";
	private static final String FUNCTION_ROLELEVELUP = "roleLevelUp";
	private static final String FUNCTION_INIT = "initSDK";
	private static final String FUNCTION_LOGIN = "login";
	private static final String FUNCTION_PAY = "pay";
	/**
	 * The wrapper is fetched during field initialisation, which runs before the constructor body,
	 * so it is already set when the listeners are added.
	 */
	private AndroidActivityWrapper aaw = AndroidActivityWrapper
			.GetAndroidActivityWrapper();

	/**
	 * Listeners are registered on construction and removed when the context is disposed.
	 */
	public MachiSDKContext() {
		aaw.addActivityResultListener(this);
		aaw.addActivityStateChangeListner(this);
	}

	@Override
	public void dispose() {
		aaw.removeActivityResultListener(this);
		aaw.removeActivityStateChangeListner(this);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map with new function objects is built on each call; the nine keys are distinct,
		// so no entry overwrites another.
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put(FUNCTION_INIT, new SDKInit());
		map.put(FUNCTION_LOGIN, new SDKLogin());
		map.put(FUNCTION_PAY, new SDKPay());
		map.put(FUNCTION_LOGIN_OUT, new SDKLogout());
		map.put(FUNCTION_TRACE_EVENT, new SDKTraceEvent());
		map.put(FUNCTION_TRACE_PURCHASE, new SDKTracePurchase());
		map.put(FUNCTION_USER_CENTER, new SDKUserCenter());
		map.put(FUNCTION_CREATEROLE, new SDKCreateRoleEvent());
		map.put(FUNCTION_ROLELEVELUP, new SDKRoleLevelUp());
		return map;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("system.out","onActivityResult");
		// ActionScript is told of every activity result regardless of request or result code.
		// SDKHandler then receives the raw codes and intent unfiltered.
		dispatchStatusEventAsync("onActivityResult", "MachiSDKContext");
		SDKHandler.getIntance().onActivityResult(this, requestCode, resultCode,data);

	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {

		// Each handled state first dispatches a status event (code is the state name plus a
		// colon), then calls the matching SDKHandler method.
		switch (state) {
		case STARTED:
			dispatchStatusEventAsync("STARTED:", "MachiSDKContext");
			SDKHandler.getIntance().onStart(this);
			Log.d("system.out","STARTED:");
			break;
		case RESUMED:
			dispatchStatusEventAsync("RESUMED:", "MachiSDKContext");
			SDKHandler.getIntance().onResume(this);
			Log.d("system.out","RESUMED:");
			break;
		case PAUSED:
			dispatchStatusEventAsync("PAUSED:", "MachiSDKContext");
			SDKHandler.getIntance().onPause(this);
			Log.d("system.out","PAUSED:");
			break;
		case STOPPED:
			dispatchStatusEventAsync("STOPPED:", "MachiSDKContext");
			SDKHandler.getIntance().onStop(this);
			Log.d("system.out","STOPPED:");
			break;
		// RESTARTED gives the SDK its start callback; RESUMED follows it.
		case RESTARTED:
			dispatchStatusEventAsync("RESTARTED:", "MachiSDKContext");
			SDKHandler.getIntance().onStart(this);
			Log.d("system.out","RESTARTED:");
			break;
		case DESTROYED:
			dispatchStatusEventAsync("DESTROYED:", "MachiSDKContext");
			SDKHandler.getIntance().onDestroy(this);
			Log.d("system.out","DESTROYED:");
			break;
		}

	}

	/**
	 * Configuration changes reach neither SDKHandler nor ActionScript.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){		

	}

}
