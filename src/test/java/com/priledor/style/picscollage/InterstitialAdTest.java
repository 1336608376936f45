package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** The interstitial placements the app activates at start load from the shipped ad config and show at their break. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialAdTest {

    @After
    public void tearDown() {
        System.clearProperty("standin.ads.fill");
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void afterSharingAScreenshotThePreloadedInterstitialShows() throws Exception {
        System.setProperty("standin.ads.fill", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        ScreenCaptureSettings.setScreenCaptureEnabled(true);
        Robolectric.buildService(AppService.class).create();
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat.app";
        chat.activityInfo.name = "com.chat.app.Share";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);

        // A screenshot is taken; its dialog's Share asks for the interstitial ahead of the return.
        File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        TestMediaStore.add(shots, "Screenshot_2.png", 0, System.currentTimeMillis());
        TestMediaStore.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity dialog = Robolectric.buildActivity(ScreenCaptureDisplayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.ayv).performClick();
        assertTrue("an ad is ready", waitFor(() -> InterstitialAdManager.getAdCount("interstitial_screenshot_share") == 1));

        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(0);
        Intent share = shadowOf(dialog).getNextStartedActivityForResult().intent;
        shadowOf(dialog).receiveResult(share, Activity.RESULT_OK, null);
        // The ready ad was taken and shown.
        assertEquals(0, InterstitialAdManager.getAdCount("interstitial_screenshot_share"));
    }
}
