/*
 * When the photo scan service binds, this starts three scans on it: perceptual hashing for similar
 * groups, a full image scan, and a clarity scan for blurry photos. Each result arrives through a
 * binder stub and is re-posted to PhotoManager.mainHandler. There it updates the shared lists or
 * groups and notifies the matching listener set. Finishing or failing marks that scan done and
 * asks its listeners to refresh. Each request has its own try block, so a RemoteException from one
 * does not stop the later ones.
 */
package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;

final class MediaServiceConnection implements ServiceConnection {
    final PhotoManager photoManager;

    MediaServiceConnection(final PhotoManager photoManager) {
        this.photoManager = photoManager;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The proxy is stored on PhotoManager before any scan is requested.
        photoManager.scanService = PhotoManagerService.Stub.asInterface(service);
        try {
            photoManager.scanService.calcPHash(new ImagePHashListener.ImagePHashListenerStub() {
                @Override
                public final void onPHashStart() {
                }

                @Override
                public final void onPHashResult(final int processedCount, final int total, final ImageInfo image) {
                    // Results without a path are dropped before anything is logged, posted or
                    // reported.
                    if (TextUtils.isEmpty(image.imagePath)) {
                        return;
                    }
                    Logger.debug(PhotoManager.TAG, "Similar Photo onProgressUpdated() processedCount = "
                            + processedCount + " total = " + total);
                    // Binder callbacks can arrive on a binder thread. Posting keeps groups and
                    // listener calls on the main thread.
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A group is created the first time an image with its groupId arrives.
                            if (!photoManager.groups.containsKey(image.groupId)) {
                                photoManager.groups.put(image.groupId, new PhotoGroup(image.groupId));
                            }
                            PhotoGroup imageGroup = photoManager.groups.get(image.groupId);
                            imageGroup.addImage(image);
                            for (PhotoActionListener callback : photoManager.changeListeners) {
                                // Every hashed image is reported with its progress, whether or not
                                // its group is yet a duplicate set.
                                callback.onImageAction(image, processedCount, total);
                            }

                            // A group becomes a duplicate set when it reaches two images, which
                            // fires onGroupAdded once; each later image fires onImageAdded. For
                            // three images A, B, C with the same groupId: A fires neither, B fires
                            // onGroupAdded, and C fires onImageAdded.
                            if (imageGroup.size() == 2) {
                                for (PhotoManager.PhotoChangeListener listener : photoManager.changeListeners) {
                                    listener.onGroupAdded(imageGroup);
                                }
                            } else if (imageGroup.size() > 2) {
                                for (PhotoManager.PhotoChangeListener listener : photoManager.changeListeners) {
                                    listener.onImageAdded(image, imageGroup);
                                }
                            }
                        }
                    });

                }

                @Override
                public final void onPHashError(final int errCode, final String details) {
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Error and finish are handled the same way, so listeners get the same
                            // refresh in either case.
                            photoManager.similarScanDone = true;
                            for (PhotoActionListener callback : photoManager.changeListeners) {
                                callback.onRefresh();
                            }
                        }
                    });
                }

                @Override
                public final void onPHashFinish() {
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoManager.similarScanDone = true;
                            for (PhotoActionListener callback : photoManager.changeListeners) {
                                callback.onRefresh();
                            }
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            photoManager.scanService.scanImages(1, new ImageScanListener.ImageScanListenerStub() {
                @Override
                public final void onScanStart() {
                }

                @Override
                public final void onScanResult(final int progress, final int max, final ImageInfo imageInfo) {
                    if (TextUtils.isEmpty(imageInfo.imagePath)) {
                        return;
                    }
                    Logger.debug(PhotoManager.TAG, "All Photo onPushBack() processedCount = "
                            + progress + " total = " + max);
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every image goes into allImages. Images that ImageUtils.isScreenshot
                            // accepts also go into screenshotImages.
                            photoManager.allImages.add(imageInfo);
                            if (ImageUtils.isScreenshot(imageInfo)) {
                                photoManager.screenshotImages.add(imageInfo);
                                for (PhotoActionListener callback : photoManager.screenshotCallbacks) {
                                    // Screenshot progress is the number of screenshots so far
                                    // against the full scan's max. The third screenshot in a
                                    // 200-image scan reports 3 of 200.
                                    callback.onImageAction(imageInfo, photoManager.screenshotImages.size(), max);
                                }
                            }

                            for (PhotoActionListener callback : photoManager.allPhotoCallbacks) {
                                // The progress count is allImages.size(), not the service's
                                // progress value.
                                callback.onImageAction(imageInfo, photoManager.allImages.size(), max);
                            }
                        }
                    });
                }

                @Override
                public final void onScanError(final int errCode, final String details) {
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both screenshot and all-photo listeners refresh, because this one
                            // scan fills both lists.
                            photoManager.allScanDone = true;
                            for (PhotoActionListener callback : photoManager.screenshotCallbacks) {
                                callback.onRefresh();
                            }
                            for (PhotoActionListener callback : photoManager.allPhotoCallbacks) {
                                callback.onRefresh();
                            }
                        }
                    });
                }

                @Override
                public final void onScanFinish() {
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoManager.allScanDone = true;
                            for (PhotoActionListener callback : photoManager.screenshotCallbacks) {
                                callback.onRefresh();
                            }
                            for (PhotoActionListener callback : photoManager.allPhotoCallbacks) {
                                callback.onRefresh();
                            }
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            photoManager.scanService.calcClarity(new BlurryScanCallback.ImageClarityListenerStub() {
                @Override
                public void onClarityStart() {
                }

                @Override
                public void onClarityResult(final int processedCount, final int total,
                                            final ImageInfo imageInfo) {
                    if (TextUtils.isEmpty(imageInfo.imagePath)) {
                        return;
                    }
                    Logger.debug(PhotoManager.TAG, "Blurry Photo onProgressUpdated() processedCount = "
                            + processedCount + " total = " + total);
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only images that pass PhotoFilter.isEligible are added and reported.
                            // The rest are dropped silently, so processedCount can run ahead of
                            // blurryImages.size().
                            if (PhotoFilter.isEligible(imageInfo)) {
                                photoManager.blurryImages.add(imageInfo);
                                for (PhotoActionListener callback : photoManager.blurryCallbacks) {
                                    callback.onImageAction(imageInfo, processedCount, total);
                                }
                            }
                        }
                    });
                }

                @Override
                public final void onClarityError(final int i, final String error) {
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The scan is marked done on error as well as on finish.
                            photoManager.blurryScanDone = true;
                            for (PhotoActionListener callback : photoManager.blurryCallbacks) {
                                callback.onRefresh();
                            }
                        }
                    });
                }

                @Override
                public final void onClarityFinish() {
                    photoManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoManager.blurryScanDone = true;
                            for (PhotoActionListener callback : photoManager.blurryCallbacks) {
                                callback.onRefresh();
                            }
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
    }
}
