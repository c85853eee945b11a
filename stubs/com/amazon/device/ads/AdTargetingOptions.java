package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Amazon Mobile Ads SDK: the targeting options of a load, kept as given; the
 * stand-in fetches nothing, so they pick no ad.
 */
public class AdTargetingOptions {

    final Map<String, String> advancedOptions = new HashMap<String, String>();

    public void setAdvancedOption(String key, String value) {
        advancedOptions.put(key, value);
    }
}
