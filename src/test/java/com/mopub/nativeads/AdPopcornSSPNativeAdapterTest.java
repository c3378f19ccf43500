/*
 * Checks the MoPub native adapter and its renderer end to end. The adapter loads an SSP native ad
 * from server extras and hands MoPub a native ad, the renderer binds its title and description
 * into a platform two-line layout, and prepare plus a click drive the landing page and tracking.
 * Other tests check that a destroyed SSPNativeAd sends no tracking, that two loads in flight keep
 * their listeners apart, and that missing extras give no fill.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.part.nativead.SSPNativeAd;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPNativeAdapter;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPNativeRenderer;
import com.mopub.MoPubListenerRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The MoPub native adapter and renderer, driven as MoPub drives them. */
@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPNativeAdapterTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();
    private final MoPubListenerRecorder mopub = new MoPubListenerRecorder();

    @Test
    public void nativeAdIsLoadedRenderedAndTracked() throws Exception {
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("appKey", SspTestSupport.APP_KEY);
        serverExtras.put("placementId", "native");
        CustomEventNative adapter = new AdPopcornSSPNativeAdapter();
        // The local extras are empty; only the server extras carry the app key and placement id.
        adapter.loadNativeAd(host.activity, mopub, new HashMap<String, Object>(), serverExtras);
        SspTestSupport.waitUntil(() -> mopub.nativeAd != null);

        // The binder maps the title to text1 and the description to text2 of simple_list_item_2.
        AdPopcornSSPNativeRenderer renderer = new AdPopcornSSPNativeRenderer(
                new AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder(android.R.layout.simple_list_item_2)
                        .titleId(android.R.id.text1).textId(android.R.id.text2).build());
        // A null parent works here, so the view is inflated without being attached.
        View view = renderer.createAdView(host.activity, null);
        renderer.renderAdView(view, mopub.nativeAd);
        assertEquals("Stand-in native title", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Stand-in native description", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());

        // The ad is prepared twice on the same view, yet the impression is counted once below, so
        // a repeated prepare does not send it again.
        mopub.nativeAd.prepare(view);
        mopub.nativeAd.prepare(view);
        view.performClick();
        // The landing page opens from the application context, so the started activity is read
        // from the application, not from the host activity.
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/landing/native", landing.getDataString());
        SspTestSupport.waitUntil(() -> host.server.trackingHits("click", "native") == 1);
        // Settling before counting impressions gives a second, late impression time to arrive if
        // one were sent.
        SspTestSupport.settle();
        assertEquals(1, host.server.trackingHits("impression", "native"));
    }

    @Test
    public void destroyedNativeAdHasNoDataAndSendsNothing() throws Exception {
        SSPNativeAd ad = new SSPNativeAd(host.activity);
        ad.setPlacementAppKey(SspTestSupport.APP_KEY);
        ad.setPlacementId("native");
        ad.loadAd();
        SspTestSupport.waitUntil(() -> ad.getNativeData() != null);
        // After destroy, both reports send nothing and the native data is cleared.
        ad.destroy();
        ad.reportImpression();
        ad.reportClick();
        SspTestSupport.settle();
        assertNull(ad.getNativeData());
        assertEquals(0, host.server.trackingHits("impression", "native") + host.server.trackingHits("click", "native"));
    }

    @Test
    public void twoLoadsInFlightEachReachTheirOwnListener() throws Exception {
        MoPubListenerRecorder second = new MoPubListenerRecorder();
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("appKey", SspTestSupport.APP_KEY);
        serverExtras.put("placementId", "native");
        CustomEventNative first = new AdPopcornSSPNativeAdapter();
        first.loadNativeAd(host.activity, mopub, new HashMap<String, Object>(), serverExtras);
        // The same map is changed after the first load starts, yet the first adapter is still
        // expected to get the native ad.
        serverExtras.put("placementId", "no_ad");
        CustomEventNative other = new AdPopcornSSPNativeAdapter();
        other.loadNativeAd(host.activity, second, new HashMap<String, Object>(), serverExtras);
        // Waits for one callback per recorder; each must land on the listener passed with its own
        // load and not on the other.
        SspTestSupport.waitUntil(() -> mopub.calls().size() + second.calls().size() == 2);
        assertEquals(Collections.singletonList("onNativeAdLoaded(ReferenceNativeAd)"), mopub.calls());
        assertEquals(Collections.singletonList("onNativeAdFailed(NETWORK_NO_FILL)"), second.calls());
    }

    @Test
    public void emptyServerExtrasIsNoFill() {
        CustomEventNative adapter = new AdPopcornSSPNativeAdapter();
        // With neither key present, the adapter fails at once with NETWORK_NO_FILL.
        adapter.loadNativeAd(host.activity, mopub, new HashMap<String, Object>(), Collections.<String, String>emptyMap());
        assertEquals(Collections.singletonList("onNativeAdFailed(NETWORK_NO_FILL)"), mopub.calls());
    }
}
