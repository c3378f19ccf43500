/*
 * Connects the maio SDK's rewarded and interstitial video ads to the mediation adapter interfaces.
 * Banner, plain interstitial, native, splash, React Native and modal requests are reported as load
 * failures whenever a listener is set. Each video path (reward, interstitial video and video mix)
 * works the same way. A load call records the slot, raises a loading flag and a pending-timeout
 * flag, and may post a timeout Runnable on a main-looper Handler. It then reads the zone ID from
 * the ad network entry at that slot and asks the SDK to load, passing a callback held in a field.
 * Load callbacks cancel the timeout and forward the result. Show calls pass the stored ad to the
 * SDK with a show callback that relays opened, clicked, rewarded, closed and failed events. The
 * loading flag gates most of these relays, so after a close or destroy the late opened, failed and
 * load events are dropped.
 */
package com.igaworks.ssp.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.AdLog;
import com.igaworks.ssp.AdNetwork;
import com.igaworks.ssp.AdResponse;
import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.AsyncCallback;
import com.igaworks.ssp.BannerMediationListener;
import com.igaworks.ssp.InterstitialMediationListener;
import com.igaworks.ssp.InterstitialVideoMediationListener;
import com.igaworks.ssp.MediationListener;
import com.igaworks.ssp.ModalAdMediationListener;
import com.igaworks.ssp.ReactNativeMediationListener;
import com.igaworks.ssp.RewardVideoMediationListener;
import com.igaworks.ssp.SdkInitConfig;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.SplashMediationListener;
import com.igaworks.ssp.VideoMixMediationListener;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.custom.AdPopcornSSPReactNativeAd;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.mix.AdPopcornSSPVideoMixAd;
import com.igaworks.ssp.part.modalad.AdPopcornSSPModalAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAdView;
import com.igaworks.ssp.part.splash.AdPopcornSSPSplashAd;
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;

import java.util.HashMap;

import jp.maio.sdk.android.v2.Version;
import jp.maio.sdk.android.v2.interstitial.IInterstitialLoadCallback;
import jp.maio.sdk.android.v2.interstitial.IInterstitialShowCallback;
import jp.maio.sdk.android.v2.interstitial.Interstitial;
import jp.maio.sdk.android.v2.request.MaioRequest;
import jp.maio.sdk.android.v2.rewarddata.RewardData;
import jp.maio.sdk.android.v2.rewarded.IRewardedLoadCallback;
import jp.maio.sdk.android.v2.rewarded.IRewardedShowCallback;
import jp.maio.sdk.android.v2.rewarded.Rewarded;

public class MaioAdapter implements BaseMediationAdapter, VideoMixAdMediationAdapter {
    private Context context;

    /**
     * Maio state
     */
    private Rewarded rewardedAd;
    /**
     * Handle returned by Interstitial.loadAd. It is assigned as soon as loadAd returns, before the
     * loaded callback arrives, so a non-null value does not by itself show that loading has
     * finished. destroyInterstitialVideoAd sets it back to null.
     */
    private Interstitial interstitialVideoAd;
    /**
     * Each listener is injected by its matching set...Listener method. Every call to a listener in
     * this class first checks it for null, so events raised before a listener is set are silently
     * dropped.
     */
    private BannerMediationListener bannerEventListener;
    private MediationListener nativeEventListener;
    private InterstitialMediationListener interstitialEventListener;
    private RewardVideoMediationListener rewardVideoEventListener;
    private InterstitialVideoMediationListener interstitialVideoEventListener;
    private SplashMediationListener splashEventListener;
    private ReactNativeMediationListener reactNativeEventListener;
    private ModalAdMediationListener modalAdEventListener;
    /**
     * Slot index of the current reward request. It is passed back in every reward listener call so
     * the caller can match the event to its ad network entry. Both loadRewardVideoAd and
     * showRewardVideoAd overwrite it.
     */
    private int rewardSlot = 0;
    /**
     * Same role as rewardSlot, for the interstitial video path. It is overwritten by
     * loadInterstitialVideoAd and showInterstitialVideoAd.
     */
    private int interstitialSlot = 0;
    /**
     * Filled from the MaioMediaId extra on every video load. The SDK requests in this class are
     * built from the zone ID alone.
     */
    private String mediaId;
    /**
     * Zone ID for the reward path, read from the MaioZoneId extra of the ad network entry at the
     * requested slot.
     */
    private String zoneId;
    private String interstitialZoneId;
    /**
     * True from the start of a reward load until cancelTimeout(true) runs. The timeout task
     * reports only while this is true. A load result that arrives first therefore suppresses the
     * timeout failure, even if the Runnable was already dequeued.
     */
    private boolean rewardTimeoutPending = true;
    private boolean interstitialTimeoutPending = true;
    /**
     * Bound to the main looper, so every timeout Runnable runs on the main thread whatever thread
     * started the load.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily on the first load that uses a timeout, then reused. Because the instance is
     * kept, removeCallbacks with the same object cancels any post still waiting.
     */
    private Runnable rewardTimeoutTask,
            interstitialTimeoutTask;
    /**
     * True between a load call and the matching close or destroy. Load results and show outcomes
     * reach the listener only while the flag is set. The catch blocks in the load methods also
     * check it, which is why it is raised before anything else.
     */
    private boolean rewardVideoLoading = false,
            interstitialVideoLoading = false;
    private IRewardedLoadCallback placeholderLoadCallback;

