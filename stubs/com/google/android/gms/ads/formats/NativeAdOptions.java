package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK: the options of a native ad request, kept as given.
 */
public final class NativeAdOptions {

    public final int imageOrientation;
    public final boolean returnUrlsForImageAssets;
    public final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        this.imageOrientation = builder.imageOrientation;
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.adChoicesPlacement = builder.adChoicesPlacement;
    }

    public static final class Builder {

        private int imageOrientation;
        private boolean returnUrlsForImageAssets;
        private int adChoicesPlacement;

        /** Sets the image orientation. */
        public Builder a(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        /** Sets whether image assets come as urls only. */
        public Builder a(boolean returnUrls) {
            this.returnUrlsForImageAssets = returnUrls;
            return this;
        }

        /** Sets the corner of the AdChoices mark. */
        public Builder b(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
