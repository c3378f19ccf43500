/*
 * Stand-in for the MoPub mediation SDK (not the real MoPub SDK): only what the partner adapters in
 * part/partner/mopub use, written from those callers.
 */
package com.mopub.nativeads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NativeImageHelper {
    /**
     * Fetches and decodes the URL's image off the main thread, then sets it on the view on the main
     * thread. No URL or no view: nothing is loaded.
     */
    public static void loadImageView(final String url, final ImageView imageView) {
        if (url == null || imageView == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    System.out.println("[mopub] image not loaded: " + url + ": " + e);
                }
            }
        }).start();
    }
}
