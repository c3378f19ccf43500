/*
 * Loading goes through SSPAdLoader with the subclass's unit name and URL. The result is kept as
 * the one ad waiting to be shown. showAd takes that ad and builds a full-screen Dialog holding a
 * VideoView and a close button. It plays the video, tracks the impression and then reports the
 * open. Each event reaches the subclass through one abstract hook. Once destroy is called, all
 * later load results are dropped, and no reload is possible.
 */
package com.igaworks.ssp.part.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.igaworks.ssp.R;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.SSPAdLoader;
import com.igaworks.ssp.common.model.SSPAdData;

/**
 * What the reward video and the interstitial video share: the placement, the load, and the
 * full-screen dialog over the Activity that plays the video with a close button. A shown ad must
 * be loaded again.
 */
abstract class SSPVideoAd {
    /**
     * Kept as given; showAd works only when this is an Activity, because the dialog and its views
     * are built on it.
     */
    private final Context context;
    private String placementAppKey;
    /**
     * Package-visible so the reward subclass can record its reward event under this id.
     */
    String placementId;
    /**
     * The ad waiting to be shown. It is null before a load, while a new load runs, after a show
     * and after destroy.
     */
    private SSPAdData loadedAd;
    /**
     * The dialog now on screen, or null. It is kept so destroy can dismiss it; the dismiss
     * listener clears it.
     */
    private Dialog dialog;
    /**
     * Set once by destroy and never cleared, so a destroyed instance never reports a load again
     * and is never ready.
     */
    private boolean destroyed;

    SSPVideoAd(Context context) {
        this.context = context;
    }

    public void setPlacementAppKey(String placementAppKey) {
        this.placementAppKey = placementAppKey;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /** The ad type ("RewardVideo" or "InterstitialVideo"). */
    abstract String adUnitName();

    /** The request URL, read at each load. */
    abstract String url();

    abstract void onLoaded();

    abstract void onLoadFailed(SSPErrorCode error);

    abstract void onOpened();

    abstract void onOpenFailed();

    abstract void onClicked();

    abstract void onPlayCompleted();

    abstract void onClosed();

    /**
     * Clears the previous ad first, so isReady is false while this request runs and a failed load
     * leaves nothing to show.
     */
    public void loadAd() {
        loadedAd = null;
        SSPAdLoader.load(adUnitName(), url(), placementAppKey, placementId, null, "video", new SSPAdLoader.Listener() {
            @Override
            public void onLoaded(SSPAdData ad) {
                // A result arriving after destroy is dropped without any callback.
                if (!destroyed) {
                    loadedAd = ad;
                    // Qualified because a bare onLoaded() here would name the listener's own
                    // method and recurse into it.
                    SSPVideoAd.this.onLoaded();
                }
            }

            @Override
            public void onFailed(SSPErrorCode error) {
                if (!destroyed) {
                    onLoadFailed(error);
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    public void showAd() {
        // Fails without a dialog when no ad is loaded, after destroy, or when the instance was
        // built with a non-Activity context such as the Application.
        if (!isReady() || !(context instanceof Activity)) {
            onOpenFailed();
            return;
        }
        // The ad is copied out and the field cleared, so a second showAd before another load
        // reports onOpenFailed, and the listeners below still hold this ad.
        final SSPAdData ad = loadedAd;
        loadedAd = null;
        final Activity activity = (Activity) context;
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(activity);
        videoView.setVideoURI(Uri.parse(ad.video));
        // Fires only when playback reaches its end; closing early never reaches onPlayCompleted.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayCompleted();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to the ad with the Activity before the subclass hears of it.
                ad.click(activity);
                onClicked();
            }
        });
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText(R.string.ssp_close);
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // The close button and the back key both dismiss the dialog.
        final Dialog shown = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        shown.setContentView(layout);
        // Every dismissal reports onClosed: the close button, the back key and destroy's dismiss
        // all pass through here.
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                onClosed();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        // Stored before show so that a destroy during the show can still find and dismiss it.
        dialog = shown;
        shown.show();
        videoView.start();
        // The impression is tracked only after the dialog is shown and playback has started, and
        // onOpened follows it.
        ad.trackImpression();
        onOpened();
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        // destroy does not call onClosed itself; dismissing an open dialog fires the dismiss
        // listener, which does.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
