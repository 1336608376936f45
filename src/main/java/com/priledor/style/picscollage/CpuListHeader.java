/*
 * Header row of an expandable CPU app list in a RecyclerView, with a three-state checkbox that
 * mirrors and drives its CpuSubItem children. Clicking the header pushes its state down to every
 * child, and CpuSubItem recomputes the header state from the children. Either click reports to the
 * OnExpandListener whether nothing is checked, then asks the adapter to redraw all rows.
 */
package com.priledor.style.picscollage;

import android.view.animation.LinearInterpolator;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.List;

public final class CpuListHeader extends BaseItem implements ExpandableItem<CpuSubItem>, TreeNode {
    OnExpandListener listener;
    private boolean expanded = true;

    public List<CpuSubItem> subItems = new ArrayList<>();

    // 0 = unchecked, 1 = partially checked, 2 = checked
    int checkedState = 2;

    /**
     * The listener must be non-null before any checkbox click, since both header and child clicks
     * call it.
     */
    public CpuListHeader(OnExpandListener listener) {
        initFlags();
        this.listener = listener;
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.item_cpu_list_head;
    }

    @Override
    public boolean equals(Object o) {
        return this == o
                || o instanceof CpuListHeader;
    }

    public void addSubItem(CpuSubItem subItem) {
        subItems.add(subItem);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<CpuSubItem> getSubItems() {
        return subItems;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter adapter, final LayoutInflater inflater, final ViewGroup parent) {
        return new CpuListHeaderHolder(inflater.inflate(AppResources3.LayoutRes.item_cpu_list_head, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        CpuListHeaderHolder headHolder = (CpuListHeaderHolder) holder;
        // The tag lets the listener find the item through the view, since holders are reused
        // across positions.
        headHolder.checkBox.setTag(CpuListHeader.this);
        headHolder.checkBox.setCheckedState(checkedState);
        headHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox v, int checkState) {
                CpuListHeader clickHeadItem = (CpuListHeader) v.getTag();
                // Only state 2 checks the children, so a partial state 1 from the box would
                // uncheck every child while the header keeps 1.
                clickHeadItem.checkedState = checkState;
                boolean checked = checkState == 2;
                for (CpuSubItem item : clickHeadItem.subItems) {
                    item.checked = checked;
                }
                // Reports true only when the header is fully unchecked.
                listener.onExpandChanged(checkState == 0);
                // A full refresh rebinds the children so their boxes show the new state.
                adapter.notifyDataSetChanged();
            }
        });
        // The gap view is always hidden for this header.
        headHolder.gapView.setVisibility(View.GONE);

    }

    public interface OnExpandListener {
        void onExpandChanged(boolean expand);
    }

    public final class CpuListHeaderHolder extends BaseViewHolder {
        View gapView;
        TextView titleView;
        ThreeStatesCheckBox checkBox;

        public CpuListHeaderHolder(View view, CommonAdapter adapter) {
            super(view, adapter);
            gapView = view.findViewById(AppResources3.ViewIds.gap);
            titleView = (TextView) view.findViewById(AppResources3.ViewIds.head_title);
            checkBox = (ThreeStatesCheckBox) view.findViewById(AppResources3.ViewIds.head_checkbox);
        }

        @Override
        public void addAnimators(List<Animator> animatorList, int position, boolean isExpand) {
            // Uses the shared linear animators for expand and collapse, ignoring position and
            // direction.
            AnimatorUtils.addAnimators(animatorList, itemView, new LinearInterpolator());
        }
    }
}
