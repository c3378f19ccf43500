package com.igaworks.ssp.part.nativead;

import android.content.Context;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.SSPAdLoader;
import com.igaworks.ssp.common.model.SSPAdData;
import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.common.network.SSPRequest;
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener;

/**
 * A native ad: its data is loaded from NATIVE and shown by the host app in its own views, which
 * report the impression and the clicks.
 */
public class SSPNativeAd {
    private String placementAppKey;
    private String placementId;
    private INativeAdEventCallbackListener listener;
    private SSPAdData ad;
    private SSPNativeAdData nativeData;
    private boolean impressionReported;
    private boolean destroyed;

    /** The host app's views show the ad and open its landing page, so no Context is kept. */
    public SSPNativeAd(Context context) {
    }

    public void setPlacementAppKey(String placementAppKey) {
        this.placementAppKey = placementAppKey;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setNativeAdEventCallbackListener(INativeAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        SSPAdLoader.load("Native", AdPopcornSSPURLConfig.NATIVE, placementAppKey, placementId, null, null, new SSPAdLoader.Listener() {
            @Override
            public void onLoaded(SSPAdData loaded) {
                if (destroyed) {
                    return;
                }
                ad = loaded;
                nativeData = new SSPNativeAdData(loaded);
                impressionReported = false;
                if (listener != null) {
                    listener.onNativeAdLoadSuccess();
                }
            }

            @Override
            public void onFailed(SSPErrorCode error) {
                if (!destroyed && listener != null) {
                    listener.onNativeAdLoadFailed(error);
                }
            }
        });
    }

    /** The loaded ad's data; null before a load and after destroy. */
    public SSPNativeAdData getNativeData() {
        return nativeData;
    }

    /** Hits the impression URL once per loaded ad. */
    public void reportImpression() {
        if (ad == null || impressionReported) {
            return;
        }
        impressionReported = true;
        ad.trackImpression();
        if (listener != null) {
            listener.onImpression();
        }
    }

    public void reportClick() {
        if (ad == null) {
            return;
        }
        SSPRequest.hit(ad.click);
        if (listener != null) {
            listener.onClicked();
        }
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        nativeData = null;
    }
}
