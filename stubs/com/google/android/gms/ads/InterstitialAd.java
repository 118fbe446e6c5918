/*
 * Stand-in for the ad service's InterstitialAd (Google Mobile Ads), which cannot be had here.
 * Plain: no network and no ad. loadAd marks it loaded; show() clears that and tells the listener
 * the ad was closed, so the app's own on-close paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
