/*
 * Shows a scrollable list of filters picked by its argument bundle and keeps each row in step with
 * that filter's download. newInstance packs the arguments into a FilterPanelFragment, onCreate
 * reads them to choose the camera list or the store list, and subclasses build the view in
 * createContentView. onViewCreated registers one shared download listener for every filter; its
 * callbacks map a task id to a row by filterName, then redraw that row or reselect it and notify
 * the OnFilterSelectedListener resolved in onAttach. The callbacks use adapter and recyclerView
 * without null checks, so both must be assigned before downloads report; onDestroy unregisters the
 * listener.
 */
package com.lantavel.colorcam.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.priledor.style.picscollage.AbstractCameraFragment;
import com.priledor.style.picscollage.DownloadHelper;
import com.priledor.style.picscollage.DownloadManager;
import com.priledor.style.picscollage.DownloadTask;
import com.priledor.style.picscollage.FilterAdapter;
import com.priledor.style.picscollage.FilterPanelFragment;
import com.priledor.style.picscollage.FilterRepository;
import com.priledor.style.picscollage.AnimatedFragment;
import com.priledor.style.picscollage.Logger;
import android.support.v7.widget.LinearSmoothScroller;

import java.util.ArrayList;

public abstract class BaseFilterFragment extends AnimatedFragment {
    protected FilterAdapter adapter;
    protected RecyclerView recyclerView;
    protected ArrayList<FilterInfo> filterInfos;
    protected FilterAdapter.OnFilterSelectedListener listener;

    protected int showIn;
    protected boolean showTitle;
    protected int contentPaddingBottom;

    protected String from = "";

    public static BaseFilterFragment create(String filterName) {
        // Uses showIn 2 and no bottom padding; any showIn other than 1 selects the store list in
        // onCreate.
        return newInstance(filterName, 2, 0);
    }

