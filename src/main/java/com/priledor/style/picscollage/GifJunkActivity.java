/*
 * Lists GIF junk images on top of CommonPhotosActivity by supplying its adapter, texts, selection
 * model and total size, all read from the shared PhotoJunkManager singleton. The activity
 * registers with the manager in onCreate and unregisters in onDestroy, both as a general listener
 * and as a GIF selection listener, so the two registrations stay paired. The adapter and
 * getSelectionManager return the same gifCleaner object, so selections made in the list are the
 * ones the activity acts on. Tapping an image hands the file to another app through a VIEW intent.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.io.File;
import java.util.Collections;

public final class GifJunkActivity extends CommonPhotosActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering after super.onCreate means callbacks can only arrive once the base screen is
        // built.
        PhotoJunkManager.getInstance().addListener(this);
        PhotoJunkManager.getInstance().gifSelectionListeners.add(this);
    }

    @Override
    public final void onDestroy() {
        // Unregistering before super.onDestroy stops the manager from calling back into an
        // activity that is being torn down.
        PhotoJunkManager.getInstance().removeListener(this);
        PhotoJunkManager.getInstance().gifSelectionListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public final ImageGroupAdapter createAdapter(final RecyclerView recyclerView) {
        return new GifJunkAdapter(recyclerView, new ImageGroupAdapter.ImageClickListener() {
            @Override
            public final void onImageClick(final ImageInfo imageInfo) {
                // Any failure here, such as no installed app handling the MIME type, is printed
                // and ignored, so a tap never crashes the list.
                try {
                    final File file = new File(imageInfo.imagePath);
                    final Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    final String mimeType = JunkFileUtils.getMimeType(file);
                    intent.setDataAndType(FileUriHelper.fromPath(file.getPath()), mimeType);
                    // The receiving app gets read access to the URI only through this flag.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    GifJunkActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, adView);
    }

    @Override
    public final String getEmptyMessage() {
        return getString(AppResources.StringRes.gif_none_text);
    }

    @Override
    public final String getToolbarTitle() {
        return getString(AppResources.StringRes.whats_app_title_gif);
    }

    @Override
    public final ImageSelectionModel getSelectionManager() {
        return PhotoJunkManager.getInstance().gifCleaner;
    }

    @Override
    public final long getTotalSize() {
        // The size is summed over gifFiles, while the adapter shows gifInfos, so the two lists are
        // expected to describe the same items.
        return JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().gifFiles));
    }

    @Override
    public final String getSource() {
        return "Gif";
    }

    final class GifJunkAdapter extends ImageGroupAdapter {
        GifJunkAdapter(RecyclerView recyclerView, ImageClickListener itemClickListener, ExpressAdView2 adView) {
            // The adapter is given a read-only view of the manager's gifInfos list.
            super(recyclerView, Collections.unmodifiableList(PhotoJunkManager.getInstance().gifInfos), itemClickListener, adView);
        }

        @Override
        public final ImageSelectionModel getSelection() {
            return PhotoJunkManager.getInstance().gifCleaner;
        }
    }
}
