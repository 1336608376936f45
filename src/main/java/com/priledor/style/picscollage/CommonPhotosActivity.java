/*
 * Runs a shared screen that lists photos in a three-column grid, lets the user select them, and
 * deletes the selection after a confirmation. Subclasses supply the adapter, the selection model,
 * the texts, the total size and a source string. The selection model calls back through the
 * listener methods here: after a deletion the matching rows and emptied group headers are dropped
 * and the sizes are refreshed, and after a selection change the check boxes and the delete button
 * are redrawn. A data observer on the adapter switches between the content and empty layouts after
 * each change.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.AppCompatDialog;

import android.support.v7.app.AlertDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.view.CustomCheckBox;

import java.util.Set;

public abstract class CommonPhotosActivity extends SessionTrackingActivity implements PhotoActionListener, SelectionListener {
    static {
        // Runs once when the class loads, before any instance calls setContentView, so AppCompat
        // can inflate vector drawables referenced from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created by the subclass in onCreate. Its items list holds the grid rows and its images list
     * holds the photos that can be selected, and the listener methods below edit both by hand.
     */
    protected ImageGroupAdapter adapter;
    protected TextView totalSizeText;
    private View contentLayout;
    private View emptyLayout;
    protected ExpressAdView2 adView;

    private TextView deleteButton;
    protected CustomCheckBox selectAllCheckBox;

    /**
     * Called once in onCreate, after the grid's layout manager is set and before the adapter is
     * attached.
     */
    protected abstract ImageGroupAdapter createAdapter(RecyclerView recyclerView);

    protected abstract String getEmptyMessage();

    protected abstract String getToolbarTitle();

    /**
     * Called on every selection, size and delete step, so it is expected to return the same model
     * each time.
     */
    protected abstract ImageSelectionModel getSelectionManager();

    protected abstract long getTotalSize();

    protected abstract String getSource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppResources3.StyleRes.AppTheme_PhotoManager);
        setContentView(AppResources3.LayoutRes.activity_common_photos);

        contentLayout = findViewById(AppResources3.ViewIds.common_photos_content_layout);
        emptyLayout = findViewById(AppResources3.ViewIds.common_photos_empty_layout);
        // The empty-state text is set once here, and the observer below only toggles which layout
        // is visible.
        TextView photoManagerEmptyMsg = (TextView) emptyLayout.findViewById(AppResources3.ViewIds.photo_manager_no_photo_text);
        photoManagerEmptyMsg.setText(getEmptyMessage());

        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), AppResources3.DrawableRes.ic_arrow_back_black, null));

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getToolbarTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectAllCheckBox = (CustomCheckBox) findViewById(AppResources3.ViewIds.common_photos_select_all_check_box);

        // Checking always selects every image. Unchecking clears the selection only when every
        // image was selected, so when one image is deselected and onImagesSelectionChanged
        // unchecks this box, the rest of the selection is kept.
        selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked || getSelectionManager().getSelectedCount() == adapter.getImages().size()) {
                onSelectAllChanged(buttonView, isChecked);
            }
        });

        // The same placement string is logged and then passed to the ad view.
        AdEventLogger.logChance("express_ad_clean_photo_top_content");
        adView = new ExpressAdView(this, "express_ad_clean_photo_top_content");

        adView.setSwitchListener(null);
        // The layout and view ids below are handed to the ad view as its custom layout.
        AdStatistics adStatistics = new AdStatistics(AppResources3.LayoutRes.express_ad_photo_manager_layout);
        adStatistics.loads = AppResources3.ViewIds.action;
        adStatistics.shows = AppResources3.ViewIds.choice;
        adStatistics.failures = AppResources3.ViewIds.subtitle;
        adStatistics.closes = AppResources3.ViewIds.icon;
        adStatistics.errors = AppResources3.ViewIds.primary;
        adStatistics.clicks = AppResources3.ViewIds.title;
        adView.setCustomLayout(adStatistics);
        // Posted so the ad loads after the view has been queued on the UI thread instead of during
        // onCreate.
        adView.post(() -> loadAd());

        RecyclerView recyclerView = (RecyclerView) findViewById(AppResources3.ViewIds.common_photos_recycler_view);
        // Three photo columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = createAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(SpacingConstants.itemSpacing));

        // Every callback repeats the same test: the grid counts as empty when items holds no
        // ImageItem, even if group headers remain. INVISIBLE rather than GONE keeps each layout's
        // space reserved while it is hidden.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                boolean isRecyclerEmpty = true;
                for (AdapterItem item : adapter.items) {
                    if (item instanceof ImageGroupAdapter.ImageItem) {
                        isRecyclerEmpty = false;
                        break;
                    }
                }
                if (isRecyclerEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                boolean isRecyclerEmpty = true;
                for (AdapterItem item : adapter.items) {
                    if (item instanceof ImageGroupAdapter.ImageItem) {
                        isRecyclerEmpty = false;
                        break;
                    }
                }
                if (isRecyclerEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                boolean isRecyclerEmpty = true;
                for (AdapterItem item : adapter.items) {
                    if (item instanceof ImageGroupAdapter.ImageItem) {
                        isRecyclerEmpty = false;
                        break;
                    }
                }
                if (isRecyclerEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                boolean isRecyclerEmpty = true;
                for (AdapterItem item : adapter.items) {
                    if (item instanceof ImageGroupAdapter.ImageItem) {
                        isRecyclerEmpty = false;
                        break;
                    }
                }
                if (isRecyclerEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                boolean isRecyclerEmpty = true;
                for (AdapterItem item : adapter.items) {
                    if (item instanceof ImageGroupAdapter.ImageItem) {
                        isRecyclerEmpty = false;
                        break;
                    }
                }
                if (isRecyclerEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                boolean isRecyclerEmpty = true;
                for (AdapterItem item : adapter.items) {
                    if (item instanceof ImageGroupAdapter.ImageItem) {
                        isRecyclerEmpty = false;
                        break;
                    }
                }
                if (isRecyclerEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        deleteButton = (TextView) findViewById(AppResources3.ViewIds.common_photos_delete_button);

        totalSizeText = (TextView) findViewById(AppResources3.ViewIds.toolbar_total_size_tv);
        // The shown total comes from the subclass and is refreshed after each deletion in
        // onImagesAction.
        totalSizeText.setText(new FileSize(getTotalSize()).display);

        // Sets the button's enabled state and label from the current selection before any click is
        // possible.
        updateDeleteButton(getSelectionManager().getTotalSize());

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The first dialog only asks for confirmation; deletion starts from its positive
                // button.
                AppCompatDialog dialog = new AlertDialog.Builder(CommonPhotosActivity.this)
                        .setMessage(AppResources3.StringRes.photo_manager_delete_dialog_message)
                        .setPositiveButton(AppResources3.StringRes.photo_manager_delete_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                // Not cancelable: the progress dialog is dismissed only from
                                // onComplete, so it stays up until the deletion reports back.
                                AppCompatDialog progressDialog = new ProgressDialog(view.getContext());
                                progressDialog.setCancelable(false);
                                DialogManager.show(progressDialog);
                                // The model does the deletion and reports back through onComplete;
                                // the rows themselves are removed in onImagesAction.
                                getSelectionManager().onSelectionAction(new PhotoManager.DeleteCallback() {
                                    @Override
                                    public void onComplete() {
                                        DialogManager.dismiss(progressDialog);
                                    }
                                }, getSource());
                            }
                        })
                        .setNegativeButton(AppResources3.StringRes.photo_manager_delete_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                DialogManager.show(dialog);
            }
        });

        // Called after every view field and the adapter are assigned, because the listener methods
        // below use them.
        getSelectionManager().clearSelection();
    }

    /**
     * Select all replaces the selection with the adapter's image list instead of adding to it, so
     * nothing outside the grid stays selected.
     */
    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            getSelectionManager().replaceSelection(adapter.getImages());
        } else {
            getSelectionManager().clearSelection();
        }
    }

    private void loadAd() {
        adView.switchAdInitiative();
    }

    // PhotoActionListener implements
    @Override
    public void onImageAction(final ImageInfo image, final int viewType, final int adapterPosition) {
        // Appends to both lists, so the new photo becomes selectable and gets a row at the end of
        // the grid.
        adapter.images.add(image);
        adapter.items.add(adapter.new ImageItem(image));
        // The new row's index is size minus one after the add; the insert notice also makes the
        // observer show the content layout.
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }

    // SelectionListener implements
    @SuppressWarnings("unused")
    @Override
    public void onImagesAction(final Set<ImageInfo> actionedImages, final String source) {
        // The sizes are read again from the subclass and the model, which have already processed
        // the deletion.
        totalSizeText.setText(new FileSize(getTotalSize()).display);
        updateDeleteButton(getSelectionManager().getTotalSize());
        // A deletion always ends select-all. The box's listener only clears the selection when
        // every image is selected.
        selectAllCheckBox.setChecked(false);

        // Walks the rows by index because rows are removed in place; null rows are skipped.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i) == null) {
                continue;
            }
            if (adapter.items.get(i) instanceof ImageGroupAdapter.ImageItem) {
                if (actionedImages.contains(((ImageGroupAdapter.ImageItem) adapter.items.get(i)).image)) {
                    adapter.items.remove(i);
                    adapter.notifyItemRemoved(i);
                    // Stepping back re-reads the same index, which now holds the next row. With
                    // rows [header, A, B] and A deleted, B moves to index 1 and is checked on the
                    // next pass.
                    i--;
                }
            } else if (adapter.items.get(i) instanceof ImageGroupAdapter.GroupHeaderItem) {
                ImageGroupAdapter.GroupHeaderItem currentItem = (ImageGroupAdapter.GroupHeaderItem) adapter.items.get(i);
                // A header is dropped when all of its group's images were deleted. Otherwise its
                // group is shrunk and the header rebinds to show the smaller group.
                if (actionedImages.containsAll(currentItem.group.getImages())) {
                    adapter.items.remove(i);
                    adapter.notifyItemRemoved(i);
                    i--;
                } else {
                    currentItem.group.removeImages(actionedImages);
                    adapter.notifyItemChanged(i);
                }
            }
        }

        // Done last so the select-all count matches the rows that are left.
        adapter.images.removeAll(actionedImages);
    }

    @SuppressWarnings("unused")
    @Override
    public void onImagesSelectionChanged(final Set<ImageInfo> selectedImages, boolean isSelectAll) {
        // The delete button label follows the selected total, as in updateDeleteButton.
        updateDeleteButton(getSelectionManager().getTotalSize());

        // For each image in the set, the first row with an equal image is found by a linear scan,
        // then rebound with a payload so only its check box changes.
        for (ImageInfo image : selectedImages) {
            for (AdapterItem item : adapter.items) {
                if (item instanceof ImageGroupAdapter.ImageItem && ((ImageGroupAdapter.ImageItem) item).image.equals(image)) {
                    adapter.notifyItemChanged(adapter.items.indexOf(item), "NOTIFY_ONLY_CHECK_BOX");
                    adapter.refreshImage(image);
                    break;
                }
            }
        }

        // Checked only when the model reports select-all and the counts agree. With 10 images and
        // 10 selected it is checked; with 9 selected it is not, and the box's listener leaves the
        // selection alone.
        selectAllCheckBox.setChecked(isSelectAll && adapter.getImages().size() == getSelectionManager().getSelectedCount());
    }

    @Override
    public void onAllSelectionChanged(final boolean isSelectedAll) {
        updateDeleteButton(getSelectionManager().getTotalSize());
        selectAllCheckBox.setChecked(isSelectedAll);
        // Rebinds every row, headers included, with the check-box-only payload.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "NOTIFY_ONLY_CHECK_BOX");
    }


    @SuppressWarnings("unused")
    @Override
    public void onRefresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed only if it was created.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A total of zero or less disables the button and shows the empty label. Any positive total
     * enables it and formats the size into the label, for example a total of 2048 bytes as
     * whatever FileSize displays for that value.
     */
    private void updateDeleteButton(long totalSelectedSize) {
        deleteButton.setEnabled(totalSelectedSize > 0);
        if (totalSelectedSize > 0) {
            deleteButton.setText(getResources().getString(
                    AppResources3.StringRes.photo_manager_delete_selected_photos,
                    new FileSize(totalSelectedSize).display)
            );
        } else {
            deleteButton.setText(getResources().getString(
                    AppResources3.StringRes.photo_manager_delete_selected_photos_empty
            ));
        }
    }

}
