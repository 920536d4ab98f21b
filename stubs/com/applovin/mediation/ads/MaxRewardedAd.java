package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin MAX SDK's rewarded ad (an ad service, not rebuilt); see
 * StandInFullscreenAd.
 */
public class MaxRewardedAd extends StandInFullscreenAd {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        // New each call; the real SDK reuses one per ad unit.
        return new MaxRewardedAd(adUnitId);
    }

    public void showAd(String placement, String customData) {
        show(placement);
    }
}
