/*
 * A group screen whose selection is PhotoManager's shared duplicate selection.
 */
package com.priledor.style.picscollage;

public class SimilarPhotoGroupActivity extends PhotoGroupActivity {
    @Override
    public final ImageSelectionModel getSelectionManager() {
        return PhotoManager.getInstance().duplicateSelection;
    }
}
