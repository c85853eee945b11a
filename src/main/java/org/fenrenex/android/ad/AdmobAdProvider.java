/*
 * Builds native ads with the Google Mobile Ads AdLoader and renders them into a FrameLayout that
 * createView adds to the session's container right away. The load is asynchronous. When a content
 * or app-install ad arrives, the matching bind method reads the ad's values and picks an image. It
 * then calls a populate method that inflates a layout, sizes the text from the frame's current
 * height and adds the filled view to the frame before the listener hears onAdLoaded. Failures
 * reach the listener as "no-fill" or "error:" plus the code. destroyView later finds the inflated
 * ad view by its id inside the session's view.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.fenrenex.android.R;

/**
 * Holds no per-request state of its own; each request's activity, frame and session are captured
 * by the load callbacks created in createView.
 */
public class AdmobAdProvider implements AdProvider {

    private static final String[][] contentAds = {
            {"content", "Crypterium ICO", "Visit Site", "Cryptobank ICO", "Revolutionary Digital Cryptobank with Credit Token and Open Platform. Join now! ", "https://lh3.googleusercontent.com/proxy/kJf5CqLesQejyp9uBiMK45DvBBFLqGQS4KjOebDwAul51q_Qy40hKUt3q4V9f7XiQlhv8ZLVmD_cOWmUtP8HKDaus42iIg1O56t2ITzDAqHtsiEEnEEW7JzPwBjefCffhRUTvCs=w600-h314-n-e7-rw-v1"},
            {"content", "Crypterium ICO", "Visit Site", "Cryptobank ICO", "Revolutionary Digital Cryptobank with Credit Token and Open Platform. Join now! ", "https://lh4.googleusercontent.com/proxy/vKyGIAx0KnMyAPOO7gWCOv9kahJIg8mF4W9jfPcqLdSfHbQCkxaRJ1RuElxn0vsFgw8RjX9ACcoWX18nlolfYgN8F9a534YPKqBsq3N1W7slY4dccs8noPYe4ljA7wqPhEEEn-Y=w600-h314-n-e7-rw-v1"},
            {"content",  "Crypterium ICO", "Visit Site", "Cryptobank ICO", "Revolutionary Digital Cryptobank with Credit Token and Open Platform. Join now! ", "https://lh5.googleusercontent.com/proxy/qC3_RBSa8ciw3_1jODUYsumdSC5yWbbOuQbWtqpYXmn6o4lMip_O0KVvGgTJuNy0bJUZvJOOZy1zz7zbK1KBehc_3qg2v77McxuxRGsf1PH96ezolLdbonDFLQ_aRW-13L2yx00N=w600-h314-n-e7-rw-v1"},
            {"content","distinctivehotels.com","Visit Site","Hotel Villa Caletas","Boutique hotels in Costa Rica's Beautiful & exclusive locations. ","https://lh4.googleusercontent.com/proxy/-o_H_evT9REERuidBHpixgFz3tEFYXhRoRcUdM8JnKUjQCJTcial-SoTPhlOQnmJxCIKsTJ5n0YrY47-VLgBwbacHWEDkZkTo8EGbPJT_Y8KeWdj9LA6VoE-bkMJX4ry6ZKQU_Q=w600-h314-n-e7-rw-v1"},




            {"content", "Management Centre Europe", "Visit Site", "Corporate Learning Passes", "Make your company's training budgets go even further with MCE Corporate Learning Passes ", "https://lh3.googleusercontent.com/proxy/8C2edyFLRudKgqVLc3dkHgAdQkEN-5qPyqvie9yNBUcG9aTqZPmbLzB1j6LBildfHu-xljF-5mzJz8O0Ri0E2r3L-ykNuSixArJp-ny9BkpuesEbxZB2ijUZQgpHDExQmwPWSBQ=w128-h128-n-e7-rw-v1"},
            {"content","jobbomba.com","Visit Site","Leuke vacatures","Alle vacatures in Nederland ","https://lh4.googleusercontent.com/proxy/nQjKLmPdWPu8knc_lGC7QBcUbcyAGol3JaB5leZsI8vcCB8fnkBrdabDH6yLc6GbFHRMOhTf_nWpkerzUh4pcrrtu6CgnppFgkioVotLdaHFPR5TTk1_QS8xGRdq2fc6cMJaoxKp=w600-h314-n-e7-rw-v1"},
            {"content","squla.nl/Sinterklaas/Cadeau","Visit Site","Squla voor Sinterklaas","Profiteer Nu! Spelend beter worden in alle vakken voor groep 1 t/m 8. ","https://lh4.googleusercontent.com/proxy/RJ_O4c-rt0f4iMR3PsxScnU1AoDVoTDqiiFUR4tGihiWrNVmEj8qVmxNZXQZ2KBSR5a1yXR10UhKt7nlavbjC0GCh-Nw_oT-1HsXW-wzu127DxUhPF6t4VI=w200-h200-n-e7-rw-v1"}

    };
    private static final String[][] installAds = {
            {"install", null, "INSTALL", "Allsecur Pechhulp on demand", "Wordt vooral niet lid! Download nu de Pechhulp on Demand App. The quick brown fox jumped over the lazy fence.", "https://lh3.googleusercontent.com/psLKVG3Ijlf7ALFci0LHr0Ux0tm1nE2X8hE_Gw0lKRdMvSayRzXBUqtV9NnjuyCvrten7z5ggfA=w128-h128-rw-v1","3.5", "Free"}
    };
    private static final String[][] installAdsAlias = installAds;

