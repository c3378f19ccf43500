/*
 * Gives native Cocos2d-x game code static control of one shared AdPopcorn SSP banner.
 * AdPopcornSSPCocos2dx.init must set currentActivity and createInstance must run before anything
 * else does real work, since every setter and create skip their work while bannerAd is null.
 * Setters run on the caller's thread. create places the banner in a full-screen overlay at the top
 * or bottom on the UI thread, and loadAd, stopAd, onPause and onResume are also posted there.
 * After setBannerEventCallbackListener, banner events are passed to the three native methods.
 */
package com.igaworks.ssp.plugin.cocos2dx;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.BannerAnimType;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.util.logging.Logger;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

import java.util.HashMap;

public class AdPopcornSSPCocos2dxBanner {
	/**
	 * This is the single banner all methods act on; a second createInstance call keeps the
	 * existing one.
	 */
	private static AdPopcornSSPBannerAd bannerAd;
	/**
	 * Holds the last size chosen by setAdSize or create; create's UI-thread runnable reads it to
	 * pick a width of 320 or 300 dp.
	 */
	private static AdSize adSize;
	private static BannerAnimType animType;

	public AdPopcornSSPCocos2dxBanner() {
	}

	/**
	 * Implemented in the game's native library through JNI and called from the listener installed
	 * by setBannerEventCallbackListener.
	 */
	public static native void OnBannerAdReceiveSuccess();

	public static native void OnBannerAdReceiveFailed(int errorcode, String errorMessage);

	public static native void OnBannerAdClicked();

	/**
	* Banner Ad 생성 메소드
	* */
	public static void createInstance() {
		if(bannerAd == null){
			bannerAd = new AdPopcornSSPBannerAd(AdPopcornSSPCocos2dx.currentActivity);
		}
	}

