/*
 * An FRE function that takes one pipe-delimited string from ActionScript, treats the first field
 * as a command, and passes the remaining fields to Umeng analytics. Numbers are parsed with
 * Integer.valueOf and Double.valueOf. Any exception is swallowed, whether from a missing argument,
 * too few fields or a bad number, so a malformed call does nothing. The function returns null to
 * ActionScript in every case.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalysis implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// The bar is escaped because split takes a regex. Trailing empty fields are dropped,
			// so "onEvent|" yields one element and reading arr[1] throws, which the catch below
			// swallows.
			String[] arr = args[0].getAsString().split("\\|");

			String state = arr[0].toString();
			// The commands are tested in separate ifs, but the strings all differ, so at most one
			// branch runs.
			if (state.equals("onActive")) {
				UMGameAgent.onResume(context.getActivity());
			}

			if (state.equals("onDeActive")) {
				UMGameAgent.onPause(context.getActivity());
			}
			if (state.equals("onEvent")) {
				UMGameAgent.onEvent(context.getActivity(), arr[1].toString());
			}

			// Expects "onEventMap|id|k1|v1|k2|v2". If k1 equals k2, the second value replaces the
			// first.
			if (state.equals("onEventMap")) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(arr[2].toString(), arr[3].toString());
				map.put(arr[4].toString(), arr[5].toString());
				UMGameAgent.onEvent(context.getActivity(), arr[1].toString(),
						map);
			}

			// Expects "onEventValue|id|5|k1|v1|k2|v2", where the third field is the integer event
			// value and the two key/value pairs follow it.
			if (state.equals("onEventValue")) {
				Map<String, String> map_value = new HashMap<String, String>();
				map_value.put(arr[3].toString(), arr[4].toString());
				map_value.put(arr[5].toString(), arr[6].toString());

				MobclickAgent.onEventValue(context.getActivity(),
						arr[1].toString(), map_value,
						Integer.valueOf(arr[2].toString()));
			}

			if (state.equals("payDiamond")) {
				UMGameAgent.pay(Double.valueOf(arr[1].toString()),
						Double.valueOf(arr[2].toString()),
						Integer.valueOf(arr[3].toString()));
			}

			if (state.equals("payProp")) {
				UMGameAgent.pay(Double.valueOf(arr[1].toString()),
						arr[2].toString(),
						Integer.valueOf(arr[3].toString()),
						Double.valueOf(arr[4].toString()),
						Integer.valueOf(arr[5].toString()));
			}

			if (state.equals("userId")) {
				UMGameAgent.onProfileSignIn(arr[1].toString());
				// The device-info JSON is built here, but its return value is discarded.
				UmengMassage.getDeviceInfo(context.getActivity(), context);
			}
			if (state.equals("exit")) {
				UMGameAgent.onProfileSignOff();
			}

			if (state.equals("startLevel")) {
				UMGameAgent.startLevel(arr[1].toString());
			}

			if (state.equals("failLevel")) {
				UMGameAgent.failLevel(arr[1].toString());
			}
			if (state.equals("finishLevel")) {
				UMGameAgent.finishLevel(arr[1].toString());
			}
			if (state.equals("buy")) {
				UMGameAgent.buy(arr[1].toString(),
						Integer.valueOf(arr[2].toString()),
						Double.valueOf(arr[3].toString()));

			}
			if (state.equals("use")) {
				UMGameAgent.use(arr[1].toString(),
						Integer.valueOf(arr[2].toString()),
						Double.valueOf(arr[3].toString()));
			}

			if (state.equals("bonusMoney")) {
				UMGameAgent.bonus(Double.valueOf(arr[1].toString()),
						Integer.valueOf(arr[2].toString()));
			}
			if (state.equals("bonusProp")) {
				UMGameAgent.bonus(arr[1].toString(),
						Integer.valueOf(arr[2].toString()),
						Double.valueOf(arr[3].toString()),
						Integer.valueOf(arr[4].toString()));
			}

			if (state.equals("setPlayerLevel")) {
				UMGameAgent
						.setPlayerLevel(Integer.valueOf(arr[1].toString()));
			}

		} catch (Exception e) {
		}

		return null; // we will return Air nothing, so we just return null
						// instead of a FREObject instance
	}

}
