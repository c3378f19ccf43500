/*
 * Bridges AdPopcorn SSP native ads into MoPub's CustomEventNative flow. loadNativeAd takes appKey
 * and placementId from the server extras and caches them in the adapter configuration. It then
 * wraps a new SSPNativeAd in a ReferenceNativeAd, which registers itself as the SSP callback
 * listener and starts the load. On success the wrapper hands itself to the MoPub listener as the
 * loaded ad, and its getters read fields from the SSP native data for rendering. prepare reports
 * the impression and installs a click handler on the ad view, and destroy releases the SSP ad,
 * after which the SSP-backed getters return null.
 */
package com.igaworks.ssp.part.partner.mopub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.util.StringUtil;
import com.igaworks.ssp.part.nativead.SSPNativeAd;
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;

import java.util.Map;

public class AdPopcornSSPNativeAdapter extends CustomEventNative  {

    private static final String logTag = AdPopcornSSPNativeAdapter.class.getSimpleName();

    /**
     * These are static, so all adapter instances share them. Each load overwrites appKey and
     * placementId. Each ReferenceNativeAd keeps its own MoPub listener.
     */
    private static String appKey;
    private static String placementId;

    private static String getPlacementId() {
        // Used only as the log id; it is empty before any load or when the last load's extras had
        // no placementId.
        return placementId != null ? placementId : "";
    }

