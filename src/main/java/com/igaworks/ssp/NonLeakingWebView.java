/*
 * A WebView that always hands the application context to its superclass and, after destroy, uses
 * reflection to set the static sConfigCallback field of the platform's BrowserFrame class to null.
 */
package com.igaworks.ssp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class NonLeakingWebView extends WebView {
    private static Field browserConfigCallbackField = null;

    static {
        try {
            Class browserFrameClazz = Class.forName("android.webkit.BrowserFrame");
            browserConfigCallbackField = browserFrameClazz.getDeclaredField("sConfigCallback");
            browserConfigCallbackField.setAccessible(true);
        } catch (Exception e) {
            // Ignore
        }
    }

    public NonLeakingWebView(Context context) {
        super(context.getApplicationContext());
    }

    public NonLeakingWebView(Context context, android.util.AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public NonLeakingWebView(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (browserConfigCallbackField != null) {
            try {
                browserConfigCallbackField.set(null, null);
            } catch (Exception e) {
                // A failure to clear the field reaches the caller of destroy as an unchecked
                // exception.
                throw new RuntimeException(e);
            }
        }
    }
}
