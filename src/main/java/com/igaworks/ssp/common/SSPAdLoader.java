package com.igaworks.ssp.common;

import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.model.SSPAdData;
import com.igaworks.ssp.common.network.SSPRequest;
import com.igaworks.ssp.common.util.StringUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads one ad for every ad type: the GDPR and placement gates, the request, and the part of the
 * answer the ad type needs ("image" is also fetched). The listener is called on the main looper.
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
    public static void load(String adUnitName, String url, String placementAppKey, String placementId, String size,
                            final String requiredField, final Listener listener) {
        if (!AdPopcornSSP.isGdprConsentAvailable()) {
            fail(listener, SSPErrorCode.GDPR_CONSENT_UNAVAILABLE);
            return;
        }
        if (!StringUtil.isNotEmpty(placementId)) {
            fail(listener, SSPErrorCode.INVALID_PLACEMENT_ID);
            return;
        }
        final String requestUrl = url;
        final Map<String, String> params = AdPopcornSSP.adParams(placementAppKey, placementId);
        if (size != null) {
            params.put("size", size);
        }
        SSPRequest.inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ad = SSPRequest.get(requestUrl, params).optJSONObject("ad");
                    if (ad == null || (requiredField != null && ad.isNull(requiredField))) {
                        throw new SSPRequest.SSPException(SSPErrorCode.NO_AD);
                    }
                    final SSPAdData data = new SSPAdData(ad);
                    if ("image".equals(requiredField)) {
                        data.imageBitmap = SSPRequest.getBitmap(data.image);
                    }
                    SSPRequest.onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded(data);
                        }
                    });
                } catch (SSPRequest.SSPException e) {
                    fail(listener, e.errorCode.getErrorCode());
                } catch (RuntimeException e) {
                    fail(listener, SSPErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    private static void fail(final Listener listener, final int code) {
        SSPRequest.onMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new SSPErrorCode(code));
            }
        });
    }
}
