/*
 * Chooses and rotates banner ad networks and chains interstitial networks, driven by a key/value
 * configuration in SharedPreferences that refresh() replaces from a server on a background thread.
 * createSession draws a weighted random banner network for a session. Provider callbacks record
 * per-network counts and durations in Stats, and on a failure they post a retry among the
 * session's remaining networks to the Handler. The stats travel as URL parameters on the next
 * refresh and are then cleared. Interstitials go showInterstitial, then tryNextInterstitial, then
 * displayInterstitial, falling back through the configured list when a network fails.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.fenrenex.android.AppConfig;
import org.fenrenex.marked.MarkedLifecycle;

/** Asynchronously checks server for updated ad configuration */
public class AdManager implements Runnable, InterstitialNetworkInterface.InterstitialListener, AdProvider.AdProviderListener {
    /**
     * When non-null, forcedInterstitialNetwork replaces the configured interstitial list and
     * forcedNetwork replaces the banner list; both are null here, so the configuration decides.
     */
    private static final String forcedInterstitialNetwork = null;
    private static final String forcedNetwork = null;

    /**
     * Per-network counters in three slots, used by the callbacks below as 0 = ad loaded, 1 = ad
     * failed and 2 = ad clicked. Each slot holds a count and a summed duration in milliseconds,
     * persisted together as one string under "<networkId>.stats".
     */
    static class Stats {
        private final String networkId;
        private final int[] counts;
        private final long[] durations;
        
        public Stats(String networkId) {
            this.networkId = networkId;
            this.counts = new int[3];
            this.durations = new long[3];
        }
        
        public String getNetworkId() {
            return networkId;
        }
        
        /**
         * Only queues the key removal on the caller's editor, which the caller must commit; the
         * in-memory counters are zeroed at once.
         */
        public void clear(SharedPreferences.Editor editor) {
            editor.remove(networkId + ".stats");
            for (int i = 0; i < 3; i++) {
                counts[i] = 0;
                durations[i] = 0;
            }
        }
        
        /**
         * Restores the counters written by save(); with no stored string they stay at zero.
         */
        public void load(SharedPreferences prefs) {
            for (int i = 0; i < 3; i++) {
                String s = prefs.getString(networkId + ".stats", null);
                if ( s != null) {
                    parse(s);
                }
            }
        }
        
        /**
         * Uses commit(), which writes synchronously, so each recorded event is stored before
         * record returns.
         */
        private void save(SharedPreferences prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(networkId + ".stats", toString());
            editor.commit();
        }
        
