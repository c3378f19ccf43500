package com.igaworks.ssp.common.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.igaworks.ssp.common.network.SSPRequest;
import com.igaworks.ssp.common.util.StringUtil;
import com.igaworks.ssp.common.util.logging.Logger;

import org.json.JSONObject;

/**
 * One served ad: the "ad" object of the server's answer, holding only what its placement has, and
 * the image once it was fetched.
 */
public class SSPAdData {
    public final String image, video, landing, title, description, icon, cta, privacy, impression, click;
    public Bitmap imageBitmap;

    public SSPAdData(JSONObject ad) {
        image = text(ad, "image");
        video = text(ad, "video");
        landing = text(ad, "landing");
        title = text(ad, "title");
        description = text(ad, "description");
        icon = text(ad, "icon");
        cta = text(ad, "cta");
        privacy = text(ad, "privacy");
        impression = text(ad, "impression");
        click = text(ad, "click");
    }

    private static String text(JSONObject ad, String name) {
        return ad.isNull(name) ? null : ad.optString(name);
    }

    public void trackImpression() {
        SSPRequest.hit(impression);
    }

    /**
     * A tap: opens the landing URL in a new task and hits the click URL.
     */
    public void click(Context context) {
        if (StringUtil.isNotEmpty(landing)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landing));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.log(Thread.currentThread(), "cannot open " + landing + ": " + e);
            }
        }
        SSPRequest.hit(click);
    }
}
