/*
 * Wraps every HTTP access. get builds a URL-encoded query, reads the body through read, and turns
 * it into a JSONObject or an SSPException carrying an SSPErrorCode. getBitmap decodes an image
 * through the same reader, and hit fires a tracking URL and ignores the answer. Blocking calls run
 * on the shared cached pool behind inBackground, and onMain posts results to the main looper.
 * Failures of get and getBitmap surface as SSPException rather than IOException or JSONException.
 */
package com.igaworks.ssp.common.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.common.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one request path of the SDK: GETs to the URLs of AdPopcornSSPURLConfig, answered with a JSON
 * object whose error_code is 1 on success. Blocking calls run in the background; results go back on
 * the main looper.
 */
public class SSPRequest {
    /**
     * A cached pool starts a thread per concurrent task and reuses idle ones, so loads and
     * tracking hits do not queue behind each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    /**
     * Carries the SSPErrorCode so callers can pass the code on; the exception message is that
     * code's readable text.
     */
    public static class SSPException extends Exception {
        public final SSPErrorCode errorCode;

        public SSPException(int code) {
            super(new SSPErrorCode(code).getErrorMessage());
            errorCode = new SSPErrorCode(code);
        }
    }

    public static void inBackground(Runnable work) {
        BACKGROUND.execute(work);
    }

    public static void onMain(Runnable work) {
        // A new Handler per call is enough, since it only posts; the work runs after the current
        // main-thread task.
        new Handler(Looper.getMainLooper()).post(work);
    }

    /**
     * Blocking: sends the parameters as a query string and returns the answer of a successful
     * request, or throws with the error's code.
     */
    public static JSONObject get(String url, Map<String, String> params) throws SSPException {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values are skipped, so an unset parameter is left out of the query instead
                // of being sent as "null".
                if (param.getValue() == null) {
                    continue;
                }
                // The first parameter opens with '?' and later ones with '&'. For example,
                // {app_key=k, size=320x50} gives "?app_key=k&size=320x50" in the map's iteration
                // order. Values are encoded; keys are not.
                query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, but the checked UnsupportedEncodingException still maps
            // to INTERNAL_ERROR.
            throw new SSPException(SSPErrorCode.INTERNAL_ERROR);
        }
        String body = new String(read(url + query), java.nio.charset.StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) {
            throw new SSPException(SSPErrorCode.EMPTY_RESPONSE);
        }
        try {
            JSONObject response = new JSONObject(body);
            // A missing error_code counts as SERVER_ERROR; only 1 means success.
            int errorCode = response.optInt("error_code", SSPErrorCode.SERVER_ERROR);
            if (errorCode != 1) {
                throw new SSPException(errorCode);
            }
            return response;
        } catch (JSONException e) {
            throw new SSPException(SSPErrorCode.SERVER_ERROR);
        }
    }

    /**
     * Blocking: fetches and decodes an image.
     */
    public static Bitmap getBitmap(String url) throws SSPException {
        byte[] data = read(url);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // decodeByteArray returns null for bytes that are not an image, and that case is reported
        // as SERVER_ERROR.
        if (bitmap == null) {
            throw new SSPException(SSPErrorCode.SERVER_ERROR);
        }
        return bitmap;
    }

    /**
     * Hits a tracking URL in the background; its answer is not read.
     */
    public static void hit(final String url) {
        // Null or empty tracking URLs, as on an ad without impression or click fields, are skipped
        // without starting a task.
        if (url == null || url.isEmpty()) {
            return;
        }
        inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    read(url);
                } catch (SSPException e) {
                    // A tracking failure is only logged; the caller is not told.
                    Logger.log(Thread.currentThread(), "tracking failed: " + url);
                }
            }
        });
    }

    private static byte[] read(String url) throws SSPException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(AdPopcornSSPURLConfig.HTTP_TIMEOUT);
            connection.setReadTimeout(AdPopcornSSPURLConfig.HTTP_TIMEOUT);
            // Any status other than 200 is a SERVER_ERROR, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SSPException(SSPErrorCode.SERVER_ERROR);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new SSPException(SSPErrorCode.SERVER_ERROR);
        } finally {
            // Disconnecting in finally releases the connection on success, on an error status and
            // on exceptions alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
