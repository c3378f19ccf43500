package com.igaworks.ssp;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad unit (placement) in the Ad Inspector: its ad type, app key and placement id, the time and
 * fill status of its last load, and its request logs. The inspector keeps its open state here.
 */
public class AdUnitLog {
    private final String adUnitName;
    private final String appKey;
    private final String placementId;
    private final List<RequestLog> requestLogs = new ArrayList<>();
    private String time;
    private FillStatus fillStatus;
    private boolean expanded;

    AdUnitLog(String adUnitName, String appKey, String placementId) {
        this.adUnitName = adUnitName;
        this.appKey = appKey;
        this.placementId = placementId;
    }

    void setLastLoad(String time, FillStatus fillStatus) {
        this.time = time;
        this.fillStatus = fillStatus;
    }

    public String getTime() {
        return time;
    }

    public String getAdUnitName() {
        return adUnitName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPlacementId() {
        return placementId;
    }

    public FillStatus getFillStatus() {
        return fillStatus;
    }

    public List<RequestLog> getRequestLogs() {
        return requestLogs;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
