/*
 * Shows the stickers of the group passed in its arguments as a two-column vertical grid. It passes
 * the sticker chosen in the adapter on to listener as onStickerClicked. When the view is
 * destroyed, it removes the adapter's sticker listener from the DownloadManager singleton.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.sticker.Sticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

public final class StickerListFragment extends Fragment implements StickerListAdapter.StickerSelectListener {
    private StickerListAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private List<Sticker> stickers;
    /**
     * May be null, and selections are then ignored.
     */
    public OnStickerSelectedListener listener;

    /**
     * a(LayoutInflater, ...) reads the group back from getArguments() under ARG_STICKER_GROUP, so instances are
     * expected to come from here.
     */
    public static StickerListFragment newInstance(StickerGroup stickerGroup) {
        StickerListFragment fragment = new StickerListFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_STICKER_GROUP", stickerGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.mw, null);
        View rootView = this.rootView;
        Bundle args = getArguments();
        // A null group here fails at getStickers(), so the argument must be present.
        StickerGroup stickerGroup = args.getParcelable("ARG_STICKER_GROUP");
        stickers = stickerGroup.getStickers();
        // The adapter gets both the group and its sticker list, taken from the same argument.
        adapter = new StickerListAdapter(getActivity(), stickerGroup, stickers, this);
        recyclerView = rootView.findViewById(R.id.b4k);
        // A span count of 2 puts two stickers in each row.
        layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The adapter from onCreateView is still set here. Its stickerListener must be removed, or
        // DownloadManager keeps referring to this adapter after its view is gone.
        StickerListAdapter adapter = this.adapter;
        DownloadManager.getInstance().removeListener(adapter.stickerListener);
    }

    @Override
    public final void onStickerSelected(Sticker sticker) {
        if (listener != null) {
            listener.onStickerClicked(sticker);
        }
    }

    public interface OnStickerSelectedListener {
        void onStickerClicked(Sticker sticker);
    }
}
