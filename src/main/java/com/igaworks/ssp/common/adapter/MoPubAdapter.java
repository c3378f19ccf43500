/*
 * Serves MoPub banner, interstitial and native ads through the SSP mediation interface. The reward
 * video, interstitial video and in-app bidding methods are left empty. Each public load method
 * reads the MoPub unit ID from the schedule's network entry at the given index and initializes the
 * MoPub SDK if it is not yet initialized. It then calls a private loader that connects MoPub's
 * callbacks to the SSP event listener and reports results under that index. Banner requests also
 * post a timeout on a shared handler, which reports failure unless a MoPub callback clears
 * bannerRunning first. Event listeners must be set through their setters before loading, because
 * every callback is skipped while its listener is null.
 */
package com.igaworks.ssp.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.common.AdNetwork;
import com.igaworks.ssp.common.model.InAppBiddingData;
import com.igaworks.ssp.common.model.MediationData;
import com.igaworks.ssp.common.model.MediationNetwork;
import com.igaworks.ssp.common.util.ContextUtil;
import com.igaworks.ssp.common.util.log.SspLog;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.banner.listener.BannerMediationAdapterEventListener;
import com.igaworks.ssp.part.interstitial.listener.InterstitialMediationAdapterEventListener;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd;
import com.igaworks.ssp.part.nativead.listener.NativeMediationAdapterEventListener;
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.InterstitialVideoMediationAdapterEventListener;
import com.igaworks.ssp.part.video.listener.RewardVideoMediationAdapterEventListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;

/**
 * One instance keeps banner, interstitial and native state side by side in separate fields, so the
 * three formats do not reset each other.
 */
public class MoPubAdapter implements BaseMediationAdapter {
	/**
	 * Cleared by internalStopBannerAd and destroyBannerAd, so callbacks that arrive late after a
	 * stop report nothing.
	 */
	BannerMediationAdapterEventListener bannerListener;
	private MoPubInterstitial interstitialAd;
	private InterstitialMediationAdapterEventListener interstitialListener;
	MoPubView bannerView;
    /**
     * True while a banner request waits for a MoPub callback. Every banner callback path and both
     * stop methods set it false, and the timeout runnable reports failure only while it is still
     * true.
     */
    boolean bannerRunning = true;
	/**
	 * Assigned only by checkValidMediation.
	 */
	private MoPubView.BannerAdListener validCheckListener;

	// region native
	private NativeMediationAdapterEventListener nativeAdListener;


	/**
	 * Created on the first native request and reused by later ones, so the placement ID and
	 * renderer it holds come from that first request.
	 */
	private MoPubNative nativeLoader;
	private NativeAd nativeAd;
	/**
	 * nativeNetworkListener's callbacks carry no index, so the index of the latest native request
	 * is stored here and reported with the result.
	 */
	private int nativeRequestIndex;

