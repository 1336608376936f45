package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tormerio.device.clean.junk.service.JunkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Apps' cached photos found by the system cache scan are listed on the cached photos page; the
 * user leaves one app unchosen and cleans the rest, and only the chosen caches leave the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCacheTest {

    private static File cachePhoto(Application app, String packageName, String label, int size) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache/thumb.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "cacheBytes", (long) size);
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
        return file;
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenCachedPhotosAreFoundListedAndCleaned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, JunkService.class),
                new ComponentName(app, JunkService.class), JunkServiceImpl.getInstance());
        File chosen = cachePhoto(app, "com.photo.chat", "Chat", 4000);
        File kept = cachePhoto(app, "com.photo.keep", "Keep", 2000);

        // The photo manager's cache scan, heard by the listener the manager keeps for it.
        PhotoManager manager = PhotoManager.getInstance();
        manager.junkCaches.clear();
        manager.junkScanDone = false;
        MediaMonitorManager.MediaMonitor.getInstance().addListener(manager.scanListener);
        idleUntil(() -> manager.junkScanDone);
        assertEquals(2, manager.junkCaches.size());

        PhotoCacheActivity activity = Robolectric.buildActivity(PhotoCacheActivity.class,
                new Intent(app, PhotoCacheActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.cache_photos_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.cache_photos_app_name);
            if ("Keep".equals(name.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.cache_photos_check_box_layout).performClick();
            }
        }
        activity.findViewById(R.id.cache_photos_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.adapter.getItemCount() == 1);

        assertFalse(chosen.exists());
        assertTrue(kept.exists());
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("com.photo.keep", manager.junkCaches.get(0).getPackageName());
    }
}
