package com.bridazo.test.module.donepage.donepageresult.donepagelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.module.cpucooler.CpuCoolerTest;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostActivity;
import com.bridazo.test.module.shakeboost.ShakeBoostGuideFullScreenActivity;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.ToolsActivity;
import com.priledor.style.picscollage.UserRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The done page after the CPU cooler run from the toggle: it says what the run did, brings the
 * shake guide the first time, offers the tools not run yet as cards (a card's button opens its
 * tool), and back leads to the tools panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DonePageListActivityTest {

    @Test
    public void showsTheResultAndTheOtherToolsWhoseCardOpensOne() throws Exception {
        Application app = CpuCoolerTest.bindMemoryService();
        CpuScanActivity scan = CpuCoolerTest.openFromToggle();
        DonePageListActivity done = Robolectric.buildActivity(DonePageListActivity.class, UserRoute.waitForScreen(scan, "DonePageListActivity")).setup().get();
        assertEquals(ShakeBoostGuideFullScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.cpucooler_appbar_title), ((Toolbar) done.findViewById(R.id.toolbar)).getTitle());
        assertEquals(app.getString(R.string.optimized), ((TextView) done.findViewById(R.id.promote_ad_label_title)).getText().toString());

        // The header shrinks over the cards once the entrance has played.
        View page = UserRoute.play(done, 3000);
        // The CPU cooler just ran, so no card offers it.
        assertNull(UserRoute.findText(done.findViewById(R.id.done_recycler_view), app.getString(R.string.cpucooler_appbar_title)));
        View boostCard = (View) UserRoute.findText(page, app.getString(R.string.memory_boost)).getParent().getParent();
        boostCard.findViewById(R.id.done_card_button).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("CardList", boost.getStringExtra("EXTRA_KEY_ORIGIN"));

        done.onBackPressed();
        Intent tools = shadowOf(app).getNextStartedActivity();
        assertEquals(ToolsActivity.class.getName(), app.getPackageManager().resolveActivity(tools, 0).activityInfo.name);
    }
}
