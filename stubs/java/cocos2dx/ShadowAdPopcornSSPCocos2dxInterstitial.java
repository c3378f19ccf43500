/*
 * Stand-in for a Cocos2d-x game's native (C++) side of the interstitial bridge (not the real game):
 * a Robolectric shadow of AdPopcornSSPCocos2dxInterstitial's native methods, handing each call to
 * Cocos2dxNative.
 */
package cocos2dx;

import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dxInterstitial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdPopcornSSPCocos2dxInterstitial.class)
public class ShadowAdPopcornSSPCocos2dxInterstitial {
    @Implementation
    protected static void OnInterstitialLoaded() {
        Cocos2dxNative.record("OnInterstitialLoaded");
    }

    @Implementation
    protected static void OnInterstitialOpened() {
        Cocos2dxNative.record("OnInterstitialOpened");
    }

    @Implementation
    protected static void OnInterstitialReceiveFailed(int errorCode, String errorMessage) {
        Cocos2dxNative.record("OnInterstitialReceiveFailed", errorCode, errorMessage);
    }

    @Implementation
    protected static void OnInterstitialClosed(int leavingCode) {
        Cocos2dxNative.record("OnInterstitialClosed", leavingCode);
    }

    @Implementation
    protected static void OnInterstitialOpenFailed(int errorCode, String errorMessage) {
        Cocos2dxNative.record("OnInterstitialOpenFailed", errorCode, errorMessage);
    }

    @Implementation
    protected static void OnInterstitialClicked() {
        Cocos2dxNative.record("OnInterstitialClicked");
    }
}
