package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    static class Row extends BaseItem {
        @Override public boolean equals(Object o) { return this == o; }
        @Override public int hashCode() { return System.identityHashCode(this); }
        @Override public int getLayoutId() { return 1; }
        @Override public RecyclerView.ViewHolder createViewHolder(CommonAdapter a, LayoutInflater i, ViewGroup p) { return null; }
        @Override public void bindViewHolder(CommonAdapter a, RecyclerView.ViewHolder h, int position) { }
    }

    static class Group extends Row implements ExpandableItem<Row> {
        boolean expanded;
        final List<Row> subItems = new ArrayList<>();
        Group(boolean expanded, Row... rows) { this.expanded = expanded; subItems.addAll(Arrays.asList(rows)); }
        @Override public boolean isExpanded() { return expanded; }
        @Override public void setExpanded(boolean expanded) { this.expanded = expanded; }
        @Override public List<Row> getSubItems() { return subItems; }
    }

    /** Expanded groups show their rows below them; collapsing, expanding and removing keep the list in order. */
    @Test
    public void expandedGroupsShowTheirRowsInPlace() {
        Row a1 = new Row(), a2 = new Row(), b1 = new Row();
        Group a = new Group(true, a1, a2);
        Group b = new Group(false, b1);
        CommonAdapter<Row> adapter = new CommonAdapter<>(Arrays.asList(a, b));
        assertEquals(4, adapter.getItemCount());
        assertSame(a2, adapter.getItem(2));
        assertSame(b, adapter.getItem(3));

        assertEquals(1, adapter.expand(3));
        assertSame(b1, adapter.getItem(4));
        assertEquals(2, adapter.collapse(0));
        assertFalse(a.isExpanded());
        assertSame(b, adapter.getItem(1));

        // Removing a shown row takes it out of its group too.
        adapter.removeItem(b1);
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, b.getSubItems().size());
    }
}
