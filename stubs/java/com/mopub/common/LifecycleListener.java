/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.common;

/** Activity lifecycle events an ad may want; the adapters give none. */
public interface LifecycleListener {
}
