/*
 * Shows a photo-cleanup dashboard with four cards (similar, blurry, WhatsApp and screenshots),
 * each with a frozen horizontal preview row, a progress percentage, a spinner and a size label.
 * onCreate builds the cards and registers one listener per category with the PhotoManager and
 * PhotoJunkManager singletons. It then binds the scan service once and starts the junk scan task.
 * Scan callbacks add bytes to the shared totalSize header. When a category completes, its callback
 * sets that category's done flag, fills its card and makes it clickable. The callback that finds
 * all four flags set shows a toast, logs analytics and, when nothing was found, shows a dialog;
 * onDestroy then clears the singletons' listeners, service and caches.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.view.DetectScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * All four cards inflate the same inner layout, so their child views are found through the card
 * view with shared ids rather than through the activity, and one card's lookups never reach
 * another card.
 */
public class PhotoManagerActivity extends SessionTrackingActivity {
    /**
     * Header views showing totalSize: one holds the number and the other its unit.
     */
    private TextView photosSizeText;
    private TextView photosUnitText;

    private View similarView;
    private View blurryView;
    private View whatsAppView;
    private View screenshotsView;

    private TextView similarProgressText;
    private TextView blurryProgressText;
    private TextView whatsAppProgressText;
    private TextView screenshotsProgressText;
    private RecyclerView similarRecyclerView;
    private RecyclerView blurryRecyclerView;
    private RecyclerView whatsAppRecyclerView;
    private RecyclerView screenshotsRecyclerView;
    /**
     * One adapter per preview row; each completion or batch callback gives its adapter a fresh
     * file list.
     */
    private PhotoGridAdapter screenshotsAdapter;
    private PhotoGridAdapter blurryAdapter;
    private PhotoGridAdapter similarAdapter;

    /**
     * Completion flags for this activity instance. Each starts false and is set only by its
     * category's completion callback; the end-of-scan summary needs all four to be true.
     */
    private boolean screenshotsScanDone;
    private boolean blurryScanDone;
    private boolean similarScanDone;
    private boolean whatsAppScanDone;

    /**
     * Running byte total shown in the header. Blurry and screenshot progress, similar grouping and
     * WhatsApp completion add to it, while a batch change in imageInfoListener replaces it with
     * the managers' current sums.
     */
    private long totalSize = 0;

