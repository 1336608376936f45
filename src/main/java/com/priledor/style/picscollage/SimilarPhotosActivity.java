/*
 * Shows PhotoManager's groups of similar photos in a three-column grid below an ad, and lets the
 * user pick which photos to delete. onCreate builds the views and the SimilarPhotosAdapter,
 * registers a PhotoChangeListener and a SelectionListener with the shared PhotoManager, and then
 * preselects every image except each group's representative. onDestroy removes both listeners. The
 * change listener edits adapter.items and adapter.groups directly and sends the matching notify
 * calls. The selection listener refreshes the total size, the delete button and the checkboxes,
 * and any change to the adapter's contents reruns updateEmptyLayout.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AppCompatDelegate;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatDialog;

import android.support.v7.app.AlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists groups of similar photos and keeps the shared selection in PhotoManager in step with the
 * adapter. It also deletes the selected photos once the user confirms.
 */
public class SimilarPhotosActivity extends BaseActivity2 {
    static {
        // Static, so it runs once when the class loads, before any layout of this screen is
        // inflated and before any vector drawable is referenced.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private SimilarPhotosAdapter adapter;
    private PhotoManager.PhotoChangeListener photoChangeListener;
    private SelectionListener selectionListener;
    private NativeAdView adView;

    private View emptyLayout;
    private View contentLayout;
    private SwitchCompat bestPhotoSwitch;
    private TextView totalSizeText;
    private TextView deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(R.style.AppTheme_PhotoManager);
        setContentView(R.layout.activity_similar_photos);

        contentLayout = findViewById(R.id.similar_photos_content_layout);
        emptyLayout = findViewById(R.id.similar_photos_empty_layout);
        // The shared empty layout's message is replaced with the no-duplicates text.
        TextView emptyMessage = (TextView) emptyLayout.findViewById(R.id.photo_manager_no_photo_text);
        emptyMessage.setText(getString(R.string.photo_manager_no_duplicate_photos_found));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black, null));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.photo_manager_title_similar_photos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bestPhotoSwitch = (SwitchCompat) findViewById(R.id.similar_photos_best_photo_recommended_switch);

        // The same placement name is logged as a chance and given to the ad view, so both refer to
        // one slot.
        String placementName = "express_ad_clean_photo_top_content";
        AdEventLogger.logChance(placementName);
        adView = new ExpressAdView(this, placementName);
        adView.setSwitchListener(null);
        // AdStatistics carries the ad layout and one view id in each of its fields;
        // setCustomLayout hands them to the ad view.
        AdStatistics adConfig = new AdStatistics(R.layout.express_ad_photo_manager_layout);
        adConfig.loads = R.id.action;
        adConfig.shows = R.id.choice;
        adConfig.failures = R.id.subtitle;
        adConfig.closes = R.id.icon;
        adConfig.errors = R.id.primary;
        adConfig.clicks = R.id.title;
        adView.setCustomLayout(adConfig);
        // post queues reloadAd on the view's message queue instead of loading the ad inside
        // onCreate.
        adView.post(this::reloadAd);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.similar_photos_recycler_view);
        // The layout manager must be set before the adapter is built, because the adapter's
        // constructor reads it as a GridLayoutManager to install its span lookup and size its
        // cells.
        recyclerView.setLayoutManager(new GridLayoutManager(SimilarPhotosActivity.this, 3));
        adapter = new SimilarPhotosAdapter(recyclerView, adView, new ImageGroupAdapter.ImageClickListener() {
            @Override
            public void onImageClick(ImageInfo image) {
                Intent intent = new Intent(SimilarPhotosActivity.this, SimilarPhotoGroupActivity.class);
                // The image's index in its group's list is passed so the group screen can open at
                // that photo; indexOf gives -1 if the image is not in that list.
                List<ImageInfo> groupImages = PhotoManager.getInstance().getGroupImages(image.groupId);
                intent.putExtra("EXTRA_PHOTO_GROUP_DATA", -4);
                intent.putExtra("group_id", image.groupId);
                intent.putExtra("EXTRA_PHOTO_POSITION", groupImages.indexOf(image));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(SpacingConstants.itemSpacing));
        // Every kind of structural change, including range moves and payload updates, reruns
        // updateEmptyLayout so the empty view matches adapter.items.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyLayout();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateEmptyLayout();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                updateEmptyLayout();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyLayout();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyLayout();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                updateEmptyLayout();
            }
        });

        totalSizeText = (TextView) findViewById(R.id.similar_photos_total_size_tv);
        // Shows the shared selection's total as it stands before this screen clears and refills
        // the selection further down.
        FileSize size = new FileSize(PhotoManager.getInstance().duplicateSelection.getTotalSize());
        totalSizeText.setText(size.display);

        deleteButton = (TextView) findViewById(R.id.similar_photos_delete_button);
        // The button starts disabled, with the empty-selection text, until the selection listener
        // reports a size.
        updateDeleteButton(0);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK shows a progress dialog and runs the selection's action with the event type
                // "duplicate"; the progress dialog closes in onComplete. Cancel only dismisses the
                // confirmation.
                DialogManager.show(new AlertDialog.Builder(SimilarPhotosActivity.this)
                        .setMessage(R.string.photo_manager_delete_dialog_message)
                        .setPositiveButton(R.string.photo_manager_delete_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final AppCompatDialog progressDialog = new ProgressDialog(SimilarPhotosActivity.this);
                                // Not cancelable, so it stays up until onComplete dismisses it.
                                progressDialog.setCancelable(false);
                                DialogManager.show(progressDialog);
                                PhotoManager.getInstance().duplicateSelection.onSelectionAction(new PhotoManager.DeleteCallback() {
                                    @Override
                                    public void onComplete() {
                                        DialogManager.dismiss(progressDialog);
                                    }
                                }, "duplicate");
                            }
                        })
                        .setNegativeButton(R.string.photo_manager_delete_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create());
            }
        });

        // Keeps adapter.items and adapter.groups in step with changes from PhotoManager. These lists
        // are edited here directly, so each edit must send the matching notify call.
        photoChangeListener = new PhotoManager.PhotoChangeListener() {
            @Override
            public void onGroupAdded(PhotoGroup group) {
                // A new group becomes one header item followed by one PhotoItem per image.
                List<AdapterItem> groupItems = new ArrayList<>();
                groupItems.add(adapter.new GroupHeaderItem(group));
                for (ImageInfo image : group.getImages()) {
                    groupItems.add(adapter.new PhotoItem(image, group.id));
                }
                // Finds the first header whose group id is at least the new id, which keeps
                // headers in ascending id order. groupIndex counts the headers passed, so
                // adapter.groups gets the same order. Example: headers with ids 2, 5 and 9 and a
                // new id 7 give groupIndex 2 and the position of header 9. When no header matches,
                // the group goes to the end.
                int targetPosition = adapter.items.size();
                int groupIndex = 0;
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i) instanceof SimilarPhotosAdapter.GroupHeaderItem) {
                        if (((SimilarPhotosAdapter.GroupHeaderItem) adapter.items.get(i)).group.id >= group.id) {
                            targetPosition = i;
                            break;
                        }
                        groupIndex++;
                    }
                }

                adapter.groups.add(groupIndex, group);
                adapter.items.addAll(targetPosition, groupItems);
                // The count is the header plus group.size() photos, which matches groupItems as
                // long as size() equals the number of images.
                adapter.notifyItemRangeInserted(targetPosition, group.size() + 1);

                // With the best-photo switch on, every image except the representative is queued
                // in checkedImages, and PhotoItem.bind moves each one into the shared selection
                // when it is next bound.
                if (bestPhotoSwitch.isChecked()) {
                    ImageInfo bestInfo = group.getRepresentativeImage();
                    for (ImageInfo info : group.getImages()) {
                        if (!info.equals(bestInfo)) {
                            adapter.checkImage(info);
                        }
                    }
                }
            }

            @Override
            public void onImageAction(ImageInfo image, int fromGroupId, int toGroupId) {

            }

            @Override
            public void onImageAdded(ImageInfo image, PhotoGroup newGroup) {
                // Looks for the header of newGroup. The image goes after that group's last photo,
                // which is the next header's position or the end of the list.
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i) instanceof SimilarPhotosAdapter.GroupHeaderItem
                            && ((SimilarPhotosAdapter.GroupHeaderItem) adapter.items.get(i)).group.id == newGroup.id) {
                        // insert at the end of this group, i.e. before the next group header
                        int targetPosition = adapter.items.size();
                        for (int j = i + 1; j < adapter.items.size(); j++) {
                            if (adapter.items.get(j) instanceof SimilarPhotosAdapter.GroupHeaderItem) {
                                targetPosition = j;
                                break;
                            }
                        }
                        adapter.items.add(targetPosition, adapter.new PhotoItem(image, newGroup.id));
                        adapter.notifyItemInserted(targetPosition);
                        // The header is refreshed too, because its selected and total counts
                        // include the new image.
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }

                // Unlike onGroupAdded, the new image is queued for checking without being compared
                // to the representative.
                if (bestPhotoSwitch.isChecked()) {
                    adapter.checkImage(image);
                }
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onImagesAction(Set<ImageInfo> removedImages, String eventType) {
                // The totals and the delete button are refreshed first, from the selection as it
                // stands after the removal.
                FileSize size = new FileSize(PhotoManager.getInstance().duplicateSelection.getTotalSize());
                totalSizeText.setText(size.display);
                updateDeleteButton(PhotoManager.getInstance().duplicateSelection.getTotalSize());

                // Walks the list header by header. It removes each PhotoItem whose image is in
                // removedImages, refreshes the header, and drops the whole group once it has at
                // most one image left. The drop loop removes group.size() + 1 items, the header
                // plus its remaining photos, so it relies on group.size() already reflecting the
                // removal.
                List<AdapterItem> items = adapter.items;
                int i = 0;
                while (i < items.size()) {
                    if (items.get(i) instanceof SimilarPhotosAdapter.GroupHeaderItem) {
                        SimilarPhotosAdapter.GroupHeaderItem groupItem = (SimilarPhotosAdapter.GroupHeaderItem) items.get(i);
                        int imageItemIndex = i + 1;
                        while (imageItemIndex < items.size() && items.get(imageItemIndex) instanceof SimilarPhotosAdapter.PhotoItem) {
                            SimilarPhotosAdapter.PhotoItem photoItem = (SimilarPhotosAdapter.PhotoItem) items.get(imageItemIndex);
                            if (images(removedImages, photoItem)) {
                                items.remove(imageItemIndex);
                                adapter.notifyItemRemoved(imageItemIndex);
                                continue; // the later item shifts forward
                            }
                            imageItemIndex++;
                        }
                        adapter.notifyItemChanged(i);
                        // Example: a group of 3 with 2 images removed leaves the header and one
                        // photo at i and i + 1, with imageItemIndex at i + 2. size() is 1, so two
                        // items are removed at i, and imageItemIndex falls back to i, the next
                        // header.
                        if (groupItem.group.size() <= 1) {
                            adapter.groups.remove(groupItem.group);
                            for (int x = 0; x <= groupItem.group.size(); x++) {
                                items.remove(i);
                                adapter.notifyItemRemoved(i);
                                // Each removal shifts later items left, so imageItemIndex is
                                // decremented to keep pointing at the same next item.
                                imageItemIndex--;
                            }
                            i = imageItemIndex;
                        } else {
                            i = imageItemIndex;
                        }
                        // i now points at the next group header
                        continue;
                    }
                    // Items that are not headers, such as the ad at position 0, are stepped over.
                    i++;
                }
            }

            // Tests membership in the removed set, decided by ImageInfo equality.
            private boolean images(Set<ImageInfo> removedImages, SimilarPhotosAdapter.PhotoItem photoItem) {
                return removedImages.contains(photoItem.image);
            }
        };

        selectionListener = new SelectionListener() {
            @Override
            public void onImagesSelectionChanged(Set<ImageInfo> imageInfos, boolean selected) {
                // The totals update at once; the checkbox refreshes are posted to run after this
                // callback.
                updateDeleteButton(PhotoManager.getInstance().duplicateSelection.getTotalSize());
                totalSizeText.setText(new FileSize(PhotoManager.getInstance().duplicateSelection.getTotalSize()).display);
                // PhotoItem.bind changes the selection while binding, and RecyclerView does not
                // allow adapter notifications while it lays out, so the notify calls are posted on
                // this thread's looper to run after this callback returns.
                Handler handler = new Handler();
                final Set<ImageInfo> images = imageInfos;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ImageInfo image : images) {
                            // For each changed image, the first matching PhotoItem gets a
                            // checkbox-only payload, so its bind skips reloading the thumbnail.
                            // The header of each group that holds the image is also refreshed.
                            for (AdapterItem item : adapter.items) {
                                if (item instanceof SimilarPhotosAdapter.PhotoItem
                                        && ((SimilarPhotosAdapter.PhotoItem) item).image.equals(image)) {
                                    adapter.notifyItemChanged(adapter.items.indexOf(item), "NOTIFY_ONLY_CHECK_BOX");
                                    adapter.notifyImageChanged(image);
                                    break;
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onAllSelectionChanged(boolean b) {
                updateDeleteButton(PhotoManager.getInstance().duplicateSelection.getTotalSize());
                totalSizeText.setText(new FileSize(PhotoManager.getInstance().duplicateSelection.getTotalSize()).display);
                // Starts at 1 to skip the ad item at position 0, and refreshes every header and
                // photo with the checkbox payload.
                adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "NOTIFY_ONLY_CHECK_BOX");
            }
        };
        PhotoManager.getInstance().addChangeListener(photoChangeListener);
        PhotoManager.getInstance().duplicateSelectionListeners.add(selectionListener);

        // The selection is reset to every non-representative image. The switch is checked before
        // its listener is attached, so checking it does not trigger the listener's
        // clear-and-refill.
        PhotoManager.getInstance().duplicateSelection.clearSelection();
        PhotoManager.getInstance().duplicateSelection.replaceSelection(adapter.getDuplicateImages());
        bestPhotoSwitch.setChecked(true);

        bestPhotoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Either way, queued checks are dropped. On refills the selection with the
                // non-representative images; off empties it.
                if (isChecked) {
                    adapter.clearChecked();
                    PhotoManager.getInstance().duplicateSelection.replaceSelection(adapter.getDuplicateImages());
                } else {
                    adapter.clearChecked();
                    PhotoManager.getInstance().duplicateSelection.clearSelection();
                }
            }
        });
    }

    private void reloadAd() {
        adView.switchAdInitiative();
    }

    @Override
    public void onDestroy() {
        // PhotoManager is a shared instance that outlives this activity. Both listeners are removed
        // here so nothing calls into this activity's views after it is destroyed.
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        PhotoManager.getInstance().changeListeners.remove(photoChangeListener);
        PhotoManager.getInstance().duplicateSelectionListeners.remove(selectionListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateDeleteButton(long totalSize) {
        // Enabled only for a positive size; in that case the text includes the formatted FileSize
        // of the selection.
        deleteButton.setEnabled(totalSize > 0);
        if (totalSize > 0) {
            deleteButton.setText(getResources().getString(R.string.photo_manager_delete_selected_photos,
                    new FileSize(totalSize).display));
        } else {
            deleteButton.setText(getResources().getString(R.string.photo_manager_delete_selected_photos_empty));
        }
    }

    // Shows the empty layout when no photo items are left in the list
    private void updateEmptyLayout() {
        // Only PhotoItems count, so the ad or leftover headers alone still show the empty layout.
        // INVISIBLE keeps the hidden view's space in the layout.
        boolean isEmpty = true;
        for (AdapterItem item : adapter.items) {
            if (item instanceof SimilarPhotosAdapter.PhotoItem) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
