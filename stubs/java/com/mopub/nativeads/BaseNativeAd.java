/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.nativeads;

import android.view.View;

/** A loaded native ad: MoPub renders it into a view, prepares that view, and destroys it. */
public abstract class BaseNativeAd {
    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener nativeEventListener;

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    public void setNativeEventListener(NativeEventListener listener) {
        nativeEventListener = listener;
    }

    protected void notifyAdImpressed() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    protected void notifyAdClicked() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }
}
