/*
 * Shows the filters of one FilterGroup passed in the intent as a vertical list, and keeps each row
 * in step with its download. onCreate registers one shared download listener per filter; its
 * callbacks find the row by filter name and send the adapter a partial-update payload, and
 * onDestroy removes that listener. Tapping a filter opens a screen chosen by the entry_from extra,
 * and a completed download sets RESULT_OK for the caller.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;

import java.util.ArrayList;

public class FilterStoreActivity extends SessionTrackingActivity {

    private FilterListAdapter filterAdapter;
    /**
     * The same list the adapter shows; the listener searches it by name to find the row to
     * refresh.
     */
    private ArrayList<FilterInfo> filterInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr);
        Intent intent = getIntent();
        // Must be present: its filterInfos feed both the adapter and the listener registrations
        // below.
        FilterGroup filterGroup = intent.getParcelableExtra("filter_info_bundle");

        final RecyclerView filterDetailRcv = findViewById(R.id.avw);
        filterDetailRcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        filterDetailRcv.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.m3)));
        filterAdapter = new FilterListAdapter(this, filterClickListener);
        filterInfos = filterGroup.filterInfos;
        for (FilterInfo filterInfo : filterInfos) {
            // One registration per filter, each keyed by the download info built from that filter
            // and all sharing downloadListener.
            DownloadManager.getInstance().addListener(DownloadHelper.createFilterInfo(filterInfo), downloadListener);
        }
        filterAdapter.selectedGroup = filterGroup;
        filterAdapter.filters = filterGroup.filterInfos;
        filterDetailRcv.setAdapter(filterAdapter);

        final ImageView closeBtn = findViewById(R.id.b4y);
        closeBtn.setOnClickListener(this::onCloseClick);

        //Analytics
        Analytics.logEvent("filter_detial_showed",
                "from", getIntent().getStringExtra("from"),
                "group", filterGroup.groupId);
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    /**
     * Adds bottomSpacing below every row except the last; e.g. with five rows, positions 0 to 3
     * get the gap and position 4 gets 0.
     */
    static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int bottomSpacing;

        SpacingItemDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int position = params.getViewLayoutPosition();
            outRect.bottom = position == parent.getAdapter().getItemCount() - 1 ? 0 : bottomSpacing;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * Each callback updates only the first row whose filterName equals the task name, converting
     * the list index with toAdapterPosition. The payload is 101 on start and on finish, the
     * progress value while running, and -1 when paused.
     */
    DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public final void onStart(DownloadTask task) {
            // On start only an unfinished task sends 101; onFinish sends it only for a finished
            // task.
            if (!task.isFinished()) {
                for (int i = 0; i < filterInfos.size(); i++) {
                    if (TextUtils.equals(filterInfos.get(i).filterName, task.getName())) {
                        filterAdapter.notifyItemChanged(filterAdapter.toAdapterPosition(i), 101);
                        break;
                    }
                }
            }
        }

        @Override
        public final void onProgress(DownloadTask task, float progress) {
            for (int i = 0; i < filterInfos.size(); i++) {
                if (TextUtils.equals(filterInfos.get(i).filterName, task.getName())) {
                    filterAdapter.notifyItemChanged(filterAdapter.toAdapterPosition(i), progress);
                    break;
                }
            }
        }

        @Override
        public final void onFailed(DownloadTask task) {

        }

        @Override
        public final void onPause(DownloadTask task) {
            for (int i = 0; i < filterInfos.size(); i++) {
                if (TextUtils.equals(filterInfos.get(i).filterName, task.getName())) {
                    filterAdapter.notifyItemChanged(filterAdapter.toAdapterPosition(i), -1);
                    break;
                }
            }
        }

        @Override
        public final void onFinish(DownloadTask task) {
            if (task.isFinished()) {
                for (int i = 0; i < filterInfos.size(); i++) {
                    if (TextUtils.equals(filterInfos.get(i).filterName, task.getName())) {
                        filterAdapter.notifyItemChanged(filterAdapter.toAdapterPosition(i), 101);
                        break;
                    }
                }
            }
        }

        @Override
        public final void onComplete(DownloadTask task) {
            // Any completed task sets RESULT_OK, whether or not it is one of this group's filters.
            setResult(RESULT_OK);
        }
    };

    /**
     * Logs the click and then routes by entry_from: 0 opens the camera in MainActivity, 1 opens
     * PhotoEditActivity, 3 opens StickerGroupActivity and 2 asks for permissions before opening
     * the album. Any other value only logs.
     */
    private FilterListAdapter.OnFilterSelectedListener filterClickListener = new FilterListAdapter.OnFilterSelectedListener() {
        @Override
        public final void onFilterSelected(final FilterInfo filterInfo) {

            Analytics.logEvent("filter_click",
                    "filterName", filterInfo.filterName,
                    "from", "store");

            Class<?> destActivityClass = null;
            final int entryFrom = getIntent().getIntExtra("entry_from", 0);
            switch (entryFrom) {
                case 0:
                    destActivityClass = MainActivity.class;
                    break;

                case 1:
                    destActivityClass = PhotoEditActivity.class;
                    break;

                case 3:
                    destActivityClass = StickerGroupActivity.class;
                    break;

                case 2:
                    // The album opens only from onGranted and without the CLEAR_TOP flags used
                    // below; a denial does nothing.
                    PermissionHelper.requestPermissions(FilterStoreActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(FilterStoreActivity.this, PhotoAlbumActivity.class);
                            intent.putExtra("apply_store_item", filterInfo);
                            intent.putExtra("intent_extra_album_select_a_photo", true);
                            intent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
                            intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
                            intent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied() {
                        }
                    }, 3, "storeApply");
                    break;
            }
            if (destActivityClass != null) {
                Intent intent = new Intent(FilterStoreActivity.this, destActivityClass);
                intent.putExtra("apply_store_item", filterInfo);
                // MainActivity receives the camera action, while the editing screens receive the
                // filter controller name and the EffectsApply entry type.
                if (destActivityClass == MainActivity.class) {
                    intent.setAction("com.action.keyboard.colorcam.open.camera");
                } else {
                    intent.putExtra("controller_name", "MENU_FILTER");
                    intent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
                }
                // SINGLE_TOP with CLEAR_TOP reuses an instance of the target already in the task,
                // finishing the activities above it and delivering this intent to its onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };
}
