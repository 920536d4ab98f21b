package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (not served here, and its server can't be had): one instance for
 * the process, keeping the events it gets with their parameters.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only kept in memory; the real library uploads logged events to Firebase.
        events.add(new AbstractMap.SimpleEntry<>(name, params));
    }
}
