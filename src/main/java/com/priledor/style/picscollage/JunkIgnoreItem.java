/*
 * Leaf row of the ignore list, holding one ignored junk entry under a JunkIgnoreSubCategory.
 * Binding shows an icon and app name for SYSTEM_JUNK entries, or the stored text for APP_JUNK
 * entries, and wires a delete button. A delete click removes the row from the adapter and from its
 * parent's children, and drops the persisted ignore entry through JunkCleanPrefs. It then prunes
 * the emptied sub category and collapses the head once that is empty too. parentCategory must be
 * set before any delete click, since the handler dereferences it and its category.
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

import java.util.List;

public final class JunkIgnoreItem extends BaseItem implements Item {
    private String type;
    public String path;
    public String text;
    /**
     * This is the sub category whose children list the delete handler edits. It is separate from
     * owner, which is the TreeNode set through setParent.
     */
    public JunkIgnoreSubCategory parentCategory;
    private TreeNode owner;

    public final String getType() {
        // These null-safe getters return an empty string, so the TextUtils comparisons, switch and
        // prefs calls below never receive null.
        return type == null ? "" : type;
    }

    public final String getPath() {
        return path == null ? "" : path;
    }

    public final String getText() {
        return text == null ? "" : text;
    }

    public JunkIgnoreItem(String type) {
        this.type = type;
    }

    @Override
    public final TreeNode getParent() {
        return owner;
    }

    @Override
    public final void setParent(TreeNode owner) {
        this.owner = owner;
    }

    @Override
    public final int hashCode() {
        return type.hashCode();
    }

    @Override
    public final int getLayoutId() {
        return AppResources3.LayoutRes.junk_ignore_item;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ItemHolder(inflater.inflate(AppResources3.LayoutRes.junk_ignore_item, parent, false), adapter);
    }

    @Override
    public final void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // The tag carries the item to the listener. A recycled holder is re-tagged on each bind,
        // so a click acts on the item bound last.
        itemHolder.deleteView.setTag(this);
        itemHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                JunkIgnoreItem item = (JunkIgnoreItem) v.getTag();
                adapter.removeItem(item);
                item.parentCategory.children.remove(item);
                if (TextUtils.equals(item.getType(), "SYSTEM_JUNK")) {
                    JunkCleanPrefs.removeSystemJunkIgnore(item.getPath());
                } else if (TextUtils.equals(item.getType(), "APP_JUNK")) {
                    {
                        // An APP_JUNK entry is removed by building a rule from its path, with its
                        // text as the single item.
                        IgnoreRule ignoreRule = new IgnoreRule(item.getPath(), null);
                        ignoreRule.addItem(item.getText());
                        JunkCleanPrefs.removeCacheJunkIgnoreApp(ignoreRule);
                    }
                }

                // Drop the emptied sub category, and collapse its head category once that is empty too
                if (item.parentCategory.children.isEmpty()) {
                    item.parentCategory.category.removeChild(item.parentCategory);
                    adapter.removeItem(item.parentCategory);
                    if (item.parentCategory.category.children.isEmpty()) {
                        item.parentCategory.category.expanded = false;
                    }
                }
                // A full refresh follows what may be several removals, so the head row also
                // redraws its count and indicator.
                adapter.notifyDataSetChanged();

            }
        });
        switch (getType()) {
            case "SYSTEM_JUNK":
                // System junk rows load an icon from the path and show the app name looked up by
                // that path. When the lookup returns null, the description keeps whatever text the
                // holder already had.
                IconLoader.getIconRequest(adapter.getRecyclerView().getContext()).load(getPath()).into(itemHolder.iconView);
                String desc = ((AppInfoProvider3.AppInfoProviderHolder) null).getInstance().getAppName(getPath());
                if (desc != null) {
                    itemHolder.descView.setText(desc);
                }
                break;
            case "APP_JUNK":
                String text = getText();
                if (text != null) {
                    itemHolder.descView.setText(text);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    final class ItemHolder extends BaseViewHolder {

        TextView descView;
        AppCompatImageView iconView;
        AppCompatImageView deleteView;

        public ItemHolder(View itemView, CommonAdapter adapter) {
            super(itemView, adapter);
            descView = itemView.findViewById(AppResources3.ViewIds.junk_desc_view);
            iconView = (AppCompatImageView)itemView.findViewById(AppResources3.ViewIds.junk_icon);
            deleteView = (AppCompatImageView)itemView.findViewById(AppResources3.ViewIds.junk_delete);

        }

        @Override
        public final void addAnimators(List<Animator> list, int position, boolean forward) {
            AnimatorUtils.addItemAnimator(list, itemView, adapter.getRecyclerView());
        }
    }
}
