package com.igaworks.ssp.part.video.listener;

import com.igaworks.ssp.SSPErrorCode;

/**
 * Events of a reward video ad, called on the main looper.
 */
public interface IRewardVideoAdEventCallbackListener {
    void OnRewardVideoAdLoaded();

    void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode);

    void OnRewardVideoAdOpened();

    void OnRewardVideoAdOpenFalied();

    void OnRewardVideoAdClosed();

    /**
     * @param networkNo the network that served the video (0: the SSP itself)
     * @param completed whether the video was played to its end
     */
    void OnRewardVideoPlayCompleted(int networkNo, boolean completed);

    void OnRewardVideoAdClicked();
}
