/*
 * Exercises the static Cocos2d-x banner bridge the way a game calls it. Placement and options are
 * set, create puts a container in the activity's content view, loadAd fetches from the local test
 * server, and results come back as calls recorded by Cocos2dxNative. The bridge keeps its banner
 * in a static field, so setUp clears it by reflection and empties the recorded calls; each test
 * then starts with a new instance and no calls. The tests cover the image and background, failure
 * codes, timed refresh with pause and stop, moving the banner, and tapping it.
 */
package com.igaworks.ssp.plugin.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igaworks.ssp.SspTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import cocos2dx.Cocos2dxNative;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPCocos2dxBannerTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();

    @Before
    public void setUp() throws Exception {
        AdPopcornSSPCocos2dx.init(host.activity);
        // The static banner left by an earlier test is set to null, so createInstance below starts
        // from nothing.
        Field banner = AdPopcornSSPCocos2dxBanner.class.getDeclaredField("bannerAd");
        banner.setAccessible(true);
        banner.set(null, null);
        Cocos2dxNative.clear();
        AdPopcornSSPCocos2dxBanner.createInstance();
        AdPopcornSSPCocos2dxBanner.setBannerEventCallbackListener();
    }

    /**
     * Sets the placement, creates the banner with the given size code at position 1, loads, and
     * waits for the one expected callback. The banner view is the first child of the container the
     * bridge added last to the content view.
     */
    private ViewGroup load(String placementId, int size) throws Exception {
        AdPopcornSSPCocos2dxBanner.setPlacementId(placementId);
        AdPopcornSSPCocos2dxBanner.create(size, 1);
        AdPopcornSSPCocos2dxBanner.loadAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 1);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    /**
     * Counts only banner fetches among the server's requests and ignores every other request path.
     */
    private long bannerRequests() {
        return host.server.requests().stream().filter(r -> r.startsWith("/banner?")).count();
    }

    @Test
    public void loadShowsTheServedImageAtTheSizesWidth() throws Exception {
        AdPopcornSSPCocos2dxBanner.setAutoBgColor(true);
        AdPopcornSSPCocos2dxBanner.setBannerAnimType(1);
        // Size code 1 requests a 300x250 banner, as the request check below shows.
        ViewGroup banner = load("banner_300x250", 1);
        assertEquals("[OnBannerAdReceiveSuccess()]", Cocos2dxNative.calls().toString());
        assertTrue(host.server.requests().contains("/banner?app_key=demo-app-key&placement_id=banner_300x250&size=300x250"));
        ImageView image = (ImageView) banner.getChildAt(0);
        // This is the served image's top-left pixel. Comparing it with the shown bitmap's centre
        // (150,125) and with the container's background checks both the image and the automatic
        // background colour.
        int served = BitmapFactory.decodeFile("stubs/ssp-server/data/banner_300x250.png").getPixel(0, 0);
        assertEquals(served, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(150, 125));
        assertEquals(served, ((ColorDrawable) banner.getBackground()).getColor());
        assertTrue(shadowOf(image).getAnimations().get(0) instanceof AlphaAnimation);
        // Layout happens only once the main looper runs. The width is then 300 dp in pixels, for
        // example 600 at density 2.0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Math.round(300 * host.activity.getResources().getDisplayMetrics().density), banner.getWidth());
        SspTestSupport.waitUntil(() -> host.server.trackingHits("impression", "banner_300x250") == 1);
    }

    @Test
    public void failuresReachTheGameWithTheirCode() throws Exception {
        load("no_ad", 0);
        // 5002 is the no-fill code, and it reaches the game together with its message.
        assertEquals("[OnBannerAdReceiveFailed(5002, No ad)]", Cocos2dxNative.calls().toString());

        Cocos2dxNative.clear();
        AdPopcornSSPCocos2dx.gdprConsentAvailable(false);
        AdPopcornSSPCocos2dxBanner.loadAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 1);
        assertEquals("[OnBannerAdReceiveFailed(5008, GDPR consent unavailable)]", Cocos2dxNative.calls().toString());
        // The GDPR failure adds no banner request, so consent is checked before any fetch.
        assertEquals(1, bannerRequests());
    }

    @Test
    public void refreshRunsOnTheTimerUntilPauseOrStop() throws Exception {
        AdPopcornSSPCocos2dxBanner.setRefreshTime(30);
        ViewGroup banner = load("banner_320x50", 0);
        // Idling the main looper for 30 s fires the refresh timer once, which gives a second load
        // and a second callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 2);
        assertEquals(2, bannerRequests());

        // While paused, 60 s of idle time sends nothing. settle gives any request time to arrive
        // before the count.
        AdPopcornSSPCocos2dxBanner.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        SspTestSupport.settle();
        assertEquals(2, bannerRequests());

        // Resuming restarts the timer, so another 30 s brings the third load.
        AdPopcornSSPCocos2dxBanner.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 3);

        // Stopping ends the timer and empties the banner view.
        AdPopcornSSPCocos2dxBanner.stopAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        SspTestSupport.settle();
        assertEquals(3, bannerRequests());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void createAgainMovesTheBannerToTheNewPosition() throws Exception {
        ViewGroup banner = load("banner_320x50", 1);
        // Position 0 moves the same banner view, not a new one, into a container centred at the
        // top.
        AdPopcornSSPCocos2dxBanner.create(0, 0);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        LinearLayout top = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(banner, top.getChildAt(0));
        assertEquals(Gravity.TOP | Gravity.CENTER, top.getGravity());
    }

    @Test
    public void tapOpensTheLandingAndCallsBack() throws Exception {
        ViewGroup banner = load("banner_320x50", 0);
        // Clicking the image opens the landing page with a VIEW intent that has
        // FLAG_ACTIVITY_NEW_TASK set. The click callback follows the load success at index 0.
        banner.getChildAt(0).performClick();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/landing/banner_320x50", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("OnBannerAdClicked()", Cocos2dxNative.calls().get(1));
        SspTestSupport.waitUntil(() -> host.server.trackingHits("click", "banner_320x50") == 1);
    }
}
