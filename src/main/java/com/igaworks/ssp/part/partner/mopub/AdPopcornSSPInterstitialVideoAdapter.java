/*
 * Adapts the AdPopcorn SSP interstitial video ad to MoPub's BaseAd contract. load reads appKey and
 * placementId from the ad data extras, caches them in the adapter configuration and starts an SSP
 * load with this object as the event listener. The SSP callbacks then arrive on the
 * OnInterstitialVideoAd methods, which log each event and pass it to MoPub's load listener while
 * loading and to its interaction listener once shown. show only plays the video when the SSP
 * reports it ready, and onInvalidate destroys it, so show after invalidation takes the failure
 * path. The placement id read during load also serves as the network id in every log line.
 */
package com.igaworks.ssp.part.partner.mopub;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd;
import com.igaworks.ssp.part.video.listener.IInterstitialVideoAdEventCallbackListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CLICKED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;

public class AdPopcornSSPInterstitialVideoAdapter extends BaseAd implements IInterstitialVideoAdEventCallbackListener {

    public AdPopcornSSPInterstitialVideoAdapter() {
        // Runs before load, and the configuration created here is the one that caches the extras
        // on each load.
        MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "AdPopcornSSPInterstitialVideoAdapter create instance");
        adapterConfiguration = new AdpopcornSSPAdapterConfiguration();
    }

    private static final String logTag = AdPopcornSSPInterstitialVideoAdapter.class.getSimpleName();

    private String appKey;
    private String placementId;

    private AdPopcornSSPInterstitialVideoAd videoAd;

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {

        MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "AdPopcornSSPInterstitialVideoAdapter load");
        // Automatic tracking is off, so MoPub only counts an impression or click when
        // OnInterstitialVideoAdOpened or OnInterstitialVideoAdClicked reports it below.
        setAutomaticImpressionAndClickTracking(false);

        final Map<String, String> extras = adData.getExtras();
        // Only an empty map fails here; a map that has keys still goes ahead even if appKey or
        // placementId is absent, and null is then passed to the SSP setters.
        if (!extras.isEmpty()) {
            appKey = extras.get("appKey");
            placementId = extras.get("placementId");

            adapterConfiguration.setCachedInitializationParameters(context, extras);
            videoAd = new AdPopcornSSPInterstitialVideoAd(context);
            videoAd.setPlacementAppKey(appKey);
            videoAd.setPlacementId(placementId);
            // The listener must be registered before loadAd so that the load result reaches
            // OnInterstitialVideoAdLoaded or OnInterstitialVideoAdLoadFailed.
            videoAd.setEventCallbackListener(this);
            videoAd.loadAd();

            MoPubLog.log(getAdNetworkId(), LOAD_ATTEMPTED, logTag);
        } else {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, logTag,
                    "AdPopcornSSPInterstitialVideoAdapter failed to load because no data is provided " +
                            "for the ad request. Make sure your ad unit setup on the " +
                            "MoPub dashboard is correct.");
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed( MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void show() {
        MoPubLog.log(getAdNetworkId(), SHOW_ATTEMPTED, logTag);
        // videoAd is null if load never ran with extras or the ad was invalidated; either case, or
        // an ad that is not yet ready, is reported as AD_SHOW_ERROR.
        if (videoAd != null && videoAd.isReady()) {
            videoAd.showAd();

        } else {
            MoPubLog.log(getAdNetworkId(), SHOW_FAILED, logTag);
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.AD_SHOW_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        // Empty until load sets a placement id, so log calls before that, or after a load whose
        // extras lacked the key, use an empty string.
        return placementId != null ? placementId : "";
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) {
        MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "AdPopcornSSPInterstitialVideoAdapter checkAndInitializeSdk");
        Preconditions.checkNotNull(launcherActivity);
        Preconditions.checkNotNull(adData);

        // Returns false after the null checks; no SDK setup happens here, because load caches the
        // initialization parameters itself.
        return false;
    }

    @Override
    public void OnInterstitialVideoAdLoaded() {
        MoPubLog.log(getAdNetworkId(), LOAD_SUCCESS, logTag);

        if (mLoadListener != null) {
            mLoadListener.onAdLoaded();
        }
    }

    @Override
    public void OnInterstitialVideoAdLoadFailed(SSPErrorCode asgErrorCode) {
        MoPubLog.log(getAdNetworkId(),  LOAD_FAILED, logTag);

        if (mLoadListener != null) {
            // Every SSP error code, whatever its value, is reported to MoPub as NO_FILL.
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
        }

    }

    @Override
    public void OnInterstitialVideoAdOpened() {
        MoPubLog.log(getAdNetworkId(), SHOW_SUCCESS, logTag);
        if (mInteractionListener != null) {
            // Shown and impression are reported together because opening the video is the only
            // impression signal this adapter gets.
            mInteractionListener.onAdShown();
            mInteractionListener.onAdImpression();
        }
    }

    @Override
    public void OnInterstitialVideoAdOpenFalied() {
        MoPubLog.log(getAdNetworkId(), SHOW_FAILED, logTag);
        if (mInteractionListener != null) {
            mInteractionListener.onAdFailed(MoPubErrorCode.AD_SHOW_ERROR);
        }
    }

    @Override
    public void OnInterstitialVideoAdClosed() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.DID_DISAPPEAR, logTag);
        if (mInteractionListener != null) {
            mInteractionListener.onAdDismissed();
        }
    }

    @Override
    public void OnInterstitialVideoAdClicked() {
        MoPubLog.log(getAdNetworkId(),  CLICKED, logTag);
        if (mInteractionListener != null) {
            mInteractionListener.onAdClicked();
        }
    }

    @NonNull
    private final AdpopcornSSPAdapterConfiguration adapterConfiguration;


}
