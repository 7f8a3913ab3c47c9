// Stand-in for Adobe AIR's com.adobe.fre.FREExtension (the AIR runtime can't be had here).
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
