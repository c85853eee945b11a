package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the Android Support MultiDex library. The runtimes this app runs on (ART, from
 * Android 5.0, and the JVM under Robolectric) load every dex file or class of the app by
 * themselves, so there is nothing to install.
 */
public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
