/*
 * Sends app-view and event hits to Google Analytics through two trackers. One takes its tracking
 * id from the "ga_trackingId" resource; the other uses a fixed id, and its hits carry the game
 * name. init must run before the other methods, since they use the trackers it creates. Each
 * method first checks isEnabled and does nothing in an emulator or in test mode.
 */
package org.fenrenex.android.analytics;

import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.fenrenex.android.AppConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.support.ResourceHelper;

public class Analytics
{
    static String appName;

    private static Tracker fixedTracker;
    private static Tracker configuredTracker;
    
    private static boolean isEnabled()
    {
        return !AppConfig.isEmulator() && !AppConfig.testMode;
    }
    
    public static void init(GameApplication application)
    {
        if (isEnabled())
        {
            appName = application.getGameName();
            GoogleAnalytics analytics = GoogleAnalytics.a(application);
            ResourceHelper helper = new ResourceHelper(application);

            // setup configured one
            String trackingId = helper.getString("ga_trackingId");
            configuredTracker = analytics.a(trackingId);

            configuredTracker.a(true);
            configuredTracker.a("start");
            // The startup hit carries edition, store and device brand under indexes 2, 3 and 4;
            // the fixed tracker's hit below also puts the game name under index 1.
            configuredTracker.a(new HitBuilders.AppViewBuilder()
                    .a(2, AppConfig.getEdition())
                    .a(3, AppConfig.getStore())
                    .a(4, Build.BRAND)
                    .a());

            // setup fixed one
            fixedTracker = analytics.a("UA-00000000-0");
            fixedTracker.a(true);
            // The screen name includes the game name, so a game named Foo sends "start-Foo".
            fixedTracker.a("start-" + appName);
            fixedTracker.a(new HitBuilders.AppViewBuilder()
                    .a(1, appName)
                    .a(2, AppConfig.getEdition())
                    .a(3, AppConfig.getStore())
                    .a(4, Build.BRAND)
                    .a());
        }
    }

    public static void trackScreen(String screenName)
    {
        if (isEnabled())
        {
            configuredTracker.a(screenName);
            // Screen views go only to the configured tracker.
            configuredTracker.a(new HitBuilders.AppViewBuilder().a());
        }
    }
    
    public static void trackEvent(String category, String action, String label, Long value)
    {
        if (isEnabled())
        {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.a(category);
            builder.b(action);

            // Label and value are optional; a null leaves that field out of the event. Events go
            // only to the configured tracker.
            if (label != null)
            {
                builder.c(label);
            }

            if (value != null)
            {
                builder.a(value.longValue());
            }
            
            configuredTracker.a(builder.a());
        }
    }

    public static void trackPurchase(String label)
    {
        if (isEnabled())
        {
            // A purchase is recorded twice: once on the configured tracker with the plain label,
            // and once on the fixed tracker with the label prefixed, e.g. "Foo-coins".
            trackEvent("shop", "purchase", label, null);
            
            fixedTracker.a(new HitBuilders.EventBuilder()
                    .a("shop")
                    .b("purchase")
                    .c(appName + "-" + label)
                    .a());
        }
    }
}
