/*
 * A plain holder for one banner slot's state; it does no work of its own, and callers read and
 * change every field through its getters and setters. The provider and weight lists are the ones
 * handed to the constructor, not copies, so any removal made through getProviders or getWeights
 * changes both the caller's lists and what the session sees. totalWeight is stored apart from the
 * weights and changes only through setTotalWeight, so it does not follow changes to the lists on
 * its own.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One banner slot of an activity. It holds the networks still to be tried with their weights,
 * and the provider and view currently shown in the container.
 */
public class AdSession {
    private final Activity activity;

    private final ViewGroup container;

    private final AdFormat format;

    private final SharedPreferences preferences;

    /**
     * getProviders returns this same list; it must stay index-aligned with weights.
     */
    private final List<AdProvider> providers;

    private final List<Integer> weights;

    private final Collection<String> failedNetworks;

    /**
     * Holds the constructor's value until setTotalWeight is called; nothing here recomputes it
     * from the weights.
     */
    private int totalWeight;

    /**
     * Null until a caller sets a provider; view stays null until set as well.
     */
    private AdProvider provider;

    private View view;

    /**
     * False until a caller sets it.
     */
    private boolean done;

    /**
     * Both times stay zero until set, and they are in whatever unit the callers pass.
     */
    private long requestTime;

    private long loadedTime;

    /**
     * providers and weights are parallel lists; selecting a provider removes it and its weight
     * from both.
     */
    public AdSession(Activity activity, ViewGroup container, AdFormat format, SharedPreferences preferences,
            String adMobId, List<AdProvider> providers, List<Integer> weights, int totalWeight) {
        this.activity = activity;
        this.container = container;
        this.format = format;
        this.preferences = preferences;
        this.providers = providers;
        this.weights = weights;
        this.totalWeight = totalWeight;
        // An ArrayList keeps insertion order, which is what lets the failures come back in order;
        // each session starts with an empty one.
        this.failedNetworks = new ArrayList<String>();
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public AdFormat getFormat() {
        return format;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public List<AdProvider> getProviders() {
        return providers;
    }

    public List<Integer> getWeights() {
        return weights;
    }

    public int getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(int totalWeight) {
        this.totalWeight = totalWeight;
    }

    public AdProvider getProvider() {
        return provider;
    }

    public void setProvider(AdProvider provider) {
        this.provider = provider;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }

    /**
     * Placement ids of the networks that failed in this session, in order.
     */
    public Collection<String> getFailedNetworks() {
        // Returns the live collection, so callers record failures by adding to it directly.
        return failedNetworks;
    }
}
