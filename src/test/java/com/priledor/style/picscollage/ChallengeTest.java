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
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The challenge: its push shows the shipped texts and pictures; with Instagram, a photo from the app's camera gets the page that posts it. */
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

    @Test
    public void backClosesThePageAfterTheJoinWaysAreCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);

        ChallengeActivity.launch(app, "push_click");
        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        challenge.findViewById(R.id.axh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        challenge.findViewById(R.id.ba9).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        challenge.onBackPressed();
        assertTrue(challenge.isFinishing());
    }

    @Test
    public void facebookUpdatedWhileThePageIsOpenStillOpensInItsApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);

        ChallengeActivity.launch(app, "push_click");
        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // An update: the system reports the old version removed, then the new one added, both replacing.
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            app.sendBroadcast(new Intent(action, Uri.parse("package:com.facebook.katana")).putExtra(Intent.EXTRA_REPLACING, true));
        }
        shadowOf(Looper.getMainLooper()).idle();
        challenge.findViewById(R.id.nx).performClick();
        assertTrue(shadowOf(challenge).getNextStartedActivity().getDataString().startsWith("fb://facewebmodal/f?href="));
    }

    @Test
    public void aChallengePushShowsTheShippedChallengeAndItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = ResourceServer.install(new LocalServer(LocalServer.PORT));
        try {
            new PushNotificationReceiver().onReceive(app, new Intent().putExtra("actionType", "Challenge"));
            shadowOf(app).getNextStartedActivity(); // the camera opens under it
            Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("This week's challenge: Colour Pop\nTake a photo where one bright colour stands out.",
                    ((TextView) challenge.findViewById(R.id.o2)).getText().toString());
            assertTrue(((TextView) challenge.findViewById(R.id.o5)).getText().toString().startsWith("How to join\n"));
            RecyclerView gallery = challenge.findViewById(R.id.o4);
            assertEquals(2, gallery.getAdapter().getItemCount());
            ImageView head = challenge.findViewById(R.id.nz);
            for (int i = 0; i < 2000 && head.getDrawable() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(head.getDrawable());

            challenge.findViewById(R.id.nx).performClick();
            Intent page = shadowOf(challenge).getNextStartedActivity();
            assertEquals("http://127.0.0.1:8931/resources/challenge/index.html", page.getDataString());
        } finally {
            server.stop();
        }
    }
}
