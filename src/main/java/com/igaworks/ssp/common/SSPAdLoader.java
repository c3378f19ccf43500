/*
 * Runs each ad load through the same steps: the GDPR and placement checks on the calling thread,
 * then a blocking GET and, for image ads, the image fetch on a background thread, then the hop to
 * the main looper. Every outcome is recorded in AdInspectorStore before the listener hears of it.
 * Failures caught before the request are recorded as not requested.
 */
package com.igaworks.ssp.common;

import com.igaworks.ssp.AdInspectorStore;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.model.SSPAdData;
import com.igaworks.ssp.common.network.SSPRequest;
import com.igaworks.ssp.common.util.StringUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads one ad for every ad type: the GDPR and placement gates, the request, and the part of the
 * answer the ad type needs ("image" is also fetched). The listener is called on the main looper,
 * after the outcome was recorded for the Ad Inspector under adUnitName.
 */
public class SSPAdLoader {
    public interface Listener {
        void onLoaded(SSPAdData ad);

        void onFailed(SSPErrorCode error);
    }

    /**
     * @param adUnitName the ad type ("Banner", "Interstitial", "InterstitialVideo", "RewardVideo",
     *                   "Native")
     */
    public static void load(final String adUnitName, final String url, String placementAppKey, final String placementId, String size,
                            final String requiredField, final Listener listener) {
        // The app key is read back from the built params, so the inspector records the app_key
        // that goes into the query.
        final Map<String, String> params = AdPopcornSSP.adParams(placementAppKey, placementId);
        final String appKey = params.get("app_key");
        if (!AdPopcornSSP.isGdprConsentAvailable()) {
            fail(listener, SSPErrorCode.GDPR_CONSENT_UNAVAILABLE, adUnitName, appKey, placementId, false);
            return;
        }
        // A null or empty placement id fails with INVALID_PLACEMENT_ID, and no network call is
        // made.
        if (!StringUtil.isNotEmpty(placementId)) {
            fail(listener, SSPErrorCode.INVALID_PLACEMENT_ID, adUnitName, appKey, placementId, false);
            return;
        }
        // A null size adds no size parameter.
        if (size != null) {
            params.put("size", size);
        }
        SSPRequest.inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ad = SSPRequest.get(url, params).optJSONObject("ad");
                    // An answer with no "ad" object, or with a required field that is missing or
                    // JSON null, counts as NO_AD.
                    if (ad == null || (requiredField != null && ad.isNull(requiredField))) {
                        throw new SSPRequest.SSPException(SSPErrorCode.NO_AD);
                    }
                    final SSPAdData data = new SSPAdData(ad);
                    // The bitmap is fetched on this background thread too, so a failed image fetch
                    // fails the whole load.
                    if ("image".equals(requiredField)) {
                        data.imageBitmap = SSPRequest.getBitmap(data.image);
                    }
                    SSPRequest.onMain(new Runnable() {
                        @Override
                        public void run() {
                            AdInspectorStore.getInstance().recordLoad(adUnitName, appKey, placementId, true, null);
                            listener.onLoaded(data);
                        }
                    });
                } catch (SSPRequest.SSPException e) {
                    // A server error_code keeps its own number; for example, 2010 reaches the
                    // listener as 2010 and reads "Invalid app key".
                    fail(listener, e.errorCode.getErrorCode(), adUnitName, appKey, placementId, true);
                } catch (RuntimeException e) {
                    // Other runtime failures become INTERNAL_ERROR, so the listener is still
                    // called.
                    fail(listener, SSPErrorCode.INTERNAL_ERROR, adUnitName, appKey, placementId, true);
                }
            }
        });
    }

    /**
     * The requested flag tells the inspector whether a request had gone out.
     */
    private static void fail(final Listener listener, final int code, final String adUnitName, final String appKey,
                             final String placementId, final boolean requested) {
        SSPRequest.onMain(new Runnable() {
            @Override
            public void run() {
                SSPErrorCode error = new SSPErrorCode(code);
                AdInspectorStore.getInstance().recordLoad(adUnitName, appKey, placementId, requested, error);
                listener.onFailed(error);
            }
        });
    }
}
