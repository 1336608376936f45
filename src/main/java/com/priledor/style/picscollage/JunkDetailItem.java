/*
 * A single junk entry as a row in a tree-structured clean-up list. Binding fills in the size,
 * name, icon and a three-state checkbox, and each checkbox change is pushed up to the parent
 * sub-category by recounting all of its children. Before a selection happens, a touch callback may
 * take over the touch. Tapping a system-junk or app-junk row opens a details dialog. Choosing to
 * ignore the entry there saves an ignore rule, then removes the row, and also removes any category
 * and grouping row that this leaves empty.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bridazo.test.module.junkclean.JunkDetailActivity;
import com.bridazo.test.module.junkclean.model.ApkJunkWrapper;
import com.bridazo.test.module.junkclean.model.AppJunkWrapper;
import com.bridazo.test.module.junkclean.model.JunkWrapper;
import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.List;

public final class JunkDetailItem extends BaseItem implements Item {
    TouchInterceptor touchCallback;
    public JunkSubCategoryItem category;
    public JunkRemovedListener removalListener;
    JunkWrapper junk;
    BaseActivity2 host;
    private TreeNode parent;

    public JunkDetailItem(BaseActivity2 activity, JunkWrapper junk) {
        super();
        host = activity;
        this.junk = junk;
    }


    public void setChecked(boolean checked) {
        junk.setSelected(checked);
        if (category != null) {
            // 2 = all children selected, 1 = some unselected, 0 = none selected
            category.checkState = 2;
            boolean anyChecked = false;
            for (JunkDetailItem child : category.children) {
                if (child.junk.isSelected()) {
                    anyChecked = true;
                    continue;
                }
                category.checkState = 1;
            }
            if (!anyChecked) {
                category.checkState = 0;
            }
            // The category's own wrapper is synced only for these three categories, and it counts
            // as selected only when every child is selected. For other categories the wrapper is
            // left alone.
            switch (category.category) {
                case "CATEGORY_AD_JUNK":
                case "CATEGORY_MEMORY_JUNK":
                case "CATEGORY_RESIDUAL_JUNK":
                    category.junkWrapper.setSelected(category.checkState == 2);
                    break;
                default:
                    break;
            }
            // The listener is told after the state is recomputed, so it reads the final value.
            if (category.changeListener != null) {
                category.changeListener.onCheckStateChanged();
            }
        }
    }

    @Override
    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by identity, so `children.remove(item)` removes exactly this instance. It
        // stays consistent with `hashCode`, since an object always shares its own junk hash.
        return this == o;
    }

    @Override
    public int hashCode() {
        return junk.hashCode();
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.item_junk_detail;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new JunkDetailViewHolder(inflater.inflate(AppResources3.LayoutRes.item_junk_detail, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        JunkDetailViewHolder viewHolder = (JunkDetailViewHolder) holder;
        // The raw size from the wrapper is turned into display text by `FileSize`.
        FileSize fileSize = new FileSize(junk.getSize());
        viewHolder.sizeView.setText(fileSize.display);
        viewHolder.subDescView.setVisibility(View.GONE);
        // A single entry uses only the fully checked and unchecked states, never the partial one.
        viewHolder.checkBox.setCheckedState(junk.isSelected() ? 2 : 0);
        // The holder is reused across rows, so the tag records which item is bound right now. The
        // click handlers read it back from there.
        viewHolder.checkBox.setTag(this);
        viewHolder.checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // The check runs only on finger release and only while the entry is unselected. If
                // the callback returns true, the event is consumed and the checkbox's own touch
                // handling is skipped, so it does not toggle.
                if (event.getAction() == MotionEvent.ACTION_UP && touchCallback != null) {
                    if (!junk.isSelected()) {
                        result = touchCallback.consumeTouch();
                    }
                }
                return result;
            }
        });
        viewHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox checkBox, int state) {
                // State 0 means the click has just unchecked the box.
                if (JunkDetailActivity.isEnabled() && state == 0) {
                    Toast.makeText(AppContext.getContext(), DensityUtil.getString(AppResources3.StringRes.check_box_first_time_clicked_in_current_session), Toast.LENGTH_SHORT).show();
                    JunkDetailActivity.dismissDialog();
                }
                ((JunkDetailItem) checkBox.getTag()).setChecked(state == 2);
                // The whole list is refreshed, not just this row, so the parent category rows
                // redraw their recomputed check state.
                adapter.notifyDataSetChanged();
                // Categories not listed below are logged with an empty value.
                String which = "";
                switch (category.category) {
                    case "CATEGORY_SYSTEM_JUNK":
                    case "CATEGORY_APK_JUNK":
                        which = "SystemCache";
                        break;
                    case "CATEGORY_CACHE_JUNK":
                        which = "AppJunk";
                        break;
                    default:
                        break;
                }
                Analytics.logEvent("Clean_DetailPage_Checkbox_Clicked", "Which", which);
            }
        });
        // Name, generic icon and hidden sub-text are reset on every bind because views are
        // recycled. The switch below then overrides them per type. Types not listed keep these
        // defaults.
        viewHolder.descView.setText(junk.getDisplayName());
        viewHolder.iconView.setImageResource(AppResources3.DrawableRes.ic_list_file_junk);
        viewHolder.subDescView.setVisibility(View.GONE);
        switch (junk.getType()) {
            case "SYSTEM_JUNK": {
                // For system junk, the icon is looked up by package name.
                IconLoader.getIconRequest(host).load(junk.getPackageName()).into(viewHolder.iconView);
                break;
            }
            case "APP_JUNK": {
                AppJunkWrapper appJunkWrapper = (AppJunkWrapper) junk;
                // App junk shows its path instead of its display name.
                viewHolder.descView.setText(appJunkWrapper.getPath());
                break;
            }
            case "APK_JUNK": {
                viewHolder.subDescView.setVisibility(View.VISIBLE);
                ApkJunkWrapper apkJunkWrapper = (ApkJunkWrapper) junk;
                // The sub-text is the localized "version" label followed by the version name. If
                // `apkInfo` is null, only the label and a trailing space are shown.
                viewHolder.subDescView.setText("" + AppContext.getContext().getString(AppResources3.StringRes.version) + " " + (apkJunkWrapper.apkInfo != null ? apkJunkWrapper.apkInfo.versionName : ""));
                // For APK junk, the icon is loaded from the entry's details value rather than a
                // package name.
                IconLoader.getIconRequest(adapter.getRecyclerView().getContext()).load(junk.getDetails()).into(viewHolder.iconView);
                break;
            }
        }
    }

    /**
     * Looks up the row's views once, so binding can reuse them.
     */
    final class JunkDetailViewHolder extends BaseViewHolder {
        TextView  subDescView;
        ThreeStatesCheckBox checkBox;
        TextView descView;
        AppCompatImageView iconView;
        TextView                 sizeView;

        public JunkDetailViewHolder(View itemView,
                             CommonAdapter adapter) {
            super(itemView, adapter);
            subDescView = (TextView) itemView.findViewById(AppResources3.ViewIds.junk_sub_desc_view);
            descView = (TextView) itemView.findViewById(AppResources3.ViewIds.junk_desc_view);
            iconView = (AppCompatImageView) itemView.findViewById(AppResources3.ViewIds.junk_icon);
            sizeView = (TextView) itemView.findViewById(AppResources3.ViewIds.junk_size);
            checkBox = (ThreeStatesCheckBox) itemView.findViewById(AppResources3.ViewIds.junk_check);
        }

        @Override
        public void addAnimators(List<Animator> animatorList, int orientation, boolean direction) {
            // The same item animation is applied whatever orientation and direction are passed.
            AnimatorUtils.addItemAnimator(animatorList, itemView, adapter.getRecyclerView());
        }


        /**
         * The item is read from the checkbox tag so the dialog describes the entry currently bound
         * to this recycled holder. Only system junk and app junk open a dialog; for other types
         * nothing happens beyond the base click handling.
         */
        @Override
        public void onClick(final View v) {
            super.onClick(v);
            JunkDetailItem junkItem = (JunkDetailItem) checkBox.getTag();
            final JunkWrapper junk = junkItem.junk;
            View view = LayoutInflater.from(host).inflate(AppResources3.LayoutRes.dialog_junk_detail, null);
            FileSize fileSize = new FileSize(junkItem.junk.getSize());
            ((TextView) view.findViewById(AppResources3.ViewIds.size_desc)).setText(fileSize.display);
            ((TextView) view.findViewById(AppResources3.ViewIds.path_desc)).setMovementMethod(new ScrollingMovementMethod());
            ((TextView) view.findViewById(AppResources3.ViewIds.path_desc)).setText(junk.getDetails());
            final JunkDetailItem item = junkItem;
            final CheckBox ignoreCheckBox = (CheckBox) view.findViewById(AppResources3.ViewIds.ignore_checkbox);
            if (TextUtils.equals(junk.getType(), "SYSTEM_JUNK") || TextUtils.equals(junk.getType(), "APP_JUNK")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getRecyclerView().getContext());
                builder.setTitle(junk.getDisplayName());
                builder.setView(view);
                builder.setPositiveButton(AppContext.getContext().getString(AppResources3.StringRes.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Nothing changes unless the ignore box is ticked. "Done" with the box
                        // clear behaves like "Cancel".
                        if (ignoreCheckBox.isChecked()) {
                            if (item.removalListener != null) {
                                // The removal listener hears about the entry before any ignore
                                // rule is saved or any row is removed.
                                item.removalListener.onJunkRemoved(junk);
                            }
                            if (TextUtils.equals(junk.getType(), "SYSTEM_JUNK")) {
                                // System junk is ignored by package name, so every entry of that
                                // package is covered.
                                JunkCleanPrefs.addSystemJunkIgnore(junk.getPackageName());
                            } else if (TextUtils.equals(junk.getType(), "APP_JUNK")) {
                                // 点 @item 在弹出的 dialog 中勾选了后点"完成"时触发
                                IgnoreRule ignoreRule = new IgnoreRule(junk.getPackageName(), junk.getDisplayName());
                                // An app-junk rule holds only this entry's path, under the app's
                                // package and name.
                                ignoreRule.addItem(((AppJunkWrapper) junk).getPath());
                                JunkCleanPrefs.addCacheJunkIgnoreApp(ignoreRule);
                            }
                            // Removal uses the identity `equals`, so other items with equal junk
                            // stay in place.
                            item.category.children.remove(item);
                            // An emptied category is detached from its grouping node. If the
                            // grouping node then has no children, its row is removed first, and
                            // then the category row is removed.
                            if (item.category.children.isEmpty()) {
                                item.category.changeListener.removeChild(item.category);
                                if (item.category.changeListener.children.isEmpty()) {
                                    JunkDetailViewHolder.this.adapter.removeItem(item.category.changeListener);
                                }
                                JunkDetailViewHolder.this.adapter.removeItem(item.category);
                            }
                            JunkDetailViewHolder.this.adapter.removeItem(item);
                            // Several rows may have been removed, so the entire list is refreshed.
                            JunkDetailViewHolder.this.adapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.setNegativeButton(AppContext.getContext().getString(AppResources3.StringRes.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialogView = builder.create();
                // Dialog buttons exist only once the dialog is shown, so they are coloured in the
                // show listener.
                dialogView.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The cast matches the support-library builder that created the dialog.
                        AlertDialog dialogCompat = (AlertDialog) dialog;
                        dialogCompat.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(DensityUtil.getColor(AppResources3.ColorRes.black_secondary));
                        dialogCompat.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeColors.getPrimaryColor());
                    }
                });
                host.showDialog(dialogView);
            }
        }
    }
}
