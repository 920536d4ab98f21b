package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tenjin SDK (not served here, and its server can't be had): one instance for the
 * process, keeping whether it connected and the events it gets.
 */
public class TenjinSDK {

    private static TenjinSDK instance;

    public boolean connected;
    public final List<String> events = new ArrayList<>();

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new TenjinSDK();
        return instance;
    }

    public void connect() {
        // Only sets a flag; the real connect contacts Tenjin's servers.
        connected = true;
    }

    public void eventWithName(String name) {
        events.add(name);
    }
}
