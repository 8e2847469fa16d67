/*
 * Keeps a fixed build version string, which main prints, and reports the device's primary ABI by
 * picking the Build field suited to the SDK level.
 */
package com.bravono.androidkr;

import android.os.Build;

public class GetVersionCode {
	public static String AIR_BUILD_VERSION ="33.0.1.228";
	public static void main(String[] args) {
		System.out.println(AIR_BUILD_VERSION);
	}
	public static String getAbi() {
		// Primary ABI of the device
		String abi = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// SUPPORTED_ABIS is ordered by preference, so index 0 is the ABI the device favours.
			abi = Build.SUPPORTED_ABIS[0];
		} else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){
			abi = Build.CPU_ABI;
		}
		return abi;
	}
}
