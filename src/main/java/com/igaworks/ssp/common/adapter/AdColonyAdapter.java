/*
 * Mediation adapter that serves reward video and interstitial video through the AdColony SDK and
 * answers banner, interstitial, native, splash and React Native calls with an immediate failure. A
 * load call records the slot index, marks the request active, optionally posts a timeout task on a
 * main-looper Handler, configures AdColony with the app and zone IDs from the publish info, and
 * requests an interstitial. The SDK listener then reports success or failure to the listener the
 * host set for that format. Show plays the cached ad unless it is missing or expired. The two
 * video formats keep separate request flags, timeout tasks and cached ads, but share one Handler
 * and one ad-options object.
 */
package com.igaworks.ssp.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.common.MediationNetwork;
import com.igaworks.ssp.common.model.NetworkInfo;
import com.igaworks.ssp.common.model.PublishInfo;
import com.igaworks.ssp.common.model.SdkConfig;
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

import java.util.HashMap;

public class AdColonyAdapter implements BaseMediationAdapter {
	private BannerAdapterEventListener bannerListener;
	private InterstitialAdapterEventListener interstitialListener;
	private SplashAdapterEventListener splashListener;
	private NativeAdapterEventListener nativeListener;
	private RewardVideoAdapterEventListener rewardVideoListener;
	private InterstitialVideoAdapterEventListener interstitialVideoListener;
	private ReactNativeAdapterEventListener reactNativeListener;
	/**
	 * Built on the first load of either video format and reused by every later request, with
	 * AdColony's confirmation and results dialogs turned off.
	 */
	private AdColonyAdOptions adOptions;
	/**
	 * Slot in the mediation network list from the latest load; every callback for that format
	 * reports this value, so a newer load replaces the index an older pending request would
	 * report.
	 */
	private int rewardIndex = 0;
	private int interstitialVideoIndex = 0;

	@Override
	public void initializeSDK(Context context, SdkConfig config, SdkInitListener sdkInitListener) {
		try {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter initializeSDK");
			// AdColony is configured only when given an Activity; with any other context the
			// listener is still told initialization finished.
			if(context instanceof Activity){
				AdColony.configure((Activity)context, config.getString("adcolony_app_id"));
			}
			if(sdkInitListener != null) {
				sdkInitListener.onInitializationFinished();
			}
		} catch (NoClassDefFoundError nce) {
			if(sdkInitListener != null) {
				sdkInitListener.onInitializationFinished();
			}
		}catch (NoSuchMethodError nse) {
			if(sdkInitListener != null) {
				sdkInitListener.onInitializationFinished();
			}
		}catch (Exception e) {
			if(sdkInitListener != null) {
				sdkInitListener.onInitializationFinished();
			}
		}

	}

	private AdColonyRewardListener sdkCheckListener;
	@Override
	public void checkValidMediation() {
		// Creating an AdColonyRewardListener implementation needs the SDK interface at run time,
		// so this call throws a linkage error when the SDK is not packaged; otherwise it only
		// logs.
		sdkCheckListener = new AdColonyRewardListener() {
			@Override
			public void onReward(AdColonyReward adColonyReward) { }
		};
		if(sdkCheckListener != null){
			Logger.debug(Thread.currentThread(), "AdColonyAdapter SDK imported");
		}
	}

	@Override
	public String getNetworkName() {
		return MediationNetwork.ADCOLONY.getName();
	}

	@Override
	public void setBannerMediationAdapterEventListener(BannerAdapterEventListener listener) {
		bannerListener = listener;
	}

	@Override
	public void setInterstitialMediationAdapterEventListener(InterstitialAdapterEventListener listener) {
		interstitialListener = listener;
	}

	@Override
	public void setRewardVideoMediationAdapterEventListener(RewardVideoAdapterEventListener listener) {
		rewardVideoListener = listener;
	}

	@Override
	public void setInterstitialVideoMediationAdapterEventListener(InterstitialVideoAdapterEventListener listener) {
		interstitialVideoListener = listener;
	}

	public void stopBannerTimer() {

	}

	private AdColonyInterstitial rewardInterstitialAd = null;
	private AdColonyInterstitial interstitialVideoAd = null;

