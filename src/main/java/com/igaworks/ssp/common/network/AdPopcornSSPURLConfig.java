/*
 * Holds the network endpoints as public static, non-final strings that other code reads whenever
 * it builds a request, plus one shared timeout value. Each field starts at its live address, and
 * setURLConfigType overwrites the whole set in one pass, either choosing dev hosts or restoring
 * the live ones. The choice is therefore global state shared by every reader in the process. A URL
 * read after the switch sees the new host, while any string copied out earlier keeps the old one,
 * so the switch belongs before requests are built. Some addresses end in "?" or carry %s
 * placeholders for callers to complete.
 */
package com.igaworks.ssp.common.network;

public class AdPopcornSSPURLConfig {

    /**
     * Single timeout value shared by every request that reads it; its unit is set by the code that
     * applies it, and since it is not final, a change at run time affects all later requests.
     */
    public static int HTTP_TIMEOUT = 5000;

    /**
     * The ad-request endpoints share one host and differ only in the last path segment, so the dev
     * branch below swaps only the host.
     */
    public static String BANNER = "https://sspi.adpopcorn.com/v2_sdk/rev1/banner";
    public static String INTERSTITIAL = "https://sspi.adpopcorn.com/v2_sdk/rev1/interstitial";
    public static String REWARD_VIDEO = "https://sspi.adpopcorn.com/v2_sdk/rev1/video";
    public static String NATIVE = "https://sspi.adpopcorn.com/v2_sdk/rev1/native";
    public static String SPLASH = "https://sspi.adpopcorn.com/v2_sdk/rev1/splash";
    public static String ONESTORE_MULTI = "https://sspi.adpopcorn.com/v2_sdk/rev1/onestore_multi";
    /**
     * Same address as INTERSTITIAL, so both kinds of request reach one endpoint; changing one
     * without the other would split them.
     */
    public static String INTERSTITIAL_VIDEO = "https://sspi.adpopcorn.com/v2_sdk/rev1/interstitial";
    /**
     * Unlike the others, this one switches by path rather than host: live ends in /live and dev in
     * /dev on the same host.
     */
    public static String SEND_CS_MESSAGE = "https://sspi-reward-cs.adpopcorn.com/live";
    public static String INIT = "https://sspi.adpopcorn.com/v2_sdk/init";

    /**
     * Resolves to the same address in both modes, and setURLConfigType reassigns it to this value
     * either way.
     */
    public static String UID_TOKEN = "https://sspapi-uid2.adpopcorn.com/token";

