package com.priledor.style.picscollage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipBuilderTest {

    @Test
    public void aGuideShowsItsTipAndHighlightOverTheScreenUntilDismissed() {
        BaseActivity3 activity = Robolectric.buildActivity(BaseActivity3.class).setup().get();
        TextView content = new TextView(activity);
        content.setText("Tap here");
        ImageView highlight = new ImageView(activity);
        TipBuilder tip = new TipBuilder(activity).setContentView(content).setArrowDirection(1)
                .setDismissOnTouchOutside(false).setMaskColor(0x80000000).build();
        tip.anchorLocation = new int[]{100, 200};

        tip.showHighlight(highlight, 10, 20, 30, 40);

        assertTrue(tip.isShowing());
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertSame(tip.rootView, popup.getContentView());
        assertSame(tip.rootView, highlight.getParent());
        assertTrue(content.getParent() != null && ((View) content.getParent()).getParent() == tip.rootView);
        tip.dismiss();
        assertFalse(tip.isShowing());
    }
}
