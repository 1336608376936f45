package com.tormerio.feature.applock.intruderselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priledor.style.picscollage.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Intruder selfies are kept per app, newest first, until deleted. */
@RunWith(RobolectricTestRunner.class)
public class IntruderPhotoManagerTest {

    @Test
    public void savedPhotosListNewestFirstAndNameTheirAppUntilDeleted() {
        AppContext.context = RuntimeEnvironment.getApplication();
        IntruderPhotoManager manager = IntruderPhotoManager.getInstance();
        assertFalse(manager.hasPhotos());

        String older = manager.savePhoto("com.example.mail", new byte[]{1, 2, 3});
        new File(older).setLastModified(System.currentTimeMillis() - 60_000);
        String newer = manager.savePhoto("com.example.chat", new byte[]{4});

        assertEquals(2, manager.getPhotos().size());
        assertEquals(newer, manager.getPhotos().get(0).path);
        // The alert and the viewer read the app from the text before the first underscore.
        assertTrue(new File(newer).getName().startsWith("com.example.chat_"));

        manager.deletePhoto(newer);
        assertEquals(older, manager.getPhotos().get(0).path);
        manager.deletePhoto(older);
        assertFalse(manager.hasPhotos());
    }
}