    // true switches every endpoint to the dev servers, false back to the live ones
    public static void setURLConfigType(boolean isDevMode){


        // Every switchable field is reassigned in both branches; a field left out of one branch
        // would keep whatever the previous call set, mixing dev and live hosts.
        if(isDevMode){

            INIT = "https://sspi-dev.adpopcorn.com/v2_sdk/init";

            BANNER = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/banner";
            INTERSTITIAL = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/interstitial";
            REWARD_VIDEO = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/video";
            NATIVE = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/native";
            SPLASH = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/splash";
            ONESTORE_MULTI = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/onestore_multi";
            INTERSTITIAL_VIDEO = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/interstitial";
            // VIDEO_MIX and MODAL are declared further down, which Java allows because static
            // fields are initialized at class load, before this method can run.
            VIDEO_MIX = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/video";
            MODAL = "https://sspi-dev.adpopcorn.com/v2_sdk/rev1/modal";

            SEND_CS_MESSAGE = "https://sspi-reward-cs.adpopcorn.com/dev";

            // The live hosts for this and POPCONTENTS_METADATA carry an explicit -prod suffix, so
            // the dev swap replaces -prod with -dev instead of inserting it as for other hosts.
            CONTENTS_AD_COMPLETE = "https://benefits-api-dev.adpopcorn.com/complete";

            REWARD_PLUS_INIT = "https://reward-plus-dev.adpopcorn.com/init-npay";

            REWARD_PLUS_JOIN = "https://reward-plus-dev.adpopcorn.com/join-npay";
            REWARD_PLUS_NOTICE = "https://reward-plus-dev.adpopcorn.com/notice?";
            REWARD_PLUS_CS = "https://reward-plus-dev.adpopcorn.com/cs?";
            REWARD_PLUS_SETTING = "https://reward-plus-dev.adpopcorn.com/settings?";

            NPAY_GET_USER = "https://ssp-reward-plus-dev.adpopcorn.com/naverpay/getuser";
            NPAY_ADD_USER = "https://ssp-reward-plus-dev.adpopcorn.com/naverpay/adduser";
            NPAY_POINT = "https://ssp-reward-plus-dev.adpopcorn.com/naverpay/point";

            // Kept as a format string whose three %s slots fill media_key, pid and adid in that
            // order, e.g. String.format(POPCONTENTS_METADATA, "k", "p", "a") ends with
            // ?media_key=k&pid=p&adid=a.
            POPCONTENTS_METADATA = "https://popcontents-api-dev.adpopcorn.com/popcontents/metadata?media_key=%s&pid=%s&adid=%s";

            REWARD_AD_PLUS_INIT_PLACEMENTS = "https://ssp-rv-plus-dev.adpopcorn.com/v2/info/placements";
            REWARD_AD_PLUS_MEDIA_SUMMARY = "https://ssp-rv-plus-dev.adpopcorn.com/v2/info/summary/media";
            REWARD_AD_PLUS_PLACEMENT_SUMMARY = "https://ssp-rv-plus-dev.adpopcorn.com/v2/info/summary/placement";
            REWARD_AD_PLUS_CLAIM_POINT_BOX = "https://ssp-rv-plus-dev.adpopcorn.com/v2/pointbox/claim";
            REWARD_AD_PLUS_REGISTER_NPAY = "https://ssp-rv-plus-dev.adpopcorn.com/v2/naverpay/register";
            REWARD_AD_PLUS_CLAIM_COMMON = "https://ssp-rv-plus-dev.adpopcorn.com/v2/claim";
            REWARD_AD_PLUS_GLOBAL_URL = "https://reward-plus-global-dev.adpopcorn.com/?";
            REWARD_AD_PLUS_GLOBAL_KR_DEFAULT_NPAY_URL = "https://reward-plus-global-dev.adpopcorn.com/kr?";
            REWARD_AD_PLUS_GLOBAL_KR_JOIN_NPAY_URL = "https://reward-plus-global-dev.adpopcorn.com/kr/join-npay?";

        }else {
            // These values match the field initializers, so passing false returns every field to
            // its load-time state even after an earlier dev switch.
            INIT = "https://sspi.adpopcorn.com/v2_sdk/init";

            BANNER = "https://sspi.adpopcorn.com/v2_sdk/rev1/banner";
            INTERSTITIAL = "https://sspi.adpopcorn.com/v2_sdk/rev1/interstitial";
            REWARD_VIDEO = "https://sspi.adpopcorn.com/v2_sdk/rev1/video";
            NATIVE = "https://sspi.adpopcorn.com/v2_sdk/rev1/native";
            SPLASH = "https://sspi.adpopcorn.com/v2_sdk/rev1/splash";
            ONESTORE_MULTI = "https://sspi.adpopcorn.com/v2_sdk/rev1/onestore_multi";
            INTERSTITIAL_VIDEO = "https://sspi.adpopcorn.com/v2_sdk/rev1/interstitial";
            VIDEO_MIX = "https://sspi.adpopcorn.com/v2_sdk/rev1/video";
            MODAL = "https://sspi.adpopcorn.com/v2_sdk/rev1/modal";

            SEND_CS_MESSAGE = "https://sspi-reward-cs.adpopcorn.com/live";

            CONTENTS_AD_COMPLETE = "https://benefits-api-prod.adpopcorn.com/complete";

            REWARD_PLUS_INIT = "https://reward-plus.adpopcorn.com/init-npay";

            REWARD_PLUS_JOIN = "https://reward-plus.adpopcorn.com/join-npay";
            REWARD_PLUS_NOTICE = "https://reward-plus.adpopcorn.com/notice?";
            REWARD_PLUS_CS = "https://reward-plus.adpopcorn.com/cs?";
            REWARD_PLUS_SETTING = "https://reward-plus.adpopcorn.com/settings?";

            NPAY_GET_USER = "https://ssp-reward-plus.adpopcorn.com/naverpay/getuser";
            NPAY_ADD_USER = "https://ssp-reward-plus.adpopcorn.com/naverpay/adduser";
            NPAY_POINT = "https://ssp-reward-plus.adpopcorn.com/naverpay/point";

            POPCONTENTS_METADATA = "https://popcontents-api-prod.adpopcorn.com/popcontents/metadata?media_key=%s&pid=%s&adid=%s";

            REWARD_AD_PLUS_INIT_PLACEMENTS = "https://ssp-rv-plus.adpopcorn.com/v2/info/placements";
            REWARD_AD_PLUS_MEDIA_SUMMARY = "https://ssp-rv-plus.adpopcorn.com/v2/info/summary/media";
            REWARD_AD_PLUS_PLACEMENT_SUMMARY = "https://ssp-rv-plus.adpopcorn.com/v2/info/summary/placement";
            REWARD_AD_PLUS_CLAIM_POINT_BOX = "https://ssp-rv-plus.adpopcorn.com/v2/pointbox/claim";
            REWARD_AD_PLUS_REGISTER_NPAY = "https://ssp-rv-plus.adpopcorn.com/v2/naverpay/register";
            REWARD_AD_PLUS_CLAIM_COMMON = "https://ssp-rv-plus.adpopcorn.com/v2/claim";
            REWARD_AD_PLUS_GLOBAL_URL = "https://reward-plus-global.adpopcorn.com/?";
            REWARD_AD_PLUS_GLOBAL_KR_DEFAULT_NPAY_URL = "https://reward-plus-global.adpopcorn.com/kr?";
            REWARD_AD_PLUS_GLOBAL_KR_JOIN_NPAY_URL = "https://reward-plus-global.adpopcorn.com/kr/join-npay?";
        }

        // Placed after the if/else so it is assigned whatever the mode.
        UID_TOKEN = "https://sspapi-uid2.adpopcorn.com/token";

    }


