package com.midevik.voxfx.widget;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.midevik.voxfx.VoxFx;

/**
 * Loads one interstitial ad with init and shows it with displayAd, from any instance: the loaded
 * ad is shared.
 */
public class Interstitial {
    /**
     * Static, so an ad loaded through one instance is shown by any other; each init replaces it
     * with a new one.
     */
    private static InterstitialAd sInterstitialAd;

    public void init(Context pContext) {
        if (VoxFx.ACTIVATE_ADS) {
            sInterstitialAd = new InterstitialAd(pContext);
            sInterstitialAd.setAdUnitId(VoxFx.AD_UNIT_ID_INSTERSTITIAL);
            sInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the ad loaded by init, if any; it is shown once.
     */
    public void displayAd() {
        // Null until an init with ads active; an ad still loading is not shown.
        if (sInterstitialAd != null && sInterstitialAd.isLoaded()) {
            sInterstitialAd.show();
        }
    }
}
