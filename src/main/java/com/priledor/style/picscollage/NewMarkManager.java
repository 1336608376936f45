/*
 * Tracks which store, camera and edit features should show a new mark, using a tree of
 * string-keyed nodes. HOME_EFFECTS sits at the top, above the live sticker, sticker and filter
 * store groups and their items. Extra keys such as CAMERA_FILTER are registered as aliases that
 * share an existing node's children. The ids to mark come from remote config lists, resolved to
 * keys through the sticker and filter managers, and are reloaded on each config change. Visited
 * ids are stored per queried key, so marking one key visited does not clear the same leaves under
 * another key.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.livesticker.LiveStickerGroup;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMarkManager{

    public final static Key homeEffects = new KeyImpl("HOME_EFFECTS");
    public final static Key storeFilter = new KeyImpl("STORE_FILTER");
    public final static Key storeStickers = new KeyImpl("STORE_STICKERS");
    public final static Key storeLiveSticker = new KeyImpl("STORE_LIVESTICKER");
    public final static Key cameraLiveSticker = new KeyImpl("CAMERA_LIVESTICKER");
    public final static Key cameraFilter = new KeyImpl("CAMERA_FILTER");
    public final static Key cameraFilterPlus = new KeyImpl("CAMERA_FILTER_PLUS");
    public final static Key editFilterPlus = new KeyImpl("EDIT_FILTER_PLUS");
    public final static Key editStickerPlus = new KeyImpl("EDIT_STICKER_PLUS");

    private Preferences visitedStore;

    private Map<String, FeatureNode<String>> nodeMap;

    private List<String> newMarkIds;

    private void loadNewMarkIds() {
        // The list is cleared first so that a reload replaces the old ids instead of adding to
        // them. Names that a manager cannot resolve are skipped, and so is a list that is absent.
        newMarkIds.clear();

        List<String> liveIDs = (List<String>) (List<?>) ConfigManager.getList("Application", "FeatureShowNewMarkConfig", "LiveStickerShowNewMarkList");
        if (liveIDs != null) {
            for (int i = 0; i < liveIDs.size(); i++) {
                String name = liveIDs.get(i);
                LiveSticker liveSticker = LiveStickerManager.getInstance().findSticker(name);
                if (liveSticker != null) {
                    // Live stickers are marked by individual sticker key, stickers by group key
                    // and filters by individual filter key. This matches the leaves that the
                    // builders below create.
                    newMarkIds.add(liveSticker.getKey());
                }
            }
        }
        List<String> stickerIDs = (List<String>) (List<?>) ConfigManager.getList("Application", "FeatureShowNewMarkConfig", "StickerShowNewMarkList");
        if (stickerIDs != null) {
            for (int i = 0; i < stickerIDs.size(); i++) {
                String name = stickerIDs.get(i);
                StickerGroup sticker = StickerManager.getInstance().getStickerGroup(name);
                if (sticker != null) {
                    newMarkIds.add(sticker.getKey());
                }
            }
        }
        List<String> filterIDs = (List<String>) (List<?>) ConfigManager.getList("Application", "FeatureShowNewMarkConfig", "FilterShowNewMarkList");
        if (filterIDs != null) {
            for(int i = 0; i < filterIDs.size(); i++) {
                String name = filterIDs.get(i);
                FilterInfo filterInfo = FilterRepository.findFilter(name);
                if (filterInfo != null) {
                    newMarkIds.add(filterInfo.getKey());
                }
            }
        }
    }

    static final class KeyImpl implements Key{
        String key;
        KeyImpl(String k) {
            this.key = k;
        }
        @Override
        public final String getKey() {
            return key;
        }
    }

    public interface Key {
        String getKey();
    }

    private boolean hasNewMark(FeatureNode<String> root) {
        // The visited list is read under this root's own key. A leaf saved as visited under
        // STORE_FILTER still counts as new when CAMERA_FILTER is queried.
        List<String> visiteds = visitedStore.getStringList(root.value);
        List<FeatureNode<String>> leaves = collectLeaves(root);
        for (FeatureNode<String> node : leaves) {
            if (!visiteds.contains(node.value) && newMarkIds.contains(node.value)) {
                return true;
            }
        }

        return false;
    }

    private void saveVisited(String root) {
        List<String> currentAdds = new ArrayList<>();
        // This overwrites rather than appends. It stores exactly the leaves under root that are
        // currently in newMarkIds, so visited ids that are no longer configured drop out.
        List<FeatureNode<String>> leaves = collectLeaves(nodeMap.get(root));
        for (FeatureNode<String> node : leaves) {
            if (newMarkIds.contains(node.value)) {
                currentAdds.add(node.value);
            }
        }
        visitedStore.putStringList(root, currentAdds);
    }

    private static NewMarkManager instance;

    public static NewMarkManager getInstance() {
        if (instance == null) {
            synchronized (NewMarkManager.class) {
                if (instance == null) {
                    instance = new NewMarkManager();
                }
            }
        }
        return instance;
    }

    private NewMarkManager () {
        visitedStore = Preferences.getInstance("PREF_PATH_NEW_MARK_VISIT_SUB_NODE");
        nodeMap = new HashMap<>();
        newMarkIds = new ArrayList<>();
        loadNewMarkIds();

        EventBus.addObserver("hs.commons.config.CONFIG_CHANGED", this::onConfigChanged);
        nodeMap.clear();

        // Builds the store groups and their items first. The aliases below copy a parent's
        // children at the moment they are called, so calling them earlier would give them fewer
        // children. CAMERA_FILTER_PLUS takes the three store groups under home.
        FeatureNode<String> home = new FeatureNode<>(homeEffects.getKey());
        nodeMap.put(home.value, home);

        FeatureNode<String> liveStickerGroup = new FeatureNode<>(storeLiveSticker.getKey());
        nodeMap.put(liveStickerGroup.value, liveStickerGroup);

        FeatureNode<String> stickerGroup = new FeatureNode<>(storeStickers.getKey());
        nodeMap.put(stickerGroup.value, stickerGroup);

        FeatureNode<String> filterGroup = new FeatureNode<>(storeFilter.getKey());
        nodeMap.put(filterGroup.value, filterGroup);

        home.addChild(liveStickerGroup);
        home.addChild(stickerGroup);
        home.addChild(filterGroup);

        addFilterNodes(filterGroup);
        addStickerNodes(stickerGroup);
        addLiveStickerNodes(liveStickerGroup);

        // Alias nodes go into nodeMap only and are not added under any parent, so collecting
        // leaves from home never reaches them.
        addFeatureNode(filterGroup, editFilterPlus);
        addFeatureNode(stickerGroup, editStickerPlus);
        addFeatureNode(liveStickerGroup, cameraLiveSticker);
        addFeatureNode(filterGroup, cameraFilter);
        addFeatureNode(home, cameraFilterPlus);
    }

    private void onConfigChanged(String event, Broadcast broadcast) {
        if (TextUtils.equals(event, "hs.commons.config.CONFIG_CHANGED")) {
            loadNewMarkIds();
        }
    }

    // Registers a node for the key that shares the children of the given parent.
    private void addFeatureNode(FeatureNode<String> parent, Key key) {
        FeatureNode<String> child = new FeatureNode<>(key.getKey());
        for (FeatureNode<String> ch : parent.children) {
            // The children are the same objects as the parent's, not copies, so the alias collects
            // the same leaves while keeping its own visited list.
            child.addChild(ch);
        }
        nodeMap.put(child.value, child);
    }

    private void addLiveStickerNodes(FeatureNode<String> liveStickerRoot) {
        List<LiveStickerGroup> liveStickerGroups = LiveStickerManager.getInstance().getGroups();
        for (LiveStickerGroup liveStickerGroup : liveStickerGroups) {
            FeatureNode<String> groupNode = new FeatureNode<>(liveStickerGroup.getKey());
            liveStickerRoot.addChild(groupNode);
            nodeMap.put(groupNode.value, groupNode);
            for (LiveSticker liveSticker : liveStickerGroup.stickers) {
                // Reuses a node already registered for this sticker key. A live sticker listed in
                // two groups becomes one node under both groups.
                FeatureNode<String> liveStickerNode = nodeMap.get(liveSticker.getKey());
                if (liveStickerNode == null) {
                    liveStickerNode = new FeatureNode<>(liveSticker.getKey());
                }
                groupNode.addChild(liveStickerNode);
                nodeMap.put(liveStickerNode.value, liveStickerNode);
            }
        }
    }

    private void addStickerNodes(FeatureNode<String> stickerRoot) {
        List<StickerGroup> stickerGroups = StickerManager.getInstance().getStickerGroups();
        for (StickerGroup stickerGroup : stickerGroups) {
            // Sticker groups get no item children, so each group node is a leaf and is matched
            // against the group keys loaded from config.
            FeatureNode<String> groupNode = new FeatureNode<>(stickerGroup.getKey());
            stickerRoot.addChild(groupNode);
            nodeMap.put(groupNode.value, groupNode);
        }
    }

    private void addFilterNodes(FeatureNode<String> filterRoot) {
        List<FilterGroup> groups = FilterRepository.getFilterGroups();
        for (int i = 0; i < groups.size(); i++) {
            FilterGroup group = groups.get(i);
            FeatureNode<String> groupNode = new FeatureNode<>(group.getKey());
            filterRoot.addChild(groupNode);
            nodeMap.put(groupNode.value, groupNode);
            for(FilterInfo filterInfo : group.filterInfos) {
                FeatureNode<String> filterNode = new FeatureNode<>(filterInfo.getKey());
                groupNode.addChild(filterNode);
                nodeMap.put(filterNode.value, filterNode);
            }
        }
    }

    public final void markVisited(Key key) {
        if (key == null) {
            return;
        }

        FeatureNode<String> node = nodeMap.get(key.getKey());
        // Nothing is written when the node has no new leaf, so a visit to an already-clear key
        // leaves the stored list as it is.
        if (node == null || !hasNewMark(node)) {
            return;
        }

        saveVisited(node.value);
    }

    private List<FeatureNode<String>> collectLeaves(FeatureNode<String> parent) {
        List<FeatureNode<String>> result = new ArrayList<>();
        // A node with no children is its own single leaf, so a store group without items collects
        // itself. A shared node reached through two parents appears twice, which does not change
        // the contains checks.
        if (parent.isLeaf()) {
            result.add(parent);
            return result;
        }
        for (FeatureNode<String> child : parent.children) {
            result.addAll(collectLeaves(child));
        }
        return result;
    }

    public final boolean hasNewMarkFor(Key key) {
        if (key ==  null) {
            return false;
        }

        FeatureNode<String> node = nodeMap.get(key.getKey());
        // A null or unregistered key reports no new mark.
        return node != null && hasNewMark(node);
    }
}
