package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's ad formats (an ad service, not rebuilt): the full-screen
 * ones, each with its label.
 */
public class MaxAdFormat {

    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
