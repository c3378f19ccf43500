/*
 * Serves the AIR "IgawSSP" function. It dispatches on the name in args[0] to the matching static
 * AdPopcornSSP call, reading that call's arguments from args[1] onward. Unknown names are logged,
 * and so is any exception, such as a missing or wrongly typed argument; the error never reaches
 * the caller. The result is always null.
 */
package com.igaworks.ssp.plugin.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.common.util.logging.Logger;

/**
 * "IgawSSP": args[0] names the SDK call (init, setLocation, gdprConsentAvailable, destroy), the
 * rest are its arguments.
 */
public class AdPopcornSSPFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            String name = args[0].getAsString();
            if ("init".equals(name)) {
                // The SDK is initialized with the AIR context's Activity.
                AdPopcornSSP.init(context.getActivity());
            } else if ("setLocation".equals(name)) {
                // args[1] is passed as the first double and args[2] as the second, in that order.
                AdPopcornSSP.setLocation(args[1].getAsDouble(), args[2].getAsDouble());
            } else if ("gdprConsentAvailable".equals(name)) {
                AdPopcornSSP.gdprConsentAvailable(args[1].getAsBool());
            } else if ("destroy".equals(name)) {
                AdPopcornSSP.destroy();
            } else {
                Logger.log(Thread.currentThread(), "IgawSSP: unknown call " + name);
            }
        } catch (Exception e) {
            Logger.log(Thread.currentThread(), "IgawSSP failed: " + e);
        }
        // Every path, failures included, ends here with no value for the AIR side.
        return null;
    }
}
