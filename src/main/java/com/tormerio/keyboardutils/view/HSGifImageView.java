package com.tormerio.keyboardutils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A frame around one ImageView that shows a (GIF) image. Image and scale type go to the inner
 * view, which callers may also reach as imageView.
 */
public class HSGifImageView extends FrameLayout {
    public final ImageView imageView;

    public HSGifImageView(Context context) {
        this(context, null);
    }

    public HSGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /** The GIF the inner view shows, or null when it shows none. */
    public GifDrawable getGifDrawable() {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof GifDrawable ? (GifDrawable) drawable : null;
    }
}
