/*
 * Represents a battery-saver group header (type 1 for draining apps, type 2 for apps recommended
 * to stay awake). It owns the list of app items under it and the group's three-state check value.
 * Binding shows the title and image for the type, the expand arrow, the child count and the check
 * state. A header checkbox click stores the new state and pushes it onto every child, moving each
 * changed child's package between provider lists exactly as a child's own click does. Children
 * hold a back-reference here and rewrite checkState when they are clicked, so both classes write
 * the same fields.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.batterysaver.BatterySaverDetailActivity;
import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.List;

public final class BatterySaverHeadItem extends BaseItem implements ExpandableItem<BatterySaverAppItem>, TreeNode {
    /**
     * Children, appended by addItem; getSubItems hands out this same list, so later additions are
     * visible to the adapter.
     */
    public List<BatterySaverAppItem> items = new ArrayList<>();
    BatterySaverDetailActivity activity;
    /**
     * Uses the checkbox scale: 0 none, 1 some, 2 all; written here on a header click and by
     * children on their own clicks.
     */
    int checkState;
    private boolean expanded = false;
    private int type;

    public BatterySaverHeadItem(BatterySaverDetailActivity activity, int type, boolean expanded) {
        this.activity = activity;
        this.type = type;
        // 2 = checked, 0 = unchecked
        this.checkState = type == 1 ? 2 : 0;
        initFlags();
        // Assigned after initFlags, so the constructor argument is the value that stands.
        this.expanded = expanded;
    }

    public int getItemCount() {
        // The null guard matters only if the public list is replaced with null; an empty list
        // gives 0.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.battery_list_head_item_layout;
    }
    public int getViewType() {
        return 0;
    }

    public void addItem(BatterySaverAppItem item) {
        items.add(item);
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
    public List<BatterySaverAppItem> getSubItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof BatterySaverHeadItem) {
            // Headers compare equal by type alone.
            return ((BatterySaverHeadItem) o).type == type;
        } else {
            return false;
        }

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeadViewHolder(inflater.inflate(AppResources3.LayoutRes.battery_list_head_item_layout, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, final int flatPositionStart) {
        HeadViewHolder headViewHolder = (HeadViewHolder) holder;
        // Only types 1 and 2 set the title and image; any other type leaves whatever the recycled
        // holder last showed.
        switch (type) {
            case 1:
                headViewHolder.headTitle.setText(activity.getResources().getString(AppResources3.StringRes.battery_draining_apps));
                headViewHolder.subCountLeftImage.setImageResource(AppResources3.DrawableRes.battery_draining);
                break;
            case 2:
                headViewHolder.headTitle.setText(activity.getResources().getString(AppResources3.StringRes.recommend_keep_awake));
                headViewHolder.subCountLeftImage.setImageResource(AppResources3.DrawableRes.battery_recommend);
                break;
        }

        // The arrow shows "less" while expanded and "more" while collapsed.
        headViewHolder.expandCloseImage.setImageResource(expanded ? AppResources3.DrawableRes.ic_expand_less : AppResources3.DrawableRes.ic_expand_more);
        // The tag lets the listener find this header from the box.
        headViewHolder.headCheckBox.setTag(BatterySaverHeadItem.this);
        headViewHolder.headCheckBox.setCheckedState(checkState);
        headViewHolder.headCheckBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox box, int state) {
                BatterySaverHeadItem header = (BatterySaverHeadItem) box.getTag();
                // The box's state is stored as given, before the children are updated.
                header.checkState = state;
                // Only state 2 checks the children; any other state, 1 included, unchecks them
                // all.
                boolean checked = state == 2;
                for (BatterySaverAppItem item : header.items) {
                    // A child that changes takes the same list move as a click on its own row.
                    if (item.checked != checked) {
                        // The same config list and removed-package list as the child's handler
                        // decide each move, so a header click equals clicking every changed child.
                        String packageName = item.appUsage.getPackageName();
                        boolean supplemented = ConfigManager.getList("Application", "SupplementedIgnoreList").contains(packageName);
                        List<String> ignoreList = BatterySaverContentProvider.getRemovedSupplementedPackages();
                        if (checked) {
                            if (supplemented && !ignoreList.contains(packageName)) {
                                BatterySaverContentProvider.addRemovedSupplementedPackage(packageName);
                            } else {
                                BatterySaverContentProvider.removeFromIgnoreList(packageName);
                            }
                        } else {
                            if (supplemented && ignoreList.contains(packageName)) {
                                BatterySaverContentProvider.restoreSupplementedPackage(packageName);
                            } else {
                                BatterySaverContentProvider.addToIgnoreList(packageName);
                            }
                        }
                    }
                    // Assigned for every child, so all children end with the same flag even when
                    // no list move was needed.
                    item.checked = checked;
                }
                activity.dismissDialog();
                // A full refresh redraws every child row with its new checkbox.
                adapter.notifyDataSetChanged();
                EventLogger.logEvent("Battery_DetailPage_Checkbox_Clicked");
            }
        });
        // Exactly one child uses the singular string; every other count, 0 included, is formatted
        // into the plural string.
        headViewHolder.subCount.setText(getItemCount() == 1 ? activity.getString(AppResources3.StringRes.one_item) : activity.getString(AppResources3.StringRes.battery_saver_items, getItemCount()));
        // The bottom count area shows only while the group is collapsed.
        headViewHolder.bottomLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);

        // Only a header at flat position 0 (the top of the list) hides its gap.
        headViewHolder.gap.setVisibility(flatPositionStart != 0 ? View.VISIBLE : View.GONE);
    }

    public final class HeadViewHolder extends BaseViewHolder {
        View gap;
        TextView headTitle;
        ImageView expandCloseImage;
        ThreeStatesCheckBox headCheckBox;
        TextView subCount;
        View bottomLayout;
        ImageView subCountLeftImage;

        public HeadViewHolder(View view, CommonAdapter adapter) {
            super(view, adapter);
            gap = view.findViewById(AppResources3.ViewIds.gap);
            headTitle = (TextView) view.findViewById(AppResources3.ViewIds.head_title);
            expandCloseImage = (ImageView) view.findViewById(AppResources3.ViewIds.click_expand_close_image_view);
            headCheckBox = (ThreeStatesCheckBox) view.findViewById(AppResources3.ViewIds.head_checkbox);
            subCount = (TextView) view.findViewById(AppResources3.ViewIds.sub_count);
            bottomLayout = view.findViewById(AppResources3.ViewIds.bottom_layout);
            subCountLeftImage = (ImageView) view.findViewById(AppResources3.ViewIds.sub_count_left_image);
        }

        @Override
        public void addAnimators(List<Animator> anims, int flatPositionStart, boolean payloadChanged) {
            AnimatorUtils.addItemAnimator(anims, itemView, adapter.getRecyclerView());
        }

        @Override
        public void collapse(int flatPosition) {
            super.collapse(flatPosition);
            // The row is notified only if the adapter now reports it collapsed; the payload asks
            // for an in-place rebind, so the arrow and bottom area update.
            if (!adapter.isExpanded(flatPosition)) {
                adapter.notifyItemChanged(flatPosition, true);
            }
        }

        @Override
        public void expand(int flatPosition) {
            super.expand(flatPosition);
            // Mirrors collapse: a rebind only when the adapter confirms the expansion.
            if (adapter.isExpanded(flatPosition)) {
                adapter.notifyItemChanged(flatPosition, true);
            }
        }
    }
}
