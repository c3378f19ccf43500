/*
 * Holds one ad network's name, SDK version, adapter version and readiness as fixed values set once
 * in the constructor, so the Adapter tab reads values that never change afterwards.
 */
package com.igaworks.ssp;

/**
 * A network the SDK serves ads from, as the Ad Inspector's Adapter tab shows it.
 */
public class AdapterInfo {
    /**
     * Only two states: a network is either ready to serve or it is not.
     */
    public enum State {
        READY, NOT_READY
    }

    private final String name;
    private final String sdkVersion;
    private final String adapterVersion;
    private final State status;

    public AdapterInfo(String name, String sdkVersion, String adapterVersion, State status) {
        this.name = name;
        this.sdkVersion = sdkVersion;
        this.adapterVersion = adapterVersion;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAdapterVersion() {
        return adapterVersion;
    }

    public State getStatus() {
        return status;
    }
}
