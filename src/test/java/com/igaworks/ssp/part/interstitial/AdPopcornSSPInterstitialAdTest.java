/*
 * Exercises interstitial ads through the Cocos2dx bridge against the StubSspServer. Cocos2dxNative
 * records each callback as text, and the tests wait on and compare that list. The scenarios are a
 * load, show, tap and close-button close; a show before load and a placement without an ad; and
 * extras that hide the close button, show an ending text and close by the back key. Server
 * tracking hits confirm the impression and the click.
 */
package com.igaworks.ssp.part.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.part.interstitial.view.FitWidthImageView;
import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dx;
import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dxInterstitial;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cocos2dx.Cocos2dxNative;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPInterstitialAdTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();

    @Before
    public void setUp() throws Exception {
        AdPopcornSSPCocos2dx.init(host.activity);
        // Drops callbacks recorded earlier so each test sees only its own.
        Cocos2dxNative.clear();
    }

    /**
     * Sets up the bridge's single interstitial: create the instance, then the placement and the
     * callback listener.
     */
    private void create(String placementId) {
        AdPopcornSSPCocos2dxInterstitial.createInstance();
        AdPopcornSSPCocos2dxInterstitial.setPlacementId(placementId);
        AdPopcornSSPCocos2dxInterstitial.setInterstitialEventCallbackListener();
    }

    private Dialog loadAndShow() throws Exception {
        AdPopcornSSPCocos2dxInterstitial.loadAd();
        // showAd runs only after the load has been reported, since showing earlier fails with
        // 5001.
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().contains("OnInterstitialLoaded()"));
        AdPopcornSSPCocos2dxInterstitial.showAd();
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().contains("OnInterstitialOpened()"));
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Requires the exact class, so a Button never matches a search for TextView, and the first
        // depth-first match wins.
        if (view.getClass() == type) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void loadShowTapAndCloseWithTheButton() throws Exception {
        create("interstitial");
        Dialog dialog = loadAndShow();
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        FitWidthImageView image = find(root, FitWidthImageView.class);
        // Checks a pixel of the shown bitmap against a fixed color, and the root background
        // against black.
        assertEquals(0xFF43A047, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());
        SspTestSupport.waitUntil(() -> host.server.trackingHits("impression", "interstitial") == 1);

        image.performClick();
        // The landing page is started from the Application, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        Intent landing = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/landing/interstitial", landing.getDataString());
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SspTestSupport.waitUntil(() -> host.server.trackingHits("click", "interstitial") == 1);

        Button close = find(root, Button.class);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        SspTestSupport.settle();
        assertFalse(dialog.isShowing());
        // A closed ad is not shown again before another load.
        AdPopcornSSPCocos2dxInterstitial.showAd();
        SspTestSupport.settle();
        // The full callback order, including the close reason CLOSE_BUTTON and the later 5001
        // failure.
        assertEquals("[OnInterstitialLoaded(), OnInterstitialOpened(), OnInterstitialClicked(), "
                + "OnInterstitialClosed(" + AdPopcornSSPInterstitialAd.CLOSE_BUTTON + "), "
                + "OnInterstitialOpenFailed(5001, Ad not loaded)]", Cocos2dxNative.calls().toString());
    }

    @Test
    public void showBeforeLoadAndPlacementWithoutAdFail() throws Exception {
        create("no_ad");
        // Fails at once with 5001, before any load is sent.
        AdPopcornSSPCocos2dxInterstitial.showAd();
        AdPopcornSSPCocos2dxInterstitial.loadAd();
        // Waits for both callbacks: the open failure, then the 5002 load failure for "no_ad".
        SspTestSupport.waitUntil(() -> Cocos2dxNative.calls().size() == 2);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[OnInterstitialOpenFailed(5001, Ad not loaded), OnInterstitialReceiveFailed(5002, No ad)]",
                Cocos2dxNative.calls().toString());
    }

    @Test
    public void extrasHideTheButtonAndShowTheEndingTextClosedWithBackKey() throws Exception {
        create("interstitial");
        // Extras are set before loadAndShow so they apply to this show.
        AdPopcornSSPCocos2dxInterstitial.setCustomBooleanExtras("hideCloseBtn", true);
        AdPopcornSSPCocos2dxInterstitial.setCustomBooleanExtras("isEndingAd", true);
        AdPopcornSSPCocos2dxInterstitial.setCustomStringExtras("endingText", "Bye");
        AdPopcornSSPCocos2dxInterstitial.setCustomStringExtras("endingTextColor", "#FF8800");
        AdPopcornSSPCocos2dxInterstitial.setCustomIntExtras("endingTextGravity", 2);
        Dialog dialog = loadAndShow();
        // Lets pending work and layout finish before view sizes are read.
        SspTestSupport.settle();
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // hideCloseBtn leaves no Button in the tree at all.
        assertNull(find(root, Button.class));
        TextView text = find(root, TextView.class);
        assertEquals("Bye", text.getText().toString());
        // The expected color is 0x00FF8800, with zero alpha, for the "#FF8800" extra.
        assertEquals(0x00FF8800, text.getCurrentTextColor());
        // endingTextGravity 2 is expected to give right horizontal gravity.
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        FitWidthImageView image = find(root, FitWidthImageView.class);
        // In ending mode the image is narrower than the root, and the text matches the image's
        // width.
        assertTrue(image.getWidth() > 0 && image.getWidth() < root.getWidth());
        assertEquals(image.getWidth(), text.getWidth());

        dialog.onBackPressed();
        SspTestSupport.settle();
        // A back-key close reports the reason BACK_KEY.
        assertTrue(Cocos2dxNative.calls().contains("OnInterstitialClosed(" + AdPopcornSSPInterstitialAd.BACK_KEY + ")"));
    }
}
