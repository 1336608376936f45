package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A group of similar photos opened from the similar photos list (as SimilarPhotosActivity opens
 * it): the user pages to a photo, sees its size, and ticks it for cleaning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class SimilarPhotoGroupTest {

    private PhotoManager manager;
    private ImageInfo first;
    private ImageInfo retake;

    /** Group 5 holds a photo and its retake, none ticked; the intent opens the group at the retake. */
    private Intent openAtTheRetake() throws Exception {
        File camera = TestPhotos.cameraDir();
        first = new ImageInfo(TestPhotos.save(TestPhotos.scene(64, 64, 0, 0), camera, "a.jpg", 1000));
        retake = new ImageInfo(TestPhotos.save(TestPhotos.scene(64, 64, 0, 9), camera, "b.jpg", 1002));
        manager = PhotoManager.getInstance();
        manager.duplicateSelection.clearSelection();
        PhotoGroup group = new PhotoGroup(5);
        group.addImage(first);
        group.addImage(retake);
        manager.groups.put(5, group);

        return new Intent(RuntimeEnvironment.getApplication(), SimilarPhotoGroupActivity.class)
                .putExtra("EXTRA_PHOTO_GROUP_DATA", -4)
                .putExtra("group_id", 5)
                .putExtra("EXTRA_PHOTO_POSITION", manager.getGroupImages(5).indexOf(retake));
    }

    @Before
    public void setUp() {
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void theTickedPhotoOfTheGroupIsChosenForCleaning() throws Exception {
        Intent intent = openAtTheRetake();
        AppCompatActivity activity = Robolectric.buildActivity(SimilarPhotoGroupActivity.class, intent).setup().get();

        assertEquals("2/2", activity.getSupportActionBar().getTitle().toString());
        TextView size = activity.findViewById(R.id.photo_group_text_size_tv);
        assertEquals(new FileSize(retake.imageSize).display, size.getText().toString());

        CheckBox tick = activity.findViewById(R.id.photo_group_main_page_checkbox);
        assertFalse(tick.isChecked());
        tick.performClick();
        assertTrue(manager.duplicateSelection.containsImage(retake));
        assertFalse(manager.duplicateSelection.containsImage(first));
        manager.duplicateSelection.clearSelection();
    }

    @Test
    public void goingToAnotherPhotoOfTheGroupKeepsWhatIsTicked() throws Exception {
        Intent intent = openAtTheRetake();
        AppCompatActivity activity = Robolectric.buildActivity(SimilarPhotoGroupActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        CheckBox tick = activity.findViewById(R.id.photo_group_main_page_checkbox);
        tick.performClick();
        RecyclerView thumbnails = activity.findViewById(R.id.photo_group_recycler_view);
        thumbnails.scrollToPosition(manager.getGroupImages(5).indexOf(first));
        shadowOf(Looper.getMainLooper()).idle();
        thumbnails.findViewHolderForAdapterPosition(manager.getGroupImages(5).indexOf(first)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1/2", activity.getSupportActionBar().getTitle().toString());
        assertFalse(tick.isChecked());
        assertTrue(manager.duplicateSelection.containsImage(retake));
        assertFalse(manager.duplicateSelection.containsImage(first));
        manager.duplicateSelection.clearSelection();
    }

    @Test
    public void openedWithoutAPhotoPositionTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimilarPhotoGroupActivity.class)
                .putExtra("EXTRA_PHOTO_GROUP_DATA", -4)
                .putExtra("group_id", 5);
        AppCompatActivity activity = Robolectric.buildActivity(SimilarPhotoGroupActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
