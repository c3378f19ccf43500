/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.common;

public class Preconditions {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
