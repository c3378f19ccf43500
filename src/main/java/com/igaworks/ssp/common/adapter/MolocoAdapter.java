/*
 * Adapts server ad responses to the Moloco SDK for banner, interstitial, rewarded, interstitial
 * video and native formats. Each load method takes the first AdItem of the response and reads a
 * Moloco ad unit id from its JSON and markup from its body. It asks Moloco to create an ad object
 * for that unit, then loads the markup into it, and later shows it for full-screen formats. SDK
 * callbacks are forwarded to the format's listener with the stored request id, and the AdItem's
 * impression and click URLs are sent through the shared server request helper. Context, adData and
 * a main-thread Handler are shared by all formats. Rewarded and interstitial video loads also arm
 * a timeout Runnable guarded by per-format active and pending flags.
 */
package com.igaworks.ssp.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.ssp.AdItem;
import com.igaworks.ssp.AdLog;
import com.igaworks.ssp.AdNetwork;
import com.igaworks.ssp.AdResponse;
import com.igaworks.ssp.AdResponseParser;
import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.AsyncCallback;
import com.igaworks.ssp.BannerMediationAdapterEventListener;
import com.igaworks.ssp.ImpressionTracker;
import com.igaworks.ssp.InterstitialMediationAdapterEventListener;
import com.igaworks.ssp.InterstitialVideoMediationAdapterEventListener;
import com.igaworks.ssp.MediationListener;
import com.igaworks.ssp.ModalAdMediationAdapterEventListener;
import com.igaworks.ssp.ReactNativeMediationAdapterEventListener;
import com.igaworks.ssp.RewardVideoMediationAdapterEventListener;
import com.igaworks.ssp.SdkConfig;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.SdkManager;
import com.igaworks.ssp.ServerRequest;
import com.igaworks.ssp.SplashMediationAdapterEventListener;
import com.igaworks.ssp.StringUtil;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.custom.AdPopcornSSPReactNativeAd;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.modalad.AdPopcornSSPModalAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAdView;
import com.igaworks.ssp.part.nativead.binder.MediationViewBinder;
import com.igaworks.ssp.part.nativead.binder.MolocoViewBinder;
import com.igaworks.ssp.part.splash.AdPopcornSSPSplashAd;
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.Initialization;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.MolocoInitializationListener;
import com.moloco.sdk.publisher.NativeAd;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;

import kotlin.Unit;

/**
 * A class that defines an adapter to process Moloco Ad.
 */
public class MolocoAdapter implements BaseMediationAdapter {

    /**
     * One MediationInfo shared by every instance; it is passed to each create call, to the bid
     * token request and to SDK initialization.
     */
    private static final MediationInfo mediationInfo = new MediationInfo("AdPopcornSSP");
    /**
     * Static, so it is shared across adapter instances. It is set only when initialization reports
     * SUCCESS and is never reset, so after that initializeSDK always short-circuits.
     */
    private static boolean sdkInitialized = false;

    /**
     * Used as the log tag in every AdLog call and as the key for ImpressionTracker track and
     * untrack.
     */
    String placementId;
    /**
     * Overwritten by every load method, whatever the format. Tracking requests, inflation and
     * image views all use whichever context came last.
     */
    private Context context;
    /**
     * Bound to the main looper. Banner attachment, native view binding, bitmap delivery and both
     * timeout Runnables all run on the UI thread through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Banner
    private Banner banner;
    /**
     * Read inside the async Moloco callbacks at the moment they fire, so replacing it mid-load
     * redirects the remaining events.
     */
    BannerMediationAdapterEventListener bannerListener;
    /**
     * Holds the index of the latest startBannerAd call; every banner callback reports this field,
     * not the index captured at call time.
     */
    int bannerRequestId = 0;

    // Interstitial
    private InterstitialAd interstitial;
    /**
     * Receives load, show, click and hide events for the plain interstitial path only;
     * interstitial video has its own listener.
     */
    InterstitialMediationAdapterEventListener interstitialListener;
    /**
     * Set by loadInterstitial only; showInterstitial does not update it, unlike the two video
     * formats.
     */
    int interstitialRequestId = 0;

    // RewardVideo
    private RewardedInterstitialAd rewardedInterstitial;
    /**
     * Every rewarded callback is null-checked against this field before use.
     */
    RewardVideoMediationAdapterEventListener rewardVideoListener;
    /**
     * Set by loadRewardVideoAd and overwritten again by showRewardVideoAd with the show call's
     * index.
     */
    int rewardVideoRequestId = 0;
    /**
     * Gate read by the timeout Runnable. cancelTimeout(true) clears it, so a Runnable that has
     * already been dequeued does nothing. Each load sets it back to true.
     */
    private boolean rewardTimeoutActive = true;
    /**
     * Built lazily on the first load that has a positive timeout, then reused. removeCallbacks
     * matches by instance, so keeping one object lets cancelTimeout remove any queued copy.
     */
    private Runnable rewardTimeoutTask;
    /**
     * True from loadRewardVideoAd until onAdHidden or destroyRewardVideoAd. Most rewarded listener
     * calls fire only while it is set.
     */
    boolean rewardVideoPending = false;

    // InterstitialVideo
    private InterstitialAd interstitialVideo;
    /**
     * Separate from interstitialListener even though both formats use Moloco's InterstitialAd
     * type.
     */
    InterstitialVideoMediationAdapterEventListener interstitialVideoListener;
    /**
     * Set by the load and overwritten by showInterstitialVideoAd with its index argument.
     */
    int interstitialVideoRequestId = 0;
    /**
     * Same role as rewardTimeoutActive, but cleared through cancelTimeout(false).
     */
    private boolean interstitialVideoTimeoutActive = true;
    /**
     * Lazily built and reused in the same way as rewardTimeoutTask, so cancelTimeout(false) can
     * remove it by identity.
     */
    private Runnable interstitialVideoTimeoutTask;
    /**
     * Set on load and cleared on hide or destroy; it gates load, show and show-failure callbacks
     * for interstitial video.
     */
    boolean interstitialVideoPending = false;

    // Native
    private NativeAd nativeAd;
    /**
     * Shared by both loadNativeAd overloads and by both interaction listeners they install.
     */
    MediationListener nativeListener;
    /**
     * The view registered with ImpressionTracker: the binder's root view in bindNativeAd, or the
     * inflated layout in bindNativeView. destroyNativeAd untracks it.
     */
    private View nativeView;

    /**
     * First AdItem of the most recent load of any format. Impression and click URL loops in every
     * callback read this field at firing time, not the item from their own load.
     */
    AdItem adData;

    /**
     * Assigned only by checkValidMediation and never read elsewhere in this class.
     */
    private com.moloco.sdk.publisher.MolocoInitializationListener initializationListener;

    /**
     * Check whether dependent classes exist.
     */
    public void checkValidMediation() {
        // Instantiating an anonymous subclass of a Moloco interface makes the JVM resolve that
        // type. If the SDK is absent from the classpath, a linkage error propagates to the caller
        // instead of returning normally.
        initializationListener = new MolocoInitializationListener() {
            @Override
            public void onMolocoInitializationStatus(MolocoInitStatus status) {
            }
        };
    }

