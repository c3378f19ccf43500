/*
 * Connects the mediation layer's adapter calls to the Tapjoy SDK, but only reward video and
 * interstitial video are really served. Banner, interstitial, native, splash and React Native
 * requests are answered at once with failure callbacks. A video load records its mediation index
 * and finds a SDK key and placement id. It then builds placement and video listeners, connects to
 * Tapjoy if needed, and either reports content that is already ready or requests content. A
 * timeout runnable on a Handler races the SDK callbacks, and cancelTimeout clears the active flag
 * and removes the runnable once an outcome is reached. The requested flags gate most callbacks,
 * and a show only succeeds on the placement a load stored.
 */
package com.igaworks.ssp.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.common.AdPopcornSSPUpdateLog;
import com.igaworks.ssp.common.MediationNetwork;
import com.igaworks.ssp.common.SdkManager;
import com.igaworks.ssp.common.model.AdItem;
import com.igaworks.ssp.common.model.PublishInfo;
import com.igaworks.ssp.common.model.SdkConfig;
import com.igaworks.ssp.common.network.ServerRequest;
import com.igaworks.ssp.common.parser.AdResponseParser;
import com.igaworks.ssp.common.util.StringUtil;
import com.igaworks.ssp.common.util.log.Logger;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.banner.listener.BannerAdapterEventListener;
import com.igaworks.ssp.part.custom.AdPopcornSSPReactNativeAd;
import com.igaworks.ssp.part.custom.listener.ReactNativeAdapterEventListener;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.interstitial.listener.InterstitialAdapterEventListener;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd;
import com.igaworks.ssp.part.nativead.listener.NativeAdapterEventListener;
import com.igaworks.ssp.part.splash.AdPopcornSSPSplashAd;
import com.igaworks.ssp.part.splash.listener.SplashAdapterEventListener;
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.InterstitialVideoAdapterEventListener;
import com.igaworks.ssp.part.video.listener.RewardVideoAdapterEventListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance keeps the state of one reward video load and one interstitial video load. A new
 * load of a format replaces that format's index, placement id, listeners and placement. useBidding
 * and appContext are shared by both formats, so the latest load of either format sets them for
 * both.
 */
public class TapJoyAdapter  implements BaseMediationAdapter {

	/**
	 * Ad items kept from server-led bidding. Their markup supplies the auction data, and their
	 * impression and click URL lists are sent on show and click. They are only assigned on the
	 * server-led path, so other loads keep whatever value was there before, which is null at
	 * first.
	 */
	private AdItem rewardAdResponse, interstitialAdResponse;
	/**
	 * Set by Tapjoy.getPlacement after connecting and replaced by onContentReady.
	 * showRewardVideoAd shows whatever is stored here.
	 */
	private TJPlacement rewardPlacement = null;
	private TJPlacementListener rewardPlacementListener;
	private TJPlacementVideoListener rewardPlacementVideoListener;
	/**
	 * Mediation-side receiver of reward video events. Each call site checks it for null, so a load
	 * made before the setter runs reports nothing.
	 */
	private RewardVideoAdapterEventListener rewardVideoListener;
	private TJPlacement interstitialPlacement = null;
	private TJPlacementListener interstitialPlacementListener;
	private TJPlacementVideoListener interstitialPlacementVideoListener;    
	private InterstitialVideoAdapterEventListener interstitialVideoListener;

	/**
	 * Indices passed back in load, open and failure callbacks, set at the start of each load. The
	 * show methods report with the index passed to them instead.
	 */
	private int rewardIndex = 0, interstitialIndex = 0;

	/**
	 * Kept in fields because the connect callback runs after the load method has returned and
	 * cannot read its locals.
	 */
	private String rewardPlacementId, interstitialPlacementId;

	private ReactNativeAdapterEventListener reactNativeListener;

	private SplashAdapterEventListener splashListener;

	/**
	 * A timeout task acts only while its flag is true. Each load sets its flag to true before
	 * posting, so the different starting values only matter before the first load.
	 */
	private boolean rewardTimeoutActive = true, interstitialTimeoutActive = false;
	/**
	 * Bound to the main looper, so timeout tasks run on the UI thread. The null checks in the load
	 * methods would create a Handler on the calling thread's looper instead.
	 */
	private Handler timeoutHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each task is created lazily on the first load that has a timeout and is then reused.
	 * removeCallbacks therefore drops every pending post of that task.
	 */
	private Runnable rewardTimeoutTask, interstitialTimeoutTask;

	/**
	 * Set to true by loadRewardVideoAd, and set back to false by onVideoComplete and
	 * destroyRewardVideoAd. It gates the load, open and show-failure reports, but not close, click
	 * or reward.
	 */
	private boolean rewardRequested = false;
	/**
	 * Set to true by loadInterstitialVideoAd. Nothing in this class sets it back to false, so
	 * after the first load the interstitial callbacks it gates always report.
	 */
	private boolean interstitialRequested = false;

