/*
 * Builds a fixed tree of edit-menu nodes keyed by string and answers whether any leaf under a
 * given key should still show a new mark. The constructor uses the flags R.bool.i and R.bool.f to
 * choose which home nodes exist, hangs category nodes under them and fills each category from the
 * matching EditMenuController list. A leaf counts as new when its name is in the configured
 * feature list and not in the visited set in default shared preferences, and markVisited adds to
 * that set. A config change reloads the feature list but leaves the tree as built.
 */
package com.priledor.style.picscollage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureMenuManager{

    /**
     * Holds every home, category and leaf node by its value. A later put with the same value
     * replaces the earlier entry.
     */
    public Map<String, MenuNode<String>> nodes;

    private List<String> features;

    private void loadFeatures() {
        features = (List<String>) (List<?>) ConfigManager.getList("Application", "FeatureShowNewMarkConfig", "Feature");
    }

    private static FeatureMenuManager instance;

    public static FeatureMenuManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (FeatureMenuManager.class) {
                if (instance == null) {
                    instance = new FeatureMenuManager();
                }
            }
        }
        return instance;
    }

    private FeatureMenuManager() {
        nodes = new HashMap<>();
        features = new ArrayList<>();

        loadFeatures();

        EventBus.addObserver("hs.commons.config.CONFIG_CHANGED", this::onConfigChanged);

        // With i false and f true, MENU_HOME_BEAUTY gets BEAUTY, BODY and ADJUST and there is no
        // edit home. With i true and f false, MENU_HOME_EDIT gets ADJUST, BEAUTY and BODY. With
        // both false, each category sits under one home. With both true, no home node is created.
        if (!AppContext.getContext().getResources().getBoolean(R.bool.i)) {
            MenuNode<String> beautyNode = new MenuNode<>("MENU_HOME_BEAUTY");
            nodes.put(beautyNode.value, beautyNode);
            addMenuNode(beautyNode, "MENU_BEAUTY");
            addMenuNode(beautyNode, "MENU_BODY");
            if (AppContext.getContext().getResources().getBoolean(R.bool.f)) {
                addMenuNode(beautyNode, "MENU_ADJUST");
            }
        }

        if (!AppContext.getContext().getResources().getBoolean(R.bool.f)) {
            MenuNode<String> editNode = new MenuNode<>("MENU_HOME_EDIT");
            nodes.put(editNode.value, editNode);
            addMenuNode(editNode, "MENU_ADJUST");
            if (AppContext.getContext().getResources().getBoolean(R.bool.i)) {
                addMenuNode(editNode, "MENU_BEAUTY");
                addMenuNode(editNode, "MENU_BODY");
            }
        }


    }

    private void onConfigChanged(String event, Broadcast broadcast) {
        if (TextUtils.equals(event, "hs.commons.config.CONFIG_CHANGED")) {
            // The list is reloaded before the notification is posted, so any observer that
            // re-queries marks sees the new list.
            loadFeatures();
            EventBus.sendNotification("notification_new_mark_clicked");
        }
    }

    private void addMenuNode(MenuNode<String> parent, String key) {
        MenuNode<String> node = new MenuNode<>(key);
        parent.addChild(node);
        nodes.put(node.value, node);
        addMenuItems(key, node);
    }

    private void addMenuItems(String key, MenuNode node) {
        List<MenuItem3> items;
        switch (key) {
            case "MENU_ADJUST":
                items = EditMenuController.adjustMenuItems;
                break;
            case "MENU_BEAUTY":
                items = EditMenuController.beautyMenuItems;
                break;
            case "MENU_BODY":
                items = EditMenuController.bodyMenuItems;
                break;
            default:
                // Any other key adds no leaves, so its node stays a leaf and is checked against
                // the feature list itself.
                items = Collections.emptyList();
                break;
        }

        for (MenuItem3 item : items) {
            MenuNode<String> leaf = new MenuNode<>(item.name);
            node.addChild(leaf);
            nodes.put(item.name, leaf);
        }
    }

    private boolean isUnvisited(String root) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        Set<String> visitedFeatureSet =
                sharedPrefs.getStringSet(KEY_VISITED_FEATURE_SET_PREFIX, new HashSet<>());

        // For example, with Smooth in features and an empty visited set, Smooth is new; after
        // markVisited("Smooth") it is not. A name that is not in features is never new.
        return !visitedFeatureSet.contains(root) && features.contains(root);
    }

    public static void markVisited(String value) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // The stored set is copied before the add because the set returned by getStringSet must
        // not be changed in place. apply() writes in the background.
        Set<String> tempSet = new HashSet<>(sharedPrefs.getStringSet(KEY_VISITED_FEATURE_SET_PREFIX, new HashSet<>()));
        tempSet.add(value);
        prefsEditor.putStringSet(KEY_VISITED_FEATURE_SET_PREFIX, tempSet);
        prefsEditor.apply();
    }

    private static final String KEY_VISITED_FEATURE_SET_PREFIX = "PREF_KET_VISITED_FEATURE_SET_PREFIX";

    public final boolean hasNewMark(String itemValue) {
        MenuNode<String> node = nodes.get(itemValue);
        return node != null && hasNewMarkIn(node);
    }

    public final boolean hasNewMarkIn(MenuNode<String> node) {
        if (node.isLeaf()) {
            return isUnvisited(node.value);
        }

        boolean r = false;
        for (MenuNode<String> child : node.children) {
            if (hasNewMarkIn(child)) {
                r = true;
                break;
            }
        }

        return r;
    }
}
