package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The WhatsApp media cleaner as the photo manager opens it (the album's cleaner icon, from the
 * Gallery tile): a video it kept opens in a player, the image card shows what WhatsApp kept, and its list
 * cleans the image the user ticks.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppCleanerTest {

    private ActivityController<PhotoManagerActivity> controller;

    @Test
    public void aVideoOpensInAPlayerAndTheTickedImageIsCleanedFromTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File images = new File(PhotoJunkManager.whatsAppMediaDir, "WhatsApp Images");
        File received = TestPhotos.save(TestPhotos.scene(64, 64, 0, 0), images, "IMG-1.jpg", 1000);
        File video = new File(PhotoJunkManager.whatsAppMediaDir, "WhatsApp Video/VID-1.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1500]);
        }
        AppRoute.loadAlbum(0);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        controller = AppRoute.openPhotoManager(album);
        Activity photoManager = controller.get();
        View whatsAppCard = photoManager.findViewById(R.id.photo_manager_whats_app_photos);
        // The card opens once the scan has found what WhatsApp kept.
        for (int i = 0; i < 600 && !whatsAppCard.isClickable(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        whatsAppCard.performClick();
        Activity main = Robolectric.buildActivity(WhatsAppMainActivity.class, shadowOf(photoManager).getNextStartedActivity()).setup().get();
        // A tap on a video in the video card's list hands it to a player, which may read it.
        main.findViewById(R.id.whats_app_card_video).performClick();
        Activity videos = Robolectric.buildActivity(WhatsAppVideoFragment.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        View play = UserRoute.find(AppRoute.layOut(videos), v -> v.getId() == R.id.group_item_view_play_video && v.getVisibility() == View.VISIBLE);
        ((View) play.getParent()).performClick();
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals("content", player.getData().getScheme());
        assertTrue((player.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(player.getData())) {
            assertEquals(1500, in.readAllBytes().length);
        }
        View imageCard = main.findViewById(R.id.whats_app_card_image);
        TextView cardSize = imageCard.findViewById(R.id.photo_manager_image_size_text_view);
        assertEquals(new FileSize(received.length()).display, cardSize.getText().toString());
        imageCard.performClick();
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatsAppJunkDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(WhatsAppJunkDetailActivity.class, detailIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View clean = detail.findViewById(R.id.clean_button);
        assertFalse(clean.isClickable());
        detail.findViewById(R.id.item_choose_one_layout).performClick();
        assertTrue(clean.isClickable());
        // The chosen cell shows its mark.
        AppRoute.layOut(detail);
        ImageView mark = detail.findViewById(R.id.item_choose_one);
        assertEquals(R.drawable.ic_check_circle_blue_24dp, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // The group's size stands apart from its arrow.
        assertTrue(detail.findViewById(R.id.item_head_total).getRight() < detail.findViewById(R.id.item_head_down_view).getLeft());
        clean.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // It asks before it deletes.
        assertTrue(UserRoute.findText(confirm.getWindow().getDecorView(), app.getString(R.string.whats_app_clean_confirm_message)).isShown());
        // The confirm button waits out a three second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        confirm.findViewById(R.id.whats_app_clean).performClick();
        for (int i = 0; i < 200 && received.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(received.exists());
        assertTrue(PhotoJunkManager.getInstance().imageFiles.isEmpty());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }
}
