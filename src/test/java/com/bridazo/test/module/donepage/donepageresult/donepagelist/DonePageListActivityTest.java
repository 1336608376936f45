package com.bridazo.test.module.donepage.donepageresult.donepagelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.ToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The done page after a junk clean: it shows what the clean did, and back leads to the tools
 * panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DonePageListActivityTest {

    @Test
    public void showsTheCleanResultAndBackOpensTheTools() {
        Application app = RuntimeEnvironment.getApplication();
        PromoteHelper.launchPromotePage(app, "Test", "JunkClean", "Clean", "Optimized", "512 MB cleaned");
        Intent page = shadowOf(app).getNextStartedActivity();
        // No done page ad is ready, so the list page opens.
        assertEquals(DonePageListActivity.class.getName(), page.getComponent().getClassName());

        DonePageListActivity done = Robolectric.buildActivity(DonePageListActivity.class, page).setup().get();
        assertEquals("Clean", ((Toolbar) done.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Optimized", ((TextView) done.findViewById(R.id.promote_ad_label_title)).getText().toString());
        assertEquals("512 MB cleaned", ((TextView) done.findViewById(R.id.promote_ad_label_sub_tile)).getText().toString());

        done.onBackPressed();
        Intent tools = shadowOf(app).getNextStartedActivity();
        assertEquals(ToolsActivity.class.getName(), app.getPackageManager().resolveActivity(tools, 0).activityInfo.name);
        Robolectric.buildActivity(ToolsActivity.class, tools).setup();
    }
}
