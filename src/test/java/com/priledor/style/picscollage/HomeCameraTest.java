package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The home page's camera tile turns to the camera page, and the camera's home button turns back. */
@RunWith(RobolectricTestRunner.class)
public class HomeCameraTest {

    @Test
    public void theCameraTileAndTheHomeButtonSwitchPages() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        ViewPager pages = activity.findViewById(R.id.bde);
        assertEquals(0, pages.getCurrentItem());
        AppRoute.layOut(activity);

        RecyclerView tiles = activity.findViewById(R.id.ay2);
        tiles.getChildAt(5).performClick(); // the last tile: the camera
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pages.getCurrentItem());

        activity.findViewById(R.id.camera_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pages.getCurrentItem());
    }
}
