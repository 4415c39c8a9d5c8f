package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Mobile Ads SDK's banner view: a plain labelled strip that takes the banner's
 * height and shows which ad unit was requested, so screens lay out as with a real banner.
 */
public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 236, 179));
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize size) {
        setMinHeight(Math.round(size.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * This only labels the view; the SDK's loadAd fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad banner (stand-in): " + adUnitId);
    }
}
