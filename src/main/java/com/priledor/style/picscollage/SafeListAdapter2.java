/*
 * Adapts a list of AppItem rows, each shown with its icon, name and checkbox, and records which
 * ones the user ticks. Each checkbox change writes the item's own checked flag and adds or removes
 * its package name in selectedPackages, which callers read as the chosen set. Rows are recycled
 * through a ViewHolder kept as the view's tag.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SafeListAdapter2 extends BaseAdapter {
    private Context context;
    private List<AppItem> items;
    /**
     * Package names of checked rows. The contains check keeps each name here once.
     */
    public ArrayList<String> selectedPackages;

    public static final class AppItem {
        public String appName;
        public String packageName;
        public boolean checked;

        public AppItem(String appName, String packageName) {
            this.appName = appName;
            this.packageName = packageName;
            checked = false;
        }
    }

    final class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;

        private ViewHolder() {
        }
    }

    public SafeListAdapter2(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
        this.selectedPackages = new ArrayList<>();
    }

    @Override
    public final int getCount() {
        // A null list shows as an empty list rather than failing.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view. Its child views are looked up
        // once and cached in the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(AppResources.LayoutRes.memory_boost_add_to_safe_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(AppResources.ViewIds.app_icon);
            holder.name = (TextView) convertView.findViewById(AppResources.ViewIds.app_name);
            holder.checkBox = (CheckBox) convertView.findViewById(AppResources.ViewIds.item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppItem item = this.items.get(position);
        // The listener is replaced before setChecked runs. Otherwise a recycled row's old listener
        // would fire and write this item's state onto the previous item and its package name.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updating item.checked keeps the state with the data, so a row scrolled away and
                // back shows the same tick.
                item.checked = isChecked;
                if (!isChecked) {
                    SafeListAdapter2.this.selectedPackages.remove(item.packageName);
                } else if (!SafeListAdapter2.this.selectedPackages.contains(item.packageName)) {
                    SafeListAdapter2.this.selectedPackages.add(item.packageName);
                }
            }
        });

        // The icon is loaded by package name into the holder's ImageView on each bind.
        IconLoader.getIconRequest(AppContext.getContext()).load(item.packageName).into(holder.icon);

        holder.name.setText(item.appName);
        holder.checkBox.setChecked(item.checked);

        return convertView;
    }
}
