/*
 * Finds resources by type and name in the application's own package. It wraps the common lookups
 * for bitmaps, drawables, strings and view ids, and adds two static helpers that turn
 * density-independent sizes into pixels.
 */
package org.fenrenex.android.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class ResourceHelper {

    private final Context context;

    private final String packageName;

    private final Resources resources;

    public ResourceHelper(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.resources = context.getResources();
    }

    /**
     * getIdentifier returns 0 for an unknown name. That becomes an exception that names the full
     * package:type/name, so the caller can see which resource is missing.
     */
    public int getResourceId(String type, String name) {
        int id = resources.getIdentifier(name, type, packageName);
        if (id == 0) {
            throw new RuntimeException("missing resource: " + packageName + ':' + type + '/' + name);
        }
        return id;
    }

    public Bitmap getBitmap(String name) {
        return BitmapFactory.decodeResource(resources,
            getResourceId("drawable", name));
    }

    public boolean hasDrawable(String name) {
        // Unlike getResourceId, this reports a missing drawable as false instead of throwing.
        return resources.getIdentifier(name, "drawable", packageName) > 0;
    }

    public Drawable getDrawable(String name) {
        return resources.getDrawable(
            getResourceId("drawable", name));

    }

    public String getString(String name) {
        try {
            // Any failure, a missing resource included, is printed, and the name itself is
            // returned. An unknown key therefore shows up as its own text.
            name = resources.getString(getResourceId("string", name));
        } catch (Exception e) {
            System.err.println("Resource error: " + name);
            e.printStackTrace();
        }
        return name;
    }

    public int getId(String name) {
        return getResourceId("id", name);
    }

    /**
     * Returns an absolute value scaled from design (mdpi) to a specific device
     * DPI.
     */
    public static float dpiScale(float value, int deviceDpi) {
        // 160 is the mdpi baseline density, so a value of 10 on a 320 dpi device gives 20.
        return deviceDpi * value / 160.0f;
    }

    public int toPixels(int dip) {
        return dipToPixels(resources, dip);
    }

    /**
     * Converts DIP point to pixels.
     */
    public static int dipToPixels(Resources res, int dp) {
        // The result is rounded to the nearest pixel: 3 dp at a density factor of 1.5 gives 4.5,
        // which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, res.getDisplayMetrics()));
    }
}
