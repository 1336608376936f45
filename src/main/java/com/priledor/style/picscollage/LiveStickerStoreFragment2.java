/*
 * Store page that shows the stickers of one live sticker group in a three-column grid and keeps
 * each cell in step with its download and reward state. newInstance puts the group in the
 * arguments as a Parcelable, and onCreate reads it before onCreateView builds the adapter from its
 * sticker list. One shared download listener is registered for each sticker in onCreateView and
 * removed in onDestroyView. The reward receiver is registered in onCreateView and unregistered in
 * onDestroy. Callbacks find a sticker by name and refresh only that grid position, and selecting a
 * sticker returns to MainActivity carrying it.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.livesticker.LiveStickerGroup;
import com.lantavel.colorcam.widget.ProgressButton;

public final class LiveStickerStoreFragment2 extends StoreFragment implements LiveStickerStoreAdapter.OnLiveStickerSelectedListener {
    private LiveStickerStoreAdapter adapter;
    private LiveStickerGroup stickerGroup;
    /**
     * Every callback finds the affected cell by comparing the task name with each sticker's name
     * and stops at the first match; a task that matches no sticker changes nothing.
     */
    DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public final void onComplete(DownloadTask task) {
            updateVisibility();
        }

        @Override
        public final void onStart(DownloadTask task) {

        }

        @Override
        public final void onProgress(DownloadTask task, float progress) {
            // Progress is written straight into the visible cell's ProgressButton rather than
            // rebinding through the adapter. Cells scrolled off screen return null from
            // findViewByPosition and are skipped.
            for (int i = 0; i < stickerGroup.stickers.size(); i++) {
                if (TextUtils.equals(stickerGroup.stickers.get(i).name, task.getName())) {
                    View itemView = layoutManager.findViewByPosition(i);
                    if (itemView != null) {
                        ProgressButton progressButton = (ProgressButton) itemView.findViewById(R.id.agp);
                        progressButton.setProgress(progress);
                    }
                    break;
                }
            }
        }

        @Override
        public final void onCancel(DownloadTask task) {
            for (int i = 0; i < stickerGroup.stickers.size(); i++) {
                if (TextUtils.equals(stickerGroup.stickers.get(i).name, task.getName())) {
                    // Cancel and pause send payload -1 and failure sends 101; a notify with a
                    // payload lets the adapter update the cell partially instead of rebinding it
                    // fully.
                    adapter.notifyItemChanged(i, -1);
                    break;
                }
            }

        }

        @Override
        public final void onFailed(DownloadTask task) {
            for (int i = 0; i < stickerGroup.stickers.size(); i++) {
                if (TextUtils.equals(stickerGroup.stickers.get(i).name, task.getName())) {
                    adapter.notifyItemChanged(i, 101);
                    break;
                }
            }
        }

        @Override
        public final void onPause(DownloadTask task) {
            for (int i = 0; i < stickerGroup.stickers.size(); i++) {
                if (TextUtils.equals(stickerGroup.stickers.get(i).name, task.getName())) {
                    adapter.notifyItemChanged(i, -1);
                    break;
                }
            }
        }
    };
    private Receiver rewardReceiver = new Receiver() {
        @Override
        public final void onReceive(String intent, Broadcast data) {
            // Reward broadcasts identify the sticker by its unique name rather than by name, and
            // the matching cell is fully rebound with no payload.
            if (TextUtils.equals(intent, "storeLiveStickerRewardSuccessNotification")) {
                String liveStickerUniqueName = data.getString("liveStickerUniqueName");
                for (int i = 0; i < stickerGroup.stickers.size(); i++) {
                    if (TextUtils.equals(stickerGroup.stickers.get(i).getUniqueName(), liveStickerUniqueName)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    public static LiveStickerStoreFragment2 newInstance(LiveStickerGroup group) {
        LiveStickerStoreFragment2 fragment = new LiveStickerStoreFragment2();
        Bundle args = new Bundle();
        args.putParcelable("live_sticker_group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the fragment having been built by newInstance; without arguments
        // getArguments() returns null.
        stickerGroup = getArguments().getParcelable("live_sticker_group");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) (inflater.inflate(R.layout.is, parent, false));
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveStickerStoreAdapter(getActivity(), this, stickerGroup.stickers, this);

        recyclerView.setAdapter(adapter);
        EventBus.register("storeLiveStickerRewardSuccessNotification", rewardReceiver);
        for (LiveSticker liveSticker : stickerGroup.stickers) {
            // Each listener is keyed by the info built from the sticker's name, which is the same
            // name the callbacks match against.
            DownloadManager.getInstance().addListener(DownloadHelper.createLiveStickerInfo(liveSticker.name), downloadListener);
        }
        return recyclerView;
    }

    @Override
    public final void onDestroyView() {
        // Detaches the download listener before super.onDestroyView(). This pairs with the registrations made
        // when the view was built.
        DownloadManager.getInstance().removeListener(downloadListener);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.unregister(rewardReceiver);
    }

    @Override
    public final void onLiveStickerSelected(LiveSticker liveSticker) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("apply_store_item", liveSticker);
        // CLEAR_TOP finishes any activities above an existing MainActivity so that it comes to the
        // front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled, and a missing dialog is ignored.
        if (requestCode == 2) {
            FollowUsDialog followUsDialog = adapter.liveStickerDelegate.followUsDialog;
            // Close the dialog only if more than 5 seconds passed since its button was clicked
            if (null != followUsDialog) {
                long start = followUsDialog.clickTime;
                long current = System.currentTimeMillis();
                // Example: a click at time t and a result at t+3000 ms leave the dialog open,
                // while a result at t+6000 ms dismisses it with result 2 and turns off the
                // follower alert.
                if (current - start > 5000) {
                    followUsDialog.result = 2;
                    followUsDialog.dismiss();
                    FollowUsPrefs.disableFollowerAlert();
                }
            }
        }
    }
}
