package com.bridazo.test.module.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.SafeAppRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver ignore list: the social apps until the user edits it, the user's list after.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverIgnoreListTest {

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void defaultsUntilTheFirstEditThenOnlyTheUsersList() {
        assertEquals(SafeAppRegistry.SOCIAL_APPS, BatterySaverContentProvider.getIgnoreList());

        BatterySaverContentProvider.removeAppFromIgnoreList("com.whatsapp");
        List<String> expected = new ArrayList<>(SafeAppRegistry.SOCIAL_APPS);
        expected.remove("com.whatsapp");
        assertEquals(expected, BatterySaverContentProvider.getIgnoreList());

        BatterySaverContentProvider.addAppToIgnoreList("com.game");
        BatterySaverContentProvider.addAppToIgnoreList("com.game");
        List<String> list = BatterySaverContentProvider.getIgnoreList();
        assertEquals(expected.size() + 1, list.size());
        assertTrue(list.contains("com.game"));
        assertFalse(list.contains("com.whatsapp"));
    }
}
