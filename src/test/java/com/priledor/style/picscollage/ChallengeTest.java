package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The Instagram challenge: take a photo with the app's camera and get the photo page that posts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeTest {

    @Test
    public void takingAChallengePhotoOpensItsInstagramPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        ChallengeActivity.launch(app, "push_click");
        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        challenge.findViewById(R.id.axh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        challenge.findViewById(R.id.bav).performClick();

        Intent take = shadowOf(challenge).getNextStartedActivity();
        assertTrue(take.getBooleanExtra("intent_extra_challenge_take_pic", false));
        Activity camera = Robolectric.buildActivity(MainActivity.class, take).setup().get();
        camera.findViewById(R.id.b2b).performClick();
        Intent page = null;
        for (int i = 0; i < 200 && page == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(camera).getNextStartedActivity();
        }
        assertEquals(ChallengeInsActivity.class.getName(), page.getComponent().getClassName());
        Uri photo = page.getParcelableExtra("EXTRA_PHOTO_URI");
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(photo)));
        Activity post = Robolectric.buildActivity(ChallengeInsActivity.class, page).setup().get();
        assertTrue(!post.isFinishing());
    }
}
