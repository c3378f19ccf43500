/*
 * Plays a Cocos2d-x game that calls the SDK through its static bridge classes under Robolectric,
 * printing each call; the callbacks sent back are read from Cocos2dxNative's call log.
 * NAME_ASCENDING runs part1 to part4 in that order: SDK start and stop, a banner that fills and
 * then a no_ad one, two interstitials (the second carrying an ending text), and a reward video
 * played to its end. Each part calls init itself. Each step waits by counting native callbacks, so
 * the next step runs only after the previous step's callback has arrived.
 */
package com.igaworks.ssp.examples;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dx;
import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dxBanner;
import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dxInterstitial;
import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dxRewardVideo;

import org.junit.Rule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cocos2dx.Cocos2dxNative;

/**
 * The Cocos2d-x host's part, under Robolectric: the calls a game makes through the bridge classes,
 * against the stand-in server, printing each call and each callback; the parts run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Cocos2dxHostExample {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();

    private void print(String line) {
        System.out.println("[cocos2dx game] " + line);
    }

    @Test
    public void part1StartAndStopTheSdk() throws Exception {
        print("AdPopcornSSPCocos2dx.init(activity)");
        AdPopcornSSPCocos2dx.init(host.activity);
        // Init gives no callback to wait on, so the part waits for INIT to reach the test server,
        // then settles so the answer can set isInitialized.
        SspTestSupport.waitUntil(() -> !host.server.requests().isEmpty());
        SspTestSupport.settle();
        print("AdPopcornSSP.isInitialized = " + AdPopcornSSP.isInitialized(host.activity));

        print("AdPopcornSSPCocos2dx.setLocation(37.5665, 126.978)");
        AdPopcornSSPCocos2dx.setLocation(37.5665, 126.978);
        print("AdPopcornSSP.isInitialized = " + AdPopcornSSP.isInitialized(host.activity));

        print("AdPopcornSSPCocos2dx.gdprConsentAvailable(true)");
        AdPopcornSSPCocos2dx.gdprConsentAvailable(true);
        print("AdPopcornSSP.isInitialized = " + AdPopcornSSP.isInitialized(host.activity));

        print("AdPopcornSSPCocos2dx.destroy()");
        AdPopcornSSPCocos2dx.destroy();
        // destroy clears AdPopcornSSP's flag and app key, so this prints false.
        print("AdPopcornSSP.isInitialized = " + AdPopcornSSP.isInitialized(host.activity));
    }

    @Test
    public void part2ShowABanner() throws Exception {
        print("AdPopcornSSPCocos2dx.init(activity)");
        AdPopcornSSPCocos2dx.init(host.activity);
        // The banner needs an accepted key, so this part waits for isInitialized rather than for
        // the request.
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(host.activity));
        print("AdPopcornSSPCocos2dxBanner.createInstance()");
        AdPopcornSSPCocos2dxBanner.createInstance();
        print("AdPopcornSSPCocos2dxBanner.setPlacementId(\"banner_320x50\")");
        AdPopcornSSPCocos2dxBanner.setPlacementId("banner_320x50");
        print("AdPopcornSSPCocos2dxBanner.setBannerEventCallbackListener()");
        AdPopcornSSPCocos2dxBanner.setBannerEventCallbackListener();
        print("AdPopcornSSPCocos2dxBanner.create(0 (320x50), 1 (bottom))");
        // 0 is AdSize.BANNER_320x50.getValue(); 1 is the position the print names.
        AdPopcornSSPCocos2dxBanner.create(0, 1);
        // The count is taken before loading, so any callback logged after this belongs to the
        // load.
        int calls = Cocos2dxNative.calls().size();
        print("AdPopcornSSPCocos2dxBanner.loadAd()");
        AdPopcornSSPCocos2dxBanner.loadAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() > calls);
        SspTestSupport.settle();
        print("AdPopcornSSPCocos2dxBanner.stopAd()");
        AdPopcornSSPCocos2dxBanner.stopAd();

        print("AdPopcornSSPCocos2dxBanner.setPlacementId(\"no_ad\")");
        AdPopcornSSPCocos2dxBanner.setPlacementId("no_ad");
        print("AdPopcornSSPCocos2dxBanner.loadAd()");
        AdPopcornSSPCocos2dxBanner.loadAd();
        // The first wait needed the count above calls, this one above calls + 1. From 0 that means
        // at least 1 and then at least 2: one callback per load.
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() > calls + 1);
    }

    @Test
    public void part3ShowInterstitials() throws Exception {
        print("AdPopcornSSPCocos2dx.init(activity)");
        AdPopcornSSPCocos2dx.init(host.activity);
        // Clearing the log lets the waits below use exact totals. Each step adds one callback,
        // from 1 up to 6: load, show, the Close tap, the second load, the second show, and the
        // back key.
        Cocos2dxNative.clear();
        print("AdPopcornSSPCocos2dxInterstitial.createInstance()");
        AdPopcornSSPCocos2dxInterstitial.createInstance();
        print("AdPopcornSSPCocos2dxInterstitial.setPlacementId(\"interstitial\")");
        AdPopcornSSPCocos2dxInterstitial.setPlacementId("interstitial");
        print("AdPopcornSSPCocos2dxInterstitial.setInterstitialEventCallbackListener()");
        AdPopcornSSPCocos2dxInterstitial.setInterstitialEventCallbackListener();
        print("AdPopcornSSPCocos2dxInterstitial.loadAd()");
        AdPopcornSSPCocos2dxInterstitial.loadAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 1);
        print("AdPopcornSSPCocos2dxInterstitial.showAd()");
        AdPopcornSSPCocos2dxInterstitial.showAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 2);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the string, regardless of case, so the
        // first match is taken as the Close control.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        print("(player taps \"" + ((TextView) found.get(0)).getText() + "\")");
        found.get(0).performClick();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 3);

        // The extras are set before the second load, so the ad shown next is the one expected to
        // display the ending text.
        print("AdPopcornSSPCocos2dxInterstitial.setCustomBooleanExtras(\"isEndingAd\", true)");
        AdPopcornSSPCocos2dxInterstitial.setCustomBooleanExtras("isEndingAd", true);
        print("AdPopcornSSPCocos2dxInterstitial.setCustomStringExtras(\"endingText\", \"Thanks for playing!\")");
        AdPopcornSSPCocos2dxInterstitial.setCustomStringExtras("endingText", "Thanks for playing!");
        print("AdPopcornSSPCocos2dxInterstitial.setCustomStringExtras(\"endingTextColor\", \"#FF8800\")");
        AdPopcornSSPCocos2dxInterstitial.setCustomStringExtras("endingTextColor", "#FF8800");
        print("AdPopcornSSPCocos2dxInterstitial.setCustomIntExtras(\"endingTextGravity\", 1)");
        AdPopcornSSPCocos2dxInterstitial.setCustomIntExtras("endingTextGravity", 1);
        print("AdPopcornSSPCocos2dxInterstitial.loadAd()");
        AdPopcornSSPCocos2dxInterstitial.loadAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 4);
        print("AdPopcornSSPCocos2dxInterstitial.showAd()");
        AdPopcornSSPCocos2dxInterstitial.showAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        found.clear();
        dialog.getWindow().getDecorView().findViewsWithText(found, "Thanks for playing!", View.FIND_VIEWS_WITH_TEXT);
        TextView ending = (TextView) found.get(0);
        // getCurrentTextColor is an ARGB int, so %08X prints the alpha byte too: an opaque #FF8800
        // comes out as FFFF8800.
        print(String.format("(ending text shown: \"%s\", colour #%08X)", ending.getText(), ending.getCurrentTextColor()));
        print("(player presses the back key)");
        // This dialog is left through the back key instead of Close; the sixth callback follows
        // it.
        dialog.onBackPressed();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 6);
    }

    @Test
    public void part4RewardVideo() throws Exception {
        print("AdPopcornSSPCocos2dx.init(activity)");
        AdPopcornSSPCocos2dx.init(host.activity);
        Cocos2dxNative.clear();
        print("AdPopcornSSPCocos2dxRewardVideo.createInstance()");
        AdPopcornSSPCocos2dxRewardVideo.createInstance();
        print("AdPopcornSSPCocos2dxRewardVideo.setPlacementId(\"reward_video\")");
        AdPopcornSSPCocos2dxRewardVideo.setPlacementId("reward_video");
        print("AdPopcornSSPCocos2dxRewardVideo.setInterstitialEventCallbackListener()");
        AdPopcornSSPCocos2dxRewardVideo.setInterstitialEventCallbackListener();
        print("AdPopcornSSPCocos2dxRewardVideo.loadAd()");
        AdPopcornSSPCocos2dxRewardVideo.loadAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 1);
        print("AdPopcornSSPCocos2dxRewardVideo.showAd()");
        AdPopcornSSPCocos2dxRewardVideo.showAd();
        // The dialog's content view holds one layout; its child 0 is the video and child 1 the
        // button tapped below.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog
                .getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) layout.getChildAt(0);
        print("(the player plays " + Shadows.shadowOf(video).getVideoURIString() + " to its end)");
        // Robolectric's shadow keeps the completion listener the player set. Calling it with a
        // null MediaPlayer acts as the video reaching its end without real playback.
        Shadows.shadowOf(video).getOnCompletionListener().onCompletion(null);
        print("(the player taps " + ((Button) layout.getChildAt(1)).getText() + ")");
        layout.getChildAt(1).performClick();
        // The wait ends only once four callbacks in all have been logged since clear().
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 4);
    }
}
