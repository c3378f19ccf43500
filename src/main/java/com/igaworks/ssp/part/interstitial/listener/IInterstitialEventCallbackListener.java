package com.igaworks.ssp.part.interstitial.listener;

import com.igaworks.ssp.SSPErrorCode;

/**
 * Events of an AdPopcornSSPInterstitialAd, called on the main looper.
 */
public interface IInterstitialEventCallbackListener {
    void OnInterstitialLoaded();

    void OnInterstitialOpened();

    void OnInterstitialReceiveFailed(SSPErrorCode code);

    /**
     * @param leavingCode AdPopcornSSPInterstitialAd.CLOSE_BUTTON or BACK_KEY
     */
    void OnInterstitialClosed(int leavingCode);

    void OnInterstitialOpenFailed(SSPErrorCode code);

    void OnInterstitialClicked();
}
