package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.module.junkclean.JunkCleanActivity;
import com.bridazo.test.module.junkclean.JunkDetailActivity;
import com.bridazo.test.module.junkclean.JunkScanActivity;
import com.tormerio.device.clean.junk.service.JunkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Junk clean as a user runs it from the toggle notification: the scan finds two apps' system
 * caches, two leftover folders, an APK and a temp file; the user unticks one leftover folder by
 * mistake and cleans; only what stayed ticked is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed app whose cache the system counts, with its cache file on the shared storage. */
    private static File installWithCache(String packageName, int cacheBytes) throws Exception {
        JunkScanManagerTest.install(packageName, cacheBytes);
        return JunkScanManagerTest.write("Android/data/" + packageName + "/cache/c.bin", cacheBytes);
    }

    private static View layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }

    @Test
    public void toggleCleanScansListsAndCleansOnlyWhatStaysTicked() throws Exception {
        Intent bind = new Intent(app, JunkService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, JunkService.class),
                Robolectric.buildService(JunkService.class, bind).create().get().onBind(bind));
        UserRoute.bindMemoryService(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File cacheA = installWithCache("com.a.app", 30000);
        File cacheB = installWithCache("com.b.app", 20000);
        File leftOne = JunkScanManagerTest.write("Android/data/com.gone.one/files/x.bin", 5000).getParentFile().getParentFile();
        File leftTwo = JunkScanManagerTest.write("Android/obb/com.gone.two/y.obb", 3000).getParentFile();
        File apk = JunkScanManagerTest.write("Download/old.apk", 4000);
        File temp = JunkScanManagerTest.write("Download/part.tmp", 600);
        JunkScanManager.getInstance().scanResult.clear();

        UserRoute.launch();
        UserRoute.tapToggle(R.id.layout_notification_toggle_clean);
        JunkScanActivity scan = Robolectric.buildActivity(JunkScanActivity.class, UserRoute.waitForScreen(null, "JunkScanActivity")).setup().get();
        JunkDetailActivity detail = Robolectric.buildActivity(JunkDetailActivity.class, UserRoute.waitForScreen(scan, "JunkDetailActivity")).setup().get();
        View root = layOut(detail);
        assertEquals("110", ((TextView) detail.findViewById(R.id.pop_junk_size)).getText().toString());
        assertTrue(UserRoute.findText(root, app.getString(R.string.system_junk)) != null);

        // The mistake: the user opens the leftover folders and unticks one of them.
        ((View) UserRoute.findText(root, app.getString(R.string.app_junk_cache_uninstall)).getParent()).performClick();
        root = layOut(detail);
        ((View) UserRoute.findText(root, "com.gone.one").getParent()).findViewById(R.id.junk_check).performClick();
        root = layOut(detail);
        detail.findViewById(R.id.clean_button).performClick();
        JunkCleanActivity cleaning = Robolectric.buildActivity(JunkCleanActivity.class, UserRoute.waitForScreen(detail, "JunkCleanActivity")).setup().get();
        Intent done = UserRoute.waitForScreen(cleaning, "DonePageListActivity");
        for (int i = 0; i < 100 && (cacheA.exists() || apk.exists() || temp.exists()); i++) {
            Thread.sleep(50);
        }

        for (File gone : new File[]{cacheA, cacheB, leftTwo, apk, temp}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        assertTrue(leftOne.exists());
        assertEquals(112600 - 5000, JunkCleanPrefs.getLastCleanJunkSize());
        assertEquals("JunkClean", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
    }

    static void print(View view, String indent) {
        String id = "";
        try { id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId()); } catch (Exception e) {}
        System.out.println(indent + view.getClass().getSimpleName() + id + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "") + " h=" + view.getHeight());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