    /**
     * Incremented once each time either populate method adds an ad view to a frame, and never
     * reset.
     */
    private int adCount;
    /**
     * Id given at construction and returned by getPlacementId; createView builds its request from
     * its placementData argument instead.
     */
    private final String placementId;
    private Handler handler;
    /**
     * Must be set through setListener before a request started by createView finishes, because
     * both load callbacks and the failure callback call it directly.
     */
    private AdProviderListener listener;

    public AdmobAdProvider(String placementId) {
        this.placementId = placementId;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override public String getPlacementId() {
        return this.placementId;
    }


    @Override
    public void setListener(AdProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(final AdSession session, String placementData) {
        // The frame is created empty; nothing is put into it until a load callback fires.
        final Activity activity = session.getActivity();
        final FrameLayout layout = new FrameLayout(activity);

        // the ad types to request may follow the placement id after a comma
        final String placementId;
        // Both formats are requested when the placement data carries no type list.
        String types = "install,content";
        // Only a comma after the first character splits the data: "abc,content" gives id "abc" and
        // types "content", while ",content" has sep 0, so the whole string becomes the id and both
        // default types are kept.
        int sep = placementData.indexOf(',');
        if (sep > 0) {
            types = placementData.substring(sep + 1);
            placementId = placementData.substring(0, sep);
        } else {
            placementId = placementData;
        }

        // The builder is keyed by the id without the type suffix.
        AdLoader.Builder builder = new AdLoader.Builder(activity, placementId);

        // The type list is matched by substring, so any text containing "content" enables content
        // ads, whatever else it holds.
        if (types.contains("content")) {
            builder = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    // The frame is filled before the listener is told, so onAdLoaded sees a
                    // populated view.
                    bindContentAd(activity, layout, ad);
                    listener.onAdLoaded(AdmobAdProvider.this, session);
                }
            });
        }
        // Install ads are enabled the same way; with both words present the loader accepts either
        // format.
        if (types.contains("install")) {
            builder = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    bindInstallAd(activity, layout, ad);
                    listener.onAdLoaded(AdmobAdProvider.this, session);
                }
            });
        }
        // Maps ERROR_CODE_NO_FILL to "no-fill" and any other code to "error:" followed by the
        // number, e.g. code 0 becomes "error:0".
        AdLoader loader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message =
                        errorCode == AdRequest.ERROR_CODE_NO_FILL ?
                                "no-fill" : "error:" + errorCode;
                listener.onAdFailed(AdmobAdProvider.this, session, message);
            }
        }).withNativeAdOptions(
                new NativeAdOptions.Builder()
                        .a(2)
                        .a(true)
                        .b(1)
                        .build()
            ).build();
        // A plain request with no extra targeting; the test-device check below only feeds the log.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdManager.log("Test device: " + adRequest.isTestDevice(activity));
        loader.loadAd(adRequest);
        // The empty frame joins the container before the load completes; the bind methods later
        // read its width and height to choose an image and text sizes.
        ViewGroup container = session.getContainer();
        container.setBackgroundColor(Color.TRANSPARENT);
        container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Returns at once with the still-empty frame; the ad view is added to it later by a load
        // callback.
        return layout;
    }

    private void bindContentAd(Context context, FrameLayout layout, NativeContentAd ad) {

        CharSequence headline = ad.b();
        CharSequence cta = ad.f();
        CharSequence advertiser = ad.g();
        CharSequence body = ad.d();
        List<NativeAd.Image> images = ad.c();
        NativeAd.Image logo = ad.e();
        // Picks at most one image: the ad's logo if present, otherwise its first image only when
        // the frame is at least 720 px wide and 100 px tall, otherwise none.
        Uri uri = null;
        if (logo != null) {
            uri = logo.getUri();
            AdManager.log("showing logo: " + logo.getUri());
        } else if (images.size() > 0 && layout.getWidth() >= 720 && layout.getHeight() >= 100) {
            NativeAd.Image image = images.get(0);
            uri = image.getUri();
            AdManager.log("showing image as logo: " + uri);
        } else {
            AdManager.log("image(s) not shown");
        }

        populateContentAd(context, layout, ad, headline, cta, advertiser, body, uri);
    }

    private void populateContentAd(Context context, FrameLayout layout, NativeContentAd ad, CharSequence headline, CharSequence cta, CharSequence advertiser, CharSequence body, Uri imageUri) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root only gets layout params when it is added to the
        // frame at the end.
        ViewGroup adView = (ViewGroup)inflater.inflate(R.layout.g4a_admob_native_content, null, false);
        NativeContentAdView adVividView = (NativeContentAdView)adView.findViewById(R.id.g4a_admob_ad_view);
        adView.setBackgroundColor(Color.TRANSPARENT);

        TextView headlineView = (TextView) adVividView.findViewById(R.id.g4a_admob_headline);
        TextView ctaView = (TextView) adVividView.findViewById(R.id.g4a_admob_call_to_action);
        TextView adverView = (TextView) adVividView.findViewById(R.id.g4a_admob_advertiser);
        TextView bodyView = (TextView) adVividView.findViewById(R.id.g4a_admob_body);

        // Sizes are pixels taken from the frame height: 100 px gives headline 20, advertiser and
        // call-to-action 19 and body 18. Any frame under 60 px, including an unmeasured one of
        // height 0, hits the floor of 11, giving 11, 10 and 9.
        int headlineSize = Math.max(11, layout.getHeight() / 5);

        AdManager.log("ad frame height: " + layout.getHeight() + ", headlineSize: " + headlineSize);

        // COMPLEX_UNIT_PX makes these raw pixel sizes, so they track the frame's pixel height
        // rather than scaled text units.
        headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize - 2);
        adverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize - 1);
        ctaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize - 1);

        adVividView.a(headlineView);
        adVividView.c(ctaView);
        adVividView.e(adVividView.findViewById(R.id.g4a_admob_logo));
        adVividView.d(adverView);
        adVividView.b(bodyView);

        ((TextView) adVividView.b()).setText(headline);
        ((TextView) adVividView.d()).setText(cta);
        ((TextView) adVividView.e()).setText(advertiser);
        ((TextView) adVividView.c()).setText(body);

        ImageView logoImage = (ImageView) adVividView.f();
        // Picasso loads the image asynchronously into the view; without a URI no load is started
        // for it.
        if (imageUri != null) {
            Picasso.with(context).load(imageUri).into(logoImage);
        }
        logoImage.invalidate();

        // A null ad is not attached, although the text views are still filled and the view is
        // still added.
        if (ad != null) {
            adVividView.setNativeAd(ad);
        }
        // Each loaded ad adds another child filling the frame; nothing here removes earlier
        // children.
        layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adCount++;
    }

    private void bindInstallAd(Context context, FrameLayout layout, NativeAppInstallAd ad) {

        CharSequence headline = ad.b();
        CharSequence body = ad.f();
        CharSequence store = ad.h();
        CharSequence cta = ad.d();
        Double rating = ad.g();
        CharSequence price = ad.i();

        // Empty store and price strings and ratings under 0.1 become null, which populateInstallAd
        // treats as absent and hides, so a rating of 0.0 hides the bar instead of showing no
        // stars.
        if (store != null && store.equals("")) store = null;
        if (rating != null && rating.floatValue() < 0.1) rating = null;
        if (price != null && price.equals("")) price = null;

        populateInstallAd(context, layout, ad, headline, body, store, cta, ad.e().getUri(), rating, price);
    }

    private void populateInstallAd(Context context, FrameLayout layout, NativeAd ad, CharSequence headline, CharSequence body, CharSequence store, CharSequence cta, Uri imageUri, Double rating, CharSequence price) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent like the content layout; its root gets match-parent params
        // when added to the frame.
        ViewGroup content = (ViewGroup)inflater.inflate(R.layout.g4a_admob_native_install, null, false);

        NativeAppInstallAdView adVividView = (NativeAppInstallAdView)content.findViewById(R.id.g4a_admob_ad_view);
        content.setBackgroundColor(Color.TRANSPARENT);
        TextView headlineView = (TextView) adVividView.findViewById(R.id.g4a_admob_headline);
        TextView bodyView = (TextView) adVividView.findViewById(R.id.g4a_admob_body);
        TextView storeView = (TextView) adVividView.findViewById(R.id.g4a_admob_store);
        ImageView playView = (ImageView)adVividView.findViewById(R.id.g4a_admob_play_store);

        // A null store hides the store text and leaves the store icon visible. Exactly "Google
        // Play" hides the text and keeps the icon. Any other store hides the icon and shows the
        // store name. Only in the last two cases is the visible view passed to the ad view.
        View playstoreTarget = playView;
        if (store == null) {
            storeView.setVisibility(View.GONE);
        } else {
            if ("Google Play".equals(store)) {
                // Google Play is shown by its icon instead of the store text
                storeView.setVisibility(View.GONE);
            } else {
                playView.setVisibility(View.GONE);
                storeView.setText(store);
                playstoreTarget = storeView;
            }
            adVividView.e(playstoreTarget);
        }
        RatingBar ratingBar = (RatingBar) adVividView.findViewById(R.id.g4a_admob_rating);
        TextView priceView = (TextView) adVividView.findViewById(R.id.g4a_admob_price);
        TextView ctaView = (TextView) adVividView.findViewById(R.id.g4a_admob_call_to_action);

        // Sizes scale with frame height in pixels: 76 px gives headline max(14, 20) = 20, body
        // max(10, 15) = 15, and store, call-to-action and price max(11, 16) = 16. A frame of
        // height 0 falls back to 14, 10 and 11.
        int totalHeight = layout.getHeight();
        int headlineSize = Math.max(14, (int)(totalHeight/3.8));
        int bodySize = Math.max(10, totalHeight/5);
        int generalSize = Math.max(11, (int)(totalHeight/4.6));

        headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySize);
        storeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, generalSize);
        ctaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, generalSize);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, generalSize);

        adVividView.a(headlineView);
        adVividView.b(ctaView);
        adVividView.c(adVividView.findViewById(R.id.g4a_admob_icon));
        adVividView.d(bodyView);
        adVividView.g(ratingBar);
        adVividView.f(priceView);

        ((TextView) adVividView.b()).setText(headline);
        ((TextView) adVividView.e()).setText(cta);
        ((TextView) adVividView.c()).setText(body);
        // A rating nulled by bindInstallAd hides the bar instead of showing zero stars.
        if (rating == null) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setRating(rating.floatValue());
        }
        if (price == null) {
            priceView.setVisibility(View.GONE);
        } else {
            // The price is wrapped in parentheses, e.g. "Free" shows as "(Free)".
            priceView.setText("(" + price + ")");
        }

        ImageView logoImage = (ImageView) adVividView.d();
        if (imageUri != null) {
            Picasso.with(context).load(imageUri).into(logoImage);
        }
        logoImage.invalidate();

        // As with content ads, the views are filled even when no ad is attached.
        if (ad != null) {
            adVividView.setNativeAd(ad);
        }
        layout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adCount++;
    }
    @Override
    public void destroyView(AdSession session) {
        // Expects the session's view to be the frame returned by createView; the cast fails for
        // any other view type.
        FrameLayout layout = (FrameLayout)session.getView();
        if (layout != null) {
            NativeAdView adView = (NativeAdView)layout.findViewById(R.id.g4a_admob_ad_view);
            // The ad view is absent when no ad has arrived yet, and then nothing is done.
            if (adView != null) {
                adView.a();
            }
        }
    }
}
