/*
 * init copies the page's options and some device facts into static fields, which AdManager,
 * JsonPoster and CryptoUtils read later, so init has to run before any ad call or request. The ad
 * methods only turn the type string into an AdManager.AdType and hand over; the static helpers
 * pass logs and events on to Android's log, Tenjin, Firebase and YcSdkOversea.
 */
package app.ads.max;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;
import com.youcai.base.oversea.YcSdkOversea;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The uni-app module a page calls. It holds the init options, what the device says of the app, and
 * the reporting to Tenjin, Firebase and YcSdkOversea.
 */
public class OverseaSdk extends UniModule {

    private static final String TAG = "app.ads.max";

    /**
     * fastjson fills these from the init options by field name, so a key the page leaves out stays
     * null or 0.0. With init("{}") the tests see the SDK key and ad unit fall back to the app's
     * meta-data.
     */
    public static class Config {
        public String maxAppKey;
        public String maxAppOpen;
        public String maxInter;
        public String maxRewarded;
        public double activeArpu;
        public double conversionArpu;
        public String userId;
        public String tenjinKey;
        public String aesKey;
    }

    public static class Info {
        public String packageName;
        public String appVersionName;
        public String osBuildId;
        public String simCountry;
        public String installSource;
    }

    /**
     * Static, so every module instance and all callbacks share one copy, and each init replaces
     * config and info.
     */
    public static Config config;
    public static Info info;
    public static Context appContext;
    public static boolean tenjinReady;

    @UniJSMethod(uiThread = false)
    public void init(JSONObject options) {
        AdManager.sdkInstance = mUniSDKInstance;
        Context context = mUniSDKInstance.getContext();
        // The application context is kept rather than the page's, so this static field does not
        // hold the Activity once the page is gone.
        appContext = context.getApplicationContext();
        config = options.toJavaObject(Config.class);

        Info info = new Info();
        info.packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            info.appVersionName = pm.getPackageInfo(info.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info.appVersionName = null;
        }
        info.osBuildId = Build.ID;
        // getSimCountryIso gives a lowercase ISO country code such as "us", or an empty string
        // when there is no SIM.
        info.simCountry = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        info.installSource = pm.getInstallerPackageName(info.packageName);
        OverseaSdk.info = info;
    }

    @UniJSMethod(uiThread = true)
    public void loadAd(String type, UniJSCallback callback) {
        // valueOf needs the exact constant name: "REWARDED" works, but "rewarded" throws
        // IllegalArgumentException.
        AdManager.loadAd(AdManager.AdType.valueOf(type), null, callback);
    }

    @UniJSMethod(uiThread = false)
    public boolean hasLoadedAd(String type) {
        return AdManager.hasLoadedAd(AdManager.AdType.valueOf(type));
    }

    @UniJSMethod(uiThread = false)
    public String showAd(String type, String title) {
        return AdManager.showAd(AdManager.AdType.valueOf(type), title);
    }

    /**
     * Only "info" goes to Log.i; every other level, null included, goes to Log.d.
     */
    public static void log(String level, String message) {
        if ("info".equals(level)) Log.i(TAG, message);
        else Log.d(TAG, message);
    }

    public static String getUserId() {
        return config == null ? null : config.userId;
    }

    public static String getYcId() {
        return YcSdkOversea.getInstance().getYcId();
    }

    /**
     * Needs init to have run, because it reads config; tenjinReady turns true only after connect
     * returns.
     */
    public static void initTenjin() {
        TenjinSDK.getInstance(appContext, config.tenjinKey).connect();
        tenjinReady = true;
    }

    public static void trackTenjin(String name) {
        TenjinSDK.getInstance(appContext, config.tenjinKey).eventWithName(name);
    }

    public static void logFirebase(String name, Bundle params) {
        FirebaseAnalytics.getInstance(appContext).logEvent(name, params);
    }

    public static void recordEvent(String name, double value, JSONObject params) {
        // With null params a new object holds just the value, so recordEvent("x", 0.5, null)
        // reports {"value":0.5}. A "value" key already in params is replaced.
        JSONObject data = params == null ? new JSONObject() : new JSONObject(params);
        data.put("value", value);
        YcSdkOversea.getInstance().report(name, data);
    }
}
