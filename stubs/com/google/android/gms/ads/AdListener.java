/*
 * Stand-in for the ad service's AdListener (Google Mobile Ads), which cannot be had here.
 * Plain: no network and no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
