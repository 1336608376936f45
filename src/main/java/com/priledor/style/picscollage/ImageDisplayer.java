package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap into its view with a short fade-in.
 */
public class ImageDisplayer {

    private static final int FADE_MILLIS = 200;

    public void display(Bitmap bitmap, ImageViewAware imageAware) {
        if (!imageAware.setImageBitmap(bitmap)) {
            return;
        }
        ImageView view = imageAware.getWrappedView();
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(FADE_MILLIS);
        view.startAnimation(fade);
    }
}
