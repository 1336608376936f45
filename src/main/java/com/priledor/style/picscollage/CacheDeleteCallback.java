/*
 * Once a delete completes, removes the selected packages' app rows and map entries from the
 * adapter, clears the selection, refreshes the selection listener and then runs the wrapped
 * callback.
 */
package com.priledor.style.picscollage;

final class CacheDeleteCallback implements PhotoManager.DeleteCallback {
    final CachePhotoAdapter adapter;
    final PhotoManager.DeleteCallback callback;

    CacheDeleteCallback(CachePhotoAdapter adapter, PhotoManager.DeleteCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        for (int i = 0; i < adapter.items.size(); ++i) {
            if (adapter.items.get(i) instanceof CachePhotoAdapter.AppItem) {
                if (adapter.selectedPaths.contains(((CachePhotoAdapter.AppItem) adapter.items.get(i)).packageName)) {
                    adapter.items.remove(i);
                    adapter.notifyItemRemoved(i);
                    // Steps back so the row that shifted into slot i is checked too; without it,
                    // of two adjacent selected rows the second would stay.
                    --i;
                }
            }
        }
        for (String packageName : adapter.selectedPaths) {
            adapter.appInfoMap.remove(packageName);
        }
        adapter.selectedPaths.clear();
        adapter.notifySelectionChanged();
        callback.onComplete();
    }
}
