package com.igaworks.ssp.plugin.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class the AIR runtime loads: it hands out the context that exposes "IgawSSP".
 */
public class AdPopcornSSPExtension implements FREExtension {

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        return new AdPopcornSSPContext();
    }

    @Override
    public void dispose() {
    }
}