    public static BaseFilterFragment newInstance(String filterName, int filterShowIn, int paddingBottom) {
        BaseFilterFragment fragment = new FilterPanelFragment();
        Bundle bundle = new Bundle();
        // A null name leaves the key out of the bundle rather than storing null.
        if (null != filterName) {
            bundle.putString("filterInfo", filterName);
        }
        bundle.putInt("filterShowIn", filterShowIn);
        // The title flag is always false here, so onCreate's default and this value agree.
        bundle.putBoolean("filter_show_title", false);
        bundle.putInt("filter_content_padding_bottom", paddingBottom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // A listener already given through setListener wins over anything found from the parent or
        // activity.
        if (listener != null) {
            return;
        }

        Fragment parent = getParentFragment();
        // A camera parent is checked first and tags the source as "camera"; the activity is only
        // the fallback, tagged "edit".
        if (parent != null && parent instanceof AbstractCameraFragment) {
            listener = (FilterAdapter.OnFilterSelectedListener) parent;
            from = "camera";
        }

        if (listener == null && getActivity() instanceof FilterAdapter.OnFilterSelectedListener) {
            listener = (FilterAdapter.OnFilterSelectedListener) getActivity();
            from = "edit";
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, which holds when the fragment is built through
        // newInstance.
        showIn = getArguments().getInt("filterShowIn");

        if (showIn == 1) {
            filterInfos = FilterRepository.getCameraFilters();
        } else {
            filterInfos = FilterRepository.getFiltersWithStore();
        }

        showTitle = getArguments().getBoolean("filter_show_title", false);
        contentPaddingBottom = getArguments().getInt("filter_content_padding_bottom", 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = createContentView(inflater, container);
        return content;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // add download listener
        for (FilterInfo filterInfo : filterInfos) {
            // The same listener object is added once per filter, each time under the key
            // DownloadHelper builds from that filter.
            DownloadManager.getInstance().addListener(DownloadHelper.createFilterInfo(filterInfo),
                filterListener);
        }
    }

    private DownloadManager.DownloadListener filterListener = new DownloadManager.DownloadListener() {
        @Override
        public final void onStart(DownloadTask task) {
            // do nothing
        }

        @Override
        public final void onProgress(DownloadTask task, float progress) {
            // The task id is compared with filterName, so ids and filter names must share one
            // naming.
            String downloadName = task.getId();
            // pos ends equal to size when nothing matches, e.g. five filters and no match leave
            // pos at 5, which the check below rejects.
            int pos = 0;
            for (; pos < filterInfos.size(); pos++) {
                FilterInfo filterInfo = filterInfos.get(pos);
                if (TextUtils.equals(filterInfo.filterName, downloadName)) {
                    break;
                }
            }
            if (pos >= filterInfos.size()) {
                // no matching item, do nothing
                return;
            }
            // The holder is null when the row is not on screen; the progress state is then
            // skipped.
            FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder)
                recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                // The visibility swap runs only on the first progress update, so later updates do
                // not repeat it.
                if (holder.progressBar.getVisibility() != View.VISIBLE) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.checkView.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void onCancel(DownloadTask task) {
        }

        @Override
        public final void onFailed(DownloadTask task) {

            // 下载失败后，刷新对应的item
            // 1.找到downloaditem的名字
            String downloadName = task.getId();
            // 2.找到下载item的位置
            for (int i = 0; i < filterInfos.size(); i++) {
                FilterInfo filterInfo = filterInfos.get(i);
                // Every matching position is rebound, so the adapter redraws the row from its
                // current data.
                if (TextUtils.equals(filterInfo.filterName, downloadName)) {
                    // 3.恢复到未下载状态
                    adapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public final void onComplete(DownloadTask task) {
            // A task already marked finished is skipped here; otherwise this path does the same
            // work as onFinish.
            if (task.isFinished()) {
                return;
            }
            String downloadName = task.getId();
            for (int i = 0; i < filterInfos.size(); i++) {
                FilterInfo filterInfo = filterInfos.get(i);

                if (TextUtils.equals(filterInfo.filterName, downloadName)) {
                    // 下载成功后，如果当前选中的是该滤镜，则重新设置
                    if (TextUtils.equals(downloadName, adapter.selectedName)) {
                        // For the selected filter, the row is reselected and the listener is told
                        // again with false, so the newly downloaded filter is applied.
                        adapter.setSelectedPosition(i);
                        if (listener != null) {
                            listener.onSelected(filterInfos.get(i), false);
                        }
                    } else {
                        // Rows that are not selected are only rebound to show their downloaded
                        // state.
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public final void onFinish(DownloadTask task) {
            // Same matching and reselect logic as onComplete, but with no finished check.
            String downloadName = task.getId();
            for (int i = 0; i < filterInfos.size(); i++) {

                FilterInfo filterInfo = filterInfos.get(i);

                if (TextUtils.equals(filterInfo.filterName, downloadName)) {

                    // 下载成功后，如果当前选中的是该滤镜，则重新设置
                    if (TextUtils.equals(downloadName, adapter.selectedName)) {
                        adapter.setSelectedPosition(i);
                        if (listener != null) {
                            listener.onSelected(filterInfos.get(i), false);
                        }
                    } else {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    protected final int indexOfFilter(String filterName) {
        // Falls back to 0 when no name matches, which cannot be told apart from a match on the
        // first filter.
        int index = 0;
        for (FilterInfo item : filterInfos) {
            if (TextUtils.equals(item.filterName, filterName)) {
                index = filterInfos.indexOf(item);
                break;
            }
        }
        return index;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener lets the next onAttach resolve it again from the new parent or
        // activity.
        listener = null;
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registrations made in onViewCreated.
        DownloadManager.getInstance().removeListener(filterListener);
        super.onDestroy();
    }

    public final void setListener(FilterAdapter.OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public final void selectFilter(FilterInfo filterInfo) {
        // Before the subclass creates the adapter, selection requests are dropped.
        if (adapter == null) {
            return;
        }
        if (filterInfo == null) {
            // Null selects position 0 without scrolling.
            adapter.setSelectedPosition(0);
        } else {
            // contains and indexOf match by equals, whereas the name check below compares
            // filterName.
            if (!filterInfos.contains(filterInfo)) {
                return;
            }
            // Only a different name changes the selection; both branches scroll to the filter.
            if (!TextUtils.equals(filterInfo.filterName,
                adapter.getSelectedName())) {
                adapter.setSelectedPosition(filterInfos.indexOf(filterInfo));
                recyclerView.smoothScrollToPosition(filterInfos
                    .indexOf(filterInfo));
            } else {
                Logger.debug("same filter, do nothing");
                recyclerView.smoothScrollToPosition(filterInfos
                    .indexOf(filterInfo));
            }
        }
    }

    /**
     * A horizontal, non-reversed layout manager whose smooth scroll brings the target row to the
     * middle of the list.
     */
    public static class CenterLayoutManager extends LinearLayoutManager {
        public CenterLayoutManager(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is made for each call and aimed at the requested position.
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        final class CenterSmoothScroller extends LinearSmoothScroller {
            CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override public final int calculateDtToFit(
                int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the distance between the box centre and the view centre using integer
                // division, e.g. box 0..1000 and view 800..900 give 500 - 850 = -350, so the view
                // moves 350 pixels toward the start; snapPreference is ignored.
                return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2);
            }
        }
    }
}
