package com.priledor.style.picscollage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void aScreenShowsAndDismissesItsDialog() {
        ActivityController<BaseActivity3> controller = Robolectric.buildActivity(BaseActivity3.class).setup();
        AlertDialog dialog = new AlertDialog.Builder(controller.get()).setMessage("m").create();

        DialogUtils.show(dialog);
        assertTrue(dialog.isShowing());
        DialogUtils.dismiss(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFinishingScreenShowsNoDialog() {
        BaseActivity3 activity = Robolectric.buildActivity(BaseActivity3.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m").create();
        activity.finish();

        DialogUtils.show(dialog);

        assertFalse(dialog.isShowing());
    }
}
