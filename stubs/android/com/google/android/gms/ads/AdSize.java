package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's banner sizes, in dp; the app uses the standard BANNER.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int height;

    public AdSize(int width, int height) {
        // The width is dropped here; the SDK's AdSize keeps it for getWidth().
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
