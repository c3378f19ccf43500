/*
 * Keeps at most one loaded ad. loadAd stores the ad when SSPAdLoader answers, and showAd takes it,
 * builds a full-screen dialog in code around a FitWidthImageView, and counts the impression. The
 * look comes from the extras map, with ints read through intExtra and the deprecated ending
 * setters used as a fallback. Both close paths end in closed, which reports CLOSE_BUTTON or
 * BACK_KEY.
 */
package com.igaworks.ssp.part.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.ssp.R;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.SSPAdLoader;
import com.igaworks.ssp.common.model.SSPAdData;
import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialEventCallbackListener;
import com.igaworks.ssp.part.interstitial.view.FitWidthImageView;

import java.util.HashMap;

/**
 * A full-screen image ad: loadAd fetches one ad with its image, showAd shows it once in a dialog
 * over the Activity the ad was made with.
 */
public class AdPopcornSSPInterstitialAd {
    /** Leaving codes of OnInterstitialClosed. */
    public static final int CLOSE_BUTTON = 0;
    public static final int BACK_KEY = 1;

    /**
     * Shown on an ending ad when neither endingText nor setEndingMessage supplied a text.
     */
    private static final String DEFAULT_ENDING_TEXT = "Thank you for playing.";

    private final Context context;
    /**
     * Merged across setCustomExtras calls; a later call overwrites keys but never removes earlier
     * ones.
     */
    private final HashMap<String, Object> extras = new HashMap<>();
    private String placementId;
    private IInterstitialEventCallbackListener listener;
    private boolean isEndingInterstitial;
    private String endingMessage;
    private SSPAdData ad;

    public AdPopcornSSPInterstitialAd(Context context) {
        this.context = context;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setInterstitialEventCallbackListener(IInterstitialEventCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Adds to the extras set so far: hideCloseBtn, isEndingAd (Boolean), backgroundColor,
     * endingTextColor (colour int), endingText, endingTextSize (sp), endingTextGravity (Gravity).
     */
    public void setCustomExtras(HashMap<String, Object> extras) {
        this.extras.putAll(extras);
    }

    @Deprecated
    public void setIsEndingInterstitial(boolean isEndingInterstitial) {
        this.isEndingInterstitial = isEndingInterstitial;
    }

    @Deprecated
    public void setEndingMessage(String endingMessage) {
        this.endingMessage = endingMessage;
    }

    public void loadAd() {
        SSPAdLoader.load("Interstitial", AdPopcornSSPURLConfig.INTERSTITIAL, null, placementId, null, "image",
                new SSPAdLoader.Listener() {
                    @Override
                    public void onLoaded(SSPAdData data) {
                        // A new load replaces an ad that has not been shown yet.
                        ad = data;
                        if (listener != null) {
                            listener.OnInterstitialLoaded();
                        }
                    }

                    @Override
                    public void onFailed(SSPErrorCode error) {
                        // A failed load leaves a previously loaded ad in place.
                        if (listener != null) {
                            listener.OnInterstitialReceiveFailed(error);
                        }
                    }
                });
    }

    /**
     * Shows the loaded ad once; a further show needs another load.
     */
    public void showAd() {
        // Fails with AD_NOT_LOADED both when no ad is loaded and when the object was built with a
        // non-Activity context, since the dialog needs an Activity window.
        if (ad == null || !(context instanceof Activity)) {
            if (listener != null) {
                listener.OnInterstitialOpenFailed(new SSPErrorCode(SSPErrorCode.AD_NOT_LOADED));
            }
            return;
        }
        final SSPAdData shown = ad;
        // Cleared before the view is built, so a second showAd fails until loadAd succeeds again.
        ad = null;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        // Colour ints come from extras; a value of another type, such as a Long, falls back to
        // black.
        root.setBackgroundColor(intExtra("backgroundColor", Color.BLACK));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FitWidthImageView image = new FitWidthImageView(context);
        image.setImageBitmap(shown.imageBitmap);
        image.setOnClickListener(v -> {
            shown.click(context);
            if (listener != null) {
                listener.OnInterstitialClicked();
            }
        });
        // A height of 0 with weight 1 lets the image take all the height left after the ending
        // text.
        column.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (isEndingInterstitial || Boolean.TRUE.equals(extras.get("isEndingAd"))) {
            final TextView text = new TextView(context);
            Object endingText = extras.get("endingText");
            // endingText is cast to String, so it must be one. Precedence is the extra, then
            // setEndingMessage, then the default.
            text.setText(endingText != null ? (String) endingText : endingMessage != null ? endingMessage : DEFAULT_ENDING_TEXT);
            text.setTextColor(intExtra("endingTextColor", Color.WHITE));
            // The size is read as sp; for example, 20 gives 20 sp, and a missing value gives 16.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, intExtra("endingTextSize", 16));
            text.setGravity(intExtra("endingTextGravity", Gravity.CENTER));
            column.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Whenever the image reports its size, the text is given the image width so that it
            // lines up under it. The check skips re-layout for an unchanged width, and the post
            // runs requestLayout later on the text's thread.
            image.setImageViewSizeListner((imageWidth, imageHeight) -> {
                if (text.getLayoutParams().width != imageWidth) {
                    text.getLayoutParams().width = imageWidth;
                    text.post(text::requestLayout);
                }
            });
        }

        // The close button is shown unless hideCloseBtn is Boolean true.
        if (!Boolean.TRUE.equals(extras.get("hideCloseBtn"))) {
            Button close = new Button(context);
            close.setText(R.string.ssp_close);
            // dismiss does not fire the cancel listener, so a button close reports CLOSE_BUTTON
            // only once.
            close.setOnClickListener(v -> {
                dialog.dismiss();
                closed(CLOSE_BUTTON);
            });
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // A cancel, as from the back key, reports BACK_KEY.
        dialog.setOnCancelListener(d -> closed(BACK_KEY));
        dialog.setContentView(root);
        dialog.show();
        // The impression is counted after the dialog is shown and before OnInterstitialOpened.
        shown.trackImpression();
        if (listener != null) {
            listener.OnInterstitialOpened();
        }
    }

    /**
     * Returns the extra only if it is an Integer; null or any other type gives the default.
     */
    private int intExtra(String key, int otherwise) {
        Object value = extras.get(key);
        return value instanceof Integer ? (Integer) value : otherwise;
    }

    private void closed(int leavingCode) {
        if (listener != null) {
            listener.OnInterstitialClosed(leavingCode);
        }
    }
}