	/**
	 * Assigned only in checkValidMediation, where creating it tests whether the Tapjoy classes can
	 * be loaded.
	 */
	private TJConnectListener connectListener = null;
	private BannerAdapterEventListener bannerListener;
	private InterstitialAdapterEventListener interstitialListener;
	private NativeAdapterEventListener nativeListener;
	private boolean useBidding = false;
	private Context appContext;

	/**
	 * Stops one format's timeout: rewardYN true selects the reward task, false the interstitial
	 * task. Example: a load posts a 5000 ms task and onContentReady arrives after 1200 ms. This
	 * call clears the flag and removes the task, so onLoadFailed is never sent at 5000 ms.
	 * Exceptions are swallowed.
	 */
	private void cancelTimeout(boolean rewardYN){
		try{
			if(rewardYN) {
				// The flag is cleared before the handler null check, so a task that is already
				// running still sees it as false even when there is no handler.
				rewardTimeoutActive = false;
				if(timeoutHandler == null) return;
				timeoutHandler.removeCallbacks(rewardTimeoutTask);
			} else {
				interstitialTimeoutActive = false;
				if(timeoutHandler == null) return;
				timeoutHandler.removeCallbacks(interstitialTimeoutTask);
			}

		}catch(Exception ex){

		}
	}

	/**
	 * Apart from the Tapjoy class check, this method has no effect besides the debug log.
	 */
	@Override
	public void checkValidMediation() {
		// throws when the Tapjoy SDK is not on the classpath
		connectListener = new TJConnectListener() {
			@Override public void onConnectSuccess() {}
			@Override public void onConnectFailure() {}
		};
		if (connectListener != null) {
			Logger.debug(Thread.currentThread(), "TapJoyAdapter SDK imported");
		}
	}

	@Override
	public String getNetworkName() {
		// Comes from the MediationNetwork enum and also appears in the timeout error logs.
		return MediationNetwork.TAPJOY.getName();
	}

	@Override
	public void setBannerMediationAdapterEventListener(BannerAdapterEventListener listener) {
		this.bannerListener = listener;

	}

	@Override
	public void startBannerAd(Context appContext, AdSize adSize, AdPopcornSSPBannerAd adPopcornSSPBannerAd, PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex) {
		// No banner is loaded; the request is answered at once through onLoadFailed(mediationIndex).
		if(bannerListener != null) bannerListener.onLoadFailed(mediationIndex);
	}

	/**
	 * The banner lifecycle hooks have nothing to act on, because startBannerAd never creates a
	 * banner.
	 */
	@Override
	public void onResumeBanner() {

	}

	@Override
	public void onPauseBanner() {

	}

	@Override
	public void internalStopBannerAd() {

	}

	@Override
	public void destroyBannerAd() {

	}

	public void stopBannerTimer() {

	}

	@Override
	public void setInterstitialMediationAdapterEventListener(InterstitialAdapterEventListener listener) {
		this.interstitialListener = listener;

	}

	@Override
	public void loadInterstitial(Context appContext, AdPopcornSSPInterstitialAd adPopcornSSPInterstitialAd, PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex) {
		// No interstitial is loaded; the request is answered at once through onLoadFailed(mediationIndex).
		if(interstitialListener != null) this.interstitialListener.onLoadFailed(mediationIndex);
	}

	@Override
	public void showInterstitial(Context appContext, PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex) {
		// Show always fails at once, which matches loadInterstitial never loading anything.
		if(interstitialListener != null) interstitialListener.onShowFailed(mediationIndex);
	}

	@Override
	public void resumeInterstitial() {

	}

	@Override
	public void destroyInterstitial() {

	}

	@Override
	public void setCustomExtras(HashMap<String, Object> extras) {

	}

