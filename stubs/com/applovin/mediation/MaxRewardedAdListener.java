package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's rewarded ad listener (an ad service, not rebuilt).
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd maxAd);

    void onRewardedVideoCompleted(MaxAd maxAd);

    void onUserRewarded(MaxAd maxAd, MaxReward maxReward);
}
