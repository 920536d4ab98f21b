/*
 * Loads, caches and shows AppLovin MAX rewarded, interstitial and app-open ads for a uni-app host,
 * and reports each lifecycle step to the JavaScript side, to YcSdkOversea and to the log. loadAd
 * resolves an ad unit id, does nothing more while an unexpired ad of that type is cached, and
 * attaches a listener; that listener's fill callback stores an AdRecord in adRecords under a fresh
 * pull id. showAd later takes one record of the requested type out of the map and displays it.
 * Revenue from displayed ads is added to a running total in a SQLite table, and crossing
 * configured thresholds fires one-off tracking events. State is static, and sdkInstance must be
 * set before loadAd runs.
 */
package app.ads.max;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.youcai.base.oversea.YcSdkOversea;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.ads.max.db.DatabaseHelper;

public class AdManager {

    /**
     * Action names are sent as-is through name(), so they form the "action" strings the JavaScript
     * listener receives and the report names passed to YcSdkOversea.
     */
    public enum AdAction {
        ad_pull, ad_fill, ad_not_fill, ad_show, ad_click, ad_fail, ad_close
    }

    /**
     * BANNER and MREC can resolve an id from the manifest, but loadAd has no loader for them and
     * answers false.
     */
    public enum AdType {
        BANNER, MREC, INTER, REWARDED, APPOPEN
    }

    /**
     * Host instance that supplies the Android context and the global event channel; addArpu,
     * getArpu and fireAdEvent do nothing when it is null, while loadAd reads its context directly.
     */
    public static AbsSDKInstance sdkInstance;

