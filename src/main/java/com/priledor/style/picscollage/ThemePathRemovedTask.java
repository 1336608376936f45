package com.priledor.style.picscollage;

/**
 * Runs after a placement's theme path was dropped from the store: the placement's entry no longer
 * names a theme, so its loaded assets are forgotten.
 */
final class ThemePathRemovedTask implements Runnable {
    private final CustomAssetsManager store;
    private final String placementName;

    ThemePathRemovedTask(CustomAssetsManager store, String placementName) {
        this.store = store;
        this.placementName = placementName;
    }

    @Override
    public void run() {
        synchronized (store) {
            CustomAssetsManager.ThemeEntry entry = store.entries.get(placementName);
            if (entry != null) {
                store.loadedPaths.remove(entry.path);
            }
        }
    }
}