    private VideoMixMediationListener videoMixEventListener;
    private Rewarded videoMixRewardedAd;
    private Interstitial videoMixInterstitialAd;
    /**
     * Slot of the current video mix request. Like rewardSlot, it is read at event time, so it
     * reflects the latest loadAd or showAd call.
     */
    private int videoMixSlot = 0;
    /**
     * Plays the same role for video mix as rewardTimeoutPending does for rewards. It is cleared by
     * removeVideoMixTimeoutHandler.
     */
    private boolean videoMixTimeoutPending = true;
    private Runnable videoMixTimeoutTask;
    private boolean videoMixLoading = false;
    /**
     * Zone ID used for video mix requests. It is read from the same MaioZoneId extra as the other
     * paths, but kept separately so a video mix load does not overwrite the reward or interstitial
     * zone.
     */
    private String videoMixZoneId;
    /**
     * indicate AP placement ID
     */
    private String placementId;
    /**
     * No method here sets this field, so every MaioRequest is built with test mode off.
     */
    private boolean testMode = false;

    /**
     * Stops the timeout for one path: true selects reward, false selects interstitial video. The
     * pending flag is cleared before the Runnable is removed. That covers a task that has already
     * been taken off the queue, because the task checks the flag before reporting. Any Throwable
     * is swallowed, so SDK callbacks that call this method cannot fail here.
     */
    private void cancelTimeout(boolean reward) {
        try {
            if (reward) {
                rewardTimeoutPending = false;
                if (handler != null) {
                    handler.removeCallbacks(rewardTimeoutTask);
                }
            } else {
                interstitialTimeoutPending = false;
                if (handler != null) {
                    handler.removeCallbacks(interstitialTimeoutTask);
                }
            }
        } catch (Throwable ignored) {}
    }

    public MaioAdapter() {
    }

    /**
     * Declaring an anonymous IRewardedLoadCallback needs the maio interface class at runtime. If
     * the SDK is absent from the app, this method throws a linkage error, and nothing here catches
     * it.
     */
    @Override
    public void checkValidMediation() {
        placeholderLoadCallback = new IRewardedLoadCallback() {
            @Override
            public void loaded(Rewarded rewarded) {
            }

            @Override
            public void failed(Rewarded rewarded, int errorCode) {
            }
        };
    }


    @Override
    public String getNetworkName() {
        return AdNetwork.MAIO.getName();
    }

    public String getAPPlacementId() {
        return placementId;
    }

