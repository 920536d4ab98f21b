package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's error (an ad service, not rebuilt): the network's message
 * and, for a load, the waterfall that was tried.
 */
public class MaxError {

    private final String mediatedNetworkErrorMessage;
    private final MaxAdWaterfallInfo waterfall;

    /**
     * Unlike the SDK's MaxError, this has no error code and no getMessage.
     */
    public MaxError(String mediatedNetworkErrorMessage, MaxAdWaterfallInfo waterfall) {
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
        this.waterfall = waterfall;
    }

    public String getMediatedNetworkErrorMessage() {
        return mediatedNetworkErrorMessage;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