    /**
     * Bring the name of the mediation network.
     *
     * @return the name of the network.
     */
    public String getNetworkName() {
        // Name comes from the shared AdNetwork enum, so logs and timeout messages match the
        // network registry.
        return AdNetwork.MOLOCO.getName();
    }

    /**
     * Bring the AdPopcornSSP placement id.
     *
     * @return APplacementId
     */
    public String getAPPlacementId() {
        return placementId;
    }

    /**
     * Set the AdPopcornSSP placement id.
     *
     * @param placementId the placement id
     */
    public void setAPPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Set the mediation banner listener.
     *
     * @param listener banner listener
     */
    public void setBannerMediationAdapterEventListener(BannerMediationAdapterEventListener listener) {
        this.bannerListener = listener;
    }

    /**
     * Get the SDK version of SDK network.
     *
     * @return the version of mediation SDK
     */
    public String getSDKVersion() {
        try {
            // Reflection means a missing class or field surfaces as a caught Throwable instead of
            // a link error at class load time.
            Class<?> buildConfigClass = Class.forName("com.moloco.sdk.BuildConfig");
            Field versionField = buildConfigClass.getField("SDK_VERSION_NAME");

            // get(null) works because the field is static. A non-String value throws
            // ClassCastException, which is also caught and yields "N/A".
            String versionName = (String) versionField.get(null);
            return versionName;
        } catch (Throwable t) {
            // Only the Throwable's simple class name is logged, for example ClassNotFoundException
            // or NoSuchFieldException.
            AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter SDK not available or incompatible: " + t.getClass().getSimpleName());
            return "N/A";
        }
    }

