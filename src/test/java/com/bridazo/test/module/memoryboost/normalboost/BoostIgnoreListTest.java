package com.bridazo.test.module.memoryboost.normalboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppFilters;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The memory boost ignore list, kept by NormalBoostProvider and read by the boost filter.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostIgnoreListTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.context = context;
    }

    @Test
    public void addsEachAppOnceAndRemovesIt() {
        assertTrue(NormalBoostProvider.getIgnoreList(context).isEmpty());
        NormalBoostProvider.addToIgnoreList(context, new ArrayList<>(Arrays.asList("com.a", "com.b")));
        NormalBoostProvider.addToIgnoreList(context, new ArrayList<>(Arrays.asList("com.b", "com.c")));
        assertEquals(Arrays.asList("com.a", "com.b", "com.c"), NormalBoostProvider.getIgnoreList(context));

        NormalBoostProvider.removeFromIgnoreList(context, "com.b");
        NormalBoostProvider.removeFromIgnoreList(context, "com.missing");
        assertEquals(Arrays.asList("com.a", "com.c"), NormalBoostProvider.getIgnoreList(context));
    }

    @Test
    public void boostFilterLeavesIgnoredAppsOut() {
        HSAppInfo app = new HSAppInfo("com.game", 0, "Game");
        app.setIsLaunchable(true);
        assertTrue(AppFilters.buildBoostFilter(false).accepts(app));

        NormalBoostProvider.addToIgnoreList(context, new ArrayList<>(Arrays.asList("com.game")));
        HSAppFilter filter = AppFilters.buildBoostFilter(false);
        assertFalse(filter.accepts(app));
    }
}
