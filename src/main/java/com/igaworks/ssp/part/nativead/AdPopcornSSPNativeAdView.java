/*
 * Loads one native ad for a placement and shows it in this FrameLayout by choosing a mediation
 * adapter from the server's response. loadAd checks consent, placement id, ad id, network and
 * bidding tokens, then requestNativeAd sends the request, and NativeAdResponseListener parses the
 * reply. loadMediationAdapter then picks the adapter for the current index, and mediationListener
 * moves to the next network in the list on each failure or finishes on success. The loading,
 * loaded, adapterIndex, biddingMode, adResponse and mediationAdapter fields are shared across
 * these steps and are reset by handleLoadFailed and destroy.
 */
package com.igaworks.ssp.part.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.igaworks.ssp.AdFormat;
import com.igaworks.ssp.AdItem;
import com.igaworks.ssp.AdLog;
import com.igaworks.ssp.AdNetwork;
import com.igaworks.ssp.AdNetworkInfo;
import com.igaworks.ssp.AdResponse;
import com.igaworks.ssp.AdResponseParser;
import com.igaworks.ssp.AdResponseUtil;
import com.igaworks.ssp.AsyncCallback;
import com.igaworks.ssp.BiddingType;
import com.igaworks.ssp.EventReporter;
import com.igaworks.ssp.FillStatus;
import com.igaworks.ssp.ImpressionTracker;
import com.igaworks.ssp.ImpressionTracker.ImpressionType;
import com.igaworks.ssp.MediationListener;
import com.igaworks.ssp.NativeAssetLoader;
import com.igaworks.ssp.NativeVisibilityTracker.VisibilityListener;
import com.igaworks.ssp.NetResponseListener;
import com.igaworks.ssp.NetworkType;
import com.igaworks.ssp.NetworkUtil;
import com.igaworks.ssp.SdkManager;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.ServerRequest.RequestType;
import com.igaworks.ssp.StringUtil;
import com.igaworks.ssp.TrackingInfo;

import com.igaworks.ssp.common.adapter.BaseMediationAdapter;
import com.igaworks.ssp.part.IMediationLogListener;
import com.igaworks.ssp.part.nativead.binder.MediationViewBinder;
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Native Ad View (FrameLayout)
 */
public class AdPopcornSSPNativeAdView extends FrameLayout implements VisibilityListener {

    /**
     * Weak so the view does not keep its Context alive; every use calls get() and treats a null
     * result as an internal failure or a silent return.
     */
    private WeakReference contextRef;
    private String placementId;
    private String placementAppKey;
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * Position in the response's network list of the adapter currently being tried; reset to 0 on
     * each load and advanced by the mediation failure callback.
     */
    private int adapterIndex = 0;

    private AdResponse adResponse;
    /**
     * Adapter for the network being tried or shown; mediationListener's callbacks and
     * getCurrentNetwork read it, and destroy clears it.
     */
    private BaseMediationAdapter mediationAdapter;

    private MediationViewBinder mediationViewBinder;
    private AdPopcornSSPNativeAdConfig nativeAdConfig;
    private INativeAdEventCallbackListener eventCallbackListener;

    private IMediationLogListener mediationLogListener;

    /**
     * True when the chosen adapter came from a network key on the ad item rather than the
     * waterfall list; passed to loadNativeAd and used to label fill reports as BIDDING or
     * WATERFALL.
     */
    private boolean biddingMode = false;
    private TrackingInfo trackingInfo = null;
    private ImageView buildInfoIconView = null;

    /**
     * Adapters keyed by AdNetwork, created lazily by getOrCreateAdapter and dropped by destroy, so
     * one adapter instance is reused for repeat loads of the same network.
     */
    private ConcurrentHashMap adapterCache;

    // Expiration
    private int expirySeconds = 6 * 60 * 60; // 6 hours
    /**
     * Wall-clock time of the last successful load; 0 means no valid ad, which isExpired treats as
     * expired.
     */
    private long loadTimeMillis = 0;

    // Bidding token
    private JSONObject biddingTokens;

    /**
     * Tags every event and fill report of one load; replaced at the start of each accepted loadAd
     * call.
     */
    private String requestId = "";

