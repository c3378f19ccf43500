package com.igaworks.ssp;

/**
 * The outcome of an ad unit's last load, as the Ad Inspector shows it: an ad (FILL), no ad from the
 * server (NO_FILL), another failure (ERROR), or refused before any request (NO_AD).
 */
public enum FillStatus {
    FILL, NO_FILL, ERROR, NO_AD
}
