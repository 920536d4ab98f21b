package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin MAX SDK's full-screen ads (an ad service, not rebuilt), shared by
 * MaxRewardedAd, MaxInterstitialAd and MaxAppOpenAd. The run that plays the host puts the ad units
 * that fill, with their revenue, in FILLS; any other unit does not fill. It can make the next shown
 * ad be clicked, or fail to display, and make the next failed load's waterfall also list a network
 * that was not attempted, which has no error. Callbacks are posted to the main looper, as the SDK does.
 */
public abstract class StandInFullscreenAd {

    public static final String NETWORK = "StandInNetwork";
    public static final Map<String, Double> FILLS = new HashMap<>();
    public static boolean clickNextShow;
    public static boolean failNextShow;
    public static boolean notAttemptedNextLoad;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private Double revenue;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Fill depends only on whether the unit id is a key of FILLS, whose value becomes the ad's
        // revenue; the real SDK asks its mediated networks over the network instead.
        revenue = FILLS.get(adUnitId);
        MaxAdListener to = listener;
        if (revenue == null) {
            MaxError noFill = new MaxError("No fill", null);
            MaxAdWaterfallInfo waterfall = waterfall(MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, noFill);
            if (notAttemptedNextLoad) {
                waterfall.getNetworkResponses().add(new MaxNetworkResponseInfo(MaxNetworkResponseInfo.AdLoadState.AD_LOAD_NOT_ATTEMPTED,
                        new MaxMediatedNetworkInfo("NotAttemptedNetwork"), 0, null));
                notAttemptedNextLoad = false;
            }
            mainHandler.post(() -> to.onAdLoadFailed(adUnitId, new MaxError("No fill", waterfall)));
        } else {
            MaxAd ad = ad(null);
            mainHandler.post(() -> to.onAdLoaded(ad));
        }
    }

    /** Plays one viewing of the loaded ad, with the placement it is shown for. */
    void show(String placement) {
        MaxAdListener to = listener;
        MaxAd ad = ad(placement);
        boolean click = clickNextShow;
        boolean fail = failNextShow;
        clickNextShow = false;
        failNextShow = false;
        mainHandler.post(() -> {
            if (fail) {
                to.onAdDisplayFailed(ad, new MaxError("Display failed", null));
                return;
            }
            MaxRewardedAdListener rewarded = to instanceof MaxRewardedAdListener ? (MaxRewardedAdListener) to : null;
            to.onAdDisplayed(ad);
            if (rewarded != null) rewarded.onRewardedVideoStarted(ad);
            if (click) to.onAdClicked(ad);
            if (rewarded != null) {
                rewarded.onRewardedVideoCompleted(ad);
                rewarded.onUserRewarded(ad, new MaxReward());
            }
            to.onAdHidden(ad);
        });
    }

    public void destroy() {
        revenue = null;
    }

    private MaxAd ad(String placement) {
        MaxAdWaterfallInfo waterfall = waterfall(MaxNetworkResponseInfo.AdLoadState.AD_LOADED, null);
        return new MaxAd(format, revenue == null ? 0 : revenue, NETWORK, adUnitId, placement, waterfall);
    }

    private static MaxAdWaterfallInfo waterfall(MaxNetworkResponseInfo.AdLoadState state, MaxError error) {
        // Every network response reports 0 ms latency here, while the real SDK reports how long
        // each network took.
        MaxNetworkResponseInfo response = new MaxNetworkResponseInfo(state, new MaxMediatedNetworkInfo(NETWORK), 0, error);
        return new MaxAdWaterfallInfo(0, new ArrayList<>(Collections.singletonList(response)));
    }
}
