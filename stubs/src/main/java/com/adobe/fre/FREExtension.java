// Stand-in for Adobe AIR's FREExtension (the AIR runtime is not served here): the entry point the
// runtime loads for a native extension.
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String contextType);

    void initialize();

    void dispose();
}
