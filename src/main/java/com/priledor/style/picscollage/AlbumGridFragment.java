/*
 * Shows albums in a three-column grid and lets the user either open one album with a tap or
 * long-press to start a drag multi-selection. Taps made outside selection mode go to the
 * AlbumChangeListener, which is the parent fragment or else the host. The selection set lives in
 * the adapter, and changes are pushed to the inherited listener through notifySelectionChanged.
 * The selectionMode field mirrors the adapter's mode: enterSelectionMode and exitSelectionMode
 * keep the two in step, and exitSelectionMode reports progress 1 to an optional ProgressListener.
 * While its view exists, the fragment is registered with AlbumManager so that album changes redraw
 * the grid.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public final class AlbumGridFragment extends BasePickerFragment implements ItemClickListener, ItemLongClickListener, AlbumManager.AlbumsChangedListener {

    private SelectableStickerAdapter adapter;

    private RecyclerView recyclerView;
    private DragSelectTouchListener touchListener;

    private boolean selectionMode;

    /**
     * Read from resources once, when the class loads, and used both as the grid spacing and in the
     * cell size below.
     */
    private static int itemSpacing = (int) AppContext.getContext().getResources().getDimension(R.dimen.bq);
    /**
     * Three cells share the screen width minus two gaps, using integer division; for example, a
     * width of 1080 and a spacing of 12 give (1080 - 24) / 3 = 352.
     */
    public static int itemSize = (ScreenUtils4.screenWidth - itemSpacing * 2) / 3;

    private AlbumChangeListener clickListener;
    private ProgressListener selectionListener;
    private RefreshableCallback cameraListener;

    /**
     * Position of the last album opened outside selection mode, so that onHiddenChanged can redraw
     * that cell.
     */
    private int selectedPosition;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A nested fragment must have a parent that implements AlbumChangeListener, and a
        // top-level one needs a host that does; otherwise attaching fails with a RuntimeException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof AlbumChangeListener) {
                clickListener = (AlbumChangeListener) getParentFragment();
            } else {
                throw new RuntimeException("No instance of listener.");
            }
        } else {
            if (context instanceof AlbumChangeListener) {
                clickListener = (AlbumChangeListener) getActivity();
            } else {
                throw new RuntimeException("No instance of listener.");
            }
        }
        // The progress and camera listeners are optional and are only taken from the host context,
        // so either can stay null.
        if (context instanceof ProgressListener) {
            selectionListener = (ProgressListener) context;
        }
        if (context instanceof RefreshableCallback) {
            cameraListener = (RefreshableCallback) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        clickListener = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the removal in onDestroyView, so the registration follows the view's
        // lifetime rather than the fragment's.
        AlbumManager.getInstance().addListener(this);
    }

    @Override
    public final void onAlbumsChanged(List<String> changedAlbumIds) {
        if (adapter != null) {
            // The changed ids are not mapped to positions, so every cell is rebound.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.e8, container, false);
        recyclerView = root.findViewById(R.id.bn);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        adapter = new SelectableStickerAdapter();
        adapter.clickListener = this;
        adapter.longClickListener = this;
        // Stable ids, together with the removed item animator, let cells be rebound in place
        // during frequent selection redraws without change animations.
        adapter.setHasStableIds(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(itemSpacing));
        recyclerView.setItemAnimator(null);

        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        // The drag listener reports inclusive position ranges together with a selected or
        // deselected flag, and updateSelection applies them.
        touchListener.selectListener = this::updateSelection;

        ImageView cameraButton = root.findViewById(R.id.bm);
        AlbumSettings.isAlbumPinningDisabled();
        cameraButton.setVisibility(View.GONE);

        // Background tint lists need API 21. Every state, including the empty default state that
        // matches anything, maps to the same color, so the tint does not change on press or focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(AppContext.getContext(), R.color.aa);
            int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_checked},
                new int[]{}
            };
            int[] colors = new int[]{
                color,
                color,
                color,
                color,
                color
            };
            ColorStateList stateList = new ColorStateList(states, colors);
            cameraButton.setBackgroundTintList(stateList);
        }
        cameraButton.setOnClickListener(this::onCameraClicked);
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AlbumManager.getInstance().removeListener(this);
    }

    /**
     * Applies an inclusive range; for example, begin 2 and end 4 touch three items and redraw them
     * with notifyItemRangeChanged(2, 3). A range outside the adapter's bounds changes nothing, but
     * the listener is still notified.
     */
    private void updateSelection(int begin, int end, boolean isSelected) {
        SelectableStickerAdapter adapter = this.adapter;
        if (begin >= 0 && end < adapter.getItemCount()) {
            if (!isSelected) {
                for (int i = begin; i <= end; i++) {
                    SelectableStickerAdapter.SelectionItem item = adapter.getItem(i);
                    adapter.selection.remove(item);
                    // leaving the last selected item ends the drag selection
                    if (adapter.selection.selectedItems.size() <= 0) {
                        // exitSelectionMode rebinds all cells and notifies the listener itself, so
                        // returning here skips the range redraw and the remaining positions.
                        exitSelectionMode();
                        return;
                    }
                }
            } else {
                for (int i = begin; i <= end; i++) {
                    SelectableStickerAdapter.SelectionItem item = adapter.getItem(i);
                    adapter.selection.add(item);
                }
            }
            adapter.notifyItemRangeChanged(begin, end - begin + 1);
        }
        notifySelectionChanged();
    }

    private void onCameraClicked(View view) {
        if (cameraListener != null) {
            Analytics.logEvent("album_camera_btn_clicked", "from", "albums");
            cameraListener.onRefresh();
        }
    }

    @Override
    public final void onItemClick(View view, int position) {
        // In selection mode, a tap that leaves nothing selected ends the mode; otherwise only the
        // tapped cell is redrawn and the current selection is reported.
        if (selectionMode) {
            if (adapter.selection.selectedItems.isEmpty()) {
                exitSelectionMode();
            } else {
                adapter.notifyItemChanged(position);
                notifySelectionChanged();
            }
        } else {
            // Outside selection mode, the position is remembered and the album at it is handed to
            // the click listener.
            selectedPosition = position;
            if (clickListener != null) {
                clickListener.onAlbumChanged(adapter.getItem(position));
            }
        }
    }

    @Override
    public final void onItemLongClick(View view, int position) {
        // Multi-selection is not offered while the inherited collage or single-photo flags are
        // set.
        if (collagePhotosMode || selectOnePhotoMode) {
            return;
        }
        enterSelectionMode();
        if (selectionListener != null) {
            selectionListener.onProgress(0);
        }
        // The drag gesture starts from the pressed cell, so that moving the finger extends the
        // range from there.
        touchListener.start(position);
    }

    private void enterSelectionMode() {
        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
        selectionMode = true;
    }

    private void exitSelectionMode() {
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
        selectionMode = false;
        if (selectionListener != null) {
            selectionListener.onProgress(1);
        }
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.notifySelected(adapter.selection.selectedItems);
        }
    }

    @Override
    public final void onHiddenChanged(boolean isUserVisible) {
        super.onHiddenChanged(isUserVisible);
        // Rebinds the last opened album cell so that it reflects current state when the fragment
        // is shown or hidden.
        adapter.notifyItemChanged(selectedPosition);
    }

    @Override
    public final boolean updateVisibility() {
        if (!selectionMode) {
            // Always reports the request as handled, whether selection mode was newly entered or
            // already active.
            enterSelectionMode();
        }
        return true;
    }

    @Override
    public final boolean onBackPressed() {
        // Back is consumed only to leave selection mode; otherwise it is left to the caller.
        if (selectionMode) {
            exitSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (selectionMode) {
            // Pausing drops selection mode, so the fragment never resumes mid-drag.
            exitSelectionMode();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onShow() {
        // Collects the name of each selected item and asks AlbumManager to refresh those albums.
        List<String> albumIds = new ArrayList<>();
        for (SelectableStickerAdapter.SelectionItem item : adapter.selection.selectedItems) {
            albumIds.add(item.name);
        }
        AlbumManager.getInstance().refreshAlbums(albumIds);
    }

    @Override
    public final void becomeVisible() {
        SelectableStickerAdapter adapter = this.adapter;
        if (adapter.selectionMode) {
            // The selection is cleared before exiting, so the listener notified inside
            // exitSelectionMode receives an empty list.
            adapter.selection.selectedItems.clear();
        }
        if (selectionMode) {
            exitSelectionMode();
        }
    }

}
