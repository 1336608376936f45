package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.vallara.uniform.gdpr.GdprConsentReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class GdprConsentTest {

    @Test
    public void userInAGdprCountryMustConfirmAndTheAnswerIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.GERMANY);
        final List<GdprManager.ConsentState> changes = new ArrayList<>();
        GdprManager.addListener((oldState, newState) -> changes.add(newState));

        GdprManager.initialize();
        assertTrue(GdprManager.isGdprUser());
        assertEquals(GdprManager.ConsentState.TO_BE_CONFIRMED, GdprManager.getConsentState());

        GdprManager.setGranted(false);
        assertEquals(GdprManager.ConsentState.DECLINED, GdprManager.getConsentState());
        int stored = 0;
        for (int i = 0; i < 100 && stored == 0; i++) {
            Thread.sleep(20);
            stored = SettingsStore.createWithName(context, "HSGdprConsent").getIntOrDefault("GrantedState", 0);
        }
        assertEquals("declined is stored as 2", 2, stored);

        GdprManager.setGranted(true);
        assertEquals(GdprManager.ConsentState.ACCEPTED, GdprManager.getConsentState());
        assertEquals(GdprManager.ConsentState.ACCEPTED, changes.get(changes.size() - 1));
    }

    @Test
    public void continueStyleScreenHasNoDeclineButtonAndContinueAgrees() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GdprConsentReadActivity.class)
                .putExtra("alertStyle", 0).putExtra("url", "about:blank");
        ActivityController<GdprConsentReadActivity> controller =
                Robolectric.buildActivity(GdprConsentReadActivity.class, intent).setup();
        GdprConsentReadActivity activity = controller.get();
        final boolean[] agreed = {false};
        activity.consentCallback = new GdprManager.ConsentCallback() {
            @Override
            public void onAgree() {
                agreed[0] = true;
            }

            @Override
            public void onDecline() {
            }
        };
        assertEquals(View.GONE, activity.findViewById(R.id.button_no).getVisibility());

        activity.findViewById(R.id.button_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreed[0]);
        assertTrue(activity.isFinishing());
    }
}
