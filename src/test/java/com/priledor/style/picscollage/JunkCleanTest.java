package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.bridazo.test.module.junkclean.model.AdJunkWrapper;
import com.bridazo.test.module.junkclean.model.AppJunkWrapper;
import com.bridazo.test.module.junkclean.model.JunkWrapper;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.service.JunkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Cleaning the junk chosen on the junk clean screen: only the selected entries are deleted, and
 * their size is what the done page reports.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private static File write(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getParentFile();
    }

    @Test
    public void cleansOnlyTheSelectedJunk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, JunkService.class),
                new ComponentName(app, JunkService.class), JunkServiceImpl.getInstance());
        File residual = write("Android/data/com.gone.app/x.bin", 5000).getParentFile();
        File ads = write(".adcache/ad.tmp", 700);
        File kept = write(".ads/b.tmp", 100);

        HSAppJunkCache residualCache = new HSAppJunkCache("com.gone.app", "com.gone.app", 5000, residual.getPath(), "Android/data");
        AdJunkWrapper keptWrapper = new AdJunkWrapper(new HSPathFileCache(100, kept.getPath(), ".ads"));
        keptWrapper.setSelected(false);
        List<JunkWrapper> chosen = Arrays.asList(new AppJunkWrapper(residualCache),
                new AdJunkWrapper(new HSPathFileCache(700, ads.getPath(), ".adcache")), keptWrapper);

        JunkCleanUtils2.cleanJunk(chosen);
        for (int i = 0; i < 200 && (residual.exists() || ads.exists()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertFalse(residual.exists());
        assertFalse(ads.exists());
        assertTrue(kept.exists());
        assertEquals(5700, JunkCleanPrefs.getLastCleanJunkSize());
        boolean doneSent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            doneSent |= "notification_toggle.ACTION_JUNK_CLEAN_DONE".equals(intent.getAction());
        }
        assertTrue(doneSent);
    }
}
