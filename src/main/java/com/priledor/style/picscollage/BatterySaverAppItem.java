/*
 * Represents one app row inside a battery-saver group of an expandable list. Binding shows the
 * app's icon, name, battery-usage bar and percent, and a three-state checkbox. A checkbox click
 * updates this item's checked flag and moves the package between the provider's ignore and
 * supplemented lists. It then scans the sibling items held by the parent header to recompute the
 * header's check state, and redraws the whole adapter. The header link must be set through
 * setParent before a click, because the handler reads header.items.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.device.common.HSAppUsageInfo;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.batterysaver.BatterySaverDetailActivity;
import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.List;
import java.util.Locale;

public final class BatterySaverAppItem extends BaseItem implements Item {
    /**
     * Source of the package name, app name and batteryUsage shown in the row.
     */
    public HSAppUsageInfo appUsage;
    /**
     * Shared with the header: a header click overwrites this flag on every child, and a sibling's
     * click reads it to compute the group state.
     */
    public boolean checked = false;
    /**
     * Set only through setParent and null until then.
     */
    BatterySaverHeadItem header;
    BatterySaverDetailActivity activity;
    /**
     * Group type; type 1 items start checked, and equals compares only this field.
     */
    private int type;

    public BatterySaverAppItem(BatterySaverDetailActivity activity, int type, HSAppUsageInfo info) {
        this.activity = activity;
        this.type = type;
        this.appUsage = info;
        // This matches the header, whose checkState starts at 2 for type 1, so a fresh group and
        // its children agree.
        checked = this.type == 1;
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.battery_list_sub_item_layout;
    }

    @Override
    public TreeNode getParent() {
        return header;
    }

    @Override
    public void setParent(TreeNode header) {
        this.header = (BatterySaverHeadItem) header;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof BatterySaverAppItem) {
            // Any two items with the same type are equal, even for different packages.
            return ((BatterySaverAppItem) o).type == type;
        } else {
            return false;
        }

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Inflates the same layout that getLayoutId reports, without attaching it, so the
        // RecyclerView can add it.
        return new AppViewHolder(inflater.inflate(AppResources3.LayoutRes.battery_list_sub_item_layout, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, int flatPositionStart) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        IconLoader.getIconRequest(activity).load(appUsage.getPackageName()).into(appViewHolder.appIcon);
        appViewHolder.appName.setText(appUsage.getAppName());
        // Usage is truncated, not rounded: 12.7 shows as 12 in both the bar and the text.
        appViewHolder.powerProgress.setProgress((int) appUsage.batteryUsage);
        // Locale.ENGLISH keeps the digits Western whatever the device locale is.
        appViewHolder.powerUsePercent.setText(String.format(Locale.ENGLISH, activity.getString(AppResources3.StringRes.battery_percent), (int) appUsage.batteryUsage));
        // Both usage views are hidden on API 26 and above, and nothing here shows them again.
        if (Build.VERSION.SDK_INT >= 26) {
            appViewHolder.powerProgress.setVisibility(View.INVISIBLE);
            appViewHolder.powerUsePercent.setVisibility(View.INVISIBLE);
        }
        // The tag lets the listener reach this item, and through it the header, from the box
        // alone.
        appViewHolder.checkBox.setTag(BatterySaverAppItem.this);
        // 2 = checked, 0 = unchecked
        appViewHolder.checkBox.setCheckedState(checked ? 2 : 0);
        // The listener is replaced on every bind, so a recycled holder always acts on the item it
        // last showed.
        appViewHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox box, int state) {
                // Only state 2 counts as checked; 0 and the partial state 1 both count as
                // unchecked.
                checked = state == 2;
                if (checked) {
                    List<String> ignoreList = BatterySaverContentProvider.getRemovedSupplementedPackages();
                    // Checking a package that the config lists as supplemented, and that is not
                    // yet recorded as removed, records it as removed; any other package is taken
                    // off the ignore list.
                    if (ConfigManager.getList("Application", "SupplementedIgnoreList").contains(appUsage.getPackageName()) && !ignoreList.contains(appUsage.getPackageName())) {
                        BatterySaverContentProvider.addRemovedSupplementedPackage(appUsage.getPackageName());
                    } else {
                        BatterySaverContentProvider.removeFromIgnoreList(appUsage.getPackageName());
                    }
                } else {
                    List<String> ignoreList = BatterySaverContentProvider.getRemovedSupplementedPackages();
                    // Unchecking reverses the check move: a supplemented package that was recorded
                    // as removed is restored, and anything else goes onto the ignore list.
                    if (ConfigManager.getList("Application", "SupplementedIgnoreList").contains(appUsage.getPackageName()) && ignoreList.contains(appUsage.getPackageName())) {
                        BatterySaverContentProvider.restoreSupplementedPackage(appUsage.getPackageName());
                    } else {
                        BatterySaverContentProvider.addToIgnoreList(appUsage.getPackageName());
                    }
                }
                // These locals shadow the field of the same name, which was already set above.
                boolean checked = false;
                boolean notChecked = false;
                BatterySaverHeadItem header = ((BatterySaverAppItem) box.getTag()).header;
                // Every child, including this one, sets one of the two flags; for example, three
                // children with two checked set both flags, so the header gets 1.
                for (BatterySaverAppItem item : header.items) {
                    if (item.checked) {
                        checked = true;
                    } else {
                        notChecked = true;
                    }
                }
                // 2 = all checked, 0 = none checked, 1 = partly checked
                if (checked && !notChecked) {
                    header.checkState = 2;
                } else if (!checked && notChecked) {
                    header.checkState = 0;
                } else {
                    header.checkState = 1;
                }
                // A full refresh is used so that the header row redraws with its new state along
                // with the children.
                activity.dismissDialog();
                adapter.notifyDataSetChanged();
                EventLogger.logEvent("Battery_DetailPage_Checkbox_Clicked");
            }
        });

    }

    /**
     * Caches the row's child views once per inflated layout.
     */
    public final class AppViewHolder extends BaseViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView powerUsePercent;
        ProgressBar powerProgress;
        ThreeStatesCheckBox checkBox;

        public AppViewHolder(View view, CommonAdapter adapter) {
            super(view, adapter);
            appIcon = (ImageView) view.findViewById(AppResources3.ViewIds.battery_app_icon);
            appName = (TextView) view.findViewById(AppResources3.ViewIds.app_name);
            powerUsePercent = (TextView) view.findViewById(AppResources3.ViewIds.power_use_percent);
            powerProgress = (ProgressBar) view.findViewById(AppResources3.ViewIds.app_power_use_progressbar);
            checkBox = (ThreeStatesCheckBox) view.findViewById(AppResources3.ViewIds.battery_sub_item_checkbox);
        }

        @Override
        public void addAnimators(List<Animator> anims, int flatPositionStart, boolean payloadChanged) {
            // Each row's animators come from AnimatorUtils, tied to the adapter's RecyclerView.
            AnimatorUtils.addItemAnimator(anims, itemView, adapter.getRecyclerView());
        }
    }
}
