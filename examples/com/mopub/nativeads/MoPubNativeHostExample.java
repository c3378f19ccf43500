/*
 * Acts as MoPub would toward the native adapter under Robolectric. It loads a native ad for the
 * native placement, renders it with the SDK's renderer into the platform layout
 * activity_list_item, prepares the view, taps it and destroys the ad. The loaded ad reaches the
 * test through MoPubListenerRecorder, and every later step uses its nativeAd field. Nothing may
 * run before the first listener call arrives. Impression and click counts are read back from the
 * test server at the end.
 */
package com.mopub.nativeads;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPNativeAdapter;
import com.igaworks.ssp.part.partner.mopub.AdPopcornSSPNativeRenderer;
import com.mopub.MoPubListenerRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

/**
 * MoPub's part for the native adapter, under Robolectric against the stand-in server: MoPub (in
 * its own package, as it calls the adapter) loads the ad, renders it into a layout the host app
 * owns, prepares the view, taps it and destroys the ad, printing each call it makes and each
 * listener call it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubNativeHostExample {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();
    private final MoPubListenerRecorder mopub = new MoPubListenerRecorder();

    private void print(String line) {
        System.out.println("[mopub] " + line);
    }

    @Test
    public void nativeAdapter() throws Exception {
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("appKey", SspTestSupport.APP_KEY);
        serverExtras.put("placementId", "native");
        print("AdPopcornSSPNativeAdapter.loadNativeAd(activity, listener, {}, " + serverExtras + ")");
        CustomEventNative adapter = new AdPopcornSSPNativeAdapter();
        // The local extras are empty; the app key and placement id come only in the server extras.
        adapter.loadNativeAd(host.activity, mopub, new HashMap<String, Object>(), serverExtras);
        SspTestSupport.waitUntil(() -> !mopub.calls().isEmpty());

        print("new AdPopcornSSPNativeRenderer(binder: android.R.layout.activity_list_item, titleId text1, iconImageId icon)");
        // activity_list_item is a platform layout with an ImageView icon and a TextView text1, so
        // the binder maps the title and the icon image onto them.
        AdPopcornSSPNativeRenderer renderer = new AdPopcornSSPNativeRenderer(
                new AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder(android.R.layout.activity_list_item)
                        .titleId(android.R.id.text1).iconImageId(android.R.id.icon).build());
        print("renderer.supports(ad) = " + renderer.supports(mopub.nativeAd));
        print("renderer.createAdView(activity, null); renderer.renderAdView(view, ad)");
        View view = renderer.createAdView(host.activity, null);
        renderer.renderAdView(view, mopub.nativeAd);
        ImageView icon = view.findViewById(android.R.id.icon);
        // The icon arrives asynchronously, so its size is read only once a drawable is set.
        SspTestSupport.waitUntil(() -> icon.getDrawable() != null);
        print("(rendered) text1 = \"" + ((TextView) view.findViewById(android.R.id.text1)).getText() + "\", icon = "
                + ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() + "x"
                + ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight() + " image");

        print("ad.prepare(view)");
        mopub.nativeAd.prepare(view);
        print("(the user taps the ad view)");
        // A tap on the prepared view is expected to start an activity. Robolectric's application
        // shadow hands back the next started Intent, and its action and data are printed.
        view.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        print("(started) " + started.getAction() + " " + started.getDataString());
        // The click tracking hit is counted at the server apart from the started activity, so the
        // test waits for exactly one before destroying the ad.
        SspTestSupport.waitUntil(() -> host.server.trackingHits("click", "native") == 1);
        print("ad.destroy()");
        mopub.nativeAd.destroy();
        print("server counted: impressions " + host.server.trackingHits("impression", "native")
                + ", clicks " + host.server.trackingHits("click", "native"));
    }
}
