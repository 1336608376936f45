/*
 * Lists screenshots from PhotoManager as day groups through ImageGroupAdapter. In onCreate it
 * registers itself with PhotoManager's screenshot callbacks and selection listeners, and in
 * onDestroy it removes itself from both. The adapter, this screen and the preview activity all use
 * PhotoManager's screenshotSelection, so a selection made in one shows in the others. Tapping an
 * image opens ScreenshotsPreviewActivity at that image's index.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.List;

public class ScreenshotsFragment extends CommonPhotosActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PhotoManager.getInstance().addScreenshotCallback(this);
        PhotoManager.getInstance().screenshotSelectionListeners.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration went through addScreenshotCallback, but removal goes through the
        // screenshotCallbacks list directly.
        PhotoManager.getInstance().screenshotCallbacks.remove(this);
        PhotoManager.getInstance().screenshotSelectionListeners.remove(this);
    }

    @Override
    public final ImageGroupAdapter createAdapter(RecyclerView recyclerView) {
        return new ScreenshotsAdapter(recyclerView, new ImageGroupAdapter.ImageClickListener() {
            @Override
            public final void onImageClick(final ImageInfo image) {
                final Intent intent = new Intent(ScreenshotsFragment.this, ScreenshotsPreviewActivity.class);
                // The position indexes getScreenshots, the same list the adapter was built from.
                // indexOf returns -1 if the image is no longer there.
                List<ImageInfo> images = PhotoManager.getInstance().getScreenshots();
                intent.putExtra("EXTRA_PHOTO_GROUP_DATA", -3);
                intent.putExtra("EXTRA_PHOTO_POSITION", images.indexOf(image));
                startActivity(intent);
            }
        }, adView);
    }

    @Override
    public final String getEmptyMessage() {
        return getString(AppResources3.StringRes.photo_manager_no_screenshots_found);
    }

    @Override
    public final String getToolbarTitle() {
        return getString(AppResources3.StringRes.photo_manager_title_screenshots);
    }

    @Override
    public final ImageSelectionModel getSelectionManager() {
        return PhotoManager.getInstance().screenshotSelection;
    }

    @Override
    public final long getTotalSize() {
        return PhotoManager.getInstance().getScreenshotsTotalSize();
    }

    @Override
    public final String getSource() {
        return "screenshots";
    }

    final class ScreenshotsAdapter extends ImageGroupAdapter {
        ScreenshotsAdapter(RecyclerView recyclerView, ImageGroupAdapter.ImageClickListener listener, ExpressAdView2 adView) {
            // The adapter copies this list, so screenshots added to PhotoManager later do not
            // reach this adapter's items by themselves.
            super(recyclerView, PhotoManager.getInstance().getScreenshots(), listener, adView);
        }

        @Override
        public final ImageSelectionModel getSelection() {
            return PhotoManager.getInstance().screenshotSelection;
        }
    }
}
