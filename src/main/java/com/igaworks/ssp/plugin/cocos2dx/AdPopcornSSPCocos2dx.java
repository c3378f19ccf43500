package com.igaworks.ssp.plugin.cocos2dx;

import android.app.Activity;

import com.igaworks.ssp.AdPopcornSSP;

/**
 * Static entry points for the game engine. currentActivity is shared with
 * AdPopcornSSPCocos2dxBanner.
 */
public class AdPopcornSSPCocos2dx {
	public static final String TAG = "IgawSSPCocos2dxPlugin";
	public static Activity currentActivity;

	/**
	* AdPOPcornSSP_Cocos2dx 게임 시작지점에서 초기화
	* @param _cocos2dxActivity 최상위 MainActivity
	* */
	public static void init(Activity _cocos2dxActivity) {
		// This must run before any banner call, because the banner methods use currentActivity
		// without a null check.
		currentActivity = _cocos2dxActivity;
		AdPopcornSSP.init(currentActivity);
	}

	/**
	* 위치정보 설정
	* @param _latitude 위도
	* @param _longitude 경도
	* */
	public static void setLocation(double _latitude, double _longitude) {
		AdPopcornSSP.setLocation(_latitude, _longitude);
	}

	/**
	 * GDPR 배너/전면광고 사용여부 결정
	 * @param _available
	 */
	public static void gdprConsentAvailable(boolean _available) {
		AdPopcornSSP.gdprConsentAvailable(_available);
	}

	/**
	* SSP Moudule 종료
	* */
	public static void destroy(){
		AdPopcornSSP.destroy();
	}
}
