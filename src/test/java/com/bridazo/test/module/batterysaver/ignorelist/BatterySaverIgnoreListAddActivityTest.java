package com.bridazo.test.module.batterysaver.ignorelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SafeListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver's add-to-ignore-list screen: apps already ignored are not offered, and
 * confirming with nothing checked leaves the list as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class BatterySaverIgnoreListAddActivityTest {

    @Test
    public void offersOnlyAppsNotIgnoredAndAnEmptyConfirmChangesNothing() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        BatterySaverContentProvider.addAppToIgnoreList("com.chat");
        List<String> before = new ArrayList<>(BatterySaverContentProvider.getIgnoreList());

        BatterySaverIgnoreListAddActivity activity = Robolectric.buildActivity(BatterySaverIgnoreListAddActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.all_app_listview)).getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            offered.add(((SafeListAdapter.AppItem) adapter.getItem(i)).packageName);
        }
        assertTrue(offered.contains("com.game"));
        assertFalse(offered.contains("com.chat"));

        activity.findViewById(R.id.confirm_button).performClick();
        assertEquals(before, BatterySaverContentProvider.getIgnoreList());
        assertTrue(activity.isFinishing());
    }
}
