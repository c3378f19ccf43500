/*
 * Drives one banner's life on the main thread. loadAd asks SSPAdLoader for an image ad, show swaps
 * it in with the chosen entry animation and counts the impression, and scheduleRefresh posts the
 * next loadAd on the handler. A refresh is pending only while an ad is shown, the refresh time is
 * positive and the banner is not paused. Each load, pause and stop first removes the pending
 * refresh, and so does scheduleRefresh, so at most one is queued. The stops counter makes loadAd's
 * callbacks drop answers that arrive after stopAd.
 */
package com.igaworks.ssp.part.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.BannerAnimType;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.SSPAdLoader;
import com.igaworks.ssp.common.model.SSPAdData;
import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

import java.util.HashMap;

/**
 * A banner: loads an image ad for its placement and size, shows it, and while an ad is shown loads
 * a new one every refresh time (seconds; 0 or less: never) until onPause or stopAd.
 */
public class AdPopcornSSPBannerAd extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending refresh.
     */
    private final Runnable refresh = this::loadAd;
    private AdSize adSize = AdSize.BANNER_320x50;
    private String placementId;
    /**
     * Seconds between reloads; 60 unless set.
     */
    private int refreshTime = 60;
    private boolean autoBgColor, paused;
    private BannerAnimType animType = BannerAnimType.NONE;
    private IBannerEventCallbackListener listener;
    private HashMap<String, Object> mediationExtras;
    private SSPAdData shownAd;
    // stopAd counts up, so the answer of a load started before it is dropped
    private int stops;

    public AdPopcornSSPBannerAd(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRefreshTime(int seconds) {
        refreshTime = seconds;
    }

    public void setAutoBgColor(boolean autoBgColor) {
        this.autoBgColor = autoBgColor;
    }

    public void setBannerAnimType(BannerAnimType animType) {
        this.animType = animType;
    }

    public void setBannerEventCallbackListener(IBannerEventCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Kept for mediation networks; this build has none, so the extras are only stored.
     */
    public void setMediationExtras(HashMap<String, Object> mediationExtras) {
        this.mediationExtras = mediationExtras;
    }

    public void loadAd() {
        // Cancels a pending refresh so that a manual load does not overlap a timed one.
        handler.removeCallbacks(refresh);
        // Snapshot of stops. If stopAd runs before the answer arrives, the counts differ and the
        // answer is dropped without any callback.
        final int stop = stops;
        SSPAdLoader.load("Banner", AdPopcornSSPURLConfig.BANNER, null, placementId,
                adSize == AdSize.BANNER_300x250 ? "300x250" : "320x50", "image", new SSPAdLoader.Listener() {
                    @Override
                    public void onLoaded(SSPAdData ad) {
                        if (stop == stops) {
                            show(ad);
                            // Called after show, because scheduleRefresh needs shownAd to be set.
                            scheduleRefresh();
                            if (listener != null) {
                                listener.OnBannerAdReceiveSuccess();
                            }
                        }
                    }

                    @Override
                    public void onFailed(SSPErrorCode error) {
                        if (stop == stops) {
                            // A failed load keeps the previous ad, if any, on screen and retries
                            // after the refresh time. With nothing shown yet, no retry is
                            // scheduled.
                            scheduleRefresh();
                            if (listener != null) {
                                listener.OnBannerAdReceiveFailed(error);
                            }
                        }
                    }
                });
    }

    public void stopAd() {
        // Invalidates the snapshot of every load still in flight.
        stops++;
        handler.removeCallbacks(refresh);
        removeAllViews();
        // Clearing shownAd also stops onResume from scheduling a refresh until a new ad is shown.
        shownAd = null;
    }

    public void onPause() {
        // The shown ad stays on screen; only the timer is cancelled.
        paused = true;
        handler.removeCallbacks(refresh);
    }

    public void onResume() {
        paused = false;
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        // For example, refreshTime 30 with an ad shown and the banner not paused posts loadAd
        // 30000 ms later; the 1000L keeps the product a long.
        if (shownAd != null && refreshTime > 0 && !paused) {
            handler.postDelayed(refresh, refreshTime * 1000L);
        }
    }

    private void show(final SSPAdData ad) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setImageBitmap(ad.imageBitmap);
        image.setOnClickListener(v -> {
            ad.click(getContext());
            if (listener != null) {
                listener.OnBannerAdClicked();
            }
        });
        // The new image replaces any previous ad view in one step.
        removeAllViews();
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (autoBgColor) {
            // The background takes the colour of the image's top-left pixel.
            setBackgroundColor(ad.imageBitmap.getPixel(0, 0));
        }
        animateIn(image);
        // Set only after the view is in place, so a refresh is scheduled only for an ad that is
        // shown.
        shownAd = ad;
        ad.trackImpression();
    }

    private void animateIn(ImageView view) {
        Animation animation;
        switch (animType) {
            case FADE_IN:
                animation = new AlphaAnimation(0f, 1f);
                break;
            case SLIDE_LEFT:
            case SLIDE_RIGHT:
            case TOP_SLIDE:
            case BOTTOM_SLIDE:
                // Slides start one view width or height off the given side and end in place. For
                // example, SLIDE_LEFT moves x from -1 to 0 of the view's width, and TOP_SLIDE
                // moves y from -1 to 0 of its height.
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, animType == BannerAnimType.SLIDE_LEFT ? -1f : animType == BannerAnimType.SLIDE_RIGHT ? 1f : 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, animType == BannerAnimType.TOP_SLIDE ? -1f : animType == BannerAnimType.BOTTOM_SLIDE ? 1f : 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                break;
            case CIRCLE:
                // A circular reveal needs an attached view. It grows from the image's centre to
                // half its diagonal; for example, a 320x50 image goes from radius 0 to about 162
                // px.
                if (view.isAttachedToWindow()) {
                    int width = view.getDrawable().getIntrinsicWidth(), height = view.getDrawable().getIntrinsicHeight();
                    ViewAnimationUtils.createCircularReveal(view, width / 2, height / 2, 0f,
                            (float) Math.hypot(width, height) / 2).setDuration(500).start();
                    return;
                }
                // Before the view is attached, the circle falls back to a scale from the centre.
                animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            // NONE shows the image without animation.
            default:
                return;
        }
        animation.setDuration(500);
        view.startAnimation(animation);
    }
}