    @Override
    protected void loadNativeAd(@NonNull final Context context, @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(customEventNativeListener);
        Preconditions.checkNotNull(localExtras);
        Preconditions.checkNotNull(serverExtras);

        // Empty server extras fail at once with NETWORK_NO_FILL; non-empty extras are used as
        // given, even when a key is missing.
        if (!serverExtras.isEmpty()) {
            appKey = serverExtras.get("appKey");
            placementId = serverExtras.get("placementId");

            adapterConfiguration.setCachedInitializationParameters(context, serverExtras);

            final SSPNativeAd sspNativeAd = new SSPNativeAd(context);
            sspNativeAd.setPlacementAppKey(appKey);
            sspNativeAd.setPlacementId(placementId);

            // The wrapper's constructor registers it on the SSP ad, so that registration is done
            // before loadAd below starts the request.
            final ReferenceNativeAd referenceNativeAd = new ReferenceNativeAd(sspNativeAd, customEventNativeListener);
            referenceNativeAd.loadAd();
            // This listener only logs, and it is attached after loadAd has been called.
            referenceNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
                @Override
                public void onAdImpressed() {
                    MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM, logTag, "BaseNativeAd.NativeEventListener onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM, logTag, "BaseNativeAd.NativeEventListener onAdClicked");
                }
            });
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            // The id logged here is whatever placementId an earlier load left in the shared static
            // field, or empty.
            MoPubLog.log(getPlacementId(),  MoPubLog.AdapterLogEvent.LOAD_FAILED, logTag, NativeErrorCode.NETWORK_NO_FILL.getIntCode(), NativeErrorCode.NETWORK_NO_FILL);
        }
    }

    @NonNull
    private final AdpopcornSSPAdapterConfiguration adapterConfiguration =
            new AdpopcornSSPAdapterConfiguration();

    /**
     * Wraps one SSPNativeAd as a MoPub BaseNativeAd and receives its SSP callbacks, turning
     * success and failure into calls on the listener of the load that created it.
     */
    public static class ReferenceNativeAd extends BaseNativeAd implements INativeAdEventCallbackListener {
        @Nullable
        private SSPNativeAd nativeAd;
        private final CustomEventNativeListener listener;

        ReferenceNativeAd(SSPNativeAd sspNativeAd, CustomEventNativeListener listener) {
            this.nativeAd = sspNativeAd;
            // Each wrapper reports to the listener of its own load.
            this.listener = listener;
            sspNativeAd.setNativeAdEventCallbackListener(this);
        }

        void loadAd() {
            this.nativeAd.loadAd();
            MoPubLog.log(getPlacementId(), MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, logTag);
        }

        public final String getMainImageUrl() {
            // Returns null when the ad was destroyed or has no native data yet, for example before
            // onNativeAdLoadSuccess; the other SSP-backed getters follow the same rule.
            return nativeAd != null && nativeAd.getNativeData() != null ? nativeAd.getNativeData().getMainImageUrl() : null;
        }

        public final String getIconImageUrl() {
            return nativeAd != null && nativeAd.getNativeData() != null ? nativeAd.getNativeData().getIconImageUrl() : null;
        }

        public final String getAdvertiserName() {
            // Always null; no advertiser name is taken from the SSP data.
            return null;
        }

        public final String getTitle() {
            return nativeAd != null && nativeAd.getNativeData() != null ? nativeAd.getNativeData().getTitle() : null;
        }

        public final String getText() {
            return nativeAd != null && nativeAd.getNativeData() != null ? nativeAd.getNativeData().getDescription() : null;
        }

        public final String getCallToAction() {
            return nativeAd != null && nativeAd.getNativeData() != null ? nativeAd.getNativeData().getCallToAction(): null;
        }

        @Nullable
        public final String getSponsoredName() {
            return null;
        }

        public final String getPrivacyInformationIconClickThroughUrl() {
            return nativeAd != null && nativeAd.getNativeData() != null
                    ? nativeAd.getNativeData().getPrivacyPolicyUrl() : null;
        }

        @Override
        public void onNativeAdLoadSuccess() {
            if (listener != null) {
                // The wrapper itself is the loaded ad handed to MoPub, and
                // AdPopcornSSPNativeRenderer accepts it because it is a ReferenceNativeAd.
                listener.onNativeAdLoaded(this);
            }
            MoPubLog.log( getPlacementId(), MoPubLog.AdapterLogEvent.LOAD_SUCCESS, logTag);
        }

        @Override
        public void onImpression() {

        }

        @Override
        public void onClicked() {

        }

        @Override
        public void onNativeAdLoadFailed(SSPErrorCode asgErrorCode) {
            // As in the interstitial adapter, every SSP error code is mapped to a single MoPub
            // code, here NETWORK_NO_FILL.
            MoPubLog.log( getPlacementId(),  MoPubLog.AdapterLogEvent.LOAD_FAILED, logTag, NativeErrorCode.NETWORK_NO_FILL.getIntCode(), NativeErrorCode.NETWORK_NO_FILL);
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            }
        }

        public void prepare(@NonNull View view) {
            MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM, logTag, "prepare");
            // Each prepare call reports an impression both to the SSP and, through
            // notifyAdImpressed, to MoPub.
            if (nativeAd != null) {
                nativeAd.reportImpression();
            }

            notifyAdImpressed();
            // The click handler covers the whole ad view, not only the call-to-action view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoPubLog.log( getPlacementId(), MoPubLog.AdapterLogEvent.CLICKED, logTag);
                    if (nativeAd != null) {
                        nativeAd.reportClick();
                    }

                    // notifyAdClicked runs before the landing page is opened, so the click is
                    // counted even if opening the page fails.
                    notifyAdClicked();
                    try {
                        if (StringUtil.isNotEmpty(nativeAd.getNativeData().getLandingUrl())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The activity is started from the application context, which needs
                            // FLAG_ACTIVITY_NEW_TASK in order to launch.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(nativeAd.getNativeData().getLandingUrl()));
                            v.getContext().getApplicationContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void clear(@NonNull View view) {
            MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM, logTag,"clear");
            // Only logs and checks the view for null.
            Preconditions.checkNotNull(view);
        }

        public void destroy() {
            MoPubLog.log( MoPubLog.AdapterLogEvent.CUSTOM, logTag,"destroy");
            // Nulling nativeAd makes the getters return null, and prepare and the click handler
            // then skip their SSP report calls.
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
    }

}
