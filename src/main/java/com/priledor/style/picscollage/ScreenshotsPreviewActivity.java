/*
 * Binds the inherited group preview screen to PhotoManager's shared screenshot selection.
 */
package com.priledor.style.picscollage;

public class ScreenshotsPreviewActivity extends PhotoGroupActivity {
    @Override
    public final ImageSelectionModel getSelectionManager() {
        return PhotoManager.getInstance().screenshotSelection;
    }
}
