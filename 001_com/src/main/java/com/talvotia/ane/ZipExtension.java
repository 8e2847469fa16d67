/*
 * Extension entry point: createContext ignores the context type, returns a new ZipContext on each
 * call and keeps the latest one in a static field.
 */
package com.talvotia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ZipExtension implements FREExtension {
	private static FREContext _context;

	@Override
	public FREContext createContext(String contextType) {
		_context = new ZipContext();

		return _context;
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
