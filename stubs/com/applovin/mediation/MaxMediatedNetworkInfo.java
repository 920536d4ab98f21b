package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's mediated network (an ad service, not rebuilt).
 */
public class MaxMediatedNetworkInfo {

    private final String name;

    /**
     * The real MaxMediatedNetworkInfo is an interface, so it cannot be constructed.
     */
    public MaxMediatedNetworkInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
