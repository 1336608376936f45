package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The lock's home offers the disguise once the first apps are locked; a disguised Bank shows a fake crash notice that only the secret slide opens. */
@RunWith(RobolectricTestRunner.class)
public class DisguiseLockTest {

    @Test
    public void bankDisguisedFromTheHomesHintShowsTheCrashCoverUntilTheSecretSlide() {
        Application app = RuntimeEnvironment.getApplication();
        EntranceActivityA home = AppLockRoute.setUp(app, "2580");
        AppLockRoute.idle(4000);
        View tryIt = home.findViewById(R.id.app_lock_home_hint_disguise_hint_high_light_click_area);
        assertEquals(View.VISIBLE, tryIt.getVisibility());
        tryIt.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DisguiseGuideOneActivity.class.getName(), started.getComponent().getClassName());
        ShadowChoreographer.setPaused(true); // the demo's frames come as the display draws them
        DisguiseGuideOneActivity one = Robolectric.buildActivity(DisguiseGuideOneActivity.class, started).setup().windowFocusChanged(true).get();
        AppLockRoute.idle(2400); // the demo: the icon tapped, the crash notice, the hand's slide across the phone
        assertTrue(seen(one.findViewById(R.id.disguise_guide_one_crash_text_view)));
        assertTrue(seen(one.findViewById(R.id.disguise_guide_one_hand)));
        assertTrue(within(one.findViewById(R.id.disguise_guide_one_hand), one.findViewById(R.id.disguise_guide_one_crash_area)));
        AppLockRoute.idle(800); // "Unlocked!"
        assertTrue(seen(one.findViewById(R.id.disguise_guide_one_unlock_success_text)));
        AppLockRoute.idle(3000); // at the demo's end Activate slides in
        assertEquals(0f, one.findViewById(R.id.disguise_guide_one_bottom_area).getTranslationY(), 1f);
        ShadowChoreographer.setPaused(false);
        AppLockRoute.idle(100); // the frame asked for while paused is drawn
        one.findViewById(R.id.disguise_guide_one_bottom_activate_button).performClick();

        ActivityController<DisguiseGuideTwoActivity> two = Robolectric.buildActivity(DisguiseGuideTwoActivity.class, shadowOf(one).getNextStartedActivity()).setup().windowFocusChanged(true);
        AppLockRoute.idle(1000);
        two.get().findViewById(R.id.first_hint_next_view).performClick();
        AppLockRoute.idle(1500);
        two.get().findViewById(R.id.second_hint_next_view).performClick();
        AppLockRoute.idle(1500);
        two.get().findViewById(R.id.step_view).performClick();
        AppLockRoute.idle(1000);
        View slideBar = two.get().findViewById(R.id.disguise_guide_two_slide_bar);
        int width = DisplayUtils2.getScreenWidth();
        AppLockRoute.slide(slideBar, width * 0.1f, width * 0.4f); // not far enough: refused
        assertFalse(AppLockProvider.haveActivatedDisguiseFeature());
        AppLockRoute.idle(1000);
        AppLockRoute.slide(slideBar, width * 0.1f, width * 0.9f);
        assertTrue(AppLockProvider.haveActivatedDisguiseFeature());
        AppLockRoute.idle(2100);
        started = shadowOf(two.get()).getNextStartedActivity();
        assertEquals(DisguiseHomeActivity.class.getName(), started.getComponent().getClassName());
        DisguiseHomeActivity disguiseHome = Robolectric.buildActivity(DisguiseHomeActivity.class, started).setup().get();
        AppLockRoute.idle(100);
        RecyclerView list = disguiseHome.findViewById(R.id.disguise_home_recycler_view);
        AppLockRoute.tapRow(list, R.id.disguise_home_item_app_name, "Bank");
        assertTrue(AppLockProvider.isAppDisguised(AppLockRoute.BANK));

        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, AppLockRoute.bringToFront(app, AppLockRoute.BANK)).setup().get();
        View cover = lock.findViewById(R.id.disguise_top_layer_view_group);
        assertEquals(View.VISIBLE, cover.getVisibility());
        String notice = ((TextView) lock.findViewById(R.id.disguise_float_window_content_text_view)).getText().toString();
        assertTrue(notice, notice.contains("Bank"));
        View coverBar = lock.findViewById(R.id.disguise_float_window_slide_bar);
        AppLockRoute.slide(coverBar, width * 0.5f, width * 0.9f); // starts too far right: refused
        assertEquals(View.VISIBLE, cover.getVisibility());
        AppLockRoute.slide(coverBar, width * 0.1f, width * 0.9f);
        assertEquals(View.GONE, cover.getVisibility());
        SettingsStore work = AppLockConfig.getInstance().prefs;
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertEquals(1, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));

        // Chat, locked but not disguised, shows the plain lock screen.
        LockAppActivity chat = Robolectric.buildActivity(LockAppActivity.class, AppLockRoute.bringToFront(app, AppLockRoute.CHAT)).setup().get();
        assertEquals(null, chat.findViewById(R.id.disguise_top_layer_view_group));
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.title_app_name)).getText().toString());
    }

    /** The view lies inside the other on the screen. */
    private static boolean within(View inner, View outer) {
        return UserRoute.onScreen(outer).contains(UserRoute.onScreen(inner));
    }

    /** The view and every view around it show (visible and not faded out). */
    private static boolean seen(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) {
                return false;
            }
        }
        return true;
    }
}
