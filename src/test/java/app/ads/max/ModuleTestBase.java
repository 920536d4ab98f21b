/*
 * Gives each test a fresh page. It resets the static state that the module and the library classes
 * keep between tests, sets the app's meta-data, builds the module through ExampleHost and runs
 * init with OPTIONS. The helpers load as a page does and read back the page events, the
 * YcSdkOversea report names and the stored revenue total.
 */
package app.ads.max;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.applovin.mediation.ads.StandInFullscreenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;
import com.youcai.base.oversea.YcSdkOversea;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import app.ads.max.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page over an Activity with the module created and initialised as the example host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {

    /**
     * No ad unit is named here, so units come from the meta-data unless a test runs init again;
     * aesKey is 16 bytes, as AES needs.
     */
    static final String OPTIONS = "{\"maxAppKey\":\"cfg-sdk-key\",\"aesKey\":\"0123456789abcdef\",\"tenjinKey\":\"tj\",\"userId\":\"user-1\"}";

    Activity activity;
    UniModule module;

    @Before
    public void startPage() throws Exception {
        // Statics outlive a test, so the caches, fills, reports and SDK records are cleared first.
        AdManager.adRecords.clear();
        StandInFullscreenAd.FILLS.clear();
        YcSdkOversea.getInstance().reports.clear();
        TenjinSDK.getInstance(null, null).events.clear();
        TenjinSDK.getInstance(null, null).connected = false;
        FirebaseAnalytics.getInstance(null).events.clear();
        OverseaSdk.tenjinReady = false;

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("applovin.sdk.key", "meta-sdk-key");
        for (String type : new String[]{"rewarded", "inter", "appopen", "banner"}) {
            // Each unit id is the lowercase type name, such as "rewarded", which is why FILLS is
            // keyed by type.toLowerCase().
            metaData.putString("applovin." + type + ".key", type);
        }
        ExampleHost.putMetaData(activity, metaData);
        module = ExampleHost.createModule(activity);
        init(OPTIONS);
    }

    void init(String options) throws Exception {
        ExampleHost.call(module, "init", JSON.parseObject(options));
    }

    /** Loads as a page does; answers what the callback got, or null when it was not called. */
    Object load(String type) throws Exception {
        // A one-slot array, because a lambda cannot assign a local. call drains the looper, so any
        // callback that runs at all has run by the time it returns.
        Object[] result = new Object[1];
        ExampleHost.call(module, "loadAd", type, (UniJSCallback) data -> result[0] = data);
        return result[0];
    }

    /** Lets the types' units fill at the revenue, and loads them. */
    void fillAndLoad(double revenue, String... types) throws Exception {
        for (String type : types) {
            StandInFullscreenAd.FILLS.put(type.toLowerCase(), revenue);
            load(type);
        }
    }

    List<Map<String, Object>> events() {
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> event : module.mUniSDKInstance.firedEvents) {
            if (event.getKey().equals("ad")) events.add(event.getValue());
        }
        return events;
    }

    /**
     * Throws IndexOutOfBoundsException when no "ad" event was fired.
     */
    Map<String, Object> lastEvent() {
        List<Map<String, Object>> events = events();
        return events.get(events.size() - 1);
    }

    List<String> reports() {
        List<String> names = new ArrayList<>();
        for (YcSdkOversea.Report report : YcSdkOversea.getInstance().reports) {
            // Delayed reports get a "delay " prefix, giving names such as "delay ad_pull".
            names.add(report.delayed ? "delay " + report.name : report.name);
        }
        return names;
    }

    /** The revenue total, read with SQL. */
    double total() {
        try (Cursor cursor = DatabaseHelper.getInstance(activity).getReadableDatabase()
                .rawQuery("select static_bid from yc_static where static_key = ?", new String[]{"arpu"})) {
            // moveToFirst relies on the 'arpu' row that DatabaseHelper.onCreate inserts.
            cursor.moveToFirst();
            return cursor.getDouble(0);
        }
    }
}
