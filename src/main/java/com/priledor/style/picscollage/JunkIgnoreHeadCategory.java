/*
 * Top-level row of a two-level expandable list of ignored junk, at expansion level 0, owning a
 * list of JunkIgnoreSubCategory children. It renders its title, icon, expand indicator, item count
 * and divider into a HeadCategoryHolder. Sub categories and items edit its children list and clear
 * its expanded flag from their delete handlers, so each rebind reads these shared fields afresh.
 * Equality is by identity, while the hash comes from the type string alone.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class JunkIgnoreHeadCategory extends BaseItem implements ExpandableItem<JunkIgnoreSubCategory>, TreeNode {
    List<JunkIgnoreSubCategory> children = new ArrayList<>();
    private String type;
    /**
     * Starts expanded, unlike sub categories. The delete handlers in JunkIgnoreSubCategory and
     * JunkIgnoreItem set it to false once the last child is removed.
     */
    boolean expanded = true;

    public JunkIgnoreHeadCategory(String type) {
        this.type = type;
    }

    public final void addChild(JunkIgnoreSubCategory child) {
        children.add(child);
    }

    public final int getChildCount() {
        return children.size();
    }

    public final void removeChild(JunkIgnoreSubCategory child) {
        children.remove(child);
    }

    @Override
    public final boolean isExpanded() {
        return expanded;
    }

    @Override
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public final List<JunkIgnoreSubCategory> getSubItems() {
        return children;
    }

    @Override
    public final int getExpansionLevel() {
        return 0;
    }

    @Override
    public final int hashCode() {
        // Hashing only the type stays consistent with identity equals, but all heads of one type
        // share a hash. A null type passed to the constructor makes this throw
        // NullPointerException.
        return type.hashCode();
    }

    @Override
    public final int getLayoutId() {
        return AppResources3.LayoutRes.item_junk_ignore_head_category;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeadCategoryHolder(inflater.inflate(AppResources3.LayoutRes.item_junk_ignore_head_category, parent, false), adapter);
    }

    @Override
    public final void bindViewHolder(CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        HeadCategoryHolder headCategoryHolder = (HeadCategoryHolder)holder;
        // The indicator and summary follow the expanded flag. An expanded row shows ic_expand_less
        // and hides the summary; a collapsed row shows ic_expand_more and shows the count.
        headCategoryHolder.indicator.setImageResource(expanded ? AppResources3.DrawableRes.ic_expand_less :AppResources3.DrawableRes.ic_expand_more);
        headCategoryHolder.descLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
        // The singular string is chosen only for exactly one child. For example, 0 or 3 children
        // use the plural string, with the count passed as the format argument.
        headCategoryHolder.descView.setText(AppContext.getContext().getString(children.size() == 1 ? AppResources3.StringRes.item : AppResources3.StringRes.items, children.size()));
        // The first row in the list gets no divider above it.
        headCategoryHolder.divider.setVisibility((position == 0) ? View.GONE : View.VISIBLE);

        String type = this.type;
        String label;
        int icon;
        // Any type not listed falls to default and leaves the title and icon untouched, so a
        // recycled holder keeps whatever the previous bind set.
        switch (type) {
            case "CATEGORY_SYSTEM_JUNK":
                label = AppContext.getContext().getString(AppResources3.StringRes.system_junk);
                icon = AppResources3.DrawableRes.ic_list_system_junk;

                headCategoryHolder.titleView.setText(label);
                headCategoryHolder.iconView.setImageResource(
                        icon);
                break;
            case "CATEGORY_RESIDUAL_JUNK":
                label = AppContext.getContext().getString(AppResources3.StringRes.app_junk_cache_uninstall);
                icon = AppResources3.DrawableRes.ic_list_residual_junk;

                headCategoryHolder.titleView.setText(label);
                headCategoryHolder.iconView.setImageResource(
                        icon);

                break;
            case "CATEGORY_AD_JUNK":
                label = AppContext.getContext().getString(AppResources3.StringRes.path_rule_file_cache);
                icon = AppResources3.DrawableRes.ic_list_ad_junk;

                headCategoryHolder.titleView.setText(label);
                headCategoryHolder.iconView.setImageResource(
                        icon);

                break;
            case "CATEGORY_APP_JUNK":
                label = AppContext.getContext().getString(AppResources3.StringRes.app_junk_cache_install);
                icon = AppResources3.DrawableRes.ic_list_install_app_junk;

                headCategoryHolder.titleView.setText(label);
                headCategoryHolder.iconView.setImageResource(
                        icon);
                break;
            default:

                break;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    final class HeadCategoryHolder extends BaseViewHolder {
        TextView titleView;
        TextView descView;
        AppCompatImageView iconView;
        AppCompatImageView indicator;
        View descLayout;
        View divider;

        public HeadCategoryHolder(View itemView, CommonAdapter adapter) {
            // Unlike the other holders in these files, this one passes false as the third
            // constructor argument to BaseViewHolder.
            super(itemView, adapter, false);
            iconView = (AppCompatImageView)itemView.findViewById(AppResources3.ViewIds.category_icon);
            descView = itemView.findViewById(AppResources3.ViewIds.category_desc_view);
            indicator = (AppCompatImageView)itemView.findViewById(AppResources3.ViewIds.indicator);
            descLayout = itemView.findViewById(AppResources3.ViewIds.category_desc_layout);
            titleView = itemView.findViewById(AppResources3.ViewIds.category);
            divider = itemView.findViewById(AppResources3.ViewIds.divide);
        }

        @Override
        public final void addAnimators(List<Animator> list, int position, boolean forward) {
            AnimatorUtils.addItemAnimator(list, itemView, adapter.getRecyclerView());
        }

        @Override
        public final void expand(int position) {
            // After the base expand, the row is rebound only if the adapter then reports it
            // expanded, so the indicator and summary are redrawn to match. collapse below mirrors
            // this for the collapsed state.
            super.expand(position);
            if (adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }

        @Override
        public final void collapse(int position) {
            super.collapse(position);
            if (!adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }
    }
}
