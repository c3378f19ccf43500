/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.LifecycleListener;

/**
 * A full-screen ad of a mediated network. MoPub sets the listeners, then calls load and show from
 * this package.
 */
public abstract class BaseAd {
    protected AdLifecycleListener.LoadListener mLoadListener;
    protected AdLifecycleListener.InteractionListener mInteractionListener;
    private boolean automaticImpressionAndClickTracking = true;

    protected abstract void load(Context context, AdData adData);

    protected abstract void show();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();

    public abstract String getAdNetworkId();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData);

    /** false: the adapter reports impressions and clicks itself. */
    protected void setAutomaticImpressionAndClickTracking(boolean automatic) {
        automaticImpressionAndClickTracking = automatic;
    }
}
