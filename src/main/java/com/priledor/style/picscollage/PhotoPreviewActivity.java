/*
 * Preview screen that always uses PhotoManager's blurry-photo selection model.
 */
package com.priledor.style.picscollage;

public class PhotoPreviewActivity extends PhotoGroupActivity {

    public PhotoPreviewActivity() {
    }

    @Override
    public final ImageSelectionModel getSelectionManager() {
        return PhotoManager.getInstance().blurrySelection;
    }
}
