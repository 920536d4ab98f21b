package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's loaded ad (an ad service, not rebuilt): what a fill answered.
 */
public class MaxAd {

    private final MaxAdFormat format;
    private final double revenue;
    private final String networkName;
    private final String networkPlacement;
    private final String placement;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(MaxAdFormat format, double revenue, String networkName, String networkPlacement,
                 String placement, MaxAdWaterfallInfo waterfall) {
        this.format = format;
        this.revenue = revenue;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.placement = placement;
        this.waterfall = waterfall;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Always "exact" here; the SDK's MaxAd answers the network's own precision, which may also be
     * "publisher_defined", "estimated" or "undefined".
     */
    public String getRevenuePrecision() {
        return "exact";
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public String getPlacement() {
        return placement;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
