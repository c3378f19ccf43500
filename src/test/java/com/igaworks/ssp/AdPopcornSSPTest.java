/*
 * Checks initialization through the Cocos2dx entry point under Robolectric, with the Host rule
 * supplying the StubSspServer, the manifest app key and an Activity. With the known key, init
 * sends that key and stays initialized until destroy. With an unknown key, the single init request
 * goes out but the SDK stays uninitialized.
 */
package com.igaworks.ssp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();

    @Test
    public void initWithKnownKeyInitializesUntilDestroy() throws Exception {
        AdPopcornSSPCocos2dx.init(host.activity);
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(host.activity));
        // The init request carries the manifest app key as its app_key query parameter.
        assertTrue(host.server.requests().contains("/init?app_key=" + SspTestSupport.APP_KEY));

        AdPopcornSSPCocos2dx.destroy();
        assertFalse(AdPopcornSSP.isInitialized(host.activity));
    }

    @Test
    public void initWithUnknownKeyStaysUninitialized() throws Exception {
        // Replaces the key the Host rule set before init reads it.
        SspTestSupport.setManifestAppKey("unknown-key");
        AdPopcornSSPCocos2dx.init(host.activity);
        SspTestSupport.waitUntil(() -> host.server.requests().size() == 1);
        // After the one request is seen, settle lets a late answer arrive, so the negative check
        // below is not made too early.
        SspTestSupport.settle();
        assertFalse(AdPopcornSSP.isInitialized(host.activity));
    }
}
