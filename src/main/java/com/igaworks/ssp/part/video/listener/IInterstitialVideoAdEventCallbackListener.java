package com.igaworks.ssp.part.video.listener;

import com.igaworks.ssp.SSPErrorCode;

/**
 * Events of an interstitial video ad, called on the main looper.
 */
public interface IInterstitialVideoAdEventCallbackListener {
    void OnInterstitialVideoAdLoaded();

    void OnInterstitialVideoAdLoadFailed(SSPErrorCode errorCode);

    void OnInterstitialVideoAdOpened();

    void OnInterstitialVideoAdOpenFalied();

    void OnInterstitialVideoAdClosed();

    void OnInterstitialVideoAdClicked();
}
