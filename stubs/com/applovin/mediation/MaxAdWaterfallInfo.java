package com.applovin.mediation;

import java.util.List;

/**
 * Stand-in for the AppLovin MAX SDK's waterfall of a load (an ad service, not rebuilt).
 */
public class MaxAdWaterfallInfo {

    private final long latencyMillis;
    private final List<MaxNetworkResponseInfo> networkResponses;

    /**
     * The SDK's interface also gives the loaded ad and the waterfall's name, which this one lacks.
     */
    public MaxAdWaterfallInfo(long latencyMillis, List<MaxNetworkResponseInfo> networkResponses) {
        this.latencyMillis = latencyMillis;
        this.networkResponses = networkResponses;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }
}
