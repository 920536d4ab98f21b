package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin MAX SDK's app-open ad (an ad service, not rebuilt); see
 * StandInFullscreenAd.
 */
public class MaxAppOpenAd extends StandInFullscreenAd {

    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) {
        // Ignores sdk; the real SDK uses it.
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd(String placement) {
        show(placement);
    }
}
