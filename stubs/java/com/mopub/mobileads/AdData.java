/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.mobileads;

import java.util.Map;

/** What MoPub hands an adapter for one load: the ad unit's server extras. */
public class AdData {
    private final Map<String, String> extras;

    public AdData(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
