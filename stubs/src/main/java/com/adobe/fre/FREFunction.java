// Stand-in for Adobe AIR's FREFunction (the AIR runtime is not served here): a function an
// extension context offers to ActionScript.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
