package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK: any ad, as its listener callbacks name it.
 */
public interface Ad {
}
