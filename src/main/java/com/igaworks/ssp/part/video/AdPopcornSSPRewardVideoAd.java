/*
 * Binds the shared video flow of SSPVideoAd to IRewardVideoAdEventCallbackListener, naming the
 * unit "RewardVideo" and loading from AdPopcornSSPURLConfig.REWARD_VIDEO. Load, open, click and
 * close events pass straight to the listener when one is set. Only a play to the end reports the
 * reward, and it also records it in AdInspectorStore.
 */
package com.igaworks.ssp.part.video;

import android.content.Context;

import com.igaworks.ssp.AdInspectorStore;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

/**
 * A reward video: loaded from REWARD_VIDEO, shown full screen; a play to the end earns the reward.
 */
public class AdPopcornSSPRewardVideoAd extends SSPVideoAd {
    /** The network number of the SSP's own ads. */
    private static final int SSP_NETWORK_NO = 0;

    /**
     * Set or replaced at any time; a null listener makes every event a no-op, but the reward is
     * still recorded.
     */
    private IRewardVideoAdEventCallbackListener listener;

    public AdPopcornSSPRewardVideoAd(Context context) {
        super(context);
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    String adUnitName() {
        return "RewardVideo";
    }

    @Override
    String url() {
        return AdPopcornSSPURLConfig.REWARD_VIDEO;
    }

    @Override
    void onLoaded() {
        if (listener != null) {
            listener.OnRewardVideoAdLoaded();
        }
    }

    @Override
    void onLoadFailed(SSPErrorCode error) {
        if (listener != null) {
            listener.OnRewardVideoAdLoadFailed(error);
        }
    }

    @Override
    void onOpened() {
        if (listener != null) {
            listener.OnRewardVideoAdOpened();
        }
    }

    @Override
    void onOpenFailed() {
        if (listener != null) {
            listener.OnRewardVideoAdOpenFalied();
        }
    }

    @Override
    void onClicked() {
        if (listener != null) {
            listener.OnRewardVideoAdClicked();
        }
    }

    /**
     * Runs from the VideoView's completion listener that SSPVideoAd installs, while the dialog may
     * still be open.
     */
    @Override
    void onPlayCompleted() {
        // Logged under the placement id even with no listener; the Ad Inspector shows it as
        // "Reward video completed" in that placement's log.
        AdInspectorStore.getInstance().recordRewardEvent(placementId);
        if (listener != null) {
            // Ads from this loader always report network 0 and completed true, since this hook
            // fires only when playback reaches the end.
            listener.OnRewardVideoPlayCompleted(SSP_NETWORK_NO, true);
        }
    }

    @Override
    void onClosed() {
        if (listener != null) {
            listener.OnRewardVideoAdClosed();
        }
    }
}
