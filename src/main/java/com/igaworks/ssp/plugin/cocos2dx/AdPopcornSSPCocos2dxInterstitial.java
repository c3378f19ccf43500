/*
 * Connects one shared interstitial ad object to native code. The native side calls these static
 * methods to create the ad on the current activity, configure it and request load and show. The
 * listener registered here forwards each ad event back through the native methods declared in this
 * class. createInstance must run first, because every setter and action is skipped while the field
 * is null. Calling createInstance again replaces the object, so the placement id, listener and
 * extras set on the old object are not carried over. Load and show are posted to the UI thread,
 * and the custom-extras setters turn plain key/value pairs into the values passed to the ad.
 */
package com.igaworks.ssp.plugin.cocos2dx;

import android.view.Gravity;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.util.logging.Logger;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialEventCallbackListener;

import java.util.HashMap;

public class AdPopcornSSPCocos2dxInterstitial {

    /**
     * Shared by all static methods in this class; it is null until createInstance runs.
     */
    private static AdPopcornSSPInterstitialAd interstitialAd;

    /**
     * Implemented on the native side and invoked only from the listener registered below.
     */
    public static native void OnInterstitialLoaded();

    public static native void OnInterstitialOpened();

    public static native void OnInterstitialReceiveFailed(int errorCode, String errorMessage);

    public static native void OnInterstitialClosed(int leavingCode);

    public static native void OnInterstitialOpenFailed(int errorCode, String errorMessage);

    public static native void OnInterstitialClicked();

    public static void createInstance() {
        interstitialAd = new AdPopcornSSPInterstitialAd(AdPopcornSSPCocos2dx.currentActivity);
    }

    public static void setPlacementId(String placementId) {
        if (interstitialAd != null) {
            interstitialAd.setPlacementId(placementId);
        }
    }

    /**
     * Binds the listener to the current ad object, so call it after createInstance and again after
     * any later createInstance. Each event is forwarded unchanged, except that an SSPErrorCode is
     * split into its code number and message for the native call.
     */
    public static void setInterstitialEventCallbackListener() {
        if (interstitialAd != null) {
            interstitialAd.setInterstitialEventCallbackListener(new IInterstitialEventCallbackListener() {
                @Override
                public void OnInterstitialLoaded() {
                    AdPopcornSSPCocos2dxInterstitial.OnInterstitialLoaded();
                }

                @Override
                public void OnInterstitialOpened() {
                    AdPopcornSSPCocos2dxInterstitial.OnInterstitialOpened();
                }

                @Override
                public void OnInterstitialReceiveFailed(SSPErrorCode code) {
                    AdPopcornSSPCocos2dxInterstitial.OnInterstitialReceiveFailed(code.getErrorCode(), code.getErrorMessage());
                }

                @Override
                public void OnInterstitialClosed(int leavingCode) {
                    AdPopcornSSPCocos2dxInterstitial.OnInterstitialClosed(leavingCode);
                }

                @Override
                public void OnInterstitialOpenFailed(SSPErrorCode code) {
                    AdPopcornSSPCocos2dxInterstitial.OnInterstitialOpenFailed(code.getErrorCode(), code.getErrorMessage());
                }

                @Override
                public void OnInterstitialClicked() {
                    AdPopcornSSPCocos2dxInterstitial.OnInterstitialClicked();
                }
            });
        }
    }

    @Deprecated
    public static void setIsEndingInterstitial(boolean isEndingInterstitial) {
        if (interstitialAd != null) {
            interstitialAd.setIsEndingInterstitial(isEndingInterstitial);
        }
    }

    @Deprecated
    public static void setEndingMessage(String endingMessage) {
        if (interstitialAd != null) {
            interstitialAd.setEndingMessage(endingMessage);
        }
    }

    /**
     * Posts the load to the UI thread and returns at once. The synchronized lock covers only the
     * posting, not the load, and the null check runs when the task executes, so it sees whichever
     * ad object exists at that moment.
     */
    public static synchronized void loadAd() {
        AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(
                new Runnable() {

                    // Only returns this anonymous instance so it can be passed inline to
                    // runOnUiThread; it starts no thread.
                    public Runnable start() {
                        return this;
                    }

                    @Override
                    public void run() {
                        if (interstitialAd != null) {
                            interstitialAd.loadAd();
                        }

                    }
                }.start()
        );
    }

