/*
 * Plays the AIR runtime's side against the SDK's extension under Robolectric. It initializes the
 * extension, creates a context bound to the host Activity, looks up the IgawSSP function and calls
 * it with a command name plus arguments. After each call it prints whether the SDK is initialized.
 * The context and function fields are set once in the test, then used by every call.
 */
package com.igaworks.ssp.examples;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.plugin.ane.AdPopcornSSPExtension;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The AIR runtime's part, under Robolectric: loads the extension, gets its context, and calls the
 * function "IgawSSP" as an AIR app would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();
    private FREContext context;
    private FREFunction igawSSP;

    /**
     * Wraps each argument with FREObject.newObject as the runtime would; the first one is the
     * command name. After init it waits until the test server has logged a request. Every command
     * then settles before the state is printed.
     */
    private void call(Object... args) throws Exception {
        FREObject[] wrapped = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            wrapped[i] = FREObject.newObject(args[i]);
        }
        System.out.println("[air runtime] IgawSSP" + Arrays.toString(args));
        igawSSP.call(context, wrapped);
        if ("init".equals(args[0])) {
            SspTestSupport.waitUntil(() -> !host.server.requests().isEmpty());
        }
        SspTestSupport.settle();
        // AdPopcornSSP.isInitialized ignores its context argument. It returns false after destroy,
        // since destroy clears the flag.
        System.out.println("[air runtime] AdPopcornSSP.isInitialized = " + AdPopcornSSP.isInitialized(host.activity));
    }

    @Test
    public void startAndStopTheSdkThroughTheExtension() throws Exception {
        FREExtension extension = new AdPopcornSSPExtension();
        System.out.println("[air runtime] initialize, createContext, hand it the Activity");
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(host.activity);
        igawSSP = context.getFunctions().get("IgawSSP");

        call("init");
        call("setLocation", 37.5665, 126.978);
        call("gdprConsentAvailable", false);
        call("destroy");
        extension.dispose();
    }
}
