package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin MAX SDK's interstitial ad (an ad service, not rebuilt); see
 * StandInFullscreenAd.
 */
public class MaxInterstitialAd extends StandInFullscreenAd {

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        // Ignores sdk and activity, which the SDK uses.
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd(String placement, String customData) {
        show(placement);
    }
}
