/*
 * Stand-in for the ad network's banner view (an ad service, which this build can't have). It is a
 * plain View usable in layouts; no ad is ever requested or loaded, so the listener's onAdLoaded is
 * never called and the banner keeps the visibility its layout gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        adListener = null;
    }
}
