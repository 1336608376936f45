/*
 * Process-wide holder of sticker groups from two sources: stickerGroups, rebuilt from the config
 * StickerList, and stickerGroupsShown, the displayed list, built once from the local database. The
 * constructor fills stickerGroups, starts LoadStickersTask on the thread pool and registers for
 * download events. stickerGroupsShown stays null until that task publishes it under stickerLock,
 * so waitForStickerGroups and insertStickerGroup block until then. Sticker download events pass
 * the matching group to insertStickerGroup, which prepends it, stores it in the database and posts
 * a sticker_update_finish broadcast.
 */
package com.priledor.style.picscollage;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StickerManager {
    /**
     * Created lazily with double-checked locking on the class; since the constructor starts the
     * background load, the first getInstance call begins it.
     */
    private static StickerManager sInstance;

    public static StickerManager getInstance() {
        if (sInstance == null) {
            synchronized (StickerManager.class) {
                if (sInstance == null) {
                    sInstance = new StickerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Guards stickerGroupsShown and is the monitor that waiters sleep on until LoadStickersTask
     * publishes the list.
     */
    private final Object stickerLock = new Object();
    /**
     * Null until the background load finishes; after that, inserted groups go to its front.
     */
    private List<com.lantavel.colorcam.sticker.StickerGroup> stickerGroupsShown;
    private List<com.lantavel.colorcam.sticker.StickerGroup> stickerGroups;

    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public final void onStart(DownloadTask task) {
            // Start events of type Sticker look the group up by the task id.
            if (TextUtils.equals(task.getType(), "Sticker")) {
                String name = task.getId();
                com.lantavel.colorcam.sticker.StickerGroup group = StickerManager.getInstance().findStickerGroup(name);
                insertStickerGroup(group);
            }
        }

        @Override
        public final void onProgress(DownloadTask task, float progress) {

        }

        @Override
        public final void onFailed(DownloadTask task) {

        }

        @Override
        public final void onPause(DownloadTask task) {

        }

        @Override
        public final void onFinish(DownloadTask task) {
            // Finish events of type Stickers look the group up by the task name.
            if (TextUtils.equals(task.getType(), "Stickers")) {
                com.lantavel.colorcam.sticker.StickerGroup group = StickerManager.getInstance().findStickerGroup(task.getName());
                insertStickerGroup(group);
            }

        }

        @Override
        public final void onComplete(DownloadTask task) {

        }
    };


    private StickerManager() {
        stickerGroups = new ArrayList<>();
        reloadStickerList();

        // Started after stickerGroups is filled, because the task reads the config groups.
        new LoadStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Clears and refills stickerGroups in config order, converting each flag through
     * AppStorage.toInt or toBoolean; it is synchronized on the instance, not on stickerLock.
     */
    public final synchronized void reloadStickerList() {
        List<Map<String, Object>> list = (List<Map<String, Object>>) (List<?>) ConfigManager.getList("Application", "StickerList");
        stickerGroups.clear();
        for (Map<String, Object> map : list) {
            String zipName = (String) map.get("zipName");
            String showName = (String) map.get("showName");
            int showCount = AppStorage.toInt(map.get("showCount"));
            boolean autoDownload = AppStorage.toBoolean(map.get("autoDownload"));
            boolean needNewVersionToUnlock = AppStorage.toBoolean(map.get("needNewVersionToUnlock"));
            boolean rateToUnlock = AppStorage.toBoolean(map.get("rateToUnlock"));
            boolean needDownloadApp = AppStorage.toBoolean(map.get("needDownloadApp"));
            boolean needWatchRewardVideo = AppStorage.toBoolean(map.get("needWatchRewardVideo"));
            com.lantavel.colorcam.sticker.StickerGroup group = new com.lantavel.colorcam.sticker.StickerGroup(zipName);
            group.tabName = showName;
            group.autoDownload = autoDownload;
            group.count = showCount;
            group.needNewVersionToUnlock = needNewVersionToUnlock;
            group.rateToUnlock = rateToUnlock;
            group.needDownloadApp = needDownloadApp;
            group.needWatchRewardVideo = needWatchRewardVideo;
            stickerGroups.add(group);
        }
    }

    public final List<com.lantavel.colorcam.sticker.StickerGroup> getStickerGroups() {
        // Callers get a read-only snapshot, which later reloads do not change.
        return Collections.unmodifiableList(new ArrayList<>(stickerGroups));
    }

    /**
     * Returns the config group with this name, or a new group that carries only the name, so the
     * result is never null and can go straight to insertStickerGroup.
     */
    public final com.lantavel.colorcam.sticker.StickerGroup findStickerGroup(String zipName) {
        for (com.lantavel.colorcam.sticker.StickerGroup oldGroup : stickerGroups) {
            if (TextUtils.equals(oldGroup.name, zipName)) {
                return oldGroup;
            }
        }
        return new com.lantavel.colorcam.sticker.StickerGroup(zipName);
    }

    /**
     * The config group with this zipName, or null when the config lists none.
     */
    public final com.lantavel.colorcam.sticker.StickerGroup getStickerGroup(String zipName) {
        for (com.lantavel.colorcam.sticker.StickerGroup group : getStickerGroups()) {
            if (TextUtils.equals(group.name, zipName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Blocks until LoadStickersTask publishes the shown list, then returns a copy. An interrupt
     * does not end the wait: it is remembered, and the thread's interrupt flag is set again before
     * returning.
     */
    public final List<com.lantavel.colorcam.sticker.StickerGroup> waitForStickerGroups() {
        boolean interrupted = false;
        synchronized (stickerLock) {
            while (stickerGroupsShown == null) {
                try {
                    stickerLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return new ArrayList<>(stickerGroupsShown);
        }
    }

    public final void insertStickerGroup(com.lantavel.colorcam.sticker.StickerGroup group) {
        // The locked state is computed before stickerLock is taken, so computeLocked runs outside
        // the lock.
        group.locked = group.computeLocked();
        synchronized (stickerLock) {
            boolean interrupted = false;
            // The same wait as in waitForStickerGroups: an insert that arrives before the load
            // finishes blocks until the list exists.
            while (stickerGroupsShown == null) {
                try {
                    stickerLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            // autoDownload groups never enter the shown list here, and a group already contained
            // (by StickerGroup.equals) is skipped, so it is neither saved again nor broadcast.
            if (!group.autoDownload && !stickerGroupsShown.contains(group)) {
                stickerGroupsShown.add(0, group);
                // Store the new group into DB.
                StickerDbHelper.getInstance().insertGroup(group);

                Broadcast broadcast = new Broadcast();
                broadcast.putString("key_sticker_name", group.name);
                EventBus.post("sticker_update_finish", broadcast);
            }
        }
    }

    /**
     * Builds stickerGroupsShown once: from the database rows when there are any, otherwise by
     * seeding the database from the config.
     */
    public final class LoadStickersTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... rs) {

            // Create the list from local DB.
            List<com.lantavel.colorcam.sticker.StickerGroup> newDiscoveryList = new ArrayList<>();

            StickerDbHelper db = StickerDbHelper.getInstance();
            List<com.lantavel.colorcam.sticker.StickerGroup> oldList = StickerManager.getInstance().getStickerGroups();
            // Newest rows come first by _id, so the shown list leads with the most recently stored
            // group.
            Cursor cursor = db.database.query("sticker", null, null, null, null, null,
                    "_id DESC");
            while (cursor.moveToNext()) {
                String zipName = cursor.getString(cursor.getColumnIndex("zipName"));
                String showName = cursor.getString(cursor.getColumnIndex("showName"));
                int showCount = cursor.getInt(cursor.getColumnIndex("showCount"));
                boolean autoDownload = cursor.getInt(cursor.getColumnIndex("autoDownload")) == 1;

                boolean isNew = false;
                boolean rateUnlocked = false;
                boolean downloadApp = false;
                // Flags come from the config group with the same name, and a row with no config
                // match keeps all three false. needDownloadApp is copied only when that group is
                // neither autoDownload nor needNewVersionToUnlock.
                for (com.lantavel.colorcam.sticker.StickerGroup oldGroup : oldList) {
                    if (TextUtils.equals(zipName, oldGroup.name)) {
                        isNew = oldGroup.needsNewVersion();
                        rateUnlocked = oldGroup.needsRate();
                        if (!oldGroup.autoDownload && !oldGroup.needNewVersionToUnlock) {
                            downloadApp = oldGroup.needDownloadApp;
                        }
                        break;
                    }
                }

                com.lantavel.colorcam.sticker.StickerGroup newGroup = new com.lantavel.colorcam.sticker.StickerGroup(zipName);
                newGroup.tabName = showName;
                newGroup.autoDownload = autoDownload;
                newGroup.count = showCount;
                newGroup.needNewVersionToUnlock = isNew;
                newGroup.rateToUnlock = rateUnlocked;
                newGroup.needDownloadApp = downloadApp;

                newDiscoveryList.add(newGroup);
            }
            cursor.close();

            // If the local database has no data, load from config file and import it into database
            if (newDiscoveryList.size() == 0) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) (List<?>) ConfigManager.getList("Application", "StickerList");
                // Takes at most the last 20 config entries, walking backwards; e.g. with 30
                // entries, i runs from 29 down to 10 and i = 9 stops the loop, giving 20 groups
                // with the last config entry first.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.size() - i > 20) break;

                    Map<String, Object> map = list.get(i);
                    String zipName = (String) map.get("zipName");
                    String showName = (String) map.get("showName");
                    int showCount = AppStorage.toInt(map.get("showCount"));
                    boolean autoDownload = AppStorage.toBoolean(map.get("autoDownload"));
                    boolean needNewVersionToUnlock = AppStorage.toBoolean(map.get("needNewVersionToUnlock"));
                    boolean rateToUnlock = AppStorage.toBoolean(map.get("rateToUnlock"));
                    boolean needDownloadApp = AppStorage.toBoolean(map.get("needDownloadApp"));
                    boolean needWatchRewardVideo = AppStorage.toBoolean(map.get("needWatchRewardVideo"));

                    com.lantavel.colorcam.sticker.StickerGroup newGroup = new com.lantavel.colorcam.sticker.StickerGroup(zipName);
                    newGroup.tabName = showName;
                    newGroup.autoDownload = autoDownload;
                    newGroup.count = showCount;
                    newGroup.needNewVersionToUnlock = needNewVersionToUnlock;
                    newGroup.rateToUnlock = rateToUnlock;
                    newGroup.needDownloadApp = needDownloadApp;
                    newGroup.needWatchRewardVideo = needWatchRewardVideo;

                    newDiscoveryList.add(newGroup);
                }

                // Insert local database.
                List<com.lantavel.colorcam.sticker.StickerGroup> dbDiscoveryList = new ArrayList<>();
                dbDiscoveryList.addAll(newDiscoveryList);
                // Reversed so insertGroups receives the groups in config order, while the shown
                // list keeps the last config entry first.
                Collections.reverse(dbDiscoveryList);
                StickerDbHelper.getInstance().insertGroups(dbDiscoveryList);

            } else {
                // Check config after loading from db
                List<com.lantavel.colorcam.sticker.StickerGroup> finalDiscoveryList = new ArrayList<>();
                // Replaces each database group with the config group of the same name, keeping
                // database order; rows absent from the config are dropped, so the config decides
                // both what is shown and with which flags.
                for (int i = 0; i < newDiscoveryList.size(); i++)
                    for (int j = 0; j < stickerGroups.size(); j++)
                        if (stickerGroups.get(j).name.equals(
                                newDiscoveryList.get(i).name))
                            finalDiscoveryList.add(stickerGroups.get(j));
                newDiscoveryList = finalDiscoveryList;
            }

            // Publishing under stickerLock and calling notifyAll releases every thread blocked in
            // waitForStickerGroups or insertStickerGroup.
            synchronized (stickerLock) {
                stickerGroupsShown = newDiscoveryList;

                // Notify
                stickerLock.notifyAll();
            }
            return null;
        }
    }
}
