/*
 * Bridges the host mediation layer to the InMobi SDK. It turns load and show requests for banner,
 * interstitial, reward video, interstitial video, native and video mix placements into InMobi
 * objects, and translates InMobi callbacks back into the host listeners. Each load stores its
 * network index and reads the InMobi account and placement ids from the ad network entry at that
 * index. It then builds and loads the InMobi object at once, or first runs InMobiSdk.init and does
 * so from the completion callback. Banner and the three full-screen video formats can arm
 * main-looper timeout tasks guarded by boolean flags, and the video formats also gate most
 * callbacks on an active flag. Splash, React Native and modal loads report failure at once.
 */
package com.igaworks.ssp.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.igaworks.ssp.AdLog;
import com.igaworks.ssp.AdNetwork;
import com.igaworks.ssp.AdResponse;
import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.AsyncCallback;
import com.igaworks.ssp.BannerAdapterEventListener;
import com.igaworks.ssp.ImageLoader;
import com.igaworks.ssp.InterstitialAdapterEventListener;
import com.igaworks.ssp.InterstitialVideoAdapterEventListener;
import com.igaworks.ssp.KeyValueList;
import com.igaworks.ssp.MediationListener;
import com.igaworks.ssp.ModalAdAdapterEventListener;
import com.igaworks.ssp.ReactNativeAdapterEventListener;
import com.igaworks.ssp.RewardVideoAdapterEventListener;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.SplashAdapterEventListener;
import com.igaworks.ssp.VideoMixAdapterEventListener;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.custom.AdPopcornSSPReactNativeAd;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.mix.AdPopcornSSPVideoMixAd;
import com.igaworks.ssp.part.modalad.AdPopcornSSPModalAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAdView;
import com.igaworks.ssp.part.nativead.binder.MediationViewBinder;
import com.igaworks.ssp.part.splash.AdPopcornSSPSplashAd;
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.media.ads.nativeAd.InMobiNativeViewData;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both the general adapter and the video mix adapter contracts from one instance. Each
 * format keeps one InMobi object field. A new interstitial, reward, interstitial video or video
 * mix load overwrites its field, a native load destroys the old object first, and the banner
 * object is reused.
 */
public class InMobiAdapter implements BaseMediationAdapter, VideoMixAdMediationAdapter {
    /**
     * Context from the latest banner, interstitial, reward, interstitial video or native load;
     * video mix loads leave it alone. showBanner builds the InMobiBanner with it, both native
     * binders pass it to ImageLoader, and the view-mode binder also inflates its layout from it.
     */
    private Context appContext;
    private InterstitialAdapterEventListener interstitialListener;
    private RewardVideoAdapterEventListener rewardVideoListener;
    private InterstitialVideoAdapterEventListener interstitialVideoListener;
    private MediationListener nativeListener;
    private SplashAdapterEventListener splashListener;
    private ReactNativeAdapterEventListener reactNativeListener;
    private ModalAdAdapterEventListener modalAdListener;
    private VideoMixAdapterEventListener videoMixListener;

    /**
     * Created by showBanner on the first load and reused by later banner loads until
     * destroyBannerAd clears it, so the size chosen when it was created stays for its whole
     * lifetime.
     */
    InMobiBanner banner;
    private InMobiInterstitial interstitial;
    private InMobiInterstitial rewardVideoInterstitial;
    private InMobiInterstitial interstitialVideoInterstitial;
    private InMobiInterstitial videoMixInterstitial;
    private InMobiNative nativeAd;
    /**
     * Host native view recorded by the binder-based loadNativeAd. The shared nativeEventListener
     * binds into whatever this field holds when a load succeeds, so it is assigned before the
     * InMobi load starts.
     */
    private AdPopcornSSPNativeAd nativeSspAd;

    /**
     * Read from the ad network entry on each load. accountId is shared by every format and
     * overwritten each time, while each placement id string is parsed with Long.parseLong when its
     * InMobi object is built.
     */
    private String accountId,
            bannerPlacementId,
            interstitialPlacementId,
            rewardVideoPlacementId,
            interstitialVideoPlacementId,
            nativePlacementId,
            videoMixPlacementId;
    /**
     * Host-side placement key set through setAPPlacementId; in this class it is only passed to
     * AdLog to tag log lines.
     */
    String placementId;
    /**
     * Network index of the latest load or show call of each format. Callbacks read these fields
     * when they fire instead of a captured value, so events always carry the index of the most
     * recent call for that format.
     */
    int bannerIndex = 0;
    private int interstitialIndex = 0;
    private int rewardVideoIndex = 0;
    private int interstitialVideoIndex = 0;
    private int nativeIndex = 0;
    private int videoMixIndex = 0;
    /**
     * Each flag is set true at the start of a load and set false by the matching cancel method.
     * Every timeout task checks its flag before reporting, so a load already settled by success,
     * failure or destroy produces no timeout event even if the task still runs.
     */
    private boolean bannerTimeoutFlag = true;
    private boolean rewardVideoTimeoutFlag = true;
    private boolean interstitialVideoTimeoutFlag = true;
    private boolean videoMixTimeoutFlag = true;
    /**
     * Main-looper handler for the banner timeout task, so the task and the onLoadFail it raises
     * run on the UI thread.
     */
    private Handler bannerTimeoutHandler = new Handler(Looper.getMainLooper());
    private Runnable bannerTimeoutTask;
    /**
     * Main-looper handler shared by the reward video, interstitial video and video mix timeout
     * tasks. Each cancel method removes only its own Runnable, so settling one format leaves the
     * other timers pending.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Timeout Runnables are created on first use and then reused for every later load. This lets
     * removeCallbacks drop any earlier posting of the same task.
     */
    private Runnable rewardVideoTimeoutTask;
    private Runnable interstitialVideoTimeoutTask;
    private Runnable videoMixTimeoutTask;
    private SdkInitializationListener sdkInitListener;
    /**
     * Set true by each load and false by destroy and by the dismiss callback of that format. While
     * false, load results, opened and display-fail callbacks and timeouts of that format are
     * dropped, but clicks and closes still reach the listener.
     */
    private boolean rewardVideoActive = false;
    private boolean interstitialVideoActive = false;
    private boolean videoMixActive = false;

