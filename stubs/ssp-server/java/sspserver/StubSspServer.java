/*
 * Stand-in for the SSP ad server (not the real server): a small plain-Java HTTP server that answers
 * the SDK's wire protocol from a data folder (placements.json plus the image and video files it
 * names). It prints one line per request and counts tracking hits.
 */
package sspserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubSspServer {
    public static final int SUCCESS = 1;
    public static final int INVALID_APP_KEY = 2010;
    public static final int INVALID_PLACEMENT_ID = 2030;
    public static final int NO_AD = 5002;

    /** Which request path serves which placement type; a placement without a type is served on any. */
    private static final Map<String, String> PATH_OF_TYPE = new HashMap<>();
    static {
        PATH_OF_TYPE.put("banner", "/banner");
        PATH_OF_TYPE.put("interstitial", "/interstitial");
        PATH_OF_TYPE.put("interstitial_video", "/interstitial");
        PATH_OF_TYPE.put("reward_video", "/video");
        PATH_OF_TYPE.put("native", "/native");
    }

    private final File dataDir;
    private final JSONObject data;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Integer> trackingHits = new HashMap<>();
    private HttpServer server;

    public StubSspServer(File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "placements.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1 at a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** This server's absolute URL for a path. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Every request so far, as "path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** How often a placement's "impression" or "click" URL was hit. */
    public synchronized int trackingHits(String kind, String placementId) {
        Integer hits = trackingHits.get(kind + "/" + placementId);
        return hits == null ? 0 : hits;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        synchronized (this) {
            requests.add(path + (query == null ? "" : "?" + query));
        }
        System.out.println("[ssp-server] GET " + path + " " + params);
        try {
            if (path.startsWith("/files/")) {
                File file = new File(dataDir, path.substring("/files/".length()));
                if (!file.isFile() || !file.getParentFile().equals(dataDir)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/track/")) {
                synchronized (this) {
                    String key = path.substring("/track/".length()) + "/" + params.get("placement_id");
                    trackingHits.put(key, trackingHits(path.substring("/track/".length()), params.get("placement_id")) + 1);
                }
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                JSONObject answer = answer(path, params);
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONArray appKeys = data.getJSONArray("app_keys");
        boolean knownKey = false;
        for (int i = 0; i < appKeys.length(); i++) {
            knownKey |= appKeys.getString(i).equals(params.get("app_key"));
        }
        if (!knownKey) {
            return answer.put("error_code", INVALID_APP_KEY);
        }
        if (path.equals("/init")) {
            return answer.put("error_code", SUCCESS);
        }
        String placementId = params.get("placement_id");
        JSONObject placement = placementId == null ? null : data.getJSONObject("placements").optJSONObject(placementId);
        if (placement == null || !PATH_OF_TYPE.containsValue(path)
                || (placement.has("type") && !path.equals(PATH_OF_TYPE.get(placement.getString("type"))))) {
            return answer.put("error_code", INVALID_PLACEMENT_ID);
        }
        JSONObject ad = placement.optJSONObject("ad");
        if (ad == null) {
            return answer.put("error_code", NO_AD);
        }
        JSONObject served = new JSONObject();
        for (String field : new String[]{"image", "video", "icon"}) {
            if (ad.has(field)) {
                served.put(field, url("/files/" + ad.getString(field)));
            }
        }
        for (String field : new String[]{"landing", "title", "description", "cta", "privacy"}) {
            if (ad.has(field)) {
                served.put(field, ad.getString(field));
            }
        }
        String id = encode(placementId);
        served.put("impression", url("/track/impression?placement_id=" + id));
        served.put("click", url("/track/click?placement_id=" + id));
        return answer.put("error_code", SUCCESS).put("ad", served);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
