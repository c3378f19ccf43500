package com.igaworks.ssp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import sspserver.StubSspServer;

/**
 * What tests and examples share: the stand-in server with its shipped data, the host app's
 * manifest app key, and waiting for the SDK's background work.
 */
public class SspTestSupport {
    public static final String APP_KEY = "demo-app-key";

    /**
     * The host app a test or example runs in (a JUnit rule): the stand-in server, the manifest app
     * key and an Activity; the server stops afterwards.
     */
    public static class Host extends ExternalResource {
        public StubSspServer server;
        public Activity activity;

        @Override
        protected void before() throws Throwable {
            server = startServer();
            setManifestAppKey(APP_KEY);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * Starts the stand-in server and points the SDK's public URL fields at it.
     */
    public static StubSspServer startServer() throws Exception {
        StubSspServer server = new StubSspServer(new File("stubs/ssp-server/data"));
        server.start();
        AdPopcornSSPURLConfig.INIT = server.url("/init");
        AdPopcornSSPURLConfig.BANNER = server.url("/banner");
        AdPopcornSSPURLConfig.INTERSTITIAL = server.url("/interstitial");
        AdPopcornSSPURLConfig.INTERSTITIAL_VIDEO = server.url("/interstitial");
        AdPopcornSSPURLConfig.REWARD_VIDEO = server.url("/video");
        AdPopcornSSPURLConfig.NATIVE = server.url("/native");
        AdPopcornSSP.destroy();
        AdPopcornSSP.gdprConsentAvailable(true);
        return server;
    }

    /**
     * Sets the host app's manifest meta-data "ssp_app_key", as the app's manifest would.
     */
    public static void setManifestAppKey(String appKey) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(AdPopcornSSP.APP_KEY_META_DATA, appKey);
    }

    /**
     * Runs the main looper until the condition holds (the SDK's background work has answered).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets pending background work answer, for checks that something did not happen.
     */
    public static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
