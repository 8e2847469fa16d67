/*
 * Maps the four names ActionScript uses for native calls onto handler objects, UnZip and GetImei
 * among them. Each getFunctions call builds a new map with new handlers, so a context never shares
 * the UnZip whose context field it sets. dispose releases nothing.
 */
package com.talvotia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.talvotia.ane.func.CopyTo;
import com.talvotia.ane.func.GetCpuNum;
import com.talvotia.ane.func.GetImei;
import com.talvotia.ane.func.UnZip;

import java.util.HashMap;
import java.util.Map;

public class ZipContext extends FREContext {
	private static final String OUTPUTZIP_FUNCTION_UNZIP = "outputzip_function_unzip";
	private static final String GET_CPU_NUM = "get_cpu_num";
	private static final String COPY_TO = "copy_to";
	private static final String GET_IMEI = "get_imei";

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(OUTPUTZIP_FUNCTION_UNZIP, new UnZip());
		functions.put(GET_CPU_NUM, new GetCpuNum());
		functions.put(COPY_TO, new CopyTo());
		functions.put(GET_IMEI, new GetImei());
		return functions;
	}
}
