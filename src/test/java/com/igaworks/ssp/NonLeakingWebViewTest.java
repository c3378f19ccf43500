/*
 * Checks that a NonLeakingWebView built from an Activity holds the application context instead of
 * the Activity. It also checks that its destroy reaches WebView.destroy, as recorded by
 * Robolectric's shadow.
 */
package com.igaworks.ssp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NonLeakingWebViewTest {
    @Test
    public void keepsTheApplicationContextNotTheActivityAndDestroys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NonLeakingWebView webView = new NonLeakingWebView(activity);
        // assertSame requires the very same application object, not merely some non-Activity
        // context.
        assertSame(activity.getApplicationContext(), webView.getContext());

        webView.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
