package com.igaworks.ssp.common;

/**
 * The SDK's version: SDK_VERSION joins its numbers with "a", SDK_VERSION_NUM with dots.
 */
public class AdPopcornSSPUpdateLog {
    public static final String SDK_VERSION = "3a5a2";
    public static final String SDK_VERSION_NUM = SDK_VERSION.replace("a", ".");
}
