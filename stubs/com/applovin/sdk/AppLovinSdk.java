package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin MAX SDK's entry point (an ad service, not rebuilt): one instance per
 * SDK key, holding the user identifier it is given.
 */
public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    public String userIdentifier;

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // Ignores settings and context; the real SDK applies both.
        return instances.computeIfAbsent(sdkKey, key -> new AppLovinSdk());
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
