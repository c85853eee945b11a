/*
 * Holds process-wide static settings for this build: edition and store choice, ad gating, the
 * device SDK level and the timing of a one-time promotion prompt. The ad checks combine the static
 * block flags, the SDK level read once at class load into sdkInt, and per-application state from
 * GameApplication. Promotion timing lives in the private "promo" SharedPreferences: savePromoState
 * writes a state with the login count at that moment, and isPromoDue compares the current login
 * count against it, returning true at most once per process.
 */
package org.fenrenex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Field;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.util.SoftwareVersion;
import org.fenrenex.util.UtilMarker;

public class AppConfig extends UtilMarker
{
   public static boolean testMode;

   /**
    * True only when Build.PRODUCT is exactly one of the two listed names; any other product name
    * gives false.
    */
   public static boolean isEmulator()
   {
      return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
   }

   public static final String[] EDITIONS =
   { "develop", "pro", "light", "test", "full" };

   public static final String[] STORES =
   { "google", "amazon" };

   public static String USER_AGENT =
         "Mozilla/5.0 (Linux; U; Android 4.0.3; nl-nl; HTC One V Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

   public static String getEdition()
   {
      return EDITIONS[1];
   }

   public static boolean isAmazon()
   {
      return false;
   }

   public static boolean isKindle()
   {
      return false;
   }

   private static final String[] PROMO_STATES =
   { "promo-none", "promo-done", "promo-later", "promo-never" };

   public static boolean adsBlocked = false;

   /**
    * Both copies take the value adsBlocked has during class initialization; assigning adsBlocked
    * later does not change them, and each ad check reads only its own copy.
    */
   public static boolean emulatorAdsBlocked = adsBlocked;

   public static boolean storeAdsBlocked = adsBlocked;

   public static boolean debugFlag = false;

   public static boolean isDebug()
   {
      return false;
   }

   public static SoftwareVersion version = new SoftwareVersion(0, -1, -1, null);

   public static int count = 0;

   /**
    * Ads need all four conditions: no emulator block, the "ad_removal" flag not seen, an SDK level
    * above 4, and application support. Throws ClassCastException if the application context is not
    * a GameApplication.
    */
   public static boolean shouldShowAds(Context context)
   {
      GameApplication application = (GameApplication) context
            .getApplicationContext();
      return !emulatorAdsBlocked && !application.isFlagSeen("ad_removal")
            && (sdkInt > 4) && application.isAdsSupported();
   }

   /**
    * Unlike shouldShowAds, this reads storeAdsBlocked and does not ask the application whether ads
    * are supported.
    */
   public static boolean shouldShowBanner(Context context)
   {
      GameApplication application = (GameApplication) context
            .getApplicationContext();
      return !storeAdsBlocked && !application.isFlagSeen("ad_removal")
            && (sdkInt > 4);
   }

   public static boolean isReviewAllowed(FenreNexActivity activity)
   {
      return false;
   }

   public static int readSdkInt()
   {
      int version;
      try
      {
         // SDK_INT is read through reflection so that a missing field or any other failure lands
         // in the catch instead of breaking class initialization.
         Field field = Build.VERSION.class.getField("SDK_INT");
         version = field.getInt(null);
      }
      catch (Throwable e)
      {
         // With this fallback of 3, both ad checks fail their SDK test, since 3 > 4 is false.
         version = 3;
      }
      return version;
   }

   public static final boolean isMarketAvailable()
   {
      return true;
   }

   public static final String getStore()
   {
      return STORES.length >= 0 ? STORES[0] : STORES[0];
   }

   public static final void openStorePage(Activity activity)
   {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      String packageName = activity.getPackageName();
      String url;
      switch (1)
      {
         case 4:
            url = "amzn://apps/android?p=" + packageName;
            break;
         default:
            url = "market://details?id=" + packageName;
      }
      intent.setData(Uri.parse(url));
      activity.startActivity(intent);
   }

   public static final boolean isMarketEnabled()
   {
      return isMarketAvailable();
   }

   private static boolean promoChecked;

   private static boolean promoDone = false;

   public static final int sdkInt = readSdkInt();

   public static boolean isPromoDue(GameApplication application)
   {
      boolean isDue = false;
      // promoChecked is set on the first call whatever the outcome, so every later call in the
      // same process returns false.
      if (!promoChecked)
      {
         promoChecked = true;
         SharedPreferences preferences = application.getSharedPreferences(
               "promo", Context.MODE_PRIVATE);
         int promoState = preferences.getInt("promo-state", 0);
         int promoLogins = preferences.getInt("promo-logins", 0);
         // States 1 and 3 are never due. State 2 counts logins since the saved baseline; any other
         // state, including the default 0, compares the total login count.
         if (promoState != 3 && promoState != 1)
         {
            int playCount = application.getStoreSession().getLoginCount();
            if (promoState == 2)
            {
               System.err.println("playCount: " + playCount + ", logins: "
                     + promoLogins);
               // Example: saved promo-logins of 12 and a current count of 42 give 42 - 12 = 30, so
               // the promotion is due; at 41 it is not.
               if (playCount - promoLogins >= 30)
               {
                  isDue = true;
               }
            }
            else
            {
               isDue = playCount >= 30;
            }
         }
      }

      return isDue;
   }

   public static void savePromoState(GameApplication application, int promoState)
   {
      SharedPreferences preferences = application.getSharedPreferences("promo",
            Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("promo-state", promoState);
      // The login count saved here becomes the baseline that isPromoDue subtracts when the state
      // is 2.
      editor.putInt("promo-logins", application.getStoreSession().getLoginCount());
      editor.putLong("promo-date", System.currentTimeMillis());
      editor.commit();
   }

   public static boolean isChromium()
   {
      return android.os.Build.BRAND.contains("chromium");
   }

}