    /**
     * Held in fields so the same instances stay registered with the singletons until onDestroy
     * removes or clears them.
     */
    private PhotoActionListener screenshotsListener;
    private PhotoActionListener blurryListener;
    private PhotoManager.PhotoChangeListener similarListener;
    private PhotoActionListener whatsAppListener;
    private PhotoActionListener imageInfoListener;
    private PhotoGridAdapter whatsAppAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views resolve their
        // attributes from it.
        setTheme(R.style.AppTheme_PhotoManager);
        setContentView(R.layout.activity_photo_manager_main);
        Toolbar mainToolBar = (Toolbar) findViewById(R.id.photo_manager_main_page_toolbar);
        // bringToFront moves the toolbar to the end of its parent's child list, so it is drawn
        // over the scrolling content beneath it.
        mainToolBar.bringToFront();
        setSupportActionBar(mainToolBar);
        getSupportActionBar().setTitle(R.string.photo_manager_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Asks for the named interstitial to be preloaded as soon as the screen opens.
        AdAlertManager.preload("interstitial_clean_photo_delete");

        photosSizeText = (TextView) findViewById(R.id.photo_manager_photos_size);
        photosUnitText = (TextView) findViewById(R.id.photo_manager_photos_unit);
        // Shows the starting total of zero; both header text views must be looked up before this
        // call because updateTotalSizeText writes to them.
        updateTotalSizeText();

        similarView = findViewById(R.id.photo_manager_similar_photos);
        similarView.setOnClickListener(this::openDuplicatePage);
        // setOnClickListener makes a view clickable, so this call has to come after it; the card
        // stays inert until its scan completes and a callback makes it clickable again.
        similarView.setClickable(false);
        ((TextView) similarView.findViewById(R.id.photo_manager_title_text_view)).setText(R.string
                .photo_manager_title_similar_photos);
        ((ImageView) similarView.findViewById(R.id.photo_manager_image_icon)).setImageResource(R
                .drawable.ic_photo_manager_similar_photo);
        similarProgressText = (TextView) similarView.findViewById(R.id.photo_manager_image_scan_progress_tv);
        similarRecyclerView = (RecyclerView) similarView.findViewById(R.id.photo_manager_image_display_rv);
        // Each row gets its own layout manager, because a RecyclerView layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager imagesLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        similarRecyclerView.setLayoutManager(imagesLayoutManager);
        similarAdapter = new PhotoGridAdapter();

        similarRecyclerView.setAdapter(similarAdapter);
        similarRecyclerView.addItemDecoration(new GridSpacingDecoration());
        // A frozen RecyclerView skips layout requests and ignores scrolling, so the row acts as a
        // static preview and the card itself handles the tap.
        similarRecyclerView.setLayoutFrozen(true);

        // The blurry card is set up the same way as the similar card, with its own title, icon,
        // adapter and spacing decoration.
        blurryView = findViewById(R.id.photo_manager_blurry_photos);
        blurryView.setOnClickListener(this::openBlurryPage);
        blurryView.setClickable(false);
        ((TextView) blurryView.findViewById(R.id.photo_manager_title_text_view)).setText(R.string
                .photo_manager_title_blurry_photos);
        ((ImageView) blurryView.findViewById(R.id.photo_manager_image_icon)).setImageResource(R
                .drawable.ic_photo_manager_blurry_photo);
        blurryProgressText = (TextView) blurryView.findViewById(R.id.photo_manager_image_scan_progress_tv);
        blurryRecyclerView = (RecyclerView) blurryView.findViewById(R.id.photo_manager_image_display_rv);
        LinearLayoutManager blurryImagesLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        blurryRecyclerView.setLayoutManager(blurryImagesLayoutManager);
        blurryAdapter = new PhotoGridAdapter();
        blurryRecyclerView.setAdapter(blurryAdapter);
        blurryRecyclerView.addItemDecoration(new GridSpacingDecoration());
        blurryRecyclerView.setLayoutFrozen(true);

        // The WhatsApp card follows the same pattern, but its data later comes from
        // PhotoJunkManager's file list instead of PhotoManager's image lists.
        whatsAppView = findViewById(R.id.photo_manager_whats_app_photos);
        whatsAppView.setOnClickListener(this::openWhatsAppPage);
        whatsAppView.setClickable(false);
        ((TextView) whatsAppView.findViewById(R.id.photo_manager_title_text_view)).setText(R.string
                .clean_whats_app_title);
        ((ImageView) whatsAppView.findViewById(R.id.photo_manager_image_icon)).setImageResource(R.drawable
                .ic_photo_manager_whats_app_photo);
        whatsAppProgressText = (TextView) whatsAppView.findViewById(R.id.photo_manager_image_scan_progress_tv);
        whatsAppRecyclerView = (RecyclerView) whatsAppView.findViewById(R.id.photo_manager_image_display_rv);
        LinearLayoutManager whatsAppImagesLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        whatsAppRecyclerView.setLayoutManager(whatsAppImagesLayoutManager);
        whatsAppAdapter = new PhotoGridAdapter();
        whatsAppRecyclerView.setAdapter(whatsAppAdapter);
        whatsAppRecyclerView.addItemDecoration(new GridSpacingDecoration());
        whatsAppRecyclerView.setLayoutFrozen(true);

        // The screenshots card follows the same pattern, with its rows filled from PhotoManager's
        // screenshot list.
        screenshotsView = findViewById(R.id.photo_manager_screenshots_photos);
        screenshotsView.setOnClickListener(this::openScreenshotPage);
        screenshotsView.setClickable(false);
        ((TextView) screenshotsView.findViewById(R.id.photo_manager_title_text_view)).setText(R.string
                .photo_manager_title_screenshots);
        ((ImageView) screenshotsView.findViewById(R.id.photo_manager_image_icon)).setImageResource(R.drawable
                .ic_photo_manager_screen_shots_photo);
        screenshotsProgressText = (TextView) screenshotsView.findViewById(R.id.photo_manager_image_scan_progress_tv);
        screenshotsRecyclerView = (RecyclerView) screenshotsView.findViewById(R.id.photo_manager_image_display_rv);
        LinearLayoutManager screenshotImagesLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        screenshotsRecyclerView.setLayoutManager(screenshotImagesLayoutManager);
        screenshotsAdapter = new PhotoGridAdapter();
        screenshotsRecyclerView.setAdapter(screenshotsAdapter);
        screenshotsRecyclerView.addItemDecoration(new GridSpacingDecoration());
        screenshotsRecyclerView.setLayoutFrozen(true);

        final View title = findViewById(R.id.photo_manager_title);
        DetectScrollView scrollView = (DetectScrollView) findViewById(R.id.photo_manager_features_scroll_view);
        // Each scroll change of the feature list shifts the title, giving it a slower parallax
        // movement than the content.
        scrollView.setOnScrollChangedListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            updateTitleMargin(title, scrollX, scrollY, oldScrollX, oldScrollY);
        });

        // Batch listener on PhotoManager's allPhotoCallbacks. When a set of images changes, it
        // redraws only the similar, blurry and screenshot cards whose scans have already
        // completed. It then recomputes totalSize from the managers' sums instead of adding to it.
        // The WhatsApp card is not touched here; whatsAppListener redraws it.
        imageInfoListener = new PhotoActionListener() {
            // Per-image progress is ignored; only batch changes matter to this listener.
            @Override
            public void onImageAction(com.tormerio.feature.photomanager.model.ImageInfo imageInfo, int processed, int total) {
            }

            @Override
            public void onImagesAction(Set<com.tormerio.feature.photomanager.model.ImageInfo> imageInf, String code) {
                Logger.debug("PhotoManagerMainActivity", "ImageInfoUpdate onRemove: " + code);

                // A card whose scan is still running keeps its spinner and percentage, because
                // redrawing it here would show partial results.
                if (similarScanDone) {
                    similarView.setClickable(true);
                    similarProgressText.setVisibility(View.GONE);
                    ((ProgressBar) similarView.findViewById(R.id.photo_manager_image_loading_progress)).setVisibility(
                            View.GONE);
                    ((TextView) similarView.findViewById(R.id.photo_manager_image_size_text_view))
                            .setText(new FileSize(PhotoManager.getInstance().getDuplicateTotalSize()).display);

                    ViewGroup similarRowLayout = (ViewGroup) similarView.findViewById(R.id
                            .photo_manager_image_row_layout);
                    TextView similarImageEmptyText = (TextView) similarView.findViewById(R.id
                            .photo_manager_image_empty_tv);
                    List<ImageInfo> similarImageInfos = PhotoManager.getInstance().getDuplicateImages();
                    // An empty list shows the empty-state text on a solid background; otherwise
                    // the row is transparent so the previews sit directly on the card.
                    if (similarImageInfos.isEmpty()) {
                        similarImageEmptyText.setVisibility(View.VISIBLE);
                        similarRowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                                .white_background_whats_app_scan));
                    } else {
                        similarImageEmptyText.setVisibility(View.GONE);
                        similarRowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // The adapter receives File objects, so the ImageInfo list is converted by
                    // path first.
                    similarAdapter.setPhotos(toFileList(similarImageInfos));
                    similarRecyclerView.setAdapter(similarAdapter);
                    // RecyclerView.setAdapter unfreezes the view before attaching the adapter, so
                    // freezing is applied again right after each setAdapter call to keep the row
                    // static.
                    similarRecyclerView.setLayoutFrozen(true);
                }

                // Same redraw for the blurry card, with its size label and list taken from the
                // blurry totals.
                if (blurryScanDone) {
                    blurryView.setClickable(true);
                    blurryProgressText.setVisibility(View.GONE);
                    ((ProgressBar) blurryView.findViewById(R.id.photo_manager_image_loading_progress)).setVisibility
                            (View.GONE);
                    ((TextView) blurryView.findViewById(R.id.photo_manager_image_size_text_view))
                            .setText(new FileSize(PhotoManager.getInstance().getBlurryTotalSize()).display);

                    ViewGroup blurryRowLayout = (ViewGroup) blurryView.findViewById(R.id
                            .photo_manager_image_row_layout);
                    TextView blurryImageEmptyText = (TextView) blurryView.findViewById(R.id
                            .photo_manager_image_empty_tv);
                    List<ImageInfo> blurryImageInfos = PhotoManager.getInstance().getBlurryImages();
                    if (blurryImageInfos.isEmpty()) {
                        blurryImageEmptyText.setVisibility(View.VISIBLE);
                        blurryRowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                                .white_background_whats_app_scan));
                    } else {
                        blurryImageEmptyText.setVisibility(View.GONE);
                        blurryRowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    blurryAdapter.setPhotos(toFileList(blurryImageInfos));
                    blurryRecyclerView.setAdapter(blurryAdapter);
                    blurryRecyclerView.setLayoutFrozen(true);
                }

                // Same redraw for the screenshots card, with its size label and list taken from
                // the screenshot totals.
                if (screenshotsScanDone) {
                    screenshotsView.setClickable(true);
                    screenshotsProgressText.setVisibility(View.GONE);
                    ((ProgressBar) screenshotsView.findViewById(R.id.photo_manager_image_loading_progress))
                            .setVisibility(View.GONE);
                    ((TextView) screenshotsView.findViewById(R.id.photo_manager_image_size_text_view))
                            .setText(new FileSize(PhotoManager.getInstance().getScreenshotsTotalSize())
                                    .display);

                    ViewGroup screenshotsRowLayout = (ViewGroup) screenshotsView.findViewById(R.id
                            .photo_manager_image_row_layout);
                    TextView screenshotsEmptyText = (TextView) screenshotsView.findViewById(R.id
                            .photo_manager_image_empty_tv);
                    List<ImageInfo> screenshotsImageInfos = PhotoManager.getInstance().getScreenshots();
                    if (screenshotsImageInfos.isEmpty()) {
                        screenshotsEmptyText.setVisibility(View.VISIBLE);
                        screenshotsRowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                                .white_background_whats_app_scan));
                    } else {
                        screenshotsEmptyText.setVisibility(View.GONE);
                        screenshotsRowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    screenshotsAdapter.setPhotos(toFileList(screenshotsImageInfos));
                    screenshotsRecyclerView.setAdapter(screenshotsAdapter);
                    screenshotsRecyclerView.setLayoutFrozen(true);
                }

                // 同时更新totalSize
                long newSize = PhotoManager.getInstance().getDuplicateTotalSize()
                        + PhotoManager.getInstance().getBlurryTotalSize()
                        + PhotoManager.getInstance().getScreenshotsTotalSize()
                        + PhotoJunkManager.getInstance().getTotalSize();
                // The header becomes the sum of the three PhotoManager category totals plus the
                // WhatsApp junk total. For example, 10 MB + 5 MB + 3 MB + 2 MB gives 20 MB,
                // regardless of what was accumulated before.
                totalSize = newSize;
                updateTotalSizeText();
            }

            @Override
            public void onRefresh() {
                Logger.debug("PhotoManagerMainActivity", "ImageInfoUpdate onScanCompleted");
            }
        };


        // Blurry scan listener: each reported image adds its size to the header and updates the
        // percentage, and completion fills the card and may run the end-of-scan summary.
        blurryListener = new PhotoActionListener() {
            @Override
            public void onImageAction(com.tormerio.feature.photomanager.model.ImageInfo imageInfo, int processed, int total) {
                totalSize += imageInfo.imageSize;
                updateTotalSizeText();
                blurryProgressText.setVisibility(View.VISIBLE);
                // The 1f forces float division, so processed 3 of total 12 gives 25.0 instead of
                // the integer result 0.
                blurryProgressText.setText(getString(R.string.percent_format, 1f * processed / total * 100));
            }

            @Override
            public void onImagesAction(Set<com.tormerio.feature.photomanager.model.ImageInfo> imageInf, String code) {
                // Batch changes are only logged here; this listener does not redraw the blurry
                // card.
                Logger.debug("PhotoManagerMainActivity", "Blurry onRemove");
            }

            @Override
            public void onRefresh() {
                Logger.debug("PhotoManagerMainActivity", "Blurry onScanCompleted");
                // The flag is set before the checks below so that this category counts toward the
                // all-done test in the same call.
                blurryScanDone = true;

                if (blurryScanDone) {
                    blurryView.setClickable(true);
                    blurryProgressText.setVisibility(View.GONE);
                    ((ProgressBar) blurryView.findViewById(R.id.photo_manager_image_loading_progress)).setVisibility
                            (View.GONE);
                    ((TextView) blurryView.findViewById(R.id.photo_manager_image_size_text_view))
                            .setText(new FileSize(PhotoManager.getInstance().getBlurryTotalSize()).display);

                    ViewGroup rowLayout = (ViewGroup) blurryView.findViewById(R.id.photo_manager_image_row_layout);
                    TextView imageEmptyText = (TextView) blurryView.findViewById(R.id.photo_manager_image_empty_tv);
                    List<ImageInfo> blurryImageInfos = PhotoManager.getInstance().getBlurryImages();
                    if (blurryImageInfos.isEmpty()) {
                        imageEmptyText.setVisibility(View.VISIBLE);
                        rowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                                .white_background_whats_app_scan));
                    } else {
                        imageEmptyText.setVisibility(View.GONE);
                        rowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // The row is refilled from the manager's blurry list and frozen again after
                    // setAdapter, as in the batch redraw.
                    blurryAdapter.setPhotos(toFileList(blurryImageInfos));
                    blurryRecyclerView.setAdapter(blurryAdapter);
                    blurryRecyclerView.setLayoutFrozen(true);
                }

                // Each completion callback repeats this block, so the summary runs from whichever
                // category finishes last, once it sees all four flags set.
                if (blurryScanDone && screenshotsScanDone && similarScanDone && whatsAppScanDone) {
                    Toast.makeText(AppContext.getContext(), R.string.photo_manager_scan_completed, Toast
                            .LENGTH_SHORT).show();
                    // Bytes become whole MiB and are then rounded up to the next multiple of 200.
                    // For example, 350 MiB gives (1 + 1) * 200 = 400, 400 MiB stays 400, and
                    // anything under 1 MiB gives 0.
                    long size = totalSize / 1024 / 1024;
                    if (size % 200 != 0) {
                        size = ((size / 200) + 1) * 200;
                    }

                    // Counts every image that sits in a group with more than one member. For
                    // example, groups of sizes 1, 3 and 2 give 5, because a single-image group
                    // holds no duplicate.
                    int duplicateCount = 0;
                    for (PhotoGroup group : PhotoManager.getInstance().groups.values()) {
                        if (group.size() > 1) {
                            duplicateCount += group.size();
                        }
                    }

                    // The array alternates keys and values. Each category value is the string true
                    // when that category holds any bytes, and the duplicate value is true when any
                    // group has more than one image.
                    Analytics.logEvent("photo_cleaner_scan_photos", new String[]{"size", String.valueOf(size),
                            "whatsApp", PhotoJunkManager.getInstance().getTotalSize() > 0 ? "true" : "false",
                            "screenshot", PhotoManager.getInstance().getScreenshotsTotalSize() > 0 ? "true" :
                            "false", "duplicate", duplicateCount > 0 ?
                            "true" : "false", "blurry", PhotoManager.getInstance().getBlurryTotalSize() > 0 ? "true" :
                            "false"});

                    // totalSize is a long, so below 1 means no bytes were found.
                    // setCancelable(false) keeps back presses and outside touches from closing the
                    // dialog, leaving the button as the only way to close it.
                    if (totalSize < 1) {
                        new AlertDialog.Builder(PhotoManagerActivity.this, android.R.style
                                .Theme_DeviceDefault_Light_Dialog).setMessage(R.string.no_junk_photo_detected)
                                .setCancelable(false).setPositiveButton(R.string.got_it, (DialogInterface dialog,
                                                                                          int which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                }
            }
        };

        // Similar-photo listener: bytes are added when an image joins a group and when a new group
        // appears, not on each progress step; completion fills the similar card.
        similarListener = new PhotoManager.PhotoChangeListener() {
            @Override
            public void onImageAction(com.tormerio.feature.photomanager.model.ImageInfo imageInfo, int processed, int total) {
                similarProgressText.setVisibility(View.VISIBLE);
                // Same float percentage as the blurry listener; progress here changes only the
                // text and adds no bytes.
                similarProgressText.setText(getString(R.string.percent_format, 1f * processed / total * 100));
            }

            @Override
            public void onImageAdded(ImageInfo imageInfo,
                                            PhotoGroup imageGroup) {
                Logger.debug("PhotoManagerMainActivity", "similar onPushBackIntoGroup");
                // Only the newly grouped image's size is added here, while onGroupAdded adds a new
                // group's full total.
                totalSize += imageInfo.imageSize;
                updateTotalSizeText();

            }

            @Override
            public void onGroupAdded(PhotoGroup imageGroup) {
                Logger.debug("PhotoManagerMainActivity", "similar onGroupUpdated");
                // The whole group's total is added at once when the group is created.
                totalSize += imageGroup.getTotalSize();
                updateTotalSizeText();
            }

            @Override
            public void onImagesAction(Set<com.tormerio.feature.photomanager.model.ImageInfo> imageInf, String code) {
                // Batch changes are only logged; imageInfoListener redraws the similar card
                // instead.
                Logger.debug("PhotoManagerMainActivity", "similar onRemove");
            }

            @Override
            public void onRefresh() {
                Logger.debug("PhotoManagerMainActivity", "similar onScanCompleted");
                // Set first so that the similar category counts toward the all-done test below.
                similarScanDone = true;

                if (similarScanDone) {
                    similarView.setClickable(true);
                    similarProgressText.setVisibility(View.GONE);
                    ((ProgressBar) similarView.findViewById(R.id.photo_manager_image_loading_progress)).setVisibility(
                            View.GONE);
                    ((TextView) similarView.findViewById(R.id.photo_manager_image_size_text_view))
                            .setText(new FileSize(PhotoManager.getInstance().getDuplicateTotalSize()).display);

                    ViewGroup rowLayout = (ViewGroup) similarView.findViewById(R.id.photo_manager_image_row_layout);
                    TextView imageEmptyText = (TextView) similarView.findViewById(R.id.photo_manager_image_empty_tv);
                    List<ImageInfo> similarImageInfos = PhotoManager.getInstance().getDuplicateImages();
                    if (similarImageInfos.isEmpty()) {
                        imageEmptyText.setVisibility(View.VISIBLE);
                        rowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                                .white_background_whats_app_scan));
                    } else {
                        imageEmptyText.setVisibility(View.GONE);
                        rowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    similarAdapter.setPhotos(toFileList(similarImageInfos));
                    similarRecyclerView.setAdapter(similarAdapter);
                    similarRecyclerView.setLayoutFrozen(true);
                }

                // Same summary as in the blurry listener, reached when similar photos are the last
                // category to finish.
                if (blurryScanDone && screenshotsScanDone && similarScanDone && whatsAppScanDone) {
                    Toast.makeText(AppContext.getContext(), R.string.photo_manager_scan_completed, Toast
                            .LENGTH_SHORT).show();
                    long size = totalSize / 1024 / 1024;
                    if (size % 200 != 0) {
                        size = ((size / 200) + 1) * 200;
                    }

                    int duplicateCount = 0;
                    for (PhotoGroup group : PhotoManager.getInstance().groups.values()) {
                        if (group.size() > 1) {
                            duplicateCount += group.size();
                        }
                    }

                    Analytics.logEvent("photo_cleaner_scan_photos", new String[]{"size", String.valueOf(size),
                            "whatsApp", PhotoJunkManager.getInstance().getTotalSize() > 0 ? "true" : "false",
                            "screenshot", PhotoManager.getInstance().getScreenshotsTotalSize() > 0 ? "true" :
                            "false", "duplicate", duplicateCount > 0 ?
                            "true" : "false", "blurry", PhotoManager.getInstance().getBlurryTotalSize() > 0 ? "true" :
                            "false"});

                    if (totalSize < 1) {
                        new AlertDialog.Builder(PhotoManagerActivity.this, android.R.style
                                .Theme_DeviceDefault_Light_Dialog).setMessage(R.string.no_junk_photo_detected)
                                .setCancelable(false).setPositiveButton(R.string.got_it,
                                (DialogInterface dialog, int which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                }
            }
        };

        // WhatsApp junk listener fed by PhotoJunkManager. Progress changes only the percentage. A
        // batch change redraws the card from the current file list. Completion adds the junk total
        // to the header, redraws the card and sets the done flag.
        whatsAppListener = new PhotoActionListener() {
            @Override
            public void onImageAction(com.tormerio.feature.photomanager.model.ImageInfo imageInfo, int processed, int total) {
                whatsAppProgressText.setVisibility(View.VISIBLE);
                // The percentage is computed the same way as in the other listeners; no bytes are
                // added per file.
                whatsAppProgressText.setText(getString(R.string.percent_format, 1f * processed / total * 100));
            }

            @Override
            public void onImagesAction(Set<com.tormerio.feature.photomanager.model.ImageInfo> imageInf, String code) {
                Logger.debug("PhotoManagerMainActivity", "whatsApp onMediaFileChanged");

                // The card becomes clickable and loses its spinner on a batch change as well, but
                // whatsAppScanDone is left untouched here.
                whatsAppView.setClickable(true);
                whatsAppProgressText.setVisibility(View.GONE);
                ((ProgressBar) whatsAppView.findViewById(R.id.photo_manager_image_loading_progress))
                        .setVisibility(View.GONE);
                ((TextView) whatsAppView.findViewById(R.id.photo_manager_image_size_text_view))
                        .setText(new FileSize(PhotoJunkManager.getInstance().getTotalSize()).display);

                ViewGroup rowLayout = (ViewGroup) whatsAppView.findViewById(R.id
                        .photo_manager_image_row_layout);
                TextView imageEmptyText = (TextView) whatsAppView.findViewById(R.id
                        .photo_manager_image_empty_tv);
                // PhotoJunkManager already returns File objects, so this list goes straight to the
                // adapter without the ImageInfo conversion the other cards use.
                List<File> files = PhotoJunkManager.getInstance().getAllFiles();
                if (files.isEmpty()) {
                    imageEmptyText.setVisibility(View.VISIBLE);
                    rowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                            .white_background_whats_app_scan));
                } else {
                    imageEmptyText.setVisibility(View.GONE);
                    rowLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                whatsAppAdapter.setPhotos(files);
                whatsAppRecyclerView.setAdapter(whatsAppAdapter);
                whatsAppRecyclerView.setLayoutFrozen(true);
            }

            @Override
            public void onRefresh() {
                Logger.debug("PhotoManagerMainActivity", "whatsApp onScanCompleted");
                // The whole junk total is added in one step at completion, since this listener's
                // progress callback adds nothing.
                totalSize += PhotoJunkManager.getInstance().getTotalSize();
                updateTotalSizeText();
                whatsAppView.setClickable(true);
                whatsAppProgressText.setVisibility(View.GONE);
                ((ProgressBar) whatsAppView.findViewById(R.id.photo_manager_image_loading_progress))
                        .setVisibility(View.GONE);
                ((TextView) whatsAppView.findViewById(R.id.photo_manager_image_size_text_view))
                        .setText(new FileSize(PhotoJunkManager.getInstance().getTotalSize()).display);

                ViewGroup rowLayout = (ViewGroup) whatsAppView.findViewById(R.id
                        .photo_manager_image_row_layout);
                TextView imageEmptyText = (TextView) whatsAppView.findViewById(R.id
                        .photo_manager_image_empty_tv);
                List<File> impl = PhotoJunkManager.getInstance().getAllFiles();
                if (impl.isEmpty()) {
                    imageEmptyText.setVisibility(View.VISIBLE);
                    rowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                            .white_background_whats_app_scan));
                } else {
                    imageEmptyText.setVisibility(View.GONE);
                    rowLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                whatsAppAdapter.setPhotos(impl);
                whatsAppRecyclerView.setAdapter(whatsAppAdapter);
                whatsAppRecyclerView.setLayoutFrozen(true);

                // The flag is set only after the card is filled, but still before the all-done
                // test, so the WhatsApp category counts in this call.
                whatsAppScanDone = true;

                if (blurryScanDone && screenshotsScanDone && similarScanDone && whatsAppScanDone) {
                    Toast.makeText(AppContext.getContext(), R.string.photo_manager_scan_completed, Toast
                            .LENGTH_SHORT).show();
                    long size = totalSize / 1024 / 1024;
                    if (size % 200 != 0) {
                        size = ((size / 200) + 1) * 200;
                    }

                    int duplicateCount = 0;
                    for (PhotoGroup group : PhotoManager.getInstance().groups.values()) {
                        if (group.size() > 1) {
                            duplicateCount += group.size();
                        }
                    }

                    Analytics.logEvent("photo_cleaner_scan_photos", new String[]{"size", String.valueOf(size),
                            "whatsApp", PhotoJunkManager.getInstance().getTotalSize() > 0 ? "true" : "false",
                            "screenshot", PhotoManager.getInstance().getScreenshotsTotalSize() > 0 ? "true" :
                            "false", "duplicate", duplicateCount > 0 ?
                            "true" : "false", "blurry", PhotoManager.getInstance().getBlurryTotalSize() > 0 ? "true" :
                            "false"});

                    if (totalSize < 1) {
                        new AlertDialog.Builder(PhotoManagerActivity.this, android.R.style
                                .Theme_DeviceDefault_Light_Dialog).setMessage(R.string.no_junk_photo_detected)
                                .setCancelable(false).setPositiveButton(R.string.got_it,
                                (DialogInterface dialog, int which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                }
            }
        };

        // Screenshot listener, following the blurry flow: size and percentage for each image, then
        // card fill and a possible summary at completion.
        screenshotsListener = new PhotoActionListener() {
            @Override
            public void onImageAction(ImageInfo imageInfo, int processed, int total) {
                totalSize += imageInfo.imageSize;
                updateTotalSizeText();
                screenshotsProgressText.setVisibility(View.VISIBLE);
                screenshotsProgressText.setText(getString(R.string.percent_format, 1f * processed / total * 100));
            }

            @Override
            public void onImagesAction(Set<com.tormerio.feature.photomanager.model.ImageInfo> imageInf, String code) {
                Logger.debug("PhotoManagerMainActivity", "screenshots onRemove");
            }

            @Override
            public void onRefresh() {
                Logger.debug("PhotoManagerMainActivity", "screenshots onScanCompleted");
                // Set before the all-done test below, so that the screenshots category counts
                // toward it in the same call.
                screenshotsScanDone = true;
                screenshotsView.setClickable(true);
                screenshotsProgressText.setVisibility(View.GONE);
                ((ProgressBar) screenshotsView.findViewById(R.id.photo_manager_image_loading_progress))
                        .setVisibility(View.GONE);
                ((TextView) screenshotsView.findViewById(R.id.photo_manager_image_size_text_view))
                        .setText(new FileSize(PhotoManager.getInstance().getScreenshotsTotalSize()).display);

                ViewGroup rowLayout = (ViewGroup) screenshotsView.findViewById(R.id
                        .photo_manager_image_row_layout);
                TextView imageEmptyText = (TextView) screenshotsView.findViewById(R.id
                        .photo_manager_image_empty_tv);
                List<ImageInfo> imageInfos = PhotoManager.getInstance().getScreenshots();
                if (imageInfos.isEmpty()) {
                    imageEmptyText.setVisibility(View.VISIBLE);
                    rowLayout.setBackgroundColor(ContextCompat.getColor(PhotoManagerActivity.this, R.color
                            .white_background_whats_app_scan));
                } else {
                    imageEmptyText.setVisibility(View.GONE);
                    rowLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                screenshotsAdapter.setPhotos(toFileList(imageInfos));
                screenshotsRecyclerView.setAdapter(screenshotsAdapter);
                screenshotsRecyclerView.setLayoutFrozen(true);

                // Same summary as in the other completion callbacks, reached when screenshots
                // finish last.
                if (blurryScanDone && screenshotsScanDone && similarScanDone && whatsAppScanDone) {
                    Toast.makeText(AppContext.getContext(), R.string.photo_manager_scan_completed, Toast
                            .LENGTH_SHORT).show();
                    long size = totalSize / 1024 / 1024;
                    if (size % 200 != 0) {
                        size = ((size / 200) + 1) * 200;
                    }

                    int duplicateCount = 0;
                    for (PhotoGroup group : PhotoManager.getInstance().groups.values()) {
                        if (group.size() > 1) {
                            duplicateCount += group.size();
                        }
                    }

                    Analytics.logEvent("photo_cleaner_scan_photos", new String[]{"size", String.valueOf(size),
                            "whatsApp", PhotoJunkManager.getInstance().getTotalSize() > 0 ? "true" : "false",
                            "screenshot", PhotoManager.getInstance().getScreenshotsTotalSize() > 0 ? "true" :
                            "false", "duplicate", duplicateCount > 0 ?
                            "true" : "false", "blurry", PhotoManager.getInstance().getBlurryTotalSize() > 0 ? "true" :
                            "false"});

                    if (totalSize < 1) {
                        new AlertDialog.Builder(PhotoManagerActivity.this, android.R.style
                                .Theme_DeviceDefault_Light_Dialog).setMessage(R.string.no_junk_photo_detected)
                                .setCancelable(false).setPositiveButton(R.string.got_it,
                                (DialogInterface dialog, int which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                }
            }
        };

        // Registration happens only after all five listeners exist. The similar listener goes on
        // the change-listener list, and the batch listener is appended to allPhotoCallbacks
        // directly.
        PhotoManager.getInstance().addBlurryCallback(blurryListener);
        PhotoManager.getInstance().addScreenshotCallback(screenshotsListener);
        PhotoManager.getInstance().addChangeListener(similarListener);
        PhotoManager.getInstance().allPhotoCallbacks.add(imageInfoListener);


        // This is the one listener onDestroy removes individually; the PhotoManager lists are
        // cleared as a whole.
        PhotoJunkManager.getInstance().addListener(whatsAppListener);

        // bind the scan service once and start watching media changes
        PhotoManager photoManager = PhotoManager.getInstance();
        // The connection is kept on the shared PhotoManager, so the scan service is bound only
        // once. This holds until onDestroy unbinds it and clears the connection.
        if (photoManager.serviceConnection == null) {
            // The manager's own scan flags are reset before binding, so the new scan starts from a
            // not-done state.
            photoManager.blurryScanDone = false;
            photoManager.similarScanDone = false;
            photoManager.allScanDone = false;
            // The connection object is stored on the singleton; a non-null value is what skips
            // binding on later onCreate calls.
            photoManager.serviceConnection = new MediaServiceConnection(photoManager);
            // Binding uses the application context, which onDestroy also uses to unbind, since
            // Android requires unbinding on the same context; BIND_AUTO_CREATE creates the service
            // if it is not already running.
            AppContext.getContext().bindService(new Intent(AppContext.getContext(), PhotoManagerService2.class),
                    photoManager.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Unlike the service bind, the junk scan task starts on every onCreate. The thread-pool
        // executor lets it run in parallel with other AsyncTasks instead of queueing behind them
        // on the default serial executor.
        PhotoJunkManager.getInstance().new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // open duplicate page
    private void openDuplicatePage(View view) {
        // A click does nothing while the list is empty. FLAG_ACTIVITY_SINGLE_TOP reuses the target
        // screen if it is already at the top of the task.
        if (!PhotoManager.getInstance().getDuplicateImages().isEmpty()) {
            CrashReporter2.logEvent("photo_cleaner_duplicate_page_show");
            startActivity(new Intent(this, SimilarPhotosActivity.class).addFlags(Intent
                    .FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /**
     * Same guard and flag as openDuplicatePage, checked against the blurry list.
     */
    private void openBlurryPage(View view) {
        if (!PhotoManager.getInstance().getBlurryImages().isEmpty()) {
            CrashReporter2.logEvent("photo_cleaner_blurry_page_show");
            startActivity(new Intent(this, BlurryPhotosActivity.class).addFlags(Intent
                    .FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /**
     * Guarded by the junk file list, and started without the single-top flag the other pages add.
     */
    private void openWhatsAppPage(View view) {
        if (!PhotoJunkManager.getInstance().getAllFiles().isEmpty()) {
            CrashReporter2.logEvent("photo_cleaner_whatsApp_page_show");
            startActivity(new Intent(this, WhatsAppMainActivity.class));
        }
    }

    /**
     * Same guard and flag as openDuplicatePage, checked against the screenshot list.
     */
    private void openScreenshotPage(View view) {
        if (!PhotoManager.getInstance().getScreenshots().isEmpty()) {
            CrashReporter2.logEvent("photo_cleaner_screenshot_page_show");
            startActivity(new Intent(this, ScreenshotsFragment.class).addFlags(Intent
                    .FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /**
     * Only scrollY is used. Integer division truncates toward zero, so scrollY 90 gives a top
     * margin of -30 and scrollY 100 gives -33.
     */
    private static void updateTitleMargin(View title, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        int titleTopMargin = scrollY * -1 / 3; // move the title up at a third of the scroll distance
        titleLayoutParams.topMargin = titleTopMargin;
        // Changing the margin field alone does not trigger a relayout; setting the params again is
        // what requests one.
        title.setLayoutParams(titleLayoutParams);
    }

    /**
     * FileSize splits totalSize into a number and a unit, and the two parts go into separate
     * header views.
     */
    private void updateTotalSizeText() {
        FileSize byteSize = new FileSize(totalSize);
        photosSizeText.setText(byteSize.value);
        photosUnitText.setText(byteSize.unit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed individually, because PhotoJunkManager's listener list is not cleared as a whole
        // here.
        PhotoJunkManager.getInstance().removeListener(whatsAppListener);

        // release every listener, the scan service and cached scan results
        PhotoManager photoManager = PhotoManager.getInstance();
        // Every listener list on the shared PhotoManager is cleared, including the selection
        // listeners and observers this activity does not add itself, so no callback outlives the
        // screen.
        photoManager.allPhotoCallbacks.clear();
        photoManager.blurryCallbacks.clear();
        photoManager.screenshotCallbacks.clear();
        photoManager.changeListeners.clear();
        photoManager.duplicateSelectionListeners.clear();
        photoManager.blurrySelectionListeners.clear();
        photoManager.screenshotSelectionListeners.clear();
        photoManager.observers.clear();
        if (photoManager.serviceConnection != null) {
            try {
                // A connection object can exist while scanService is still null, so the service is
                // checked on its own before it is paused, resumed and cancelled.
                if (photoManager.scanService != null) {
                    photoManager.scanService.pause();
                    photoManager.scanService.resume();
                    photoManager.scanService.cancel();
                }
                // The try block keeps a failed unbind from escaping onDestroy. The connection is
                // cleared below either way, so the next onCreate binds again.
                AppContext.getContext().unbindService(photoManager.serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null token removes every pending callback and message on the manager's main handler,
        // so none of them runs after this screen is gone.
        photoManager.mainHandler.removeCallbacksAndMessages(null);
        // Cached results and scan flags are dropped, and the connection and service are nulled, so
        // the next onCreate binds again and scans from an empty state.
        photoManager.allImages.clear();
        photoManager.blurryImages.clear();
        photoManager.screenshotImages.clear();
        photoManager.groups.clear();
        photoManager.allScanDone = false;
        photoManager.blurryScanDone = false;
        photoManager.similarScanDone = false;
        photoManager.serviceConnection = null;
        photoManager.scanService = null;
    }

    /**
     * Builds a new list of Files in the same order as the input, one per image path; an empty
     * input gives an empty list.
     */
    private static List<File> toFileList(List<ImageInfo> imageInfos) {
        List<File> files = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfos) {
            files.add(new File(imageInfo.imagePath));
        }
        return files;
    }

}
