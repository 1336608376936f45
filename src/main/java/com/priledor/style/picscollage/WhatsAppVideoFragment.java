/*
 * Fills CommonPhotosActivity's shared photo-list screen with WhatsApp videos. The overrides supply
 * the adapter, the empty and title strings, PhotoJunkManager's videoCleaner as the selection
 * model, the total size of all video files and the source label. onCreate registers with the
 * manager's general and video-selection listener lists, and onDestroy removes it from both before
 * the superclass tears down. Tapping a video opens it in an external viewer.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class WhatsAppVideoFragment extends CommonPhotosActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoJunkManager.getInstance().addListener(this);
        PhotoJunkManager.getInstance().videoSelectionListeners.add(this);
    }

    @Override
    public void onDestroy() {
        // Removes both registrations from onCreate before super.onDestroy, so the manager keeps no
        // reference to the destroyed activity.
        PhotoJunkManager.getInstance().removeListener(this);
        PhotoJunkManager.getInstance().videoSelectionListeners.remove(this);
        super.onDestroy();
    }


    @Override
    public ImageGroupAdapter createAdapter(RecyclerView recyclerView) {
        ImageGroupAdapter.ImageClickListener imageClickListener = new ImageGroupAdapter.ImageClickListener() {
            @Override
            public void onImageClick(ImageInfo image) {
                // If no viewer accepts the intent, startActivity throws ActivityNotFoundException;
                // it is printed here and the tap is ignored.
                try {
                    File filesList = new File(image.imagePath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = JunkFileUtils.getMimeType(filesList);
                    intent.setDataAndType(FileUriHelper.fromPath(filesList.getPath()), type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        return new VideoAdapter(recyclerView, imageClickListener, adView);
    }


    @Override
    public String getEmptyMessage() {
        return getString(AppResources3.StringRes.video_none_text);
    }

    @Override
    public String getToolbarTitle() {
        return getString(AppResources3.StringRes.whats_app_title_video);
    }

    @Override
    public ImageSelectionModel getSelectionManager() {
        return PhotoJunkManager.getInstance().videoCleaner;
    }

    @Override
    public long getTotalSize() {
        return JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().videoFiles));
    }


    @Override
    public String getSource() {
        return "Video";
    }

    final class VideoAdapter extends ImageGroupAdapter {
        VideoAdapter(RecyclerView recyclerView, ImageClickListener imageClickListener, ExpressAdView2 adView) {
            // Copies videoInfos into a new list, so later changes to the manager's list do not
            // change this adapter's data; adView is inherited from the superclass.
            super(recyclerView, new ArrayList<>(PhotoJunkManager.getInstance().videoInfos), imageClickListener, adView);
        }

        @Override
        public ImageSelectionModel getSelection() {
            return PhotoJunkManager.getInstance().videoCleaner;
        }
    }

}
