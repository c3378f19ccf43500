/*
 * Wraps an int error code and maps the known codes to fixed English messages. Any other code,
 * including one the server sends, falls back to a message built from the number.
 */
package com.igaworks.ssp;

/**
 * An error reported to a listener: a code and a readable message. Codes that the server sends
 * (its error_code) are passed on as they are.
 */
public class SSPErrorCode {
    public static final int INTERNAL_ERROR = 200;
    public static final int INVALID_APP_KEY = 2010;
    public static final int INVALID_PLACEMENT_ID = 2030;
    public static final int SERVER_ERROR = 5000;
    public static final int AD_NOT_LOADED = 5001;
    public static final int NO_AD = 5002;
    public static final int GDPR_CONSENT_UNAVAILABLE = 5008;
    public static final int EMPTY_RESPONSE = 9999;

    /**
     * Stored as passed; it is not checked against the constants above.
     */
    private final int errorCode;

    public SSPErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Looks the code up in the switch. For example, 5002 gives "No ad", while an unlisted server
     * code such as 3000 gives "Error 3000".
     */
    public String getErrorMessage() {
        switch (errorCode) {
            case INTERNAL_ERROR:
                return "Internal error";
            case INVALID_APP_KEY:
                return "Invalid app key";
            case INVALID_PLACEMENT_ID:
                return "Invalid placement id";
            case SERVER_ERROR:
                return "Server error";
            case AD_NOT_LOADED:
                return "Ad not loaded";
            case NO_AD:
                return "No ad";
            case GDPR_CONSENT_UNAVAILABLE:
                return "GDPR consent unavailable";
            case EMPTY_RESPONSE:
                return "Empty response";
            default:
                return "Error " + errorCode;
        }
    }
}