    /**
     * Purpose of running banner ads in the ad network.
     *
     * @param context      Context
     * @param size         Banner size
     * @param containerObj Ad Container
     * @param adResponse   Ad response
     * @param useOverlay   Use overlay
     * @param index        Value passed back to the listener
     */
    public void startBannerAd(Context context, AdSize size, AdPopcornSSPBannerAd containerObj, AdResponse adResponse, boolean useOverlay, int index) {
        try {
            // The index argument is stored as the request id and echoed back in every banner
            // listener call.
            bannerRequestId = index;
            // Kept for the impression and click URL requests sent later from the show listener.
            this.context = context;

            // Neither helper throws; on any failure each returns an empty string, which is passed
            // on to Moloco unchecked.
            String adUnitId = getAdUnitId(adResponse);
            String adMarkup = getAdMarkup(adResponse);
            // Unlike the helpers, this get(0) is unguarded. An empty item list throws here, and
            // the outer catch reports onFailed with the original index.
            adData = adResponse.getAdItems().get(0);

            AdLog.info(this.placementId, Thread.currentThread(), "MolocoAdapter.startBannerAd() adUnitId: " + adUnitId);

            // Creation is asynchronous and the lambda returns Unit.INSTANCE to satisfy the Kotlin
            // function type. Everything after this point runs when Moloco delivers the banner.
            Moloco.createBanner(mediationInfo, adUnitId, null, (molocoBanner, molocoAdError) -> {
                // A null banner without an error is treated as a failure too, so banner is never
                // assigned a null from this path.
                if (molocoAdError != null || molocoBanner == null) {
                    AdLog.warn(this.placementId, Thread.currentThread(), "MolocoAdapter banner createBanner failed: " + molocoAdError);
                    if (bannerListener != null) bannerListener.onFailed(bannerRequestId, "createBanner failed");
                    return Unit.INSTANCE;
                }

                // Stored in the field so destroyBannerAd can later release it.
                banner = molocoBanner;
                // The show listener is installed before the view is attached and before load, so
                // no show event can arrive without a handler.
                banner.setAdShowListener(new BannerAdShowListener() {
                    @Override
                    public void onAdShowFailed(MolocoAdError molocoAdError) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter banner onAdShowFailed");
                        // This reports the error description string, while the load failure path
                        // below reports the error object's string form.
                        if (bannerListener != null) bannerListener.onFailed(bannerRequestId, molocoAdError.getDescription());
                    }

                    @Override
                    public void onAdShowSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter banner onAdShowSuccess");
                        // Each non-empty impression URL is sent in list order. An exception on one
                        // URL ends the loop for the rest and is only printed.
                        try {
                            if (adData != null && adData.getImpressionUrls() != null) {
                                for (int i = 0; i < adData.getImpressionUrls().size(); i++) {
                                    String url = adData.getImpressionUrls().get(i);

                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdShowSuccess url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter banner onAdClicked");
                        // Click URLs are sent first. onClicked fires afterwards even when a
                        // request throws, because the catch sits inside the method.
                        try {
                            if (adData != null && adData.getClickUrls() != null) {
                                for (int i = 0; i < adData.getClickUrls().size(); i++) {
                                    String url = adData.getClickUrls().get(i);

                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdClicked url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // onClicked carries no request id, unlike onLoaded and onFailed.
                        if (bannerListener != null) bannerListener.onClicked();
                    }

                    @Override
                    public void onAdHidden(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter banner onAdHidden");
                    }
                });

                // Attaching is posted to the main looper because the create callback's thread is
                // not controlled here. The view is added at full width and wrapped height before
                // its content loads.
                handler.post(() -> {
                    ((ViewGroup) containerObj).addView(banner, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                });

                // load is called right after the post is queued, so loading can start before the
                // banner is attached.
                banner.load(adMarkup, new AdLoad.Listener() {
                    @Override
                    public void onAdLoadFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter banner onAdLoadFailed: " + molocoAdError);
                        if (bannerListener != null) bannerListener.onFailed(bannerRequestId, "load failed: " + molocoAdError);
                    }

                    @Override
                    public void onAdLoadSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter banner onAdLoadSuccess");
                        // onLoaded is the only success signal; the show callbacks above fire
                        // separately when Moloco displays the content.
                        if (bannerListener != null) bannerListener.onLoaded(bannerRequestId);
                    }
                });
                // Returned on the success path too; the create callback must always yield Unit.
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            // This catch covers exceptions raised synchronously before or during createBanner, and
            // it reports the index argument directly.
            AdLog.logException(Thread.currentThread(), t);
            if (bannerListener != null) bannerListener.onFailed(index, t.getMessage());
        }
    }

    /**
     * Pause and resume do nothing for Moloco banners in this adapter.
     */
    public void onResumeBanner() {
    }

    public void onPauseBanner() {
    }

    public void internalStopBannerAd() {
        // Delegates to stopBannerTimer, which is empty, so stopping leaves the banner and its view
        // in place.
        stopBannerTimer();
    }

    public void destroyBannerAd() {
        // Nulling after destroy makes a second call a no-op. The banner view is not removed from
        // its container here.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    public void stopBannerTimer() {
    }

    // ==================== Interstitial ====================

    public void setInterstitialMediationAdapterEventListener(InterstitialMediationAdapterEventListener listener) {
        // Replacing the listener affects callbacks from loads already in flight, because they read
        // the field when they fire.
        this.interstitialListener = listener;
    }

    public void loadInterstitial(Context context, AdPopcornSSPInterstitialAd containerObj, AdResponse response, boolean useOverlay, int index) {
        // Plain interstitials arm no timeout and keep no pending flag, so every callback goes
        // straight to the listener.
        try {
            interstitialRequestId = index;
            this.context = context;

            String adUnitId = getAdUnitId(response);
            String adMarkup = getAdMarkup(response);
            // An empty item list throws here and is reported through the catch with the index
            // argument.
            adData = response.getAdItems().get(0);

            AdLog.info(this.placementId, Thread.currentThread(), "MolocoAdapter.loadInterstitial() adUnitId: " + adUnitId);

            Moloco.createInterstitial(mediationInfo, adUnitId, null, (molocoAd, molocoAdError) -> {
                // Either an error or a null ad counts as failure; interstitial stays as it was
                // from any earlier load.
                if (molocoAdError != null || molocoAd == null) {
                    AdLog.warn(this.placementId, Thread.currentThread(), "MolocoAdapter interstitial create failed: " + molocoAdError);
                    if (interstitialListener != null) interstitialListener.onFailed(interstitialRequestId, "create failed");
                    return Unit.INSTANCE;
                }

                interstitial = molocoAd;
                // The ad is stored before load begins, so showInterstitial can see a created but
                // not yet loaded ad; isLoaded guards that case.
                interstitial.load(adMarkup, new AdLoad.Listener() {
                    @Override
                    public void onAdLoadFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter interstitial onAdLoadFailed: " + molocoAdError);
                        if (interstitialListener != null) interstitialListener.onFailed(interstitialRequestId, "load failed: " + molocoAdError);
                    }

                    @Override
                    public void onAdLoadSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitial onAdLoadSuccess");
                        if (interstitialListener != null) interstitialListener.onLoaded(interstitialRequestId);
                    }
                });
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            AdLog.logException(Thread.currentThread(), t);
            // Reports the index argument, which equals interstitialRequestId at this point since
            // it was assigned first.
            if (interstitialListener != null) interstitialListener.onFailed(index, t.getMessage());
        }
    }

    public void showInterstitial(Context context, AdResponse adResponse, boolean useOverlay, int index) {
        try {
            AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter.showInterstitial()");

            // Show runs only on a created ad that reports isLoaded. Otherwise onShowFailed fires
            // at once without calling Moloco.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show(new InterstitialAdShowListener() {
                    @Override
                    public void onAdShowSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitial onAdShowSuccess");
                        // onShown is sent before the impression URLs, the reverse of the banner
                        // path, which sends URLs and no shown event.
                        if (interstitialListener != null) interstitialListener.onShown(interstitialRequestId);
                        try {
                            if (adData != null && adData.getImpressionUrls() != null) {
                                for (int i = 0; i < adData.getImpressionUrls().size(); i++) {
                                    String url = adData.getImpressionUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdShowSuccess url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitial onAdClicked");
                        // Here the listener is told before the click URLs are sent, the opposite
                        // order from the banner click path.
                        if (interstitialListener != null) interstitialListener.onClicked();
                        try {
                            if (adData != null && adData.getClickUrls() != null) {
                                for (int i = 0; i < adData.getClickUrls().size(); i++) {
                                    String url = adData.getClickUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdClicked url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdHidden(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitial onAdHidden");
                        if (interstitialListener != null) interstitialListener.onHidden(0);
                    }

                    @Override
                    public void onAdShowFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter interstitial onAdShowFailed: " + molocoAdError);
                        if (interstitialListener != null) interstitialListener.onShowFailed(interstitialRequestId);
                    }
                });
            } else {
                // Covers both a never-created ad and one still loading.
                if (interstitialListener != null) interstitialListener.onShowFailed(interstitialRequestId);
            }
        } catch (Throwable t) {
            // Any exception thrown while starting the show reports onShowFailed with the index
            // argument.
            if (interstitialListener != null) interstitialListener.onShowFailed(index);
        }
    }

    public void resumeInterstitial() {
    }

    public void destroyInterstitial() {
        if (interstitial != null) {
            // Nulls the field so showInterstitial after destroy takes the onShowFailed branch.
            interstitial.destroy();
            interstitial = null;
        }
    }

    /**
     * Extras are ignored; nothing in this adapter reads custom values.
     */
    public void setCustomExtras(HashMap<String, Object> extraMap) {
    }

    // ==================== Reward Video ====================

    public void loadRewardVideoAd(Context context, AdPopcornSSPRewardVideoAd containerObj, AdResponse response, boolean useOverlay, int index) {
        try {
            // Pending and the timeout gate are set before anything that can fail, so the catch
            // below and the timeout can still reach the listener.
            rewardVideoPending = true;
            rewardTimeoutActive = true;
            rewardVideoRequestId = index;
            this.context = context;

            // A value of zero or below arms no timer, and the load can then wait on Moloco
            // indefinitely.
            long timeoutMs = containerObj.getNetworkScheduleTimeout();
            if (timeoutMs > 0) {
                // Because the Runnable is reused, it reads rewardVideoRequestId when it runs, not
                // the index of the load that posted it.
                if (rewardTimeoutTask == null) {
                    rewardTimeoutTask = () -> {
                        // For example, with a 5000 ms timeout and no load callback within five
                        // seconds, this runs, clears the gate, and reports onFailed with "time
                        // out" if still pending.
                        if (rewardTimeoutActive) {
                            AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                            // Cancelling first clears the gate and removes any other queued copy
                            // of this Runnable before the listener is called.
                            cancelTimeout(true);
                            if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onFailed(rewardVideoRequestId, "time out");
                        }
                    };
                }
                // Posted on the main-looper handler, so the timeout fires on the UI thread
                // whichever thread called load.
                handler.postDelayed(rewardTimeoutTask, timeoutMs);
            }

            String adUnitId = getAdUnitId(response);
            String adMarkup = getAdMarkup(response);
            adData = response.getAdItems().get(0);

            AdLog.info(this.placementId, Thread.currentThread(), "MolocoAdapter.loadRewardVideoAd() adUnitId: " + adUnitId);

            // The asynchronous rewarded create; its lambda must return Unit like the other
            // formats.
            Moloco.createRewardedInterstitial(mediationInfo, adUnitId, null, (molocoRewardedInterstitial, molocoAdError) -> {
                if (molocoAdError != null || molocoRewardedInterstitial == null) {
                    AdLog.warn(this.placementId, Thread.currentThread(), "MolocoAdapter RV create failed: " + molocoAdError);
                    // The timer is stopped on every terminal outcome (create failure, load
                    // failure, load success and the catch) so no later "time out" follows.
                    cancelTimeout(true);
                    if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onFailed(rewardVideoRequestId, "create failed");
                    return Unit.INSTANCE;
                }

                rewardedInterstitial = molocoRewardedInterstitial;
                // Load begins only after the object exists, and rewardedInterstitial holds it so
                // show can check isLoaded.
                rewardedInterstitial.load(adMarkup, new AdLoad.Listener() {
                    @Override
                    public void onAdLoadFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onAdLoadFailed: " + molocoAdError);
                        cancelTimeout(true);
                        if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onFailed(rewardVideoRequestId, "load failed: " + molocoAdError);
                    }

                    @Override
                    public void onAdLoadSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onAdLoadSuccess");
                        // The timer is cancelled before onLoaded so the timeout cannot report
                        // failure after success has been sent.
                        cancelTimeout(true);
                        if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onLoaded(rewardVideoRequestId);
                    }
                });
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            // Cancelling here covers a timer already posted above before the exception occurred.
            cancelTimeout(true);
            AdLog.logException(Thread.currentThread(), t);
            // Gated on pending, which was set true at the start of this call, so the failure is
            // reported unless a destroy intervened.
            if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onFailed(rewardVideoRequestId, t.getMessage());
        }
    }

    public void showRewardVideoAd(Context context, AdResponse adResponse, boolean useOverlay, int index) {
        try {
            AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter.showRewardVideoAd()");
            // The show index replaces the load index, so all later show callbacks report the show
            // call's id.
            rewardVideoRequestId = index;

            // Same readiness rule as interstitials: created and isLoaded, otherwise an immediate
            // onShowFailed.
            if (rewardedInterstitial != null && rewardedInterstitial.isLoaded()) {
                rewardedInterstitial.show(new RewardedInterstitialAdShowListener() {
                    @Override
                    public void onAdShowSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onAdShowSuccess");
                        // onShown is sent first, then impression URLs, each non-empty one in list
                        // order.
                        if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onShown(rewardVideoRequestId);
                        try {
                            if (adData != null && adData.getImpressionUrls() != null) {
                                for (int i = 0; i < adData.getImpressionUrls().size(); i++) {
                                    String url = adData.getImpressionUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdShowSuccess url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdShowFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onAdShowFailed: " + molocoAdError);
                        // Gated on pending; after a destroy the failure is not reported.
                        if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onShowFailed(rewardVideoRequestId);
                    }

                    @Override
                    public void onRewardedVideoCompleted(MolocoAd molocoAd) {
                        // Video start and completion are only logged; reward delivery comes from
                        // onUserRewarded.
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onRewardedVideoCompleted");
                    }

                    @Override
                    public void onRewardedVideoStarted(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onRewardedVideoStarted");
                    }

                    @Override
                    public void onUserRewarded(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onUserRewarded");
                        // Not gated on pending. It passes the Moloco network id and true, so the
                        // reward always reports as granted when the SDK calls this.
                        if (rewardVideoListener != null) rewardVideoListener.onRewarded(AdNetwork.MOLOCO.getId(), true);
                    }

                    @Override
                    public void onAdClicked(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onAdClicked");
                        // onClickAd fires before the click URL requests and is not gated on
                        // pending.
                        if (rewardVideoListener != null) rewardVideoListener.onClickAd();
                        try {
                            if (adData != null && adData.getClickUrls() != null) {
                                for (int i = 0; i < adData.getClickUrls().size(); i++) {
                                    String url = adData.getClickUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdClicked url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdHidden(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter rewardVideoAd onAdHidden");
                        // onHidden is sent first, then pending is cleared, so later gated
                        // callbacks for this ad are dropped until the next load.
                        if (rewardVideoListener != null) rewardVideoListener.onHidden();
                        rewardVideoPending = false;
                    }
                });
            } else {
                // Gated on pending, so after a hide or destroy a show on an unloaded ad fails
                // silently.
                if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onShowFailed(rewardVideoRequestId);
            }
        } catch (Throwable t) {
            // The catch reports the index argument, which equals rewardVideoRequestId after the
            // assignment above.
            if (rewardVideoPending && rewardVideoListener != null) rewardVideoListener.onShowFailed(index);
        }
    }

    public void setRewardVideoMediationAdapterEventListener(RewardVideoMediationAdapterEventListener listener) {
        this.rewardVideoListener = listener;
    }

    /**
     * Resume and pause are not forwarded to Moloco for rewarded ads.
     */
    public void resumeRewardVideoAd() {
    }

    public void pauseRewardVideoAd() {
    }

    public void destroyRewardVideoAd() {
        // Clearing pending first means no gated rewarded callback reaches the listener after
        // destroy. The timer is then cancelled and the Moloco object released.
        rewardVideoPending = false;
        cancelTimeout(true);
        if (rewardedInterstitial != null) {
            rewardedInterstitial.destroy();
            rewardedInterstitial = null;
        }
    }

    // ==================== Native ====================

    public void setNativeMediationAdapterEventListener(MediationListener listener) {
        // One listener serves both native overloads; whichever load ran last decides which
        // container the events describe.
        this.nativeListener = listener;
    }

    public void loadNativeAd(Context context, AdResponse adResponse, boolean useOverlay, int index, AdPopcornSSPNativeAd containerObj) {
        try {
            // Missing binder fails with code 3 before any state changes. In this method 3 is this
            // case, 2 create or load failure, 1 a binding exception and 0 any other exception.
            if (containerObj.getMolocoViewBinder() == null) {
                AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter viewBinder is null");
                if (nativeListener != null) nativeListener.onFailed(index, 3, "viewBinder is null");
                return;
            }

            this.context = context;
            String adUnitId = getAdUnitId(adResponse);
            String adMarkup = getAdMarkup(adResponse);
            // As in the other formats, an empty item list throws here and is reported with code 0
            // from the outer catch.
            adData = adResponse.getAdItems().get(0);
            // Captured as final so the asynchronous load callback binds with the binder read now,
            // even if the container's binder changes later.
            final MolocoViewBinder viewBinder = containerObj.getMolocoViewBinder();

            AdLog.info(this.placementId, Thread.currentThread(), "MolocoAdapter.loadNativeAd() adUnitId: " + adUnitId);

            // index is captured by the lambdas rather than stored in a field, so native callbacks
            // report the index of this call.
            Moloco.createNativeAd(mediationInfo, adUnitId, null, (molocoNativeAd, molocoAdError) -> {
                if (molocoAdError != null || molocoNativeAd == null) {
                    AdLog.warn(this.placementId, Thread.currentThread(), "MolocoAdapter native createNativeAd failed: " + molocoAdError);
                    if (nativeListener != null) nativeListener.onFailed(index, 2, "createNativeAd failed");
                    return Unit.INSTANCE;
                }

                nativeAd = molocoNativeAd;
                // The interaction listener is set before load so impression and click
                // notifications from the SDK are always handled.
                nativeAd.setInteractionListener(new NativeAd.InteractionListener() {
                    @Override
                    public void onImpressionHandled() {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter native onImpressionHandled");
                        // onImpression goes to the listener first; the impression URLs from adData
                        // follow.
                        if (nativeListener != null) nativeListener.onImpression();
                        try {
                            if (adData != null && adData.getImpressionUrls() != null) {
                                for (int i = 0; i < adData.getImpressionUrls().size(); i++) {
                                    String url = adData.getImpressionUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter native imp url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onGeneralClickHandled() {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter native onGeneralClickHandled");
                        // onClicked is sent before the click URLs, which go through the same
                        // request helper and request type as impressions.
                        if (nativeListener != null) nativeListener.onClicked();
                        try {
                            if (adData != null && adData.getClickUrls() != null) {
                                for (int i = 0; i < adData.getClickUrls().size(); i++) {
                                    String url = adData.getClickUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter native click url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });

                nativeAd.load(adMarkup, new AdLoad.Listener() {
                    @Override
                    public void onAdLoadFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter native onAdLoadFailed: " + molocoAdError);
                        if (nativeListener != null) nativeListener.onFailed(index, 2, "load failed: " + molocoAdError);
                    }

                    @Override
                    public void onAdLoadSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter native onAdLoadSuccess");
                        try {
                            // bindNativeAd only queues the binding on the main looper, so this
                            // catch sees nothing but exceptions raised before posting. onLoaded
                            // below is sent before the views are filled.
                            bindNativeAd(containerObj, viewBinder);
                        } catch (Throwable t) {
                            AdLog.logException(Thread.currentThread(), t);
                            // Code 1 separates a binding exception from a Moloco create or load
                            // failure, which both use code 2.
                            if (nativeListener != null) nativeListener.onFailed(index, 1, t.getMessage());
                            return;
                        }
                        if (nativeListener != null) nativeListener.onLoaded(index);
                    }
                });
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            AdLog.logException(Thread.currentThread(), t);
            if (nativeListener != null) nativeListener.onFailed(index, 0, t.getMessage());
        }
    }

    /**
     * Purpose of loading AdPopcornSSPNativeAdView ads from inside the ad network SDK
     *
     * @param context      Context
     * @param adResponse   Ad response
     * @param testMode     Test mode
     * @param index        Value passed back to the listener
     * @param containerObj Ad Container
     */
    public void loadNativeAd(Context context, AdResponse adResponse, boolean testMode, int index, AdPopcornSSPNativeAdView containerObj) {
        try {
            // This overload requires a MediationViewBinder, which supplies a layout to inflate
            // rather than ids inside an existing view tree.
            if (containerObj.getMediationViewBinder() == null) {
                if (nativeListener != null) nativeListener.onFailed(index, 3, "MediationViewBinder is null");
                return;
            }

            this.context = context;
            String adUnitId = getAdUnitId(adResponse);
            String adMarkup = getAdMarkup(adResponse);
            // Shares adData with every other format, so a later load of another format changes
            // which URLs these native callbacks send.
            adData = adResponse.getAdItems().get(0);

            AdLog.info(this.placementId, Thread.currentThread(), "MolocoAdapter.loadNativeAd(View) adUnitId: " + adUnitId);

            // Creation failure is reported with code 2 and, unlike the other overload, without a
            // warning log.
            Moloco.createNativeAd(mediationInfo, adUnitId, null, (molocoNativeAd, molocoAdError) -> {
                if (molocoAdError != null || molocoNativeAd == null) {
                    if (nativeListener != null) nativeListener.onFailed(index, 2, "createNativeAd failed");
                    return Unit.INSTANCE;
                }

                nativeAd = molocoNativeAd;
                // Same forwarding as the other overload: listener first, then each non-empty URL.
                nativeAd.setInteractionListener(new NativeAd.InteractionListener() {
                    @Override
                    public void onImpressionHandled() {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter native(View) onImpressionHandled");
                        if (nativeListener != null) nativeListener.onImpression();
                        try {
                            if (adData != null && adData.getImpressionUrls() != null) {
                                for (int i = 0; i < adData.getImpressionUrls().size(); i++) {
                                    String url = adData.getImpressionUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onGeneralClickHandled() {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter native(View) onGeneralClickHandled");
                        if (nativeListener != null) nativeListener.onClicked();
                        try {
                            if (adData != null && adData.getClickUrls() != null) {
                                for (int i = 0; i < adData.getClickUrls().size(); i++) {
                                    String url = adData.getClickUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });

                nativeAd.load(adMarkup, new AdLoad.Listener() {
                    @Override
                    public void onAdLoadFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter native(View) onAdLoadFailed: " + molocoAdError);
                        // Reports the error's full toString, while the other overload prefixes it
                        // with "load failed: ".
                        if (nativeListener != null) nativeListener.onFailed(index, 2, molocoAdError.toString());
                    }

                    @Override
                    public void onAdLoadSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter native(View) onAdLoadSuccess");
                        try {
                            // bindNativeView also only posts its work, so exceptions during
                            // inflation or binding are logged on the main thread and never reach
                            // onFailed.
                            bindNativeView(containerObj);
                        } catch (Throwable t) {
                            // Unlike the other overload, this catch does not log the exception
                            // before reporting code 1.
                            if (nativeListener != null) nativeListener.onFailed(index, 1, t.getMessage());
                            return;
                        }
                        if (nativeListener != null) nativeListener.onLoaded(index);
                    }
                });
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            AdLog.logException(Thread.currentThread(), t);
            if (nativeListener != null) nativeListener.onFailed(index, 0, t.getMessage());
        }
    }

    final void bindNativeAd(final AdPopcornSSPNativeAd nativeAdContainer, final MolocoViewBinder viewBinder) {
        // With no ad or no assets this returns without binding or reporting anything, and the
        // caller still sends onLoaded.
        if (nativeAd == null || nativeAd.getAssets() == null) return;

        // Assets are captured before posting, so the UI work uses this snapshot even if nativeAd
        // is replaced before the Runnable runs.
        final NativeAd.Assets assets = nativeAd.getAssets();
        handler.post(() -> {
            try {
                View targetView;
                // The binder's root view is found inside the container and kept in nativeView, the
                // handle for impression tracking and later untracking.
                nativeView = ((View)nativeAdContainer).findViewById(viewBinder.nativeAdViewId);
                targetView = nativeView;

                // Each text field is filled only when its id is non-zero, the asset is non-null
                // and the view exists. Any other case leaves that view's existing content.
                if (viewBinder.titleViewId != 0 && assets.getTitle() != null) {
                    TextView titleTextView = ((View)nativeAdContainer).findViewById(viewBinder.titleViewId);
                    if (titleTextView != null) titleTextView.setText(assets.getTitle());
                }
                if (viewBinder.descriptionViewId != 0 && assets.getDescription() != null) {
                    TextView descView = ((View)nativeAdContainer).findViewById(viewBinder.descriptionViewId);
                    if (descView != null) descView.setText(assets.getDescription());
                }
                if (viewBinder.sponsorViewId != 0 && assets.getSponsorText() != null) {
                    TextView sponsorView = ((View)nativeAdContainer).findViewById(viewBinder.sponsorViewId);
                    if (sponsorView != null) sponsorView.setText(assets.getSponsorText());
                }
                if (viewBinder.callToActionViewId != 0 && assets.getCallToActionText() != null) {
                    TextView ctaView = ((View)nativeAdContainer).findViewById(viewBinder.callToActionViewId);
                    if (ctaView != null) ctaView.setText(assets.getCallToActionText());
                }

                // Icon
                if (viewBinder.iconViewId != 0 && assets.getIconUri() != null) {
                    ImageView iconView = ((View)nativeAdContainer).findViewById(viewBinder.iconViewId);
                    if (iconView != null) loadImage(assets.getIconUri(), iconView);
                }

                // Media / Image
                if (viewBinder.mediaViewId != 0) {
                    // The media slot is cast to FrameLayout, so the binder's media id must name a
                    // FrameLayout or the cast throws and is logged below.
                    FrameLayout mediaContainer = ((View)nativeAdContainer).findViewById(viewBinder.mediaViewId);
                    if (mediaContainer != null) {
                        // Moloco's own media view wins over the main image. A View can have only
                        // one parent, so it is detached from any earlier container before being
                        // added, otherwise addView throws IllegalStateException.
                        if (assets.getMediaView() != null) {
                            View mediaView = assets.getMediaView();
                            if (mediaView.getParent() != null) ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                            mediaContainer.removeAllViews();
                            mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        } else if (assets.getMainImageUri() != null) {
                            // Fallback when there is no media view: a fresh FIT_CENTER ImageView
                            // fills the slot, and the image loads into it asynchronously.
                            ImageView imgView = new ImageView(context);
                            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            mediaContainer.removeAllViews();
                            mediaContainer.addView(imgView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                            loadImage(assets.getMainImageUri(), imgView);
                        }
                    }
                }

                // Set click listener on the root view
                // One listener is shared by the root, the call-to-action view and the media
                // container. Every click in those views goes through the SDK's general click
                // handling on the current nativeAd.
                View.OnClickListener clickListener = v -> {
                    // The check runs at click time, so a click after destroyNativeAd does nothing.
                    if (nativeAd != null) {
                        nativeAd.handleGeneralAdClick();
                    }
                };

                // Clicks on the root, the call-to-action view and the media slot share one
                // listener; other child views keep their own click handling.
                if (targetView != null) targetView.setOnClickListener(clickListener);
                if (viewBinder.callToActionViewId != 0) {
                    View ctaView = ((View)nativeAdContainer).findViewById(viewBinder.callToActionViewId);
                    if (ctaView != null) ctaView.setOnClickListener(clickListener);
                }
                if (viewBinder.mediaViewId != 0) {
                    View mediaView = ((View)nativeAdContainer).findViewById(viewBinder.mediaViewId);
                    if (mediaView != null) mediaView.setOnClickListener(clickListener);
                }

                if (targetView != null && nativeAd != null) {
                    // Viewability is measured by the shared tracker, and Moloco's handleImpression
                    // is called only when the tracker's callback fires.
                    ImpressionTracker.getInstance().track(placementId, targetView,
                            ImpressionTracker.ImpressionType.VIEWABILITY, (v, checkNum, isGoodVisible) -> {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter native viewability met, calling handleImpression");
                        if (nativeAd != null) nativeAd.handleImpression();
                    });
                }

                // The root is made visible only after all binding, so a partial failure above
                // leaves its visibility unchanged.
                if (targetView != null) targetView.setVisibility(View.VISIBLE);
            } catch (Throwable t) {
                // Binding errors are only logged here, because onLoaded has already been sent by
                // the load callback.
                AdLog.logException(Thread.currentThread(), t);
            }
        });
    }

    private void loadImage(Uri imageUri, ImageView imageView) {
        // Each call starts its own thread, so the icon and main image load in parallel with no
        // cancellation if the ad is destroyed.
        new Thread(() -> {
            try {
                Bitmap bitmap;
                // Any non-null scheme other than "file" is read through java.net.URL. A
                // scheme-less or file URI is decoded from the local path, for example
                // "/sdcard/a.png" read with decodeFile.
                if (imageUri.getScheme() != null && !"file".equals(imageUri.getScheme())) {
                    URL url = new URL(imageUri.toString());
                    try (InputStream inputStream = url.openStream()) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } else {
                    // getPath can be null for opaque URIs; the whole string is then used as the
                    // path.
                    String path = imageUri.getPath() != null ? imageUri.getPath() : imageUri.toString();
                    bitmap = BitmapFactory.decodeFile(path);
                }
                // decodeStream and decodeFile return null for undecodable data, in which case the
                // ImageView is left untouched.
                if (bitmap != null) {
                    // The bitmap is handed to the main looper because views may only be changed on
                    // the UI thread.
                    handler.post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Throwable t) {
                AdLog.logException(Thread.currentThread(), t);
            }
        }).start();
    }

    private void bindNativeView(AdPopcornSSPNativeAdView nativeAdContainer) {
        // Same empty-asset rule as bindNativeAd: nothing is bound and the caller still reports
        // onLoaded.
        if (nativeAd == null || nativeAd.getAssets() == null) return;

        final NativeAd.Assets assets = nativeAd.getAssets();
        // Read before posting, so a binder swapped on the container afterwards does not affect
        // this binding.
        final MediationViewBinder viewBinder = nativeAdContainer.getMediationViewBinder();

        handler.post(() -> {
            try {
                // Inflate layout
                LayoutInflater inflater = LayoutInflater.from(context);
                // A fresh view is inflated for every load. With a null root, the layout's own root
                // layout parameters are not applied, and the container's defaults are used when it
                // is added.
                View nativeAdView = inflater.inflate(viewBinder.layoutResId, null);
                // Called on the freshly inflated view before any asset is filled in.
                viewBinder.hideOptionalViews(nativeAdView);

                // Set assets
                if (viewBinder.titleViewId != 0 && assets.getTitle() != null) {
                    // Field ids come from MediationViewBinder, which uses body and sponsored names
                    // where MolocoViewBinder uses description and sponsor.
                    TextView v = nativeAdView.findViewById(viewBinder.titleViewId);
                    if (v != null) v.setText(assets.getTitle());
                }
                if (viewBinder.bodyViewId != 0 && assets.getDescription() != null) {
                    TextView v = nativeAdView.findViewById(viewBinder.bodyViewId);
                    if (v != null) v.setText(assets.getDescription());
                }
                if (viewBinder.sponsoredViewId != 0 && assets.getSponsorText() != null) {
                    TextView v = nativeAdView.findViewById(viewBinder.sponsoredViewId);
                    if (v != null) v.setText(assets.getSponsorText());
                }
                if (viewBinder.callToActionViewId != 0 && assets.getCallToActionText() != null) {
                    TextView v = nativeAdView.findViewById(viewBinder.callToActionViewId);
                    if (v != null) v.setText(assets.getCallToActionText());
                }

                // Icon loading
                if (viewBinder.iconViewId != 0 && assets.getIconUri() != null) {
                    ImageView icon = nativeAdView.findViewById(viewBinder.iconViewId);
                    if (icon != null) loadImage(assets.getIconUri(), icon);
                }

                // Media
                if (viewBinder.mediaContainerViewId != 0) {
                    // Same media rule as bindNativeAd: Moloco's media view first, otherwise a
                    // FIT_CENTER ImageView for the main image.
                    FrameLayout mediaContainer = nativeAdView.findViewById(viewBinder.mediaContainerViewId);
                    if (mediaContainer != null) {
                        if (assets.getMediaView() != null) {
                            View mediaView = assets.getMediaView();
                            if (mediaView.getParent() != null) ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                            mediaContainer.removeAllViews();
                            mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        } else if (assets.getMainImageUri() != null) {
                            ImageView imgView = new ImageView(context);
                            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            mediaContainer.removeAllViews();
                            mediaContainer.addView(imgView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            loadImage(assets.getMainImageUri(), imgView);
                        }
                    }
                }

                // Click listeners
                View.OnClickListener clickListener = v -> {
                    // As in bindNativeAd, the null check at click time makes clicks after destroy
                    // inert.
                    if (nativeAd != null) nativeAd.handleGeneralAdClick();
                };
                // Only the inflated root and the call-to-action view get the listener here; the
                // media container is not wired separately in this path.
                nativeAdView.setOnClickListener(clickListener);
                if (viewBinder.callToActionViewId != 0) {
                    View ctaView = nativeAdView.findViewById(viewBinder.callToActionViewId);
                    if (ctaView != null) ctaView.setOnClickListener(clickListener);
                }

                // Attach to container
                nativeAdContainer.removeAllViews();
                // The view is attached before tracking starts so the tracker measures a view that
                // is in the hierarchy.
                nativeAdContainer.addView(nativeAdView);
                // Stored so destroyNativeAd untracks this inflated view. The previously tracked
                // view is not untracked here.
                nativeView = nativeAdView;

                // Impression tracking
                if (nativeAd != null) {
                    // The tracker calls back once viewability is met, and only then is Moloco told
                    // of the impression.
                    ImpressionTracker.getInstance().track(placementId, nativeAdView,
                            ImpressionTracker.ImpressionType.VIEWABILITY, (v, checkNum, isVisible) -> {
                        if (nativeAd != null) {
                            nativeAd.handleImpression();
                        }
                    });
                }
            } catch (Throwable t) {
                // Failures inside the posted work are only logged; the listener already received
                // onLoaded.
                AdLog.logException(Thread.currentThread(), t);
            }
        });
    }

    public void destroyNativeAd() {
        // Untracking uses the same placementId and view pair that was registered, and runs before
        // the ad is destroyed.
        if (nativeView != null) {
            ImpressionTracker.getInstance().untrack(placementId, nativeView);
            nativeView = null;
        }
        if (nativeAd != null) {
            // Nulling the field also neutralises any click or tracker callback still attached to
            // old views, since both check nativeAd first.
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    // ==================== Interstitial Video ====================

    public void loadInterstitialVideoAd(Context context, AdPopcornSSPInterstitialVideoAd containerObj, AdResponse response, boolean useOverlay, int index) {
        try {
            // Pending and the gate are set before anything that can throw, mirroring the rewarded
            // load.
            interstitialVideoPending = true;
            interstitialVideoTimeoutActive = true;
            this.interstitialVideoRequestId = index;
            this.context = context;

            // Zero or negative means no timer, as in the rewarded path.
            long timeoutMs = containerObj.getNetworkScheduleTimeout();
            if (timeoutMs > 0) {
                // Reused across loads; it reports interstitialVideoRequestId as it stands when it
                // runs.
                if (interstitialVideoTimeoutTask == null) {
                    interstitialVideoTimeoutTask = () -> {
                        if (interstitialVideoTimeoutActive) {
                            AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                            // false selects the interstitial video timer in cancelTimeout; passing
                            // true here would cancel the rewarded timer instead.
                            cancelTimeout(false);
                            if (interstitialVideoPending && interstitialVideoListener != null) {
                                interstitialVideoListener.onFailed(interstitialVideoRequestId, "time out");
                            }
                        }
                    };
                }
                // Runs on the main looper after timeoutMs milliseconds unless a load outcome
                // cancels it first.
                handler.postDelayed(interstitialVideoTimeoutTask, timeoutMs);
            }

            String adUnitId = getAdUnitId(response);
            String adMarkup = getAdMarkup(response);
            adData = response.getAdItems().get(0);

            AdLog.info(this.placementId, Thread.currentThread(), "MolocoAdapter.loadInterstitialVideoAd() adUnitId: " + adUnitId);

            // Uses the same Moloco interstitial type as plain interstitials but keeps its own
            // field, listener and timer, so both formats can coexist.
            Moloco.createInterstitial(mediationInfo, adUnitId, null, (molocoInterstitial, molocoAdError) -> {
                if (molocoAdError != null || molocoInterstitial == null) {
                    AdLog.warn(this.placementId, Thread.currentThread(), "MolocoAdapter IV create failed: " + molocoAdError);
                    // The timer is stopped on each terminal outcome so "time out" cannot follow a
                    // reported result.
                    cancelTimeout(false);
                    if (interstitialVideoPending && interstitialVideoListener != null) {
                        interstitialVideoListener.onFailed(interstitialVideoRequestId, "create failed");
                    }
                    return Unit.INSTANCE;
                }

                interstitialVideo = molocoInterstitial;
                interstitialVideo.load(adMarkup, new AdLoad.Listener() {
                    @Override
                    public void onAdLoadFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter interstitialVideo onAdLoadFailed: " + molocoAdError);
                        cancelTimeout(false);
                        if (interstitialVideoPending && interstitialVideoListener != null) {
                            interstitialVideoListener.onFailed(interstitialVideoRequestId, "load failed: " + molocoAdError);
                        }
                    }

                    @Override
                    public void onAdLoadSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitialVideo onAdLoadSuccess");
                        // Cancelled before onLoaded, so the timeout never reports after a success.
                        cancelTimeout(false);
                        if (interstitialVideoPending && interstitialVideoListener != null) {
                            interstitialVideoListener.onLoaded(interstitialVideoRequestId);
                        }
                    }
                });
                return Unit.INSTANCE;
            });
        } catch (Throwable t) {
            // Covers a timer already posted before the exception.
            cancelTimeout(false);
            AdLog.logException(Thread.currentThread(), t);
            if (interstitialVideoPending && interstitialVideoListener != null) {
                interstitialVideoListener.onFailed(interstitialVideoRequestId, t.getMessage());
            }
        }
    }

    public void showInterstitialVideoAd(Context context, AdResponse adResponse, boolean useOverlay, int index) {
        try {
            AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter.showInterstitialVideoAd()");
            // The show index replaces the load index for all later callbacks of this show.
            interstitialVideoRequestId = index;

            // Shows only a created ad that reports isLoaded; otherwise it fails immediately below.
            if (interstitialVideo != null && interstitialVideo.isLoaded()) {
                interstitialVideo.show(new InterstitialAdShowListener() {
                    @Override
                    public void onAdShowSuccess(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitialVideo onAdShowed");
                        if (interstitialVideoPending && interstitialVideoListener != null) {
                            // onShown is gated on pending, then the impression URLs are sent.
                            interstitialVideoListener.onShown(interstitialVideoRequestId);
                        }
                        try {
                            if (adData != null && adData.getImpressionUrls() != null) {
                                for (int i = 0; i < adData.getImpressionUrls().size(); i++) {
                                    String url = adData.getImpressionUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdShowSuccess url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitialVideo onAdClicked");
                        // Not gated on pending: clicks are forwarded even after a destroy,
                        // followed by the click URLs.
                        if (interstitialVideoListener != null) interstitialVideoListener.onClickAd();
                        try {
                            if (adData != null && adData.getClickUrls() != null) {
                                for (int i = 0; i < adData.getClickUrls().size(); i++) {
                                    String url = adData.getClickUrls().get(i);
                                    if (StringUtil.isNotEmpty(url)) {
                                        AdLog.debug(placementId, Thread.currentThread(), "MolocoAdapter onAdClicked url : " + url);
                                        SdkManager.getInstance().getServerRequest().request(context, ServerRequest.RequestType.IMPRESSION, url);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdHidden(MolocoAd molocoAd) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter interstitialVideo onAdHidden");
                        if (interstitialVideoListener != null) interstitialVideoListener.onHidden();
                        // Clearing pending after onHidden drops any later gated callbacks until
                        // the next load.
                        interstitialVideoPending = false;
                    }

                    @Override
                    public void onAdShowFailed(MolocoAdError molocoAdError) {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter interstitialVideo onAdShowFailed: " + molocoAdError);
                        if (interstitialVideoPending && interstitialVideoListener != null) {
                            interstitialVideoListener.onShowFailed(interstitialVideoRequestId);
                        }
                    }
                });
            } else {
                // Gated on pending, so a show after hide or destroy fails without notifying the
                // listener.
                if (interstitialVideoPending && interstitialVideoListener != null) {
                    interstitialVideoListener.onShowFailed(interstitialVideoRequestId);
                }
            }
        } catch (Throwable t) {
            if (interstitialVideoPending && interstitialVideoListener != null) {
                // Reports the index argument from the show call.
                interstitialVideoListener.onShowFailed(index);
            }
        }
    }

    /**
     * Lifecycle resume and pause are not forwarded to Moloco here.
     */
    public void resumeInterstitialVideoAd() {
    }

    public void pauseInterstitialVideoAd() {
    }

    public void setInterstitialVideoMediationAdapterEventListener(InterstitialVideoMediationAdapterEventListener listener) {
        // Read at callback time, so replacing it redirects events from a load or show in progress.
        this.interstitialVideoListener = listener;
    }

    public void destroyInterstitialVideoAd() {
        // Pending is cleared before cancelling and destroying, so no gated listener calls follow
        // the destroy.
        interstitialVideoPending = false;
        cancelTimeout(false);
        if (interstitialVideo != null) {
            interstitialVideo.destroy();
            interstitialVideo = null;
        }
    }

    // ==================== Bidding ====================

    public String getBiddingToken(Context context) {
        // The synchronous variant always yields an empty string; a real token is only available
        // from the asynchronous overload.
        return "";
    }

    public void getAsyncBiddingToken(Context context, AsyncCallback asyncCallback) {
        try {
            AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter.getAsyncBiddingToken()");
            // The token request uses the shared MediationInfo and reports back through an
            // asynchronous callback.
            Moloco.getBidToken(mediationInfo, context, (bidToken, bidTokenError) -> {
                AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter onBidTokenResult: " + (bidTokenError != null ? bidTokenError : "success"));
                if (asyncCallback != null) {
                    // A null or empty token is reported as failure. A non-empty token is passed
                    // through even if an error object is also present.
                    if (bidToken != null && !bidToken.isEmpty()) {
                        asyncCallback.onSuccess(bidToken);
                    } else {
                        asyncCallback.onFailure();
                    }
                }
            });
        } catch (Throwable t) {
            AdLog.logException(Thread.currentThread(), t);
            // Also reached when Moloco.getBidToken throws synchronously, so the caller hears back
            // on that path too.
            if (asyncCallback != null) asyncCallback.onFailure();
        }
    }

    /**
     * Ignores its arguments and returns without calling the callback.
     */
    public void getAsyncBiddingToken(Context context, int timeout, AsyncCallback asyncCallback) {
    }

    // ==================== SDK Initialization ====================

    public void initializeSDK(Context context, SdkConfig sdkConfig, SdkInitListener listener) {
        try {
            // The static flag or Moloco's own state skips re-initialization, and the listener is
            // still told initialization finished.
            if (sdkInitialized || Moloco.isInitialized()) {
                AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter already initialized");
                if (listener != null) listener.onInitializationFinished();
                return;
            }

            // The app key is read from config under "moloco_app_key". A null or empty value ends
            // initialization here.
            String appKey = sdkConfig.getString("moloco_app_key");
            if (appKey == null || appKey.isEmpty()) {
                AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter initializeSDK failed: appKey is null");
                // Every path of this method, success or failure, reports onInitializationFinished,
                // so the listener call alone does not signal success.
                if (listener != null) listener.onInitializationFinished();
                return;
            }

            AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter initializeSDK");
            // The application context is passed so the SDK does not hold the caller's activity.
            Moloco.initialize(
                new MolocoInitParams(context.getApplicationContext(), appKey, mediationInfo),
                status -> {
                    if (status.getInitialization() == Initialization.SUCCESS) {
                        AdLog.info(placementId, Thread.currentThread(), "MolocoAdapter SDK initialized");
                        // Only SUCCESS sets the flag; any other status leaves it false, so a later
                        // call tries initialization again.
                        sdkInitialized = true;
                    } else {
                        AdLog.warn(placementId, Thread.currentThread(), "MolocoAdapter SDK init failed: " + status.getDescription());
                    }
                    if (listener != null) listener.onInitializationFinished();
                }
            );
        } catch (Throwable t) {
            AdLog.logException(Thread.currentThread(), t);
            // Synchronous failures, for example a null sdkConfig, also end in
            // onInitializationFinished.
            if (listener != null) listener.onInitializationFinished();
        }
    }

    // ==================== Unsupported methods ====================

    public void setSplashMediationAdapterEventListener(SplashMediationAdapterEventListener splashListener) {}
    /**
     * These formats are not supported: loads never reach a listener, and the listener setters
     * discard their argument.
     */
    public void loadSplashAd(Context context, AdResponse adResponse, int index, AdPopcornSSPSplashAd splashAdContainer) {}
    public void destroySplashAd() {}
    public void loadReactNativeAd(Context context, AdResponse adResponse, boolean testMode, int index, AdPopcornSSPReactNativeAd container) {}
    public void setReactNativeMediationAdapterEventListener(ReactNativeMediationAdapterEventListener listener) {}
    public void destroyReactNativeAd() {}
    public void loadModalAd(Context context, AdResponse adResponse, int index, AdPopcornSSPModalAd containerObj) {}
    public void showModalAd(Context context, AdResponse adResponse, int index, AdPopcornSSPModalAd containerObj) {}
    public void destroyModalAd() {}
    public void setModalAdMediationAdapterEventListener(ModalAdMediationAdapterEventListener listener) {}

    // ==================== Internal helpers ====================

    private String getAdUnitId(AdResponse adResponse) {
        try {
            // The unit id sits in the first item's JSON; a missing list, item or key failure
            // yields an empty string instead of an exception.
            AdItem adItem = adResponse.getAdItems().get(0);
            return AdResponseParser.getValue(adItem.getJson(), "moloco_ad_unit_id");
        } catch (Throwable t) {
            return "";
        }
    }

    private String getAdMarkup(AdResponse adResponse) {
        try {
            // The markup passed to each Moloco load call; any failure to read it becomes an empty
            // string.
            AdItem adItem = adResponse.getAdItems().get(0);
            return adItem.getMarkup();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * The flag picks which format's timer to stop: true for rewarded, false for interstitial
     * video. It clears that format's gate first, then removes the queued Runnable; with no
     * Runnable built yet only the gate changes.
     */
    private void cancelTimeout(boolean isRewardVideo) {
        try {
            if (isRewardVideo) {
                rewardTimeoutActive = false;
                if (handler != null && rewardTimeoutTask != null) {
                    // removeCallbacks drops every queued instance of this Runnable, so repeated
                    // loads that posted it several times are all cancelled.
                    handler.removeCallbacks(rewardTimeoutTask);
                }
            } else {
                interstitialVideoTimeoutActive = false;
                if (handler != null && interstitialVideoTimeoutTask != null) {
                    handler.removeCallbacks(interstitialVideoTimeoutTask);
                }
            }
        } catch (Throwable ignore) {
        }
    }
}