    public AdPopcornSSPNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the context is kept; placement id and other settings must be set through the
        // setters before loadAd.
        this.contextRef = new WeakReference<>(context);
    }

    public AdPopcornSSPNativeAdView(Context context) {
        super(context);
        this.contextRef = new WeakReference<>(context);
    }

    public AdPopcornSSPNativeAdView(Context context, String placementAppKey) {
        super(context);
        this.contextRef = new WeakReference<>(context);
        this.placementAppKey = placementAppKey;
    }

    // ==================== Public Methods ====================

    public void setPlacementId(String placementId) {
        // Each call also registers this view with SdkManager; destroy undoes that registration.
        this.placementId = placementId;
        SdkManager.getInstance().register(this);
    }

    public void setPlacementAppKey(String placementAppKey) {
        this.placementAppKey = placementAppKey;
    }

    public void setNativeAdEventCallbackListener(INativeAdEventCallbackListener eventListener) {
        this.eventCallbackListener = eventListener;
    }

    public void setMediationViewBinder(MediationViewBinder viewBinder) {
        this.mediationViewBinder = viewBinder;
    }

    public MediationViewBinder getMediationViewBinder() { return this.mediationViewBinder; }

    public void setNativeAdConfig(AdPopcornSSPNativeAdConfig nativeAdConfig) {
        this.nativeAdConfig = nativeAdConfig;
    }

    public AdPopcornSSPNativeAdConfig getNativeAdConfig() {
        return this.nativeAdConfig;
    }

    public void setMediationLogListener(IMediationLogListener mediationLogListener) {
        this.mediationLogListener = mediationLogListener;
    }

    public void setPI(TrackingInfo trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public void setBuildInfoIconView(ImageView buildInfoIconView) {
        this.buildInfoIconView = buildInfoIconView;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isExpired() {
        // Starts as expired, so a view never loaded, or reset by destroy, a failure or a new load,
        // reports true. Example: loaded 3600 s ago gives 21600 - 3600 = 18000 > 0, so not expired;
        // after 21600 s or more the difference is not positive and it stays expired.
        boolean expired = true;
        if (loadTimeMillis > 0) {
            try {
                long secElapsed = (Calendar.getInstance().getTimeInMillis() - loadTimeMillis) / 1000;
                if (((long) expirySeconds) - secElapsed > 0) {
                    expired = false;
                }
            } catch (Exception ignored) { }
        }

        AdLog.debug(placementId, Thread.currentThread(), "isExpired : " + expired);
        return expired;
    }

    // ==================== Lifecycle ====================

    public void loadAd() {
        try {
            // A load already in flight is not restarted, and keeps its request id. The new request
            // is only logged.
            if (loading) {
                AdLog.warn(placementId, Thread.currentThread(), "nativeAd In Progress!!");
                EventReporter.logEvent(EventReporter.createRequestId(placementId, AdFormat.NATIVE.getValue()), "Duplicate request");
                return;
            }
            // Created only after the duplicate check, so a rejected duplicate logs under a fresh
            // id and does not replace the in-flight load's id.
            requestId = EventReporter.createRequestId(placementId, AdFormat.NATIVE.getValue());
            AdLog.debug(placementId, Thread.currentThread(), "load nativeAd");

            // Fails before loading is set, so the view stays idle and a later loadAd can run.
            if (!SdkManager.getInstance().isGdprConsentAvailable()) {
                AdLog.info(placementId, Thread.currentThread(), "GDPR_CONSENT_UNAVAILABLE");
                handleLoadFailed(5008);
                EventReporter.logEvent(requestId, "GDPR_CONSENT_UNAVAILABLE");
                return;
            }

            // From here on the view counts as busy; every later failure path goes through
            // handleLoadFailed, which clears loading again.
            adapterIndex = 0;
            loading = true;

            if (placementId == null || placementId.isEmpty()) {
                handleLoadFailed(2030);
                EventReporter.logEvent(requestId, "Invalid placement id");
                return;
            }

            // With an ad id ready, the request proceeds now; otherwise it waits on the ad id fetch
            // below and retries from there.
            if (SdkManager.getInstance().isAdIdReady()) {
                Context context = (Context) contextRef.get();
                if (context == null) {
                    handleLoadFailed(200);
                    return;
                }
                if (!NetworkUtil.isOnline(context.getApplicationContext())) {
                    handleLoadFailed(100001);
                    EventReporter.logEvent(requestId, "Network is not online");
                    return;
                }

                // Cleared before the request so isExpired reports true while a new ad is loading.
                loadTimeMillis = 0;
                // A null list means no bidding networks for this placement, and the request goes
                // out without collecting tokens.
                List<String> networkTypeArrays = SdkManager.getInstance().getBiddingNetworks(placementId);
                if (networkTypeArrays != null) {
                    biddingTokens = new JSONObject();

                    NetworkType biddingNetworkType = NetworkType.FAN;
                    AdNetwork biddingNetwork = AdNetwork.FAN;
                    // FAN, MINTEGRAL and FYBER tokens are read synchronously and stored under the
                    // network type value turned into a string key.
                    if (networkTypeArrays.contains(biddingNetworkType.getValue()) && AdResponseUtil.canUseBidding(biddingNetwork, adapterCache)) {
                        String biddingToken = getOrCreateAdapter(biddingNetwork).getBiddingToken(context.getApplicationContext());
                        biddingTokens.put(biddingNetworkType.getValue() + "", biddingToken);
                    }
                    biddingNetworkType = NetworkType.MINTEGRAL;
                    biddingNetwork = AdNetwork.MINTEGRAL;
                    if (networkTypeArrays.contains(biddingNetworkType.getValue()) && AdResponseUtil.canUseBidding(biddingNetwork, adapterCache)) {
                        String biddingToken = getOrCreateAdapter(biddingNetwork).getBiddingToken(context.getApplicationContext());
                        biddingTokens.put(biddingNetworkType.getValue() + "", biddingToken);
                    }
                    // Moloco/Pangle: tokens are fetched asynchronously
                    boolean isMolocoAsync = false;
                    boolean isPangleAsync = false;
                    biddingNetworkType = NetworkType.PANGLE;
                    biddingNetwork = AdNetwork.PANGLE;
                    if (networkTypeArrays.contains(biddingNetworkType.getValue()) && AdResponseUtil.canUseBidding(biddingNetwork, adapterCache)) {
                        isPangleAsync = true;
                    }
                    biddingNetworkType = NetworkType.FYBER;
                    biddingNetwork = AdNetwork.FYBER;
                    if (networkTypeArrays.contains(biddingNetworkType.getValue()) && AdResponseUtil.canUseBidding(biddingNetwork, adapterCache)) {
                        String biddingToken = getOrCreateAdapter(biddingNetwork).getBiddingToken(context.getApplicationContext());
                        biddingTokens.put(biddingNetworkType.getValue() + "", biddingToken);
                    }
                    biddingNetworkType = NetworkType.MOLOCO;
                    biddingNetwork = AdNetwork.MOLOCO;
                    if (networkTypeArrays.contains(biddingNetworkType.getValue()) && AdResponseUtil.canUseBidding(biddingNetwork, adapterCache)) {
                        isMolocoAsync = true;
                    }

                    AdLog.debug(placementId, Thread.currentThread(), "load nativeAd biddingTokenParameter : " + biddingTokens);

                    // Counts the networks whose tokens arrive through callbacks; with none pending
                    // the request goes out at once.
                    int asyncCount = (isMolocoAsync ? 1 : 0) + (isPangleAsync ? 1 : 0);
                    if (asyncCount > 0) {
                        // Shared countdown so requestNativeAd runs exactly once, after the last
                        // callback. Example: Moloco and Pangle both pending gives 2; the first
                        // result or failure brings it to 1 and the second to 0, which sends the
                        // request.
                        AtomicInteger remaining = new AtomicInteger(asyncCount);
                        if (isMolocoAsync) {
                            getOrCreateAdapter(AdNetwork.MOLOCO).getAsyncBiddingToken(context.getApplicationContext(), new AsyncCallback() {
                                @Override
                                public void onResult(Object token) {
                                    try {
                                        String tkn = (String) token;
                                        // Callbacks may run on other threads, so writes to the
                                        // shared token object are serialized on it.
                                        synchronized (biddingTokens) {
                                            biddingTokens.put(NetworkType.MOLOCO.getValue() + "", tkn);
                                        }
                                    } catch (Exception ignored) {
                                    } finally {
                                        // Decrement sits in finally so a bad token still counts
                                        // toward the countdown and cannot stall the request.
                                        if (remaining.decrementAndGet() == 0) requestNativeAd();
                                    }
                                }
                                @Override
                                public void onFailure() {
                                    // A failed token fetch still counts down, so the request goes
                                    // out with whatever tokens were collected.
                                    if (remaining.decrementAndGet() == 0) requestNativeAd();
                                }
                            });
                        }
                        if (isPangleAsync) {
                            getOrCreateAdapter(AdNetwork.PANGLE).getAsyncBiddingToken(context.getApplicationContext(), new AsyncCallback() {
                                @Override
                                public void onResult(Object token) {
                                    try {
                                        String tkn = (String) token;
                                        synchronized (biddingTokens) {
                                            biddingTokens.put(NetworkType.PANGLE.getValue() + "", tkn);
                                        }
                                    } catch (Exception ignored) {
                                    } finally {
                                        if (remaining.decrementAndGet() == 0) requestNativeAd();
                                    }
                                }
                                @Override
                                public void onFailure() {
                                    if (remaining.decrementAndGet() == 0) requestNativeAd();
                                }
                            });
                        }
                    } else {
                        requestNativeAd();
                    }
                } else {
                    requestNativeAd();
                }
            } else {
                AdLog.debug(placementId, Thread.currentThread(), "Checking ADID...");
                // Registers the retry callback before starting the fetch so its result cannot be
                // missed.
                SdkManager.getInstance().addAdIdCallback(new MainThreadLoadCallback(this));

                Context context = (Context) contextRef.get();
                if (context == null) {
                    handleLoadFailed(200);
                    return;
                }
                // Starts the ad id fetch; loadAd re-runs through RetryLoadTask on the main thread
                // when the fetch fails.
                SdkManager.getInstance().new AdIdFetcher(context.getApplicationContext()).start();
            }
        } catch (Exception e) {
            // Any unexpected exception ends the load as an internal error, which also leaves the
            // view idle.
            handleLoadFailed(200);
        }
    }

    public void destroy() {
        try {
            AdLog.debug(placementId, Thread.currentThread(), "nativeAd destroy");
            // Flags and load time are reset first so isLoaded and isExpired report no ad even if
            // adapter teardown throws.
            loaded = false;
            this.loading = false;
            loadTimeMillis = 0;

            if (mediationAdapter != null) {
                mediationAdapter.destroyNativeAd();
                // Detaches the listener after destroying so the released adapter can no longer
                // call back into this view.
                mediationAdapter.setNativeMediationAdapterEventListener(null);
                mediationAdapter = null;
            }

            adResponse = null;

            // Stops impression tracking for this view and undoes the registration done in
            // setPlacementId before the cached adapters are dropped.
            ImpressionTracker.getInstance().unregister(placementId, this);
            SdkManager.getInstance().unregister(this);
            clearAdapterCache();
        } catch (Throwable e) {
            AdLog.error(Thread.currentThread(), e);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    // ==================== Event Methods ====================

    public void manualClickEvent() {
        try {
            Context context = (Context) contextRef.get();
            if (context == null) return;

            // Manual clicks are handled only for the direct ADPOPCORN ad; other networks' adapters
            // report their clicks through mediationListener.
            if (mediationAdapter.getNetworkName().equals(AdNetwork.ADPOPCORN.getName())) {
                if (AdResponseUtil.hasAdItems(adResponse)) {
                    AdItem adItem = (AdItem) adResponse.getAdItems().get(0);
                    String clickUrl = adItem.getClickUrl();

                    // Sends each non-empty click report URL of the first ad item before opening
                    // the click target.
                    for (int i = 0; i < adItem.getClickReportUrls().size(); i++) {
                        String reportUrl = (String) adItem.getClickReportUrls().get(i);
                        if (StringUtil.isNotEmpty(reportUrl)) {
                            AdLog.debug(placementId, Thread.currentThread(),
                                    String.format("manualClickEvent Click Report URL Called in nativeAd : %s ", reportUrl));
                            SdkManager.getInstance().getServerRequest().request(context, RequestType.CLICK_REPORT_URL, reportUrl);
                        }
                    }

                    if (StringUtil.isNotEmpty(clickUrl)) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be
                        // an Activity.
                        Intent marketIntent = new Intent("android.intent.action.VIEW");
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        marketIntent.setData(Uri.parse(adItem.getClickUrl()));
                        context.startActivity(marketIntent);

                        // The click callback and event log fire only when a click URL was present
                        // and the intent was started.
                        handleClick();
                    }
                }
            }
        } catch (Exception ignored) { }
    }

    public int getCurrentNetwork() {
        try {
            // Returns -1 when no adapter is set or the network name lookup throws, so callers can
            // always log a number.
            if (mediationAdapter == null) {
                return -1;
            }
            AdNetwork network = AdNetwork.findByName(mediationAdapter.getNetworkName());
            return network.getValue();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void onVisibilityConditionMet(View view, int eventTrackingType, int percentage) {
        try {
            AdLog.debug(placementId, Thread.currentThread(),
                    "nativeAd onVisibilityConditionMet eventTrackingType : " + eventTrackingType + ", percentage : " + percentage + "%");
            // Called by ImpressionTracker once a registered view meets its visibility condition;
            // the tracking type picks which URLs are fired.
            trackVisibilityEvent(eventTrackingType);
        } catch (Exception e) {
            AdLog.error(Thread.currentThread(), e);
        }
    }

    // ==================== Private Methods ====================

    /**
     * Request Native Ad to server
     */
    private void requestNativeAd() {
        try {
            // A collected context ends the load quietly by clearing loading, without calling the
            // failure callback.
            Context context = (Context) contextRef.get();
            if (context == null) {
                loading = false;
                return;
            }
            // The response arrives in NativeAdResponseListener, which holds this view weakly.
            SdkManager.getInstance().getServerRequest().request(
                    context.getApplicationContext(),
                    RequestType.NATIVE_AD,
                    placementId,
                    placementAppKey,
                    biddingTokens,
                    new NativeAdResponseListener(this)
            );
        } catch (Exception ignored) {
            // A request that throws leaves the view idle so loadAd can be called again.
            loading = false;
        }
    }

    /**
     * Holds the view weakly so a pending ad id fetch does not keep a discarded view alive.
     */
    private static class MainThreadLoadCallback extends AsyncCallback {
        private final WeakReference viewRef;

        public MainThreadLoadCallback(AdPopcornSSPNativeAdView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void onFailure() {
            AdPopcornSSPNativeAdView view = (AdPopcornSSPNativeAdView) this.viewRef.get();
            if (view == null) return;
            // Posts to the main looper because the retry runs loadAd, which changes this view's
            // visibility and children.
            new Handler(Looper.getMainLooper()).post(new RetryLoadTask(view));
        }
    }

    /**
     * Re-runs loadAd for a view that is still reachable; does nothing once the view has been
     * collected.
     */
    private static class RetryLoadTask implements Runnable {
        private final WeakReference viewRef;

        public RetryLoadTask(AdPopcornSSPNativeAdView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            AdPopcornSSPNativeAdView view = (AdPopcornSSPNativeAdView) this.viewRef.get();
            if (view == null) return;
            // loading is still true from the waiting load, and loadAd returns early while it is
            // set, so it must be cleared first.
            view.loading = false;
            view.loadAd();
        }
    }

    /**
     * Stop native ad display
     */
    private void stopAd() {
        AdLog.debug(placementId, Thread.currentThread(), "internalStopAd " + "nativeAd");
        // Hides without removing children; handleLoadFailed has already removed them just before
        // calling this.
        this.setVisibility(View.GONE);
    }

    /**
     * Called on native ad load success
     */
    private void handleLoadSuccess() {
        // loading is cleared first so a callback that reloads from onNativeAdLoadSuccess is not
        // rejected as a duplicate.
        loading = false;
        loaded = true;

        // Registers or fires the ADPOPCORN impression tracking, which needs mediationAdapter to be
        // the adapter that just succeeded.
        reportImpressionRecords();

        // Starts the expiry window that isExpired measures.
        loadTimeMillis = Calendar.getInstance().getTimeInMillis();
        // Fires the response-level impression URL, at most once per response.
        trackMediationImpression();

        if (eventCallbackListener != null) eventCallbackListener.onNativeAdLoadSuccess();

        try {
            EventReporter.logEvent(requestId, "OnNativeAdLoadSuccess()");
            EventReporter.reportFill(
                    requestId,
                    (mediationAdapter != null ? mediationAdapter.getNetworkName() : ""),
                    FillStatus.FILL
            );
        } catch (Exception ignored) { }

        // Shows the view last, after all reports and the success callback have run.
        updateViewVisibility(false);
    }

    /**
     * Called on native ad load failure
     */
    private void handleLoadFailed(int errorCode) {
        // Resets all load state so isLoaded is false, isExpired is true and a new loadAd is
        // accepted.
        loading = false;
        loaded = false;
        loadTimeMillis = 0;

        if (eventCallbackListener != null) eventCallbackListener.onNativeAdLoadFailed(new SSPErrorCode(errorCode));

        EventReporter.logEvent(requestId, "OnNativeAdLoadFailed()");
        EventReporter.reportFill(requestId, "", FillStatus.NO_AD);

        // Removes any child views and hides the view, so no stale ad stays on screen after a
        // failure.
        updateViewVisibility(true);
        stopAd();
    }

    private void handleClick() {
        // The public click callback and the event log share one path for manual and
        // adapter-reported clicks.
        if (eventCallbackListener != null) eventCallbackListener.onClicked();
        EventReporter.logEvent(requestId, "OnNativeAdClicked()");
    }

    private void handleImpression() {
        if (eventCallbackListener != null) eventCallbackListener.onImpression();
        EventReporter.logEvent(requestId, "OnNativeAdImpression()");
    }

    private void handleAdHidden() {
        if (eventCallbackListener != null) eventCallbackListener.onAdHidden();
        EventReporter.logEvent(requestId, "OnNativeAdHidden()");
    }

    /**
     * Update view visibility
     */
    private void updateViewVisibility(boolean hidden) {
        try {
            if (hidden) {
                // Hiding also clears child views; showing leaves the adapter-bound children in
                // place.
                this.removeAllViews();
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AdLog.error(Thread.currentThread(), e);
        }
    }

    /**
     * Picks the network for the current response (a bidding network when the
     * AdPopcorn ad item carries a network key) and loads it
     */
    private void loadMediationAdapter() {
        try {
            // Runs after the response is parsed, and again for each retry index through
            // mediationListener's failure handler.
            Context context = (Context) contextRef.get();
            if (context == null) {
                handleLoadFailed(200);
                return;
            }

            AdNetwork network;
            // A mediation response picks the network at adapterIndex; a response with only ad
            // items uses ADPOPCORN directly; anything else fails with the response's own error
            // code.
            if (AdResponseUtil.isMediation(adResponse)) {
                AdResponseUtil.applyMediationInfo(placementId, adResponse, adapterCache);
                network = AdNetwork.findByName(((AdNetworkInfo) adResponse.getNetworkInfo().getList().get(adapterIndex)).getNetworkName());
                this.biddingMode = false;
            } else if (AdResponseUtil.hasAdItems(adResponse)) {
                network = AdNetwork.ADPOPCORN;
                this.biddingMode = false;
            } else {
                handleLoadFailed(adResponse.getErrorCode());
                return;
            }

            try {
                // An ADPOPCORN choice whose first ad item carries a network key that parses to
                // FAN, MINTEGRAL, PANGLE, FYBER or MOLOCO is redirected to that network's adapter
                // in bidding mode; any other key keeps ADPOPCORN.
                if (network.getValue() == AdNetwork.ADPOPCORN.getValue()) {
                    if (AdResponseUtil.hasAdItems(adResponse)) {
                        String networkKey = ((AdItem) adResponse.getAdItems().get(0)).getNetworkKey();
                        if (networkKey != null) {
                            if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.FAN.getValue()) {
                                network = AdNetwork.FAN;
                                this.biddingMode = true;
                            } else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.MINTEGRAL.getValue()) {
                                network = AdNetwork.MINTEGRAL;
                                this.biddingMode = true;
                            }  else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.PANGLE.getValue()) {
                                network = AdNetwork.PANGLE;
                                this.biddingMode = true;
                            } else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.FYBER.getValue()) {
                                network = AdNetwork.FYBER;
                                this.biddingMode = true;
                            } else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.MOLOCO.getValue()) {
                                network = AdNetwork.MOLOCO;
                                this.biddingMode = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) { }

            // The cached adapter for the network is reused; the listener is set before loading so
            // early callbacks reach this view.
            mediationAdapter = getOrCreateAdapter(network);
            mediationAdapter.setNativeMediationAdapterEventListener(mediationListener);
            if (mediationLogListener != null)
                mediationLogListener.OnMediationLoadStart(placementId, getCurrentNetwork());

            // The adapter gets the whole response and index and reports back through
            // mediationListener with that index.
            mediationAdapter.loadNativeAd(context, adResponse, biddingMode, adapterIndex, this);
        } catch (Exception e) {
            AdLog.error(Thread.currentThread(), e);
            handleLoadFailed(200);
        }
    }

    /**
     * Ad Impression Tracking
     */
    private void trackMediationImpression() {
        try {
            // The fired flag lives on the response, so a second success on the same response
            // cannot send the impression twice.
            if (adResponse == null || adResponse.isImpressionFired()) {
                AdLog.info(placementId, Thread.currentThread(), "callMediationImpTracking null or already fired.");
                return;
            }

            // Marked fired before the URL is built and sent, so a missing context or a thrown
            // exception skips the request without a later retry.
            adResponse.setImpressionFired(true);
            String adId = SdkManager.getInstance().getAdIdProvider().getAdId();
            // Appends the ad id, current network number and placement id as query parameters.
            // Example: with no adapter set the network part is ad_network_no=-1.
            String adOption = String.format("&advertising_id=%s&ad_network_no=%d&placement_id=%s", adId, getCurrentNetwork(), placementId);
            String url = adResponse.getImpressionUrl() + adOption;

            Context context = (Context) contextRef.get();
            if (context == null) return;

            SdkManager.getInstance().getServerRequest().request(context.getApplicationContext(), RequestType.IMPRESSION, url);
        } catch (Exception ignored) { }
    }

    // ==================== Adapter Cache ====================

    private BaseMediationAdapter getOrCreateAdapter(AdNetwork network) {
        // The map is created on first use and dropped again by destroy, so this lazily re-creates
        // it after destroy.
        if (adapterCache == null) adapterCache = new ConcurrentHashMap();

        BaseMediationAdapter adapter = (BaseMediationAdapter) adapterCache.get(network);
        if (adapter == null) {
            adapter = network.createAdapter();
            // An adapter that could not be created is not cached, so the next call tries to create
            // it again.
            if (adapter != null) adapterCache.put(network, adapter);
        }

        // Set on every call, cached or new, so a reused adapter always carries the current
        // placement id.
        if (adapter != null) adapter.setAPPlacementId(placementId);
        return adapter;
    }

    private void clearAdapterCache() {
        if (adapterCache != null) {
            // Empties and drops the map; the adapters themselves are not destroyed here, only the
            // one held in mediationAdapter is, by destroy.
            adapterCache.clear();
            adapterCache = null;
        }
    }

    private void destroyAdapter(BaseMediationAdapter adapter) {
        if (adapter == null) return;
        // The listener is cleared before destroying so teardown cannot call back into the failure
        // handling that is running.
        adapter.setNativeMediationAdapterEventListener(null);
        adapter.destroyNativeAd();
    }

    // ==================== Impression Tracking ====================

    /**
     * Register impression/MRC500 records to ImpressionTracker,
     * or fire the impression right away when the response has no impression tracking
     */
    private void reportImpressionRecords() {
        try {
            if (mediationAdapter == null) return;

            // Only the direct ADPOPCORN ad uses these URL-based impressions; other networks report
            // impressions through their adapter's onImpression.
            if (!mediationAdapter.getNetworkName().equals(AdNetwork.ADPOPCORN.getName())) return;

            boolean hasAdItems = AdResponseUtil.hasAdItems(adResponse);
            // With impression tracking the ImpressionTracker waits for visibility and calls
            // onVisibilityConditionMet; without it the impression is fired immediately.
            if (adResponse.hasImpressionTracking()) {
                ImpressionTracker.getInstance().register(placementId, this, ImpressionType.IMPRESSION, this);
            } else {
                trackVisibilityEvent(ImpressionType.IMPRESSION);
            }
            // MRC_500 is registered separately and only when the first ad item asks for it, so it
            // can fire after the plain impression.
            if (hasAdItems && ((AdItem) adResponse.getAdItems().get(0)).hasMrc()) {
                ImpressionTracker.getInstance().register(placementId, this, ImpressionType.MRC_500, this);
            }
        } catch (Exception e) {
            AdLog.error(Thread.currentThread(), e);
        }
    }

    /**
     * Visibility Event Callback Function
     */
    private void trackVisibilityEvent(int eventType) {
        // URLs come from the first ad item only; with no items nothing is fired here.
        if (AdResponseUtil.hasAdItems(adResponse)) {
            AdItem adItem = (AdItem) adResponse.getAdItems().get(0);
            if (eventType == ImpressionType.IMPRESSION) {
                fireTrackingUrls(adItem.getImpressionUrls(), "<Impression in nativeAd url : %s>");
            } else if (eventType == ImpressionType.MRC_500) {
                fireTrackingUrls(adItem.getMrcImpressionUrls(), "<Mrc500-Impression in nativeAd url : %s>");
            }
        }

        // MRC_500 fires only its URLs; the plain impression and any other event type also call the
        // public impression callback.
        if (eventType != ImpressionType.MRC_500) handleImpression();
    }

    /**
     * Fire impression/MRC500 URLs
     */
    private void fireTrackingUrls(List<String> urls, String logTemplate) {
        // A null or empty list fires nothing, and a collected context does too.
        if (urls == null || urls.isEmpty()) return;

        Context context = (Context) contextRef.get();
        if (context == null) return;

        // Empty entries are skipped, and each remaining URL becomes its own request.
        for (String url : urls) {
            if (StringUtil.isNotEmpty(url)) {
                AdLog.debug(placementId, Thread.currentThread(), String.format(logTemplate, url));
                SdkManager.getInstance().getServerRequest().request(context, RequestType.IMPRESSION, url);
            }
        }
    }

    // ==================== Mediation Listener ====================

    private MediationListener mediationListener = new MediationListener() {
        @Override
        public void onNativeAdLoadSuccess(int index) {
            AdLog.debug(placementId, Thread.currentThread(),
                    "NativeAdView onNativeAdLoadSuccess adapter: " + (mediationAdapter != null ? mediationAdapter.getNetworkName() : "null") + ", index: " + index);

            if (mediationLogListener != null)
                mediationLogListener.OnMediationLoadSuccess(placementId, getCurrentNetwork());

            // Keeps the index of the adapter that actually filled, which can differ from the one
            // first tried.
            adapterIndex = index;

            // The fill report is labelled BIDDING or WATERFALL from the mode chosen when this
            // adapter was picked.
            if (mediationAdapter != null) {
                if (biddingMode) {
                    EventReporter.report(requestId, mediationAdapter.getNetworkName(), FillStatus.FILL.getValue(), BiddingType.BIDDING.getValue());
                } else {
                    EventReporter.report(requestId, mediationAdapter.getNetworkName(), FillStatus.FILL.getValue(), BiddingType.WATERFALL.getValue());
                }
            }

            // Runs with mediationAdapter still pointing at the filling adapter, which the
            // impression and fill reports read.
            handleLoadSuccess();
        }

        @Override
        public void onNativeAdLoadFailed(int index, int errorCode, String errorString) {
            try {
                if (mediationLogListener != null)
                    mediationLogListener.OnMediationLoadFailed(placementId, getCurrentNetwork());

                if (mediationAdapter != null) {
                    AdLog.info(placementId, Thread.currentThread(), "Fail in adapter : "
                            + mediationAdapter.getNetworkName()
                            + ", internalReason : "
                            + errorCode);
                    // The adapter is destroyed before reporting, but mediationAdapter still holds
                    // it, so its name remains available for the report and the warning below.
                    destroyAdapter(mediationAdapter);
                    if (biddingMode) {
                        EventReporter.report(requestId, mediationAdapter.getNetworkName(), FillStatus.NO_FILL.getValue(), BiddingType.BIDDING.getValue(), errorString);
                    } else {
                        EventReporter.report(requestId, mediationAdapter.getNetworkName(), FillStatus.NO_FILL.getValue(), BiddingType.WATERFALL.getValue(), errorString);
                    }
                }

                // 3: the adapter reported invalid native assets
                if (errorCode == 3) {
                    AdLog.warn(placementId, Thread.currentThread(), "Native asset error : " + mediationAdapter.getNetworkName());
                }

                // Without a network list there is nothing to fall back to, so the whole load
                // fails.
                if (adResponse == null || adResponse.getNetworkInfo() == null) {
                    handleLoadFailed(5002);
                    return;
                }

                Context context = (Context) contextRef.get();
                if (context == null) {
                    handleLoadFailed(200);
                    return;
                }

                // Advances through the waterfall. Example: with 3 networks a failure at index 0
                // loads index 1, while a failure at index 2 gives 2 < 2 false and ends with 5002.
                if (index < adResponse.getNetworkInfo().getList().size() - 1) {
                    adapterIndex = index + 1;

                    AdNetwork network = AdNetwork.findByName(((AdNetworkInfo) adResponse.getNetworkInfo().getList().get(adapterIndex)).getNetworkName());
                    // Reset for each step; only an ADPOPCORN entry with a recognized network key
                    // turns bidding back on, as in loadMediationAdapter.
                    biddingMode = false;

                    try {
                        if (network.getValue() == AdNetwork.ADPOPCORN.getValue()) {
                            if (AdResponseUtil.hasAdItems(adResponse)) {
                                AdItem adItem = (AdItem) adResponse.getAdItems().get(0);
                                String networkKey = adItem.getNetworkKey();

                                if (networkKey != null) {
                                    if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.FAN.getValue()) {
                                        network = AdNetwork.FAN;
                                        biddingMode = true;
                                    } else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.MINTEGRAL.getValue()) {
                                        network = AdNetwork.MINTEGRAL;
                                        biddingMode = true;
                                    } else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.PANGLE.getValue()) {
                                        network = AdNetwork.PANGLE;
                                        biddingMode = true;
                                    } else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.FYBER.getValue()) {
                                        network = AdNetwork.FYBER;
                                        biddingMode = true;
                                    } else if (AdResponseParser.parseNetworkType(networkKey) == NetworkType.MOLOCO.getValue()) {
                                        network = AdNetwork.MOLOCO;
                                        biddingMode = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) { }

                    mediationAdapter = getOrCreateAdapter(network);
                    // Passes this same listener, so the next adapter's result comes back into
                    // these callbacks with its own index.
                    mediationAdapter.setNativeMediationAdapterEventListener(this);
                    if (mediationLogListener != null)
                        mediationLogListener.OnMediationLoadStart(placementId, getCurrentNetwork());

                    mediationAdapter.loadNativeAd(context, adResponse, biddingMode, adapterIndex, AdPopcornSSPNativeAdView.this);
                } else {
                    // All networks in the list have failed.
                    handleLoadFailed(5002);
                }
            } catch (Exception ex) {
                AdLog.error(Thread.currentThread(), ex);
                handleLoadFailed(200);
            }
        }

        @Override
        public void onImpression() {
            AdLog.debug(placementId, Thread.currentThread(),
                    "NativeAdView onImpression adapter: " + (mediationAdapter != null ? mediationAdapter.getNetworkName() : "null"));
            // Adapter-reported impressions share the public callback and event log with the
            // URL-based path.
            handleImpression();
        }

        @Override
        public void onClicked() {
            AdLog.debug(placementId, Thread.currentThread(),
                    "NativeAdView onClicked adapter: " + (mediationAdapter != null ? mediationAdapter.getNetworkName() : "null"));
            handleClick();
        }

        @Override
        public void onAdHidden() {
            AdLog.debug(placementId, Thread.currentThread(),
                    "NativeAdView onAdHidden adapter: " + (mediationAdapter != null ? mediationAdapter.getNetworkName() : "null"));
            handleAdHidden();
        }
    };

    // ==================== Inner Classes ====================

    private static class NativeAdResponseListener implements NetResponseListener {
        /**
         * Weak so a pending network reply does not keep a discarded view alive; a collected view
         * drops the reply.
         */
        private final WeakReference viewRef;

        public NativeAdResponseListener(AdPopcornSSPNativeAdView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void onNetResponseListener(RequestType requestType, String result, String message, boolean hasError) {
            AdPopcornSSPNativeAdView view = (AdPopcornSSPNativeAdView) this.viewRef.get();
            if (view == null) return;

            // Replies for other request types are ignored.
            if (requestType == RequestType.NATIVE_AD) {
                if (!hasError) {
                    try {
                        // An empty body counts as a failed load even though the transport reported
                        // no error.
                        if (StringUtil.isEmpty(result)) {
                            view.handleLoadFailed(9999);
                            return;
                        }

                        Context context = (Context) view.contextRef.get();
                        // A collected context returns without any callback, leaving loading set.
                        if (context == null) return;

                        // Connectivity is checked again because it may have dropped while the
                        // request was in flight.
                        if (!NetworkUtil.isOnline(context.getApplicationContext())) {
                            view.handleLoadFailed(100001);
                            return;
                        }

                        AdResponse adResponseFromServer = AdResponseParser.parse(result);

                        // A null parse result or error code 1 goes on to adapter selection; any
                        // other code is passed to the public failure callback as is.
                        if (adResponseFromServer == null || adResponseFromServer.getErrorCode() == 1) {
                            view.adResponse = adResponseFromServer;
                            // Starts loading any asset URLs in the response before an adapter is
                            // chosen.
                            if (view.adResponse != null && view.adResponse.getAssetUrls() != null)
                                NativeAssetLoader.loadAssets(context, view.adResponse.getAssetUrls());

                            view.loadMediationAdapter();
                        } else {
                            view.handleLoadFailed(adResponseFromServer.getErrorCode());
                        }
                    } catch (Exception e) {
                        AdLog.error(Thread.currentThread(), e);
                        view.handleLoadFailed(200);
                    }
                } else {
                    try {
                        // A transport-level error always ends the load with code 5000, whatever
                        // the message says.
                        view.handleLoadFailed(5000);
                    } catch (Exception e) {
                        AdLog.error(Thread.currentThread(), e);
                        view.handleLoadFailed(200);
                    }
                }
            }
        }
    }
}
