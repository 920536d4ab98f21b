/*
 * Runs a whole page session by hand. createModule builds the plug-in class named in package.json,
 * putMetaData plays the part of the app's build, and call invokes page methods by reflection and
 * then drains the main looper, so callbacks posted there have run before call returns.
 * ModuleTestBase reuses all three for the tests.
 */
package app.ads.max;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.StandInFullscreenAd;
import com.youcai.base.oversea.YcSdkOversea;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example host: it does the uni-app host's part for one page, under Robolectric, and prints
 * what the page gets back. The README's start command runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** Creates the module that package.json names, serving a page over the Activity. */
    public static UniModule createModule(Activity activity) throws Exception {
        // package.json is read from the working directory, and only the first Android plugin entry
        // is used.
        JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins").getJSONObject(0);
        // The class needs a public no-argument constructor.
        UniModule module = (UniModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
        // Built on the Activity, so the module's context is an Activity; AdManagerTest builds one
        // on the Application to get "Activity is empty".
        module.mUniSDKInstance = new AbsSDKInstance(activity);
        return module;
    }

    /** Gives package.json's parameters their values in the app's meta-data, as an app's build does. */
    public static void putMetaData(Activity activity, Bundle metaData) {
        // This replaces the whole meta-data Bundle that Robolectric serves for the app, so any
        // keys set earlier are gone.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Calls the module's page method by name, as the host does, then runs the main looper. */
    public static Object call(UniModule module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            // The first public method with this name and UniJSMethod is taken. Overloads are not
            // told apart, and the args must fit its parameters or invoke throws.
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Object result = method.invoke(module, args);
                // Runs the tasks queued on the main looper, such as a posted callback, before the
                // result goes back.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("applovin.sdk.key", "example-sdk-key");
        metaData.putString("applovin.rewarded.key", "example-rewarded");
        metaData.putString("applovin.inter.key", "example-inter");
        metaData.putString("applovin.appopen.key", "example-appopen");
        putMetaData(activity, metaData);
        // The rewarded and interstitial units fill; the app-open unit does not.
        StandInFullscreenAd.FILLS.put("example-rewarded", 0.02);
        StandInFullscreenAd.FILLS.put("example-inter", 0.01);

        UniModule module = createModule(activity);
        // aesKey has 16 ASCII characters, so 16 key bytes. No maxAppKey is given, so the SDK key
        // comes from the meta-data.
        call(module, "init", JSON.parseObject("{\"aesKey\":\"example-aes-key!\",\"userId\":\"example-user\",\"activeArpu\":0.01}"));
        for (String type : new String[]{"REWARDED", "INTER", "APPOPEN"}) {
            call(module, "loadAd", type, (UniJSCallback) data -> System.out.println("loadAd " + type + " callback: " + data));
            System.out.println("hasLoadedAd " + type + ": " + call(module, "hasLoadedAd", type));
        }
        System.out.println("showAd REWARDED: " + call(module, "showAd", "REWARDED", "example-title"));
        System.out.println("showAd APPOPEN: " + call(module, "showAd", "APPOPEN", "example-title"));

        System.out.println("Events fired to the page:");
        for (Map.Entry<String, Map<String, Object>> event : module.mUniSDKInstance.firedEvents) {
            System.out.println("  " + event.getKey() + " " + JSON.toJSONString(event.getValue()));
        }
        System.out.println("Given to YcSdkOversea:");
        for (YcSdkOversea.Report report : YcSdkOversea.getInstance().reports) {
            System.out.println("  " + report);
        }
    }
}
