/*
 * Holds the SDK's global state in static fields. init reads the app key from the manifest and
 * sends INIT in the background. isInitialized turns true only after the server answered without
 * error and no destroy or later init came in between. setLocation and gdprConsentAvailable store
 * settings that are read later, and adParams builds the base parameters of an ad request from the
 * key and the location. destroy clears the key, the flag and the location but leaves the GDPR
 * setting.
 */
package com.igaworks.ssp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.common.network.SSPRequest;
import com.igaworks.ssp.common.util.StringUtil;
import com.igaworks.ssp.common.util.logging.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's lifecycle: init reads the app key from the host app's manifest meta-data
 * "ssp_app_key" and sends INIT; the SDK is initialized once the server accepted that key.
 */
public class AdPopcornSSP {
    public static final String APP_KEY_META_DATA = "ssp_app_key";

    private static Context appContext;
    private static volatile String appKey;
    private static volatile boolean initialized;
    private static volatile boolean gdprConsentAvailable = true;
    private static volatile Double latitude, longitude;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        final String key = readAppKey(appContext);
        appKey = key;
        // The flag drops at once, so isInitialized stays false until this key's INIT succeeds,
        // even after an earlier successful init.
        initialized = false;
        // readAppKey gives null when the manifest has no meta-data bundle or the package is not
        // found; in that case no request is made.
        if (!StringUtil.isNotEmpty(key)) {
            Logger.log(Thread.currentThread(), "init failed: no " + APP_KEY_META_DATA + " meta-data in the app's manifest");
            return;
        }
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("app_key", key);
        SSPRequest.inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // An SSPException from the request skips the onMain step and leaves the flag
                    // false; only the error code and message are logged.
                    SSPRequest.get(AdPopcornSSPURLConfig.INIT, params);
                    // The check compares against the key held when the answer arrives. For
                    // example, init with key A followed by destroy sets appKey to null, so A's
                    // answer finds no match and the flag stays false.
                    SSPRequest.onMain(new Runnable() {
                        @Override
                        public void run() {
                            // A destroy or another init since this request leaves the state alone.
                            if (key.equals(appKey)) {
                                initialized = true;
                            }
                        }
                    });
                } catch (SSPRequest.SSPException e) {
                    Logger.log(Thread.currentThread(), "init failed: " + e.errorCode.getErrorCode() + " " + e.errorCode.getErrorMessage());
                }
            }
        });
    }

    public static boolean isInitialized(Context context) {
        // The context is not read, so callers may pass null.
        return initialized;
    }

    public static void setLocation(double lat, double lon) {
        // Both fields are boxed and start null, so adParams adds a location only after this call;
        // 37.5665 is sent as "37.5665".
        latitude = lat;
        longitude = lon;
    }

    public static void gdprConsentAvailable(boolean available) {
        gdprConsentAvailable = available;
    }

    /**
     * Starts true, and destroy does not reset it.
     */
    public static boolean isGdprConsentAvailable() {
        return gdprConsentAvailable;
    }

    public static void destroy() {
        initialized = false;
        appKey = null;
        latitude = null;
        longitude = null;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The parameters every ad request carries: the app key (the placement's, else the SDK's), the
     * placement id, and the location once it was set.
     */
    public static Map<String, String> adParams(String placementAppKey, String placementId) {
        // LinkedHashMap keeps the order app_key, placement_id, lat, lon. When
        // StringUtil.isNotEmpty rejects the placement key, the SDK key is used instead, and that
        // key is null after destroy.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("app_key", StringUtil.isNotEmpty(placementAppKey) ? placementAppKey : appKey);
        params.put("placement_id", placementId);
        if (latitude != null && longitude != null) {
            params.put("lat", String.valueOf(latitude));
            params.put("lon", String.valueOf(longitude));
        }
        return params;
    }

    private static String readAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(APP_KEY_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