	/**
	* BannerAd 사이즈 설정
	* @param _adSize BANNER_300x250 값이면 300x250 사이즈, 그 외에는 320x50 사이즈 설정
	* */
	public static void setAdSize(int _adSize) {
		if (bannerAd != null){
			// Only the exact value of BANNER_300x250 selects it; any other number, such as 0 or an
			// unknown code, gives 320x50.
			if(_adSize == AdSize.BANNER_300x250.getValue()) {
				adSize = AdSize.BANNER_300x250;
			} else {
				adSize = AdSize.BANNER_320x50;
			}

			bannerAd.setAdSize(adSize);
			if(adSize == AdSize.BANNER_320x50) {
				// Width is the dp size converted to pixels and height wraps the content; on a
				// screen with density 2.0, 320 dp becomes 640 px.
				bannerAd.setLayoutParams(new LayoutParams(AdPopcornSSPCocos2dxBanner.dipToPixels(AdPopcornSSPCocos2dx.currentActivity, 320), LayoutParams.WRAP_CONTENT));
			} else {
				bannerAd.setLayoutParams(new LayoutParams(AdPopcornSSPCocos2dxBanner.dipToPixels(AdPopcornSSPCocos2dx.currentActivity, 300), LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * API를 이용할 PlacementId정보를 설정합니다.
	 * @param _placementId AdPopcornSSP에서 발급받은 PlacementId
	 * */
	public static void setPlacementId(String _placementId){
		if(bannerAd != null){
			bannerAd.setPlacementId(_placementId);
		}
	}

	/**
	 * 배너 광고의 갱신주기를 설정하는 함수입니다.
	 * @param _refreshTime - 광고 갱신 시간
	 */
	public static void setRefreshTime(int _refreshTime){
		if(bannerAd != null){
			bannerAd.setRefreshTime(_refreshTime);
		}
	}

	/**
	 * 배경색 자동변경 여부를 설정합니다.
	 * @param _autobgcolor 배경색 자동변경 여부
	 */
	public static void setAutoBgColor(boolean _autobgcolor) {
		if(bannerAd != null){
			bannerAd.setAutoBgColor(_autobgcolor);
		}
	}

	/**
	 * 배너 애니메이션 효과 적용
	 *
	 * @param _bannerAnimType - FADE_IN, SLIDE_LEFT, SLIDE_RIGHT, TOP_SLIDE, BOTTOM_SLIDE, CIRCLE 중 하나의 값, 그 외에는 NONE
	 */
	public static void setBannerAnimType(int _bannerAnimType) {
		// Each value is compared with the enum values' codes in turn, and an unmatched one gives
		// NONE; any exception is caught and dropped without a log.
		try {
			if (bannerAd != null) {
				if (_bannerAnimType == BannerAnimType.FADE_IN.getValue()) {
					animType = BannerAnimType.FADE_IN;
				} else if (_bannerAnimType == BannerAnimType.SLIDE_LEFT.getValue()) {
					animType = BannerAnimType.SLIDE_LEFT;
				} else if (_bannerAnimType == BannerAnimType.SLIDE_RIGHT.getValue()) {
					animType = BannerAnimType.SLIDE_RIGHT;
				} else if (_bannerAnimType == BannerAnimType.TOP_SLIDE.getValue()) {
					animType = BannerAnimType.TOP_SLIDE;
				} else if (_bannerAnimType == BannerAnimType.BOTTOM_SLIDE.getValue()) {
					animType = BannerAnimType.BOTTOM_SLIDE;
				} else if (_bannerAnimType == BannerAnimType.CIRCLE.getValue()) {
					animType = BannerAnimType.CIRCLE;
				} else {
					animType = BannerAnimType.NONE;
				}

				bannerAd.setBannerAnimType(animType);
			}
		} catch (Exception e) {

		}
	}

	public static void setBannerEventCallbackListener() {
		if (bannerAd != null) {
			// Each call installs a new listener that turns banner events into calls to the native
			// methods.
			bannerAd.setBannerEventCallbackListener(new IBannerEventCallbackListener() {
				@Override
				public void OnBannerAdReceiveSuccess() {
					AdPopcornSSPCocos2dxBanner.OnBannerAdReceiveSuccess();
				}

				@Override
				public void OnBannerAdReceiveFailed(SSPErrorCode sspErrorCode) {
					// The error is split into its numeric code and message, the two values the
					// native method takes.
					AdPopcornSSPCocos2dxBanner.OnBannerAdReceiveFailed(sspErrorCode.getErrorCode(), sspErrorCode.getErrorMessage());
				}

				@Override
				public void OnBannerAdClicked() {
					AdPopcornSSPCocos2dxBanner.OnBannerAdClicked();
				}
			});
		}
	}

	/**
	 * Mediation 적용시 부가적인 설정 필요한 부분 적용
	 * @param key - key 값
	 * @param value - value 값
	 */
	public static void setMediationBooleanExtras(String key, boolean value) {
		try {
			Logger.log(Thread.currentThread(), "setMediationBooleanExtras : " + key + ", value : " + value);
			if (bannerAd != null) {
				// Each call sends a fresh map with at most one entry, since the four keys differ;
				// a null or unrecognised key sends an empty map.
				HashMap mediationExtras = new HashMap();
				// contentEquals needs an exact, case-sensitive match with the key name.
				if (key != null && key.contentEquals("CAULY_DYNAMIC_RELOAD_INTERVAL")) {
					mediationExtras.put("CAULY_DYNAMIC_RELOAD_INTERVAL", value);
				}
				if (key != null && key.contentEquals("MOPUB_AUTO_REFRESH_ENABLED")) {
					mediationExtras.put("MOPUB_AUTO_REFRESH_ENABLED", value);
				}
				if (key != null && key.contentEquals("CAULY_ENABLE_LOCK")) {
					mediationExtras.put("CAULY_ENABLE_LOCK", value);
				}
				if (key != null && key.contentEquals("MEZZO_IS_USED_BACKGROUND_CHECK")) {
					mediationExtras.put("MEZZO_IS_USED_BACKGROUND_CHECK", value);
				}

				bannerAd.setMediationExtras(mediationExtras);
			}
		} catch (Exception e) {

		}
	}

	public static void setMediationIntExtras(String key, int value) {
		try {
			Logger.log(Thread.currentThread(), "setMediationIntExtras : " + key + ", value : " + value);
			if (bannerAd != null) {
				// This follows the same pattern as the boolean variant: at most one recognised
				// key, with the value stored as an Integer.
				HashMap mediationExtras = new HashMap();
				if (key != null && key.contentEquals("CAULY_RELOAD_INTERVAL")) {
					mediationExtras.put("CAULY_RELOAD_INTERVAL", value);
				}
				if (key != null && key.contentEquals("CAULY_THREAD_PRIORITY")) {
					mediationExtras.put("CAULY_THREAD_PRIORITY", value);
				}
				if (key != null && key.contentEquals("MEZZO_STORE_URL")) {
					mediationExtras.put("MEZZO_STORE_URL", value);
				}
				if (key != null && key.contentEquals("MEZZO_AGE_LEVEL")) {
					mediationExtras.put("MEZZO_AGE_LEVEL", value);
				}

				bannerAd.setMediationExtras(mediationExtras);
			}
		} catch (Exception e) {

		}
	}


	/**
	* BannerAd 생성후 AdView 셋팅
	* @param _adSize BANNER_300x250 값이면 300x250 사이즈, 그 외에는 320x50 사이즈 생성
	* @param _position [0]: 디바이스 상단, 그 외: 디바이스 하단
	* */
	public static void create(int _adSize, int _position) {
		if (bannerAd != null){
			if(_adSize == AdSize.BANNER_300x250.getValue()) {
				adSize = AdSize.BANNER_300x250;
			} else {
				adSize = AdSize.BANNER_320x50;
			}

			bannerAd.setAdSize(adSize);

			// View changes are posted to the UI thread; start copies _position into the runnable's
			// field before it is queued.
			AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(new Runnable() {
				private int position;
				public Runnable start(int _position) {
					position = _position;
					return this;
				}

				@Override
				public void run() {
					LinearLayout adParentView = new LinearLayout(AdPopcornSSPCocos2dx.currentActivity);
					adParentView.setOrientation(LinearLayout.VERTICAL);

					// Position 0 puts the banner at the top and any other value puts it at the
					// bottom, centred horizontally in both cases.
					if (position == 0) {
						adParentView.setGravity(Gravity.TOP|Gravity.CENTER);
					} else {
						adParentView.setGravity(Gravity.BOTTOM|Gravity.CENTER);
					}

					// Each call adds another full-screen layout over the activity's content;
					// layouts from earlier calls stay in place.
					AdPopcornSSPCocos2dx.currentActivity.addContentView(adParentView, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT
					));

					// adSize is read when the runnable runs, not when create was called.
					if(adSize == AdSize.BANNER_320x50) {
						bannerAd.setLayoutParams(new LayoutParams(AdPopcornSSPCocos2dxBanner.dipToPixels(AdPopcornSSPCocos2dx.currentActivity, 320), LayoutParams.WRAP_CONTENT));
					} else {
						bannerAd.setLayoutParams(new LayoutParams(AdPopcornSSPCocos2dxBanner.dipToPixels(AdPopcornSSPCocos2dx.currentActivity, 300), LayoutParams.WRAP_CONTENT));
					}
					// A banner placed by an earlier create call leaves its old layout first.
					if (bannerAd.getParent() != null) {
						((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
					}
					adParentView.addView(bannerAd);
				}
			}.start(_position));
		}
	}

	/**
	* BannerAd 광고요청 loadAd 실행 시작 지점
	* */
	public static void loadAd() {
		AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(new Runnable() {
			public Runnable start() {
				return this;
			}

			@Override
			public void run() {
				// The null check runs on the UI thread, so the request is skipped if no banner
				// exists by then.
				if (bannerAd != null){
					bannerAd.loadAd();
				}
			}
		}.start());
	}

	/**
	* BannerAd 광고 중지 StopAd 실행 시작 지점
	* */
	public static void stopAd() {
		AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(new Runnable() {
			public Runnable start() {
				return this;
			}

			@Override
			public void run() {
				if (bannerAd != null){
					bannerAd.stopAd();
				}
			}
		}.start());
	}

	/**
	* BannerAd onPause 호출
	* */
	public static void onPause() {
		AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(new Runnable() {
			public Runnable start() {
				return this;
			}

			@Override
			public void run() {
				if (bannerAd != null){
					// Forwards the activity's pause to the banner; onResume below does the same
					// for resume.
					bannerAd.onPause();
				}
			}
		}.start());
	}

	/**
	* BannerAd onResume 호출
	* */
	public static void onResume() {
		AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(new Runnable() {
			public Runnable start() {
				return this;
			}

			@Override
			public void run() {
				if (bannerAd != null){
					bannerAd.onResume();
				}
			}
		}.start());
	}

	/**
	 * Converts dp to pixels using the display density and truncates to int; 300 dp at density 1.5
	 * gives 450 px.
	 */
	private static int dipToPixels(Context _context, int _dpSize) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dpSize, _context.getResources().getDisplayMetrics());
	}
}
