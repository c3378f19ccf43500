/*
 * Stand-in for the Adobe AIR runtime's FREContext (not the real AIR SDK): only what the extension
 * calls, plus setActivity, through which the host (example or test) hands the context its Activity
 * as the runtime would.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
