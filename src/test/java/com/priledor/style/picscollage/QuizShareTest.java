package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The quiz result's share row: the saved image goes out as a content uri, to other apps only. */
@RunWith(RobolectricTestRunner.class)
public class QuizShareTest {

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedResultIsSharedThroughTheAppsFileProvider() {
        File result = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "funny_quiz.png");
        Uri shared = FileUriHelper.getShareUri(Uri.fromFile(result));
        assertEquals("content", shared.getScheme());
        assertEquals("com.priledor.style.picscollage.kc.inputcontent", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("funny_quiz.png"));
        Uri web = Uri.parse("https://example.invalid/a.png");
        assertEquals(web, FileUriHelper.getShareUri(web));
    }

    @Test
    public void shareRowLeavesOutThisApp() {
        ResolveInfo own = app(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo other = app("com.example.chat");
        List<ResolveInfo> apps = FileUriHelper.filterShareApps(Arrays.asList(own, other));
        assertEquals(Arrays.asList(other), apps);
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        return info;
    }
}
