/*
 * Shows the chosen quick apps as a fixed row of three slots backed by the list from
 * QuickAppManager.getQuickApps(). Tapping a filled slot removes that app from the manager and
 * broadcasts EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW, so the full app list can hide its mark,
 * then drops the slot locally. While attached, the view also listens for EVENT_QUICK_APP_SELECT
 * and EVENT_QUICK_APP_DESELECT from the app list. A select reloads the whole list, and a deselect
 * removes one app by package name.
 */
package com.tormerio.feature.quickapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priledor.style.picscollage.AppInfo;
import com.priledor.style.picscollage.Broadcast;
import com.priledor.style.picscollage.EventBus;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.QuickAppManager;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.Receiver;

import java.util.List;

public class QuickAppSelectedView extends RecyclerView implements Receiver {


    private QuickAppSelectedView.ShortcutAdapter adapter;


    public QuickAppSelectedView(Context context) {
        this(context, null);
    }

    public QuickAppSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        adapter  = new ShortcutAdapter(getContext());
        adapter.apps = QuickAppManager.getInstance().getQuickApps();
        setAdapter(adapter);
        // Three columns, matching the constant item count, put all slots on one row.
        setLayoutManager(new GridLayoutManager(getContext(), 3));
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register("EVENT_QUICK_APP_SELECT", this);
        // Both registrations are undone together by the single unregister call in
        // onDetachedFromWindow.
        EventBus.register("EVENT_QUICK_APP_DESELECT", this);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    public void onReceive(String s, Broadcast broadcast) {
        switch (s) {
            case "EVENT_QUICK_APP_SELECT":
                Logger.debug("quick app select added " + QuickAppManager.getInstance().getQuickApps());
                adapter.apps = QuickAppManager.getInstance().getQuickApps();
                adapter.notifyDataSetChanged();
                break;
            case "EVENT_QUICK_APP_DESELECT":
                Logger.debug("quick app select removed " + broadcast.getString("EVENT_QUICK_APP_DESELECT"));
                adapter.removeByPackage(broadcast.getString("EVENT_QUICK_APP_DESELECT"));
                break;
        }
    }

    final class ShortcutAdapter extends RecyclerView.Adapter {
        private Context context;
        List<AppInfo> apps;

        /**
         * Removes only the first app with a matching package. An unknown package leaves the list
         * and the display unchanged.
         */
        final void removeByPackage(String packageName) {
            int index = -1;
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).packageName.equals(packageName)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                apps.remove(index);
                notifyItemRemoved(index);
            }
        }

        private void onItemClicked(ShortcutViewHolder holder, View v) {
            // getAdapterPosition() is -1 while an update is pending. An empty slot can also still
            // carry a listener from when it was filled, because binding an empty slot does not
            // clear it. Both cases return here without acting.
            if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= apps.size()) {
                return;
            }
            AppInfo app = (AppInfo) apps.get(holder.getAdapterPosition());
            // The manager is updated before the broadcast, so QuickAppSelectView already sees the
            // removal when it re-reads quickAppPackages in its handler.
            QuickAppManager.getInstance().removeQuickApp(app.packageName);
            Broadcast broadcast = new Broadcast();
            broadcast.putString("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", app.packageName);
            EventBus.post("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", broadcast);
            apps.remove(holder.getAdapterPosition());
            notifyItemRemoved(holder.getAdapterPosition());
        }

        ShortcutAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new ShortcutViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shortcut_app, parent, false), (byte) 0);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShortcutViewHolder vh = (ShortcutViewHolder) holder;
            // Positions at or past the app count are empty slots. With one app, slots 1 and 2 hide
            // both the icon and the tag.
            if (position < apps.size()) {
                vh.icon.setVisibility(View.VISIBLE);
                Drawable drawable = apps.get(position).getIcon();
                // With no drawable, the icon keeps whatever image the recycled holder showed
                // before.
                if (drawable != null) {
                    drawable.clearColorFilter();
                    vh.icon.setImageDrawable(drawable);
                }
                vh.tag.setVisibility(View.VISIBLE);
                vh.itemView.setOnClickListener(view -> onItemClicked(vh, view));
            } else {
                vh.icon.setVisibility(View.INVISIBLE);
                vh.tag.setVisibility(View.INVISIBLE);
            }
        }

        // Always three slots; empty ones are shown invisible
        @Override
        public final int getItemCount() {
            return 3;
        }

        /**
         * The byte constructor only forwards to the private one, which looks up the icon and tag
         * views.
         */
        final class ShortcutViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            ImageView tag;

            private ShortcutViewHolder(View view) {
                super(view);
                this.icon = (ImageView) view.findViewById(R.id.shortcut_app);
                this.tag = (ImageView) view.findViewById(R.id.shortcut_tag);
            }

            ShortcutViewHolder(View view, byte b) {
                this(view);
            }
        }
    }


}