    /**
     * These initializers run when the class loads, before any call to setURLConfigType can happen,
     * so their position below the method never lets them override a dev switch.
     */
    public static String CONTENTS_AD_COMPLETE = "https://benefits-api-prod.adpopcorn.com/complete";

    public static String REWARD_PLUS_INIT = "https://reward-plus.adpopcorn.com/init-npay";
    public static String REWARD_PLUS_JOIN = "https://reward-plus.adpopcorn.com/join-npay";
    /**
     * Addresses ending in "?" expect the caller to append query parameters directly, without
     * adding the separator itself.
     */
    public static String REWARD_PLUS_NOTICE = "https://reward-plus.adpopcorn.com/notice?";
    public static String REWARD_PLUS_CS = "https://reward-plus.adpopcorn.com/cs?";
    public static String REWARD_PLUS_SETTING = "https://reward-plus.adpopcorn.com/settings?";

    public static String NPAY_GET_USER = "https://ssp-reward-plus.adpopcorn.com/naverpay/getuser";
    public static String NPAY_ADD_USER = "https://ssp-reward-plus.adpopcorn.com/naverpay/adduser";
    public static String NPAY_POINT = "https://ssp-reward-plus.adpopcorn.com/naverpay/point";

    public static String POPCONTENTS_METADATA = "https://popcontents-api-prod.adpopcorn.com/popcontents/metadata?media_key=%s&pid=%s&adid=%s";

    public static String MODAL = "https://sspi.adpopcorn.com/v2_sdk/rev1/modal";

    /**
     * Same address as REWARD_VIDEO, and both move together in each branch of setURLConfigType.
     */
    public static String VIDEO_MIX = "https://sspi.adpopcorn.com/v2_sdk/rev1/video";

    /**
     * The reward-ad-plus endpoints share one host under a /v2 path prefix; dev mode moves them all
     * to the ssp-rv-plus-dev host.
     */
    public static String REWARD_AD_PLUS_INIT_PLACEMENTS = "https://ssp-rv-plus.adpopcorn.com/v2/info/placements";
    public static String REWARD_AD_PLUS_MEDIA_SUMMARY = "https://ssp-rv-plus.adpopcorn.com/v2/info/summary/media";
    public static String REWARD_AD_PLUS_PLACEMENT_SUMMARY = "https://ssp-rv-plus.adpopcorn.com/v2/info/summary/placement";
    public static String REWARD_AD_PLUS_CLAIM_POINT_BOX = "https://ssp-rv-plus.adpopcorn.com/v2/pointbox/claim";
    public static String REWARD_AD_PLUS_REGISTER_NPAY = "https://ssp-rv-plus.adpopcorn.com/v2/naverpay/register";
    public static String REWARD_AD_PLUS_CLAIM_COMMON = "https://ssp-rv-plus.adpopcorn.com/v2/claim";

    /**
     * The global reward-plus addresses end in "?" like the REWARD_PLUS pages above, with the KR
     * variants adding a /kr path before the query.
     */
    public static String REWARD_AD_PLUS_GLOBAL_URL = "https://reward-plus-global.adpopcorn.com/?";
    public static String REWARD_AD_PLUS_GLOBAL_KR_DEFAULT_NPAY_URL = "https://reward-plus-global.adpopcorn.com/kr?";
    public static String REWARD_AD_PLUS_GLOBAL_KR_JOIN_NPAY_URL = "https://reward-plus-global.adpopcorn.com/kr/join-npay?";
}
