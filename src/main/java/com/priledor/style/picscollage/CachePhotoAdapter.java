/*
 * Feeds a RecyclerView with one row per app cache, copied from the photo manager when the adapter
 * is built, plus an optional ad row kept at index 0. Selection is a set of package names shared by
 * the row holders, the select-all helpers, the host activity and the delete callback. appInfoMap
 * maps each package back to its cache object for deletion. The adapter only picks a view type and
 * creates the matching holder; each row object binds itself, and every selection change ends in
 * notifySelectionChanged so the host can recompute totals.
 */
package com.priledor.style.picscollage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;

public final class CachePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package name to cache object; the delete dialog reads it to turn the selection back into
     * caches, and the delete callback removes the deleted entries.
     */
    Map<String, HSAppSysCache> appInfoMap = new HashMap<>();
    /**
     * Package names of the ticked app rows; being a set, ticking the same package twice keeps one
     * entry.
     */
    Set<String> selectedPaths = new HashSet<>();
    /**
     * Rows in display order: app rows plus at most one ad row, always at index 0.
     */
    final List<AdapterItem> items = new ArrayList<>();
    PhotoCacheActivity host;

    /**
     * Reads the installed app's label from the package manager; if the package is not installed it
     * logs and returns the literal Unknown instead of throwing.
     */
    static String getAppLabel(String packageName) {
        try {
            PackageManager packageManager = AppContext.getInstance().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    /**
     * Builds one app row per cache and indexes it by package name; a repeated package name would
     * give two rows but keep only the last cache in the map.
     */
    public CachePhotoAdapter(PhotoCacheActivity activity, SelectionListener selectionListener) {
        this.host = activity;
        PhotoManager photoManager = PhotoManager.getInstance();
        // Iterates a copy, so later removals from photoManager.junkCaches, such as in the delete flow,
        // do not change this list.
        List<HSAppSysCache> info = new ArrayList<>(photoManager.junkCaches);
        for (HSAppSysCache cache: info) {
            items.add(new AppItem(cache.getPackageName(), cache.getSize()));
            appInfoMap.put(cache.getPackageName(), cache);
        }
        this.selectionListener = selectionListener;
    }

    private final SelectionListener selectionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 1 inflates the app row layout, 2 the ad container
        // layout.
        switch (viewType) {
            case 1:
                return new AppViewHolder(LayoutInflater.from(host).inflate(AppResources3.LayoutRes.list_item_cache_photos, parent, false));
            case 2:
                return new AdViewHolder(LayoutInflater.from(host).inflate(AppResources3.LayoutRes.list_item_ad_item, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates with an empty payload list, so both bind paths end in the item's own bind.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        items.get(position).bind(holder, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof AppItem)
            return 1;
        if (items.get(position) instanceof AdItem)
            return 2;
        return 0;
    }

    /**
     * Replaces an ad already at index 0 rather than stacking a second one; otherwise inserts at 0,
     * shifting every app row down one position.
     */
    public final void setAdItem(NativeAdBase2 ad, ResultCallbacks.ResultCallback callback) {
        if (!items.isEmpty() && (items.get(0) instanceof AdItem)) {
            items.set(0, new AdItem(ad, callback));
            notifyItemChanged(0);
        } else {
            items.add(0, new AdItem(ad, callback));
            notifyItemInserted(0);
        }
    }

    /**
     * Compares the selection size with the count of app rows, skipping the ad row; 3 app rows with
     * 3 ticked gives true, and no app rows with nothing ticked also gives true.
     */
    public final boolean isAllSelected() {
        int appNum = 0;
        for (AdapterItem adapterItem : items) {
            if (adapterItem instanceof AppItem) {
                appNum += 1;
            }
        }
        return selectedPaths.size() == appNum;
    }

    public final void selectAll() {
        // Cleared first so packages no longer listed do not linger in the selection.
        selectedPaths.clear();
        for (AdapterItem adapterItem : items) {
            if (adapterItem instanceof AppItem) {
                selectedPaths.add(((AppItem) adapterItem).packageName);
            }
        }
        // Rebinds every row so each checkbox reflects the new set, then has the host recompute
        // totals.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    final void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * One app row: the package whose cache is listed and the size shown on the row and summed for
     * the delete button.
     */
    final class AppItem implements AdapterItem {

        private AppItem(String packageName, long size) {
            this.packageName = packageName;
            this.size = size;
        }

        String packageName;
        long size;

        @Override
        public final void bind(RecyclerView.ViewHolder holder, List<Object> payloads) {

            AppViewHolder viewHolder = (AppViewHolder) holder;

            if (packageName == null)
                return;

            // Links the holder to this row so its click handler knows which package to toggle.
            viewHolder.item = this;

            try {
                Drawable iconDrawable = AppContext.getInstance().getPackageManager().getApplicationIcon(packageName);
                ImageLoader3
                        .with(host)
                        .load(iconDrawable)
                        .into(viewHolder.iconView);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            viewHolder.nameView.setText(getAppLabel(packageName));
            viewHolder.sizeView.setText(new FileSize(size).display);

            // Holders are recycled, so the checkbox is set explicitly either way from the shared
            // selection.
            if (selectedPaths.contains(packageName)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        }
    }

    /**
     * Ad row wrapping a loaded native ad and the callback wired in as its listener on bind.
     */
    final class AdItem implements AdapterItem {

        private NativeAdBase2 ad;

        private ResultCallbacks.ResultCallback adCallback;

        public AdItem(NativeAdBase2 ad, ResultCallbacks.ResultCallback adCallback) {
            this.ad = ad;
            this.adCallback = adCallback;
        }

        @Override
        public final void bind(RecyclerView.ViewHolder holder, List<Object> payloads) {
            AdViewHolder viewHolder = (AdViewHolder) holder;
            NativeAdBase2 nativeAd = ad;
            ViewGroup adView = viewHolder.adContainer;
            ResultCallbacks.ResultCallback callback = adCallback;
            // Nothing is shown for a missing, invalid or released ad; the container keeps whatever
            // it held before.
            if (nativeAd == null || nativeAd.isInvalid() || nativeAd.released) {
                return;
            }
            // A fresh ad container is built on every bind from the shared native ad layout, with
            // title, body, choice, action and icon views wired before filling.
            LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
            View contentView = inflater.inflate(AppResources3.LayoutRes.common_layout_manyinone_native_ad, null);
            NativeAdContainer container = new NativeAdContainer(AppContext.getInstance());

            container.setContentView(contentView);
            AcbNativeAdIconView iconView = contentView.findViewById(AppResources3.ViewIds.ad_icon_view);
            container.setAdTitleView(contentView.findViewById(AppResources3.ViewIds.ad_title_view));
            container.setAdBodyView(contentView.findViewById(AppResources3.ViewIds.ad_body_view));
            container.setAdChoiceView(contentView.findViewById(AppResources3.ViewIds.ad_choice));
            container.setAdActionView(contentView.findViewById(AppResources3.ViewIds.ad_action_view));

            // RGB_565 stores two bytes per pixel, half of ARGB_8888, for the ad icon bitmap.
            iconView.setBitmapConfig(Bitmap.Config.RGB_565);
            container.setAdIconView(iconView);

            nativeAd.listener = new ResultCallbackAdapter(callback);

            adView.setVisibility(View.VISIBLE);
            // Removes the previous container first so a rebound holder shows one ad view, not a
            // stack.
            adView.removeAllViews();
            adView.addView(container);

            container.fillAd(nativeAd);
            container.setTag(nativeAd);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Holds one app row's views; item is set on each bind and read by the click handler.
     */
    final class AppViewHolder extends RecyclerView.ViewHolder {

        AppItem item;
        final ImageView iconView;
        final TextView nameView;
        final TextView sizeView;
        private final View checkBoxLayout;
        final AppCompatCheckBox checkBox;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(AppResources3.ViewIds.cache_photos_app_icon);
            nameView = itemView.findViewById(AppResources3.ViewIds.cache_photos_app_name);
            sizeView = itemView.findViewById(AppResources3.ViewIds.cache_photos_image_size);
            checkBoxLayout = itemView.findViewById(AppResources3.ViewIds.cache_photos_check_box_layout);
            checkBox = itemView.findViewById(AppResources3.ViewIds.cache_photos_check_box);
            // Tapping the checkbox area toggles the package in the shared set and updates this
            // checkbox directly without a rebind; the listener is notified even when no item is
            // bound.
            checkBoxLayout.setOnClickListener((view) -> {
                if (item != null) {
                    if (selectedPaths.contains(item.packageName)) {
                        selectedPaths.remove(item.packageName);
                        checkBox.setChecked(false);
                    } else {
                        selectedPaths.add(item.packageName);
                        checkBox.setChecked(true);
                    }
                }
                notifySelectionChanged();
            });
        }
    }

    final class AdViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(AppResources3.ViewIds.photo_manager_ad_container);
        }
    }
}
