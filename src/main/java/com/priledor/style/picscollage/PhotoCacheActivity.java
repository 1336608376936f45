/*
 * Screen listing app caches for review and deletion. The adapter starts with every app ticked, and
 * each selection change totals the ticked sizes into the delete button label and syncs the
 * select-all box. Confirming deletion shows a non-cancelable progress dialog and hands the
 * selected caches to the media monitor's clean; the CacheDeleteCallback, once invoked, prunes the
 * adapter and then dismisses the dialog. An adapter data observer switches between the list and
 * the empty layout on each change, and an ad row is loaded on resume and its ads released on
 * destroy.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.util.ArrayList;
import java.util.List;

public class PhotoCacheActivity extends SessionTrackingActivity {

    private RecyclerView recyclerView;
    CachePhotoAdapter adapter;
    private TextView deleteButton;
    /**
     * Ad request in flight, or null; set in onResume and cleared by PhotoLoadCallback, so this
     * screen runs at most one request at a time.
     */
    PlacementRequest pendingLoader;
    /**
     * Every ad received, shown or not, so onDestroy can release them all.
     */
    final List<NativeAdBase2> loadedPhotos = new ArrayList<>();
    ResultCallbacks.ResultCallback loadCallback = new ResultCallbacks.ResultCallback() {
    };

    private View contentLayout;
    private View emptyLayout;

    private View selectAllLayout;
    private CheckBox selectAllCheckBox;

    /**
     * Empty means no app rows remain; an ad row alone still counts as empty. INVISIBLE keeps the
     * hidden layout's space.
     */
    private static void updateEmptyState(PhotoCacheActivity activity) {
        boolean allFilesDeleted = true;
        for (AdapterItem item : activity.adapter.items) {
            if (item instanceof CachePhotoAdapter.AppItem) {
                allFilesDeleted = false;
                break;
            }
        }
        if (allFilesDeleted) {
            activity.emptyLayout.setVisibility(View.VISIBLE);
            activity.contentLayout.setVisibility(View.INVISIBLE);
        } else {
            activity.emptyLayout.setVisibility(View.INVISIBLE);
            activity.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout picks up this theme.
        setTheme(AppResources3.StyleRes.AppTheme_PhotoManager);
        setContentView(AppResources3.LayoutRes.activity_cache_photos);

        // Drops the window background drawable, leaving the layout to draw the backdrop.
        getWindow().setBackgroundDrawable(null);

        contentLayout = findViewById(AppResources3.ViewIds.cache_photos_content_layout);
        emptyLayout = findViewById(AppResources3.ViewIds.cache_photos_empty_layout);
        TextView emptyTextView = emptyLayout.findViewById(AppResources3.ViewIds.photo_manager_no_photo_text);
        emptyTextView.setText(getString(AppResources3.StringRes.photo_manager_no_cache_photos_found));

        AppCompatImageView emptyImageView = emptyLayout.findViewById(AppResources3.ViewIds.photo_is_empty_icon);
        emptyImageView.setImageResource(AppResources3.DrawableRes.photo_manager_cache_is_empty_icon);

        Toolbar toolbar = findViewById(AppResources3.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(AppResources3.StringRes.photo_manager_title_cache_photos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectAllLayout = findViewById(AppResources3.ViewIds.cache_photos_select_all_check_box_layout);
        selectAllCheckBox = findViewById(AppResources3.ViewIds.cache_photos_select_all_check_box);
        // Toggles between ticking every app row and clearing the selection; the clear branch
        // repeats selectAll's two notifications so rows and totals refresh.
        selectAllLayout.setOnClickListener((view) -> {
            if (!adapter.isAllSelected()) {
                adapter.selectAll();
                selectAllCheckBox.setChecked(true);
            } else {
                adapter.selectedPaths.clear();
                adapter.notifyDataSetChanged();
                adapter.notifySelectionChanged();
                selectAllCheckBox.setChecked(false);
            }
        });

        deleteButton = findViewById(AppResources3.ViewIds.cache_photos_delete_button);
        deleteButton.setOnClickListener((view) -> {
            AlertDialog dialog = new AlertDialog.Builder(PhotoCacheActivity.this)
                    .setMessage(AppResources3.StringRes.photo_manager_delete_dialog_message)
                    .setPositiveButton(AppResources3.StringRes.photo_manager_delete_dialog_ok, (dialogInterface, which) -> {
                        // Non-cancelable, so it stays up until the delete callback dismisses it.
                        ProgressDialog progressDialog = new ProgressDialog(PhotoCacheActivity.this);
                        progressDialog.setCancelable(false);
                        DialogUtils.show(progressDialog);
                        CachePhotoAdapter cacheAdapter = adapter;
                        PhotoManager.DeleteCallback dismissCallback = () -> DialogUtils.dismiss(progressDialog);
                        // Maps each ticked package back to its cache object through appInfoMap.
                        List<HSAppSysCache> selectedCaches = new ArrayList<>();
                        for (String packageName : cacheAdapter.selectedPaths) {
                            selectedCaches.add(cacheAdapter.appInfoMap.get(packageName));
                        }
                        PhotoManager photoManager = PhotoManager.getInstance();
                        // Runs the adapter pruning first, then dismissCallback to close the
                        // progress dialog.
                        CacheDeleteCallback deleteCallback = new CacheDeleteCallback(cacheAdapter, dismissCallback);
                        // drop the selected caches from the manager, then have them cleaned
                        photoManager.junkCaches.removeAll(selectedCaches);
                        MediaMonitorManager.MediaMonitor.getInstance().clean(selectedCaches,
                                new DeleteScanListener(photoManager, deleteCallback), photoManager.mainHandler);
                    })
                    .setNegativeButton(AppResources3.StringRes.photo_manager_delete_dialog_cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                    .create();
            DialogUtils.show(dialog);
        });

        recyclerView = findViewById(AppResources3.ViewIds.cache_photos_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        // Sums the sizes of ticked app rows, e.g. rows of 2048 and 1024 both ticked give 3072 for
        // the button, then syncs select-all. It reads activity.adapter, which is assigned before
        // any selection change can fire.
        adapter = new CachePhotoAdapter(this, () -> {
            final PhotoCacheActivity activity = this;
            final CachePhotoAdapter currentAdapter = activity.adapter;
            long selectedSize = 0;
            for (AdapterItem adapterItem : currentAdapter.items) {
                if (adapterItem instanceof CachePhotoAdapter.AppItem
                        && currentAdapter.selectedPaths.contains(((CachePhotoAdapter.AppItem) adapterItem).packageName)) {
                    selectedSize += ((CachePhotoAdapter.AppItem) adapterItem).size;
                }
            }
            updateDeleteButton(activity, selectedSize);
            selectAllCheckBox.setChecked(adapter.isAllSelected());
        });
        // Starts with everything ticked; deleteButton and selectAllCheckBox are already found, as
        // the listener this fires needs both.
        adapter.selectAll();
        recyclerView.setAdapter(adapter);
        // Registered after the initial selectAll, so the first empty-state check comes from
        // onResume's notifyDataSetChanged; each later change re-checks it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyState(PhotoCacheActivity.this);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateEmptyState(PhotoCacheActivity.this);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                updateEmptyState(PhotoCacheActivity.this);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState(PhotoCacheActivity.this);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState(PhotoCacheActivity.this);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                updateEmptyState(PhotoCacheActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes rows and, through the observer's onChanged, the empty and content layouts.
        adapter.notifyDataSetChanged();
        // An ad is wanted only while the list has rows; cached ads are used first, and a new
        // request starts only if no ad load is running and none is pending.
        if (adapter.getItemCount() > 0) {
            List<NativeAdBase2> newPhotos = AdUnitIds.loadCachedAds("", 0);
            if (newPhotos != null && !newPhotos.isEmpty()) {
                // All cached ads are kept for release, but only the first becomes the ad row.
                loadedPhotos.addAll(newPhotos);
                adapter.setAdItem(newPhotos.get(0), loadCallback);
            } else {
                if (!AdManager.getInstance().isAdLoading()) {
                    if (pendingLoader == null) {
                        pendingLoader = NativeAdManager.createRequest("");
                        pendingLoader.startLoad(new PhotoLoadCallback(this));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished request and releases every ad received, including ones never
        // shown.
        if (pendingLoader != null) {
            pendingLoader.cancel();
        }
        for (NativeAdBase2 ad : loadedPhotos) {
            ad.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disabled at zero; otherwise the label carries the total formatted by FileSize.
     */
    private static void updateDeleteButton(PhotoCacheActivity activity, long selectedSize) {
        activity.deleteButton.setEnabled(selectedSize > 0);
        if (selectedSize > 0) {
            activity.deleteButton.setText(activity.getResources().getString(AppResources3.StringRes.photo_manager_delete_selected_photos, new FileSize(selectedSize).display));
        } else {
            activity.deleteButton.setText(activity.getResources().getString(AppResources3.StringRes.photo_manager_delete_selected_photos_empty));
        }
    }
}
