/*
 * Shows the blurry photos held by the shared PhotoManager on the common photo screen. It supplies
 * that screen's adapter, texts, selection model, total size and source label. It registers for
 * blurry scan updates and blurry selection changes on create and removes both on destroy. Tapping
 * an image opens the preview at that image's position.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.List;

public class BlurryPhotosActivity extends CommonPhotosActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These registrations mirror the removals in onDestroy. Without the removals, the
        // singleton's listener sets would keep referring to a finished activity and keep calling
        // it.
        PhotoManager.getInstance().addBlurryCallback(this);
        PhotoManager.getInstance().blurrySelectionListeners.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PhotoManager.getInstance().blurryCallbacks.remove(this);
        PhotoManager.getInstance().blurrySelectionListeners.remove(this);
    }

    @Override
    public final ImageGroupAdapter createAdapter(final RecyclerView recyclerView) {
        return new BlurryPhotoAdapter(recyclerView, new ImageGroupAdapter.ImageClickListener() {
            @Override
            public final void onImageClick(final ImageInfo image) {
                Intent intent = new Intent(BlurryPhotosActivity.this, PhotoPreviewActivity.class);
                // The position is looked up in a fresh copy of the blurry list. indexOf gives -1
                // if the image has since been removed, for example by a delete.
                List<ImageInfo> images = PhotoManager.getInstance().getBlurryImages();

                intent.putExtra("EXTRA_PHOTO_GROUP_DATA", -2);
                intent.putExtra("EXTRA_PHOTO_POSITION", images.indexOf(image));
                startActivity(intent);
            }
        }, adView);
    }

    @Override
    public final String getEmptyMessage() {
        return getString(com.priledor.style.picscollage.AppResources3.StringRes.photo_manager_no_blurry_photos_found);
    }

    @Override
    public final String getToolbarTitle() {
        return getString(com.priledor.style.picscollage.AppResources3.StringRes.photo_manager_title_blurry_photos);
    }

    @Override
    public final ImageSelectionModel getSelectionManager() {
        // This is the same blurrySelection instance that the adapter's getSelection returns, so
        // the list and the screen share one selection.
        return PhotoManager.getInstance().blurrySelection;
    }

    @Override
    public final long getTotalSize() {
        // Recomputed from the current blurry list on every call.
        return PhotoManager.getInstance().getBlurryTotalSize();
    }

    @Override
    public final String getSource() {
        return "Blurry";
    }

    /**
     * The adapter gets a copy of the blurry list taken when it is constructed, and uses the shared
     * blurry selection.
     */
    final class BlurryPhotoAdapter extends ImageGroupAdapter {
        BlurryPhotoAdapter(RecyclerView recyclerView, final ImageGroupAdapter.ImageClickListener imageClickListener, ExpressAdView2 adView) {
            super(recyclerView, PhotoManager.getInstance().getBlurryImages(), imageClickListener, adView);
        }

        @Override
        public final ImageSelectionModel getSelection() {
            return PhotoManager.getInstance().blurrySelection;
        }
    }
}
