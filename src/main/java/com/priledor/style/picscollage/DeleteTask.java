/*
 * Deletes a set of images on a background thread. It then switches to the main thread to purge
 * them from every PhotoManager list, group and selection and to notify each category's listeners.
 * After that it completes the caller's callback and shows a toast. In test mode, deletion is only
 * simulated by sleeping. The set it receives is the snapshot made in
 * SelectionRelay.onSelectionAction.
 */
package com.priledor.style.picscollage;

import android.provider.MediaStore;
import android.widget.Toast;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.Set;

final class DeleteTask implements Runnable {

    final PhotoManager photoManager;
    /**
     * A raw Set; its elements are cast to ImageInfo in the real delete branch.
     */
    final Set images;
    final String feature;
    final PhotoManager.DeleteCallback callback;

    DeleteTask(final PhotoManager photoManager, final Set images, final String feature,
               final PhotoManager.DeleteCallback callback) {
        this.photoManager = photoManager;
        this.images = images;
        this.feature = feature;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The logged count is the number of requested images, not the number of rows actually
        // removed.
        Analytics.logEvent("photo_cleaner_delete_photos", "count", String.valueOf(images.size()), "feature", feature);
        if (photoManager.testMode) {
            // In test mode deletion is only simulated
            for (Object image : images) {
                try {
                    // Sleeps 10 ms per image, so 50 images hold this thread for about 500 ms.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (ImageInfo imageInfo : (Set<ImageInfo>) images) {
                // Deletes the MediaStore row whose _data column equals the image's file path. The
                // returned row count is ignored.
                AppContext.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "_data=?", new String[]{imageInfo.imagePath});
            }
        }

        // The shared lists and listener sets are changed on the main thread, the same thread on
        // which the image scan callbacks add to them.
        photoManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                photoManager.allImages.removeAll(images);
                // Groups are shrunk but kept; getGroups and getDuplicateTotalSize skip groups with
                // one image or fewer at read time.
                for (PhotoGroup groupInfo : photoManager.groups.values()) {
                    groupInfo.removeImages(images);
                }
                photoManager.screenshotImages.removeAll(images);
                photoManager.blurryImages.removeAll(images);
                photoManager.screenshotSelection.selectedImages.removeAll(images);
                photoManager.duplicateSelection.selectedImages.removeAll(images);
                photoManager.blurrySelection.selectedImages.removeAll(images);
                AdEventLogger.logChance("interstitial_clean_photo_delete");
                AdAlertManager.showAd("interstitial_clean_photo_delete", "", "", null);

                // Every category's listeners are notified, each with its own tag, even if none of
                // the deleted images belonged to that category.
                for (PhotoActionListener callback : photoManager.allPhotoCallbacks) {
                    callback.onImagesAction(images, "image");
                }
                for (PhotoActionListener callback : photoManager.changeListeners) {
                    callback.onImagesAction(images, "duplicate");
                }
                for (PhotoActionListener callback : photoManager.screenshotCallbacks) {
                    callback.onImagesAction(images, "screenshots");
                }
                for (PhotoActionListener callback : photoManager.blurryCallbacks) {
                    callback.onImagesAction(images, "blurry");
                }
                // The caller is completed after all listeners have been updated and before the
                // toast.
                if (callback != null) {
                    callback.onComplete();
                }

                Toast.makeText(com.priledor.style.picscollage.AppContext.getContext(),
                        com.priledor.style.picscollage.AppResources3.StringRes.photo_manager_delete_successfully,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