	/**
	 * Cleared by cancelTimeout; the timeout task acts only while this is true, so a task that
	 * fires after a fill or failure reports nothing.
	 */
	private boolean rewardTimeoutPending = true;//아답터 내 네트워크 타임 아웃을 위해 사용하는 변수입니다.

	private boolean interstitialVideoTimeoutPending = true;

	/**
	 * Timeout tasks posted here run on the main thread.
	 */
	private Handler timeoutHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created on the first timed reward load and reused afterwards, so removeCallbacks with this
	 * same instance can cancel any queued post.
	 */
	private Runnable rewardTimeoutTask = null;

	private Runnable interstitialVideoTimeoutTask = null;

	/**
	 * Clears the pending flag before removing the task, so a task that still runs finds the flag
	 * false and sends no second failure; any exception is swallowed.
	 */
	private void cancelTimeout(boolean isReward){
		try {
			if (isReward) {
				rewardTimeoutPending = false;
				if (timeoutHandler == null) return;
				timeoutHandler.removeCallbacks(rewardTimeoutTask);
			} else {
				interstitialVideoTimeoutPending = false;
				if (timeoutHandler == null) return;
				timeoutHandler.removeCallbacks(interstitialVideoTimeoutTask);
			}
		}catch (Exception e){

		}
	}

	@Override
	public void setCustomExtras(HashMap<String, Object> map) {

	}

	/**
	 * Receives AdColony fill and playback events for reward video. Load and open events reach the
	 * host only while rewardRequested is true, so they are dropped after destroyRewardVideoAd or a
	 * finished reward. onClosed is forwarded regardless of that flag.
	 */
	AdColonyInterstitialListener rewardInterstitialListener = new AdColonyInterstitialListener() {
		@Override
		public void onRequestFilled(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter onRequestFilled");
			// Caches the filled ad for showRewardVideoAd; a later fill replaces it.
			rewardInterstitialAd = ad;
			// Stops the timeout first, so the host does not receive a timeout failure after this
			// success.
			cancelTimeout(true);
			if(rewardRequested){
				if(rewardVideoListener != null)
					rewardVideoListener.onLoadSuccess(rewardIndex);
			}
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter onRequestNotFilled");
			cancelTimeout(true);

			if(rewardRequested){
				if(rewardVideoListener != null)
					rewardVideoListener.onLoadFailed(rewardIndex);
			}
		}

		@Override
		public void onOpened(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter onOpened");
			if(rewardRequested){
				if(rewardVideoListener != null)
					rewardVideoListener.onOpened(rewardIndex);
			}
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter onExpiring");
		}

		@Override
		public void onClosed(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter onClosed");
			if(rewardVideoListener != null) {
				rewardVideoListener.onClosed();
			}
		}
	};