	/**
	 * Target view that MoPub renders and prepares the native ad into, found inside the native
	 * container by the binder's nativeAdViewId.
	 */
	private View nativeAdView;
	// endregion
	private  void loadBannerAd(Context context, AdSize adSize, AdPopcornSSPBannerAd mAdPopcornSSPBannerAd, MediationData mediationData, int index, String unitID) {
		try {

			bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			try {
				// A non-Boolean extra throws ClassCastException on the cast. The inner catch
				// swallows it, so the load continues without changing the refresh setting.
				if (mAdPopcornSSPBannerAd != null && mAdPopcornSSPBannerAd.getMediationExtraData("MOPUB_AUTO_REFRESH_ENABLED") != null) {
					boolean isAutoRefresh = (boolean) mAdPopcornSSPBannerAd.getMediationExtraData("MOPUB_AUTO_REFRESH_ENABLED");
					SspLog.debug(Thread.currentThread(), "MOPUB_AUTO_REFRESH_ENABLED : "+ isAutoRefresh);
					bannerView.setAutorefreshEnabled(isAutoRefresh);
				}
			} catch (Exception e) {
				// an invalid auto refresh option is ignored
			}


			bannerView.setAdUnitId(unitID);
			// Each call installs a new listener that captures this request's index and host
			// container, replacing any listener from an earlier start.
			bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
				@Override
				public void onBannerLoaded(MoPubView banner) {
					try {

						// Empties the host container so that the newly loaded MoPub view is the
						// only child it shows.
						mAdPopcornSSPBannerAd.removeAllViewsInLayout();
						mAdPopcornSSPBannerAd.removeAllViews();
						mAdPopcornSSPBannerAd.addView(bannerView);

						// The flag is cleared and the timeout removed before success is reported,
						// so the runnable cannot also report failure for a request that already
						// succeeded.
						bannerRunning = false;
						handler.removeCallbacks(timeoutRunnable);

						if (bannerListener != null)
							bannerListener.onBannerLoadSuccess(index);	// 광고 응답 성공


						// With auto background color on, the container is hidden. After 350 ms on
						// the main looper, the pixel at (1,1) of the banner's drawing cache
						// becomes the container background. The finally block makes the container
						// visible again even when sampling throws or the cache bitmap is null.
						if (mAdPopcornSSPBannerAd != null && mAdPopcornSSPBannerAd.getAutoBgColor()) {
							mAdPopcornSSPBannerAd.setVisibility(View.INVISIBLE);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										try {
											bannerView.buildDrawingCache();
											Bitmap bmp = bannerView.getDrawingCache();
											if (bmp != null) {
												int color = bmp.getPixel(1, 1);
												mAdPopcornSSPBannerAd.setBackgroundColor(color);
											}

										} catch (Exception e) {
											SspLog.exception(Thread.currentThread(), e);
										}
									} finally {
										if (mAdPopcornSSPBannerAd != null) {
											mAdPopcornSSPBannerAd.setVisibility(View.VISIBLE);
										}
									}
								}
							}, 350);
						}
					} catch (Exception e) {
						// An exception while attaching the view is handled like an SDK failure:
						// the timeout is stopped and failure is reported for this index.
						SspLog.exception(Thread.currentThread(), e);
						bannerRunning = false;
						handler.removeCallbacks(timeoutRunnable);

						if (bannerListener != null)
							bannerListener.onBannerLoadFailed(index);	// 광고 응답 실패
					}
				}


				@Override
				public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
					try {
						SspLog.warn(Thread.currentThread(), "failed to load in " + getNetworkName() + ", error code : " + errorCode.name());

						bannerRunning = false;
						handler.removeCallbacks(timeoutRunnable);

						if (bannerListener != null)
							bannerListener.onBannerLoadFailed(index);	// 광고 응답 실패
					} catch (Exception e) {
						// If errorCode is null, errorCode.name() throws NullPointerException, and
						// this catch still stops the timeout and reports failure.
						SspLog.exception(Thread.currentThread(), e);
						bannerRunning = false;
						handler.removeCallbacks(timeoutRunnable);

						if (bannerListener != null)
							bannerListener.onBannerLoadFailed(index);	// 광고 응답 실패

					}
				}


				@Override
				public void onBannerClicked(MoPubView banner) {
					SspLog.warn(Thread.currentThread(), "MopubAdapter banner onBannerClicked");
					if (bannerListener != null)
						bannerListener.onBannerAdClicked();
				}

				@Override
				public void onBannerExpanded(MoPubView banner) {

				}

				@Override
				public void onBannerCollapsed(MoPubView banner) {
				}
			});
			// The outcome arrives only through the listener installed above.
			bannerView.loadAd();
		} catch (Exception e) {
			// Exceptions during setup, such as a null bannerView, are reported as a failure for
			// this index.
			SspLog.exception(Thread.currentThread(), e);
			if (bannerListener != null)
				bannerListener.onBannerLoadFailed(index); // 응답 실패
		}
	}

	private void loadInterstitialAd(final Context context, final int index, String mPlacementCode){
		try {
			// A new MoPubInterstitial is built on every load from the Activity obtained from the
			// context, replacing the previously held reference.
			interstitialAd = new MoPubInterstitial(ContextUtil.getActivity(context), mPlacementCode);
			SspLog.info(Thread.currentThread(), "MoPubAdapter loadInterstitial");
			interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {

					// A loaded callback still counts as a load failure when the interstitial
					// reports it is not ready.
					if (interstitial.isReady()) {
						SspLog.debug(Thread.currentThread(), "InterstitialAd : Success to load in " + getNetworkName());
						if (interstitialListener != null)
							interstitialListener.onInterstitialLoadSuccess(index);
					} else {
						SspLog.warn(Thread.currentThread(), "failed to load in " + getNetworkName() + ", is not ready");
						if (interstitialListener != null)
							interstitialListener.onInterstitialLoadFailed(index);
					}
				}


				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
					SspLog.warn(Thread.currentThread(), "failed to load in " + getNetworkName() + ", error code : " + errorCode.name());
					if (interstitialListener != null)
						interstitialListener.onInterstitialLoadFailed(index);
				}

				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {

				}

				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {
					SspLog.warn(Thread.currentThread(), "MopubAdapter interstitial onBannerClicked");
					if (interstitialListener != null)
						interstitialListener.onInterstitialAdClicked();
				}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {

					// A dismissal is always reported as closed with argument 0.
					if (interstitialListener != null)
						interstitialListener.onInterstitialClosed(0);
				}
			});
			interstitialAd.load();
		} catch (Exception e) {
			SspLog.exception(Thread.currentThread(), e);
			if (interstitialListener != null)
				interstitialListener.onInterstitialLoadFailed(index);
		}
	}

	private void requestNativeAd(Context context, AdPopcornSSPNativeAd adPopcornSSPNativeAd, int index, String placementID) {
		try {
			// The target view is looked up again on every request, so each load renders into the
			// current container's view.
			nativeAdView = adPopcornSSPNativeAd.findViewById(adPopcornSSPNativeAd.getMoPubViewBinder().nativeAdViewId);

			// Stored before any failure can occur, so the async callbacks report the index of this
			// request.
			nativeRequestIndex = index;

			// The renderer is registered only once, together with the loader, using the binder of
			// the first request.
			if (nativeLoader == null) {

				SspLog.info(Thread.currentThread(), "MoPubAdapter loadNativeAd : " + placementID);

				nativeLoader = new MoPubNative(context, placementID, nativeNetworkListener);

				ViewBinder.Builder tmpBulider = new ViewBinder.Builder(adPopcornSSPNativeAd.getMoPubViewBinder().nativeAdUnitLayoutId);
				// Each optional view ID is bound only when it is nonzero. An ID of 0 leaves that
				// asset unbound in the ViewBinder.
				if (adPopcornSSPNativeAd.getMoPubViewBinder().mainImageViewId != 0) {
					tmpBulider.mainImageId(adPopcornSSPNativeAd.getMoPubViewBinder().mainImageViewId);
				}
				if (adPopcornSSPNativeAd.getMoPubViewBinder().iconImageViewId != 0) {
					tmpBulider.iconImageId(adPopcornSSPNativeAd.getMoPubViewBinder().iconImageViewId);
				}
				if (adPopcornSSPNativeAd.getMoPubViewBinder().titleViewId != 0) {
					tmpBulider.titleId(adPopcornSSPNativeAd.getMoPubViewBinder().titleViewId);
				}
				if (adPopcornSSPNativeAd.getMoPubViewBinder().textViewId != 0) {
					tmpBulider.textId(adPopcornSSPNativeAd.getMoPubViewBinder().textViewId);
				}
				if (adPopcornSSPNativeAd.getMoPubViewBinder().callToActionViewId != 0) {
					tmpBulider.callToActionId(adPopcornSSPNativeAd.getMoPubViewBinder().callToActionViewId);
				}
				if (adPopcornSSPNativeAd.getMoPubViewBinder().privacyInformationIconImageViewId != 0) {
					tmpBulider.privacyInformationIconImageId(adPopcornSSPNativeAd.getMoPubViewBinder().privacyInformationIconImageViewId);
				}

				ViewBinder nativeAdViewBinder = tmpBulider.build();
				MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(nativeAdViewBinder);

				nativeLoader.registerAdRenderer(moPubStaticNativeAdRenderer);
			}

			SspLog.info(Thread.currentThread(), "moPubNative makeRequest");
			// The result arrives in nativeNetworkListener, not as a return value.
			nativeLoader.makeRequest();
		} catch (Exception e) {
			// Setup exceptions use failure code 0. The async paths use 1 for render errors and 2
			// for SDK failures, and loadNativeAd uses 3 for a missing binder.
			if (nativeAdListener != null)
				nativeAdListener.onNativeAdLoadFailed(index, 0);    // 응답 실패
		}
	}

	/**
	 * A single listener shared by all native requests, which reads nativeAdView and
	 * nativeRequestIndex as they stand when MoPub calls back.
	 */
	MoPubNative.MoPubNativeNetworkListener nativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
		@Override
		public void onNativeLoad(NativeAd ad) {

			SspLog.info(Thread.currentThread(), "MoPubAdapter onNativeLoad");

			try {
				// The ad is kept so that destroyNativeAd can destroy it. The event listener is
				// attached before rendering and preparing, so impressions and clicks are forwarded
				// from then on.
				nativeAd = ad;
				nativeAd.setMoPubNativeEventListener(nativeEventListener);
				nativeAd.renderAdView(nativeAdView);
				nativeAd.prepare(nativeAdView);

				if (nativeAdListener != null)
					nativeAdListener.onNativeAdLoadSuccess(nativeRequestIndex);    // 응답 성공

				// The view is shown only after success has been reported, and the null check skips
				// this step if the binder's view ID matched nothing.
				if (nativeAdView != null) {
					nativeAdView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {

				e.printStackTrace();

				// Any exception from rendering or preparing is reported with code 1, as distinct
				// from code 2 when MoPub itself fails the request.
				if (nativeAdListener != null)
					nativeAdListener.onNativeAdLoadFailed(nativeRequestIndex, 1);    // 노출 에러
			}
		}

		@Override
		public void onNativeFail(NativeErrorCode errorCode) {

			SspLog.info(Thread.currentThread(), "MoPubAdapter onNativeFail : " + errorCode.toString());

			if (nativeAdListener != null)
				nativeAdListener.onNativeAdLoadFailed(nativeRequestIndex, 2);    // 요청 실패
		}
	};

	/**
	 * Forwards impressions and clicks without an index, since the SSP native listener methods take
	 * none.
	 */
	NativeAd.MoPubNativeEventListener nativeEventListener = new NativeAd.MoPubNativeEventListener() {
		@Override
		public void onImpression(View view) {
			if (nativeAdListener != null)
				nativeAdListener.onImpression();
		}

		@Override
		public void onClick(View view) {
			if (nativeAdListener != null)
				nativeAdListener.onClicked();
		}
	};


	@Override
	public String getNetworkName() {
		// The same value serves as the key for looking up unit IDs in the schedule's network
		// entries.
		return AdNetwork.MOPUB.getName(); // 매체 이름
	}

	@Override
	public void checkValidMediation() {
		// Builds a banner listener whose callbacks are all empty and keeps it in
		// validCheckListener. The null check below always passes, so the debug line is logged on
		// every call.
		MoPubView.BannerAdListener validListener = new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView banner) {

			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

			}

			@Override
			public void onBannerClicked(MoPubView banner) {

			}

			@Override
			public void onBannerExpanded(MoPubView banner) {

			}

			@Override
			public void onBannerCollapsed(MoPubView banner) {

			}
		};
		validCheckListener = validListener;

		if(validListener != null) {
			SspLog.debug(Thread.currentThread(),"MoPubAdapter validCheckListener exist");
		}
	}

	// region banner
	@Override
	public void setBannerMediationAdapterEventListener(BannerMediationAdapterEventListener bannerListener) {
		this.bannerListener = bannerListener;
	}

    /**
     * Created on the first startBannerAd call with no-argument Handler(), which binds to the
     * Looper of the calling thread. That thread therefore needs a Looper, and the timeout later
     * runs on it.
     */
    Handler handler;
    /**
     * Built once and reused across starts until destroyBannerAd clears it.
     */
    Runnable timeoutRunnable;
    /**
     * Kept because the timeout runnable is reused by later starts, each with its own index.
     */
    private int bannerRequestIndex;
    @Override
	public void startBannerAd(final Context context, final AdSize adSize, final AdPopcornSSPBannerAd ad, final MediationData mediationData, boolean isBackfill, final int index) {

        try {
			// Mopub은 320x100 요청 시 응답 실패 처리
			if (adSize == AdSize.BANNER_320x100) {
				SspLog.debug(Thread.currentThread(), "Mopub can not load 320x100");
				if (bannerListener != null)
					bannerListener.onBannerLoadFailed(index);	// 응답 실패
				return;
			}
            SspLog.debug(Thread.currentThread(), "MoPubAdapter.startBannerAd()");

            // Set before the timeout is posted, so a runnable that fires finds an active request.
            bannerRunning = true;
            bannerRequestIndex = index;

            if(handler == null)
                handler = new Handler();

            if(timeoutRunnable == null) {
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // This reports failure only if nothing cleared the flag. For example, if
                        // no callback arrives within the scheduled timeout, failure is reported
                        // for the index of the most recent start.
                        if(bannerRunning == true) {
                            SspLog.warn(Thread.currentThread(),"Time out in : " + getNetworkName());

                            if (bannerListener != null)
                                bannerListener.onBannerLoadFailed(bannerRequestIndex);
                        }
                    }
                };
            }

            // Posted before SDK initialization, so any time spent initializing counts against the
            // timeout. If getNetworkScheduleTimeout returns 3000, the runnable runs 3000 ms later
            // unless a callback or a stop method removes it first.
            handler.postDelayed(timeoutRunnable, ad.getNetworkScheduleTimeout());

			// Mopub unique id
			final String mediaUniqueID = ((MediationNetwork) mediationData.getSchedule()
					.getNetworkList()
					.get(index))
					.getUnitId(AdNetwork.MOPUB.getName());

			// The banner view is reused across starts until internalStopBannerAd or
			// destroyBannerAd destroys and clears it.
			if(bannerView == null) {
				// Built with the context of the start that first needs a view, and reused until a
				// stop or destroy call clears it.
				bannerView = new MoPubView(context);
			}else {
				SspLog.debug(Thread.currentThread(), "already exist Mopub AdView");
			}

			// When the SDK is not initialized, it is initialized with this unit ID and the banner
			// load is deferred to the completion callback.
			if(MoPub.isSdkInitialized()) {
				SspLog.debug(Thread.currentThread(),"MoPubAdapter isSdkInitialized true");
				loadBannerAd(context, adSize, ad, mediationData, index, mediaUniqueID);
			}
			else {
				SspLog.debug(Thread.currentThread(),"MoPubAdapter initializeSdk");
				MoPub.initializeSdk(context, new SdkConfiguration.Builder(mediaUniqueID).build(), new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						SspLog.debug(Thread.currentThread(),"MoPubAdapter onInitializationFinished");
						loadBannerAd(context, adSize, ad, mediationData, index, mediaUniqueID);
					}
				});
			}
        } catch (Exception e) {
            // Exceptions here, such as an index outside the network list, are reported as a
            // failure for this index.
            SspLog.exception(Thread.currentThread(), e);
            if (bannerListener != null)
                bannerListener.onBannerLoadFailed(index);
        }
	}

	@Override
	public void onResumeBanner() {

	}

	@Override
	public void onPauseBanner() {
    }

    @Override
    public void internalStopBannerAd() {
		try {
			SspLog.debug(Thread.currentThread(), "internalStopBannerAd.MoPubAdapter");
			// Detaching the listener before destroy keeps late SDK callbacks from reaching this
			// adapter. The pending timeout is removed, so it cannot fire for a later start.
			if (bannerView != null) {
				bannerView.setBannerAdListener(null);
				bannerView.destroy();
				bannerView = null;
			}
			// After a stop, the banner listener must be set again before results can be reported.
			bannerListener = null;
            bannerRunning = false;
			if(handler != null)
				handler.removeCallbacks(timeoutRunnable);

		} catch (Exception e) {
			SspLog.exception(Thread.currentThread(), e);
		}
	}

	@Override
	public void destroyBannerAd() {
		try {
			SspLog.debug(Thread.currentThread(), "destroyBannerAd.MoPubAdapter");
			if (bannerView != null) {
				bannerView.setBannerAdListener(null);
				bannerView.destroy();
				bannerView = null;
			}
			bannerListener = null;
			bannerRunning = false;

			if(handler != null)
				handler.removeCallbacks(timeoutRunnable);
			// Dropping the runnable makes the next startBannerAd build a fresh one.
			timeoutRunnable = null;

		} catch (Exception e) {
			SspLog.exception(Thread.currentThread(), e);
		}
	}


	@Override
	public String getBiddingToken(Context context) {
		// No bidding token is produced, so null is always returned.
		return null;
	}

	/**
	 * Left empty, so sdkInitListener is never called from here.
	 */
	@Override
	public void initializeInAppBidding(Context mContext, InAppBiddingData adPopcornSSP, SdkInitListener sdkInitListener) {

	}



	// endregion

	// region Interstitial

	@Override
	public void setInterstitialMediationAdapterEventListener(InterstitialMediationAdapterEventListener interstitialListener) {
		this.interstitialListener = interstitialListener;
	}

	@Override
	public void loadInterstitial(final Context context, final MediationData mediationData, boolean isBackfill, final int index) {
		// The MoPub unit ID comes from the network entry at this index of the schedule, and an
		// index outside the list throws, which is reported as a load failure.
		try {
			// Mopub unique id
			final String mediaUniqueID = ((MediationNetwork) mediationData.getSchedule()
					.getNetworkList()
					.get(index))
					.getUnitId(AdNetwork.MOPUB.getName());

			// The configuration is built even when the SDK is already initialized, in which case
			// it goes unused.
			SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mediaUniqueID).build();
			if (MoPub.isSdkInitialized()) {
				SspLog.debug(Thread.currentThread(),"MoPubAdapter loadInterstitial isSdkInitialized true");
				loadInterstitialAd(context, index, mediaUniqueID);
			}
			else {
				SspLog.debug(Thread.currentThread(),"MoPubAdapter loadInterstitial initializeSdk");
				MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						SspLog.debug(Thread.currentThread(),"MoPubAdapter onInitializationFinished");
						loadInterstitialAd(context, index, mediaUniqueID);
					}
				});
			}
		} catch (Exception e) {
			SspLog.exception(Thread.currentThread(), e);
			if (interstitialListener != null)
				interstitialListener.onInterstitialLoadFailed(index);	// 응답 실패
		}
	}

	@Override
	public void showInterstitial(Context context, MediationData mediationData, boolean isBackfill, int index) {
		try {
			SspLog.info(Thread.currentThread(), "MoPubAdapter showInterstitial");

			// Success is reported right after show() is called, not from onInterstitialShown,
			// which is empty.
			if (interstitialAd != null && interstitialAd.isReady()) {
				interstitialAd.show();
				if (interstitialListener != null)
					interstitialListener.onInterstitialShowSuccess(index);	// 노출 성공
			} else {
				// Shown as failed when no interstitial was loaded or MoPub reports it is not
				// ready.
				if (interstitialListener != null)
					interstitialListener.onInterstitialShowFailed(index);	// 노출 실패
			}
		} catch (Exception e) {
			SspLog.exception(Thread.currentThread(), e);
			if (interstitialListener != null)
				interstitialListener.onInterstitialShowFailed(index);	// 노출 실패
		}
	}

	@Override
	public void resumeInterstitial() {

	}

	@Override
	public void destroyInterstitial() {

		if (interstitialAd != null) {
			// The reference stays set after destroy, and the next load replaces it.
			interstitialAd.destroy();
		}
	}
	// endregion

	// region reward video
	@Override
	public void setCustomExtras(HashMap<String, Object> customExtras) {

	}

    /**
     * The reward video methods do nothing and never call a listener, so any reward video result
     * has to come from elsewhere.
     */
    @Override
    public void loadRewardVideoAd(Context context, AdPopcornSSPRewardVideoAd ad, MediationData mediationData, boolean isBackfill, int adviewNetworkIndex) {

    }

    @Override
    public void showRewardVideoAd(Context context, MediationData mediationData, boolean isBackfill, int adviewNetworkIndex) {

    }

    @Override
    public void resumeRewardVideoAd() {

    }

    @Override
    public void pauseRewardVideoAd() {

    }

    @Override
    public void setRewardVideoMediationAdapterEventListener(RewardVideoMediationAdapterEventListener rewardAdListener) {

    }

    @Override
    public void destroyRewardVideoAd() {

    }
	// endregion


	// region NativeAd

	@Override
	public void setNativeMediationAdapterEventListener(NativeMediationAdapterEventListener eventListener) {
		nativeAdListener = eventListener;
	}

	@Override
	public void loadNativeAd(final Context context, final MediationData mediationData, boolean isBackfill, final int index, final AdPopcornSSPNativeAd adPopcornSSPNativeAd) {
		try {

			// The binder supplies the layout and view IDs used for rendering, so a missing binder
			// fails immediately with code 3.
			if (adPopcornSSPNativeAd.getMoPubViewBinder() == null) {
				SspLog.info(Thread.currentThread(), "MoPubAdapter viewBinder is null");
				if (nativeAdListener != null)
					nativeAdListener.onNativeAdLoadFailed(index, 3);    // 응답 실패
				return;
			}

			// Mopub unique id
			final String mediaUniqueID = ((MediationNetwork) mediationData.getSchedule()
					.getNetworkList()
					.get(index))
					.getUnitId(AdNetwork.MOPUB.getName());
			SspLog.info(Thread.currentThread(), "MoPubAdapter loadNativeAd");

			SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mediaUniqueID).build();

			// Same initialize-then-load pattern as banners and interstitials, with the request
			// deferred to the SDK init callback when needed.
			if (MoPub.isSdkInitialized()) {
				SspLog.debug(Thread.currentThread(),"MoPubAdapter loadNativeAd isSdkInitialized true");
				requestNativeAd(context, adPopcornSSPNativeAd, index, mediaUniqueID);
			}
			else {
				SspLog.debug(Thread.currentThread(),"MoPubAdapter loadNativeAd initializeSdk");
				MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						SspLog.debug(Thread.currentThread(),"MoPubAdapter onInitializationFinished");
                        requestNativeAd(context, adPopcornSSPNativeAd, index, mediaUniqueID);
					}
				});
			}
		} catch (Exception e) {
			// Exceptions before the request starts, such as an index outside the network list, use
			// code 0.
			if (nativeAdListener != null)
				nativeAdListener.onNativeAdLoadFailed(index, 0);	// 응답 실패
		}
	}

	@Override
	public void checkIgawNativeImpression() {

	}

	@Override
	public void destroyNativeAd() {
		// Only the loaded ad is destroyed, while nativeLoader stays for reuse by the next request.
		if(nativeAd != null){
			nativeAd.destroy();
		}
	}
	// endregion

	@Override
	public void loadInterstitialVideoAd(Context context, AdPopcornSSPInterstitialVideoAd ad, MediationData mediationData, boolean isBackfill, int adviewNetworkIndex) {

	}

	/**
	 * The interstitial video methods are empty, like the reward video ones, and never report to a
	 * listener.
	 */
	@Override
	public void showInterstitialVideoAd(Context context, MediationData mediationData, boolean isBackfill, int adviewNetworkIndex) {

	}

	@Override
	public void resumeInterstitialVideoAd() {

	}

	@Override
	public void pauseInterstitialVideoAd() {

	}

	@Override
	public void setInterstitialVideoMediationAdapterEventListener(InterstitialVideoMediationAdapterEventListener listener) {

	}

	@Override
	public void destroyInterstitialVideoAd() {

	}
}
