package com.priledor.style.picscollage;

import android.animation.Animator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Top row of the junk lists (app cache, residual, ad and memory junk) that heads the junk kind's
 * sub-category rows. Its check box is checked (2) when every sub-category is, partly checked (1)
 * when some are and unchecked (0) when none is; checking it checks or clears them all.
 */
public final class JunkCategoryItem extends BaseItem implements ExpandableItem<JunkSubCategoryItem>, TreeNode {
    public List<JunkSubCategoryItem> children = new ArrayList<JunkSubCategoryItem>();
    String categoryType;
    // 0 unchecked, 1 partly checked, 2 checked
    public int checkState = 2;
    /** Set while the category is being rescanned: a progress shows in place of its size. */
    public boolean animating;
    private boolean expanded = false;

    public JunkCategoryItem(String categoryType) {
        this.categoryType = categoryType;
    }

    public void addChild(JunkSubCategoryItem child) {
        children.add(child);
        onCheckStateChanged();
    }

    public void removeChild(JunkSubCategoryItem child) {
        children.remove(child);
        onCheckStateChanged();
    }

    public void setAllChecked(boolean checked) {
        for (JunkSubCategoryItem child : children) {
            child.setAllChecked(checked);
        }
        checkState = checked ? 2 : 0;
    }

    /** Recounts the check state from the sub-categories after one of them changed. */
    public void onCheckStateChanged() {
        boolean anyChecked = false;
        boolean allChecked = true;
        for (JunkSubCategoryItem child : children) {
            if (child.checkState != 0) {
                anyChecked = true;
            }
            if (child.checkState != 2) {
                allChecked = false;
            }
        }
        checkState = !anyChecked ? 0 : allChecked ? 2 : 1;
    }

    /** The sum of the sub-categories' sizes. */
    public long getTotalSize() {
        long totalSize = 0;
        for (JunkSubCategoryItem child : children) {
            totalSize += child.getTotalSize();
        }
        return totalSize;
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
    public List<JunkSubCategoryItem> getSubItems() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return categoryType.hashCode();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_junk_category;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new CategoryViewHolder(inflater.inflate(R.layout.item_junk_category, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        categoryHolder.indicator.setImageResource(expanded ? AppResources3.DrawableRes.ic_expand_less : AppResources3.DrawableRes.ic_expand_more);
        categoryHolder.sizeView.setText(new FileSize(getTotalSize()).display);
        categoryHolder.sizeView.setVisibility(animating ? View.GONE : View.VISIBLE);
        categoryHolder.progressBar.setVisibility(animating ? View.VISIBLE : View.GONE);
        categoryHolder.checkBox.setTag(this);
        categoryHolder.checkBox.setCheckedState(checkState);
        categoryHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox checkBox, int state) {
                ((JunkCategoryItem) checkBox.getTag()).setAllChecked(state == 2);
                adapter.notifyDataSetChanged();
            }
        });
        switch (categoryType) {
            case "CATEGORY_SYSTEM_JUNK":
                categoryHolder.titleView.setText(AppContext.getContext().getString(AppResources3.StringRes.system_junk));
                categoryHolder.iconView.setImageResource(AppResources3.DrawableRes.ic_list_system_junk);
                break;
            case "CATEGORY_RESIDUAL_JUNK":
                categoryHolder.titleView.setText(AppContext.getContext().getString(AppResources3.StringRes.app_junk_cache_uninstall));
                categoryHolder.iconView.setImageResource(AppResources3.DrawableRes.ic_list_residual_junk);
                break;
            case "CATEGORY_AD_JUNK":
                categoryHolder.titleView.setText(AppContext.getContext().getString(AppResources3.StringRes.path_rule_file_cache));
                categoryHolder.iconView.setImageResource(AppResources3.DrawableRes.ic_list_ad_junk);
                break;
            case "CATEGORY_APP_JUNK":
                categoryHolder.titleView.setText(AppContext.getContext().getString(AppResources3.StringRes.app_junk_cache_install));
                categoryHolder.iconView.setImageResource(AppResources3.DrawableRes.ic_list_install_app_junk);
                break;
            case "CATEGORY_MEMORY_JUNK":
                categoryHolder.titleView.setText(AppContext.getContext().getString(R.string.memory_boost));
                categoryHolder.iconView.setImageResource(AppResources3.DrawableRes.ic_list_fold_junk);
                break;
            default:
                break;
        }
    }

    final class CategoryViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView sizeView;
        AppCompatImageView iconView;
        AppCompatImageView indicator;
        ThreeStatesCheckBox checkBox;
        ProgressBar progressBar;

        CategoryViewHolder(View itemView, CommonAdapter adapter) {
            super(itemView, adapter);
            titleView = (TextView) itemView.findViewById(R.id.category);
            sizeView = (TextView) itemView.findViewById(R.id.junk_size);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.category_icon);
            indicator = (AppCompatImageView) itemView.findViewById(R.id.indicator);
            checkBox = (ThreeStatesCheckBox) itemView.findViewById(R.id.junk_check);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }

        @Override
        public void addAnimators(List<Animator> animators, int position, boolean expand) {
            AnimatorUtils.addItemAnimator(animators, itemView, adapter.getRecyclerView());
        }

        @Override
        public void expand(int position) {
            super.expand(position);
            if (adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }

        @Override
        public void collapse(int position) {
            super.collapse(position);
            if (!adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }
    }
}