        /**
         * Reverses toString(): the text must split into exactly three comma parts, otherwise
         * nothing changes and false is returned. Each part is "<count>x<duration>"; a part whose
         * 'x' is missing or comes first is skipped and leaves its slot unchanged. A number that
         * fails to parse is printed and yields false, but slots parsed before it keep their new
         * values. Example: "2x1500,1x300,0x0" sets counts {2,1,0} and durations {1500,300,0}.
         */
        public boolean parse(String s) {
            String[] parts = s.split(",");
            boolean result = false;
            if ( parts.length == 3 ) {
                try {
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        int p = part.indexOf('x');
                        if ( p > 0 ) {
                            String countText = part.substring(0, p);
                            String durationText = part.substring(p+1);
                            counts[i] = Integer.parseInt(countText);
                            durations[i] = Long.parseLong(durationText);
                        }
                    }
                    result = true;
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        
        /**
         * Produces the form parse() reads, e.g. counts {2,1,0} with durations {1500,300,0} give
         * "2x1500,1x300,0x0".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                if (i != 0) {
                    sb.append(',');
                }
                sb.append(counts[i]).append('x').append(durations[i]);
            }
            return sb.toString();
        }
        
        /**
         * Synchronized so that buildUrl, which locks the same object on the refresh thread, never
         * reads or clears the counters halfway through an update. index must be 0, 1 or 2; any
         * other value throws ArrayIndexOutOfBoundsException.
         */
        public synchronized void record(SharedPreferences prefs, int index, long duration) {
            counts[index] += 1;
            durations[index] += duration;
            save(prefs);
        }

        public int getCount(int index) {
            return counts[index];
        }
    }
    
    public static void log(String string) {
        Log.i("G4A/AD", string);
    }

    /**
     * Shared by all instances; each constructor replaces it with a new Random.
     */
    private static Random random = new Random();

    /**
     * Holds both the downloaded configuration, with every value stored as a string, and this
     * manager's own state: the install id, the interstitial counters and the per-network stats.
     */
    private final SharedPreferences prefs;

    private final Map<String, AdProvider> networks;

    private final Map<String, Stats> stats;

    /**
     * Loaded-ad counts per placement id, kept only in memory, so they start from zero with each
     * new AdManager; createSession compares them with the "<network>.max" cap.
     */
    private final Map<String, Integer> impressions;

    private final AdProvider defaultNetwork;

    private final String defaultPublisherId;

    private final String baseUrl;

    private final AdFormat format;

    private final Handler handler;

    private long installId;

    private final String variant;
    
    private final String platform;

    /**
     * Both this time and interstitialsShown change in memory in displayInterstitial and reach
     * prefs only when run() writes them back after replacing the configuration.
     */
    private long lastInterstitialTime;
    
    private int interstitialsShown;

    private final Map<String, InterstitialNetworkInterface> interstitials;

    /**
     * Interstitial network names still to try, in configured order. The head is the network
     * currently loading, so onAdFailed can remove it and move on.
     */
    private final List<String> pendingInterstitials;

    private MarkedLifecycle listener;

    private Activity activity;

    /**
     * The network whose load was last started, or null when the pending list ran out without a
     * load starting.
     */
    private InterstitialNetworkInterface currentInterstitial;

    public AdManager(String baseUrl, SharedPreferences prefs, String variant, String platform, AdFormat format, AdProvider defaultNetwork, String defaultPublisherId) {
        this.baseUrl = baseUrl;
        this.prefs = prefs;
        this.variant = variant;
        this.platform = platform;
        this.defaultNetwork = defaultNetwork;
        this.defaultPublisherId = defaultPublisherId;
        this.format = format;
        this.networks = new HashMap<String, AdProvider>();
        this.stats = new HashMap<String, Stats>();
        this.impressions = new HashMap<String, Integer>();
        this.interstitials = new HashMap<String, InterstitialNetworkInterface>();
        this.pendingInterstitials = new ArrayList<String>();
        // Read before resetIfExpired, which compares the current time against it.
        this.lastInterstitialTime = prefs.getLong("lastInterstitial", 0);
        this.interstitialsShown = prefs.getInt("interstitialsShown", 0);
        resetIfExpired();
        this.installId = prefs.getLong("id", -1);
        // The default -1 stands for no stored id. The new id is the current time in milliseconds
        // and is written back below, so later starts keep it.
        if (installId == -1) {
            // new installation
            installId = System.currentTimeMillis();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("id", installId);
        editor.commit();
        random = new Random();
        // A no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one; posted failure handling and onEleData run there.
        this.handler = new Handler();
        // Registering the default network here means the fallback in getPublisherId and the
        // configuration seeded by run() refer to a registered provider.
        registerNetwork(defaultNetwork);
    }

    public void setListener(MarkedLifecycle listener) {
        this.listener = listener;
    }

    /**
     * Only the count is cleared; lastInterstitialTime is kept, so the minimum-interval check still
     * uses it. With lastInterstitialTime at 0, as on a first start, the count is reset.
     */
    private void resetIfExpired() {
        // no interstitial within 6 hours => reset the count of shown interstitials
        if (System.currentTimeMillis() - lastInterstitialTime > 6 * 3600000L) {
            interstitialsShown = 0;
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("interstitialsShown");
            editor.commit();
        }
    }

    public AdFormat getBannerFormat() {
        return format;
    }
    
    /**
     * Keyed by placement id: a second provider with the same id replaces the first and reloads its
     * stats from prefs. Each registered provider gets a Stats entry, which recordStat relies on
     * when that provider's callbacks arrive.
     */
    public void registerNetwork(AdProvider adInterface) {
        final String placementId = adInterface.getPlacementId();
        networks.put(placementId, adInterface);
        Stats netStats = new Stats(placementId);
        netStats.load(prefs);
        stats.put(placementId, netStats);
        adInterface.setListener(this);
    }

    /**
     * Interstitial networks are kept apart from the banner networks and keyed by their id.
     */
    public void registerNetwork(InterstitialNetworkInterface adInterface) {
        final String placementId = adInterface.getId();
        interstitials.put(placementId, adInterface);
        // The network's callbacks come back to this manager's onAdFailed, onAdOpened and
        // onAdClosed.
        adInterface.setListener(this);
    }

    // download configuration from server
    public void refresh() {
        // Each call starts a new thread running run(), so the download never blocks the caller.
        new Thread(this).start();
    }
    
    /**
     * Builds the candidates from the comma-separated "networks" setting. A name is dropped when
     * its impression cap is reached, when no provider is registered under it, or when
     * getPublisherId finds no id. The session gets parallel provider and weight lists plus their
     * sum, and selectBanner starts the first request right away.
     */
    public AdSession createSession(Activity activity, ViewGroup container, String adMobId) {
        String defaultNetworks = getSetting("networks", "");
        if ( AppConfig.testMode ) {
            defaultNetworks = "dummy";
        }
        String networksString = forcedNetwork != null ? forcedNetwork : defaultNetworks;

        List<AdProvider> selectedNetworks = new ArrayList<AdProvider>();
        List<Integer> selectedWeights = new ArrayList<Integer>();
        String[] adNetworkNames = networksString.split(",");
        int selectedTotalWeight = 0;
        for (String adNetworkName : adNetworkNames) {
            // Settings are parsed with Integer.parseInt, so a non-numeric weight or max throws
            // NumberFormatException out of createSession.
            int weight = Integer.parseInt(getSetting(adNetworkName + ".weight", "0"));
            int impr = getImpressions(adNetworkName);
            if ( weight > 0 ) {
                // Positive weights are rounded down to a power of two. For fewer than 32
                // impressions the shift term is 0, so weight 100 becomes 64 and weight 48 becomes
                // 32.
                weight = Math.max(impr >> impr, Integer.highestOneBit(weight));
            }
            // A max of 0, the default, means no cap; otherwise the network is left out once this
            // manager has counted that many loads for it.
            int maxImpr = Integer.parseInt(getSetting(adNetworkName + ".max", "0"));
            if(maxImpr > 0 && impr >= maxImpr){
                log("dropping network because max impression reached: " + adNetworkName);
                continue;
            }
            if ( adNetworkName.equals(forcedNetwork) ) {
                weight = 1000;
            }
            AdProvider ni = networks.get(adNetworkName);
            if ( ni != null ) {
                if ( getPublisherId(ni) != null ) {
                    selectedNetworks.add(ni);
                    selectedWeights.add(weight);
                    selectedTotalWeight += weight;
                } else {
                    log("dropping network because no publisher id found: " + adNetworkName);
                }
            } else {
                log("dropping network because no interface registered: " + adNetworkName);
            }
        }
        
        AdSession session = new AdSession(activity, container, format, prefs, adMobId, 
                selectedNetworks, selectedWeights, selectedTotalWeight);
        selectBanner(session, prefs);
        return session;
    }
    
    /**
     * Does nothing when no provider has been set on the session.
     */
    public void destroySession(AdSession session) {
        AdProvider adProvider = session.getProvider();
        if ( adProvider != null ) {
            adProvider.destroyView(session);
        }
    }
    
    /**
     * Picks a provider with probability weight/total: roll is drawn from 0 to total-1, and the
     * weights are subtracted until it goes negative. Example: weights [64, 32], total 96, roll 70:
     * 70-64 = 6, then 6-32 = -26, so the second provider is chosen. If that provider yields no
     * view or throws, roll stays negative and the loop tries the following providers in list
     * order; zero-weight entries are reached only this way. If every attempt fails, no view or
     * provider is set.
     */
    private void selectBanner(final AdSession session, SharedPreferences prefs) {
        // Cleared so that onAdFailed accepts one failure for this new attempt.
        session.setDone(false);
        // A total of 0 means no candidates, or only zero-weight ones, remain; no request is made.
        if (session.getTotalWeight() == 0) {
            System.err.println("warning: no ads to show");
            return;
        }
        int roll = random.nextInt(session.getTotalWeight());
        List<AdProvider> providers = session.getProviders();
        List<Integer> weights = session.getWeights();
        for (int i = 0; i < providers.size(); i++) {
            int w = weights.get(i);
            roll -= w;
            if (roll < 0) {
                final AdProvider adProvider = providers.get(i);
                View adView = null;
                String publisherId = getPublisherId(adProvider);
                
                if ( publisherId != null ) {
                    try {
                        // The container is emptied before each attempt, so it holds only the new
                        // provider's view.
                        session.getContainer().removeAllViews();
                        adView = adProvider.createView(session, publisherId);
                        if ( adView != null ) {
                            // i is an int, so both calls use List.remove(int) and drop by index.
                            // The chosen provider leaves the session's lists, so a later failure
                            // draws only among the rest.
                            providers.remove(i);
                            weights.remove(i);
                            session.setView(adView);
                            session.setProvider(adProvider);
                            // remove weight from total
                            session.setTotalWeight(session.getTotalWeight() - w);
                            // Start time for the durations recorded in onAdLoaded and onAdFailed.
                            session.setRequestTime(System.currentTimeMillis());
                            return;
                        } else {
                            log("could create adView for ad network: " + adProvider.getPlacementId());
                        }
                    } catch(Throwable t) {
                        t.printStackTrace();
                        log("exception creating adView for ad network: " + adProvider.getPlacementId() + ", message: " + t.getMessage());
                    }
                }
            }
        }
    }

    /**
     * A "hardcoded" value left after the default-network fallback becomes the empty string. So
     * "hardcoded" on another network gives "", which still counts as present, while a missing id
     * there gives null and createSession drops the network.
     */
    private String getPublisherId(final AdProvider adProvider) {
        String publisherId = getSetting(adProvider.getPlacementId() + ".id", null);
        
        if ( publisherId == null || publisherId.equals("") || publisherId.equals("hardcoded")) {
        	// no usable publisher id configured: the default network falls back to the default publisher id
            if (adProvider.getPlacementId().equals(defaultNetwork.getPlacementId())) {
                publisherId = defaultPublisherId;
            }
        }
        if ( "hardcoded".equals(publisherId) ) {
            publisherId = "";
        }
        return publisherId;
    }

    private String getSetting(String key, String defaultValue) {
        return lookupSetting(prefs, variant, platform, key, defaultValue);
    }

    /**
     * Returns the first value found among key.variant.platform, key.variant, key.platform and key,
     * otherwise defaultValue. Example with variant "v" and platform "p": key "networks" is tried
     * as "networks.v.p", then "networks.v", then "networks.p", then "networks".
     */
    public static String lookupSetting(SharedPreferences prefs, String variant, String platform, String key, String defaultValue) {
        String result = defaultValue;
        String value = prefs.getString(key + "."+ variant + "." + platform, null);
        if (value != null) {
            result = value;
        } else {
                        
            value = prefs.getString(key + "." + variant, null);
            if (value != null) {
                result = value;
            } else {
                value = prefs.getString(key + "." + platform, null);
                if (value != null) {
                    result = value;
                } else {
                    value = prefs.getString(key, null);
                    if ( value != null ) {
                        result = value;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs on the thread started by refresh(). buildUrl runs first and clears the stats it puts
     * into the URL, so a failed request loses those counts.
     */
    public void run() {
        try {
            URL url = new URL(buildUrl());
            // openConnection does not contact the server yet; the request happens in
            // getInputStream below.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // With no stored configuration, seeds one that shows only the default network at
            // weight 100 and keeps the install id and interstitial counters; this stays in effect
            // if the download fails.
            String networks = prefs.getString("networks", null);
            if (networks == null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                String p = defaultNetwork.getPlacementId();
                editor.putString("networks", p);
                editor.putString(p + ".weight", "100");
                editor.putLong("lastInterstitial", lastInterstitialTime);
                editor.putInt("interstitialsShown", interstitialsShown);
                editor.putLong("id", installId);
                editor.commit();
            }
            try {
                Properties properties = new Properties();
                properties.load(new BufferedInputStream(connection.getInputStream()));
                SharedPreferences.Editor editor = prefs.edit();
                // On commit, clear() is applied before this editor's puts. Only the downloaded
                // keys and the three values restored below remain, so stored "<id>.stats" entries
                // are removed unless they were downloaded.
                editor.clear();
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    String key = String.valueOf(entry.getKey());
                    editor.putString(key, String.valueOf(entry.getValue()));
                    if (key.equals("eledata")) {
                        // Posted to the Handler, so onEleData runs on the thread that created this
                        // manager rather than on this download thread.
                        handler.post(new Runnable() {
                            public void run() {
                                onEleData();
                            }
                        });
                    }
                }
                // Restored after clear() so the install id and interstitial counters survive the
                // replacement; this is also where displayInterstitial's in-memory counters get
                // saved.
                editor.putLong("lastInterstitial", lastInterstitialTime);
                editor.putInt("interstitialsShown", interstitialsShown);
                editor.putLong("id", installId);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            // A bad base URL is rethrown unchecked and ends this thread; network and read errors
            // are only logged.
            throw new RuntimeException(e);
        } catch (IOException e) {
            log("error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // posted to the handler when the downloaded configuration contains "eledata"
    private void onEleData() {
    }

    /**
     * For each network with at least one load or failure, appends
     * "&i=<installId>&stats.<networkId>=<stats>", so the id repeats per network; clicks alone
     * trigger no send. Each appended Stats is cleared under its lock, and all removals are
     * committed once. Example: network "n" holding "2x1500,1x300,0x0" adds
     * "&i=<id>&stats.n=2x1500,1x300,0x0".
     */
    private String buildUrl() {
        StringBuilder sb = new StringBuilder(baseUrl);
        SharedPreferences.Editor editor = prefs.edit();
        for (Stats stat : stats.values()) {
            synchronized (stat) {
                if (stat.getCount(0) != 0 || stat.getCount(1) != 0 ) {
                    sb.append("&i=").append(installId);
                    sb.append("&stats.").append(stat.getNetworkId()).append('=').append(stat.toString());
                    stat.clear(editor);
                }
            }
        }
        editor.commit();
        return sb.toString();
    }

    private int getImpressions(String adNetworkName) {
        Integer i = impressions.get(adNetworkName);
        if ( i == null ) {
            i = 0;
        }
        return i;
    }
    
    /**
     * Callbacks from a provider that is no longer the session's current one are ignored. Slot 0
     * records the time from request to load, and the impression count feeds the max cap in
     * createSession.
     */
    public void onAdLoaded(AdProvider provider, AdSession session) {
        if (provider == session.getProvider()) {
            session.setLoadedTime(System.currentTimeMillis());
            recordStat(provider, 0, System.currentTimeMillis()-session.getRequestTime());
            String placementId = provider.getPlacementId();
            impressions.put(placementId, getImpressions(placementId) + 1);
        }
    }
    
    public void onAdClicked(AdProvider provider, AdSession session) {
        if (provider == session.getProvider()) {
            // time is measured on click
            long now = System.currentTimeMillis();
            // Slot 2 records the time since the session's loaded time, set in onAdLoaded.
            recordStat(provider, 2, now - session.getLoadedTime());
        }
    }
    
    /**
     * Handles only the first failure per attempt, and only from the session's current provider:
     * setDone(true) blocks repeats until selectBanner starts a new attempt. The stat, the
     * failed-network entry and the retry run on the Handler's thread, and the retry picks among
     * the providers still left in the session.
     */
    public void onAdFailed(final AdProvider provider, final AdSession session, final String error){
        if (session.isDone()) {
            return;
        }
        if (provider != session.getProvider()) {
            // wrong network
            return;
        }
        
        session.setDone(true);
        
        handler.post(new Runnable() {
            public void run() {
                recordStat(provider, 1, System.currentTimeMillis()-session.getRequestTime());
                Map<String, String> params = new HashMap<String, String>();
                params.put("reason", error);
                session.getFailedNetworks().add(provider.getPlacementId());
                selectBanner(session, prefs);
            }
        });
    }
    
    private void recordStat(AdProvider provider, int index, long duration) {
        // Only registerNetwork creates Stats entries, so an unregistered placement id here gives a
        // NullPointerException.
        stats.get(provider.getPlacementId()).record(prefs, index, duration);
    }
    
    public boolean isEnabled()
	{
		return false;
	}
	
	/**
	 * Keeps the activity, so displayInterstitial has one before the first showInterstitial.
	 */
	public void prepare(Activity activity)
	{
		this.activity = activity;
	}
    
    /**
     * Starts a load only; displayInterstitial shows the ad once it is ready. Nothing happens when
     * AppConfig.shouldShowBanner refuses, when the cap is reached, before the minimum interval has
     * passed, or while an ad is loading or ready. These settings are read straight from prefs,
     * without getSetting's variant and platform lookup.
     */
    public void showInterstitial(Activity activity) {
        this.activity = activity;
        if (!AppConfig.shouldShowBanner(activity)) {
            return;
        }

        resetIfExpired();

        // The default cap of 0 means no interstitial loads until the configuration sets
        // max-interstitials.
        int maxInterstitials = Integer.parseInt(prefs.getString("max-interstitials", "0"));
        if(interstitialsShown < maxInterstitials){
            // The default is 3*60*1000 = 180000 ms, three minutes.
            int minInterval = Integer.parseInt(prefs.getString("min-interstitial-interval", String.valueOf(3*60*1000)));
            // don't show if minInterval ms hasnt passed yet
            if (System.currentTimeMillis() - lastInterstitialTime < minInterval) {
                return;
            } else {
                // A load in progress or an ad waiting to be shown is kept rather than replaced.
                if (currentInterstitial != null) {
                    InterstitialNetworkInterface.Status status = currentInterstitial.getStatus();
                    if (status == InterstitialNetworkInterface.Status.LOADING
                            || status == InterstitialNetworkInterface.Status.READY) {
                        return;
                    }
                }
                pendingInterstitials.clear();
                if (forcedInterstitialNetwork != null) {
                    pendingInterstitials.add(forcedInterstitialNetwork);
                } else {
                    // Names are tried in this order; names without a registered network are
                    // dropped by tryNextInterstitial.
                    String networksString = prefs
                            .getString("interstitial-networks", "");
                    String[] adNetworkNames = networksString.split(",");
                    for (String name : adNetworkNames) {
                        pendingInterstitials.add(name);
                    }
                }
                tryNextInterstitial();
            }
        }
    }

    /**
     * Walks the pending list from its head. A name with no registered network or no "<name>.id"
     * setting, or whose load throws, is removed and the next is tried. The loop stops when a load
     * starts, leaving that name at the head and in currentInterstitial, or when the list is empty,
     * leaving currentInterstitial null. Example: ["a", "b"] with "a" unregistered removes "a" and
     * starts "b".
     */
    private void tryNextInterstitial() {
        while (!pendingInterstitials.isEmpty()) {
            String adNetworkName = pendingInterstitials.get(0);
            currentInterstitial = interstitials.get(adNetworkName);
            String publisherId = null;
            if (currentInterstitial == null) {
                // remove(Object) drops the first equal entry, which here is the head.
                pendingInterstitials.remove(adNetworkName);
                continue;
            } else {
                publisherId = prefs.getString(adNetworkName + ".id", null);
                if (publisherId == null) {
                    currentInterstitial = null;
                    pendingInterstitials.remove(adNetworkName);
                    continue;
                }
            }
            try {
                currentInterstitial.load(activity, publisherId);
            } catch (Throwable t) {
                t.printStackTrace();
                currentInterstitial = null;
                pendingInterstitials.remove(adNetworkName);
            }
            if (currentInterstitial != null) {
                break;
            }
        }
    }

    /**
     * Uses the activity last given to prepare or showInterstitial. Shows only an ad whose network
     * reports READY; otherwise the call does nothing and the load stays pending.
     */
    public void displayInterstitial() {
        if (!AppConfig.shouldShowBanner(activity)) {
            return;
        }
        
        if (currentInterstitial == null) {
            return;
        }
        
        if (currentInterstitial.getStatus() == InterstitialNetworkInterface.Status.READY) {
            currentInterstitial.show();
            // Counted in memory only; prefs receive these values when run() next writes the
            // configuration, and the constructor reads them back from there.
            interstitialsShown++;
			lastInterstitialTime = System.currentTimeMillis();
		}
	}

    public void onAdFailed(final InterstitialNetworkInterface adProvider,
            String reason) {
        // The id removed below matches the pending name because registerNetwork keys interstitials
        // by that same id.
        if (currentInterstitial != adProvider) {
            // noise
            return;
        }

        // fallback to next interstitial network
        pendingInterstitials.remove(adProvider.getId());
        currentInterstitial = null;
        tryNextInterstitial();
    }

    /**
     * The MarkedLifecycle from setListener is called without a null check, so it must be set
     * before any interstitial opens or closes.
     */
    public void onAdOpened() {
        listener.pause();
    }

    public void onAdClosed() {
        listener.resume();
    }
}
