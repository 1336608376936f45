package com.tormerio.device.monitor.usage.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.priledor.style.picscollage.ProviderUris;
import com.priledor.style.picscollage.UsageDataHelper;
import com.tormerio.device.common.HSAppUsageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The scores the usage provider gives from the stored usage: network traffic weighs twice what
 * CPU time does, an app that used nothing gets no score, and no package list gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUsageProviderTest {

    @Test
    public void trafficWeighsTwiceCpuTimeAndUnusedAppsGetNoScore() {
        HSAppUsageInfo cpu = new HSAppUsageInfo("com.cpu.app");
        cpu.startTime = 4000;
        cpu.cpuTime = 4000;
        HSAppUsageInfo net = new HSAppUsageInfo("com.net.app");
        net.totalUsageTime = 9000;
        net.lastUsedTime = 9000;
        UsageDataHelper.getInstance().saveAppUsage(new ArrayList<>(Arrays.asList(cpu, net, new HSAppUsageInfo("com.none.app"))));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = ProviderUris.buildProviderUriWithPath(AppUsageProvider.class, "query_app_usage");
        Map<String, Float> scores = new HashMap<>();
        try (Cursor cursor = resolver.query(uri, null, "'com.cpu.app','com.net.app','com.none.app'", null, null)) {
            while (cursor.moveToNext()) {
                scores.put(cursor.getString(0), cursor.getFloat(1));
            }
        }
        // Each has all of its own kind of usage among the listed apps: 100 at weight 1 and at weight 2, out of 3.
        assertEquals(2, scores.size());
        assertEquals(100f / 3, scores.get("com.cpu.app"), 0.01f);
        assertEquals(200f / 3, scores.get("com.net.app"), 0.01f);
        assertNull(resolver.query(uri, null, "", null, null));
    }
}
