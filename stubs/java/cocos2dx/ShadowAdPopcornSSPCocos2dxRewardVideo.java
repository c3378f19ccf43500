/*
 * Stand-in for a Cocos2d-x game's native side of AdPopcornSSPCocos2dxRewardVideo (not the real
 * game): a Robolectric shadow of the bridge's native methods, handing each call to Cocos2dxNative.
 */
package cocos2dx;

import com.igaworks.ssp.plugin.cocos2dx.AdPopcornSSPCocos2dxRewardVideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdPopcornSSPCocos2dxRewardVideo.class)
public class ShadowAdPopcornSSPCocos2dxRewardVideo {
    @Implementation
    protected static void OnRewardVideoAdLoaded() {
        Cocos2dxNative.record("OnRewardVideoAdLoaded");
    }

    @Implementation
    protected static void OnRewardVideoAdLoadFailed(int errorCode, String errorMessage) {
        Cocos2dxNative.record("OnRewardVideoAdLoadFailed", errorCode, errorMessage);
    }

    @Implementation
    protected static void OnRewardVideoAdOpened() {
        Cocos2dxNative.record("OnRewardVideoAdOpened");
    }

    @Implementation
    protected static void OnRewardVideoAdOpenFalied() {
        Cocos2dxNative.record("OnRewardVideoAdOpenFalied");
    }

    @Implementation
    protected static void OnRewardVideoAdClosed() {
        Cocos2dxNative.record("OnRewardVideoAdClosed");
    }

    @Implementation
    protected static void OnRewardVideoPlayCompleted(int networkNo, boolean completed) {
        // No C++ code runs here; the call is only recorded as a string, so network 0 with
        // completed true reads "OnRewardVideoPlayCompleted(0, true)" in Cocos2dxNative.calls().
        Cocos2dxNative.record("OnRewardVideoPlayCompleted", networkNo, completed);
    }

    @Implementation
    protected static void OnRewardVideoAdClicked() {
        Cocos2dxNative.record("OnRewardVideoAdClicked");
    }
}
