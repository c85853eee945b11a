/*
 * Stores Play Store install-referrer parameters and the first installed version in the "install"
 * SharedPreferences file. onReceive decodes the referrer of an INSTALL_REFERRER broadcast, splits
 * it into key=value pairs, saves each as a string and sets a "fresh" flag. recordFirstVersion,
 * called separately, saves the package's version name and code the first time it finds them
 * absent. It loads the saved values into AppConfig.version and AppConfig.count on every call and
 * clears the "fresh" flag.
 */
package org.fenrenex.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.fenrenex.android.AppConfig;
import org.fenrenex.util.SoftwareVersion;

public class InstallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        handleReferrer(context, intent);
    }

    private static void handleReferrer(Context context, Intent intent)
    {
        String referrer = null;

        // Touching the extras fails when they cannot be unparcelled;
        // give up on the referrer in that case.
        try
        {
            Bundle b = intent.getExtras();
            if (b != null)
            {
                // containsKey is called only to make the bundle unparcel its extras; its result is
                // ignored.
                b.containsKey(null);
            }
        }
        catch (Exception e)
        {
            return;
        }

        referrer = intent.getStringExtra("referrer");

        // A referrer extra on any other action is discarded, and nothing is stored.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent
                .getAction()))
        {
            referrer = null;
        }
        if (referrer != null)
        {
            try
            {
                // A malformed escape such as "%zz" makes decode throw IllegalArgumentException;
                // the referrer then becomes "unknown" and is stored as that key with value "TRUE".
                referrer = URLDecoder.decode(referrer, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                referrer = "unknown";
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                referrer = "unknown";
            }
            SharedPreferences prefs = context.getSharedPreferences(
                    "install", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();

            // For "utm_source=ads&promo", utm_source is stored as "ads" and promo as "TRUE". Blank
            // parts are skipped, and a repeated key keeps its last value.
            String[] parts = referrer.split("&");
            for (String part : parts)
            {
                part = part.trim();
                if (part.length() > 0)
                {
                    int pos = part.indexOf('=');
                    String key;
                    String value;
                    // pos > 0 excludes a leading '=', so "=x" is stored whole as a key with value
                    // "TRUE". Only the first '=' splits, so "a=b=c" gives key a and value "b=c".
                    if (pos > 0)
                    {
                        key = part.substring(0, pos);
                        value = part.substring(pos + 1);
                    }
                    else
                    {
                        key = part;
                        value = "TRUE";
                    }
                    ed.putString(key, value);
                }
            }
            ed.putBoolean("fresh", true);
            // commit writes synchronously, so the values are saved before onReceive returns.
            ed.commit();
        }
    }

    public static final void recordFirstVersion(Context context)
    {
        // These defaults stay if anything below throws: version 0 with both other numbers at -1,
        // and count 0.
        AppConfig.version = new SoftwareVersion(0, -1, -1, null);
        AppConfig.count = 0;
        try
        {
            String firstVersion = null;
            int firstVersionCode = -1;

            SharedPreferences installPrefs = context.getSharedPreferences(
                    "install", 0);
            firstVersion = installPrefs.getString("first-version", null);
            firstVersionCode = installPrefs.getInt("first-version-code", -1);
            // If either value is missing, both are read from the installed package and saved, so
            // the version recorded is whatever is installed on the first call that finds them
            // absent.
            if (firstVersion == null || firstVersionCode == -1)
            {
                // first version has never been recorded, take it from
                // the package
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                firstVersion = info.versionName;
                firstVersionCode = info.versionCode;
                SharedPreferences.Editor ed = installPrefs.edit();
                ed.putString("first-version", firstVersion);
                ed.putInt("first-version-code", firstVersionCode);
                ed.commit();
            }
            AppConfig.version = new SoftwareVersion(firstVersion);
            AppConfig.count = firstVersionCode;

            // The flag set by the referrer receiver is cleared once seen; this method doesn't
            // otherwise act on it.
            if (installPrefs.getBoolean("fresh", false))
            {
                SharedPreferences.Editor ed = installPrefs.edit();
                ed.putBoolean("fresh", false);
                ed.commit();
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a version name SoftwareVersion can't parse, leaves the defaults
            // set at the top in place.
            e.printStackTrace();
        }
    }
}
