package com.igaworks.ssp;

/**
 * One outcome of an ad unit in the Ad Inspector: its status ("Fill", "No Fill", "Error",
 * "Reward Event"), a title, a subtitle and, for failures, the detail (code and message).
 */
public class RequestLog {
    private final String status;
    private final String title;
    private final String subtitle;
    private final String detail;

    public RequestLog(String status, String title, String subtitle, String detail) {
        this.status = status;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }
}
