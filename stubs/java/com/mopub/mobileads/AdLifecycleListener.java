/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

/** What MoPub listens to while an ad loads, and while it is shown. */
public interface AdLifecycleListener {
    interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed(MoPubErrorCode errorCode);
    }

    interface InteractionListener {
        void onAdFailed(MoPubErrorCode errorCode);

        void onAdShown();

        void onAdImpression();

        void onAdClicked();

        void onAdDismissed();

        void onAdComplete(MoPubReward reward);
    }
}
