package com.bridazo.test.module.memoryboost.normalboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.bridazo.test.module.donepage.donepageresult.donepagelist.DonePageListActivity;
import com.bridazo.test.module.memoryboost.ignorelist.BoostIgnoreListActivity;
import com.bridazo.test.module.memoryboost.ignorelist.IgnoreListAddingActivity;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.UserRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Memory boost from the toggle notification, tapped twice by mistake: one boost screen opens,
 * stops the two running apps and the done page follows; its toolbar's menu offers the boost's
 * ignore list, which says when it is empty and whose buttons read as words.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalBoostActivityTest {

    @Test
    public void toggleBoostStopsTheRunningAppsThenTheDonePageOffersTheIgnoreList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserRoute.bindMemoryService(app);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(UserRoute.running(app, "com.game", 4201), UserRoute.running(app, "com.chat", 4202)));

        UserRoute.launch();
        UserRoute.tapToggle(R.id.layout_notification_toggle_boost);
        UserRoute.tapToggle(R.id.layout_notification_toggle_boost);
        NormalBoostActivity boost = Robolectric.buildActivity(NormalBoostActivity.class,
                UserRoute.waitForScreen(null, "NormalBoostActivity")).setup().get();
        Intent done = UserRoute.waitForScreen(boost, "DonePageListActivity");
        assertTrue(((TextView) boost.findViewById(R.id.activity_memory_tvAppsProgress)).getText().toString().startsWith("2/2"));
        assertEquals("MemoryBoost", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
        assertTrue(NormalBoostProvider.isCleanValidInCurrentSession());

        DonePageListActivity page = Robolectric.buildActivity(DonePageListActivity.class, done).setup().get();
        // The page's toolbar offers the item once its first frames are drawn.
        UserRoute.play(page, 100);
        shadowOf(app).clearNextStartedActivities();
        MenuItem offered = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.boost_ignore_list);
        assertTrue(offered.isVisible());
        assertEquals(page.getString(R.string.ignore_list), offered.getTitle().toString());
        shadowOf(page).clickMenuItem(R.id.boost_ignore_list);
        Intent ignoreList = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostIgnoreListActivity.class.getName(), ignoreList.getComponent().getClassName());

        // The empty list says so; its buttons read as words: Add, then Confirm on the list of apps to add.
        BoostIgnoreListActivity list = Robolectric.buildActivity(BoostIgnoreListActivity.class, ignoreList).setup().get();
        TextView empty = list.findViewById(R.id.ignore_app_decription);
        assertTrue(empty.isShown());
        assertEquals(app.getString(R.string.ignore_list_empty), empty.getText().toString());
        Button add = list.findViewById(R.id.add_button);
        assertEquals(app.getString(R.string.add), add.getText().toString());
        add.performClick();
        IgnoreListAddingActivity adding = Robolectric.buildActivity(IgnoreListAddingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.confirm), ((Button) adding.findViewById(R.id.confirm_button)).getText().toString());
    }

    @Test
    public void leftWhileTheCircleFadesAfterACleanBoostTheDonePageFollowsOnReturn() throws Exception {
        UserRoute.bindMemoryService(RuntimeEnvironment.getApplication());

        UserRoute.launch();
        UserRoute.tapToggle(R.id.layout_notification_toggle_boost);
        ActivityController<NormalBoostActivity> controller = Robolectric.buildActivity(NormalBoostActivity.class,
                UserRoute.waitForScreen(null, "NormalBoostActivity")).setup();
        NormalBoostActivity boost = controller.get();
        // No app runs, so the circle fades; the user presses home as it does and comes back.
        for (int i = 0; i < 1000 && boost.boostCircle.getAlpha() == 1f; i++) {
            UserRoute.play(boost, 16);
        }
        controller.pause().stop();
        UserRoute.play(boost, 1000);
        controller.restart().resume();
        assertEquals("MemoryBoost", UserRoute.waitForScreen(boost, "DonePageListActivity").getStringExtra("EXTRA_KEY_MODULE_NAME"));
    }
}
