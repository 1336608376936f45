package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollagePanelTest {

    private EditFragment fragment;

    @Before
    public void setUp() {
        // The app's Application sets this when it starts.
        AppContext.context = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putInt("photo_count", 3);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "param").commitNow();
    }

    @Test
    public void listsOpenFromThePrimaryPanelAndBackCloses() {
        assertEquals(1, fragment.panelState);
        assertEquals(3, fragment.templateAdapter.templates.get(0).photos.size());
        fragment.openSecondaryPanel(fragment.ratioAdapter);
        assertEquals(2, fragment.panelState);
        assertEquals(View.VISIBLE, fragment.secondaryPanel.getVisibility());
        assertEquals(View.GONE, fragment.primaryPanel.getVisibility());
        fragment.closeSecondaryPanel();
        assertEquals(1, fragment.panelState);
        assertEquals(View.VISIBLE, fragment.primaryPanel.getVisibility());
    }

    @Test
    public void piecePanelGivesWayToThePanelItCameOver() {
        fragment.openSecondaryPanel(fragment.templateAdapter);
        // What the collage page does when a piece is selected over the secondary panel.
        fragment.panelState = 4;
        new EditFragment.PiecePanelShowListener(fragment).onAnimationEnd(ValueAnimator.ofInt(0, 1));
        assertEquals(View.VISIBLE, fragment.pieceEditPanel.getVisibility());
        assertEquals(View.GONE, fragment.secondaryPanel.getVisibility());

        fragment.onPieceUnselected();
        assertEquals(2, fragment.panelState);
        assertEquals(View.VISIBLE, fragment.secondaryPanel.getVisibility());
        assertEquals(View.GONE, fragment.pieceEditPanel.getVisibility());
        // Nothing to give way from any more.
        fragment.onPieceUnselected();
        assertEquals(2, fragment.panelState);
    }
}