	/**
	 * Loads a reward video. The first ready, failed or timed-out outcome is reported through
	 * rewardVideoListener with rewardIndex. Every exception thrown in this method cancels the
	 * timeout and reports onLoadFailed, as long as a load is requested.
	 */
	@Override
	public void loadRewardVideoAd(Context appContext, AdPopcornSSPRewardVideoAd adPopcornSSPRewardVideoAd, PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex) {

		try{

			Logger.debug(Thread.currentThread(), "TapJoyAdapter.loadRewardVideoAd() : " + biddingYN);

			// Stored before anything here can throw, so the catch block at the end reports with
			// this load's index.
			this.rewardIndex = mediationIndex;
			this.useBidding = biddingYN;

			this.appContext = appContext;// get context

			// Set before the timeout is posted, because both the timeout task and the SDK
			// callbacks check these flags.
			rewardRequested = true;// rewardVideo load request
			rewardTimeoutActive = true;

			// A value of zero or less posts no timeout, and the load then waits only on the Tapjoy
			// callbacks.
			if(adPopcornSSPRewardVideoAd.getNetworkScheduleTimeout() > 0){
				if(this.timeoutHandler == null) this.timeoutHandler = new Handler();
				if(this.rewardTimeoutTask == null){
					this.rewardTimeoutTask = new Runnable() {
						@Override
						public void run() {
							// Acts only if no outcome has cleared the flag. It cancels itself
							// before reporting, so the timeout path reports at most once per load.
							if(rewardTimeoutActive) {
								Logger.error(Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
								cancelTimeout(true);
								if(rewardRequested) {
									if(rewardVideoListener != null) {
										rewardVideoListener.onLoadFailed(rewardIndex);
									}
								}
							}
						}
					};
				}
				// postDelayed takes milliseconds. With a value of 3000, the task runs about 3000
				// ms after this call on the handler's thread.
				this.timeoutHandler.postDelayed(this.rewardTimeoutTask, adPopcornSSPRewardVideoAd.getNetworkScheduleTimeout());
			}

			// The cast requires an Activity. Any other Context throws ClassCastException, and the
			// outer catch then cancels the timeout posted above and reports through
			// onLoadFailed(rewardIndex).
			Tapjoy.setActivity((Activity) appContext);// current context

			String token, placementId;
			String adData;

			if(useBidding){// use bidding
				// Server-led bidding applies only when the first entry of getAdItems() is present. An
				// empty list throws here, and the outer catch reports it like any other load error.
				if(inventoryInfo != null && inventoryInfo.getAdItems() != null && inventoryInfo.getAdItems().get(0) != null) { // server led bidding
					this.rewardAdResponse = inventoryInfo.getAdItems().get(0);
					adData = rewardAdResponse.getJson();
					// When the ad item has JSON, the placement id comes from its
					// "tapjoy_placement_id" key and the SDK key is left empty. The key is only
					// read by Tapjoy.connect below.
					if(adData != null && adData.length() > 0) {
						token = "";
						placementId = AdResponseParser.getValue(adData, "tapjoy_placement_id");
					} else {
						// With no ad JSON, the key and placement id are read from the network list
						// entry at rewardIndex, under "TapJoySDKKey" and "TapJoyPlacementId".
						token = inventoryInfo.getMediationInfo().getNetworkList().get(rewardIndex).getValue("TapJoySDKKey");
						placementId = inventoryInfo.getMediationInfo().getNetworkList().get(rewardIndex).getValue("TapJoyPlacementId");
					}
				} else { // client led bidding
					// Client-led bidding does not assign rewardAdResponse. If no earlier
					// server-led load set it, reading its markup in the bidding step below throws,
					// and that step reports onLoadFailed.
					token = inventoryInfo.getMediationInfo().getNetworkList().get(rewardIndex).getValue("TapJoySDKKey");
					placementId = inventoryInfo.getMediationInfo().getNetworkList().get(rewardIndex).getValue("TapJoyPlacementId");
				}
			} else {
				// mediationIndex is equal to rewardIndex here, so all three branches read the same
				// entry.
				token = inventoryInfo.getMediationInfo().getNetworkList().get(mediationIndex).getValue("TapJoySDKKey");
				placementId = inventoryInfo.getMediationInfo().getNetworkList().get(mediationIndex).getValue("TapJoyPlacementId");
			}
			this.rewardPlacementId = placementId;
			// A new listener is built for each load. It reads fields rather than locals, so every
			// callback uses the index, flags and listener current when it fires.
			this.rewardPlacementListener = new TJPlacementListener() {
				@Override
				public void onRequestSuccess(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter onRequestSuccess");
				}

				@Override
				public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onRequestFailure");
					// The timeout is cancelled before the failure is reported, so the timeout task
					// cannot report a second failure.
					cancelTimeout(true);

					if(rewardRequested) {
						if(rewardVideoListener != null) {
							rewardVideoListener.onLoadFailed(rewardIndex);
						}
					}
				}

				@Override
				public void onContentReady(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onContentReady");

					cancelTimeout(true);

					// The placement the SDK reports ready is stored, so showRewardVideoAd shows
					// this placement.
					rewardPlacement = tjPlacement;

					if(rewardRequested) {
						if(rewardVideoListener != null) {
							rewardVideoListener.onLoadSuccess(rewardIndex);
						}
					}
				}


				@Override
				public void onContentShow(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onContentShow");

					if(rewardRequested) {
						if(rewardVideoListener != null) {
							rewardVideoListener.onOpened(rewardIndex);
						}
					}

					// Attaches this load's video listener to the placement being shown, so video
					// errors and completion reach it.
					tjPlacement.setVideoListener(rewardPlacementVideoListener);
					try {
                        // Impression URLs from getImpressionUrls() are sent once per show. Empty entries
                        // are skipped, and a failure on one URL stops the rest but not the show.
                        if(rewardAdResponse != null && rewardAdResponse.getImpressionUrls() != null){
                            for (int i = 0; i < rewardAdResponse.getImpressionUrls().size(); i++) {
                                String impUrl = rewardAdResponse.getImpressionUrls().get(i);
                                if(StringUtil.isNotEmpty(impUrl)){
                                    Logger.info(Thread.currentThread(),"TapJoyAdapter RV onAdViewed url : "+impUrl);
                                    // The request uses the appContext stored by the most recent
                                    // load of either format.
                                    SdkManager.getInstance().getServerRequest().request(TapJoyAdapter.this.appContext, ServerRequest.RequestType.IMPRESSION, impUrl);
                                }
                            }
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
				}

				@Override
				public void onContentDismiss(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onContentDismiss");

					// Not gated by rewardRequested, so close is still reported after
					// onVideoComplete has cleared that flag.
					if(rewardVideoListener != null) {
						rewardVideoListener.onClosed();
					}
				}

				@Override
				public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter onPurchaseRequest");
				}

				@Override
				public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter onRewardRequest");
				}

				@Override
				public void onClick(TJPlacement placement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onClick");
					// The click is reported whether or not a load is requested, and the click URLs
					// below are then sent.
					if (rewardVideoListener != null) {
						rewardVideoListener.onClickAd();
					}

					try {
						// On click, the URLs in getClickUrls() are sent the same way as the impression URLs.
						if(rewardAdResponse != null && rewardAdResponse.getClickUrls() != null) {
							for (int i = 0; i < rewardAdResponse.getClickUrls().size(); i++) {
								String impUrl = rewardAdResponse.getClickUrls().get(i);
								if (StringUtil.isNotEmpty(impUrl)) {
									Logger.info(Thread.currentThread(), "TapJoyAdapter onAdClick url : " + impUrl);
									SdkManager.getInstance().getServerRequest().request(TapJoyAdapter.this.appContext, ServerRequest.RequestType.IMPRESSION, impUrl);
								}
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}

				}
			};

			this.rewardPlacementVideoListener = new TJPlacementVideoListener() {
				@Override
				public void onVideoStart(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onVideoStart");
				}

				@Override
				public void onVideoError(TJPlacement tjPlacement, String s) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onVideoError");
					// A video error during playback counts as a show failure, not a load failure.
					if(rewardRequested) {
						if(rewardVideoListener != null) {
							rewardVideoListener.onShowFailed(rewardIndex);
						}
					}
				}

				@Override
				public void onVideoComplete(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onVideoComplete");
					if(rewardVideoListener != null) {
						// Every completed video grants the reward with the Tapjoy network code and
						// true. Clearing rewardRequested afterwards silences this load's remaining
						// gated callbacks, so a later onVideoError reports nothing.
						rewardVideoListener.onRewarded(MediationNetwork.TAPJOY.getCode(), true);
					}
					rewardRequested = false;
				}
			};



			if(!Tapjoy.isConnected()) { // when not connected
				Logger.debug(Thread.currentThread(), "TapJoyAdapter connect...");
				// The connect result comes back later, so the placement is created in the
				// callback. The application context is passed so the SDK does not hold on to the
				// Activity.
				Tapjoy.connect(appContext.getApplicationContext(), token, null, new TJConnectListener() {
					@Override
					public void onConnectSuccess() {
						// The placement is built from the stored id and this load's listener, and
						// the video listener is attached before any content request.
						rewardPlacement = Tapjoy.getPlacement(rewardPlacementId, rewardPlacementListener);
						rewardPlacement.setVideoListener(rewardPlacementVideoListener);
						if(useBidding){ // when use bidding
							// For bidding, the placement is tagged with a mediation name and the
							// SDK version before the auction data is set.
							rewardPlacement.setMediationName("adpopcorn_ssp");
							rewardPlacement.setAdapterVersion(AdPopcornSSPUpdateLog.SDK_VERSION);
							try{
								HashMap<String, String> auctionData = new HashMap<>();
								// The auction data must be JSON holding both "id" and "ext_data".
								// If parsing fails, requestContent is never called and the load
								// is reported as failed.
								JSONObject responseJSON = new JSONObject(rewardAdResponse.getMarkup());
								String id = responseJSON.getString("id");
								String extData = responseJSON.getString("ext_data");
								auctionData.put("id", id);
								auctionData.put("ext_data", extData);
								rewardPlacement.setAuctionData(auctionData);//bid_id
								// The outcome arrives through onContentReady or onRequestFailure
								// on rewardPlacementListener.
								rewardPlacement.requestContent();
							} catch (Exception ex) {
								cancelTimeout(true);
								if(rewardRequested) {
									if(rewardVideoListener != null) {
										rewardVideoListener.onLoadFailed(rewardIndex);
									}
								}
							}
						} else {
							// Without bidding, content that is already ready is reported as a
							// success right away, without a new request.
							if(rewardPlacement.isContentReady()) { // content ready
                                Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onConnectSuccess isContentReady true");
								cancelTimeout(true);
								if(rewardRequested) {
									if(rewardVideoListener != null) {
										rewardVideoListener.onLoadSuccess(rewardIndex);
									}
								}
							} else { // content not ready
                                Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onConnectSuccess isContentReady false");
								// Otherwise content is requested, and the outcome comes back
								// through the placement listener.
								rewardPlacement.requestContent();
							}
						}
					}

					@Override
					public void onConnectFailure() {
                        Logger.debug(Thread.currentThread(), "TapJoyAdapter onConnectFailure");

						// A failed connect ends the load: the timeout is cancelled and
						// onLoadFailed is reported if a load is requested.
						cancelTimeout(true);

						if(rewardRequested) {
							if(rewardVideoListener != null) {
								rewardVideoListener.onLoadFailed(rewardIndex);
							}
						}
					}
				});
			} else { // when connected
                Logger.debug(Thread.currentThread(), "TapJoyAdapter is already connected");
				// When already connected, the same steps run straight away on the calling thread,
				// with no connect callback.
				rewardPlacement = Tapjoy.getPlacement(rewardPlacementId, rewardPlacementListener);
				rewardPlacement.setVideoListener(rewardPlacementVideoListener);
				if(useBidding){ // when use bidding
					rewardPlacement.setMediationName("adpopcorn_ssp");
					rewardPlacement.setAdapterVersion(AdPopcornSSPUpdateLog.SDK_VERSION);
					try{
						HashMap<String, String> auctionData = new HashMap<>();
						// The auction data follows the same JSON rule as the connect path. Missing
						// keys or missing markup land in the catch below.
						JSONObject responseJSON = new JSONObject(rewardAdResponse.getMarkup());
						String id = responseJSON.getString("id");
						String extData = responseJSON.getString("ext_data");
						auctionData.put("id", id);
						auctionData.put("ext_data", extData);
						rewardPlacement.setAuctionData(auctionData);//bid_id
						rewardPlacement.requestContent();
					} catch (Exception ex) {
						cancelTimeout(true);
						if(rewardRequested) {
							if(rewardVideoListener != null) {
								rewardVideoListener.onLoadFailed(rewardIndex);
							}
						}
					}
				} else { // when not use bidding
					if(rewardPlacement.isContentReady()) { // content ready
                        Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onConnectSuccess isContentReady true");
						cancelTimeout(true);
						if(rewardRequested) {
							if(rewardVideoListener != null) {
								rewardVideoListener.onLoadSuccess(rewardIndex);
							}
						}
					} else { // content not ready
                        Logger.debug(Thread.currentThread(), "TapJoyAdapter RV onConnectSuccess isContentReady false");
						rewardPlacement.requestContent();
					}
				}
			}

		} catch(Exception ex) {
            // Reached by a non-Activity context, a bad network list index, an empty ad item list,
            // or any other exception thrown above.
            cancelTimeout(true);
            Logger.logException(Thread.currentThread(), ex);
			if(rewardRequested) {
				if(rewardVideoListener != null) {
					rewardVideoListener.onLoadFailed(rewardIndex);
				}
			}
		}
	}

	@Override
	public void showRewardVideoAd(Context appContext, PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex) {
		try{
			Logger.debug(Thread.currentThread(), "TapJoyAdapter.showRewardVideoAd() : " + biddingYN + ", placementId : " + rewardPlacementId);
			// Showing requires a placement whose content is ready. Otherwise onShowFailed is reported
			// with the index passed in here, not the stored rewardIndex.
			if(rewardPlacement != null && rewardPlacement.isContentReady()){ // contentReady == true
				// A non-Activity context throws here, and the catch reports
				// onShowFailed(mediationIndex).
				Tapjoy.setActivity((Activity) appContext);// current activity
				rewardPlacement.showContent();
			} else {
				// If rewardRequested is false, for example after destroy or a completed video, a
				// failed show produces no callback.
				if(rewardRequested) {
					if(rewardVideoListener != null) {
						rewardVideoListener.onShowFailed(mediationIndex);
					}
				}
			}
		} catch (Exception ex){
			if(rewardRequested) {
				if(rewardVideoListener != null) {
					rewardVideoListener.onShowFailed(mediationIndex);
				}
			}
		}
	}

	@Override
	public void setRewardVideoMediationAdapterEventListener(RewardVideoAdapterEventListener listener) {
		// Replaces the listener that every reward callback, including ones already pending, will
		// report to.
		this.rewardVideoListener = listener;
	}

	@Override
	public void resumeRewardVideoAd() {
	}

	@Override
	public void pauseRewardVideoAd() {
	}

	@Override
	public void destroyRewardVideoAd() {
		try {
			rewardRequested = false;// rewardVideo state : destroy
			cancelTimeout(true);
		} catch (Exception e) {}
	}

	@Override
	public void setNativeMediationAdapterEventListener(NativeAdapterEventListener listener) {
		// loadNativeAd reports its immediate failure to this listener.
		this.nativeListener = listener;
	}

	@Override
	public void loadNativeAd(Context appContext, PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex,
							 AdPopcornSSPNativeAd adPopcornSSPNativeAd) {
		// No native ad is loaded; the request is answered at once through onLoadFailed(mediationIndex, 3).
		if(nativeListener != null) nativeListener.onLoadFailed(mediationIndex, 3);

	}

	@Override
	public void checkAdPopcornSSPNativeImpression() {
		
	}

	@Override
	public void destroyNativeAd() {
		
	}

	/**
	 * Follows the same flow as loadRewardVideoAd, using the interstitial fields and
	 * cancelTimeout(false). Completing the video grants no reward and leaves interstitialRequested
	 * set.
	 */
	@Override
	public void loadInterstitialVideoAd(Context appContext, AdPopcornSSPInterstitialVideoAd adPopcornSSPInterstitialVideoAd,
                                        PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex) {
		try{
			Logger.debug(Thread.currentThread(), "TapJoyAdapter.loadInterstitialVideoAd() : " + biddingYN);

			// Stored first so the catch block at the end reports with this load's index.
			this.interstitialIndex = mediationIndex;
			this.useBidding = biddingYN;

			this.appContext = appContext; // get context

			interstitialRequested = true;// interstitialVideo load request
			interstitialTimeoutActive = true;

			// Only a positive timeout posts the task, and the delay is in milliseconds.
			if(adPopcornSSPInterstitialVideoAd.getNetworkScheduleTimeout() > 0){
				if(timeoutHandler == null) timeoutHandler = new Handler();
				// The task is created once and reused. Each load posts it again.
				if(this.interstitialTimeoutTask == null){
					this.interstitialTimeoutTask = new Runnable() {
						@Override
						public void run() {
							// Does nothing if an SDK outcome has already cleared the interstitial
							// flag.
							if(interstitialTimeoutActive) {
								Logger.error(Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
								cancelTimeout(false);
								if(interstitialRequested) {
									if(interstitialVideoListener != null) {
										interstitialVideoListener.onLoadFailed(interstitialIndex);
									}
								}
							}
						}
					};
				}

				timeoutHandler.postDelayed(interstitialTimeoutTask, adPopcornSSPInterstitialVideoAd.getNetworkScheduleTimeout());
			}

			// A Context that is not an Activity throws here. The catch below cancels the
			// interstitial timeout and reports through onLoadFailed(interstitialIndex).
			Tapjoy.setActivity((Activity) appContext);// current activity

			String token, placementId;
			String adData;

			if(useBidding){ // when use bidding
				if(inventoryInfo !=null && inventoryInfo.getAdItems() != null && inventoryInfo.getAdItems().get(0) !=null) { // server led bidding
					this.interstitialAdResponse = inventoryInfo.getAdItems().get(0);
					adData = interstitialAdResponse.getJson();
					// The placement id comes from the ad item JSON. The empty SDK key only matters
					// if Tapjoy is not connected yet.
					if(adData != null && adData.length() > 0) {
						token = "";
						placementId = AdResponseParser.getValue(adData, "tapjoy_placement_id");
					} else {
						// Every fallback branch reads the network list at interstitialIndex, which
						// equals mediationIndex.
						token = inventoryInfo.getMediationInfo().getNetworkList().get(interstitialIndex).getValue("TapJoySDKKey");
						placementId = inventoryInfo.getMediationInfo().getNetworkList().get(interstitialIndex).getValue("TapJoyPlacementId");
					}
				} else { // client led bidding
					// interstitialAdResponse is not assigned on this path. Its earlier value, or
					// null, is what the bidding step below reads.
					token = inventoryInfo.getMediationInfo().getNetworkList().get(interstitialIndex).getValue("TapJoySDKKey");
					placementId = inventoryInfo.getMediationInfo().getNetworkList().get(interstitialIndex).getValue("TapJoyPlacementId");
				}
			} else {
				token = inventoryInfo.getMediationInfo().getNetworkList().get(interstitialIndex).getValue("TapJoySDKKey");
				placementId = inventoryInfo.getMediationInfo().getNetworkList().get(interstitialIndex).getValue("TapJoyPlacementId");
			}

			this.interstitialPlacementId = placementId;

			// Built for each load and reads fields when its callbacks fire, as the reward listener
			// does.
			this.interstitialPlacementListener = new TJPlacementListener() {
				@Override
				public void onRequestSuccess(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onRequestSuccess");
				}

				@Override
				public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onRequestFailure");

					// Cancelled first so the timeout task does not report a second failure.
					cancelTimeout(false);

					if(interstitialRequested) {
						if(interstitialVideoListener != null) {
							interstitialVideoListener.onLoadFailed(interstitialIndex);
						}
					}
				}

				@Override
				public void onContentReady(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onContentReady");

					cancelTimeout(false);

					// The ready placement is kept for showInterstitialVideoAd.
					interstitialPlacement = tjPlacement;

					if(interstitialRequested) {
						if(interstitialVideoListener != null) {
							interstitialVideoListener.onLoadSuccess(interstitialIndex);
						}
					}
				}


				@Override
				public void onContentShow(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onContentShow");
					if(interstitialRequested) {
						if(interstitialVideoListener != null) {
							interstitialVideoListener.onOpened(interstitialIndex);
						}
					}

					// Attaches the interstitial video listener to the placement being shown, so
					// playback errors are reported.
					tjPlacement.setVideoListener(interstitialPlacementVideoListener);
					try {
                        // Each non-empty impression URL is sent once per show. An exception stops
                        // the remaining URLs but not the show.
                        if(interstitialAdResponse != null && interstitialAdResponse.getImpressionUrls() != null){
                            for (int i = 0; i < interstitialAdResponse.getImpressionUrls().size(); i++) {
                                String impUrl = interstitialAdResponse.getImpressionUrls().get(i);
                                if(StringUtil.isNotEmpty(impUrl)){
                                    Logger.info(Thread.currentThread(),"TapJoyAdapter IV onAdViewed url : "+impUrl);
                                    SdkManager.getInstance().getServerRequest().request(TapJoyAdapter.this.appContext, ServerRequest.RequestType.IMPRESSION, impUrl);
                                }
                            }
                        }
                    }catch (Exception ex2){
                        ex2.printStackTrace();
                    }

				}

				@Override
				public void onContentDismiss(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onContentDismiss");

					// Close is reported without checking interstitialRequested.
					if(interstitialVideoListener != null) {
						interstitialVideoListener.onClosed();
					}
				}

				@Override
				public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter onPurchaseRequest");
				}

				@Override
				public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter onRewardRequest");
				}

				@Override
				public void onClick(TJPlacement placement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onClick");
					if (interstitialVideoListener != null) {
						interstitialVideoListener.onClickAd();
					}

					try {
						// Non-empty click URLs are sent with the same request call used for
						// impressions.
						if(interstitialAdResponse != null && interstitialAdResponse.getClickUrls() != null){
							for (int i = 0; i < interstitialAdResponse.getClickUrls().size(); i++) {
								String impUrl = interstitialAdResponse.getClickUrls().get(i);
								if(StringUtil.isNotEmpty(impUrl)){
                                    Logger.info(Thread.currentThread(),"TapJoyAdapter onAdClick url : "+impUrl);
									SdkManager.getInstance().getServerRequest().request(TapJoyAdapter.this.appContext, ServerRequest.RequestType.IMPRESSION, impUrl);
								}
							}
						}
					}catch (Exception ex2){
						ex2.printStackTrace();
					}

				}
			};

			this.interstitialPlacementVideoListener = new TJPlacementVideoListener() {
				@Override
				public void onVideoStart(TJPlacement tjPlacement) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onVideoStart");
				}

				@Override
				public void onVideoError(TJPlacement tjPlacement, String s) {
                    Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onVideoError");
					// A playback error is reported as a show failure with the stored
					// interstitialIndex.
					if(interstitialRequested) {
						if(interstitialVideoListener != null) {
							interstitialVideoListener.onShowFailed(interstitialIndex);
						}
					}
				}

				@Override
				public void onVideoComplete(TJPlacement tjPlacement) {
				}
			};

