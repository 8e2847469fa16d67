/*
 * The AIR entry point; every createContext call builds a new MachiSDKContext whatever the context
 * type, and the field keeps only the latest one.
 */
package com.mc.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SDKExtension implements FREExtension{
	
	private MachiSDKContext contextAir;

	@Override
	public FREContext createContext(String contextType) {
		contextAir = new MachiSDKContext();  
		return contextAir;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		
	}

}
