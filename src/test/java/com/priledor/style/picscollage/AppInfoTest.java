package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AppInfoTest {

    private static AppInfo appNamed(String name) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.example.app";
        info.name = name;
        return new AppInfo(info, false);
    }

    @Test
    public void appsAreIndexedByTheFirstLetterOfTheirNameInPinyin() {
        assertEquals('W', appNamed("微信").firstLetter);
        assertEquals('Z', appNamed("Zoom").firstLetter);
        assertEquals('#', appNamed("9gag").firstLetter);
        // With no label the package name stands in.
        assertEquals("com.example.app", appNamed(null).name);
    }
}
