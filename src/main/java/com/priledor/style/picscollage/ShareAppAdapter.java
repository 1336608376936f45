package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists apps able to receive a shared image, one icon and label per ResolveInfo, in cells sized
 * from the screen width. All items share the single ACTION_SEND intent built by the caller;
 * tapping an item points that intent at the item's activity and starts it.
 */
public final class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.ShareViewHolder> {
    private List<ResolveInfo> apps;
    private Context context;
    private Intent intent;

    @Override
    public final void onBindViewHolder(ShareViewHolder holder, int position) {
        ResolveInfo current = this.apps.get(position);
        // Icon and label are loaded through the application-wide PackageManager on every bind.
        PackageManager pm = AppContext.getContext().getPackageManager();
        holder.icon.setImageDrawable(current.loadIcon(pm));
        holder.label.setText(current.loadLabel(pm));
        holder.itemView.setOnClickListener(v -> this.launchApp(current, v));
    }

    ShareAppAdapter(Context context, Intent intent, List<ResolveInfo> apps) {
        this.context = context;
        this.intent = intent;
        this.apps = apps;
    }

    /**
     * The intent object is shared, so each tap overwrites the component set by the previous one.
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, as starting an activity
     * from such a context requires it.
     */
    private void launchApp(ResolveInfo current, View view) {
        ActivityInfo activityInfo = current.activityInfo;
        ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final int getItemCount() {
        // A null list shows as empty.
        return this.apps != null ? this.apps.size() : 0;
    }

    @Override
    public final ShareViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.l4, viewGroup, false));
    }


    final class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        ShareViewHolder(View view) {
            super(view);

            // Cell width is the screen width divided by 4.5, so about four and a half cells fit
            // across. On a 1080 px screen that gives 240 px cells and 129 px square icons (240 ×
            // 0.54 = 129.6, truncated).
            int width = (int) (DisplayUtils.getRealWidth() / 4.5f);
            icon = (ImageView) view.findViewById(R.id.b20);
            label = (TextView) view.findViewById(R.id.b21);

            view.getLayoutParams().width = width;
            icon.getLayoutParams().height = (int) (width * 0.54);
            icon.getLayoutParams().width = icon.getLayoutParams().height;

            // Center the icon horizontally
            ((PercentRelativeLayout.LayoutParams) icon.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
    }
}
