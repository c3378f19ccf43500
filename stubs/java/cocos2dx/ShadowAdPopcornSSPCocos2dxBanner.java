/*
 * Stand-in for a Cocos2d-x game's native (C++) banner callbacks (not the real game): a Robolectric
 * shadow of AdPopcornSSPCocos2dxBanner's native methods, handing each call to Cocos2dxNative.
 */
package cocos2dx;

import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dxBanner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdPopcornSSPCocos2dxBanner.class)
public class ShadowAdPopcornSSPCocos2dxBanner {
    @Implementation
    protected static void OnBannerAdReceiveSuccess() {
        Cocos2dxNative.record("OnBannerAdReceiveSuccess");
    }

    @Implementation
    protected static void OnBannerAdReceiveFailed(int errorcode, String errorMessage) {
        Cocos2dxNative.record("OnBannerAdReceiveFailed", errorcode, errorMessage);
    }

    @Implementation
    protected static void OnBannerAdClicked() {
        Cocos2dxNative.record("OnBannerAdClicked");
    }
}
