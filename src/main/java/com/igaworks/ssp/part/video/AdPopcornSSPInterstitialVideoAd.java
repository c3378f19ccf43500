/*
 * Binds the shared video flow of SSPVideoAd to IInterstitialVideoAdEventCallbackListener. It names
 * the unit "InterstitialVideo" and reads its URL from AdPopcornSSPURLConfig.INTERSTITIAL_VIDEO.
 * Each hook forwards to one listener method, and a missing listener makes the event a no-op. Play
 * completion is not passed on, so the close is the only end event the host app sees.
 */
package com.igaworks.ssp.part.video;

import android.content.Context;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.part.video.listener.IInterstitialVideoAdEventCallbackListener;

/**
 * An interstitial video: loaded from INTERSTITIAL_VIDEO, shown full screen until closed.
 */
public class AdPopcornSSPInterstitialVideoAd extends SSPVideoAd {
    /**
     * May be set or replaced at any time; each hook reads it when the event fires.
     */
    private IInterstitialVideoAdEventCallbackListener listener;

    public AdPopcornSSPInterstitialVideoAd(Context context) {
        super(context);
    }

    public void setEventCallbackListener(IInterstitialVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Passed to SSPAdLoader.load as the ad unit name on every load.
     */
    @Override
    String adUnitName() {
        return "InterstitialVideo";
    }

    /**
     * Read on each loadAd, so a new value in the static field (as SspTestSupport sets it) takes
     * effect on the next load.
     */
    @Override
    String url() {
        return AdPopcornSSPURLConfig.INTERSTITIAL_VIDEO;
    }

    @Override
    void onLoaded() {
        if (listener != null) {
            listener.OnInterstitialVideoAdLoaded();
        }
    }

    @Override
    void onLoadFailed(SSPErrorCode error) {
        if (listener != null) {
            listener.OnInterstitialVideoAdLoadFailed(error);
        }
    }

    @Override
    void onOpened() {
        if (listener != null) {
            listener.OnInterstitialVideoAdOpened();
        }
    }

    @Override
    void onOpenFailed() {
        if (listener != null) {
            listener.OnInterstitialVideoAdOpenFalied();
        }
    }

    @Override
    void onClicked() {
        if (listener != null) {
            listener.OnInterstitialVideoAdClicked();
        }
    }

    /**
     * Overrides the abstract hook with no event, unlike the reward video, which records and
     * reports the completion.
     */
    @Override
    void onPlayCompleted() {
        // The video stays on screen until it is closed; there is no reward.
    }

    @Override
    void onClosed() {
        if (listener != null) {
            listener.OnInterstitialVideoAdClosed();
        }
    }
}
