package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.part.nativead.SSPNativeAd;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPNativeAdapter;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPNativeRenderer;
import com.mopub.MoPubListenerRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sspserver.StubSspServer;

/** The MoPub native adapter and renderer, driven as MoPub drives them. */
@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPNativeAdapterTest {
    private StubSspServer server;
    private Activity activity;
    private final MoPubListenerRecorder mopub = new MoPubListenerRecorder();

    @Before
    public void setUp() throws Exception {
        server = SspTestSupport.startServer();
        SspTestSupport.setManifestAppKey(SspTestSupport.APP_KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nativeAdIsLoadedRenderedAndTracked() throws Exception {
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("appKey", SspTestSupport.APP_KEY);
        serverExtras.put("placementId", "native");
        CustomEventNative adapter = new AdPopcornSSPNativeAdapter();
        adapter.loadNativeAd(activity, mopub, new HashMap<String, Object>(), serverExtras);
        SspTestSupport.waitUntil(() -> mopub.nativeAd != null);

        AdPopcornSSPNativeRenderer renderer = new AdPopcornSSPNativeRenderer(
                new AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder(android.R.layout.simple_list_item_2)
                        .titleId(android.R.id.text1).textId(android.R.id.text2).build());
        View view = renderer.createAdView(activity, null);
        renderer.renderAdView(view, mopub.nativeAd);
        assertEquals("Stand-in native title", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Stand-in native description", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());

        mopub.nativeAd.prepare(view);
        mopub.nativeAd.prepare(view);
        view.performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/landing/native", landing.getDataString());
        SspTestSupport.waitUntil(() -> server.trackingHits("click", "native") == 1);
        SspTestSupport.settle();
        assertEquals(1, server.trackingHits("impression", "native"));
    }

    @Test
    public void destroyedNativeAdHasNoDataAndSendsNothing() throws Exception {
        SSPNativeAd ad = new SSPNativeAd(activity);
        ad.setPlacementAppKey(SspTestSupport.APP_KEY);
        ad.setPlacementId("native");
        ad.loadAd();
        SspTestSupport.waitUntil(() -> ad.getNativeData() != null);
        ad.destroy();
        ad.reportImpression();
        ad.reportClick();
        SspTestSupport.settle();
        assertNull(ad.getNativeData());
        assertEquals(0, server.trackingHits("impression", "native") + server.trackingHits("click", "native"));
    }

    @Test
    public void emptyServerExtrasIsNoFill() {
        CustomEventNative adapter = new AdPopcornSSPNativeAdapter();
        adapter.loadNativeAd(activity, mopub, new HashMap<String, Object>(), Collections.<String, String>emptyMap());
        assertEquals(Collections.singletonList("onNativeAdFailed(NETWORK_NO_FILL)"), mopub.calls());
    }
}
