package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A WhatsApp image opened from the cleaner's list, as WhatsAppJunkDetailActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppPhotoViewTest {

    @Test
    public void showsTheImageWithItsSize() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        File image = TestPhotos.save(TestPhotos.scene(64, 64, 1, 0),
                new File(PhotoJunkManager.whatsAppMediaDir, "WhatsApp Images"), "IMG-7.jpg", 1000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatsAppPhotoViewActivity.class)
                .putExtra("PICTURE_PATH", image.getPath());
        Activity activity = Robolectric.buildActivity(WhatsAppPhotoViewActivity.class, intent).setup().get();

        TextView size = activity.findViewById(R.id.whats_app_view_picture_size);
        assertEquals(new FileSize(image.length()).display, size.getText().toString());
        image.delete();
    }
}
