package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: any ad, as its listener callbacks name it.
 */
public interface Ad {

    String getPlacementId();
}
