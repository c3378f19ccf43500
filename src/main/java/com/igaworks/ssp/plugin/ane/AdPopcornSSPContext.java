/*
 * Defines an Adobe AIR native extension context whose only function, registered as "IgawSSP", is
 * an AdPopcornSSPFunction; dispose releases nothing.
 */
package com.igaworks.ssp.plugin.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AdPopcornSSPContext extends FREContext {

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("IgawSSP", new AdPopcornSSPFunction());
        return functionMap;
    }


}
