/*
 * Child row of the CPU app list, showing an app icon, a name and a checkbox. Its click handler
 * stores the new checked flag, then recomputes the parent header's three-state value from all
 * siblings. It then notifies the header's listener and refreshes the adapter.
 */
package com.priledor.style.picscollage;

import android.view.animation.LinearInterpolator;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.List;

public final class CpuSubItem extends BaseItem implements Item {
    public String iconUrl;
    public String name;
    /**
     * Defaults to checked, matching the header's initial state 2.
     */
    public boolean checked = true;
    CpuListHeader parent;

    public CpuSubItem(String iconUrl, String name) {
        this.iconUrl = iconUrl;
        this.name = name;
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.item_cpu_list_sub;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public void setParent(TreeNode parent) {
        // The parent must be a CpuListHeader; any other TreeNode throws ClassCastException here.
        this.parent = (CpuListHeader) parent;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter adapter, final LayoutInflater inflater, final ViewGroup parent) {
        return new CpuSubItemHolder(inflater.inflate(AppResources3.LayoutRes.item_cpu_list_sub, parent, false), adapter);
    }

    @Override
    public boolean equals(Object o) {
        // Returns true for every object, so any two items compare equal.
        return true;
    }

    @Override
    public void bindViewHolder(CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        CpuSubItemHolder subHolder = (CpuSubItemHolder) holder;
        // Loads the icon from iconUrl into the row on each bind.
        IconLoader.getIconRequest(AppContext.getContext())
                .load(iconUrl)
                .into(subHolder.iconView);
        subHolder.nameView.setText(name);
        subHolder.checkBox.setTag(CpuSubItem.this);
        // Sub rows are drawn only as 2 or 0; the partial state appears only on the header.
        subHolder.checkBox.setCheckedState(checked ? 2 : 0);
        subHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox v, int checkState) {
                CpuSubItem clickSubItem = (CpuSubItem) v.getTag();
                // Any box state other than 2 counts as unchecked.
                clickSubItem.checked = checkState == 2;

                // setParent must have run before a click; otherwise this is null and the loop
                // below fails.
                CpuListHeader headItem = clickSubItem.parent;

                // Header becomes partially checked if any sub item is unchecked, unchecked if none is checked
                headItem.checkedState = 2;
                // Example: with three children where one is unchecked, the loop ends with
                // hasChecked true and state 1; with none checked, the state ends at 0.
                boolean hasChecked = false;
                for (CpuSubItem item : headItem.subItems) {
                    if (item.checked) {
                        hasChecked = true;
                    } else {
                        headItem.checkedState = 1;
                    }
                }
                if (!hasChecked) {
                    headItem.checkedState = 0;
                }
                // True here means every child is unchecked, the same meaning as on a header click.
                headItem.listener.onExpandChanged(!hasChecked);
                adapter.notifyDataSetChanged();

            }
        });
    }

    public final class CpuSubItemHolder extends BaseViewHolder {
        ImageView iconView;
        TextView nameView;
        ThreeStatesCheckBox checkBox;

        public CpuSubItemHolder(View view, CommonAdapter adapter) {
            super(view, adapter);
            iconView = (ImageView) view.findViewById(AppResources3.ViewIds.app_icon);
            nameView = (TextView) view.findViewById(AppResources3.ViewIds.app_name);
            checkBox = (ThreeStatesCheckBox) view.findViewById(AppResources3.ViewIds.sub_item_checkbox);
        }

        @Override
        public void addAnimators(List<Animator> animatorList, int position, boolean isExpand) {
            AnimatorUtils.addAnimators(animatorList, itemView, new LinearInterpolator());
        }
    }
}
