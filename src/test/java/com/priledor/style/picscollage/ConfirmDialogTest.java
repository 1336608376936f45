package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The feature prompt: what it shows and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        return controller.create().get();
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(Dialog dialog) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static Button button(Dialog dialog, String text) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void promptShowsItsTextAndThePositiveButtonClosesItOnlyWithAutoDismiss() {
        AppCompatActivity activity = activity();
        final int[] clicks = {0};
        final boolean[] dismissed = {false};
        new ConfirmDialog.Builder(activity).setTitle("Turn on?").setMessage("It helps.")
                .setPositiveButton("OK", v -> clicks[0]++).cancelable().build()
                .setOnDismissListener(d -> dismissed[0] = true).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog);
        assertTrue(texts.contains("Turn on?"));
        assertTrue(texts.contains("It helps."));
        // Without singleButton a cancel button stands beside the positive one.
        assertTrue(texts.contains(activity.getString(android.R.string.cancel)));

        button(dialog, "OK").performClick();
        assertEquals(1, clicks[0]);
        assertTrue(dialog.isShowing());

        button(dialog, activity.getString(android.R.string.cancel)).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);

        new ConfirmDialog.Builder(activity).setTitle("Charge faster").setPositiveButton("GO", v -> clicks[0]++)
                .singleButton().autoDismiss().show();
        Dialog single = ShadowDialog.getLatestDialog();
        assertFalse(texts(single).contains(activity.getString(android.R.string.cancel)));
        button(single, "GO").performClick();
        assertEquals(2, clicks[0]);
        assertFalse(single.isShowing());
    }
}