    @Override
    public void checkValidMediation() {
        sdkInitListener = new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
            }
        };
    }

    //Mediation Adapter
    @Override
    public String getNetworkName() {
        // The name comes from the shared AdNetwork enum and also appears in the timeout warning
        // lines.
        return AdNetwork.INMOBI.getName();
    }

    public String getAPPlacementId() {
        return this.placementId;
    }

    @Override
    public void setAPPlacementId(String key) {
        this.placementId = key;
    }

    //Banner
    BannerAdapterEventListener bannerListener;

    @Override
    public void setBannerMediationAdapterEventListener(BannerAdapterEventListener eventListener) {
        this.bannerListener = eventListener;
    }


    @Override
    public String getSDKVersion() {
        try {
            return InMobiSdk.getVersion();
        } catch (Throwable e) {
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter SDK not available or incompatible: " + e.getClass().getSimpleName());
            return "N/A";
        }
    }

    @Override
    public void startBannerAd(Context context, final AdSize adSize, final AdPopcornSSPBannerAd adPopcornSSPView, AdResponse rtbResponse, boolean testMode, int index) {
        try {
            this.appContext = context;
            // Re-armed on every call, because an earlier load's stopBannerTimer left the flag
            // false and the new timer could otherwise never report.
            bannerTimeoutFlag = true;
            this.bannerIndex = index;
            // A schedule timeout of zero or less posts no timer, so the load then depends only on
            // the InMobi callbacks or a thrown exception.
            if (adPopcornSSPView.getNetworkScheduleTimeout() > 0) {
                if (bannerTimeoutHandler == null) {
                    bannerTimeoutHandler = new Handler();
                }
                if (bannerTimeoutTask == null) {
                    // The task reads bannerIndex and bannerListener when it runs rather than when
                    // it is built, so it reports against the latest banner load.
                    bannerTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            if (bannerTimeoutFlag) {
                                AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                                if (bannerListener != null) {
                                    bannerListener.onLoadFail(bannerIndex, "time out");
                                }
                            }

                        }
                    };
                }
                // For a schedule timeout of 5000 the task runs about five seconds later, unless a
                // success, failure or stopBannerTimer call has removed it first.
                bannerTimeoutHandler.postDelayed(bannerTimeoutTask, adPopcornSSPView.getNetworkScheduleTimeout());
            }
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.startBannerAd()");
            // get(index) throws when the index is outside the network list, and that throw lands
            // in the catch below as a load failure. Both ids are needed before init because init
            // uses accountId and showBanner parses the placement id.
            this.accountId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiAccountId");
            bannerPlacementId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiPlacementId");

            // Once the SDK reports itself initialised, whichever format triggered that, the banner
            // is built immediately without another init call.
            if (InMobiSdk.isSDKInitialized()) {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter Banner already initialized && load ad");
                showBanner(adSize, adPopcornSSPView);
            } else {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter Banner initialize");
                // The banner is only built from this callback. A failed init therefore stops the
                // timer and reports onLoadFail without ever reaching showBanner, and the timer
                // cannot add a second failure.
                InMobiSdk.init(context, accountId, null, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter Banner Init failed -" + error.getMessage());
                            stopBannerTimer();
                            if (bannerListener != null) {
                                bannerListener.onLoadFail(bannerIndex, error.getMessage());
                            }
                        } else {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter Banner Init Successful");
                            showBanner(adSize, adPopcornSSPView);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            stopBannerTimer();
            if (bannerListener != null) {
                bannerListener.onLoadFail(bannerIndex, t.getMessage());
            }
            AdLog.exception(Thread.currentThread(), t);
        }
    }

    /**
     * Creates or reuses the InMobiBanner, installs a listener bound to the host view of this load,
     * and starts the load. Results arrive asynchronously through the listener, which attaches the
     * banner to the host view on success. Any synchronous throw here stops the timer and reports
     * onLoadFail.
     */
    private void showBanner(AdSize adSize, AdPopcornSSPBannerAd adPopcornSSPView) {
        try {
            if (banner == null) {
                // Long.parseLong throws NumberFormatException for a null or non-numeric placement
                // id. The catch at the end of this method turns that into onLoadFail.
                banner = new InMobiBanner(appContext, Long.parseLong(bannerPlacementId));
                // Only the two 320-wide sizes are matched explicitly; every other AdSize value
                // falls through to 300 by 250.
                if (adSize == AdSize.BANNER_320x50) {
                    banner.setBannerSize(320, 50);

                } else if (adSize == AdSize.BANNER_320x100) {
                    banner.setBannerSize(320, 100);

                } else {
                    banner.setBannerSize(300, 250);
                }
            } else {
                // The reused banner keeps the size it was given when first created, even if this
                // load asked for a different AdSize.
                AdLog.debug(placementId, Thread.currentThread(), "already exist InMobiBanner");
            }
            // The listener is replaced on every call so that its callbacks capture the host view
            // passed to this load, not one from an earlier load.
            banner.setListener(new BannerAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
                    super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter onAdLoadSucceeded");
                    // The host view is emptied before the banner is added, so a reload never
                    // leaves two children. If the banner still had a different parent, addView
                    // would throw IllegalStateException, and the catch reports that as a load
                    // failure.
                    try {
                        ((ViewGroup) adPopcornSSPView).removeAllViewsInLayout();
                        ((ViewGroup) adPopcornSSPView).removeAllViews();
                        ((ViewGroup) adPopcornSSPView).addView(banner);
                        // The timer is stopped before onLoadSuccess so that a timeout cannot
                        // follow a reported success.
                        stopBannerTimer();
                        if (bannerListener != null) {
                            bannerListener.onLoadSuccess(bannerIndex);
                        }

                        // With auto background colour on, the host view is hidden while the colour
                        // is sampled, and the finally block makes it visible again whatever the
                        // sampling outcome.
                        if (adPopcornSSPView != null && adPopcornSSPView.getAutoBgColor()) {
                            ((View) adPopcornSSPView).setVisibility(View.INVISIBLE);
                            // Sampling waits 350 ms after the load callback before reading the
                            // banner's drawing cache.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        //The background color is sampled from the banner and applied
                                        int bgColor = 0;
                                        ((View) banner).buildDrawingCache();
                                        Bitmap bitmap = ((View) banner).getDrawingCache();
                                        // getDrawingCache can return null, for example when the
                                        // banner has no size yet. The host background is then left
                                        // unchanged.
                                        if (bitmap != null) {
                                            bgColor = bitmap.getPixel(1, 1);
                                            ((View) adPopcornSSPView).setBackgroundColor(bgColor);
                                        }
                                    } catch (Throwable t) {
                                        AdLog.exception(Thread.currentThread(), t);
                                    } finally {
                                        ((View) adPopcornSSPView).setVisibility(View.VISIBLE);
                                    }

                                }
                            }, 350L);
                        }

                    } catch (Throwable t) {
                        AdLog.exception(Thread.currentThread(), t);
                        stopBannerTimer();
                        if (bannerListener != null) {
                            bannerListener.onLoadFail(bannerIndex, t.getMessage());
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
                    try {
                        AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
                        stopBannerTimer();
                        if (bannerListener != null) {
                            bannerListener.onLoadFail(bannerIndex, inMobiAdRequestStatus.getMessage());
                        }
                    } catch (Throwable t) {
                        AdLog.exception(Thread.currentThread(), t);
                    }
                }

                @Override
                public void onAdImpression(InMobiBanner inMobiBanner) {
                    super.onAdImpression(inMobiBanner);
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter onAdImpression");
                }

                @Override
                public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter onAdClicked");
                    super.onAdClicked(inMobiBanner, map);
                    // Only clicks are forwarded to the host; impression, display, dismiss and
                    // leave-app events are just logged here.
                    if (bannerListener != null) {
                        bannerListener.onClicked();
                    }
                }

                @Override
                public void onAdDisplayed(InMobiBanner inMobiBanner) {
                    super.onAdDisplayed(inMobiBanner);
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter onAdDisplayed");
                }

                @Override
                public void onAdDismissed(InMobiBanner inMobiBanner) {
                    super.onAdDismissed(inMobiBanner);
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter onAdDismissed");
                }

                @Override
                public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                    super.onUserLeftApplication(inMobiBanner);
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter onUserLeftApplication");
                }

                @Override
                public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    super.onRewardsUnlocked(inMobiBanner, map);
                }
            });
            banner.load();

        } catch (Throwable t) {
            stopBannerTimer();
            if (bannerListener != null) {
                bannerListener.onLoadFail(bannerIndex, t.getMessage());
            }
            AdLog.exception(Thread.currentThread(), t);
        }
    }

    /**
     * Pause and resume leave the banner untouched; only load, stop and destroy change its state.
     */
    @Override
    public void onResumeBanner() {

    }

    @Override
    public void onPauseBanner() {

    }

    @Override
    public void internalStopBannerAd() {
        // Cancels only the timeout. The banner object stays alive and stays attached to the host
        // view.
        stopBannerTimer();
    }

    /**
     * The timer is cancelled before the banner is destroyed so no timeout is reported for a
     * destroyed banner. The banner field is cleared, so a later showBanner creates a new one.
     */
    @Override
    public void destroyBannerAd() {
        stopBannerTimer();
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    /**
     * The flag is cleared first, so even if removal fails and the task still runs, it reports
     * nothing. Errors are swallowed, so catch blocks can call this without risking a second throw,
     * and repeated calls are harmless.
     */
    public void stopBannerTimer() {
        try {
            bannerTimeoutFlag = false;
            if (bannerTimeoutHandler != null) {
                bannerTimeoutHandler.removeCallbacks(bannerTimeoutTask);
            }
        } catch (Throwable t) {

        }
    }

    //Interstitial
    @Override
    public void setInterstitialMediationAdapterEventListener(InterstitialAdapterEventListener eventListener) {
        this.interstitialListener = eventListener;
    }

    @Override
    public void loadInterstitial(Context appContext, AdPopcornSSPInterstitialAd interstitialAd, AdResponse rtbResponse, boolean testMode,
                                 int index) {
        try {
            this.interstitialIndex = index;
            this.appContext = appContext;

            AdLog.info(placementId, Thread.currentThread(), "InMobiAdapter loadInterstitial");

            this.accountId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiAccountId");
            this.interstitialPlacementId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiPlacementId");

            if (InMobiSdk.isSDKInitialized()) {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialAd already initialized && load ad");
                // Each load builds a new InMobiInterstitial bound to the shared
                // interstitialEventListener, replacing any earlier one in the field.
                interstitial = new InMobiInterstitial(appContext, Long.parseLong(interstitialPlacementId), interstitialEventListener);
                interstitial.load();
            } else {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialAd initialize");
                // An init failure reports onLoadFail with an "Init failed" prefix, so it can be
                // told apart from InMobi load errors by the message.
                InMobiSdk.init(appContext, accountId, null, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialAd Init failed -" + error.getMessage());
                            if (interstitialListener != null) {
                                interstitialListener.onLoadFail(interstitialIndex, "Init failed : " + error.getMessage());
                            }
                        } else {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialAd Init Successful");
                            interstitial = new InMobiInterstitial(appContext, Long.parseLong(interstitialPlacementId), interstitialEventListener);
                            interstitial.load();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            if (interstitialListener != null) {
                interstitialListener.onLoadFail(index, t.getMessage());
            }
            AdLog.exception(Thread.currentThread(), t);
        }
    }

    @Override
    public void showInterstitial(Context appContext, AdResponse rtbResponse, boolean autodisplay, int index) {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.showInterstitial()");
            this.interstitialIndex = index;
            if (interstitial.isReady()) {
                interstitial.show();
            } else {
                if (interstitialListener != null) {
                    interstitialListener.onOpenFail(interstitialIndex);
                }
            }
        } catch (Throwable t) {
            if (interstitialListener != null) {
                interstitialListener.onOpenFail(index);
            }
        }
    }

    @Override
    public void resumeInterstitial() {

    }

    @Override
    public void destroyInterstitial() {
        // Only drops the reference. A later showInterstitial then reaches onOpenFail through its
        // catch.
        interstitial = null;
    }

    /**
     * One listener instance is shared by every interstitial this adapter builds. It reports
     * interstitialIndex as the field stands when each event fires.
     */
    InterstitialAdEventListener interstitialEventListener = new InterstitialAdEventListener() {

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            super.onAdLoadSucceeded(inMobiInterstitial, info);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstital onAdLoadSucceeded");
            if (interstitialListener != null) {
                interstitialListener.onLoadSuccess(interstitialIndex);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitial onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
            if (interstitialListener != null) {
                interstitialListener.onLoadFail(interstitialIndex, inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitial onAdClicked");
            if (interstitialListener != null) {
                interstitialListener.onClicked();
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitial onAdImpression");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitial onAdDisplayed");
            // onAdDisplayed, not onAdImpression, drives the host onOpened event for this format.
            if (interstitialListener != null) {
                interstitialListener.onOpened(interstitialIndex);
            }

        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitial onAdDisplayed");
            if (interstitialListener != null) {
                interstitialListener.onOpenFail(interstitialIndex);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitial onAdDismissed");
            if (interstitialListener != null) {
                // The close is reported with a fixed 0, not with interstitialIndex.
                interstitialListener.onClosed(0);
            }
        }
    };


    @Override
    public void setCustomExtras(final HashMap<String, Object> customExtras) {
        //unsupported
    }

    //RewardVideoAd
    @Override
    public void loadRewardVideoAd(Context appContext, final AdPopcornSSPRewardVideoAd sspRewardVideoAd, AdResponse rtbResponse, boolean testMode, int index) {
        try {
            rewardVideoActive = true;
            this.rewardVideoTimeoutFlag = true;
            this.rewardVideoIndex = index;
            this.appContext = appContext;
            if (sspRewardVideoAd.getNetworkScheduleTimeout() > 0) {
                if (timeoutHandler == null) {
                    timeoutHandler = new Handler();
                }
                if (rewardVideoTimeoutTask == null) {
                    // The task cancels its own timer state before reporting. If two loads posted
                    // it, the first run removes the other posting and clears the flag, so only one
                    // timeout is reported.
                    rewardVideoTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            if (rewardVideoTimeoutFlag) {
                                AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                                cancelTimeoutTimer(true);
                                if (rewardVideoActive && rewardVideoListener != null) {
                                    rewardVideoListener.onLoadFail(rewardVideoIndex, "time out");
                                }
                            }

                        }
                    };
                }
                // For a schedule timeout of 3000 the task runs about three seconds later, unless
                // an InMobi load result, an init error or destroy has cancelled it.
                timeoutHandler.postDelayed(rewardVideoTimeoutTask, sspRewardVideoAd.getNetworkScheduleTimeout());
            }

            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.loadRewardVideoAd()");
            this.accountId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiAccountId");
            this.rewardVideoPlacementId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiPlacementId");

            if (InMobiSdk.isSDKInitialized()) {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter RewardVideoAd already initialized && load ad");
                rewardVideoInterstitial = new InMobiInterstitial(appContext, Long.parseLong(rewardVideoPlacementId), rewardVideoEventListener);
                rewardVideoInterstitial.load();
            } else {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter RewardVideoAd initialize");
                InMobiSdk.init(appContext, accountId, null, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter RewardVideoAd Init failed -" + error.getMessage());
                            cancelTimeoutTimer(true);
                            if (rewardVideoActive && rewardVideoListener != null) {
                                rewardVideoListener.onLoadFail(rewardVideoIndex, error.getMessage());
                            }
                        } else {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter RewardVideoAd Init Successful");
                            rewardVideoInterstitial = new InMobiInterstitial(appContext, Long.parseLong(rewardVideoPlacementId), rewardVideoEventListener);
                            rewardVideoInterstitial.load();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            cancelTimeoutTimer(true);
            AdLog.exception(Thread.currentThread(), t);
            if (rewardVideoActive && rewardVideoListener != null) {
                rewardVideoListener.onLoadFail(rewardVideoIndex, t.getMessage());
            }
        }
    }

    /**
     * true selects the reward video timer and false the interstitial video timer; video mix uses
     * removeVideoMixTimeoutHandler instead. In both branches the flag is cleared before removal,
     * and errors are swallowed so callers in catch blocks cannot throw again.
     */
    private void cancelTimeoutTimer(boolean rewardVideo) {
        if (rewardVideo) {
            try {
                rewardVideoTimeoutFlag = false;
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(rewardVideoTimeoutTask);
                }
            } catch (Throwable t) {
            }
        } else {
            try {
                interstitialVideoTimeoutFlag = false;
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(interstitialVideoTimeoutTask);
                }
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public void showRewardVideoAd(Context appContext, AdResponse rtbResponse, boolean autodisplay, int index) {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.showRewardVideoAd()");
            rewardVideoIndex = index;
            if (rewardVideoInterstitial != null && rewardVideoInterstitial.isReady()) {
                rewardVideoInterstitial.show();
            } else {
                if (rewardVideoActive) {
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onOpenFail(rewardVideoIndex);
                    }
                }
            }
        } catch (Throwable t) {
            if (rewardVideoActive) {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onOpenFail(index);
                }
            }
        }
    }

    /**
     * Shared by every reward InMobiInterstitial. Load results cancel the reward timer before
     * reporting, and are then forwarded only while rewardVideoActive is true.
     */
    InterstitialAdEventListener rewardVideoEventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter rewardVideoAd onAdDisplayed");
            if (rewardVideoActive) {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onOpened(rewardVideoIndex);
                }
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter rewardVideoAd onAdDisplayFailed");
            if (rewardVideoActive) {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onOpenFail(rewardVideoIndex);
                }
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter rewardVideoAd onAdDismissed");
            if (rewardVideoListener != null) {
                rewardVideoListener.onClosed();
            }
            // onClosed goes out before the flag is cleared, so the host hears of the dismissal.
            // Later load and open events are then filtered until the next load sets the flag
            // again.
            rewardVideoActive = false;
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiInterstitial, map);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter rewardVideoAd onRewardsUnlocked");
            if (rewardVideoListener != null) {
                rewardVideoListener.onCompleted(AdNetwork.INMOBI.getId(), true);
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter rewardVideoAd onAdClicked");
            if (rewardVideoListener != null) {
                rewardVideoListener.onClickAd();
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter rewardVideoAd onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
            cancelTimeoutTimer(true);
            if (rewardVideoActive) {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onLoadFail(rewardVideoIndex, inMobiAdRequestStatus.getMessage());
                }
            }
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter rewardVideoAd onAdLoadSucceeded");
            cancelTimeoutTimer(true);
            if (rewardVideoActive) {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onLoadSuccess(rewardVideoIndex);
                }
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
        }
    };

    @Override
    public void setRewardVideoMediationAdapterEventListener(RewardVideoAdapterEventListener eventListener) {
        this.rewardVideoListener = eventListener;
    }

    @Override
    public void resumeRewardVideoAd() {
    }

    @Override
    public void pauseRewardVideoAd() {
    }

    /**
     * Clearing the active flag first means load or open callbacks still in flight for the old ad
     * report nothing. The reference is dropped without destroying the InMobi object.
     */
    @Override
    public void destroyRewardVideoAd() {
        try {
            rewardVideoActive = false;
            cancelTimeoutTimer(true);
            rewardVideoInterstitial = null;
        } catch (Throwable t) {

        }
    }

    //NativeAd
    @Override
    public void setNativeMediationAdapterEventListener(MediationListener eventListener) {
        this.nativeListener = eventListener;
    }

    @Override
    public void loadNativeAd(Context appContext, AdResponse rtbResponse, boolean testMode, int index, final AdPopcornSSPNativeAd adpopcornSSPAdView) {
        try {
            if (adpopcornSSPAdView.getInMobiViewBinder() == null) {
                AdLog.info(placementId, Thread.currentThread(), "InMobiAdapter viewBinder is null");
                if (nativeListener != null) {
                    // Reports the index argument because nativeIndex has not yet been updated for
                    // this call.
                    nativeListener.onLoadFail(index, 3, "viewBinder is null");
                }
                return;
            }

            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.loadNativeAd()");
            this.nativeIndex = index;
            // Stored for nativeEventListener, which binds into it on success; the view-mode
            // overload does not touch this field.
            nativeSspAd = adpopcornSSPAdView;
            this.appContext = appContext;
            this.accountId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiAccountId");
            this.nativePlacementId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiPlacementId");

            if (InMobiSdk.isSDKInitialized()) {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter NativeAd already initialized && load ad");
                // The previous InMobiNative is destroyed before a new one replaces it, so the
                // adapter holds one live native ad at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = new InMobiNative(appContext, Long.parseLong(nativePlacementId), nativeEventListener);
                nativeAd.load();
            } else {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter NativeAd initialize");
                InMobiSdk.init(appContext, accountId, null, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        // On this path InMobi logging is switched to DEBUG once init completes,
                        // whether or not init failed.
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                        if (error != null) {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter NativeAd Init failed -" + error.getMessage());
                            if (nativeListener != null) {
                                nativeListener.onLoadFail(nativeIndex, 0, error.getMessage());
                            }
                        } else {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter NativeAd Init Successful");
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = new InMobiNative(appContext, Long.parseLong(nativePlacementId), nativeEventListener);
                            nativeAd.load();
                        }
                    }
                });
            }

        } catch (Throwable t) {
            AdLog.exception(Thread.currentThread(), t);
            if (nativeListener != null) {
                nativeListener.onLoadFail(nativeIndex, 0, t.getMessage());
            }
        }

    }

    @Override
    public void loadNativeAd(final Context appContext, AdResponse rtbResponse, boolean testMode, int index, final AdPopcornSSPNativeAdView nativeAdView) {
        try {
            if (nativeAdView.getMediationViewBinder() == null) {
                AdLog.info(placementId, Thread.currentThread(), "InMobiAdapter MediationViewBinder is null");
                if (nativeListener != null) {
                    nativeListener.onLoadFail(index, 3, "MediationViewBinder is null");
                }
                return;
            }

            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.loadNativeAd(View)");
            this.nativeIndex = index;
            this.appContext = appContext;
            this.accountId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiAccountId");
            this.nativePlacementId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiPlacementId");

            // Unlike the shared nativeEventListener, this per-call listener needs no field to find
            // its host view, and it forwards clicks and impressions the same way.
            final NativeAdEventListener eventListener = new NativeAdEventListener() {
                @Override
                public void onAdClicked(InMobiNative inMobiNative) {
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd(View) onAdClicked");
                    if (nativeListener != null) {
                        nativeListener.onClicked();
                    }
                }

                @Override
                public void onAdLoadSucceeded(InMobiNative inMobiNative, AdMetaInfo info) {
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd(View) onAdLoadSucceeded");
                    try {
                        // Binding runs before onLoadSuccess. A bind exception, such as a view of
                        // the wrong type, becomes onLoadFail code 1, and no success is reported.
                        bindNativeAdView(inMobiNative, nativeAdView);
                        if (nativeListener != null) {
                            nativeListener.onLoadSuccess(nativeIndex);
                        }
                    } catch (Throwable t) {
                        AdLog.exception(Thread.currentThread(), t);
                        if (nativeListener != null) {
                            nativeListener.onLoadFail(nativeIndex, 1, t.getMessage());
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd(View) onAdLoadFailed: " + inMobiAdRequestStatus.getMessage());
                    if (nativeListener != null) {
                        nativeListener.onLoadFail(nativeIndex, 2, inMobiAdRequestStatus.getMessage());
                    }
                }

                @Override
                public void onAdImpression(InMobiNative inMobiNative) {
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd(View) onAdImpression");
                    if (nativeListener != null) {
                        nativeListener.onImpression();
                    }
                }
            };

            if (InMobiSdk.isSDKInitialized()) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = new InMobiNative(appContext, Long.parseLong(nativePlacementId), eventListener);
                nativeAd.load();
            } else {
                InMobiSdk.init(appContext, accountId, null, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            if (nativeListener != null) {
                                nativeListener.onLoadFail(nativeIndex, 0, error.getMessage());
                            }
                        } else {
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = new InMobiNative(appContext, Long.parseLong(nativePlacementId), eventListener);
                            nativeAd.load();
                        }
                    }
                });
            }

        } catch (Throwable t) {
            AdLog.exception(Thread.currentThread(), t);
            if (nativeListener != null) {
                nativeListener.onLoadFail(nativeIndex, 0, t.getMessage());
            }
        }
    }

    @Override
    public void destroyNativeAd() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Mirrors rewardVideoEventListener for the interstitial video format, cancelling the
     * interstitial video timer through cancelTimeoutTimer(false). It has no reward callback.
     */
    InterstitialAdEventListener interstitialVideoEventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            super.onAdLoadSucceeded(inMobiInterstitial, info);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitialVideo onAdLoadSucceeded");
            cancelTimeoutTimer(false);
            if (interstitialVideoActive) {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onLoadSuccess(interstitialVideoIndex);
                }
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitialVideo onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
            cancelTimeoutTimer(false);
            if (interstitialVideoActive) {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onLoadFail(interstitialVideoIndex, inMobiAdRequestStatus.getMessage());
                }
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitialVideo onAdClicked");
            if (interstitialVideoListener != null) {
                interstitialVideoListener.onClickAd();
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitialVideo onAdImpression");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitialVideo onAdDisplayed");
            if (interstitialVideoActive) {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onOpened(interstitialVideoIndex);
                }
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitialVideo onAdDisplayFailed");
            if (interstitialVideoActive) {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onOpenFail(interstitialVideoIndex);
                }
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter interstitialVideo onAdDismissed");
            if (interstitialVideoListener != null) {
                interstitialVideoListener.onClosed();
            }
            // As for reward video, onClosed goes out before the active flag is cleared.
            interstitialVideoActive = false;
        }
    };

    @Override
    public void loadInterstitialVideoAd(Context appContext, final AdPopcornSSPInterstitialVideoAd interstitialVideoAd, AdResponse rtbResponse, boolean testMode, int index) {
        try {
            this.appContext = appContext;
            interstitialVideoActive = true;
            this.interstitialVideoTimeoutFlag = true;
            this.interstitialVideoIndex = index;
            if (interstitialVideoAd.getNetworkScheduleTimeout() > 0) {
                if (timeoutHandler == null) {
                    timeoutHandler = new Handler();
                }
                if (interstitialVideoTimeoutTask == null) {
                    interstitialVideoTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialVideoTimeoutFlag) {
                                AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                                cancelTimeoutTimer(false);
                                if (interstitialVideoActive) {
                                    if (interstitialVideoListener != null) {
                                        interstitialVideoListener.onLoadFail(interstitialVideoIndex, "time out");
                                    }
                                }
                            }

                        }
                    };
                }
                // For a schedule timeout of 4000 the task runs about four seconds later, unless it
                // has already been removed by cancelTimeoutTimer(false).
                timeoutHandler.postDelayed(interstitialVideoTimeoutTask, interstitialVideoAd.getNetworkScheduleTimeout());
            }
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.loadInterstitialVideoAd()");
            this.accountId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiAccountId");
            this.interstitialVideoPlacementId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiPlacementId");

            if (InMobiSdk.isSDKInitialized()) {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialVideoAd already initialized && load ad");
                interstitialVideoInterstitial = new InMobiInterstitial(appContext, Long.parseLong(interstitialVideoPlacementId), interstitialVideoEventListener);
                interstitialVideoInterstitial.load();
            } else {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialVideoAd initialize");
                InMobiSdk.init(appContext, accountId, null, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialVideoAd Init failed -" + error.getMessage());
                            cancelTimeoutTimer(false);
                            if (interstitialVideoActive) {
                                if (interstitialVideoListener != null) {
                                    interstitialVideoListener.onLoadFail(interstitialVideoIndex, error.getMessage());
                                }
                            }
                        } else {
                            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter InterstitialVideoAd Init Successful");
                            interstitialVideoInterstitial = new InMobiInterstitial(appContext, Long.parseLong(interstitialVideoPlacementId), interstitialVideoEventListener);
                            interstitialVideoInterstitial.load();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            cancelTimeoutTimer(false);
            AdLog.exception(Thread.currentThread(), t);
            if (interstitialVideoActive) {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onLoadFail(interstitialVideoIndex, t.getMessage());
                }
            }
        }
    }

    @Override
    public void showInterstitialVideoAd(Context appContext, AdResponse rtbResponse, boolean autoDisplay, int index) {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter.showInterstitialVideoAd()");
            this.interstitialVideoIndex = index;
            if (interstitialVideoInterstitial != null && interstitialVideoInterstitial.isReady()) {
                interstitialVideoInterstitial.show();
            } else {
                if (interstitialVideoActive) {
                    if (interstitialVideoListener != null) {
                        interstitialVideoListener.onOpenFail(interstitialVideoIndex);
                    }
                }
            }
        } catch (Throwable t) {
            if (interstitialVideoActive) {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onOpenFail(index);
                }
            }
        }
    }

    @Override
    public void resumeInterstitialVideoAd() {

    }

    @Override
    public void pauseInterstitialVideoAd() {

    }


    @Override
    public void setInterstitialVideoMediationAdapterEventListener(InterstitialVideoAdapterEventListener eventListener) {
        this.interstitialVideoListener = eventListener;
    }

    @Override
    public void destroyInterstitialVideoAd() {
        try {
            interstitialVideoActive = false;
            cancelTimeoutTimer(false);
            interstitialVideoInterstitial = null;
        } catch (Throwable t) {

        }
    }

    /**
     * Shared listener for the binder-based native load. On success it binds into nativeSspAd, the
     * host view recorded by the most recent binder-based load.
     */
    NativeAdEventListener nativeEventListener = new NativeAdEventListener() {
        @Override
        public void onAdClicked(InMobiNative inMobiNative) {
            super.onAdClicked(inMobiNative);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd onAdClicked");
            if (nativeListener != null) {
                nativeListener.onClicked();
            }
        }

        @Override
        public void onAdLoadSucceeded(InMobiNative inMobiNative, AdMetaInfo info) {
            super.onAdLoadSucceeded(inMobiNative, info);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd onAdLoadSucceeded");
            try {

                // If bindNativeAd throws, for example because the binder is gone or a view has the
                // wrong type, the catch turns it into onLoadFail code 1 instead of onLoadSuccess.
                bindNativeAd(inMobiNative, nativeSspAd);
                if (nativeListener != null) {
                    nativeListener.onLoadSuccess(nativeIndex);
                }

            } catch (Throwable t) {
                AdLog.exception(Thread.currentThread(), t);
                if (nativeListener != null) {
                    nativeListener.onLoadFail(nativeIndex, 1, t.getMessage());
                }
            }

        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
            if (nativeListener != null) {
                nativeListener.onLoadFail(nativeIndex, 2, inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdImpression(InMobiNative inMobiNative) {
            super.onAdImpression(inMobiNative);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter nativeAd onAdImpression");
            if (nativeListener != null) {
                nativeListener.onImpression();
            }
        }
    };


    /**
     * Looks up each asset view inside the host view by the binder's id, where an id of 0 means the
     * layout has no such view. It then fills in the text, icon, media, rating and AdChoices assets
     * and registers the host view with InMobi for tracking. Views that are not found stay null and
     * are skipped; registration still runs with whatever was found.
     */
    private void bindNativeAd(InMobiNative inMobiNative, final AdPopcornSSPNativeAd adpopcornSSPAdView) {

        ImageView iconImageView = null;
        TextView titleTextView = null;
        TextView descriptionTextView = null;
        TextView ctaButton = null;
        TextView sponsoredTextView = null;
        RatingBar ratingBar = null;
        FrameLayout mediaFrameLayout = null;
        FrameLayout adChoiceFrameLayout = null;


        // Each id is resolved with findViewById on the host view, so only views inside it can be
        // found.
        if (adpopcornSSPAdView.getInMobiViewBinder().iconViewId != 0) {
            iconImageView = adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().iconViewId);
        }

        if (adpopcornSSPAdView.getInMobiViewBinder().titleViewId != 0) {
            titleTextView = adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().titleViewId);
        }

        if (adpopcornSSPAdView.getInMobiViewBinder().descriptionViewId != 0) {
            descriptionTextView = adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().descriptionViewId);
        }

        if (adpopcornSSPAdView.getInMobiViewBinder().ctaViewId != 0) {
            // The cast makes a view of another type under the CTA id throw ClassCastException,
            // which the caller's catch reports as a bind failure.
            ctaButton = (Button) adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().ctaViewId);
        }

        if (adpopcornSSPAdView.getInMobiViewBinder().sponsoredViewId != 0) {
            sponsoredTextView = adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().sponsoredViewId);
        }

        if (adpopcornSSPAdView.getInMobiViewBinder().ratingBarViewId != 0) {
            ratingBar = adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().ratingBarViewId);
        }

        if (adpopcornSSPAdView.getInMobiViewBinder().mediaContainerViewId != 0) {
            mediaFrameLayout = adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().mediaContainerViewId);
        }

        if (adpopcornSSPAdView.getInMobiViewBinder().adChoiceViewId != 0) {
            adChoiceFrameLayout = adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().adChoiceViewId);
        }

        if (titleTextView != null) {
            titleTextView.setText(inMobiNative.getAdTitle());
        }
        if (descriptionTextView != null) {
            descriptionTextView.setText(inMobiNative.getAdDescription());
        }

        if (ctaButton != null) {
            ctaButton.setText(inMobiNative.getCtaText());
        }

        if (sponsoredTextView != null) {
            sponsoredTextView.setText(inMobiNative.getAdvertiserName());
        }

        if (iconImageView != null && inMobiNative.getAdIcon() != null) {
            // The icon is fetched asynchronously at the view's current size, which is 0 by 0 if it
            // has not been laid out yet. The callback looks the view up again by id instead of
            // using the captured reference.
            ImageLoader.load(appContext, inMobiNative.getAdIcon().getUrl(), iconImageView, iconImageView.getWidth(), iconImageView.getHeight(),
                    new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                ((ImageView) adpopcornSSPAdView.findViewById(adpopcornSSPAdView.getInMobiViewBinder().iconViewId)).setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        if (mediaFrameLayout != null) {
            mediaFrameLayout.removeAllViews();
            // An Android view can have only one parent, so the media view is detached from any
            // earlier container before addView; otherwise addView throws IllegalStateException.
            // Clearing that parent also removes any other children it held.
            if (inMobiNative.getMediaView() != null) {
                ViewGroup parent = (ViewGroup) inMobiNative.getMediaView().getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                mediaFrameLayout.addView(inMobiNative.getMediaView());
            }
        }

        if (ratingBar != null) {
            float rating = inMobiNative.getAdRating();
            // A rating of 0 or below hides the bar with GONE so it takes no layout space. A rating
            // of 4.5, for example, is set and shown, with the displayed step depending on the
            // bar's own settings.
            if (rating > 0) {
                ratingBar.setRating(rating);
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.GONE);
            }
        }

        // The AdChoices icon follows the same detach-then-add rule as the media view, for the same
        // single-parent reason.
        if (adChoiceFrameLayout != null) {
            adChoiceFrameLayout.removeAllViews();
            if (inMobiNative.getAdChoiceIcon() != null) {
                ViewGroup parent = (ViewGroup) inMobiNative.getAdChoiceIcon().getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                adChoiceFrameLayout.addView(inMobiNative.getAdChoiceIcon());
            }
        }

        // The builder is rooted at the host view. Arrays.asList keeps the sponsored view even when
        // it is null, giving a one-element list.
        final InMobiNativeViewData viewData = new InMobiNativeViewData.Builder(adpopcornSSPAdView)
                .setIconView(iconImageView)
                .setTitleView(titleTextView)
                .setDescriptionView(descriptionTextView)
                .setCTAView(ctaButton)
                .setRatingView(ratingBar)
                .setExtraViews(Arrays.asList(sponsoredTextView))
                .build();

        // Registration comes after every asset is set, so the views handed to InMobi already hold
        // their final content.
        inMobiNative.registerViewForTracking(viewData);

    }

    /**
     * Inflates the binder's layout without a parent, runs hideOptionalViews on it, fills it from
     * the native ad, then replaces all children of the host view with it. Each successful load
     * therefore rebuilds the whole ad view.
     */
    private void bindNativeAdView(InMobiNative inMobiNative, final AdPopcornSSPNativeAdView adpopcornSSPAdView) {
        MediationViewBinder viewBinder = adpopcornSSPAdView.getMediationViewBinder();
        LayoutInflater inflator = LayoutInflater.from(appContext);
        // Inflating with a null root means the layout parameters of the layout's root element are
        // not applied; addView later gives it default parameters.
        View convertView = inflator.inflate(viewBinder.layoutResId, null);
        viewBinder.hideOptionalViews(convertView);

        ImageView iconImageView = null;
        TextView titleTextView = null;
        TextView descriptionTextView = null;
        TextView ctaButton = null;
        TextView sponsoredTextView = null;
        RatingBar ratingBar = null;
        FrameLayout mediaFrameLayout = null;
        FrameLayout adChoiceFrameLayout = null;

        if (viewBinder.titleViewId != 0) {
            titleTextView = convertView.findViewById(viewBinder.titleViewId);
            if (titleTextView != null) {
                titleTextView.setText(inMobiNative.getAdTitle());
            }
        }

        if (viewBinder.bodyViewId != 0) {
            descriptionTextView = convertView.findViewById(viewBinder.bodyViewId);
            if (descriptionTextView != null) {
                descriptionTextView.setText(inMobiNative.getAdDescription());
            }
        }

        if (viewBinder.callToActionViewId != 0) {
            ctaButton = (Button) convertView.findViewById(viewBinder.callToActionViewId);
            if (ctaButton != null) {
                ctaButton.setText(inMobiNative.getCtaText());
            }
        }

        if (viewBinder.sponsoredViewId != 0) {
            sponsoredTextView = convertView.findViewById(viewBinder.sponsoredViewId);
            if (sponsoredTextView != null) {
                sponsoredTextView.setText(inMobiNative.getAdvertiserName());
            }
        }

        if (viewBinder.iconViewId != 0) {
            // As in bindNativeAd, the Button cast for the CTA and this ImageView cast throw
            // ClassCastException for a view of another type, which the listener reports as failure
            // code 1.
            iconImageView = (ImageView) convertView.findViewById(viewBinder.iconViewId);
            if (iconImageView != null && inMobiNative.getAdIcon() != null) {
                // A final copy is needed so the anonymous callback can reference the icon found in
                // the inflated layout.
                final ImageView finalIconImageView = iconImageView;
                ImageLoader.load(appContext, inMobiNative.getAdIcon().getUrl(), iconImageView, iconImageView.getWidth(), iconImageView.getHeight(),
                        new ImageLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    finalIconImageView.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
        }

        if (viewBinder.starRatingViewId != 0) {
            ratingBar = convertView.findViewById(viewBinder.starRatingViewId);
            if (ratingBar != null) {
                float rating = inMobiNative.getAdRating();
                if (rating > 0) {
                    ratingBar.setRating(rating);
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
            }
        }

        if (viewBinder.mediaContainerViewId != 0) {
            mediaFrameLayout = convertView.findViewById(viewBinder.mediaContainerViewId);
            // The container comes from a freshly inflated layout, so it is not cleared first. The
            // media view is still detached from any earlier parent before it is added.
            if (mediaFrameLayout != null && inMobiNative.getMediaView() != null) {
                ViewGroup parent = (ViewGroup) inMobiNative.getMediaView().getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                mediaFrameLayout.addView(inMobiNative.getMediaView());
            }
        }

        if (viewBinder.adChoiceContainerViewId != 0) {
            adChoiceFrameLayout = convertView.findViewById(viewBinder.adChoiceContainerViewId);
            if (adChoiceFrameLayout != null && inMobiNative.getAdChoiceIcon() != null) {
                ViewGroup parent = (ViewGroup) inMobiNative.getAdChoiceIcon().getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                adChoiceFrameLayout.addView(inMobiNative.getAdChoiceIcon());
                // The AdChoices container is made visible once it holds an icon.
                adChoiceFrameLayout.setVisibility(View.VISIBLE);
            }
        }

        // The host view's old content, including any earlier inflated ad, is removed before the
        // new layout is added.
        adpopcornSSPAdView.removeAllViews();
        adpopcornSSPAdView.addView(convertView);

        // Tracking is registered on the host view, which now contains the inflated layout, not on
        // convertView itself.
        final InMobiNativeViewData viewData = new InMobiNativeViewData.Builder(adpopcornSSPAdView)
                .setIconView(iconImageView)
                .setTitleView(titleTextView)
                .setDescriptionView(descriptionTextView)
                .setCTAView(ctaButton)
                .setRatingView(ratingBar)
                .setExtraViews(Arrays.asList(sponsoredTextView))
                .build();

        inMobiNative.registerViewForTracking(viewData);

    }

    //Getbidding Token
    @Override
    public String getBiddingToken(Context context) {
        return null;
    }

    @Override
    public void getAsyncBiddingToken(Context context, AsyncCallback callback) {
    }

    @Override
    public void getAsyncBiddingToken(Context context, int timeout, AsyncCallback callback) {
    }

    // init
    @Override
    public void initializeSDK(Context context, KeyValueList desirializekeyValueList, SdkInitListener initListener) {
        try {
            final SdkInitListener listener = initListener;

            AdLog.log(Thread.currentThread(), "InMobiAdapter initializeSDK");
            if (InMobiSdk.isSDKInitialized()) {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            } else {
                // The account id comes from the inmobi_account_id key of the deserialized key
                // value list, not from an ad response as in the load methods.
                InMobiSdk.init(context, desirializekeyValueList.getValue("inmobi_account_id"), null, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            AdLog.log(Thread.currentThread(), "InMobiAdapter Init failed -" + error.getMessage());
                        } else {
                            AdLog.log(Thread.currentThread(), "InMobiAdapter InMobi Init Successful");
                        }
                        if (listener != null) {
                            listener.onInitializationFinished();
                        }
                    }
                });
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            if (initListener != null) {
                initListener.onInitializationFinished();
            }
        } catch (NoSuchMethodError noSuchMethodError) {
            if (initListener != null) {
                initListener.onInitializationFinished();
            }
        } catch (Throwable t) {
            if (initListener != null) {
                initListener.onInitializationFinished();
            }
        }
    }


    //Splash
    @Override
    public void setSplashMediationAdapterEventListener(SplashAdapterEventListener eventListener) {
        this.splashListener = eventListener;
    }

    @Override
    public void loadSplashAd(Context context, AdResponse rtbResponse, int index, AdPopcornSSPSplashAd adView) {
        if (splashListener != null) {
            splashListener.onLoadFail(index, 2);
        }
    }

    @Override
    public void destroySplashAd() {

    }

    @Override
    public void loadReactNativeAd(Context appContext, AdResponse rtbResponse, boolean testMode, int index, AdPopcornSSPReactNativeAd reactNativeAd) {
        if (reactNativeListener != null) {
            reactNativeListener.onLoadFail(index, 2);
        }
    }

    @Override
    public void setReactNativeMediationAdapterEventListener(ReactNativeAdapterEventListener reactNativeListener) {
        this.reactNativeListener = reactNativeListener;
    }

    @Override
    public void destroyReactNativeAd() {

    }

    //Modal ad
    @Override
    public void loadModalAd(Context context, AdResponse rtbResponse, int index, AdPopcornSSPModalAd modalAd) {
        if (modalAdListener != null) {
            modalAdListener.onLoadFail(index);
        }
    }

    @Override
    public void showModalAd(Context context, AdResponse rtbResponse, int index, AdPopcornSSPModalAd modalAd) {
    }

    @Override
    public void destroyModalAd() {
    }

    @Override
    public void setModalAdMediationAdapterEventListener(ModalAdAdapterEventListener modalAdListener) {
        this.modalAdListener = modalAdListener;
    }

    //VideoMix
    @Override
    public void loadAd(Context context, final AdPopcornSSPVideoMixAd videoMixAd, AdResponse rtbResponse, boolean testMode, int index, int campaignType) {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix loadAd : " + campaignType);
            videoMixActive = true;
            this.videoMixTimeoutFlag = true;
            videoMixIndex = index;
            if (timeoutHandler == null) {
                timeoutHandler = new Handler();
            }

            // The task reads videoMixIndex and videoMixListener when it runs, so it reports for
            // the latest video mix load.
            if (videoMixTimeoutTask == null) {
                videoMixTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        if (videoMixTimeoutFlag) {
                            AdLog.warn(placementId, Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
                            if (videoMixActive) {
                                if (videoMixListener != null) {
                                    videoMixListener.onLoadFail(videoMixIndex, "time out");
                                }
                            }
                        }

                    }
                };
            }
            // As for the other formats, a timeout of zero or less posts no timer.
            if (videoMixAd.getNetworkScheduleTimeout() > 0) {
                timeoutHandler.postDelayed(videoMixTimeoutTask, videoMixAd.getNetworkScheduleTimeout());
            }

            // Campaign types 2, 4 and 6 are served through an InMobi interstitial
            if (campaignType == 2
                    || campaignType == 6
                    || campaignType == 4) {

                AdLog.info(placementId, Thread.currentThread(), "InMobiAdapter videoMix load");

                // Ids are read only for the supported campaign types, so an unsupported type never
                // touches the network list.
                this.accountId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiAccountId");
                this.videoMixPlacementId = rtbResponse.getMediationData().getAdNetworkList().get(index).getValue("InMobiPlacementId");

                if (InMobiSdk.isSDKInitialized()) {
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix already initialized && load ad");
                    // The InMobi object is built with the context argument of this call; video mix
                    // loads do not update appContext.
                    videoMixInterstitial = new InMobiInterstitial(context, Long.parseLong(videoMixPlacementId), videoMixEventListener);
                    videoMixInterstitial.load();
                } else {
                    AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix initialize");
                    InMobiSdk.init(context, accountId, null, new SdkInitializationListener() {
                        @Override
                        public void onInitializationComplete(Error error) {
                            if (error != null) {
                                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix Init failed -" + error.getMessage());
                                removeVideoMixTimeoutHandler();
                                if (videoMixActive) {
                                    if (videoMixListener != null) {
                                        videoMixListener.onLoadFail(videoMixIndex, error.getMessage());
                                    }
                                }
                            } else {
                                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix Init Successful");
                                videoMixInterstitial = new InMobiInterstitial(context, Long.parseLong(videoMixPlacementId), videoMixEventListener);
                                videoMixInterstitial.load();
                            }
                        }
                    });
                }

            } else {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter does not support videoMix campaign type");
                // The timer is removed before reporting, so an unsupported type produces one
                // failure and no later timeout.
                removeVideoMixTimeoutHandler();
                if (videoMixActive) {
                    if (videoMixListener != null) {
                        // Reports the index argument directly; videoMixIndex already holds the
                        // same value.
                        videoMixListener.onLoadFail(index, "does not support videoeMix campaign type");
                    }
                }
            }

        } catch (Throwable t) {
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix exception");
            removeVideoMixTimeoutHandler();
            if (videoMixActive) {
                if (videoMixListener != null) {
                    videoMixListener.onLoadFail(index, t.getMessage());
                }
            }
        }

    }

    @Override
    public void showAd(Context context, AdResponse rtbResponse, boolean autodisplay, int index, int campaignType) {
        try {
            videoMixIndex = index;
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix showAd : " + campaignType);

            if (campaignType == 2
                    || campaignType == 6
                    || campaignType == 4) {

                if (videoMixInterstitial != null && videoMixInterstitial.isReady()) {
                    videoMixInterstitial.show();
                } else {
                    if (videoMixListener != null) {
                        videoMixListener.onOpenFail(videoMixIndex);
                    }
                }

            } else {
                AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter does not support videoMix campaign type");
                if (videoMixListener != null) {
                    videoMixListener.onOpenFail(index);
                }
            }

        } catch (Throwable t) {
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix exception");
            if (videoMixListener != null) {
                videoMixListener.onOpenFail(index);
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
    public void setMediationAdapterEventListener(VideoMixAdapterEventListener eventListener) {
        this.videoMixListener = eventListener;
    }

    @Override
    public void destroyAd() {
        try {
            videoMixActive = false;
            removeVideoMixTimeoutHandler();
        } catch (Throwable t) {

        }
    }

    /**
     * Clears the flag before removing the task, the same order as stopBannerTimer, so a task that
     * still runs finds the flag false. Errors are swallowed.
     */
    public void removeVideoMixTimeoutHandler() {
        try {
            videoMixTimeoutFlag = false;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(videoMixTimeoutTask);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Load results remove the video mix timer before reporting, so a success or failure is not
     * followed by a timeout. Load and open events pass only while videoMixActive is true.
     */
    InterstitialAdEventListener videoMixEventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            super.onAdLoadSucceeded(inMobiInterstitial, info);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix onAdLoadSucceeded");
            removeVideoMixTimeoutHandler();
            if (videoMixActive) {
                if (videoMixListener != null) {
                    videoMixListener.onLoadSuccess(videoMixIndex);
                }
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
            removeVideoMixTimeoutHandler();
            if (videoMixActive) {
                if (videoMixListener != null) {
                    videoMixListener.onLoadFail(videoMixIndex, inMobiAdRequestStatus.getMessage());
                }
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix onAdClicked");
            if (videoMixListener != null) {
                videoMixListener.onClickAd();
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix onAdDisplayed");
            if (videoMixActive) {
                if (videoMixListener != null) {
                    videoMixListener.onOpened(videoMixIndex);
                }
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix onAdDisplayFailed");
            if (videoMixActive) {
                if (videoMixListener != null) {
                    videoMixListener.onOpenFail(videoMixIndex);
                }
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix onAdDismissed");
            if (videoMixListener != null) {
                videoMixListener.onClosed();
            }
            // As for the other video formats, onClosed goes out before the flag is cleared, ending
            // the active period for this ad.
            videoMixActive = false;
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiInterstitial, map);
            AdLog.debug(placementId, Thread.currentThread(), "InMobiAdapter videoMix onRewardsUnlocked");
            if (videoMixListener != null) {
                // As for reward video, each unlock reports a completed view with the InMobi
                // network id and true, without reading the reward map.
                videoMixListener.onCompleted(AdNetwork.INMOBI.getId(), true);
            }
        }
    };



}
