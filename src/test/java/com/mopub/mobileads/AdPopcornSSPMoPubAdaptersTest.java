/*
 * Drives the MoPub adapters the way MoPub calls them. The listener fields are set on the BaseAd,
 * load gets an AdData built from server extras holding the app key and placement id, and then show
 * is called. The shared recorder receives every load, show and interaction callback, so each test
 * compares the full sequence. The configuration tests check the version strings and that network
 * initialization reports success.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPInterstitialVideoAdapter;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPRewardVideoAdapter;
import com.igaworks.ssp.part.partner.mopub.AdpopcornSSPAdapterConfiguration;
import com.mopub.MoPubListenerRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The MoPub partner adapters for the configuration and the video ads, driven as MoPub drives them. */
@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPMoPubAdaptersTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();
    private final MoPubListenerRecorder mopub = new MoPubListenerRecorder();

    /**
     * Both listeners point at the same recorder, so load and interaction callbacks share one
     * ordered list. The wait ends at the first callback of any kind, success or failure.
     */
    private BaseAd loaded(BaseAd adapter, String placementId) throws Exception {
        adapter.mLoadListener = mopub;
        adapter.mInteractionListener = mopub;
        Map<String, String> extras = new HashMap<>();
        extras.put("appKey", SspTestSupport.APP_KEY);
        extras.put("placementId", placementId);
        adapter.load(host.activity, new AdData(extras));
        SspTestSupport.waitUntil(() -> !mopub.calls().isEmpty());
        return adapter;
    }

    /** The shown video dialog's layout: the video, then the close button. */
    private static ViewGroup shownLayout() {
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void configurationVersionsComeFromTheSdkVersion() {
        AdpopcornSSPAdapterConfiguration configuration = new AdpopcornSSPAdapterConfiguration();
        // Adapter version "3.5.21" pairs with network SDK version "352"; both come from the SDK
        // version.
        assertEquals("3.5.21", configuration.getAdapterVersion());
        assertEquals("352", configuration.getNetworkSdkVersion());
    }

    @Test
    public void initializeNetworkInitsTheSdkThenSucceedsAtOnceOnceInitialized() throws Exception {
        AdpopcornSSPAdapterConfiguration configuration = new AdpopcornSSPAdapterConfiguration();
        // This first call starts SDK initialization. When the SDK is ready it has not reported
        // yet; its success shows up only after the main looper runs.
        configuration.initializeNetwork(host.activity, null, mopub);
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(host.activity));
        assertTrue(mopub.calls().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The SDK is now initialized, so this call reports success straight away, which gives two
        // successes in all.
        configuration.initializeNetwork(host.activity, null, mopub);
        String success = "onNetworkInitializationFinished(AdpopcornSSPAdapterConfiguration, ADAPTER_INITIALIZATION_SUCCESS)";
        assertEquals(Arrays.asList(success, success), mopub.calls());
    }

    @Test
    public void interstitialVideoAdapterLoadsShowsAndIsDismissed() throws Exception {
        BaseAd adapter = loaded(new AdPopcornSSPInterstitialVideoAdapter(), "interstitial_video");
        assertTrue(host.server.requests().contains("/interstitial?app_key=demo-app-key&placement_id=interstitial_video"));
        adapter.show();
        // Child 1 of the dialog's layout is the close button, and clicking it dismisses the ad.
        shownLayout().getChildAt(1).performClick();
        SspTestSupport.waitUntil(() -> mopub.calls().size() == 4 && host.server.trackingHits("impression", "interstitial_video") == 1);
        assertEquals(Arrays.asList("onAdLoaded()", "onAdShown()", "onAdImpression()", "onAdDismissed()"), mopub.calls());
    }

    @Test
    public void interstitialVideoAdapterFailsWithEmptyExtrasAndOnShowBeforeLoad() {
        BaseAd adapter = new AdPopcornSSPInterstitialVideoAdapter();
        adapter.mLoadListener = mopub;
        adapter.mInteractionListener = mopub;
        // Without appKey and placementId the load fails at once with a configuration error.
        // Calling show on the unloaded adapter then fails with a show error.
        adapter.load(host.activity, new AdData(Collections.<String, String>emptyMap()));
        adapter.show();
        assertEquals(Arrays.asList("onAdLoadFailed(ADAPTER_CONFIGURATION_ERROR)", "onAdFailed(AD_SHOW_ERROR)"), mopub.calls());
    }

    @Test
    public void rewardVideoAdapterRewardsACompletedPlayAndGivesNoFillForNoAd() throws Exception {
        BaseAd adapter = loaded(new AdPopcornSSPRewardVideoAdapter(), "reward_video");
        adapter.show();
        // Firing completion by hand stands for playing to the end. The reward has success true, an
        // empty label and amount 0.
        shadowOf((VideoView) shownLayout().getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("onAdLoaded()", "onAdShown()", "onAdImpression()",
                "onAdComplete(MoPubReward(success=true, label=\"\", amount=0))"), mopub.calls());

        // The recorder is reused and already holds four calls, so loaded returns at once; that is
        // why the extra wait for a fifth call is needed.
        loaded(new AdPopcornSSPRewardVideoAdapter(), "no_ad");
        SspTestSupport.waitUntil(() -> mopub.calls().size() == 5);
        assertEquals("onAdLoadFailed(NO_FILL)", mopub.calls().get(4));
    }
}
