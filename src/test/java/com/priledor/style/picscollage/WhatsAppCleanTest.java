package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;

/** The WhatsApp media cleaner: find the images, videos and GIFs WhatsApp kept, and clean chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppCleanTest {

    @Test
    public void findsWhatsAppMediaAndCleansTheChosenImage() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File images = new File(PhotoJunkManager.whatsAppMediaDir, "WhatsApp Images");
        File received = file(new File(images, "IMG-1.jpg"), 300);
        File sent = file(new File(images, "Sent/IMG-2.jpg"), 200);
        file(new File(images, ".nomedia"), 0);
        File video = file(new File(PhotoJunkManager.whatsAppMediaDir, "WhatsApp Video/VID-1.mp4"), 1000);

        PhotoJunkManager manager = PhotoJunkManager.getInstance();
        manager.new ScanTask().executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, manager.imageFiles.size());
        assertEquals(Collections.singletonList(video), manager.videoFiles);
        assertEquals(1500, manager.getTotalSize());

        final boolean[] done = {false};
        manager.deleteJunk("WHATS_APP_JUNK_IMAGE", new HashSet<>(Collections.singleton(new ImageInfo(received))), () -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(done[0]);
        assertFalse(received.exists());
        assertEquals(Collections.singletonList(sent), manager.imageFiles);
        assertEquals(1, manager.getImageInfos().size());
        assertEquals(1200, manager.getTotalSize());
    }

    private static File file(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
