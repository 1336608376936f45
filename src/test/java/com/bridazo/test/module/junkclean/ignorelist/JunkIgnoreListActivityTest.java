package com.bridazo.test.module.junkclean.ignorelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.JunkCleanPrefs;
import com.priledor.style.picscollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The junk ignore list screen shows what the user chose to ignore, and deleting a row takes it off
 * the ignore list, so the next scan counts that junk again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class JunkIgnoreListActivityTest {

    /** Scrolls the list row by row until a row shows the text. */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView desc = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.junk_ignore_sub_category_desc_view);
            if (desc != null && text.contentEquals(desc.getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void listsTheIgnoredAdJunkAndDeletingItUnignoresIt() {
        JunkCleanPrefs.addAdJunkIgnore("Admob cache");

        JunkIgnoreListActivity activity = Robolectric.buildActivity(JunkIgnoreListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();

        View row = rowShowing(list, "Admob cache");
        assertNotNull(row);
        assertTrue(JunkCleanPrefs.getAdJunkIgnoreList().contains("Admob cache"));
        row.findViewById(R.id.junk_ignore_sub_category_delete_view).performClick();
        assertFalse(JunkCleanPrefs.getAdJunkIgnoreList().contains("Admob cache"));
        assertEquals(0, JunkCleanPrefs.getAdJunkIgnoreList().size());
    }

    @Test
    public void deletingTheLastIgnoredSystemJunkDropsItsEmptyGroupRow() {
        JunkCleanPrefs.addSystemJunkIgnore("com.a");

        JunkIgnoreListActivity activity = Robolectric.buildActivity(JunkIgnoreListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();

        View group = rowShowing(list, "System cache");
        int itemPosition = list.getChildAdapterPosition(group) + 1;
        group.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(itemPosition);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(itemPosition).itemView.findViewById(R.id.junk_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(JunkCleanPrefs.getSystemJunkIgnoreList().isEmpty());
        assertNull(rowShowing(list, "System cache"));
    }
}
