package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

/** On the first start the permission tips explain the requests; its button closes them and Android asks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionTipsDialogTest {

    @Test
    public void theTipsButtonClosesTheTipsAndThePermissionsAreAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertNotNull(tips);
        TextView ok = tips.findViewById(R.id.sn);
        assertEquals("Got it", ok.getText().toString());

        View root = tips.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(930, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, 930, root.getMeasuredHeight());
        Bitmap shot = Bitmap.createBitmap(930, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/permission-tips.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(tips.isShowing());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
    }
}
