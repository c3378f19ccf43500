/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.common;

import android.content.Context;

import java.util.Map;

/** What an adapter tells MoPub about its network, and how MoPub starts that network. */
public abstract class BaseAdapterConfiguration {
    private Map<String, String> cachedInitializationParameters;

    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getMoPubNetworkName();

    public abstract String getNetworkSdkVersion();

    public abstract void initializeNetwork(Context context, Map<String, String> configuration,
                                           OnNetworkInitializationFinishedListener listener);

    /** Keeps the parameters an ad was loaded with, for the network's next start. */
    public void setCachedInitializationParameters(Context context, Map<String, String> parameters) {
        cachedInitializationParameters = parameters;
    }
}
