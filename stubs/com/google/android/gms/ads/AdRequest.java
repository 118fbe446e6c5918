/*
 * Stand-in for the ad service's AdRequest (Google Mobile Ads), which cannot be had here.
 * Plain: no network and no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
