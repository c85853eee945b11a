package org.fenrenex.android.ad;

/**
 * Banner sizes in dp. The application picks one from the screen size when it creates the
 * AdManager.
 */
public enum AdFormat {
    LARGE(728, 90),
    MEDIUM(468, 60),
    SMALL(320, 50);

    private final int width;

    private final int height;

    AdFormat(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
