package com.igaworks.ssp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import sspserver.StubSspServer;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPTest {
    private StubSspServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SspTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initWithKnownKeyInitializesUntilDestroy() throws Exception {
        SspTestSupport.setManifestAppKey(SspTestSupport.APP_KEY);
        AdPopcornSSPCocos2dx.init(activity);
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(activity));
        assertTrue(server.requests().contains("/init?app_key=" + SspTestSupport.APP_KEY));

        AdPopcornSSPCocos2dx.destroy();
        assertFalse(AdPopcornSSP.isInitialized(activity));
    }

    @Test
    public void initWithUnknownKeyStaysUninitialized() throws Exception {
        SspTestSupport.setManifestAppKey("unknown-key");
        AdPopcornSSPCocos2dx.init(activity);
        SspTestSupport.waitUntil(() -> server.requests().size() == 1);
        SspTestSupport.settle();
        assertFalse(AdPopcornSSP.isInitialized(activity));
    }
}
