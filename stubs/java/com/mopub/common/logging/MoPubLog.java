/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.common.logging;

import java.util.Arrays;

/** Prints each log call: the event, the ad network id when given, and the values. */
public class MoPubLog {
    public enum AdapterLogEvent {
        CUSTOM, CUSTOM_WITH_THROWABLE, LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, SHOW_ATTEMPTED,
        SHOW_SUCCESS, SHOW_FAILED, DID_DISAPPEAR, CLICKED, SHOULD_REWARD
    }

    public static void log(AdapterLogEvent event, Object... args) {
        System.out.println("[mopub log] " + event + " " + Arrays.toString(args));
    }

    public static void log(String adNetworkId, AdapterLogEvent event, Object... args) {
        System.out.println("[mopub log] " + event + " (" + adNetworkId + ") " + Arrays.toString(args));
    }
}
