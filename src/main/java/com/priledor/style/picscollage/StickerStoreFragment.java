/*
 * Store page that lists every sticker group from StickerManager in a two-column grid, with each
 * cell tracking its group's download and reward state. onCreate reads the list and onCreateView
 * hands it to the adapter. onCreateView also registers the reward receiver and one download
 * listener per group; the listener is removed in onDestroyView and the receiver in onDestroy.
 * Tapping a group opens its detail page. The download action either asks for permissions or sends
 * the group to an editing screen, depending on the "entry_from" argument.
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

import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.List;

public final class StickerStoreFragment extends StoreFragment implements StickerGroupAdapter2.OnStickerGroupActionListener {
    private RecyclerView recyclerView;
    private StickerGroupAdapter2 adapter;
    /**
     * Starts empty so the field is never null before onCreate replaces it with the manager's list.
     */
    private List<StickerGroup> stickerGroups = new ArrayList<>();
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
            // The progress value itself is the notify payload, so the adapter redraws the cell's
            // progress and this class never touches views directly.
            for (int i = 0; i < stickerGroups.size(); i++) {
                if (TextUtils.equals(stickerGroups.get(i).name, task.getName())) {
                    adapter.notifyItemChanged(i, progress);
                    break;
                }
            }
        }

        @Override
        public final void onCancel(DownloadTask task) {
            for (int i = 0; i < stickerGroups.size(); i++) {
                if (TextUtils.equals(stickerGroups.get(i).name, task.getName())) {
                    // Cancel and pause send payload -1 and failure sends 101; each callback stops
                    // at the first group whose name equals the task name.
                    adapter.notifyItemChanged(i, -1);
                    break;
                }
            }

        }

        @Override
        public final void onFailed(DownloadTask task) {
            for (int i = 0; i < stickerGroups.size(); i++) {
                if (TextUtils.equals(stickerGroups.get(i).name, task.getName())) {
                    adapter.notifyItemChanged(i, 101);
                    break;
                }
            }
        }

        @Override
        public final void onPause(DownloadTask task) {
            for (int i = 0; i < stickerGroups.size(); i++) {
                if (TextUtils.equals(stickerGroups.get(i).name, task.getName())) {
                    adapter.notifyItemChanged(i,  -1);
                    break;
                }
            }
        }
    };
    private Receiver rewardReceiver = new Receiver() {
        @Override
        public final void onReceive(String intent, Broadcast data) {
            if (TextUtils.equals(intent, "storeStickerRewardSuccessNotification")) {
                // Reward broadcasts carry the group's unique name, which is matched against
                // getUniqueName() rather than name, and the matching cell is fully rebound.
                String stickerGroupUniqueName = data.getString("groupUniqueName");
                for (int i = 0; i < stickerGroups.size(); i++) {
                    if (TextUtils.equals(stickerGroups.get(i).getUniqueName(), stickerGroupUniqueName)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public final void onGroupClick(StickerGroup group) {
        // A missing "entry_from" key reads as 0, and the value is passed unchanged to the detail
        // page.
        int entryFrom = getArguments().getInt("entry_from");
        Intent intent;
        intent = new Intent(getActivity(), StickerGroupDetailActivity.class);
        intent.putExtra("from", "store");
        intent.putExtra("sticker_group_bundle", group);
        intent.putExtra("entry_from", entryFrom);
        startActivity(intent);
    }


    @Override
    public final void onGroupDownload(StickerGroup group) {
        int entryFrom = getArguments().getInt("entry_from");
        // Only 1 and 3 open a screen directly. 0 and 2 go through a permission request with
        // request code 3, whose StickerApplyCallback holds the group, and any other value does
        // nothing.
        if (entryFrom != 1 && entryFrom != 3) {
            if (entryFrom == 2 || entryFrom == 0) {
                PermissionHelper.requestPermissions(this, new StickerApplyCallback(this, group), 3, "storeApply");
            }
            return;
        }

        Class<?> clazz = MainActivity.class;
        // Example: entryFrom 1 starts PhotoEditActivity and entryFrom 3 starts
        // StickerGroupActivity, each receiving the group, the sticker menu name and the
        // EffectsApply entry type.
        if (entryFrom == 1) {
            clazz = PhotoEditActivity.class;
        } else if (entryFrom == 3) {
            clazz = StickerGroupActivity.class;
        }
        Intent intent;
        intent = new Intent(getActivity(), clazz);
        Analytics.logEvent("sticker_store_apply", "groupname", group.name);
        intent.putExtra("apply_store_item", group);
        if (clazz == MainActivity.class) {
            intent.setAction("com.action.keyboard.colorcam.open.camera");
        } else {
            intent.putExtra("controller_name", "MENU_STICKER");
            intent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
        }
        // Used together, SINGLE_TOP and CLEAR_TOP reuse an existing instance of the target in the
        // back stack and deliver the intent to it instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stickerGroups = StickerManager.getInstance().getStickerGroups();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) (inflater.inflate(R.layout.it, parent, false));
        adapter = new StickerGroupAdapter2(getActivity(), this, stickerGroups);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        EventBus.register("storeStickerRewardSuccessNotification", rewardReceiver);
        // Listen to the download state of every sticker group
        for (StickerGroup stickerGroup : stickerGroups) {
            // The group itself is the listener key, and callbacks match tasks back to groups by
            // name.
            DownloadManager.getInstance().addListener(stickerGroup, downloadListener);
        }
        return recyclerView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Logged on every onStart, so each return to the page is counted again.
        Analytics.logEvent("stickerStorePageShowed");
    }

    @Override
    public final void onDestroyView() {
        // Detaches the download listener before super.onDestroyView(), pairing with the registrations made
        // when the view was built.
        DownloadManager.getInstance().removeListener(downloadListener);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.unregister(rewardReceiver);
    }
}
