/*
 * Checks AdManager.addArpu. Each bid is added to the 'arpu' row, and a bid that reaches the
 * config's activeArpu or conversionArpu fires that milestone to Firebase and YcSdkOversea. Tenjin
 * is connected first and is told only of the conversion.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ArpuTest extends ModuleTestBase {

    @Test
    public void addArpuAddsToTheStoredTotal() {
        double before = total();
        AdManager.addArpu(0.25);
        AdManager.addArpu(0.5);
        assertEquals(before + 0.75, total(), 1e-9);
        // The hidden string is not decoded, so the total is not read back.
        assertEquals(0, AdManager.getArpu(), 0);
    }

    @Test
    public void milestonesFireForABidThatCrossesThem() throws Exception {
        init("{\"tenjinKey\":\"tj\",\"activeArpu\":0.1,\"conversionArpu\":0.5}");
        // 0.05 is below the activeArpu of 0.1, so Tenjin stays unconnected and nothing is
        // reported.
        AdManager.addArpu(0.05);
        assertFalse(TenjinSDK.getInstance(null, null).connected);
        assertEquals(List.of(), reports());

        // 0.5 reaches both 0.1 and 0.5, so both milestones fire in this one call, active before
        // conversion.
        AdManager.addArpu(0.5);
        assertTrue(OverseaSdk.tenjinReady);
        assertTrue(TenjinSDK.getInstance(null, null).connected);
        assertEquals(List.of("conversion"), TenjinSDK.getInstance(null, null).events);
        List<String> firebase = new ArrayList<>();
        for (Map.Entry<String, ?> event : FirebaseAnalytics.getInstance(null).events) firebase.add(event.getKey());
        assertEquals(List.of("active", "conversion"), firebase);
        assertEquals(List.of("yc_active", "yc_conversion"), reports());
    }
}
