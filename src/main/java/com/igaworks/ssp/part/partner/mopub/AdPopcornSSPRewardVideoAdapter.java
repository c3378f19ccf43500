/*
 * Adapts an AdPopcorn SSP reward video ad to MoPub's BaseAd mediation lifecycle. MoPub calls load,
 * which reads appKey and placementId from the ad data extras, caches the extras in the adapter
 * configuration, builds a reward video ad with this adapter as its callback listener, and starts
 * loading it. The SSP callbacks then drive MoPub's load listener (loaded or failed) and
 * interaction listener (shown, impression, clicked, dismissed, reward, failure). show plays the ad
 * only once it exists and reports ready, and onInvalidate destroys it; placementId doubles as the
 * network id written in every log line.
 */
package com.igaworks.ssp.part.partner.mopub;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AdPopcornSSPRewardVideoAdapter extends BaseAd implements IRewardVideoAdEventCallbackListener {
    private static final String logTag = AdPopcornSSPRewardVideoAdapter.class.getSimpleName();

    /**
     * Both come from the "appKey" and "placementId" extras in load; they stay null before load,
     * and a non-empty extras map lacking either key leaves that one null.
     */
    private String appKey, placementId;
    /**
     * A new one is built by each load that has non-empty extras; it is null before that and after
     * onInvalidate, which makes show report a failure.
     */
    private AdPopcornSSPRewardVideoAd rewardVideoAd;

    @NonNull
    private final AdpopcornSSPAdapterConfiguration adapterConfiguration;

    public AdPopcornSSPRewardVideoAdapter() {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "AdPopcornSSPRewardVideoAdapter create instance");
        adapterConfiguration = new AdpopcornSSPAdapterConfiguration();
    }

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "AdPopcornSSPRewardVideoAdapter load");
        // Automatic tracking is off, so impressions and clicks reach MoPub only through
        // OnRewardVideoAdOpened and OnRewardVideoAdClicked below.
        setAutomaticImpressionAndClickTracking(false);
        final Map<String, String> extras = adData.getExtras();

        // With no extras, no ad object is made and the load fails at once with
        // ADAPTER_CONFIGURATION_ERROR.
        if (!extras.isEmpty()) {
            appKey = extras.get("appKey");
            placementId = extras.get("placementId");
            adapterConfiguration.setCachedInitializationParameters(context, extras);

            rewardVideoAd = new AdPopcornSSPRewardVideoAd(context);
            rewardVideoAd.setPlacementAppKey(appKey);
            rewardVideoAd.setPlacementId(placementId);
            // The listener is set before loadAd so that the load result callbacks reach this
            // adapter.
            rewardVideoAd.setRewardVideoAdEventCallbackListener(this);
            rewardVideoAd.loadAd();

            // Only the attempt is logged here; success or failure arrives later through
            // OnRewardVideoAdLoaded or OnRewardVideoAdLoadFailed.
            MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, logTag);
        } else {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, logTag, "AdPopcornSSPRewardVideoAdapter failed to load because no data is provided for the ad request. Make sure your ad unit setup on the MoPub dashboard is correct.");
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }
    }

    @Override
    protected void show() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED, logTag);

        if (rewardVideoAd != null && rewardVideoAd.isReady()) {
            rewardVideoAd.showAd();
        } else {
            MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_FAILED, logTag);
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.AD_SHOW_ERROR);
            }
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // Returning null means MoPub forwards no activity lifecycle events to this adapter.
        return null;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        // Before load sets placementId, log lines carry an empty network id.
        return placementId == null ? "" : placementId;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "AdPopcornSSPRewardVideoAdapter checkAndInitializeSdk");
        Preconditions.checkNotNull(launcherActivity);
        Preconditions.checkNotNull(adData);
        // Checks only that both arguments are non-null and returns false without starting the SDK;
        // AdpopcornSSPAdapterConfiguration.initializeNetwork is where AdPopcornSSP.init is called.
        return false;
    }

    @Override
    public void OnRewardVideoAdLoaded() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.LOAD_SUCCESS, logTag);
        if (mLoadListener != null) {
            mLoadListener.onAdLoaded();
        }
    }

    @Override
    public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.LOAD_FAILED, logTag);
        if (mLoadListener != null) {
            // Every SSP error code is reported to MoPub as NO_FILL; errorCode itself is not
            // inspected.
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void OnRewardVideoAdOpened() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_SUCCESS, logTag);
        if (mInteractionListener != null) {
            // Opening counts as both shown and an impression, since automatic impression tracking
            // was turned off in load.
            mInteractionListener.onAdShown();
            mInteractionListener.onAdImpression();
        }
    }

    @Override
    public void OnRewardVideoAdOpenFalied() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_FAILED, logTag);
        if (mInteractionListener != null) {
            // An open failure is reported with the same AD_SHOW_ERROR that show uses when no ready
            // ad exists.
            mInteractionListener.onAdFailed(MoPubErrorCode.AD_SHOW_ERROR);
        }
    }

    @Override
    public void OnRewardVideoAdClosed() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.DID_DISAPPEAR, logTag);
        if (mInteractionListener != null) {
            mInteractionListener.onAdDismissed();
        }
    }

    @Override
    public void OnRewardVideoPlayCompleted(int networkNo, boolean completed) {
        // SHOULD_REWARD is logged even when completed is false.
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOULD_REWARD, logTag);
        // A reward is granted only for a completed play. It has an empty label and amount 0, and
        // networkNo is ignored.
        if (mInteractionListener != null && completed) {
            mInteractionListener.onAdComplete(MoPubReward.success("", 0));
        }
    }

    @Override
    public void OnRewardVideoAdClicked() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.CLICKED, logTag);
        if (mInteractionListener != null) {
            mInteractionListener.onAdClicked();
        }
    }
}
