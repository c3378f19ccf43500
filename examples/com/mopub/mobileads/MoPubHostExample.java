/*
 * Acts as MoPub would toward this SDK's adapters under Robolectric. It reads the configuration's
 * versions and name and starts the network. It then loads and shows the interstitial video and the
 * reward video, closing each; the reward video is first played to its end. One
 * MoPubListenerRecorder receives every listener call, and each step waits for the recorder's call
 * count to grow before going on. The class sits in MoPub's package so it can set the adapters'
 * listener fields directly.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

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
import java.util.HashMap;
import java.util.Map;

/**
 * MoPub's part for the configuration and the video adapters, under Robolectric against the
 * stand-in server: MoPub (in its own package, as it calls the adapters) starts the network, then
 * loads and shows the interstitial video and the reward video, printing each call it makes and
 * each listener call it gets. The native adapter's part is in com.mopub.nativeads.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubHostExample {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();
    private final MoPubListenerRecorder mopub = new MoPubListenerRecorder();

    private void print(String line) {
        System.out.println("[mopub] " + line);
    }

    /**
     * Sets the recorder as both the load listener and the interaction listener before load, since
     * the adapter reports through those fields. The extras carry the app key and placement id, and
     * show is called only after the load has reported back.
     */
    private void loadAndShow(BaseAd adapter, String placementId) throws Exception {
        int before = mopub.calls().size();
        adapter.mLoadListener = mopub;
        adapter.mInteractionListener = mopub;
        Map<String, String> extras = new HashMap<>();
        extras.put("appKey", SspTestSupport.APP_KEY);
        extras.put("placementId", placementId);
        print(adapter.getClass().getSimpleName() + ".load(activity, " + extras + ")");
        adapter.load(host.activity, new AdData(extras));
        SspTestSupport.waitUntil(() -> mopub.calls().size() > before);
        print(adapter.getClass().getSimpleName() + ".show()");
        adapter.show();
    }

    /** The shown video dialog's layout: the video, then the close button. */
    private static ViewGroup shownLayout() {
        // The dialog's content view wraps one layout; its child 0 is the video and child 1 the
        // close button.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void close() throws Exception {
        int before = mopub.calls().size();
        print("(the user taps Close)");
        shownLayout().getChildAt(1).performClick();
        SspTestSupport.waitUntil(() -> mopub.calls().size() > before);
    }

    @Test
    public void configurationAndVideoAdapters() throws Exception {
        AdpopcornSSPAdapterConfiguration configuration = new AdpopcornSSPAdapterConfiguration();
        print("getAdapterVersion() = " + configuration.getAdapterVersion() + ", getNetworkSdkVersion() = "
                + configuration.getNetworkSdkVersion() + ", getMoPubNetworkName() = " + configuration.getMoPubNetworkName());
        print("AdpopcornSSPAdapterConfiguration.initializeNetwork(activity, null, listener)");
        configuration.initializeNetwork(host.activity, null, mopub);
        // The wait is on the INIT request reaching the server. After settling, one second of
        // virtual time on the main looper runs any work posted with a delay of up to a second.
        SspTestSupport.waitUntil(() -> !host.server.requests().isEmpty());
        SspTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        loadAndShow(new AdPopcornSSPInterstitialVideoAdapter(), "interstitial_video");
        close();

        loadAndShow(new AdPopcornSSPRewardVideoAdapter(), "reward_video");
        VideoView video = (VideoView) shownLayout().getChildAt(0);
        print("(the video " + shadowOf(video).getVideoURIString() + " plays to its end)");
        // Calling the shadow's completion listener with a null MediaPlayer marks the video as
        // played to its end before Close is tapped.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        close();
    }
}
