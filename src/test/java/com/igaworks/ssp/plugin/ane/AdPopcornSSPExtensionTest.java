/*
 * Drives the SDK through the AIR native extension the way ActionScript would. One FREFunction
 * named "IgawSSP" takes a command string as its first argument, plus optional values, and each
 * test checks the SDK state the command leaves. setUp builds a context from the extension and
 * gives it the host activity before the function is fetched, so every call runs against that
 * activity.
 */
package com.igaworks.ssp.plugin.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornSSPExtensionTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();
    private FREContext context;
    private FREFunction igawSSP;

    @Before
    public void setUp() throws Exception {
        AdPopcornSSPExtension extension = new AdPopcornSSPExtension();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(host.activity);
        igawSSP = context.getFunctions().get("IgawSSP");
    }

    /**
     * Wraps each plain Java value with FREObject.newObject, so the command name and its arguments
     * reach the function as one FREObject array with the command first.
     */
    private FREObject call(Object... args) {
        FREObject[] wrapped = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            wrapped[i] = FREObject.newObject(args[i]);
        }
        return igawSSP.call(context, wrapped);
    }

    @Test
    public void initThroughTheExtensionInitializesAndDestroyEndsIt() throws Exception {
        // Init returns null and finishes asynchronously, hence the wait. Destroy is checked right
        // away, so it ends initialization before returning.
        assertNull(call("init"));
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(host.activity));

        call("destroy");
        assertFalse(AdPopcornSSP.isInitialized(host.activity));
    }

    @Test
    public void gdprConsentOffMakesALaterBannerLoadFail() throws Exception {
        call("gdprConsentAvailable", false);
        // Stays 0 until the failure callback writes the code, so the wait below depends on the
        // error code being nonzero.
        final int[] code = new int[1];
        AdPopcornSSPBannerAd banner = new AdPopcornSSPBannerAd(host.activity);
        banner.setPlacementId("banner_320x50");
        banner.setBannerEventCallbackListener(new IBannerEventCallbackListener() {
            @Override
            public void OnBannerAdReceiveSuccess() {
            }

            @Override
            public void OnBannerAdReceiveFailed(SSPErrorCode error) {
                code[0] = error.getErrorCode();
            }

            @Override
            public void OnBannerAdClicked() {
            }
        });
        // The banner is built directly with the SDK, not through the extension, so this failure
        // comes from the consent flag the extension call set.
        banner.loadAd();
        SspTestSupport.waitUntil(() -> code[0] != 0);
        assertEquals(SSPErrorCode.GDPR_CONSENT_UNAVAILABLE, code[0]);
    }

    @Test
    public void anUnknownCallChangesNothing() throws Exception {
        call("init");
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(host.activity));

        // An unknown command returns null and changes neither initialization nor the consent flag,
        // which is still on.
        assertNull(call("noSuchCall", true));
        assertTrue(AdPopcornSSP.isInitialized(host.activity));
        assertTrue(AdPopcornSSP.isGdprConsentAvailable());
    }
}
