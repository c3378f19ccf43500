/*
 * Describes the AdPopcorn SSP network to MoPub (adapter and SDK versions, network name, no bidding
 * token) and starts the SSP SDK. initializeNetwork holds a class-wide lock. If the SDK is already
 * initialized, it reports success at once. Otherwise it calls AdPopcornSSP.init and, 1000 ms later
 * on the main thread, checks isInitialized again to report success or ADAPTER_CONFIGURATION_ERROR.
 * An exception thrown during the check or init is logged and reported as
 * ADAPTER_CONFIGURATION_ERROR, and the map of parameters is not read.
 */
package com.igaworks.ssp.part.partner.mopub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.common.AdPopcornSSPUpdateLog;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AdpopcornSSPAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String logTag = AdpopcornSSPAdapterConfiguration.class.getSimpleName();

    private String versionSuffix = "1"; // Default

    @NonNull
    @Override
    public String getAdapterVersion() {
        // The dotted version (SDK_VERSION_NUM) gets the suffix appended. For example, "2a5" gives
        // "2.5" plus "1", which is "2.51".
        return AdPopcornSSPUpdateLog.SDK_VERSION_NUM + versionSuffix;
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        // Returns null: this network provides no bidding token.
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return "adpopcornssp";
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        // Every lowercase "a" is stripped, so a string such as "2a5" would be reported as "25".
        return AdPopcornSSPUpdateLog.SDK_VERSION.replace("a", "");
    }

    @Override
    public void initializeNetwork(@NonNull final Context context, @Nullable Map<String, String> map, @NonNull final OnNetworkInitializationFinishedListener onNetworkInitializationFinishedListener) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "initializeNetwork");

        // Locking on the class object serializes calls from all instances; the delayed re-check
        // runs later on the main thread, outside this lock.
        synchronized (AdpopcornSSPAdapterConfiguration.class) {
            try {
                if (AdPopcornSSP.isInitialized(context)) {
                    onNetworkInitializationFinishedListener.onNetworkInitializationFinished(AdpopcornSSPAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
                } else {
                    AdPopcornSSP.init(context);

                    // The reported result depends on whether init has finished within 1000 ms, and
                    // the callback runs on the main thread whatever thread called
                    // initializeNetwork.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AdPopcornSSP.isInitialized(context)) {
                                onNetworkInitializationFinishedListener.onNetworkInitializationFinished(AdpopcornSSPAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
                            } else {
                                onNetworkInitializationFinishedListener.onNetworkInitializationFinished(AdpopcornSSPAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                            }
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, logTag, "Initializing the Reference Network has encountered an exception.", e);
                onNetworkInitializationFinishedListener.onNetworkInitializationFinished(AdpopcornSSPAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }

    }
}
