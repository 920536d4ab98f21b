/*
 * Drives AdManager through the module's page methods, as a page would, and checks the callback
 * values, the "ad" events fired to the page, the YcSdkOversea reports, the stored revenue total
 * and the cached AdRecords. StandInFullscreenAd.FILLS decides which units fill and at what
 * revenue. ModuleTestBase names each unit after its lowercase type, so FILLS.put("rewarded", 0.5)
 * makes REWARDED fill at 0.5.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.StandInFullscreenAd;
import com.applovin.sdk.AppLovinSdk;
import com.youcai.base.oversea.YcSdkOversea;

import io.dcloud.feature.uniapp.AbsSDKInstance;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AdManagerTest extends ModuleTestBase {

    @Test
    public void initSetsWhatTheAdsRead() {
        assertSame(module.mUniSDKInstance, AdManager.sdkInstance);
        assertEquals("cfg-sdk-key", OverseaSdk.config.maxAppKey);
        assertEquals(activity.getPackageName(), OverseaSdk.info.packageName);
        // The application is kept, not the Activity, even though the instance was built on the
        // Activity.
        assertSame(activity.getApplication(), OverseaSdk.appContext);
    }

    @Test
    public void aFillIsReportedCachedAndCalledBack() throws Exception {
        for (String type : new String[]{"REWARDED", "INTER", "APPOPEN"}) {
            StandInFullscreenAd.FILLS.put(type.toLowerCase(), 0.5);
            assertEquals(true, load(type));
            assertEquals(type, lastEvent().get("ad_type"));
            assertEquals("ad_fill", lastEvent().get("action"));
            assertEquals(true, ExampleHost.call(module, "hasLoadedAd", type));
        }
        // Each load gives a delayed ad_pull and then ad_fill, in the order the types were loaded.
        assertEquals(List.of("delay ad_pull", "ad_fill", "delay ad_pull", "ad_fill", "delay ad_pull", "ad_fill"), reports());
        for (AdManager.AdRecord record : AdManager.adRecords.values()) {
            if (record.type == AdManager.AdType.APPOPEN) {
                // App-open records carry no extra; the other types carry their ad data encrypted.
                assertNull(record.extra);
            } else {
                // extra is the AES of the ad data with the config's key.
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // The same 16-byte key as the aesKey in OPTIONS, so this undoes
                // CryptoUtils.encryptAes.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
                JSONObject adData = JSON.parseObject(new String(cipher.doFinal(Base64.decode(record.extra, Base64.NO_WRAP)), StandardCharsets.UTF_8));
                assertEquals(record.pullId, adData.getString("pull_id"));
                assertEquals(record.type.name(), adData.getString("ad_type"));
            }
        }
    }

    @Test
    public void noFillCallsBackFalse() throws Exception {
        // Setup cleared FILLS, so no unit fills and each load calls back false.
        for (String type : new String[]{"REWARDED", "INTER", "APPOPEN"}) {
            assertEquals(false, load(type));
            assertEquals("ad_not_fill", lastEvent().get("action"));
            assertEquals(false, ExampleHost.call(module, "hasLoadedAd", type));
        }
        // A network the waterfall did not reach has no error.
        StandInFullscreenAd.notAttemptedNextLoad = true;
        assertEquals(false, load("INTER"));
        assertEquals("ad_not_fill", lastEvent().get("action"));
    }

    @Test
    public void theAdUnitAndSdkKeyComeFromTheConfigBeforeTheMetaData() throws Exception {
        // With {} every config field is null, so the SDK key and ad unit come from the meta-data
        // set in setup.
        init("{}");
        load("REWARDED");
        assertEquals("meta-sdk-key", AdManager.getApplicationKey());
        init("{\"maxAppKey\":\"cfg-sdk-key\",\"maxRewarded\":\"cfg-rewarded\"}");
        load("REWARDED");
        assertEquals("cfg-sdk-key", AdManager.getApplicationKey());
        List<YcSdkOversea.Report> reports = YcSdkOversea.getInstance().reports;
        // A load that does not fill reports only its ad_pull. So reports 0 and 1 are the two
        // loads' pulls: first the meta-data unit "rewarded", then the config's "cfg-rewarded".
        assertEquals("rewarded", reports.get(0).data.getString("placement_id"));
        assertEquals("cfg-rewarded", reports.get(1).data.getString("placement_id"));
    }

    @Test
    public void mistakesInTheSetupFireAdFail() throws Exception {
        // An empty meta-data Bundle plus OPTIONS, which names no unit, leaves no ad unit id; the
        // callback is never called, so load gives null.
        ExampleHost.putMetaData(activity, new Bundle());
        assertNull(load("REWARDED"));
        assertEquals("ad_unit_id is empty", lastEvent().get("err"));

        // Built on the Application, so the instance has no Activity; the units now come from the
        // config's "r" and "i".
        module.mUniSDKInstance = new AbsSDKInstance(activity.getApplication());
        init("{\"maxRewarded\":\"r\",\"maxInter\":\"i\"}");
        for (String type : new String[]{"REWARDED", "INTER"}) {
            assertNull(load(type));
            assertEquals("ad_fail", lastEvent().get("action"));
            assertEquals("Activity is empty", lastEvent().get("err"));
        }
        // Setup cleared the reports, and none of these failures reports anything.
        assertEquals(List.of(), reports());
    }

    @Test
    public void aCachedTypeOrABannerLoadsNothing() throws Exception {
        fillAndLoad(0.5, "REWARDED");
        // A second load of a cached type never calls back and reports nothing more.
        assertNull(load("REWARDED"));
        assertEquals(List.of("delay ad_pull", "ad_fill"), reports());
        // BANNER calls back false and adds no record.
        assertEquals(false, load("BANNER"));
        assertEquals(1, AdManager.adRecords.size());
    }

    @Test
    public void expiredAdsAreDestroyed() throws Exception {
        fillAndLoad(0.5, "REWARDED", "INTER");
        for (AdManager.AdRecord record : AdManager.adRecords.values()) {
            // A time one millisecond in the past makes the record expired.
            if (record.type == AdManager.AdType.REWARDED) record.expireTime = System.currentTimeMillis() - 1;
        }
        // hasLoadedAd drops the expired record, which leaves only INTER.
        assertEquals(false, ExampleHost.call(module, "hasLoadedAd", "REWARDED"));
        assertEquals(1, AdManager.adRecords.size());
        assertEquals(true, ExampleHost.call(module, "hasLoadedAd", "INTER"));
    }

    @Test
    public void showPlaysTheCachedAdOnce() throws Exception {
        fillAndLoad(0.02, "REWARDED");
        AdManager.AdRecord record = AdManager.adRecords.values().iterator().next();
        double before = total();

        // showAd answers JSON text holding the record's pull_id and extra and the title passed in.
        JSONObject shown = JSON.parseObject((String) ExampleHost.call(module, "showAd", "REWARDED", "title-1"));
        assertEquals(record.pullId, shown.getString("pull_id"));
        assertEquals(record.extra, shown.getString("extra"));
        assertEquals("title-1", shown.getString("title"));
        List<Map<String, Object>> events = events();
        assertEquals("ad_show", events.get(1).get("action"));
        assertEquals("ad_close", events.get(2).get("action"));
        assertEquals(record.extra, events.get(2).get("extra"));
        assertEquals(List.of("delay ad_pull", "ad_fill", "ad_show"), reports());
        // The shown ad's revenue of 0.02 is added to the stored total.
        assertEquals(before + 0.02, total(), 1e-9);
        // The SDK is given the config's userId under the config's SDK key.
        assertEquals("user-1", AppLovinSdk.getInstance("cfg-sdk-key", null, null).userIdentifier);
        // The first show used up the record, so a second show answers null.
        assertNull(ExampleHost.call(module, "showAd", "REWARDED", "title-2"));
    }

    @Test
    public void interAndAppOpenShowsAndAppOpenLoadsAgainAfterClosing() throws Exception {
        fillAndLoad(-1.0, "INTER");
        fillAndLoad(0.5, "APPOPEN");
        double before = total();
        ExampleHost.call(module, "showAd", "INTER", "t");
        // A negative revenue counts as 0 toward the total.
        assertEquals(before, total(), 1e-9);
        assertEquals("ad_close", lastEvent().get("action"));
        ExampleHost.call(module, "showAd", "APPOPEN", "t");
        List<String> reports = reports();
        // Closing the app-open ad starts a new load: its ad_show is followed by a delayed ad_pull
        // and an ad_fill, because FILLS still fills "appopen".
        assertEquals(List.of("ad_show", "delay ad_pull", "ad_fill"), reports.subList(reports.size() - 3, reports.size()));
        assertEquals(true, ExampleHost.call(module, "hasLoadedAd", "APPOPEN"));
    }

    @Test
    public void aClickIsReportedAndADisplayFailureFiresAdFail() throws Exception {
        fillAndLoad(0.5, "REWARDED", "INTER");
        StandInFullscreenAd.clickNextShow = true;
        ExampleHost.call(module, "showAd", "REWARDED", "t");
        // Reports 0 to 3 are the two loads' pulls and fills; the show and the click follow them.
        assertEquals(List.of("ad_show", "ad_click"), reports().subList(4, 6));

        StandInFullscreenAd.failNextShow = true;
        ExampleHost.call(module, "showAd", "INTER", "t");
        assertEquals("ad_fail", lastEvent().get("action"));
        assertEquals("ad display fail", lastEvent().get("err"));
        // A failed display adds an ad_fail event but no report, so the count stays at 6.
        assertEquals(6, reports().size());
    }

    @Test
    public void adEventsGoToThePageAsTheGlobalEventAd() {
        AdManager.fireAdEvent(AdManager.AdType.INTER, 0.5, AdManager.AdAction.ad_fail, "x", "boom");
        // Setup fires no events, so this one is the first.
        Map.Entry<String, Map<String, Object>> event = module.mUniSDKInstance.firedEvents.get(0);
        assertEquals("ad", event.getKey());
        // The map keeps bid as a double and the action as its enum name.
        assertEquals(Map.of("ad_type", "INTER", "bid", 0.5, "extra", "x", "action", "ad_fail", "err", "boom"), event.getValue());
    }
}
