package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** A downloaded filter chosen in the filter store goes to the camera, and the next photo is taken with it. */
@RunWith(RobolectricTestRunner.class)
public class FilterStoreTest {

    @Test
    public void aFilterAppliedFromTheStoreIsThePhotosFilter() throws Exception {
        FilterInfo filter = new FilterInfo("Rose", "Warm", "warm", "lookup", null);
        Field lookupDir = FilterInfo.class.getDeclaredField("LOOKUP_FILTER_DIR");
        lookupDir.setAccessible(true);
        File lookup = new File((String) lookupDir.get(null), "Rose.webp");
        lookup.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(lookup)) {
            out.write(new byte[] {1, 2, 3});
        }
        FilterGroup group = new FilterGroup("Warm", "Warm tones", "warm", null);
        group.filterInfos.add(filter);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_extra_show_home", true)).setup();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), FilterStoreActivity.class)
                .putExtra("filter_info_bundle", group).putExtra("entry_from", 0);
        Activity store = Robolectric.buildActivity(FilterStoreActivity.class, open).setup().get();
        RecyclerView list = store.findViewById(R.id.avw);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count as one
        list.getChildAt(1).findViewById(R.id.a1z).performClick();
        Intent apply = shadowOf(store).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), apply.getComponent().getClassName());

        home.newIntent(apply);
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.b2b).performClick();
        for (int i = 0; i < 200 && home.get().findViewById(R.id.ay5) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Rose", CameraPreferences.getFilterName());
    }
}
