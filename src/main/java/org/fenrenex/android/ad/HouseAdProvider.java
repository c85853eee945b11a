/*
 * Shows a house ad: an image downloaded from a URL that opens a link when tapped, with both URLs
 * read from the session's SharedPreferences under keys built from the placement and content ids.
 * createView looks up the URLs, builds a HouseAdView, adds it to the session's container and
 * returns it. It returns null when the activity, the image or the link is missing. The view
 * downloads and decodes its image on a background thread, then sets the bitmap and notifies the
 * AdProviderListener on the UI thread; failures reach the listener through post. Load, click and
 * error events go to Analytics with the milliseconds elapsed since the view was created.
 */
package org.fenrenex.android.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.fenrenex.android.analytics.Analytics;

public class HouseAdProvider implements AdProvider
{
    private final String placementId;
    private AdProviderListener listener;
    
    public HouseAdProvider(String placementId)
    {
        this.placementId = placementId;   
    }

    @Override
    public String getPlacementId()
    {
        return placementId;
    }

    @Override
    public void setListener(AdProviderListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View createView(AdSession session, String contentId)
    {
        View result = null;
        if (session.getActivity() != null)
        {
            SharedPreferences sharedPrefs = session.getPreferences();
            // Every key shares this prefix; for placement "house" and content "promo", the link is
            // read from "house.promo.url".
            String key = placementId + "." + contentId;
            
            AdFormat format = session.getFormat();
            // A format-specific image is tried first, for example "house.promo.image.banner" for a
            // format whose toString is BANNER, lowercased with Locale.US so the device locale
            // can't alter the key. Without it, the plain "house.promo.image" key is used.
            String imageKey = key + ".image." + format.toString().toLowerCase(Locale.US);
            String imageUrl = sharedPrefs.getString(imageKey, null);
            if (imageUrl == null)
            {
                imageKey = key + ".image";
                imageUrl = sharedPrefs.getString(imageKey, null);
                AdManager.log("show house ad " + contentId + " default format: " + imageUrl);
            }
            else
            {
                AdManager.log("show house ad " + contentId + " format " + format + ": " + imageUrl);                
            }
            String actionUrl = sharedPrefs.getString(key + ".url", null);

            // Both an image and a link are required; without either, no view is added, null is
            // returned and the listener is not called.
            if (imageUrl == null || actionUrl == null)
            {
                AdManager.log("no image or no url");
            }
            else
            {
                HouseAdView adView = new HouseAdView(session.getActivity(), session, contentId, imageUrl, actionUrl);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                session.getContainer().addView(adView, params);
                result = adView;
            }
        }
        return result;
    }

    @Override
    public void destroyView(AdSession session)
    {
    }

    /**
     * Each instance downloads its image once, starting in its constructor; the final fields are
     * kept for the callbacks that run after the constructor returns.
     */
    private class HouseAdView extends ImageView implements Runnable
    {
        private final AdSession host;
        private final String placement;
        private final String imageUrl;
        private final long startTime;
        
        public HouseAdView(final Context context, final AdSession host, final String placement, final String imageUrl, final String url)
        {
            super(context);
            this.host = host;
            this.placement = placement;
            this.imageUrl = imageUrl;
            
            // One thread is started per view for the download, so network I/O stays off the UI
            // thread; the thread is not kept or cancelled.
            Thread loaderThread = new Thread(this, "HouseAdLoader");
            loaderThread.start();
            
            this.startTime = System.currentTimeMillis();

            setClickable(true);
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The link opens in whatever activity handles ACTION_VIEW for its URI; if none
                    // does, startActivity throws before the listener and analytics calls run.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    
                    listener.onAdClicked(HouseAdProvider.this, host);
                    
                    // The click value is the time since creation, so a tap 4000 ms after the view
                    // was built sends 4000.
                    long loadingTime = System.currentTimeMillis() - startTime;
                    Analytics.trackEvent("ad", "click", placement, loadingTime);
                }
            });
        }

        @Override
        public void run()
        {
            try
            {
                final URL image = new URL(imageUrl);
                final BufferedInputStream in = new BufferedInputStream(image.openStream());
                final Bitmap bitmap;
                try
                {
                    // decodeStream returns null instead of throwing for data it can't decode, so
                    // that case is turned into an IOException below to share the failure path.
                    bitmap = BitmapFactory.decodeStream(in);
                }
                finally
                {
                    in.close();
                }
                if (bitmap == null)
                {
                    throw new IOException("image could not be decoded: " + imageUrl);
                }
                
                // Views may only be changed on the UI thread, so setting the bitmap, the listener
                // callback and invalidate are handed to the activity.
                host.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        HouseAdView.this.setImageBitmap(bitmap);
                        
                        long loadingTime = System.currentTimeMillis() - startTime;
                        Analytics.trackEvent("ad", "view", placement, loadingTime);
                        
                        listener.onAdLoaded(HouseAdProvider.this, host);
                        
                        AdManager.log("loaded house ad " + placement + " from " + imageUrl + ", size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        
                        invalidate();
                    }
                });
            } catch (final MalformedURLException e)
            {
                // MalformedURLException is a subclass of IOException, so this catch must come
                // first; this path reports the failure but sends no analytics error event.
                AdManager.log("MalformedURLException: " + e.getMessage());
                post(new Runnable() {
                    @Override
                    public void run()
                    {
                        listener.onAdFailed(HouseAdProvider.this, host, "error:" + e.getMessage());
                    }
                });
            } catch (final IOException e)
            {
                AdManager.log("IOException: " + e.getMessage());
                // post runs the failure callback on the UI thread, like the success path, and the
                // error event records the time until failure.
                post(new Runnable() {
                    @Override
                    public void run()
                    {
                        listener.onAdFailed(HouseAdProvider.this, host, "error:" + e.getMessage());
                        
                        long loadingTime = System.currentTimeMillis() - startTime;
                        Analytics.trackEvent("ad", "error", placement, loadingTime);
                    }
                });
            }
        }
    }
}
