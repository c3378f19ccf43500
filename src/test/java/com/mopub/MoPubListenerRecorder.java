/*
 * Records each callback an adapter makes into MoPub's listener interfaces as a string of its name
 * and values, and prints it too, so a test can compare the whole sequence with one list. One
 * instance implements the network-init, load, interaction and custom native listener interfaces. A
 * single recorder can therefore be passed as every listener an adapter takes and keeps all the
 * calls in one order.
 */
package com.mopub;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.MoPubReward;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners MoPub hands the adapters, for tests and examples: each call is recorded and printed
 * with its values.
 */
public class MoPubListenerRecorder implements OnNetworkInitializationFinishedListener, AdLifecycleListener.LoadListener,
        AdLifecycleListener.InteractionListener, CustomEventNative.CustomEventNativeListener {
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by onNativeAdLoaded so a test can render and click the ad it received. It stays null
     * until then, and tests poll on that.
     */
    public BaseNativeAd nativeAd;

    private void record(String call) {
        System.out.println("[mopub listener] " + call);
        calls.add(call);
    }

    /**
     * Returns a copy, so a test's snapshot does not change as later callbacks arrive.
     */
    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    @Override
    public void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> clazz, MoPubErrorCode errorCode) {
        // Only the class's simple name is kept, for example AdpopcornSSPAdapterConfiguration.
        record("onNetworkInitializationFinished(" + clazz.getSimpleName() + ", " + errorCode + ")");
    }

    @Override
    public void onAdLoaded() {
        record("onAdLoaded()");
    }

    @Override
    public void onAdLoadFailed(MoPubErrorCode errorCode) {
        record("onAdLoadFailed(" + errorCode + ")");
    }

    @Override
    public void onAdFailed(MoPubErrorCode errorCode) {
        record("onAdFailed(" + errorCode + ")");
    }

    @Override
    public void onAdShown() {
        record("onAdShown()");
    }

    @Override
    public void onAdImpression() {
        record("onAdImpression()");
    }

    @Override
    public void onAdClicked() {
        record("onAdClicked()");
    }

    @Override
    public void onAdDismissed() {
        record("onAdDismissed()");
    }

    @Override
    public void onAdComplete(MoPubReward reward) {
        record("onAdComplete(" + reward + ")");
    }

    @Override
    public void onNativeAdLoaded(BaseNativeAd ad) {
        // The ad must be non-null, because its class name is read for the record.
        nativeAd = ad;
        record("onNativeAdLoaded(" + ad.getClass().getSimpleName() + ")");
    }

    @Override
    public void onNativeAdFailed(NativeErrorCode errorCode) {
        record("onNativeAdFailed(" + errorCode + ")");
    }
}
