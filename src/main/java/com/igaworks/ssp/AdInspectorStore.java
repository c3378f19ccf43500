package com.igaworks.ssp;

import com.igaworks.ssp.common.AdPopcornSSPUpdateLog;
import com.igaworks.ssp.debug.AdInspectorActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What the Ad Inspector (debug/AdInspectorActivity) shows: one AdUnitLog per ad type and placement
 * with its request logs, recorded by every ad load (common/SSPAdLoader) and by the reward video,
 * and the networks the SDK serves ads from. Used on the main thread; the open inspector is
 * refreshed on every change.
 */
public class AdInspectorStore {
    private static final AdInspectorStore INSTANCE = new AdInspectorStore();

    private final List<AdUnitLog> adUnitLogs = new ArrayList<>();
    private WeakReference<AdInspectorActivity> inspector = new WeakReference<>(null);

    public static AdInspectorStore getInstance() {
        return INSTANCE;
    }

    /**
     * The ad units, the newest first (a copy).
     */
    public List<AdUnitLog> getAdUnitLogs() {
        return new ArrayList<>(adUnitLogs);
    }

    public int getLogCount() {
        return adUnitLogs.size();
    }

    public void clearLogs() {
        adUnitLogs.clear();
        changed();
    }

    /**
     * This build mediates no other network: the SDK's own network only, ready once INIT succeeded.
     */
    public List<AdapterInfo> getAdapterInfos() {
        return Collections.singletonList(new AdapterInfo("SSP", AdPopcornSSPUpdateLog.SDK_VERSION_NUM,
                AdPopcornSSPUpdateLog.SDK_VERSION_NUM,
                AdPopcornSSP.isInitialized(null) ? AdapterInfo.State.READY : AdapterInfo.State.NOT_READY));
    }

    /**
     * One ad load's outcome: error null is a fill; requested false means it was refused before any
     * request (GDPR consent off, no placement id).
     */
    public void recordLoad(String adUnitName, String appKey, String placementId, boolean requested, SSPErrorCode error) {
        String time = now();
        AdUnitLog unit = find(adUnitName, appKey, placementId);
        if (error == null) {
            unit.setLastLoad(time, FillStatus.FILL);
            unit.getRequestLogs().add(new RequestLog("Fill", "Ad request", time, null));
        } else {
            boolean noFill = requested && error.getErrorCode() == SSPErrorCode.NO_AD;
            unit.setLastLoad(time, !requested ? FillStatus.NO_AD : noFill ? FillStatus.NO_FILL : FillStatus.ERROR);
            unit.getRequestLogs().add(new RequestLog(noFill ? "No Fill" : "Error",
                    requested ? "Ad request" : "Not requested", time, error.getErrorCode() + " " + error.getErrorMessage()));
        }
        changed();
    }

    /**
     * The reward video calls this when a video completed and its reward is due.
     */
    public void recordRewardEvent(String placementId) {
        AdUnitLog unit = find("RewardVideo", AdPopcornSSP.getAppKey(), placementId);
        if (unit.getFillStatus() == null) {
            // Shown, so it was filled, though its load is no longer here (Clear All).
            unit.setLastLoad(now(), FillStatus.FILL);
        }
        unit.getRequestLogs().add(new RequestLog("Reward Event", "Reward video completed", now(), null));
        changed();
    }

    /**
     * The open inspector registers itself (null when it leaves the screen).
     */
    public void setInspector(AdInspectorActivity activity) {
        inspector = new WeakReference<>(activity);
    }

    private AdUnitLog find(String adUnitName, String appKey, String placementId) {
        for (AdUnitLog unit : adUnitLogs) {
            if (unit.getAdUnitName().equals(adUnitName) && String.valueOf(placementId).equals(String.valueOf(unit.getPlacementId()))) {
                return unit;
            }
        }
        AdUnitLog unit = new AdUnitLog(adUnitName, appKey, placementId);
        adUnitLogs.add(0, unit);
        return unit;
    }

    private void changed() {
        AdInspectorActivity activity = inspector.get();
        if (activity != null) {
            activity.refreshAdUnitsData();
        }
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }
}
