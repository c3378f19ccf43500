/*
 * Wraps one loaded SSPAdData and hands its display fields to the host app through getters (main
 * image, icon, title, description, call to action, privacy policy URL, landing URL); each getter
 * reads the wrapped ad when called.
 */
package com.igaworks.ssp.part.nativead;

import com.igaworks.ssp.common.model.SSPAdData;

/**
 * The parts of a loaded native ad that the host app shows.
 */
public class SSPNativeAdData {
    private final SSPAdData ad;

    /**
     * Package-private, so only code in this package, such as SSPNativeAd after a successful load,
     * builds one.
     */
    SSPNativeAdData(SSPAdData ad) {
        this.ad = ad;
    }

    public String getMainImageUrl() {
        return ad.image;
    }

    public String getIconImageUrl() {
        return ad.icon;
    }

    public String getTitle() {
        return ad.title;
    }

    public String getDescription() {
        return ad.description;
    }

    public String getCallToAction() {
        return ad.cta;
    }

    public String getPrivacyPolicyUrl() {
        return ad.privacy;
    }

    public String getLandingUrl() {
        return ad.landing;
    }
}
