/*
 * Middle row of the ignore list, at expansion level 1, grouping JunkIgnoreItem children under the
 * JunkIgnoreHeadCategory referenced by category. Binding uses the type string to choose the text,
 * the icon and whether a delete button shows; only residual and ad junk rows show it. A delete
 * click removes the row from the adapter and from the head's children. It also erases the matching
 * ignore entry from JunkCleanPrefs (residual rows by path, ad rows by label) and collapses the
 * head once it has no children left.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class JunkIgnoreSubCategory extends BaseItem implements ExpandableItem<JunkIgnoreItem> {
    private boolean expanded = false;
    /**
     * The type string drives the bind branch, the prefs call on delete and the hash.
     */
    String type;
    /**
     * label and path serve both for display and as persistence keys. Residual rows are removed by
     * path and ad rows by label, and a residual row shows its path when its label is the none
     * value.
     */
    public String label;
    public String path;
    public JunkIgnoreHeadCategory category;
    List<JunkIgnoreItem> children = new ArrayList<>();

    public JunkIgnoreSubCategory(String type) {
        this.type = type;
    }

    public final void addChild(JunkIgnoreItem child) {
        children.add(child);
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
    public final int hashCode() {
        return type.hashCode();
    }

    @Override
    public final int getLayoutId() {
        return AppResources3.LayoutRes.item_junk_ignore_sub_category;
    }

    @Override
    public final List<JunkIgnoreItem> getSubItems() {
        return children;
    }

    @Override
    public final int getExpansionLevel() {
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new SubCategoryHolder(inflater.inflate(AppResources3.LayoutRes.item_junk_ignore_sub_category, parent, false), adapter);
    }

    @Override
    public final void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        SubCategoryHolder subCategoryHolder = (SubCategoryHolder) holder;
        subCategoryHolder.deleteView.setTag(this);
        subCategoryHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The tag is set to this item at bind, so subCategory here is the same object
                // whose type, path, label and category the handler reads below.
                JunkIgnoreSubCategory subCategory = (JunkIgnoreSubCategory) view.getTag();

                adapter.removeItem(subCategory);
                JunkIgnoreHeadCategory headCategory = subCategory.category;
                headCategory.removeChild(subCategory);
                // Only the residual and ad types persist a removal. Other types are only removed
                // from view, and their delete button is hidden at bind.
                if (TextUtils.equals("CATEGORY_RESIDUAL_JUNK", type)) {
                    JunkCleanPrefs.removeResidualJunkIgnoreApp(path);
                    // The emptied head is collapsed, so it shows its summary with a plural count
                    // of zero instead of an expanded header with nothing below.
                    if (headCategory.getChildCount() == 0) {
                        category.expanded = false;
                    }
                } else if (TextUtils.equals("CATEGORY_AD_JUNK", type)) {
                    JunkCleanPrefs.removeAdJunkIgnore(label);
                    if (headCategory.getChildCount() == 0) {
                        category.expanded = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The folder icon is set first, so a recycled holder never keeps an icon from a previous
        // bind. The residual, cache and APK branches then replace it.
        subCategoryHolder.iconView.setImageResource(AppResources3.DrawableRes.ic_list_fold_junk);

        String type = this.type;
        String label;
        // Any type not listed leaves the description text and delete visibility as the recycled
        // holder had them.
        switch (type) {
            case "CATEGORY_SYSTEM_JUNK":
                subCategoryHolder.deleteView.setVisibility(View.GONE);
                label = AppContext.getContext().getString(AppResources3.StringRes.app_system_cache);
                subCategoryHolder.descView.setText(label);
                break;
            case "CATEGORY_RESIDUAL_JUNK":
                subCategoryHolder.deleteView.setVisibility(View.VISIBLE);
                label = this.label;
                // For example, a label holding the prefs none value shows the path instead.
                String desc = JunkCleanPrefs.isNoneValue(label) ? path : label;
                subCategoryHolder.descView.setText(desc);
                subCategoryHolder.iconView.setImageResource(
                        AppResources3.DrawableRes.ic_list_uninstall_app_junk);

                break;
            case "CATEGORY_AD_JUNK":
                subCategoryHolder.deleteView.setVisibility(View.VISIBLE);
                label = this.label;

                subCategoryHolder.descView.setText(label);

                break;
            case "CATEGORY_CACHE_JUNK":
                subCategoryHolder.deleteView.setVisibility(View.GONE);

                label = this.label;

                subCategoryHolder.descView.setText(label);


                // Cache rows load their icon from path through IconLoader, over the folder icon
                // set above.
                IconLoader.getIconRequest(adapter.getRecyclerView().getContext()).load(path).into(subCategoryHolder.iconView);
                break;
            case "CATEGORY_APK_JUNK":
                subCategoryHolder.deleteView.setVisibility(View.GONE);

                label = AppContext.getContext().getString(AppResources3.StringRes.apk_junk);

                subCategoryHolder.descView.setText(label);

                subCategoryHolder.iconView.setImageResource(
                        AppResources3.DrawableRes.ic_list_apk_junk);

                break;
            default:

                break;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    final class SubCategoryHolder extends BaseViewHolder {
        TextView descView;
        AppCompatImageView iconView;
        AppCompatImageView deleteView;

        public SubCategoryHolder(View itemView, CommonAdapter adapter) {
            super(itemView, adapter);
            descView = itemView.findViewById(AppResources3.ViewIds.junk_ignore_sub_category_desc_view);
            iconView = (AppCompatImageView)itemView.findViewById(AppResources3.ViewIds.junk_ignore_sub_category_icon);
            deleteView = (AppCompatImageView)itemView.findViewById(AppResources3.ViewIds.junk_ignore_sub_category_delete_view);
        }
        public final float getActivatedElevation() {
            // This is an elevation of 4 dp, converted to pixels by DeviceUtils2.
            return DeviceUtils2.dpToPx(4);
        }

        @Override
        public final void addAnimators(List<Animator> list, int position, boolean forward) {
            AnimatorUtils.addItemAnimator(list, itemView, adapter.getRecyclerView());
        }

        @Override
        public final void expand(int position) {
            // Same rule as the head holder: the row is notified of a change only when the adapter
            // confirms the new expanded or collapsed state.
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
