/*
 * Adapts a Google Mobile Ads AdView to AdProvider. createView builds a banner in the session's
 * container and starts its load. The SDK's AdListener callbacks are forwarded to the
 * AdProviderListener set by setListener, tagged with this banner and the session.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner implements AdProvider {
    
    private final String networkId;
    private AdProviderListener listener;

    public AdMobBanner(String networkId) {
        this.networkId = networkId;
    }

    public String getPlacementId() {
        return networkId;
    }
    
    public void setListener(AdProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Read when each callback fires, so the listener current at that moment is used.
     */
    AdProviderListener getListener() {
        return listener;
    }
    
    /**
     * Returns null without touching the container when the session has no activity, and
     * selectBanner then tries the next provider. Otherwise the view is added to the container
     * filling it and its load is started; results arrive later through the listener.
     */
    public View createView(final AdSession session, String publisherId)
    {
        AdSize size;
        AdView adView = null;
        Activity activity = session.getActivity();
        if ( activity != null) {
            ViewGroup container = session.getContainer();
            AdFormat adFormat = session.getFormat();
            // LARGE uses AdSize.d; MEDIUM and every other format use AdSize.a.
            switch (adFormat) {
            case LARGE:
                size = AdSize.d;
                break;
            case MEDIUM:
                size = AdSize.a;
                break;
            default:
                size = AdSize.a;
                break;
            }
            adView = new AdView(activity);

            adView.setAdUnitId(publisherId);
            adView.setAdSize(size);
            adView.setAdListener(new AdListener() {
                @Override 
                public void onAdClosed() {}
                
                // ERROR_CODE_NO_FILL is reported as "no-fill", and other codes as "error:<code>",
                // e.g. code 1 gives "error:1".
                @Override public void onAdFailedToLoad(int errorCode) {
                    getListener().onAdFailed(AdMobBanner.this, session, errorCode == AdRequest.ERROR_CODE_NO_FILL ? "no-fill" : "error:"+errorCode);
                }
                
                // Both leaving the application and opening the ad are reported as a click.
                @Override public void onAdLeftApplication() {
                    getListener().onAdClicked(AdMobBanner.this, session);
                }
            
                @Override public void onAdLoaded() {
                    getListener().onAdLoaded(AdMobBanner.this, session);
                }
            
                @Override public void onAdOpened() {
                    getListener().onAdClicked(AdMobBanner.this, session);
                }
            });
            container.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
            AdRequest request = new AdRequest.Builder()
                .b("B3EEABB8EE11C2BE770B684D95219ECB").a();
            adView.loadAd(request);
        }
        return adView;
    }
    
    /**
     * A session view that is null or not an AdView makes this throw; the exception is printed and
     * ignored.
     */
    public void destroyView(AdSession session) {
        try {
            ((AdView) session.getView()).e();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
