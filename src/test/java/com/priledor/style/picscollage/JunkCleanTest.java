package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Junk clean as a user runs it from the toggle notification: the scan finds two apps' system
 * caches and app caches, two leftover folders, an APK and a temp file; the user adds one app's
 * cache folder to the ignore list from its details, unticks another app's cache and cleans; only
 * what stayed ticked is deleted (other apps' internal caches are out of reach, and an ignored
 * folder stays though its app's system cache is ticked), and the done page tells what was.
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
        File cacheC = installWithCache("com.c.app", 15000);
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
        assertEquals("139", ((TextView) detail.findViewById(R.id.pop_junk_size)).getText().toString());
        assertTrue(UserRoute.findText(root, app.getString(R.string.system_junk)) != null);

        // The user opens the app caches and unticks one app's; its system cache row stays ticked.
        ((View) UserRoute.findText(root, app.getString(R.string.app_junk_cache_install)).getParent()).performClick();
        root = layOut(detail);
        // A tap on an app's cache folder opens its details, whose ignore box reads as words; the user ticks it.
        ((View) UserRoute.findText(root, "com.c.app").getParent()).performClick();
        root = layOut(detail);
        ((View) UserRoute.findText(root, "cache").getParent().getParent()).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox ignore = details.findViewById(R.id.ignore_checkbox);
        assertEquals(app.getString(R.string.add_to_ignore_list), ignore.getText().toString());
        ignore.performClick();
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        root = layOut(detail);
        ((View) UserRoute.findText(root, "com.a.app").getParent()).findViewById(R.id.junk_check).performClick();
        root = layOut(detail);
        detail.findViewById(R.id.clean_button).performClick();
        JunkCleanActivity cleaning = Robolectric.buildActivity(JunkCleanActivity.class, UserRoute.waitForScreen(detail, "JunkCleanActivity")).setup().get();
        Intent done = UserRoute.waitForScreen(cleaning, "DonePageListActivity");
        for (int i = 0; i < 100 && (cacheB.exists() || apk.exists() || temp.exists()); i++) {
            Thread.sleep(50);
        }

        for (File gone : new File[]{cacheB, leftOne, leftTwo, apk, temp}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        assertTrue(cacheA.exists());
        assertTrue(cacheC.exists());
        assertEquals("JunkClean", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
        assertEquals(app.getString(R.string.junk_done_sub_desc, new FileSize(20000 + 5000 + 3000 + 4000 + 600).display),
                done.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE").toString());
    }

    static void print(View view, String indent) {
        String id = "";
        try { id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId()); } catch (Exception e) {}
        System.out.println(indent + view.getClass().getSimpleName() + id + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "") + " h=" + view.getHeight());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
