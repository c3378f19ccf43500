/*
 * Connects one shared reward video ad object to native code in the same way as the interstitial
 * bridge. createInstance builds the ad on the current activity, the setters configure it, and
 * loadAd and showAd post their work to the UI thread. Each ad event is sent to the matching native
 * method, and a load failure's SSPErrorCode is split into its code and message. Calls made before
 * createInstance are skipped while the field is null.
 */
package com.igaworks.ssp.plugin.cocos2dx;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPCocos2dxRewardVideo {
    /**
     * Implemented on the native side and invoked only from the listener registered below.
     */
    public static native void OnRewardVideoAdLoaded();

    public static native void OnRewardVideoAdLoadFailed(int errorCode, String errorMessage);

    public static native void OnRewardVideoAdOpened();

    public static native void OnRewardVideoAdOpenFalied();

    public static native void OnRewardVideoAdClosed();

    public static native void OnRewardVideoPlayCompleted(int networkNo, boolean completed);

    public static native void OnRewardVideoAdClicked();

    /**
     * Replaced by each createInstance, which leaves behind the placement id and listener set on
     * the previous object.
     */
    private static AdPopcornSSPRewardVideoAd rewardVideoAd;

    public static void createInstance() {
        rewardVideoAd = new AdPopcornSSPRewardVideoAd(AdPopcornSSPCocos2dx.currentActivity);
    }

    public static void setPlacementId(String placementId) {
        if (rewardVideoAd != null) {
            rewardVideoAd.setPlacementId(placementId);
        }
    }

    /**
     * Registers the reward video listener on the current object, so it must run after
     * createInstance.
     */
    public static void setInterstitialEventCallbackListener() {
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                @Override
                public void OnRewardVideoAdLoaded() {
                    AdPopcornSSPCocos2dxRewardVideo.OnRewardVideoAdLoaded();
                }

                @Override
                public void OnRewardVideoAdLoadFailed(SSPErrorCode code) {
                    AdPopcornSSPCocos2dxRewardVideo.OnRewardVideoAdLoadFailed(code.getErrorCode(), code.getErrorMessage());
                }

                @Override
                public void OnRewardVideoAdOpened() {
                    AdPopcornSSPCocos2dxRewardVideo.OnRewardVideoAdOpened();
                }

                // Unlike load failure, the open-failed event carries no error code or message to
                // the native side.
                @Override
                public void OnRewardVideoAdOpenFalied() {
                    AdPopcornSSPCocos2dxRewardVideo.OnRewardVideoAdOpenFalied();
                }

                @Override
                public void OnRewardVideoAdClosed() {
                    AdPopcornSSPCocos2dxRewardVideo.OnRewardVideoAdClosed();
                }

                @Override
                public void OnRewardVideoPlayCompleted(int networkNo, boolean completed) {
                    AdPopcornSSPCocos2dxRewardVideo.OnRewardVideoPlayCompleted(networkNo, completed);
                }

                @Override
                public void OnRewardVideoAdClicked() {
                    AdPopcornSSPCocos2dxRewardVideo.OnRewardVideoAdClicked();
                }
            });
        }
    }

    /**
     * Any exception thrown while posting, such as one from a null currentActivity, is caught and
     * dropped, so the load quietly does not happen. The lock covers only the posting, not the load
     * itself.
     */
    public static synchronized void loadAd() {
        try {
            AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(
                    new Runnable() {

                        // Only returns this anonymous instance so it can be passed inline; it
                        // starts no thread.
                        public Runnable start() {
                            return this;
                        }

                        @Override
                        public void run() {
                            if (rewardVideoAd != null) {
                                rewardVideoAd.loadAd();
                            }

                        }
                    }.start()
            );
        } catch (Exception ex) {

        }
    }

    /**
     * Uses the same posting pattern as loadAd, with the null check made on the UI thread when the
     * task runs.
     */
    public static synchronized void showAd() {
        try {
            AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(
                    new Runnable() {

                        public Runnable start() {
                            return this;
                        }

                        @Override
                        public void run() {
                            if (rewardVideoAd != null) {
                                rewardVideoAd.showAd();
                            }

                        }
                    }.start()
            );
        } catch (Exception ex) {

        }
    }
}
