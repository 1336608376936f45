/*
 * Backs a checkbox list of apps, where each row shows an icon, a label and a check box bound to
 * one AppItem. Checking or unchecking a row updates the item's flag and keeps selectedPackages in
 * step without duplicates, so callers can read the chosen packages from that list.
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

public final class SafeListAdapter extends BaseAdapter {
    private Context context;
    private List<AppItem> items;
    public ArrayList<String> selectedPackages;

    public static final class AppItem {
        public String label;
        public boolean checked;
        public String packageName;

        public AppItem(String label, String packageName) {
            this.label = label;
            this.packageName = packageName;
            checked = false;
        }
    }

    public SafeListAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
        selectedPackages = new ArrayList<>();
    }

    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is offered; the holder caches the view
        // lookups for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.battery_add_to_safe_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.app_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.app_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes.item_check);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        AppItem item = items.get(position);
        // The listener is replaced before setChecked below. That way, a state change on a recycled
        // row updates this item, not the item the view showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                if (!isChecked) {
                    selectedPackages.remove(item.packageName);
                } else if (!selectedPackages.contains(item.packageName)) {
                    selectedPackages.add(item.packageName);
                }
            }
        });
        IconLoader.getIconRequest(AppContext.getInstance()).load(item.packageName).into(holder.icon);
        holder.nameView.setText(item.label);
        // If this changes the box state, the new listener fires and adds or removes the package to
        // match item.checked. Merely binding a checked item can therefore add it to
        // selectedPackages.
        holder.checkBox.setChecked(item.checked);
        return convertView;
    }

    final class ViewHolder {
        ImageView icon;
        CheckBox checkBox;
        TextView nameView;
    }
}
