/*
 * Covers the Cocos2d-x reward video bridge from load to close. The static bridge creates an ad,
 * loads it from the test server, and shows it in a dialog holding a VideoView and a close button;
 * each event reaches the game as a recorded call. The tests drive the dialog by hand, by firing
 * the completion listener or pressing back, and then check the exact order of the calls. The last
 * test also uses the SDK's reward video ad directly, to check that destroy clears a loaded ad.
 */
package com.igaworks.ssp.plugin.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cocos2dx.Cocos2dxNative;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPCocos2dxRewardVideoTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();

    @Before
    public void setUp() throws Exception {
        AdPopcornSSPCocos2dx.init(host.activity);
        Cocos2dxNative.clear();
    }

    /**
     * Counts the calls first, so the wait ends on the next callback from this load, whether
     * success or failure, even when earlier calls are already recorded, as after a failed show.
     */
    private void loadThroughBridge(String placementId) throws Exception {
        int before = Cocos2dxNative.calls().size();
        AdPopcornSSPCocos2dxRewardVideo.createInstance();
        AdPopcornSSPCocos2dxRewardVideo.setPlacementId(placementId);
        AdPopcornSSPCocos2dxRewardVideo.setInterstitialEventCallbackListener();
        AdPopcornSSPCocos2dxRewardVideo.loadAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() > before);
    }

    /** The dialog's layout: the video, then the close button. */
    private static ViewGroup shownLayout() {
        // Fails at once if no dialog is showing, so a show that never opened cannot pass here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void rewardVideoPlayedToItsEndGivesTheReward() throws Exception {
        loadThroughBridge("reward_video");
        assertTrue(host.server.requests().contains("/video?app_key=demo-app-key&placement_id=reward_video"));
        AdPopcornSSPCocos2dxRewardVideo.showAd();
        ViewGroup layout = shownLayout();
        VideoView video = (VideoView) layout.getChildAt(0);
        // The player is pointed at the file URL that the test server serves.
        assertEquals(host.server.url("/files/video.mp4"), shadowOf(video).getVideoURIString());

        video.performClick();
        assertEquals("https://example.com/landing/reward_video", shadowOf(host.activity).getNextStartedActivity().getDataString());
        // Completion is fired by hand because Robolectric plays no video. This is what grants the
        // reward, which is reported as network 0, completed true.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        layout.getChildAt(1).performClick();
        // Five calls, one impression and one click must all have arrived, because tracking hits
        // reach the server asynchronously.
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 5
                && host.server.trackingHits("impression", "reward_video") == 1 && host.server.trackingHits("click", "reward_video") == 1);
        assertEquals(Arrays.asList("OnRewardVideoAdLoaded()", "OnRewardVideoAdOpened()", "OnRewardVideoAdClicked()",
                "OnRewardVideoPlayCompleted(0, true)", "OnRewardVideoAdClosed()"), Cocos2dxNative.calls());
    }

    @Test
    public void closedBeforeTheEndGivesNoRewardAndMustBeLoadedAgain() throws Exception {
        loadThroughBridge("reward_video");
        AdPopcornSSPCocos2dxRewardVideo.showAd();
        // Pressing back closes the dialog before completion, so no PlayCompleted call comes before
        // Closed.
        ShadowDialog.getLatestDialog().onBackPressed();
        SspTestSupport.settle();
        // The first show used up the ad, so showing again without a new load fails.
        AdPopcornSSPCocos2dxRewardVideo.showAd();
        assertEquals(Arrays.asList("OnRewardVideoAdLoaded()", "OnRewardVideoAdOpened()", "OnRewardVideoAdClosed()",
                "OnRewardVideoAdOpenFalied()"), Cocos2dxNative.calls());
    }

    @Test
    public void showBeforeLoadOrAfterDestroyFailsAndNoAdFailsToLoad() throws Exception {
        AdPopcornSSPCocos2dxRewardVideo.createInstance();
        AdPopcornSSPCocos2dxRewardVideo.setInterstitialEventCallbackListener();
        // A show with nothing loaded fails at once with an open failure.
        AdPopcornSSPCocos2dxRewardVideo.showAd();
        // no_ad gives the no-fill code 5002 as a load failure.
        loadThroughBridge("no_ad");
        assertEquals(Arrays.asList("OnRewardVideoAdOpenFalied()", "OnRewardVideoAdLoadFailed(5002, No ad)"), Cocos2dxNative.calls());

        final List<String> events = new ArrayList<>();
        AdPopcornSSPRewardVideoAd ad = new AdPopcornSSPRewardVideoAd(host.activity);
        ad.setPlacementId("reward_video");
        ad.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
            public void OnRewardVideoAdLoaded() { events.add("loaded"); }
            public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) { events.add("load failed"); }
            public void OnRewardVideoAdOpened() { events.add("opened"); }
            public void OnRewardVideoAdOpenFalied() { events.add("open failed"); }
            public void OnRewardVideoAdClosed() { events.add("closed"); }
            public void OnRewardVideoPlayCompleted(int networkNo, boolean completed) { events.add("completed"); }
            public void OnRewardVideoAdClicked() { events.add("clicked"); }
        });
        ad.loadAd();
        // Waits until the directly built ad reports ready; destroy must then clear that state.
        SspTestSupport.waitUntil(ad::isReady);
        ad.destroy();
        assertFalse(ad.isReady());
        // After destroy, a show reports only an open failure, and no open, close or other event
        // follows.
        ad.showAd();
        assertEquals(Arrays.asList("loaded", "open failed"), events);
    }
}
