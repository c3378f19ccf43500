package com.igaworks.ssp;

/**
 * A banner's size; getValue() is the int a game passes through the Cocos2d-x bridge.
 */
public enum AdSize {
    BANNER_320x50(0), BANNER_300x250(1);

    private final int value;

    AdSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