	/**
	 * Registered as AdColony's global reward listener on each reward load.
	 */
	AdColonyRewardListener adColonyRewardListener = new AdColonyRewardListener() {
		@Override
		public void onReward(AdColonyReward adColonyReward) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter onReward");
			// A null reward, or one whose success is false, is reported as not rewarded; in both
			// cases onCompleted follows.
			if(adColonyReward != null && adColonyReward.success()) {
				if (rewardVideoListener != null) {
					rewardVideoListener.onRewarded(MediationNetwork.ADCOLONY.getCode(), true);
				}
			}else{
				if (rewardVideoListener != null) {
					rewardVideoListener.onRewarded(MediationNetwork.ADCOLONY.getCode(), false);
				}
			}

			if (rewardVideoListener != null) {
				rewardVideoListener.onCompleted();
			}

			// Ends the request, so later load, open or show-failure events for it are no longer
			// passed to the host.
			rewardRequested = false;
		}
	};

	/**
	 * Same flow as the reward listener, but tied to the interstitial video flag, index and cached
	 * ad, with no reward step.
	 */
	AdColonyInterstitialListener adColonyInterstitialVideoListener = new AdColonyInterstitialListener() {
		@Override
		public void onRequestFilled(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter IV onRequestFilled");
			interstitialVideoAd = ad;
			cancelTimeout(false);
			if(interstitialVideoRequested){
				if(interstitialVideoListener != null)
					interstitialVideoListener.onLoadSuccess(interstitialVideoIndex);
			}
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter IV onRequestNotFilled");
			cancelTimeout(false);
			if(interstitialVideoRequested){
				if(interstitialVideoListener != null)
					interstitialVideoListener.onLoadFailed(interstitialVideoIndex);
			}
		}

		@Override
		public void onOpened(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter IV onOpened");
			if(interstitialVideoRequested){
				if(interstitialVideoListener != null)
					interstitialVideoListener.onOpened(interstitialVideoIndex);
			}
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter IV onExpiring");
		}

		@Override
		public void onClosed(AdColonyInterstitial ad) {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter IV onClosed");
			if(interstitialVideoListener != null) {
				interstitialVideoListener.onClosed();
			}

		}
	};

	/**
	 * Set true by each load and false by the destroy calls, and for reward also by the reward
	 * callback; gates load, open and show-failure notifications.
	 */
	private boolean rewardRequested = false;
	private boolean interstitialVideoRequested = false;

	@Override
	public void loadRewardVideoAd(Context context, AdPopcornSSPRewardVideoAd adPopcornSSPRewardVideoAd, PublishInfo publishInfo, boolean isBiddingContainer, int rewardIdx) {
		// Example: a load with rewardIdx 2 reads AdColonyAppId and AdColonyZoneId from the network
		// entry at index 2 and later reports onLoadSuccess(2) or onLoadFailed(2).
		rewardIndex = rewardIdx;
		Logger.debug(Thread.currentThread(), "AdColonyAdapter.loadRewardVideoAd() : " + rewardIndex);

		try {
			rewardRequested = true;
			rewardTimeoutPending = true;
			// A timeout of 0 or less posts no task, leaving the outcome to AdColony's callbacks
			// alone.
			if (adPopcornSSPRewardVideoAd.getNetworkScheduleTimeout() > 0) {
				if (timeoutHandler == null) {
					timeoutHandler = new Handler();
				}

				if(rewardTimeoutTask == null){
					rewardTimeoutTask = new Runnable() {
						@Override
						public void run() {
							if (rewardTimeoutPending) {
								Logger.error(Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
								cancelTimeout(true);

								if(rewardRequested){
									if(rewardVideoListener != null)
										rewardVideoListener.onLoadFailed(rewardIndex);
								}
							}
						}
					};
				}
				// The delay is the value from getNetworkScheduleTimeout, used in milliseconds as
				// postDelayed expects.
				timeoutHandler.postDelayed(rewardTimeoutTask, adPopcornSSPRewardVideoAd.getNetworkScheduleTimeout());
			}

			// Any exception from these lookups, such as an index with no entry, goes to the catch
			// below and is reported as a load failure.
			String appId = ((NetworkInfo) publishInfo.getMediationInfo().getNetworkList().get(rewardIdx)).getValue("AdColonyAppId");
			String zoneId = ((NetworkInfo) publishInfo.getMediationInfo().getNetworkList().get(rewardIdx)).getValue("AdColonyZoneId");
			AdColonyAppOptions mAppOptions = new AdColonyAppOptions().setKeepScreenOn(true);
			// Reward loading needs an Activity; any other context cancels the timer and fails the
			// load at once.
			if(context instanceof Activity){
				Logger.debug(Thread.currentThread(), "AdColonyAdapter configure");
				AdColony.configure((Activity)context, mAppOptions, appId, zoneId);
				if(adOptions == null){
					adOptions = new AdColonyAdOptions()
							.enableConfirmationDialog(false)
							.enableResultsDialog(false);
				}
				Logger.debug(Thread.currentThread(), "AdColonyAdapter load ad");
				// The reward listener is registered before the request, so the reward callback
				// after playback reaches this adapter.
				AdColony.setRewardListener(adColonyRewardListener);
				AdColony.requestInterstitial(zoneId, rewardInterstitialListener, adOptions);
			}else{
				Logger.debug(Thread.currentThread(), "AdColonyAdapter context not match");
				cancelTimeout(true);

				if(rewardRequested){
					if(rewardVideoListener != null)
						rewardVideoListener.onLoadFailed(rewardIndex);
				}
			}
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);

			cancelTimeout(true);

			if(rewardRequested){
				if(rewardVideoListener != null)
					rewardVideoListener.onLoadFailed(rewardIndex);
			}
		}
	}

	@Override
	public void showRewardVideoAd(Context context, PublishInfo publishInfo, boolean isBiddingContainer, int rewardIdx) {
		try {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter.showRewardVideoAd()");
			// An ad is shown only if one was filled and AdColony does not mark it expired;
			// otherwise, as on any exception, the host gets onShowFailed with the index passed to
			// this call, but only while the request is active.
			if(rewardInterstitialAd != null && !rewardInterstitialAd.isExpired()){
				rewardInterstitialAd.show();
			}else{
				if(rewardRequested){
					if(rewardVideoListener != null)
						rewardVideoListener.onShowFailed(rewardIdx);
				}
			}
		}catch (Exception e){
			if(rewardRequested){
				if(rewardVideoListener != null)
					rewardVideoListener.onShowFailed(rewardIdx);
			}
		}
	}

	@Override
	public void resumeRewardVideoAd() {

	}

	@Override
	public void pauseRewardVideoAd() {

	}

	@Override
	public void destroyRewardVideoAd() {
		try{
			// Ends the request and stops its timer; the cached ad is not cleared, so a later show
			// can still play it.
			rewardRequested = false;
			cancelTimeout(true);
		}catch (Exception e){

		}
	}

	@Override
	public void setSplashMediationAdapterEventListener(SplashAdapterEventListener listener) {
		splashListener = listener;
	}

	@Override
	public void setNativeMediationAdapterEventListener(NativeAdapterEventListener listener) {
		nativeListener = listener;
	}

	@Override
	public void onPauseBanner() {

	}

	@Override
	public void onResumeBanner() {

	}

	@Override
	public void internalStopBannerAd() {

	}

	@Override
	public void startBannerAd(Context context, AdSize adSize, AdPopcornSSPBannerAd adPopcornSSPBannerAd, PublishInfo publishInfo, boolean isBiddingContainer, int bannerIdx) {
		// Banner is not served by this adapter, so each call fails at once.
		if (bannerListener != null)
			bannerListener.onLoadFailed(bannerIdx);
	}

	@Override
	public void loadInterstitial(Context context, AdPopcornSSPInterstitialAd adPopcornSSPInterstitialAd, PublishInfo publishInfo, boolean isBiddingContainer, int interstitialIdx) {
		if (interstitialListener != null)
			interstitialListener.onLoadFailed(interstitialIdx);
	}

	@Override
	public void showInterstitial(Context context, PublishInfo publishInfo, boolean isBiddingContainer, int interstitialIdx) {
		if (interstitialListener != null)
			interstitialListener.onShowFailed(interstitialIdx);
	}

	@Override
	public void resumeInterstitial() {

	}

	@Override
	public void destroyInterstitial() {

	}

	@Override
	public void destroyBannerAd() {

	}

	@Override
	public void loadNativeAd(Context context, PublishInfo publishInfo, boolean isBiddingContainer, int nativeIdx, AdPopcornSSPNativeAd adPopcornSSPNativeAd) {
		// Native is not served, so the load fails immediately.
		if (nativeListener != null)
			nativeListener.onLoadFailed(nativeIdx, 3);
	}

	@Override
	public void checkAdPopcornSSPNativeImpression() {

	}

	@Override
	public void destroyNativeAd() {

	}

	@Override
	public void loadInterstitialVideoAd(Context context, AdPopcornSSPInterstitialVideoAd adPopcornSSPInterstitialVideoAd, PublishInfo publishInfo, boolean isBiddingContainer, int interstitialVideoIdx) {
		Logger.debug(Thread.currentThread(), "AdColonyAdapter.loadInterstitialVideoAd()");
		interstitialVideoIndex = interstitialVideoIdx;

		try {
			interstitialVideoRequested = true;
			interstitialVideoTimeoutPending = true;
			if (adPopcornSSPInterstitialVideoAd.getNetworkScheduleTimeout() > 0) {
				if (timeoutHandler == null) {
					timeoutHandler = new Handler();
				}

				if(interstitialVideoTimeoutTask == null){
					interstitialVideoTimeoutTask = new Runnable() {
						@Override
						public void run() {
							if (interstitialVideoTimeoutPending) {
								Logger.error(Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));
								cancelTimeout(false);

								if(interstitialVideoRequested){
									if(interstitialVideoListener != null)
										interstitialVideoListener.onLoadFailed(interstitialVideoIndex);
								}
							}
						}
					};
				}
				timeoutHandler.postDelayed(interstitialVideoTimeoutTask, adPopcornSSPInterstitialVideoAd.getNetworkScheduleTimeout());
			}

			String appId = ((NetworkInfo) publishInfo.getMediationInfo().getNetworkList().get(interstitialVideoIdx)).getValue("AdColonyAppId");
			String zoneId = ((NetworkInfo) publishInfo.getMediationInfo().getNetworkList().get(interstitialVideoIdx)).getValue("AdColonyZoneId");

			AdColonyAppOptions mAppOptions = new AdColonyAppOptions().setKeepScreenOn(true);

			// Unlike the reward path, a non-Activity context only skips configure; the ad is still
			// requested.
			if(context instanceof Activity){
				Logger.debug(Thread.currentThread(), "AdColonyAdapter IV configure");
				AdColony.configure((Activity)context, mAppOptions, appId, zoneId);
			}else{
				Logger.debug(Thread.currentThread(), "AdColonyAdapter IV context not match");
			}

			// Shares the options object with reward loading, so whichever format loads first
			// builds it.
			if(adOptions == null){
				adOptions = new AdColonyAdOptions()
						.enableConfirmationDialog(false)
						.enableResultsDialog(false);
			}

			Logger.debug(Thread.currentThread(), "AdColonyAdapter IV load ad");
			// No reward listener is set on this path.
			AdColony.requestInterstitial(zoneId, adColonyInterstitialVideoListener, adOptions);
		}catch (Exception e){
			cancelTimeout(false);
			Logger.logException(Thread.currentThread(), e);
			if(interstitialVideoRequested){
				if(interstitialVideoListener != null)
					interstitialVideoListener.onLoadFailed(interstitialVideoIndex);
			}
		}
	}

	@Override
	public void showInterstitialVideoAd(Context context, PublishInfo publishInfo, boolean isBiddingContainer, int interstitialVideoIdx) {
		try {
			Logger.debug(Thread.currentThread(), "AdColonyAdapter.showInterstitialVideoAd()");
			// Same rule as reward show: a missing or expired ad, or an exception, gives
			// onShowFailed only while the request is active.
			if(interstitialVideoAd != null && !interstitialVideoAd.isExpired()){
				interstitialVideoAd.show();
			}else{
				if(interstitialVideoRequested){
					if(interstitialVideoListener != null)
						interstitialVideoListener.onShowFailed(interstitialVideoIdx);
				}
			}
		}catch (Exception e){
			if(interstitialVideoRequested){
				if(interstitialVideoListener != null)
					interstitialVideoListener.onShowFailed(interstitialVideoIdx);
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
	public void destroyInterstitialVideoAd() {
		try{
			// Ends the request and stops its timer; the cached ad is kept.
			interstitialVideoRequested = false;
			cancelTimeout(false);
		}catch (Exception e){}


	}

	@Override
	public void destroySplashAd() {

	}

	@Override
	public void loadSplashAd(Context context, PublishInfo publishInfo, int splashIdx, AdPopcornSSPSplashAd adPopcornSSPSplashAd) {
		// Splash is not served, so the load fails immediately.
		if (splashListener != null)
			splashListener.onLoadFailed(splashIdx, 2);
	}

	@Override
	public String getBiddingToken(Context context) {
		// No bidding token is provided for this network.
		return null;
	}

	@Override
	public void loadReactNativeAd(Context context, PublishInfo publishInfo, boolean isBiddingContainer, int reactNativeIdx, AdPopcornSSPReactNativeAd adPopcornSSPReactNativeAd) {
		if (reactNativeListener != null) {
			// React Native ads are not served, so the load fails immediately.
			reactNativeListener.onLoadFailed(reactNativeIdx, 2);
		}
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
