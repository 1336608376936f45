/*
 * Shows one album's media as a four-column grid and turns taps, long presses and drags into
 * actions on the host PhotoAlbumActivity. The fragment reads the album id and an optional url list
 * from its arguments, builds or reuses one GalleryAdapter, and keeps it in step with AlbumManager
 * change events between onViewCreated and onDestroyView. A tap either picks photos for a collage
 * (at most nine, held in the activity's selectedPhotos list), opens an editor, a picker result or
 * a preview depending on the activity's intent and mode, or, while selecting, only refreshes the
 * cell. A long press enters selection mode and hands the drag to DragSelectTouchListener, whose
 * ranges come back through selectRange. Selection state lives in adapter.items and is reported to
 * the base class listener, and GridSpacingDecoration spaces cells from the same dimension used for
 * itemWidth.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridFragment2 extends BasePickerFragment implements ItemClickListener, ItemLongClickListener, AlbumManager.AlbumsChangedListener {
    /**
     * Read in a static initializer, so AppContext must already hold a context when this class is
     * first loaded.
     */
    private static final int gridGap = (int) AppContext.getContext().getResources().getDimension(R.dimen.bq);
    /**
     * Width of one of four columns once the three gaps between them are taken out; for example a
     * 1080 px screen with a 12 px gap gives (1080 - 36) / 4 = 261.
     */
    public static final int itemWidth = (DisplayUtils2.screenWidth - gridGap * 3) / 4;
    /**
     * Set only when the attaching context implements RefreshableCallback; otherwise it stays null.
     */
    protected RefreshableCallback callbacks;
    private String albumId;
    private GridLayoutManager gridLayoutManager;
    protected GalleryAdapter adapter;
    private DragSelectTouchListener touchListener;
    protected boolean selecting;
    protected RecyclerView recyclerView;
    /**
     * Starts as an empty list and is replaced by the "urls" argument when present; initViews hands
     * it to the adapter as its dates.
     */
    protected ArrayList<String> urls = new ArrayList<>();
    /**
     * Told onProgress(0) when a long press starts selection and onProgress(1) whenever selection
     * mode is left.
     */
    private ProgressListener selectionListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are required here: a fragment created without a Bundle fails on this call.
        this.albumId = this.getArguments().getString("album_id");
        // Selection starts on when the base class's selectPhotosMode is set, so in that mode taps
        // toggle selection from the outset.
        this.selecting = this.selectPhotosMode;
        if(this.getArguments().containsKey("urls")){
            this.urls = this.getArguments().getStringArrayList("urls");
        }
        if (context instanceof ProgressListener) {
            this.selectionListener = (ProgressListener) context;
        }
        if (context instanceof RefreshableCallback) {
            this.callbacks = (RefreshableCallback) context;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is undone in onDestroyView, so change events reach this fragment only while
        // it has a view.
        AlbumManager.getInstance().addListener(this);
        this.getArguments().getInt("intent_extra_show_third_app_album_guide", 0);
    }

    @Override
    public void onAlbumsChanged(List<String> albumIds) {
        // Events for other albums are ignored; only a list naming this fragment's album causes the
        // adapter to re-lay out and redraw everything.
        if (adapter != null && albumIds.contains(getAlbumId())) {
            adapter.resetLayout();
            adapter.notifyDataSetChanged();
        }
    }

    protected String getAlbumId() {
        return albumId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.e_, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlbumManager.getInstance().removeListener(this);
        if (adapter != null) {
            // The adapter outlives the view (it is reused by initViews), so its layout state is
            // reset here to be rebuilt for the next view.
            adapter.resetLayout();
        }
    }

    protected void initViews(View rootView) {
        // Called from onCreateView on every view creation, so each new RecyclerView gets its own
        // layout manager, decoration and touch listener.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.avy);

        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // Items such as section headers can span several of the four columns; the lookup reads the
        // adapter at layout time, so the adapter must exist before the first layout pass.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // The span each position takes comes from the adapter's delegates, looked up by
                // the item at that position.
                return adapter.delegates.getSpanSize(adapter.items.getItem(position));
            }
        });
        // The adapter is built once per fragment instance and kept across view recreation, so its
        // modes and listeners are set only here.
        if (adapter == null) {
            adapter = new GalleryAdapter(collagePhotosMode);
            adapter.setHasStableIds(true);
            adapter.setSelectMode(selectPhotosMode);
            adapter.selectionLocked = selectOnePhotoMode;
            adapter.itemClickListener = this;
            adapter.itemLongClickListener = this;
        }
        // Casting assumes the host is a PhotoAlbumActivity; the activity's selectedPhotos list is
        // shared with the adapter so collage picks show in both.
        adapter.setFolder(getAlbumId(), ((PhotoAlbumActivity) getActivity()).selectedPhotos);
        GalleryAdapter galleryAdapter=adapter;
        ArrayList<String> dates=urls;
        // The urls field may have been replaced by a null argument value, in which case the
        // adapter keeps whatever dates it had.
        if(dates!=null){
            galleryAdapter.dates=dates;
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // No item animator, so the frequent per-item change notifications during drag selection
        // redraw without animation.
        recyclerView.setItemAnimator(null);
        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        // The drag listener reports the first and last touched positions plus whether the drag is
        // selecting or deselecting.
        touchListener.selectListener = (first, last, start) -> AlbumGridFragment2.this.selectRange(first, last, start);
    }

    /**
     * Applies a drag range to the selection; only media items are touched, so headers inside the
     * range are skipped. For example a select drag over 2..5 selects the media among positions 2
     * to 5 and redraws four positions.
     */
    private void selectRange(int start, int end, boolean selected) {
        GalleryAdapter adapter = this.adapter;
        // A range that starts below zero or runs past the list is not applied, though listeners
        // are still told about the current selection.
        if (start >= 0 && end < adapter.items.items.size()) {
            if (selected) {
                for (int i = start; i <= end; i++) {
                    MediaItem item = adapter.getItem(i);
                    if (item.isMedia()) {
                        adapter.items.select(item);
                    }
                }
            } else {
                for (int i = start; i <= end; i++) {
                    MediaItem item = adapter.getItem(i);
                    if (item.isMedia()) {
                        adapter.items.deselect(item);
                        // Once the selection becomes empty the method reports and returns at once,
                        // without redrawing the range.
                        if (adapter.items.selected.size() <= 0) {
                            this.notifySelectionChanged();
                            return;
                        }
                    }
                }
            }
            // The count is inclusive of both ends: start 2, end 5 gives 4 items.
            adapter.notifyItemRangeChanged(start, end - start + 1);
        }
        this.notifySelectionChanged();
    }

    @Override
    public final void onItemClick(View view, int position) {
        // While selecting, this method does not change the selection itself; it only redraws the
        // tapped cell and reports the adapter's current selection.
        if (this.selecting) {
            this.adapter.notifyItemChanged(position);
            this.notifySelectionChanged();
        } else {
            //collage只能选9个
            if (collagePhotosMode) {
                MediaItem mediaItem = adapter.getItem(position);
                // Collage picking accepts photos only; tapping a video or a non-media cell does
                // nothing.
                if(mediaItem.isMedia() && !mediaItem.data.isVideo){
                    PhotoAlbumActivity editor = (PhotoAlbumActivity) getActivity();
                    List<MediaItem> selectedPhotos = editor.selectedPhotos;
                    if (!selectedPhotos.contains(mediaItem)) {
                        // The cap of nine is checked only for new picks, so an already picked
                        // photo can still be removed when the list is full.
                        if (selectedPhotos.size() >= 9) {
                            mediaItem.hidden = false;//图片不添加进去
                            String toastText = AppContext.getContext().getString(R.string.pc, 9);
                            Toast.makeText(AppContext.getContext(), toastText, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // hidden marks the cell as picked; it is set before the redraw so the cell
                        // shows the mark.
                        mediaItem.hidden = true; //图片添加进去 加个圈圈
                        adapter.notifyItemChanged(position);
                        editor.selectedPhotos.add(mediaItem);
                        if (editor.photoAdapter != null) {
                            // The new photo is the last entry, so the strip below is told of an
                            // insert at size - 1 and scrolled to show it.
                            editor.photoAdapter.notifyItemInserted(editor.selectedPhotos.size() - 1);
                            ((LinearLayoutManager) editor.photoRecycler.getLayoutManager()).scrollToPositionWithOffset(editor.selectedPhotos.size() - 1, 0);
                        }
                        editor.updateCount();
                    } else {
                        mediaItem.hidden = false;//已经添加了图片就去除
                        adapter.notifyItemChanged(position);
                        // The index is found first so the strip can be told which position was
                        // removed.
                        for (int i = 0; i < editor.selectedPhotos.size(); ++i) {
                            if (editor.selectedPhotos.get(i).equals(mediaItem)) {
                                editor.selectedPhotos.remove(mediaItem);
                                editor.updateCount();
                                if (editor.photoAdapter != null) {
                                    editor.photoAdapter.notifyItemRemoved(i);
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                MediaItem mediaItem = this.adapter.getItem(position);
                if (mediaItem.isMedia() || mediaItem.isUrl()) {
                    // The item's count is passed on as the "index" extra for the next screen.
                    int index = mediaItem.count;
                    Activity activity = getActivity();
                    String album = getAlbumId();
                    // A tap arriving while the activity is gone or finishing is dropped so nothing
                    // is started from a dead activity.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    PhotoAlbumActivity editor = (PhotoAlbumActivity) activity;
                    // Picking for the challenge flow accepts only unencrypted photos; videos and
                    // non-media items get a toast instead.
                    if (editor.getIntent().getBooleanExtra("select_photo_for_ins", false)) {
                        if (mediaItem.data == null || !mediaItem.isMedia() || mediaItem.data.isEncrypted) {
                            ToastUtil.showToast("Not A Valid Photo!");
                        } else if (mediaItem.data.isVideo) {
                            Analytics.logEvent("Challenge_Ins_album_click", "from", "video");
                            ToastUtil.showToast("Not A Valid Photo!");
                        } else {
                            Analytics.logEvent("Challenge_Ins_album_click", "from", "photo");
                            Intent intent = new Intent(editor, ChallengeInsActivity.class);
                            intent.putExtra("EXTRA_PHOTO_URI", mediaItem.data.getUri());
                            editor.startActivity(intent);
                            Analytics.logEvent("Challenge_Ins_photo_page_show", "from", "choose");
                        }
                    } else if (editor.mode == 1) {
                        if (mediaItem.data != null) {
                            // Videos and files whose extension equals ".gif" cannot be edited, so
                            // a centered toast is shown and nothing is started.
                            if(mediaItem.data.isVideo || TextUtils.equals(".gif",mediaItem.data.extension)  ) {
                                Toast toast = Toast.makeText(editor, R.string.wp, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                        }
                        Intent intent = new Intent();
                        // For pick and get-content requests the result carries the photo as intent
                        // data with read and write grants, or a remote url; other requests carry
                        // the index, album and item instead.
                        if(TextUtils.equals(editor.getIntent().getAction(), Intent.ACTION_PICK)||TextUtils.equals(editor.getIntent().getAction(), Intent.ACTION_GET_CONTENT)){
                            if (mediaItem.data != null && mediaItem.isMedia()) {
                                intent.setData(mediaItem.data.getUri());
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                if (mediaItem.data.isEncrypted) {
                                    intent.putExtra("intent_extra_photo_entry", mediaItem.data);
                                }
                            } else if (mediaItem.isUrl()) {
                                intent.putExtra("key_remote_photo_url", mediaItem.url);
                            }
                        }else{
                            intent.putExtra("index", index);
                            intent.putExtra("album", album);
                            intent.putExtra("key_current_selected_photo",mediaItem);
                        }

                        // When the caller only wants a result, the intent built above is returned
                        // and the activity closes; nothing below runs.
                        if (editor.returnDataOnSelect) {
                            editor.setResult(Activity.RESULT_OK, intent);
                            editor.finish();
                            return;
                        }
                        // The same intent is reused and pointed at the crop or edit screen, so its
                        // earlier extras travel along.
                        if (editor.isFingerCropTarget()) {
                            intent.setClass(editor, PhotoCropActivity.class);
                        } else {
                            intent.setClass(editor, PhotoEditActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                        if (editor.getIntent().hasExtra("intent_extra_entry_type")) {
                            intent.putExtra("intent_extra_entry_type", editor.getIntent().getSerializableExtra("intent_extra_entry_type"));
                        }
                        if (mediaItem.data != null) {
                            intent.putExtra("intent_extra_photo_entry", mediaItem.data);
                            intent.putExtra("intent_extra_photo_album_id", mediaItem.data.albumId);
                        } else if (mediaItem.url != null) {
                            intent.putExtra("key_remote_photo_url", mediaItem.url);
                        }
                        // A store item decides which editor panel opens: a FilterInfo opens
                        // filters and a StickerGroup opens stickers. Without one, the edit tab
                        // number picks the panel.
                        if (editor.getIntent().hasExtra("apply_store_item")) {
                            Parcelable item = editor.getIntent().getParcelableExtra("apply_store_item");
                            intent.putExtra("apply_store_item", item);
                            if (item instanceof FilterInfo) {
                                intent.putExtra("controller_name", "MENU_FILTER");
                            }
                            if (item instanceof StickerGroup) {
                                intent.putExtra("controller_name", "MENU_STICKER");
                            }
                        } else {
                            // The tab defaults to 0, so an intent without the extra opens the
                            // filter panel; numbers with no case add no controller name.
                            switch (editor.getIntent().getIntExtra("intent_extra_edit_tab", 0)) {
                                case 0: {
                                    intent.putExtra("controller_name", "MENU_FILTER");
                                    break;
                                }
                                case 1: {
                                    intent.putExtra("controller_name", "MENU_BEAUTY");
                                    break;
                                }
                                case 7: {
                                    intent.putExtra("controller_name", "MENU_ADJUST");
                                    break;
                                }
                                case 15: {
                                    intent.putExtra("controller_name", "MENU_WHITE");
                                    break;
                                }
                                case 8: {
                                    intent.putExtra("controller_name", "MENU_FACE_LIFT");
                                    break;
                                }
                                case 3: {
                                    intent.putExtra("controller_name", "MENU_FEMALE_ABS");
                                    break;
                                }
                                case 2: {
                                    intent.putExtra("controller_name", "MENU_MALE_ABS");
                                    break;
                                }
                                case 13: {
                                    intent.putExtra("controller_name", "MENU_SWELL");
                                    break;
                                }
                                case 12: {
                                    intent.putExtra("controller_name", "MENU_SLIM");
                                    break;
                                }
                                case 10: {
                                    intent.putExtra("controller_name", "MENU_LIPSTICK");
                                    break;
                                }
                                case 11: {
                                    intent.putExtra("controller_name", "MENU_FRECKLE_REMOVING");
                                    break;
                                }
                                case 9: {
                                    intent.putExtra("controller_name", "MENU_BODY");
                                    break;
                                }
                                case 5: {
                                    intent.putExtra("controller_name", "MENU_CONTACTS");
                                    break;
                                }
                                case 4: {
                                    intent.putExtra("controller_name", "MENU_HAIR_COLOR");
                                    break;
                                }
                                case 6: {
                                    intent.putExtra("controller_name", "MENU_STICKER");
                                    break;
                                }
                                case 14: {
                                    intent.putExtra("controller_name", "MENU_SMOOTH");
                                    break;
                                }
                            }
                        }
                        editor.startActivity(intent);
                        // After applying a store item this activity closes, so back from the
                        // editor does not return to the album.
                        if (editor.getIntent().hasExtra("apply_store_item")) {
                            editor.finish();
                        }
                    } else {
                        // Outside mode 1 a tap opens the preview at this item's index in this
                        // album.
                        Intent intent = new Intent(editor, SinglePhotoActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("album", album);
                        intent.putExtra("intent_extra_edit_photo_from_key", "intent_extra_edit_photo_from_gallery");
                        editor.startActivity(intent);
                        Analytics.logEvent("photo_preview_click", "photo_preview_click_entry", "albumlist");
                    }
                }
            }

        }
    }

    @Override
    public final void onItemLongClick(View view, int position) {

        // Single-photo and collage modes never enter multi-selection on long press.
        if (!selectOnePhotoMode && !collagePhotosMode) {
            if (selectionListener != null) {
                selectionListener.onProgress(0);
            }
            enterSelectionMode();
            // Starting the drag at the pressed position lets the finger select a range without
            // lifting.
            this.touchListener.start(position);
        }
    }

    @Override
    public boolean onBackPressed() {
        // In select-photos mode back clears the selection and is consumed only if clearSelection
        // reports so; otherwise back leaves selection mode when active and is always consumed
        // then.
        if (selectPhotosMode) {
            return finishSelection();
        } else if (selecting) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public final boolean updateVisibility() {
        // Entering twice would reset the adapter and notify again, so this only enters when not
        // already selecting.
        if (!selecting) {
            enterSelectionMode();
        }
        return true;
    }

    @Override
    public final void onHide() {
        List<MediaItem> selectedPhotos = (this.adapter.items.selected != null) ? this.adapter.items.selected : null;
        // With nothing selected no event is logged and no photos are encrypted.
        if (selectedPhotos == null || selectedPhotos.isEmpty()) return;
        Analytics.logEvent("transfer_to_privateAlbum", "from", "album_multi_entry");
        // The callback finishes selection without looking at whether the operation was canceled or
        // complete.
        PhotoLockUtils.encryptPhotos(this.getActivity(), selectedPhotos, (canceled, complete) -> this.finishSelection());
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen drops selection mode so it does not persist into the next visit.
        if (this.selecting) this.exitSelectMode();
    }

    @Override
    public void onShow() {
        // Each selected item's underlying data is collected and passed to AlbumManager for
        // deletion.
        List<AlbumManager.MediaItem> deletedPhotos = new ArrayList<AlbumManager.MediaItem>(this.adapter.items.selected.size());
        for (MediaItem mediaItem : this.adapter.items.selected) {
            deletedPhotos.add(mediaItem.data);
        }

        AlbumManager.getInstance().deletePhotos(deletedPhotos);

    }

    @Override
    public final void becomeVisible() {
        this.finishSelection();
    }

    protected final boolean finishSelection() {
        // The selection is cleared whether or not selection mode is active, and the return value
        // comes from clearSelection alone.
        boolean cleared = this.adapter.clearSelection();
        if (this.selecting) exitSelectMode();
        return cleared;
    }

    /**
     * selecting is set last, after the adapter redraw and the report of the current (possibly
     * empty) selection.
     */
    private void enterSelectionMode() {
        this.adapter.setSelectMode(true);
        this.adapter.notifyDataSetChanged();
        this.notifySelectionChanged();
        this.selecting = true;
    }

    protected final void exitSelectMode() {
        // In select-photos mode the grid stays in selection mode and only deselects everything;
        // otherwise the mode is turned off and listeners get null.
        if (!selectPhotosMode) {
            this.adapter.setSelectMode(false);
            this.adapter.notifyDataSetChanged();
            this.notifySelectionCleared();
            this.selecting = false;
        } else {
            this.adapter.items.deselectAll();
            adapter.notifyDataSetChanged();
            notifySelectionChanged();
        }
        if (selectionListener != null) {
            selectionListener.onProgress(1);
        }

    }

    private void notifySelectionChanged() {
        // Passes the adapter's own selected list rather than a copy, so the listener sees later
        // changes to it.
        if (this.listener != null)
            this.listener.notifySelected(this.adapter.items.selected);
    }

    private void notifySelectionCleared() {
        // null here means selection mode ended, as opposed to an empty selection list.
        if (this.listener != null) this.listener.notifySelected(null);
    }

    /**
     * Removes one item from the selection from outside the grid; nothing happens if there is no
     * adapter or the item is not selected.
     */
    @Override
    public final void setOptions(MediaItem item) {
        if (this.adapter == null || !this.adapter.items.selected.contains(item)) return;
        GalleryAdapter.ItemList items = this.adapter.items;
        int itemIndex = -1;
        for (int i = 0; i < items.items.size(); i++) {
            MediaItem curItem = items.items.get(i);
            if (curItem.equals(item)) {
                // Item found
                itemIndex = i;
                items.deselect(curItem);
                // Compensate for sections
                if (this.adapter.headerIndex >= 0 && itemIndex >= this.adapter.headerIndex)
                    ++itemIndex;
                break;
            }
        }
        if (itemIndex >= 0) adapter.notifyItemChanged(itemIndex);
    }

    /**
     * Gives every cell the same total horizontal inset so the four columns stay equal in width
     * while the gaps between them are gridGap wide.
     */
    final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        int doubleSpacing;

        public GridSpacingDecoration() {
            // gridGap / 4 is integer division before rounding, so a gap of 14 gives a spacing of
            // 3.
            this.spacing = Math.round(AlbumGridFragment2.gridGap / 4);
            this.doubleSpacing = this.spacing * 2;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            int spanSize = AlbumGridFragment2.this.gridLayoutManager.getSpanSizeLookup().getSpanSize(itemPosition);
            // 4 span count
            int spanIndex = AlbumGridFragment2.this.gridLayoutManager.getSpanSizeLookup().getSpanIndex(itemPosition, 4);
            // Rect(int left, int top, int right, int bottom)
            if (spanSize == 1) {
                // Left and right insets add up to 3 × spacing in every column, and a cell's right
                // plus its neighbour's left is 4 × spacing; the outer edges get 0. With spacing 3:
                // column 0 gets 0/9, column 1 gets 3/6, column 2 gets 6/3, column 3 gets 9/0.
                switch (spanIndex) {
                    case 0:
                        outRect.set(0, this.doubleSpacing, this.spacing * 3, this.doubleSpacing);
                        break;
                    case 1:
                        outRect.set(this.spacing, this.doubleSpacing, this.spacing * 2, this.doubleSpacing);
                        break;
                    case 2:
                        outRect.set(this.spacing * 2, this.doubleSpacing, this.spacing, this.doubleSpacing);
                        break;
                    case 3:
                        outRect.set(this.spacing * 3, this.doubleSpacing, 0, this.doubleSpacing);
                        break;
                    default:
                        super.getItemOffsets(outRect, view, parent, state);
                        break;
                }
            } else {
                // Cells spanning more than one column, such as headers, get no side insets and the
                // same vertical spacing as normal cells.
                outRect.set(0, this.doubleSpacing, 0, this.doubleSpacing);
            }
        }
    }
}
