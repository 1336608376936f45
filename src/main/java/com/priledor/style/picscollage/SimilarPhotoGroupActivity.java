package com.priledor.style.picscollage;

/**
 * Uses the same selection manager as the similar photos list, so both screens act on one
 * selection.
 */
public class SimilarPhotoGroupActivity extends BasePhotoActivity {
    @Override
    public final JunkCleanAction getSelectionManager() {
        return Callbacks.getInstance().selectionManager;
    }
}
