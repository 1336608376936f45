/*
 * Builds the ordered list of done-page items for an entrance from a configured list of names. A
 * singleton registry maps each name in DoneToolCard.NAMES to its provider. Regular items are
 * created in config order, dropping unknown, null or invalid ones. Configured "Ad" entries are
 * then inserted, starting where the first "Ad" appeared and every third position after that.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DonePageListManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built registry to
     * other threads.
     */
    private static volatile DonePageListManager instance;
    private HashMap<String, DoneItemProvider> itemRegistry = new HashMap<>();

    private DonePageListManager() {
        for (String name : DoneToolCard.NAMES) {
            itemRegistry.put(name, DoneToolCard.provider(name));
        }
    }

    public static DonePageListManager getInstance() {
        if (instance == null) {
            synchronized (DonePageListManager.class) {
                if (instance == null) {
                    instance = new DonePageListManager();
                }
            }
        }

        return instance;
    }

    public final List<DoneListItem<DoneItemViewHolder>> getItemList(String sub) {
        List<String> itemNameList = new ArrayList<>();

        try {
            // Reads the names configured for this entrance. Any exception, including a missing or
            // null list, leaves the name list empty, so the result is empty too.
            List<String> list = (List<String>) (List<?>) ConfigManager.getList(
                    "Application", "Modules", "Promote", "CardStringList", "EntranceString", sub
            );

            for (String name : list) {
                itemNameList.add(name);
            }
        } catch (Exception e) {
        }

        List<DoneListItem<DoneItemViewHolder>> result = new ArrayList<>();

        int adItemCount = 0;
        int adInsertIndex = -1;

        for (String itemName : itemNameList) {
            DoneItemProvider caller = itemRegistry.get(itemName);

            // Unregistered names are dropped. This includes "Ad" entries when no provider is
            // registered under "Ad".
            if (caller == null) {
                Logger.debug("DONE_PAGE_LIST_MGR",
                        "getDonePageListItemList(), item no register, itemName = " + itemName);
                continue;
            }
            // "Ad" entries are only counted here. The first one fixes the insert index as the
            // number of regular items kept before it.
            if (TextUtils.equals(itemName, "Ad")) {
                adItemCount++;
                if (adInsertIndex == -1) {
                    adInsertIndex = result.size();
                }

                Logger.debug("DONE_PAGE_LIST_MGR",
                        "getDonePageListItemList(), item ad, adItemCount = " + adItemCount);
                continue;
            }

            DoneListItem item = caller.createItem();
            if (item == null) {
                Logger.debug("DONE_PAGE_LIST_MGR",
                        "getDonePageListItemList(), item is null, itemName = " + itemName);
                continue;
            }

            if (!item.isValid()) {
                Logger.debug("DONE_PAGE_LIST_MGR",
                        "getDonePageListItemList(), item is not valid, itemName = " + itemName);
                continue;
            }

            result.add(item);
        }

        DoneItemProvider adCaller = itemRegistry.get("Ad");
        if (adCaller != null) {
            for (int i = 0; i < adItemCount; i++) {
                // An index equal to the size appends. An index beyond the end stops all remaining
                // ads.
                if (adInsertIndex > result.size()) {
                    break;
                }

                DoneListItem item = adCaller.createItem();
                // A null ad stops insertion, while an invalid one is skipped without moving the
                // index.
                if (item == null) {
                    Logger.debug("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), ad item is null");
                    break;
                }

                if (!item.isValid()) {
                    Logger.debug("DONE_PAGE_LIST_MGR",
                            "getDonePageListItemList(), ad item is not valid");
                    continue;
                }

                // Example: names [A, Ad, B, C, Ad, D, E], all valid, give [A, B, C, D, E] with 2
                // ads and index 1. The first ad goes to index 1, giving [A, Ad, B, C, D, E]. The
                // index becomes 4, giving [A, Ad, B, C, Ad, D, E].
                result.add(adInsertIndex, item);
                // The next ad goes two regular items further down
                adInsertIndex += 3;
            }
        }

        for (DoneListItem item : result) {
            Logger.debug("DONE_PAGE_LIST_MGR",
                    "getDonePageListItemList(), show item, itemName = " + item.getName());
        }

        return result;
    }

}
