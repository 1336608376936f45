package com.bridazo.test.module.memoryboost.ignorelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SafeListAdapter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adding apps to the memory boost ignore list from the list of installed apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class IgnoreListAddingActivityTest {

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void offersAppsNotYetIgnoredAndSavesTheCheckedOne() {
        install("com.game");
        install("com.chat");
        install("com.google.android.youtube");
        NormalBoostProvider.addToIgnoreList(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("com.chat")));

        IgnoreListAddingActivity activity = Robolectric.buildActivity(IgnoreListAddingActivity.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.all_app_listview);
        ListAdapter adapter = listView.getAdapter();
        List<String> offered = new ArrayList<>();
        int gameRow = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String pkg = ((SafeListAdapter2.AppItem) adapter.getItem(i)).packageName;
            offered.add(pkg);
            if (pkg.equals("com.game")) {
                gameRow = i;
            }
        }
        assertTrue(offered.contains("com.game"));
        assertTrue(!offered.contains("com.chat") && !offered.contains("com.google.android.youtube"));

        ((CheckBox) adapter.getView(gameRow, null, listView).findViewById(R.id.item_check)).setChecked(true);
        activity.findViewById(R.id.confirm_button).performClick();

        assertEquals(Arrays.asList("com.chat", "com.game"), NormalBoostProvider.getIgnoreList(activity));
        assertTrue(activity.isFinishing());
    }
}
