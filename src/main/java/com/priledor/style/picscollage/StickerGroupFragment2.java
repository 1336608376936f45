/*
 * One page of the sticker picker. It holds one sticker group, shows it in a five-column grid
 * through LiveStickerAdapter, and mirrors download events into the grid cells. onCreate rebuilds
 * the group from the arguments, onCreateView creates the adapter and registers the shared download
 * listener for each sticker, and onDestroyView removes that listener. Selection requests that
 * arrive before the adapter exists are stored in the arguments and applied in onResume. Most
 * download callbacks update only visible cells; onComplete scans the whole group.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.livesticker.LiveStickerGroup;

public class StickerGroupFragment2 extends Fragment {
    protected LiveStickerAdapter adapter;
    protected LiveStickerGroup group;
    protected LiveStickerStoreAdapter.OnLiveStickerSelectedListener stickerListener;
    protected RefreshListener detailCallback;
    protected RecyclerView recyclerView;
    protected int groupPosition;
    protected LinearLayoutManager layoutManager;

    public static StickerGroupFragment2 newInstance(LiveStickerGroup group, int defaultGroupPosition) {
        // Returns a LiveStickerPage whose group and starting position travel in the arguments
        // bundle.
        StickerGroupFragment2 fragment = new LiveStickerPage();
        Bundle args = new Bundle();
        args.putParcelable("live_sticker_group", group);
        args.putInt("group_position", defaultGroupPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        LiveStickerGroup parcelled = args.getParcelable("live_sticker_group");
        // The "my" group is rebuilt from LiveStickerManager rather than taken from the parcel, so
        // it reflects the current list.
        if ("my".equals(parcelled.name)) {
            group = LiveStickerManager.getInstance().buildMyGroup();
        } else {
            group = new LiveStickerGroup(parcelled.name);
            group.setStickers(parcelled.stickers);
        }
        // The parent fragment is used as selection listener and refresh callback only when it
        // implements those interfaces; otherwise both stay null and the adapter skips them.
        if(getParentFragment() instanceof LiveStickerStoreAdapter.OnLiveStickerSelectedListener) {
            stickerListener = (LiveStickerStoreAdapter.OnLiveStickerSelectedListener) getParentFragment();
        }
        if(getParentFragment() instanceof RefreshListener) {
            detailCallback = (RefreshListener) getParentFragment();
        }
        groupPosition = getArguments().getInt("group_position", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.ip, container, false);
        Resources resources = AppContext.getInstance().getResources();
        // Width of one cell: the screen minus the "on" margin on both sides, divided by five,
        // minus xs on each side of the cell. The page height is two and a half cells plus one "on"
        // and two xm. For example, with a 1080 px screen, on = 16, xs = 6 and xm = 10: (int)((1080
        // - 32) / 5 - 12) = 197, and the height is (int)(197 * 2.5 + 16 + 20) = 528.
        int maxWorkAreaWidth = (int)((resources.getDisplayMetrics().widthPixels -
                resources.getDimension(R.dimen.on) * 2) / 5 -
                resources.getDimension(R.dimen.xs) * 2);
        int height = (int)(maxWorkAreaWidth * 2.5f +
                resources.getDimension(R.dimen.on) +
                resources.getDimension(R.dimen.xm) * 2);
        itemView.getLayoutParams().height = height;
        recyclerView = itemView.findViewById(R.id.agz);
        layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveStickerAdapter(group.stickers, stickerListener, detailCallback, getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // One listener object is registered for every sticker's download, and onDestroyView
        // removes it with a single call.
        for (LiveSticker liveSticker : group.stickers) {
            DownloadManager.getInstance().addListener(DownloadHelper.createLiveStickerInfo(liveSticker.name), downloadListener);
        }
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LiveSticker selectedSticker = getArguments().getParcelable("live_sticker_selected");
        if(selectedSticker != null) {
            setSelectedSticker(selectedSticker);
            // Cleared after use, so a later resume does not apply the same selection again.
            getArguments().putParcelable("live_sticker_selected", null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            // The "my" group is rebuilt each time the page becomes visible, since other pages may
            // have added stickers through addToMyList.
            if (group != null && "my".equals(group.name)) {
                group = LiveStickerManager.getInstance().buildMyGroup();
                adapter.stickers = group.stickers;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        DownloadManager.getInstance().removeListener(downloadListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        stickerListener = null;
        detailCallback = null;
        super.onDetach();
    }

    public final void setSelectedSticker(LiveSticker sticker) {
        if(adapter != null) {
            if(sticker != null) {
                // Stickers that are available or already queued go to the adapter. Any other
                // sticker only has its download started, with no drawable or callback.
                if(sticker.isAvailable()
                        || DownloadHelper.isInDownloadQueue(DownloadHelper.createLiveStickerInfo(sticker.name))) {
                    adapter.selectSticker(sticker);
                } else {        // not downloaded, start the download

                    DownloadHelper.startDownload(getActivity(), DownloadHelper.createLiveStickerInfo(sticker.name),
                            null, null, "camera", false);
                }
            } else {
                adapter.selectSticker(sticker);
            }
        } else {
            // No adapter yet (the view is not created): the sticker is stored in the arguments for
            // onResume to apply.
            if(sticker != null) {
                getArguments().putParcelable("live_sticker_selected", sticker);
                Logger.debug("LiveStickerDetailFragment","setSelectedLiveSticker set liveSticker to parcelable");
            } else {
                Logger.debug("LiveStickerDetailFragment","setSelectedLiveSticker do nothing");
            }
        }
    }

    protected DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(final DownloadTask task) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            // Both find methods return a negative position when nothing is laid out, so no cell is
            // touched in that case.
            if(firstPos < 0 || firstPos > lastPos) {
                return;
            }
            // Only the visible range is searched. If the matching position has no bound holder,
            // the loop stops without changes, and the next bind reads the state through
            // getSelectionState instead.
            for(int i = firstPos; i <= lastPos; i ++) {
                if(!TextUtils.equals(group.stickers.get(i).name, task.getId())) {
                    continue;
                }
                if(recyclerView.findViewHolderForAdapterPosition(i) instanceof LiveStickerAdapter.StickerViewHolder) {
                    LiveStickerAdapter.StickerViewHolder viewHolder = (LiveStickerAdapter.StickerViewHolder)recyclerView.findViewHolderForAdapterPosition(i);
                    if(viewHolder.image.showNewMark) {
                        viewHolder.image.setShowNewMark(false);
                    }
                    // The same dimmed, in-progress look that the adapter uses for state 1.
                    viewHolder.image.setAlpha(0.5f);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.flagIcon.setVisibility(View.INVISIBLE);
                    viewHolder.downloadIcon.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    break;
                }
            }
        }

        @Override
        public void onProgress(final DownloadTask task, final float progress) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if(firstPos < 0 || firstPos > lastPos) {
                return;
            }
            for(int i = firstPos; i <= lastPos; i ++) {
                if(!TextUtils.equals(group.stickers.get(i).name, task.getId())) {
                    continue;
                }
                if(recyclerView.findViewHolderForAdapterPosition(i) instanceof LiveStickerAdapter.StickerViewHolder) {
                    LiveStickerAdapter.StickerViewHolder viewHolder = (LiveStickerAdapter.StickerViewHolder)recyclerView.findViewHolderForAdapterPosition(i);
                    if(viewHolder.image.showNewMark) {
                        viewHolder.image.setShowNewMark(false);
                    }
                    viewHolder.image.setAlpha(0.5f);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.flagIcon.setVisibility(View.INVISIBLE);
                    viewHolder.downloadIcon.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    break;
                }
            }
        }

        @Override
        public void onFinish(final DownloadTask task) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if(firstPos < 0 || firstPos > lastPos) {
                return;
            }
            for(int i = firstPos; i <= lastPos; i ++) {
                if(!TextUtils.equals(group.stickers.get(i).name, task.getId())) {
                    continue;
                }
                if(recyclerView.findViewHolderForAdapterPosition(i) instanceof LiveStickerAdapter.StickerViewHolder) {
                    // A -1 payload refreshes the overlays without letting the adapter restart an
                    // auto download.
                    adapter.notifyItemChanged(i, Integer.valueOf(-1));
                    return;
                } else {
                    break;
                }
            }
        }

        @Override
        public void onComplete(final DownloadTask task) {
            final String taskId = task.getId();
            // The sticker is always added to the "my" list. Cell updates are skipped while the
            // grid scrolls or computes a layout, because RecyclerView does not allow change
            // notifications while it is computing a layout.
            LiveStickerManager.getInstance().addToMyList(taskId);
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
                for (int i = 0; i < group.stickers.size(); i++) {
                    if(TextUtils.equals(group.stickers.get(i).name, taskId)){
                        // If this is the sticker the adapter was waiting for through selectedKey,
                        // it is selected and reported; otherwise its cell gets the 101 payload,
                        // which redraws it as downloaded.
                        if(TextUtils.equals(taskId, adapter.selectedKey)) {
                            adapter.selectSticker(group.stickers.get(i));
                            if(stickerListener != null) {
                                stickerListener.onLiveStickerSelected(group.stickers.get(i));
                            }
                        } else {
                            adapter.notifyItemChanged(i, Integer.valueOf(101));
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onFailed(final DownloadTask task) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if(firstPos < 0 || firstPos > lastPos) {
                return;
            }
            for(int i = firstPos; i <= lastPos; i ++) {
                if(!TextUtils.equals(group.stickers.get(i).name, task.getId())) {
                    continue;
                }
                if(recyclerView.findViewHolderForAdapterPosition(i) instanceof LiveStickerAdapter.StickerViewHolder) {
                    adapter.notifyItemChanged(i, Integer.valueOf(-1));
                    return;
                } else {
                    break;
                }
            }
        }

        @Override
        public void onCancel(final DownloadTask task) {

        }


    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            FollowUsDialog dialog = adapter.progressDialog;
            // The follow dialog is closed only if more than 5000 ms passed since a link in it was
            // clicked.
            if(dialog != null && System.currentTimeMillis() - dialog.clickTime > 5000L) {
                dialog.result = 2;
                dialog.dismiss();
                FollowUsPrefs.disableFollowerAlert();
            }
        }
    }

    /**
     * Spacing for the five-column grid. Each cell gets xs on the left and right, so neighbouring
     * cells sit 2 * xs apart, which is the same amount the adapter subtracts per column when it
     * sizes cells.
     */
    final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing;
        private int verticalSpacing;
        private int spanCount;
        GridSpacingDecoration() {
            horizontalSpacing = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.xs);
            verticalSpacing = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.xm);
            spanCount = 5;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions 0 to 4 form the first row and get no top gap. Every other cell gets half
            // of xm above and every cell half below, so adjacent rows are a full xm apart; for
            // example, with xm = 10 that is 5 + 5.
            if ((parent.getChildLayoutPosition(view)) / spanCount == 0) {
                outRect.top = 0;
            } else {
                outRect.top = verticalSpacing / 2;
            }
            outRect.bottom = verticalSpacing / 2;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        }
    }
}