    /**
     * A non-empty maxAppKey in OverseaSdk.config wins; otherwise the key comes from the
     * application meta-data entry "applovin.sdk.key", and null is returned if the package lookup
     * fails.
     */
    public static String getApplicationKey() {
        if (OverseaSdk.config != null && !TextUtils.isEmpty(OverseaSdk.config.maxAppKey))
            return OverseaSdk.config.maxAppKey;
        try {
            String packageName = sdkInstance.getContext().getPackageName();
            ApplicationInfo applicationInfo = sdkInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("applovin.sdk.key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Adds one ad's revenue to the stored total and fires tracking when the total crosses a
     * threshold on this call.
     */
    public static void addArpu(double bid) {
        if (sdkInstance != null) {

            // The old total is read before the update so the threshold checks below can compare
            // before and after.
            double orig_arpu = getArpu();
            SQLiteOpenHelper helper = DatabaseHelper.getInstance(sdkInstance.getContext());
            try {
                // The bid is concatenated into the SQL text; if the update throws, the threshold
                // checks still run on orig_arpu + bid.
                helper.getReadableDatabase().execSQL("update yc_static set static_bid = static_bid + " + bid + " where static_key = 'arpu'");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fires only on the call that crosses the threshold: with activeArpu 1.0, a total of
            // 0.8 plus bid 0.3 gives 0.8 < 1.0 and 1.1 >= 1.0, so it fires; the next call starts
            // at 1.1, which is not below 1.0, so it does not fire again.
            if (null != OverseaSdk.config && OverseaSdk.config.activeArpu > 0) {
                if (orig_arpu < OverseaSdk.config.activeArpu && (orig_arpu + bid) >= OverseaSdk.config.activeArpu) {
                    // The active path calls initTenjin every time it fires, while the conversion
                    // path below checks tenjinReady first.
                    OverseaSdk.initTenjin();
                    OverseaSdk.logFirebase("active", null);
                    OverseaSdk.recordEvent("yc_active", 1, null);
                }
            }

            // Same crossing test against conversionArpu; a threshold of 0 or less turns that event
            // off.
            if (null != OverseaSdk.config && OverseaSdk.config.conversionArpu > 0) {
                if (orig_arpu < OverseaSdk.config.conversionArpu && (orig_arpu + bid) >= OverseaSdk.config.conversionArpu) {

                    if(!OverseaSdk.tenjinReady) {
                        OverseaSdk.initTenjin();
                    }

                    OverseaSdk.trackTenjin("conversion");
                    OverseaSdk.logFirebase("conversion", null);
                    OverseaSdk.recordEvent("yc_conversion", 1, null);
                }
            }

        } else OverseaSdk.log("debug", "addArpu fail");
    }

    /**
     * Returns the static_bid of the row selected by the key from CryptoUtils.decode; with several
     * matching rows the last one read wins, and no row or an exception gives 0.0.
     */
    public static double getArpu() {
        double arpu = 0.0;
        if (sdkInstance != null) {
            SQLiteOpenHelper helper = DatabaseHelper.getInstance(sdkInstance.getContext());
            try (Cursor cursor = helper.getReadableDatabase().query("yc_static", null, "static_key = ?",
                    new String[]{CryptoUtils.decode(new int[]{2, 19, 17, 22})}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        arpu = cursor.getDouble(cursor.getColumnIndex("static_bid"));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return arpu;
        } else OverseaSdk.log("debug", "getArpu fail");
        return 0;
    }

    /**
     * Sends one "ad" global event to the JavaScript side with ad_type, bid, extra, action and err,
     * where extra and err may be null, and logs the same map as JSON.
     */
    public static void fireAdEvent(AdType type, Double bid, AdAction action, String extra, String err) {
        if (sdkInstance != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ad_type", type.name());
            map.put("bid", bid);
            map.put("extra", extra);
            map.put("action", action.name());
            map.put("err", err);
            OverseaSdk.log("debug", "event = ad, data = " + JSON.toJSONString(map));
            sdkInstance.fireGlobalEventCallback("ad", map);
        }
    }

    /**
     * adData is the mutable map shared by one load's listener, so after fill the logged ad_type is
     * the MAX format label, not the enum name.
     */
    public static void logAdCallback(String name, JSONObject adData) {
        OverseaSdk.log("debug", name + ", ad_type = " + adData.getString("ad_type") + ", pull_id = " + adData.getString("pull_id"));
    }

    /**
     * Logs fill latency at info level, then one debug line per network the waterfall tried, adding
     * the mediated error message when that network has one.
     */
    public static void logWaterfall(MaxAd maxAd) {
        MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
        if (waterfallInfo != null) {
            OverseaSdk.log("info", "Waterfall(fill)" +
                    " ad_type = " + maxAd.getFormat().getLabel() +
                    ", network = " + maxAd.getNetworkName() +
                    ", times = " + waterfallInfo.getLatencyMillis() + "ms");
            for (MaxNetworkResponseInfo info : waterfallInfo.getNetworkResponses()) {
                String msg = "Waterfall Network = " + info.getMediatedNetwork().getName() +
                        ", ad_type = " + maxAd.getFormat().getLabel() +
                        ", adLoadState = " + info.getAdLoadState() +
                        ", times = " + info.getLatencyMillis() + " ms";
                if (info.getError() != null)
                    msg += ", message = " + info.getError().getMediatedNetworkErrorMessage();
                OverseaSdk.log("debug", msg);
            }
        }
    }

    /**
     * Failure counterpart of logWaterfall: it reads the waterfall from the MaxError and labels
     * lines with the enum name, since there is no MaxAd.
     */
    public static void logWaterfallFailure(AdType adType, String adUnitId, MaxError maxError) {
        MaxAdWaterfallInfo waterfallInfo = maxError.getWaterfall();
        if (waterfallInfo != null) {
            OverseaSdk.log("debug", "Waterfall(not_fill)" +
                    " adUnitId = " + adUnitId +
                    ", ad_type = " + adType.name() +
                    ", times = " + waterfallInfo.getLatencyMillis() + "ms");
            for (MaxNetworkResponseInfo info : waterfallInfo.getNetworkResponses()) {
                OverseaSdk.log("debug", "Waterfall Network = " + info.getMediatedNetwork().getName() +
                        ", ad_type = " + adType.name() +
                        ", adLoadState = " + info.getAdLoadState() +
                        ", times = " + info.getLatencyMillis() + " ms" +
                        (info.getError() != null ? ", message = " + info.getError().getMediatedNetworkErrorMessage() : ""));
            }
        }
    }

    /**
     * Filled ads waiting to be shown, keyed by pull id; an entry leaves the map when showAd takes
     * it, when display fails, or when hasLoadedAd finds it expired.
     */
    public static final Map<String, AdRecord> adRecords = new HashMap<>();

    /**
     * ad holds the MAX ad object, and destroyAd and showAd cast it by type; expireTime is in epoch
     * milliseconds; extra is the encrypted load data handed to showAd.
     */
    public static class AdRecord {
        public Object ad;
        public String pullId;
        public AdType type;
        public String extra;
        public long expireTime;
        public String network;
        public double revenue;
    }

    public static void loadAd(AdType type, String adUnitId, UniJSCallback callback) {
        // the passed id is not used; it is always taken from the config or the manifest
        adUnitId = null;
        // Lookup order is the config field for the ad type, then the manifest meta-data key
        // "applovin." plus the lower-case type name plus ".key", so INTER falls back to
        // "applovin.inter.key".
        if (TextUtils.isEmpty(adUnitId)) {
            if (AdType.APPOPEN.equals(type) && null != OverseaSdk.config && !TextUtils.isEmpty(OverseaSdk.config.maxAppOpen))
                adUnitId = OverseaSdk.config.maxAppOpen;
            else if (AdType.INTER.equals(type) && null != OverseaSdk.config && !TextUtils.isEmpty(OverseaSdk.config.maxInter))
                adUnitId = OverseaSdk.config.maxInter;
            else if (AdType.REWARDED.equals(type) && null != OverseaSdk.config && !TextUtils.isEmpty(OverseaSdk.config.maxRewarded))
                adUnitId = OverseaSdk.config.maxRewarded;
            else {
                try {
                    String packageName = sdkInstance.getContext().getPackageName();
                    ApplicationInfo applicationInfo = sdkInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    adUnitId = applicationInfo.metaData.getString("applovin." + type.name().toLowerCase() + ".key");
                } catch (PackageManager.NameNotFoundException e) {
                    adUnitId = null;
                }
            }
        }

        // A missing id ends the call with an ad_fail event and never invokes the callback.
        if (TextUtils.isEmpty(adUnitId)) {
            fireAdEvent(type, 0d, AdAction.ad_fail, null, "ad_unit_id is empty");
            return;
        }
        // Returns without invoking the callback when an unexpired ad of this type is already
        // cached, so repeated calls do not stack loads.
        if (hasLoadedAd(type)) return;
        AppLovinSdk sdk = AppLovinSdk.getInstance(getApplicationKey(), new AppLovinSdkSettings(sdkInstance.getContext()), sdkInstance.getContext());

        String user_id = OverseaSdk.getUserId();
        if (!TextUtils.isEmpty(user_id)) {
            sdk.setUserIdentifier(user_id);
        }
        // ts is taken when loading starts, and the expiry times below count from it rather than
        // from the fill.
        long ts = System.currentTimeMillis();
        String pullId = UUID.randomUUID().toString();
        final String adUnitId_ = adUnitId;
        // adData is captured by every listener callback of this load; onAdLoaded adds ad_type,
        // bid_type, bid and extra to it, so later callbacks read the encrypted extra, and
        // callbacks before fill read null.
        JSONObject adData = new JSONObject();
        adData.put("pull_id", pullId);
        adData.put("ad_type", type.name());
        adData.put("ts", ts);
        adData.put("yc_id", YcSdkOversea.getInstance().getYcId());
        adData.put("user_id", OverseaSdk.getUserId());
        if (AdType.REWARDED.equals(type)) {
            // Rewarded and interstitial ads need an Activity, so a non-Activity context fails the
            // load with an event and no callback.
            if (!(sdkInstance.getContext() instanceof Activity)) {
                fireAdEvent(type, 0.0d, AdAction.ad_fail, null, "Activity is empty");
                return;
            }
            final MaxRewardedAd adObj = MaxRewardedAd.getInstance(adUnitId, sdk, (Activity) sdkInstance.getContext());
            adObj.setListener(new MaxRewardedAdListener() {

                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {
                    logAdCallback("onRewardedVideoStarted", adData);
                    // For rewarded ads the show event, the revenue update and the show report come
                    // from video start, not from onAdDisplayed.
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_show, null, null);
                    addArpu(maxAd.getRevenue() >= 0 ? maxAd.getRevenue() : 0);
                    YcSdkOversea.getInstance().report(AdAction.ad_show.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {
                    logAdCallback("onRewardedVideoCompleted", adData);
                    // Video completion, not hiding, is what sends ad_close for rewarded ads.
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_close, adData.getString("extra"), null);
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    logAdCallback("onUserRewarded", adData);
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    logAdCallback("onAdLoaded", adData);
                    logWaterfall(maxAd);
                    // The fill report is built before adData is changed, and it carries the enum
                    // type name and the resolved unit id.
                    YcSdkOversea.getInstance().report(AdAction.ad_fill.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                    adData.put("ad_type", maxAd.getFormat().getLabel());
                    adData.put("bid_type", maxAd.getRevenuePrecision());
                    adData.put("bid", maxAd.getRevenue());
                    // extra is the whole adData map as JSON, encrypted; it includes pull_id, ts,
                    // yc_id, user_id, the format label and the revenue, and it travels with the
                    // record into showAd.
                    String extra = CryptoUtils.encryptAes(adData.toJSONString());
                    adData.put("extra", extra);

                    AdRecord record = new AdRecord();
                    record.pullId = pullId;
                    record.extra = extra;
                    record.type = AdType.REWARDED;
                    record.ad = adObj;
                    // 4 * 60 * 60 * 1000 = 14,400,000 ms, so the record counts as expired four
                    // hours after the load began.
                    record.expireTime = ts + 4 * 60 * 60 * 1000;
                    record.network = maxAd.getNetworkName();
                    record.revenue = maxAd.getRevenue();
                    // The record is stored before the fill event and the callback, so a caller
                    // reacting to either can call showAd at once.
                    adRecords.put(pullId, record);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_fill, extra, null);
                    callback.invoke(true);
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    logAdCallback("onAdLoadFailed", adData);
                    logWaterfallFailure(type, s, maxError);
                    // Before any fill, adData has no extra, so this event carries null extra on a
                    // first load.
                    fireAdEvent(type, 0.0d, AdAction.ad_not_fill, adData.getString("extra"), null);
                    callback.invoke(false);
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    logAdCallback("onAdDisplayed", adData);
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    logAdCallback("onAdHidden", adData);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    logAdCallback("onAdClicked", adData);
                    YcSdkOversea.getInstance().report(AdAction.ad_click.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    logAdCallback("onAdDisplayFailed", adData);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_fail, adData.getString("extra"), "ad display fail");
                    // Removes and destroys this load's record if it is still in the map; showAd
                    // has usually removed it already, and then this call does nothing.
                    destroyAd(pullId, AdType.REWARDED);
                }

            });
            adObj.loadAd();
        } else if (AdType.INTER.equals(type)) {
            // Same Activity check as the rewarded branch; MaxInterstitialAd is constructed
            // directly, not fetched through getInstance.
            if (!(sdkInstance.getContext() instanceof Activity)) {
                fireAdEvent(type, 0d, AdAction.ad_fail, null, "Activity is empty");
                return;
            }

            final MaxInterstitialAd adObj = new MaxInterstitialAd(adUnitId, sdk, (Activity) sdkInstance.getContext());
            adObj.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    logAdCallback("onAdLoaded", adData);
                    logWaterfall(maxAd);
                    YcSdkOversea.getInstance().report(AdAction.ad_fill.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                    adData.put("ad_type", maxAd.getFormat().getLabel());
                    adData.put("bid_type", maxAd.getRevenuePrecision());
                    adData.put("bid", maxAd.getRevenue());
                    String extra = CryptoUtils.encryptAes(adData.toJSONString());
                    adData.put("extra", extra);

                    AdRecord record = new AdRecord();
                    record.pullId = pullId;
                    record.extra = extra;
                    record.type = AdType.INTER;
                    record.ad = adObj;
                    record.expireTime = ts + 4 * 60 * 60 * 1000;
                    record.network = maxAd.getNetworkName();
                    record.revenue = maxAd.getRevenue();
                    adRecords.put(pullId, record);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_fill, extra, null);
                    callback.invoke(true);
                }


                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    logAdCallback("onAdLoadFailed", adData);
                    logWaterfallFailure(type, s, maxError);
                    // Unlike the rewarded branch, the interstitial not-fill event always sends
                    // null extra.
                    fireAdEvent(type, 0.0d, AdAction.ad_not_fill, null, null);
                    callback.invoke(false);
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    logAdCallback("onAdDisplayed", adData);
                    // For interstitials the show event, the revenue update and the show report
                    // happen on display, and a negative revenue counts as 0 in the total.
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_show, null, null);
                    addArpu(maxAd.getRevenue() >= 0 ? maxAd.getRevenue() : 0);
                    YcSdkOversea.getInstance().report(AdAction.ad_show.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    logAdCallback("onAdHidden", adData);
                    // Hiding sends ad_close with the encrypted extra stored at fill.
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_close, adData.getString("extra"), null);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    logAdCallback("onAdClicked", adData);
                    YcSdkOversea.getInstance().report(AdAction.ad_click.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    logAdCallback("onAdDisplayFailed", adData);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_fail, null, "ad display fail");
                    destroyAd(pullId, AdType.APPOPEN);
                }
            });
            adObj.loadAd();
        } else if (AdType.APPOPEN.equals(type)) {

            // App-open ads need only the SDK and no Activity, so this branch skips the context
            // check.
            final MaxAppOpenAd adObj = new MaxAppOpenAd(adUnitId, sdk);
            adObj.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    logAdCallback("onAdLoaded", adData);
                    logWaterfall(maxAd);
                    YcSdkOversea.getInstance().report(AdAction.ad_fill.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                    // App-open fills never encrypt or store an extra, so the record's extra stays
                    // null and showAd receives only the title.
                    adData.put("ad_type", maxAd.getFormat().getLabel());
                    adData.put("bid_type", maxAd.getRevenuePrecision());
                    adData.put("bid", maxAd.getRevenue());

                    AdRecord record = new AdRecord();
                    record.pullId = pullId;
                    record.type = AdType.APPOPEN;
                    record.ad = adObj;
                    // 1 * 60 * 60 * 1000 = 3,600,000 ms, so app-open records expire one hour after
                    // the load began.
                    record.expireTime = ts + 1 * 60 * 60 * 1000;
                    record.network = maxAd.getNetworkName();
                    record.revenue = maxAd.getRevenue();
                    adRecords.put(pullId, record);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_fill, null, null);
                    // The callback is null-checked here because onAdHidden reloads with a null
                    // callback.
                    if (null != callback) callback.invoke(true);

                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    logAdCallback("onAdLoadFailed", adData);
                    logWaterfallFailure(type, s, maxError);
                    fireAdEvent(type, 0.0d, AdAction.ad_not_fill, null, null);
                    if (null != callback) callback.invoke(false);
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    logAdCallback("onAdDisplayed", adData);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_show, null, null);
                    addArpu(maxAd.getRevenue() >= 0 ? maxAd.getRevenue() : 0);
                    YcSdkOversea.getInstance().report(AdAction.ad_show.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    logAdCallback("onAdHidden", adData);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_close, adData.getString("extra"), null);
                    // After each hide a new app-open load starts at once with no callback, keeping
                    // one app-open ad ready.
                    loadAd(AdType.APPOPEN, null, null);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    logAdCallback("onAdClicked", adData);
                    YcSdkOversea.getInstance().report(AdAction.ad_click.name(), buildAdData(maxAd, type, adUnitId_, pullId));
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    logAdCallback("onAdDisplayFailed", adData);
                    fireAdEvent(type, maxAd.getRevenue(), AdAction.ad_fail, null, "ad display fail");
                    destroyAd(pullId, AdType.APPOPEN);
                }
            });
            adObj.loadAd();
        } else {
            // BANNER and MREC reach here after id lookup and SDK setup, answer false, and skip the
            // pull report.
            callback.invoke(false);
            return;
        }
        // The pull report is queued through delay once loading has started; the two puts store the
        // same ad_type and placement_id that buildAdData already set.
        JSONObject pullData = buildAdData(null, type, adUnitId, pullId);
        pullData.put("ad_type", type.name());
        pullData.put("placement_id", adUnitId);
        YcSdkOversea.getInstance().delay(AdAction.ad_pull.name(), pullData);
    }

    /**
     * The type argument, not the record's own type, chooses the cast; an unknown pull id returns
     * without effect, and types with no branch are only removed from the map.
     */
    public static void destroyAd(String pullId, AdType type) {
        AdRecord rd = adRecords.remove(pullId);
        if (null == rd) return;
        if (AdType.REWARDED.equals(type)) {
            MaxRewardedAd ad = (MaxRewardedAd) rd.ad;
            ad.destroy();
        } else if (AdType.APPOPEN.equals(type)) {
            MaxAppOpenAd ad = (MaxAppOpenAd) rd.ad;
            ad.destroy();
        } else if (AdType.INTER.equals(type)) {
            MaxInterstitialAd ad = (MaxInterstitialAd) rd.ad;
            ad.destroy();
        }
    }

    /**
     * Scans for an unexpired record of the type and clears expired records it passes; the scan
     * stops at the first live match, so expired records later in the map stay until a later call.
     */
    public synchronized static boolean hasLoadedAd(AdType type) {
        if (adRecords.size() == 0) {
            return false;
        }
        ArrayList<AdRecord> expiredRecords = new ArrayList<>();
        long ts = System.currentTimeMillis();
        boolean exist = false;
        for (String pullId : adRecords.keySet()) {
            if (Objects.requireNonNull(adRecords.get(pullId)).expireTime <= ts) {
                expiredRecords.add(adRecords.get(pullId));
                continue;
            } else if (Objects.requireNonNull(adRecords.get(pullId)).type.equals(type)) {
                exist = true;
                break;
            }
        }
        // Expired records are destroyed after the loop because destroyAd removes map entries, and
        // removing during the keySet iteration would throw ConcurrentModificationException.
        if (expiredRecords.size() > 0) {
            for (AdRecord rd : expiredRecords) {
                destroyAd(rd.pullId, rd.type);
            }
        }
        return exist;
    }

    /**
     * Takes the first record of the type in HashMap iteration order, removes it so it cannot be
     * shown twice, shows it, and returns JSON with extra, pull_id and title, or null when none is
     * cached.
     */
    public synchronized static String showAd(AdType type, String title) {
        String pullId = "";
        for (String pullId_ : adRecords.keySet()) {
            if (Objects.requireNonNull(adRecords.get(pullId_)).type.equals(type)) {
                pullId = pullId_;
                break;
            }
        }
        if (TextUtils.isEmpty(pullId)) return null;
        AdRecord record = adRecords.remove(pullId);
        if (null == record) return null;

        // The user id set at load, or the package name when none is configured and info is set.
        String user_id = OverseaSdk.getUserId();
        // The package name from OverseaSdk.info is used as the user id only when no user id is
        // set.
        if (TextUtils.isEmpty(user_id) && null != OverseaSdk.info) {
            user_id = OverseaSdk.info.packageName;
        }
        // This SDK handle is built from OverseaSdk.appContext, while loadAd builds one from the
        // sdkInstance context.
        AppLovinSdk sdk = AppLovinSdk.getInstance(getApplicationKey(), new AppLovinSdkSettings(OverseaSdk.appContext), OverseaSdk.appContext);
        sdk.setUserIdentifier(user_id);

        if (AdType.REWARDED.equals(type)) {
            MaxRewardedAd ad = (MaxRewardedAd) record.ad;
            // The encrypted extra goes to MAX as custom data with the placement title; app-open
            // ads get only the title.
            ad.showAd(title, record.extra);
        } else if (AdType.APPOPEN.equals(type)) {
            MaxAppOpenAd ad = (MaxAppOpenAd) record.ad;
            ad.showAd(title);
        } else if (AdType.INTER.equals(type)) {
            MaxInterstitialAd ad = (MaxInterstitialAd) record.ad;
            ad.showAd(title, record.extra);
        }

        JSONObject out = new JSONObject();
        out.put("extra", record.extra);
        out.put("pull_id", record.pullId);
        out.put("title", title);

        return out.toJSONString();
    }

    /**
     * Builds the report payload with src "max"; with a null MaxAd, as in the pull report, only
     * pull_id, src, ad_type and placement_id are set, and a MaxAd adds revenue precision, revenue,
     * placement and network details.
     */
    public static JSONObject buildAdData(MaxAd maxAd, AdType type, String adUnitId, String pull_id) {
        JSONObject adData = new JSONObject();
        adData.put("pull_id", pull_id);
        adData.put("src", "max");
        adData.put("ad_type", type.name());
        adData.put("placement_id", adUnitId);
        if (null != maxAd) {
            adData.put("bid_type", maxAd.getRevenuePrecision());
            adData.put("bid", maxAd.getRevenue());
            adData.put("title", maxAd.getPlacement());
            adData.put("src_sub", maxAd.getNetworkName());
            adData.put("placement_id_sub", maxAd.getNetworkPlacement());
        }
        return adData;
    }
}