    /**
     * Uses the same posting pattern as loadAd, with the null check made on the UI thread when the
     * task runs.
     */
    public static synchronized void showAd() {
        AdPopcornSSPCocos2dx.currentActivity.runOnUiThread(
                new Runnable() {

                    public Runnable start() {
                        return this;
                    }

                    @Override
                    public void run() {
                        if (interstitialAd != null) {
                            interstitialAd.showAd();
                        }

                    }
                }.start()
        );
    }

    /**
     * Each call builds a fresh map holding at most one entry. Only the keys hideCloseBtn and
     * isEndingAd are copied, so any other key, or a null key, passes an empty map. Exceptions are
     * swallowed, which leaves the log line as the only trace of a failed call.
     */
    public static void setCustomBooleanExtras(String key, boolean value) {
        try {
            Logger.log(Thread.currentThread(), "setBooleanCustomExtras : " + key + ", value : " + value);
            if (interstitialAd != null) {
                HashMap extra = new HashMap<>();
                if (key != null && key.contentEquals("hideCloseBtn")) {
                    extra.put("hideCloseBtn", value);
                }
                if (key != null && key.contentEquals("isEndingAd")) {
                    extra.put("isEndingAd", value);
                }
                interstitialAd.setCustomExtras(extra);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Color keys are parsed with hexStringToInt, so a null value throws inside the try, and
     * setCustomExtras is then never called. endingText is passed through as given, and unknown
     * keys give an empty map.
     */
    public static void setCustomStringExtras(String key, String value) {
        try {
            Logger.log(Thread.currentThread(), "setStringCustomExtras : " + key + ", value : " + value);
            if (interstitialAd != null) {
                HashMap extra = new HashMap<>();
                int color;
                if (key != null && key.contentEquals("backgroundColor")) {
                    color = hexStringToInt(value);
                    extra.put("backgroundColor", color);
                }
                if (key != null && key.contentEquals("endingTextColor")) {
                    color = hexStringToInt(value);
                    extra.put("endingTextColor", color);
                }
                if (key != null && key.contentEquals("endingText")) {
                    extra.put("endingText", value);
                }
                interstitialAd.setCustomExtras(extra);
            }
        } catch (Exception e) {

        }
    }

    public static void setCustomIntExtras(String key, int value) {
        try {
            Logger.log(Thread.currentThread(), "setIntCustomExtras : " + key + ", value : " + value);
            if (interstitialAd != null) {
                HashMap extra = new HashMap<>();
                if (key != null && key.contentEquals("endingTextSize")) {
                    extra.put("endingTextSize", value);
                }
                // Maps the plugin's alignment code onto Gravity: 0 gives LEFT, 1 gives CENTER, and
                // any other value, including negatives, gives RIGHT.
                if (key != null && key.contentEquals("endingTextGravity")) {
                    if (value == 0) {
                        value = Gravity.LEFT;
                    } else if (value == 1) {
                        value = Gravity.CENTER;
                    } else {
                        value = Gravity.RIGHT;
                    }
                    extra.put("endingTextGravity", value);
                }
                interstitialAd.setCustomExtras(extra);
            }
        } catch (Exception e) {

        }
    }

    // Parses a hex string from its last digit upward, four bits per digit.
    private static int hexStringToInt(String hex) {

        int decVal = 0;
        String hexVal = hex.toUpperCase();

        // Digit i from the right lands at bit 4*i. For example, "#FF0000" places 0xFF at bits 16
        // to 23, and '#' counts as 0, so the result is 16711680. Eight digits fill all 32 bits,
        // and a leading digit of 8 or more makes the int negative.
        for (int i = 0; i < hexVal.length(); i++) {

            char hexChar = hexVal.charAt(hexVal.length() - i - 1);
            decVal |= (hexDigitValue(hexChar) & 0xf) << i * 4;
        }

        return decVal;
    }

    /**
     * Matches upper-case letters only, which is why the caller upper-cases the string first. Any
     * other character yields 0 rather than an error.
     */
    private static byte hexDigitValue(char c) {
        switch (c) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'A':
                return 10;
            case 'B':
                return 11;
            case 'C':
                return 12;
            case 'D':
                return 13;
            case 'E':
                return 14;
            case 'F':
                return 15;
        }
        return 0;
    }
}
