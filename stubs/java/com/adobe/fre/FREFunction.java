/*
 * Stand-in for the Adobe AIR runtime's FREFunction (not the real AIR SDK).
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
