package com.midevik.voxfx.view;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midevik.voxfx.VoxFx;

/**
 * Loads the banner ad of a screen when ads are active.
 */
public class BannerHelper {
    public static void loadAd(AdView pAdView) {
        // Nothing loads unless ads are active, and a null view is skipped.
        if (VoxFx.ACTIVATE_ADS && pAdView != null) {
            pAdView.setAdUnitId(VoxFx.AD_UNIT_ID_BANNERS);
            pAdView.loadAd(new AdRequest.Builder().build());
        }
    }
}