			if(!Tapjoy.isConnected()) {// when not connected
                Logger.debug(Thread.currentThread(), "TapJoyAdapter connect...");
				// Connects with the application context, then builds the placement inside the
				// success callback.
				Tapjoy.connect(appContext.getApplicationContext(), token, null, new TJConnectListener() {
					@Override
					public void onConnectSuccess() {
						interstitialPlacement = Tapjoy.getPlacement(interstitialPlacementId, interstitialPlacementListener);
						interstitialPlacement.setVideoListener(interstitialPlacementVideoListener);

						// For bidding, the placement is tagged, then auction data taken from the
						// "id" and "ext_data" fields of the markup is set before requesting
						// content.
						if(useBidding){ // when use bidding
							interstitialPlacement.setMediationName("adpopcorn_ssp");
							interstitialPlacement.setAdapterVersion(AdPopcornSSPUpdateLog.SDK_VERSION);

							try{
								HashMap<String, String> auctionData = new HashMap<>();
								JSONObject responseJSON = new JSONObject(interstitialAdResponse.getMarkup());
								String id = responseJSON.getString("id");
								String extData = responseJSON.getString("ext_data");
								auctionData.put("id", id);
								auctionData.put("ext_data", extData);
								interstitialPlacement.setAuctionData(auctionData);//bid_id
								interstitialPlacement.requestContent();
							} catch (Exception ex) {
								cancelTimeout(false);
								if(interstitialRequested) {
									if(interstitialVideoListener != null) {
										interstitialVideoListener.onLoadFailed(interstitialIndex);
									}
								}
							}
						} else {
							// Without bidding, content that is already ready is reported as a
							// success at once. Otherwise it is requested.
							if(interstitialPlacement.isContentReady()) { // interstitial.content true
                                Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onConnectSuccess isContentReady true");

								cancelTimeout(false);

								if(interstitialRequested) {
									if(interstitialVideoListener != null) {
										interstitialVideoListener.onLoadSuccess(interstitialIndex);
									}
								}
							} else { // interstitial.content false
                                Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onConnectSuccess isContentReady false");
								interstitialPlacement.requestContent();
							}
						}
					}

					@Override
					public void onConnectFailure() {
                        Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onConnectFailure");

						// A failed connect cancels the timeout and reports onLoadFailed if a load
						// is requested.
						cancelTimeout(false);

						if(interstitialRequested) {
							if(interstitialVideoListener != null) {
								interstitialVideoListener.onLoadFailed(interstitialIndex);
							}
						}
					}
				});
			} else { // already connected
                Logger.debug(Thread.currentThread(), "TapJoyAdapter is already connected");

				// When already connected, the placement is built and requested straight away, on
				// the calling thread.
				interstitialPlacement = Tapjoy.getPlacement(interstitialPlacementId, interstitialPlacementListener);
				interstitialPlacement.setVideoListener(interstitialPlacementVideoListener);
				if(useBidding){ // when use bidding
					interstitialPlacement.setMediationName("adpopcorn_ssp");
					interstitialPlacement.setAdapterVersion(AdPopcornSSPUpdateLog.SDK_VERSION);

					try{
						HashMap<String, String> auctionData = new HashMap<>();
						JSONObject responseJSON = new JSONObject(interstitialAdResponse.getMarkup());
						String id = responseJSON.getString("id");
						String extData = responseJSON.getString("ext_data");
						auctionData.put("id", id);
						auctionData.put("ext_data", extData);
						interstitialPlacement.setAuctionData(auctionData);//bid_id
						interstitialPlacement.requestContent();
					} catch (Exception ex) {
						cancelTimeout(false);
						if(interstitialRequested) {
							if(interstitialVideoListener != null) {
								interstitialVideoListener.onLoadFailed(interstitialIndex);
							}
						}
					}
				} else {
					if(interstitialPlacement.isContentReady()) { // interstitial.content true
                        Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onConnectSuccess isContentReady true");

						cancelTimeout(false);

						if(interstitialRequested) {
							if(interstitialVideoListener != null) {
								interstitialVideoListener.onLoadSuccess(interstitialIndex);
							}
						}
					} else { // interstitial.content false
                        Logger.debug(Thread.currentThread(), "TapJoyAdapter IV onConnectSuccess isContentReady false");
						interstitialPlacement.requestContent();
					}
				}
			}

		} catch(Exception ex) {
			// Every exception above, including the Activity cast, ends the load as a failure after
			// cancelling the timeout.
			cancelTimeout(false);

			Logger.logException(Thread.currentThread(), ex);

			if(interstitialRequested) {
				if(interstitialVideoListener != null) {
					interstitialVideoListener.onLoadFailed(interstitialIndex);
				}
			}
		}
	}

	@Override
	public void showInterstitialVideoAd(Context appContext, PublishInfo inventoryInfo, boolean biddingYN, int mediationIndex) {
		try{
            Logger.debug(Thread.currentThread(), "TapJoyAdapter.showInterstitialVideoAd() : " + biddingYN);
			// Content is shown only when the placement reports it ready. Otherwise onShowFailed is
			// reported with the index passed to this call.
			if(interstitialPlacement.isContentReady()){ // contentReady == true
				Tapjoy.setActivity((Activity) appContext);// current activity
				interstitialPlacement.showContent();
			} else {
				if(interstitialRequested) {
					if(interstitialVideoListener != null) {
						interstitialVideoListener.onShowFailed(mediationIndex);
					}
				}
			}
		} catch (Exception ex){
			if(interstitialRequested) {
				if(interstitialVideoListener != null) {
					interstitialVideoListener.onShowFailed(mediationIndex);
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
	public void setInterstitialVideoMediationAdapterEventListener(InterstitialVideoAdapterEventListener listener) {
		interstitialVideoListener = listener;
	}

	@Override
	public void destroyInterstitialVideoAd() {

	}

	@Override
	public String getBiddingToken(Context context) {
		// The bidding token is Tapjoy's user token.
		return Tapjoy.getUserToken();
	}

	@Override
	public void initializeSDK(Context appContext, final SdkConfig initConfig, final SdkInitListener initListener) {
		try {
            Logger.debug(Thread.currentThread(), "TapJoyAdapter initializeSDK");

			Tapjoy.connect(appContext.getApplicationContext(), initConfig.getString("tapjoy_sdk_key"), null, new TJConnectListener() {
				@Override
				public void onConnectSuccess() {
					if(initListener != null) initListener.onInitializationFinished();
				}
				@Override
				public void onConnectFailure() {
					if(initListener != null) initListener.onInitializationFinished();
				}
			});

		} catch(NoClassDefFoundError ex) {
			if(initListener != null) initListener.onInitializationFinished();
		} catch(NoSuchMethodError ex) {
			if(initListener != null) initListener.onInitializationFinished();
		} catch(Exception ex) {
			if(initListener != null) initListener.onInitializationFinished();
		}
	}

	@Override
	public void setSplashMediationAdapterEventListener(SplashAdapterEventListener listener) {
		splashListener = listener;
	}

	@Override
	public void loadSplashAd(Context appContext, PublishInfo inventoryInfo, int mediationIndex, AdPopcornSSPSplashAd adPopcornSSPSplashAd) {
		// No splash ad is loaded; the request is answered at once through onLoadFailed(mediationIndex, 2).
		if(splashListener != null) splashListener.onLoadFailed(mediationIndex, 2);
	}

	@Override
	public void destroySplashAd() {

	}

	@Override
	public void loadReactNativeAd(Context context, PublishInfo inventory, boolean biddingYN, int mediationIndex,
                                  AdPopcornSSPReactNativeAd adPopcornSSPReactNativeAd) {
		// No React Native ad is loaded. The request fails at once with the second argument passed
		// as given.
		if(reactNativeListener != null) reactNativeListener.onLoadFailed(mediationIndex, 2);

	}

	@Override
	public void setReactNativeMediationAdapterEventListener(ReactNativeAdapterEventListener listener) {
		reactNativeListener = listener;

	}

	public void checkAdPopcornSSPReactNativeImpression() {

	}

	@Override
	public void destroyReactNativeAd() {

	}
}
