package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK: the properties of a loaded ad. The stand-in's ads have
 * none.
 */
public final class AdProperties {

    AdProperties() {
    }
}
