package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.tormerio.feature.photomanager.model.ImageInfo;

/**
 * Shows one photo full screen with zoom support and reports each tap on the photo to the host
 * activity.
 */
public final class PhotoPageFragment extends Fragment {

    private PhotoTapListener listener;

    private ImageInfo photoInfo;

    /**
     * The photo goes into the arguments bundle as a Parcelable, so a page recreated by the pager
     * adapter gets it back in onCreate.
     */
    public static PhotoPageFragment newInstance(ImageInfo photoInfo) {
        PhotoPageFragment fragment = new PhotoPageFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("NAME_BLURRY_PHOTO_INFO", photoInfo);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoInfo = getArguments() != null ? (ImageInfo) getArguments().getParcelable("NAME_BLURRY_PHOTO_INFO") : null;
        // The host activity has to implement PhotoTapListener; otherwise creating the page throws.
        if (getActivity() instanceof PhotoTapListener) {
            listener = (PhotoTapListener) getActivity();
        } else {
            throw new RuntimeException("No instance of listener.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code to fill its parent, with the image scaled to fit and centred.
        PhotoView photoView = new PhotoView(getContext());
        photoView.setFitsSystemWindows(true);
        photoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        photoView.setOnPhotoTapListener((view, x, y) -> onTap(view, x, y));

        ImageLoader3.with(AppContext.getInstance()).load(photoInfo.imagePath).into(photoView);
        return photoView;
    }

    /**
     * The tap position is ignored; each tap only toggles the activity's panels.
     */
    private void onTap(ImageView view, float x, float y) {
        if (listener != null) {
            listener.onPhotoTap();
        }
    }

    public interface PhotoTapListener {
        void onPhotoTap();
    }
}
