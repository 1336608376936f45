package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The WhatsApp media cleaner as the photo manager opens it: the image card shows what WhatsApp
 * kept, and its list cleans the image the user ticks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class WhatsAppCleanerTest {

    @Test
    public void theTickedImageIsCleanedFromTheList() throws Exception {
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File images = new File(PhotoJunkManager.whatsAppMediaDir, "WhatsApp Images");
        File received = TestPhotos.save(TestPhotos.scene(64, 64, 0, 0), images, "IMG-1.jpg", 1000);
        PhotoJunkManager manager = PhotoJunkManager.getInstance();
        manager.new ScanTask().executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        Activity main = Robolectric.buildActivity(WhatsAppMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhatsAppMainActivity.class)).setup().get();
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
        clean.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button waits out a three second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        confirm.findViewById(R.id.whats_app_clean).performClick();
        for (int i = 0; i < 200 && received.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(received.exists());
        assertTrue(manager.imageFiles.isEmpty());
    }
}
