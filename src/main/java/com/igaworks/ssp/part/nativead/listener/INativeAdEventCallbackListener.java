package com.igaworks.ssp.part.nativead.listener;

import com.igaworks.ssp.SSPErrorCode;

/**
 * Events of a native ad, called on the main looper.
 */
public interface INativeAdEventCallbackListener {
    void onNativeAdLoadSuccess();

    void onNativeAdLoadFailed(SSPErrorCode errorCode);

    void onImpression();

    void onClicked();
}
