/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_INITIALIZATION_SUCCESS, ADAPTER_CONFIGURATION_ERROR, NO_FILL, AD_SHOW_ERROR
}
