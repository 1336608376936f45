package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class RateAlertHelperTest {

    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLaterClickOverADayAgoBringsTheRateDialogBackAndRateNowOpensTheStore() {
        BaseActivity3 activity = Robolectric.buildActivity(BaseActivity3.class).setup().get();
        SettingsStore store = SettingsStore.getInstance();
        store.putLong("rate_alert_later_click_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));

        assertTrue(RateAlertHelper.showRateAlertIfNeeded(activity));

        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, store.getInt("rate_alert_showed_times", 0));
        button(dialog.getWindow().getDecorView(), "Rate now").performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), opened.getDataString());
        assertFalse(dialog.isShowing());
        assertEquals(-1L, store.getLong("rate_alert_later_click_time", 0L));
        assertTrue(store.getBoolean("rate_alert_rated", false));
    }

    @Test
    public void noAlertWithoutConfigOrAPendingLater() {
        BaseActivity3 activity = Robolectric.buildActivity(BaseActivity3.class).setup().get();

        assertFalse(RateAlertHelper.showRateAlertIfNeeded(activity));
        assertEquals(0, SettingsStore.getInstance().getInt("rate_alert_showed_times", 0));
    }
}
