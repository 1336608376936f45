package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The view an image loader draws into, held weakly so a recycled row does not keep it alive.
 */
public class ImageViewAware {

    private final WeakReference<ImageView> viewRef;

    public ImageViewAware(ImageView imageView) {
        viewRef = new WeakReference<>(imageView);
    }

    public ImageView getWrappedView() {
        return viewRef.get();
    }

    public boolean isCollected() {
        return viewRef.get() == null;
    }

    public int getWidth() {
        ImageView view = viewRef.get();
        return view == null ? 0 : view.getWidth();
    }

    public int getHeight() {
        ImageView view = viewRef.get();
        return view == null ? 0 : view.getHeight();
    }

    /** Identifies the view, so a newer request for it replaces an older one. */
    public int getId() {
        ImageView view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView view = viewRef.get();
        if (view == null) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }

    public boolean setImageDrawable(Drawable drawable) {
        ImageView view = viewRef.get();
        if (view == null) {
            return false;
        }
        view.setImageDrawable(drawable);
        return true;
    }
}