    /**
     * Throwable is caught rather than Exception. A missing or mismatched SDK raises linkage errors
     * such as NoClassDefFoundError, and the method then returns "N/A" instead of crashing.
     */
    @Override
    public String getSDKVersion() {
        // Use Version.Companion.getInstance() to get the version
        try {
            return Version.Companion.getInstance().toString();
        } catch (Throwable e) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter SDK not available or incompatible: " + e.getClass().getSimpleName());
            return "N/A";
        }
    }

    @Override
    public void setAPPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Banner Event
     **/
    @Override
    public void startBannerAd(Context context, AdSize adSize, AdPopcornSSPBannerAd adPopcornSSPBannerAd, AdResponse response, boolean isMainAdNetwork, int index) {
        // Banners are not served by this adapter. The failure is reported synchronously, inside
        // this call, with the caller's index.
        if (bannerEventListener != null)
            bannerEventListener.onLoadFailed(index, "not supported");
    }

    @Override
    public void setBannerMediationAdapterEventListener(BannerMediationListener eventListener) {
        this.bannerEventListener = eventListener;
    }

    /**
     * Delegates to stopBannerTimer, which has an empty body, so this call has no effect.
     */
    @Override
    public void internalStopBannerAd() {
        stopBannerTimer();
    }

    @Override
    public void destroyBannerAd() {
    }

    public void stopBannerTimer() {
    }

    @Override
    public void onResumeBanner() {
    }



    @Override
    public void onPauseBanner() {
    }

    @Override
    public void setInterstitialMediationAdapterEventListener(InterstitialMediationListener eventListener) {
        this.interstitialEventListener = eventListener;
    }

    @Override
    public void loadInterstitial(final Context context, AdPopcornSSPInterstitialAd ad, AdResponse response, boolean isMainAdNetwork, int index) {
        // Plain interstitials are not supported. Only the interstitial video path below loads maio
        // interstitials.
        if (interstitialEventListener != null)
            interstitialEventListener.onLoadFailed(index, "not supported");
    }

    @Override
    public void showInterstitial(Context context, AdResponse response, boolean isMainAdNetwork, int index) {
    }


    @Override
    public void resumeInterstitial() {
    }

    @Override
    public void destroyInterstitial() {
    }


    @Override
    public void setCustomExtras(HashMap<String, Object> customExtras) {
    }

    /**
     * Starts a rewarded load. The flags are raised, the optional timeout is armed, the zone ID is
     * read from the response, and then Rewarded.loadAd is called. The outcome comes back
     * asynchronously through rewardedLoadCallback, through the timeout task, or at once through
     * the catch block if any step throws.
     */
    @Override
    public void loadRewardVideoAd(Context context, AdPopcornSSPRewardVideoAd ad, AdResponse response, boolean isMainAdNetwork, int slot) {
        try {
            // These assignments come first so that the catch block, which checks
            // rewardVideoLoading, can report any exception thrown by the steps below.
            rewardVideoLoading = true;
            rewardTimeoutPending = true;
            rewardSlot = slot;
            this.context = context;

            // A timeout of zero or less posts no timer, and the load then waits on the SDK
            // callback alone. For example, with a timeout of 5000 the task runs 5000 ms later
            // unless a callback at, say, 1200 ms has already removed it.
            if (ad.getNetworkScheduleTimeout() > 0) {
                if (handler == null)
                    handler = new Handler();

                // The task reads rewardSlot when it runs, not when it was created. A timeout
                // therefore reports the slot of the most recent request.
                if (rewardTimeoutTask == null) {
                    rewardTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            if (rewardTimeoutPending) {
                                AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                                // Clearing the pending flag here means this task reports at most
                                // one failure for each load.
                                cancelTimeout(true);

                                if (rewardVideoLoading && rewardVideoEventListener != null) {
                                    rewardVideoEventListener.onLoadFailed(rewardSlot, "time out");
                                }
                            }
                        }
                    };
                }

                // Handler.postDelayed takes the delay in milliseconds.
                handler.postDelayed(rewardTimeoutTask, ad.getNetworkScheduleTimeout());
            }
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter.loadRewardVideoAd()");
            // get(slot) throws if the slot is outside the ad network list. A null response or
            // missing mediation info also throws here. Each of these lands in the catch block,
            // which reports onLoadFailed with the exception's message.
            mediaId = response.getMediationInfo().getAdNetworkList().get(slot).getExtra("MaioMediaId");
            zoneId = response.getMediationInfo().getAdNetworkList().get(slot).getExtra("MaioZoneId");

            // The application context is passed, so the load is not tied to an Activity. The
            // handle is stored at once, and the result arrives through rewardedLoadCallback.
            rewardedAd = Rewarded.loadAd(new MaioRequest(zoneId, testMode, ""), context.getApplicationContext(), rewardedLoadCallback);

        } catch (Throwable t) {
            // The timeout is cancelled first so that the pending task cannot report a second
            // failure after this one.
            cancelTimeout(true);
            AdLog.exception(Thread.currentThread(), t);
            if (rewardVideoLoading && rewardVideoEventListener != null) {
                rewardVideoEventListener.onLoadFailed(rewardSlot, t.getMessage());
            }
        }
    }

    /**
     * One callback instance serves every reward load. As a field initializer, it is created when
     * the adapter is constructed.
     */
    IRewardedLoadCallback rewardedLoadCallback = new IRewardedLoadCallback() {
        @Override
        public void loaded(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoAd loaded");
            // The timeout is cancelled before the listener is notified, so a timeout cannot also
            // fire for a load that has already succeeded.
            cancelTimeout(true);
            if (rewardVideoLoading && rewardVideoEventListener != null) {
                rewardVideoEventListener.onLoadSuccess(rewardSlot);
            }
        }

        @Override
        public void failed(Rewarded rewarded, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoAd load failed : " + errorCode);
            cancelTimeout(true);

            if (rewardVideoLoading && rewardVideoEventListener != null) {
                // The SDK's numeric code is passed on as text. For example, code 3 becomes
                // "errorCode : 3".
                rewardVideoEventListener.onLoadFailed(rewardSlot, "errorCode : " + errorCode);
            }
        }
    };

    /**
     * Shows the stored rewardedAd using the caller's context. A null handle, as happens before any
     * load or after destroyRewardVideoAd, is reported as a show failure. The SDK's answer comes
     * through rewardedShowCallback.
     */
    @Override
    public void showRewardVideoAd(final Context context, AdResponse response, boolean isMainAdNetwork, int slot) {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter.showRewardVideoAd()");

            // Updated before show so that every show callback reports this slot.
            rewardSlot = slot;

            if (rewardedAd != null) {
                rewardedAd.show(context, rewardedShowCallback);
            } else {
                if (rewardVideoLoading && rewardVideoEventListener != null) {
                    rewardVideoEventListener.onShowFailed(rewardSlot);
                }
            }
        } catch (Throwable ignored) {
            if (rewardVideoLoading && rewardVideoEventListener != null) {
                rewardVideoEventListener.onShowFailed(slot);
            }
        }
    }

    /**
     * Relays SDK show events for the reward path. Opened and failed are forwarded only while a
     * load is active. Closed, clicked and rewarded are forwarded whenever a listener is set.
     */
    IRewardedShowCallback rewardedShowCallback = new IRewardedShowCallback() {
        @Override
        public void opened(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoAd opened");
            if (rewardVideoLoading && rewardVideoEventListener != null) {
                rewardVideoEventListener.onShowSuccess(rewardSlot);
            }
        }

        @Override
        public void closed(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoAd closed");
            // The listener is notified before the flag is cleared. Once the flag is down, later
            // opened or failed events are dropped until the next load.
            if (rewardVideoEventListener != null) {
                rewardVideoEventListener.onClosed();
            }
            rewardVideoLoading = false;
        }

        @Override
        public void clicked(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoAd clicked");
            if (rewardVideoEventListener != null) {
                rewardVideoEventListener.onClickAd();
            }
        }

        @Override
        public void rewarded(Rewarded rewarded, RewardData rewardData) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoAd rewarded");
            if (rewardVideoEventListener != null) {
                // The reward is reported as granted, with the network's value. The RewardData
                // contents are not passed on.
                rewardVideoEventListener.onCompleted(AdNetwork.MAIO.getValue(), true);
            }
        }

        @Override
        public void failed(Rewarded rewarded, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoAd show failed");
            if (rewardVideoLoading && rewardVideoEventListener != null) {
                rewardVideoEventListener.onShowFailed(rewardSlot);
            }
        }
    };

    @Override
    public void resumeRewardVideoAd() {
    }

    @Override
    public void pauseRewardVideoAd() {
    }

    @Override
    public void setRewardVideoMediationAdapterEventListener(RewardVideoMediationListener eventListener) {
        this.rewardVideoEventListener = eventListener;
    }

    /**
     * The loading flag is cleared first, so any SDK callback still arriving is gated out. The
     * handle is dropped, so a later show reports failure until the next load.
     */
    @Override
    public void destroyRewardVideoAd() {
        try {
            rewardVideoLoading = false;
            cancelTimeout(true);
            rewardedAd = null;
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void setNativeMediationAdapterEventListener(MediationListener eventListener) {
        this.nativeEventListener = eventListener;
    }

    @Override
    public void loadNativeAd(Context context, AdResponse response, boolean isMainAdNetwork, int slot, AdPopcornSSPNativeAdView adPopcornSSPNativeAdView) {
        // Native ads are refused with code 3, and both loadNativeAd overloads use that same code.
        if (nativeEventListener != null)
            nativeEventListener.onLoadFailed(slot, 3, "AdPopcornSSPNativeAdView not supported");
    }

    @Override
    public void loadNativeAd(Context context, AdResponse response, boolean isMainAdNetwork, final int slot, AdPopcornSSPNativeAd adPopcornSSPNativeAd) {
        if (nativeEventListener != null)
            this.nativeEventListener.onLoadFailed(slot, 3, "not suppored");
    }

    @Override
    public void destroyNativeAd() {
    }



    /**
     * Loads an interstitial video along the same path as the reward load, but with the
     * interstitial flags, slot, task and callbacks. It shares the handler and the mediaId field
     * with the reward path.
     */
    @Override
    public void loadInterstitialVideoAd(final Context context, AdPopcornSSPInterstitialVideoAd ad, AdResponse response, boolean isMainAdNetwork, int slot) {
        try {
            // The flags are raised first so that the catch block's gated report covers every step
            // below.
            this.context = context;
            interstitialVideoLoading = true;
            interstitialTimeoutPending = true;
            interstitialSlot = slot;

            // A timeout of zero or less posts no timer, and the load then waits only for the SDK
            // callback.
            if (ad.getNetworkScheduleTimeout() > 0) {
                if (handler == null)
                    handler = new Handler();

                if (interstitialTimeoutTask == null) {
                    interstitialTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            // A load callback that has already run has cleared this flag. In that
                            // case the task does nothing, even if it was already dequeued.
                            if (interstitialTimeoutPending) {
                                AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                                cancelTimeout(false);

                                if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                                    interstitialVideoEventListener.onLoadFailed(interstitialSlot, "time out");
                                }
                            }
                        }
                    };
                }

                handler.postDelayed(interstitialTimeoutTask, ad.getNetworkScheduleTimeout());
            }
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter.loadInterstitialVideoAd()");
            // The same extras are used as on the reward path. An out-of-range slot or a null
            // response throws into the catch block.
            mediaId = response.getMediationInfo().getAdNetworkList().get(slot).getExtra("MaioMediaId");
            interstitialZoneId = response.getMediationInfo().getAdNetworkList().get(slot).getExtra("MaioZoneId");

            // Uses the application context, as the reward path does. The outcome arrives through
            // interstitialLoadCallback.
            interstitialVideoAd = Interstitial.loadAd(new MaioRequest(interstitialZoneId, testMode, ""), context.getApplicationContext(), interstitialLoadCallback);

        } catch (Throwable t) {
            // Cancelling first stops the timeout task from adding a second failure report.
            cancelTimeout(false);
            AdLog.exception(Thread.currentThread(), t);
            if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                interstitialVideoEventListener.onLoadFailed(interstitialSlot, t.getMessage());
            }

        }
    }

    /**
     * One callback instance serves every interstitial video load. Both branches cancel the timeout
     * before the listener hears the result.
     */
    IInterstitialLoadCallback interstitialLoadCallback = new IInterstitialLoadCallback() {
        @Override
        public void loaded(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideo loaded");
            cancelTimeout(false);
            if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                interstitialVideoEventListener.onLoadSuccess(interstitialSlot);
            }
        }

        @Override
        public void failed(Interstitial interstitial, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideo load failed : " + errorCode);
            cancelTimeout(false);

            if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                // Formats the numeric SDK code as text, in the same way as the reward path.
                interstitialVideoEventListener.onLoadFailed(interstitialSlot, "errorCode : " + errorCode);
            }
        }
    };

    /**
     * Shows the stored interstitialVideoAd with the caller's context. A null handle reports
     * onShowFailed, provided a load is active and a listener is set.
     */
    @Override
    public void showInterstitialVideoAd(final Context context, AdResponse response, boolean isMainAdNetwork, int slot) {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter.showInterstitialVideoAd()");

            // Set before show so that the show callbacks report this slot.
            interstitialSlot = slot;

            if (interstitialVideoAd != null) {
                interstitialVideoAd.show(context, interstitialShowCallback);
            } else {
                if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                    interstitialVideoEventListener.onShowFailed(interstitialSlot);
                }
            }
        } catch (Throwable ignored) {
            if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                interstitialVideoEventListener.onShowFailed(slot);
            }
        }
    }

    /**
     * Relays interstitial show events. There is no rewarded event here. Opened and failed are
     * gated on interstitialVideoLoading, while closed and clicked are not.
     */
    IInterstitialShowCallback interstitialShowCallback = new IInterstitialShowCallback() {
        @Override
        public void opened(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideo opened");
            if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                interstitialVideoEventListener.onShowSuccess(interstitialSlot);
            }
        }

        @Override
        public void closed(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideo closed");
            // The listener hears the close first, and the flag is cleared afterward. Events after
            // the close are then gated out.
            if (interstitialVideoEventListener != null) {
                interstitialVideoEventListener.onClosed();
            }
            interstitialVideoLoading = false;
        }

        @Override
        public void clicked(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideo clicked");
            if (interstitialVideoEventListener != null) {
                interstitialVideoEventListener.onClickAd();
            }
        }

        @Override
        public void failed(Interstitial interstitial, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideo show failed");
            if (interstitialVideoLoading && interstitialVideoEventListener != null) {
                interstitialVideoEventListener.onShowFailed(interstitialSlot);
            }
        }
    };

    @Override
    public void resumeInterstitialVideoAd() {
    }

    @Override
    public void pauseInterstitialVideoAd() {
    }

    @Override
    public void setInterstitialVideoMediationAdapterEventListener(InterstitialVideoMediationListener eventListener) {
        this.interstitialVideoEventListener = eventListener;
    }

    /**
     * Clears the flag, cancels the timeout and drops the handle. A later showInterstitialVideoAd
     * then reports failure until the next load.
     */
    @Override
    public void destroyInterstitialVideoAd() {
        try {
            interstitialVideoLoading = false;
            cancelTimeout(false);
            interstitialVideoAd = null;
        } catch (Throwable ignored) {
        }
    }

    /**
     * This adapter supplies no bidding token, and the async variants below never invoke their
     * callback.
     */
    @Override
    public String getBiddingToken(Context context) {
        return null;
    }

    @Override
    public void getAsyncBiddingToken(Context context, AsyncCallback callback) {
    }

    @Override
    public void getAsyncBiddingToken(Context context, int slot, AsyncCallback callback) {
    }

    /**
     * No maio SDK initialization is performed. The listener is told initialization has finished
     * synchronously, on the calling thread, both on success and in the catch branch.
     */
    @Override
    public void initializeSDK(Context context, SdkInitConfig sdkInitConfig,
                              SdkInitListener listener) {

        try {
            AdLog.log(Thread.currentThread(), "MaioAdapter initializeSDK");

            if (listener != null) {
                listener.onInitializationFinished();
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onInitializationFinished();
            }
        }
    }

    /**
     * Splash Event
     **/
    @Override
    public void setSplashMediationAdapterEventListener(SplashMediationListener eventListener) {
        this.splashEventListener = eventListener;
    }

    @Override
    public void loadSplashAd(Context context, AdResponse response, int slot, AdPopcornSSPSplashAd splashAd) {
        if (splashEventListener != null) {
            // Splash is refused with code 2. The React Native path uses the same code.
            splashEventListener.onLoadFailed(slot, 2);
        }
    }

    @Override
    public void destroySplashAd() {
    }

    /**
     * ReactNative Event
     **/
    @Override
    public void loadReactNativeAd(Context context, AdResponse response, boolean isMainAdNetwork, int slot, AdPopcornSSPReactNativeAd adPopcornSSPReactNativeAd) {
        if (reactNativeEventListener != null) {
            reactNativeEventListener.onLoadFailed(slot, 2);
        }
    }


    @Override
    public void setReactNativeMediationAdapterEventListener(ReactNativeMediationListener eventListener) {
        this.reactNativeEventListener = eventListener;
    }

    @Override
    public void destroyReactNativeAd() {
    }


    /**
     * ModalAd Event
     **/
    @Override
    public void loadModalAd(Context context, AdResponse response, int slot, AdPopcornSSPModalAd modalAd) {
        // Modal ads are refused with a load failure. The show and destroy methods for modal ads
        // have empty bodies.
        if (modalAdEventListener != null) {
            modalAdEventListener.onLoadFailed(slot);
        }
    }

    @Override
    public void showModalAd(Context context, AdResponse response, int slot, AdPopcornSSPModalAd modalAd) {

    }

    @Override
    public void destroyModalAd() {

    }

    @Override
    public void setModalAdMediationAdapterEventListener(ModalAdMediationListener eventListener) {
        this.modalAdEventListener = eventListener;
    }

    /**
     * Loads a video mix ad. The type argument chooses the SDK format: 4 loads a Rewarded ad and 6
     * loads an Interstitial. Any other type fails at once. Flags and the slot are set before
     * anything can throw, so the catch block's gated report covers the whole body. The result
     * comes back through the load callback for the chosen format, the timeout task, or the failure
     * branches here.
     */
    @Override
    public void loadAd(Context context, AdPopcornSSPVideoMixAd videoMixAd, AdResponse adInfo, boolean isMainAdNetwork, int slot, int type) {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter videoMix loadAd : "+ type);

            this.context = context;
            videoMixLoading = true;
            videoMixTimeoutPending = true;
            videoMixSlot = slot;

            if (handler == null)
                handler = new Handler();

            if (videoMixTimeoutTask == null) {
                // The task is built once and reused. Unlike the reward and interstitial paths, it
                // is created even when no timeout will be posted.
                videoMixTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        if (videoMixTimeoutPending) {
                            AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));

                            if (videoMixLoading && videoMixEventListener != null) {
                                // Reports the slot current when the task runs, not the slot
                                // current when it was posted.
                                videoMixEventListener.onLoadFailed(videoMixSlot, "time out");
                            }
                        }
                    }
                };
            }

            // As on the reward and interstitial paths, a timeout of zero or less posts no timer.
            if (videoMixAd.getNetworkScheduleTimeout() > 0)
                handler.postDelayed(videoMixTimeoutTask, videoMixAd.getNetworkScheduleTimeout());

            // campaign type 6 is loaded as an interstitial, 4 as a rewarded ad
            if(type == 4 || type == 6){
                AdLog.info(placementId, Thread.currentThread(), "MaioAdapter videoMix load");

                mediaId = adInfo.getMediationInfo().getAdNetworkList().get(slot).getExtra("MaioMediaId");
                videoMixZoneId = adInfo.getMediationInfo().getAdNetworkList().get(slot).getExtra("MaioZoneId");

                MaioRequest request = new MaioRequest(videoMixZoneId, testMode, null);

                // Each format keeps its own handle. showAd must therefore receive the same type
                // that was loaded. For example, if an ad is loaded with type 4 and shown with type
                // 6, the interstitial handle is still null and the show fails.
                if(type == 6){
                    videoMixInterstitialAd = Interstitial.loadAd(request, context.getApplicationContext(), videoMixInterstitialLoadCallback);
                } else {
                    videoMixRewardedAd = Rewarded.loadAd(request, context.getApplicationContext(), videoMixRewardedLoadCallback);
                }
            } else{
                AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter does not support videoMix campaign type");
                // The pending timeout is removed before the failure is reported, so the timeout
                // task cannot report a second one.
                removeVideoMixTimeoutHandler();

                if (videoMixLoading && videoMixEventListener != null) {
                    videoMixEventListener.onLoadFailed(slot, "does not support videoMix campaign type");
                }
            }

        } catch (Throwable t) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter videoMix exception");
            // The same cleanup as the unsupported-type branch. Any exception during setup, extras
            // lookup or loadAd reports one load failure with the exception's message.
            removeVideoMixTimeoutHandler();

            if (videoMixLoading && videoMixEventListener != null) {
                videoMixEventListener.onLoadFailed(slot, t.getMessage());
            }
        }
    }

    /**
     * Handles interstitial load results for video mix. It removes the timeout first, then reports
     * to the shared video mix listener under videoMixSlot.
     */
    IInterstitialLoadCallback videoMixInterstitialLoadCallback = new IInterstitialLoadCallback() {
        @Override
        public void loaded(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideoMix loaded");

            removeVideoMixTimeoutHandler();

            if (videoMixLoading && videoMixEventListener != null) {
                videoMixEventListener.onLoadSuccess(videoMixSlot);
            }
        }

        @Override
        public void failed(Interstitial interstitial, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideoMix load failed : " + errorCode);
            removeVideoMixTimeoutHandler();

            if (videoMixLoading && videoMixEventListener != null) {
                videoMixEventListener.onLoadFailed(videoMixSlot, "errorCdoe : "+errorCode);
            }
        }
    };

    /**
     * The rewarded counterpart of the callback above. It reports to the same listener with the
     * same slot.
     */
    IRewardedLoadCallback videoMixRewardedLoadCallback = new IRewardedLoadCallback() {
        @Override
        public void loaded(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoMix loaded");

            removeVideoMixTimeoutHandler();

            if (videoMixLoading && videoMixEventListener != null) {
                videoMixEventListener.onLoadSuccess(videoMixSlot);
            }
        }

        @Override
        public void failed(Rewarded rewarded, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoMix load failed : " + errorCode);
            removeVideoMixTimeoutHandler();

            if (videoMixLoading && videoMixEventListener != null) {
                videoMixEventListener.onLoadFailed(videoMixSlot, "errorCode : "+errorCode);
            }
        }
    };

    /**
     * Shows the ad of the given type: 6 uses the interstitial handle and 4 uses the rewarded
     * handle. A null handle or another type reports a show failure. These failure reports depend
     * only on a listener being set, not on videoMixLoading.
     */
    @Override
    public void showAd(Context context, AdResponse adInfo, boolean isMainAdNetwork, int slot, int type) {
        try {
            videoMixSlot = slot;

            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter videoMix showAd : "+ type);

            if(type == 6){
                if(videoMixInterstitialAd != null){
                    videoMixInterstitialAd.show(context, videoMixInterstitialShowCallback);
                } else{
                    if(videoMixEventListener != null){
                        videoMixEventListener.onShowFailed(videoMixSlot);
                    }
                }
            } else if(type == 4){
                if(videoMixRewardedAd != null){
                    videoMixRewardedAd.show(context, videoMixRewardedShowCallback);
                } else{
                    if(videoMixEventListener != null){
                        videoMixEventListener.onShowFailed(videoMixSlot);
                    }
                }
            } else{
                AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter does not support videoMix campaign type");
                if(videoMixEventListener != null){
                    videoMixEventListener.onShowFailed(slot);
                }
            }

        } catch (Throwable t){
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter videoMix exception");
            if(videoMixEventListener != null){
                videoMixEventListener.onShowFailed(slot);
            }
        }
    }

    @Override
    public void resumeAd() {
    }

    @Override
    public void pauseAd() {
    }

    @Override
    public void setMediationAdapterEventListener(VideoMixMediationListener eventListener) {
        this.videoMixEventListener = eventListener;
    }

    /**
     * Clears the loading flag and removes any pending timeout. After this, gated SDK events for
     * video mix no longer reach the listener.
     */
    @Override
    public void destroyAd() {
        try {
            videoMixLoading = false;
            removeVideoMixTimeoutHandler();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The video mix counterpart of cancelTimeout. The pending flag is cleared before the Runnable
     * is removed, so a task already dequeued still stays silent. Errors are swallowed.
     */
    public void removeVideoMixTimeoutHandler() {
        try {
            videoMixTimeoutPending = false;
            if (handler != null) {
                handler.removeCallbacks(videoMixTimeoutTask);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Relays rewarded show events for video mix. Opened and failed are gated on videoMixLoading.
     * Closed, clicked and rewarded are forwarded whenever a listener is set.
     */
    IRewardedShowCallback videoMixRewardedShowCallback = new IRewardedShowCallback() {
        @Override
        public void opened(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoMix opened");

            if(videoMixLoading && videoMixEventListener != null){
                videoMixEventListener.onShowSuccess(videoMixSlot);
            }
        }

        @Override
        public void closed(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoMix closed");

            if(videoMixEventListener != null){
                videoMixEventListener.onClosed();
            }

            // Cleared after the listener has heard the close, so later opened or failed events are
            // dropped until the next loadAd.
            videoMixLoading = false;
        }

        @Override
        public void clicked(Rewarded rewarded) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoMix clicked");

            if(videoMixEventListener != null){
                videoMixEventListener.onClickAd();
            }
        }

        @Override
        public void rewarded(Rewarded rewarded, RewardData rewardData) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoMix rewarded");

            if (videoMixEventListener != null) {
                // As on the reward path, the reward is reported as granted, and the RewardData
                // contents are not forwarded.
                videoMixEventListener.onCompleted(AdNetwork.MAIO.getValue(), true);
            }
        }

        @Override
        public void failed(Rewarded rewarded, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter rewardVideoMix show failed");

            if(videoMixLoading && videoMixEventListener != null){
                videoMixEventListener.onShowFailed(videoMixSlot);
            }
        }
    };

    /**
     * Relays interstitial show events for video mix. Opened and failed are gated on
     * videoMixLoading, while closed and clicked are not. There is no rewarded event.
     */
    IInterstitialShowCallback videoMixInterstitialShowCallback = new IInterstitialShowCallback() {

        @Override
        public void opened(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideoMix opened");

            if(videoMixLoading && videoMixEventListener != null){
                videoMixEventListener.onShowSuccess(videoMixSlot);
            }
        }

        @Override
        public void closed(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideoMix closed");

            if(videoMixEventListener != null){
                videoMixEventListener.onClosed();
            }

            // Clearing the flag after the close ends the gated relays for this ad until the next
            // loadAd.
            videoMixLoading = false;
        }

        @Override
        public void clicked(Interstitial interstitial) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideoMix clicked");

            if(videoMixEventListener != null){
                videoMixEventListener.onClickAd();
            }
        }

        @Override
        public void failed(Interstitial interstitial, int errorCode) {
            AdLog.debug(placementId, Thread.currentThread(), "MaioAdapter interstitialVideoMix show failed");

            if(videoMixLoading && videoMixEventListener != null){
                videoMixEventListener.onShowFailed(videoMixSlot);
            }
        }
    };
}
