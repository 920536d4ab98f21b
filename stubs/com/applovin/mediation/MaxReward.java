package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's reward (an ad service, not rebuilt): nothing reads it.
 */
public class MaxReward {
}
