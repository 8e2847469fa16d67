/*
 * A lazily created singleton that starts Umeng push and game analytics for an AIR context, then
 * reports the push registration id back to ActionScript once it exists. umengInit enables push and
 * initialises the game agent. It then polls every 300 ms until the push agent is registered and
 * dispatches a "Token" status event at that point. getDeviceInfo is a separate static helper that
 * builds a JSON string with the Wi-Fi MAC and a device id.
 */
package com.pribevik.ane.func;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class UmengMassage {
	
	
	private PushAgent mPushAgent;
	
	public static UmengMassage instance;
	
	public static UmengMassage getintance(){
		if (instance == null) {
			instance = new UmengMassage();
		}
		return instance;
	}
	
	public void umengInit(final FREContext freContext, Boolean isTrueTime) {
		mPushAgent = PushAgent.getInstance(freContext.getActivity());
		mPushAgent.enable();
		mPushAgent.onAppStart();
		
		UMGameAgent.init(freContext.getActivity());
		UMGameAgent.setTraceSleepTime(isTrueTime);
		
		// new Handler() binds to the calling thread's looper, so umengInit must run on a thread
		// that has one; the polling runs on that same thread.
		final Handler handler = new Handler();
		// Poll until the push agent is registered, then report the token
		Runnable update = new Runnable() {
			public void run() {
				if(mPushAgent.isRegistered()){
					updateStatus(freContext);
				}else{
					// Polling has no limit and repeats every 300 ms until registration succeeds.
					handler.postDelayed(this, 300);
				}
			}
		};
		handler.postDelayed(update, 300);
	}
	/**
	 * Sends the push registration id to AIR as a "Token" status event.
	 * 
	 * @param freContext
	 */
	private void updateStatus(FREContext freContext) {
		if (mPushAgent.isRegistered()) {
			freContext.dispatchStatusEventAsync("Token", UmengRegistrar.getRegistrationId(freContext.getActivity()));
		}
	}
	

	public static String getDeviceInfo(Context context, FREContext act) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// The device id falls back from the telephony id, to the MAC, to ANDROID_ID, and the
			// first non-empty value wins. Any exception makes the method return null.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	

}
