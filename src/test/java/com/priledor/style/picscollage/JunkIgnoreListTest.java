package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The four junk ignore lists the ignore list screen edits, as they are stored and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkIgnoreListTest {

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void systemAndAdListsAddAndRemoveOneEntryAtATime() {
        assertTrue(JunkCleanPrefs.getSystemJunkIgnoreList().isEmpty());
        JunkCleanPrefs.addSystemJunkIgnore("com.a");
        JunkCleanPrefs.addSystemJunkIgnore("com.b");
        JunkCleanPrefs.addSystemJunkIgnore("");
        assertEquals(Arrays.asList("com.a", "com.b"), JunkCleanPrefs.getSystemJunkIgnoreList());
        JunkCleanPrefs.removeSystemJunkIgnore("com.a");
        JunkCleanPrefs.removeSystemJunkIgnore("com.missing");
        assertEquals(Collections.singletonList("com.b"), JunkCleanPrefs.getSystemJunkIgnoreList());

        JunkCleanPrefs.addAdJunkIgnore(".adcache");
        JunkCleanPrefs.removeAdJunkIgnore(".adcache");
        assertTrue(JunkCleanPrefs.getAdJunkIgnoreList().isEmpty());
    }

    @Test
    public void residualListKeepsPackageAndName() {
        JunkCleanPrefs.addResidualJunkIgnoreApp(new StringPair("com.gone", "Gone"));
        JunkCleanPrefs.addResidualJunkIgnoreApp(new StringPair("com.old", "Old"));
        assertEquals(2, JunkCleanPrefs.getResidualJunkIgnoreApps().size());
        JunkCleanPrefs.removeResidualJunkIgnoreApp("com.gone");
        assertEquals(Collections.singleton("com.old"), JunkCleanPrefs.getResidualJunkIgnorePackages());
    }

    @Test
    public void cacheRulesMergePerAppAndDropAnAppWithNoItemLeft() {
        IgnoreRule thumbnails = new IgnoreRule("com.app", "App");
        thumbnails.addItem("cache");
        JunkCleanPrefs.addCacheJunkIgnoreApp(thumbnails);
        IgnoreRule logs = new IgnoreRule("com.app", "App");
        logs.addItem("logs");
        JunkCleanPrefs.addCacheJunkIgnoreApp(logs);

        List<IgnoreRule> rules = JunkCleanPrefs.getCacheJunkIgnoreApps();
        assertEquals(1, rules.size());
        assertEquals(Arrays.asList("cache", "logs"), rules.get(0).getItems());

        JunkCleanPrefs.removeCacheJunkIgnoreApp(thumbnails);
        assertEquals(Collections.singletonList("logs"), JunkCleanPrefs.getCacheJunkIgnoreApps().get(0).getItems());
        JunkCleanPrefs.removeCacheJunkIgnoreApp(logs);
        assertTrue(JunkCleanPrefs.getCacheJunkIgnoreApps().isEmpty());
    }
}
