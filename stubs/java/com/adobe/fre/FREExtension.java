/*
 * Stand-in for the Adobe AIR runtime's FREExtension (not the real AIR SDK): the interface of the
 * class the runtime loads.
 */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
