package com.talvotia.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/** "get_cpu_num": the number of processors, as an int. */
public class GetCpuNum implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // This counts the processors available to the JVM at this moment, never fewer than 1.
        return FREObject.newObject(Runtime.getRuntime().availableProcessors());
    }
}
