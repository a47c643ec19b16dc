/*
 * Stand-in for the ad network's listener (an ad service, which this build can't have). The
 * stand-in AdView never loads an ad, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
