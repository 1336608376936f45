/*
 * Shows one sticker group passed in the intent: cover, title, sticker count, a four-column sticker
 * grid and one button that downloads, unlocks or applies the group. updateApplyButton derives the
 * button's look and click action from the download and reward-lock state. The progress listener
 * calls it again whenever this group's download fails, is cancelled or completes. That listener is
 * registered only after the button is laid out, and it is removed together with the adapter's
 * listener in onDestroy.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.colorcam.sticker.StickerGroup;
import com.lantavel.colorcam.widget.ProgressButton;

public class StickerGroupDetailActivity extends SessionTrackingActivity {
    private ImageView coverView;
    private TextView titleView;
    private TextView countView;
    private RecyclerView gridView;
    private ProgressButton applyButton;
    private StickerAdapter2 adapter;
    private StickerGroup group;
    private ImageView backButton;
    private ImageView storeBadge;
    private ImageView storeIcon;
    private DownloadTask downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step dereferences the group, and the same object is the download task whose
        // progress is tracked.
        group = getIntent().getParcelableExtra("sticker_group_bundle");
        downloadTask = group;
        boolean needAutoDownload = getIntent().getBooleanExtra("autoDownload", false);
        Analytics.logEvent("sticker_detial_showed", "from", getIntent().getStringExtra("from"), "name", group.name);
        setContentView(R.layout.ds);
        coverView = (ImageView) findViewById(R.id.b4b);
        ImageLoader3.with(this).load(group.getFilePath("-detail.webp")).into(coverView);
        titleView = (TextView) findViewById(R.id.b4h);
        titleView.setText(group.tabName);
        // Titles longer than 11 characters are drawn 8 pixels smaller; a 48 px title becomes 40
        // px.
        if (titleView.length() > 11){
            int size = (int)titleView.getTextSize() - 8 ;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        }
        String countText = group.count + " Stickers";
        countView = (TextView) findViewById(R.id.b4g);
        countView.setText(countText);
        // This runs before storeBadge is looked up, which is why the download callback checks that
        // field for null.
        if (needAutoDownload) {
            startDownload();
        }
        applyButton = (ProgressButton) findViewById(R.id.b55);
        // Waits for the first layout that gives the button a nonzero width and height, then
        // removes itself. Registration with DownloadManager therefore happens once, when the
        // button can show progress.
        applyButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (applyButton.getWidth() > 0 && applyButton.getHeight() > 0) {
                    applyButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    DownloadManager.getInstance().addListener(downloadTask, progressListener);
                }
            }
        });
        storeIcon = (ImageView) findViewById(R.id.aww);
        // Must follow the storeIcon lookup, because the reward-lock branch toggles that view.
        updateApplyButton();
        backButton = (ImageView) findViewById(R.id.b53);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        storeBadge = (ImageView) findViewById(R.id.b4c);
        // Reads as (isNew and new badges enabled) or (flag and hot badges enabled).
        if (group.isNew && ConfigFlags.isNewBadgeEnabled() || group.flag && ConfigFlags.isHotBadgeEnabled()) {
            storeBadge.setVisibility(View.VISIBLE);
        } else {
            storeBadge.setVisibility(View.GONE);
        }
        gridView = (RecyclerView) findViewById(R.id.b54);
        // The grid has four columns and does not scroll vertically on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(getBaseContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridView.setLayoutManager(layoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.xw);
        gridView.addItemDecoration(new ItemSpacingDecoration(spacing));
        adapter = new StickerAdapter2(this, group);
        gridView.setFocusable(false);
        gridView.setAdapter(adapter);
        // A reward completed from the grid can unlock the group, so the button is refreshed.
        adapter.rewardListener = new StickerAdapter2.RewardListener() {
            @Override
            public void onRewardComplete() {
                updateApplyButton();
            }
        };
    }

    /**
     * Rebuilds the button each time: after reset, downloaded groups get white text on a filled
     * ripple background and others get coloured text on a card background. A locked group that
     * still needs a reward video overrides both with the unlock text and shows storeIcon. The
     * click listener is replaced on every call and re-checks the state when tapped.
     */
    private void updateApplyButton() {
        int color = getResources().getColor(R.color.fu);
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.i8);
        applyButton.reset();
        if (group.isDownloaded()) {
            applyButton.setTextColor(Color.WHITE);
            applyButton.setText(getString(R.string.ev));
            applyButton.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(color, cornerRadius));
        }
        else {
            applyButton.setTextColor(color);
            applyButton.setText(getString(R.string.w6));
            applyButton.setBackgroundDrawable(ButtonDrawables.createCardDrawable(color, cornerRadius));
        }
        if (group.needWatchRewardVideo && RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
            storeIcon.setVisibility(View.VISIBLE);
            applyButton.setTextColor(color);
            applyButton.setText(R.string.b2_);
            applyButton.setBackgroundDrawable(ButtonDrawables.createCardDrawable(color, cornerRadius));
        }
        else {
            storeIcon.setVisibility(View.GONE);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A locked group opens the reward dialog. When the reward finishes, the button is
                // refreshed and an event carrying the group's unique name is posted.
                if (group.needWatchRewardVideo && RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
                    RewardVideoAlertDialog.showAlert(StickerGroupDetailActivity.this, new RewardVideoAlertDialog.OnRewardCompletedListener() {
                        @Override
                        public void onRewardCompleted() {
                            updateApplyButton();
                            Broadcast notification = new Broadcast();
                            notification.putString("groupUniqueName", group.getUniqueName());
                            EventBus.post("storeStickerRewardSuccessNotification", notification);
                        }
                    }, group.getUniqueName(), null, "store", group.getFilePath("-store.webp"));
                }
                else {
                    if (group.isDownloaded()) {
                        // Entry values 1 and 3 send the group back to an existing screen, while 2
                        // and 0 go through the permission request. Any other value does nothing on
                        // tap.
                        int entryFrom = getIntent().getIntExtra("entry_from", 0);
                        Analytics.logEvent("sticker_store_apply", "groupname", group.name);
                        if (entryFrom == 1 || entryFrom == 3) {
                            Class targetActivity = null;
                            switch (entryFrom) {
                                case 1:
                                    targetActivity = PhotoEditActivity.class;
                                    break;

                                case 3:
                                    targetActivity = StickerGroupActivity.class;
                                    break;

                                default:
                                    targetActivity = MainActivity.class;
                                    break;
                            }

                            Intent applyIntent = new Intent(StickerGroupDetailActivity.this, targetActivity);
                            applyIntent.putExtra("apply_store_item", group);
                            if (targetActivity == MainActivity.class) {
                                applyIntent.setAction("com.action.keyboard.colorcam.open.camera");
                            }
                            else {
                                applyIntent.putExtra("controller_name", "MENU_STICKER");
                                applyIntent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
                            }
                            // SINGLE_TOP together with CLEAR_TOP removes the screens above an
                            // existing instance of the target and hands that instance this intent
                            // instead of stacking a new copy.
                            applyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            applyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(applyIntent);
                        }
                        else if (entryFrom == 2 || entryFrom == 0) {
                            // Request code 3; StickerApplyCallback opens the album only if
                            // permission is granted.
                            PermissionHelper.requestPermissions(StickerGroupDetailActivity.this, new StickerApplyCallback(StickerGroupDetailActivity.this, group),
                                    3, "storeApply");
                        }
                    }
                    else {
                        // The group is not downloaded yet, so the tap starts the download, and
                        // progressListener then drives the button's progress.
                        startDownload();
                    }
                }
            }
        });
    }

    /**
     * Logs two analytics events, then hands the group and the current cover image to
     * DownloadHelper.
     */
    private void startDownload() {
        Analytics.logEvent("Sticker_download",
                "name", group.name,
                "type", "group",
                "from", "detail_group");
        Analytics.logEvent("store_effects_download");
        DownloadHelper.startDownload(this, group, coverView != null ? coverView.getDrawable() : null, new DownloadHelper.DownloadCallback() {
            @Override
            public void onProceed() {
                // storeBadge is still null when this runs from onCreate's auto-download. Otherwise
                // a visible badge is hidden once the download goes ahead.
                if (StickerGroupDetailActivity.this.storeBadge != null && StickerGroupDetailActivity.this.storeBadge.getVisibility() == View.VISIBLE) {
                    StickerGroupDetailActivity.this.storeBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {}
        }, "details", true);
    }

    /**
     * Every end state except success only restores the button; success also rebinds the grid.
     */
    private DownloadManager.DownloadListener progressListener = new DownloadManager.DownloadListener() {
        @Override
        public void onProgress(DownloadTask downloadTask, float progress) {
            applyButton.setProgress(progress);
        }

        @Override
        public void onStart(DownloadTask downloadTask) { }

        @Override
        public void onWaiting(DownloadTask downloadTask) { }

        @Override
        public void onFailed(DownloadTask downloadTask) {
            updateApplyButton();
        }

        @Override
        public void onComplete(DownloadTask downloadTask) {
            updateApplyButton();
            // Rebinds every sticker cell now that the download has completed.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel(DownloadTask downloadTask) {
            updateApplyButton();
        }
    };

    @Override
    public void onDestroy() {
        // Removing both listeners stops DownloadManager from calling into this activity and its
        // adapter after destruction.
        DownloadManager.getInstance().removeListener(downloadTask, progressListener);
        DownloadManager.getInstance().removeListener(adapter.downloadListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Spaces the grid: no top gap on the first row, topSpacing above every later row, and 4 dp on
     * each side of every cell.
     */
    final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int topSpacing;
        private int spanCount;
        private int sideSpacing;

        ItemSpacingDecoration(int topSpacing) {
            this.topSpacing = topSpacing;
            // Must match the grid's four columns for the first-row test to hold.
            this.spanCount = 4;
            this.sideSpacing = DisplayUtils.dpToPx(4);
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Integer division by the span count gives the row. Positions 0 to 3 fall in row 0 and
            // get no gap; position 5 falls in row 1 and gets topSpacing.
            if (parent.getChildLayoutPosition(view) / spanCount == 0) {
                rect.top = 0;
            }
            else {
                rect.top = topSpacing;
            }
            rect.left = sideSpacing;
            rect.right = sideSpacing;
        }
    }
}
