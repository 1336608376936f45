/*
 * Shows a horizontal strip of sticker groups, marks one as selected and forwards selections and
 * preview picks to listener. The arguments set the initial group, whether the strip is for
 * backgrounds (which changes the drawable and background color) and a scroll offset used when no
 * group is given. While the view exists, sticker_update_finish reloads the groups and keeps the
 * selection by name. editStickerRewardSuccessNotification redraws the row of the group named in
 * the broadcast.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

public final class StickerGroupFragment extends Fragment implements StickerGroupAdapter.GroupSelectListener {
    /**
     * Adapter positions run one ahead of the indexes in groups: onCreateView,
     * scrollToGroupPosition and the edit notification all add 1.
     */
    public StickerGroupAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    public StickerGroupAdapter.GroupSelectListener listener;
    private LinearLayoutManager layoutManager;
    /**
     * Loaded in onCreate and replaced on each sticker_update_finish, and the same list is handed
     * to the adapter.
     */
    public List<StickerGroup> groups;
    private Receiver updateListener = (eventName, broadcast) -> {
        if (TextUtils.equals(eventName, "sticker_update_finish") && broadcast != null) {
            // Captured before groups is replaced so it can be looked up in the reloaded list.
            StickerGroup selectedGroup = adapter.getSelectedGroup();
            // With nothing selected, the first group is remembered instead, if there is one.
            if (selectedGroup == null && !groups.isEmpty()) {
                selectedGroup = groups.get(0);
            }
            groups = StickerManager.getInstance().waitForStickerGroups();
            if (adapter != null) {
                adapter.setGroups(groups);
            }
            // Matched by name, so the group is found in the reloaded list even if the objects
            // differ. If no name matches, setSelectedGroup is not called.
            for (int i = 0; i < groups.size(); ++i) {
                if (selectedGroup != null && selectedGroup.name.equals(groups.get(i).name)) {
                    adapter.setSelectedGroup(selectedGroup);
                    return;
                }
            }
        } else {
            if (TextUtils.equals(eventName, "editStickerRewardSuccessNotification")) {
                // Compares getUniqueName rather than name, and only the first matching row is
                // refreshed.
                String editStickerGroupUniqueName = broadcast.getString("EditStickerGroupUniqueName");
                for (int i = 0; i < groups.size(); ++i) {
                    if (TextUtils.equals(groups.get(i).getUniqueName(), editStickerGroupUniqueName)) {
                        adapter.notifyItemChanged(i + 1);
                        return;
                    }
                }
            }
        }
    };

    public static StickerGroupFragment newInstance(StickerGroup stickerGroup, boolean backgrounds, int i) {
        StickerGroupFragment fragment = new StickerGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_STICKER_GROUP", stickerGroup);
        args.putBoolean("ARG_BACKGROUND", backgrounds);
        args.putInt("ARG_OFFSET", i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before onCreateView so the adapter and the initial scroll position can use it.
        groups = StickerManager.getInstance().waitForStickerGroups();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.mv, null);
        View rootView = this.rootView;
        Bundle args = getArguments();
        boolean backgrounds = args.getBoolean("ARG_BACKGROUND");
        // Background mode uses drawable co and keeps the layout's own background. Sticker mode
        // uses cp and also sets color hq.
        if (backgrounds) {
            adapter = new StickerGroupAdapter(groups, this, R.drawable.co);
        } else {
            adapter = new StickerGroupAdapter(groups, this, R.drawable.cp);
        }
        recyclerView = rootView.findViewById(R.id.b4k);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        Bundle args1 = getArguments();
        StickerGroup stickerGroup = args1.getParcelable("ARG_STICKER_GROUP");
        adapter.setSelectedGroup(stickerGroup);
        if (!backgrounds) {
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.hq));
        }
        Bundle args2 = getArguments();
        int i = args2.getInt("ARG_OFFSET");
        if (stickerGroup != null) {
            // indexOf gives -1 for a group not in the list, so the +1 scrolls to position 0.
            recyclerView.scrollToPosition(groups.indexOf(stickerGroup) + 1);
        } else {
            // With no group given, ARG_OFFSET is applied as a pixel offset, the kind of value
            // getHorizontalOffset returns.
            scrollToOffset(i);
        }
        // Registered here and removed in onDestroyView, so events are handled only while a view
        // and adapter exist.
        EventBus.addObserver("sticker_update_finish", updateListener);
        EventBus.addObserver("editStickerRewardSuccessNotification", updateListener);
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.removeObserver(updateListener);
    }

    @Override
    public final void onGroupSelected(StickerGroup stickerGroup) {
        if (listener != null) {
            listener.onGroupSelected(stickerGroup);
        }
    }

    @Override
    public final void onPreviewPicked() {
        if (listener != null) {
            listener.onPreviewPicked();
        }
    }

    public final void selectGroup(StickerGroup stickerGroup) {
        if (adapter != null) {
            adapter.setSelectedGroup(stickerGroup);
        }
    }

    public final StickerGroup getSelectedGroup() {
        if (adapter == null) {
            return null;
        }
        return adapter.getSelectedGroup();
    }

    /**
     * Returns 0 before the view exists. scrollToOffset takes this value to restore the position.
     */
    public final int getHorizontalOffset() {
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.computeHorizontalScrollOffset();
    }

    public final void scrollToOffset(int offset) {
        if (layoutManager != null) {
            // Places item 0 offset pixels before the start edge: an offset of 120 puts item 0 at
            // -120, which recreates that scroll position.
            layoutManager.scrollToPositionWithOffset(0, -offset);
        }
    }

    public final void scrollToGroupPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position + 1);
        }
    }
}
