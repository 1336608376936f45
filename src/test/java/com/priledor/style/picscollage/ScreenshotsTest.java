package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The photo manager's screenshots page: a tapped screenshot opens full screen, the tick there
 * chooses it on the page, and deleting removes only that screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class ScreenshotsTest {

    @Test
    public void theScreenshotTickedInThePreviewIsTheOneDeleted() throws Exception {
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(TestPhotos.picturesDir(), "Screenshots");
        File kept = TestPhotos.save(TestPhotos.scene(64, 64, 0, 0), dir, "Screenshot_1.png", 1000);
        File chosen = TestPhotos.save(TestPhotos.scene(64, 64, 1, 0), dir, "Screenshot_2.png", 1001);
        PhotoManager manager = PhotoManager.getInstance();
        manager.screenshotSelection.clearSelection();
        manager.screenshotImages.clear();
        manager.screenshotImages.add(new ImageInfo(kept));
        manager.screenshotImages.add(new ImageInfo(chosen));

        Activity page = Robolectric.buildActivity(ScreenshotsFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenshotsFragment.class)).setup().visible().get();
        RecyclerView grid = page.findViewById(R.id.common_photos_recycler_view);
        View last = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)) instanceof ImageGroupAdapter.ImageViewHolder) {
                last = grid.getChildAt(i);
            }
        }
        last.performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(ScreenshotsPreviewActivity.class.getName(), preview.getComponent().getClassName());
        AppCompatActivity full = Robolectric.buildActivity(ScreenshotsPreviewActivity.class, preview).setup().get();
        assertEquals("2/2", full.getSupportActionBar().getTitle().toString());
        full.findViewById(R.id.photo_group_main_page_checkbox).performClick();
        full.finish();

        TextView delete = page.findViewById(R.id.common_photos_delete_button);
        assertTrue(delete.isEnabled());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && chosen.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chosen.exists());
        assertTrue(kept.exists());
        assertEquals(1, manager.getScreenshots().size());
        assertEquals(kept.getPath(), manager.getScreenshots().get(0).imagePath);
    }
}
