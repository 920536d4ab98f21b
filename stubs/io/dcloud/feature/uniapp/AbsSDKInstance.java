package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the uni-app host's page instance (DCloud's uni-app SDK, not served). It holds the
 * page's Context and keeps the global events fired to the page, in order, so a run can print them.
 */
public class AbsSDKInstance {

    private final Context context;

    public final List<Map.Entry<String, Map<String, Object>>> firedEvents = new ArrayList<>();

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Only recorded; the real host delivers it to the page's global event listeners.
        firedEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }
}
