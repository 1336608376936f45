/*
 * Loading indicator that shows an animated GIF above a line of cycling dots. The constructor
 * inflates the layout and starts the GIF. onAttachedToWindow creates a repeating animator that
 * rewrites the dot text on each frame, and onDetachedFromWindow removes its listeners and ends it.
 */
package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.keyboardutils.view.HSGifImageView;

public final class LoadingDotsView extends RelativeLayout {
    /**
     * One full cycle from empty to three dots lasts 1300 ms before repeating.
     */
    private final int animDuration = 1300;
    ValueAnimator dotsAnimator;

    public LoadingDotsView(Context context) {
        this(context, null, 0);
    }

    private LoadingDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.si, this);
        HSGifImageView gifImageView = (HSGifImageView) findViewById(R.id.as6);
        gifImageView.setImageResource(R.drawable.a1l);
        gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Drawable drawable = gifImageView.imageView.getDrawable();
        // The GIF starts only if the view produced an animated drawable.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        final TextView dots = (TextView) findViewById(R.id.ap0);
        // A new animator is made on each attach, so re-attaching after a detach starts a fresh
        // one.
        dotsAnimator = ValueAnimator.ofInt(0, 1, 2, 3, 4);
        dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotsAnimator.addUpdateListener(animation -> updateDots(dots, animation));
        dotsAnimator.setDuration(animDuration).start();
    }

    private void updateDots(TextView dots, ValueAnimator animation) {
        // Values 0 to 3 map to that many dots; the final value 4 falls to the default branch and
        // leaves the three dots in place until the cycle restarts at empty.
        switch ((int) dotsAnimator.getAnimatedValue()) {
            case 0:
                dots.setText("");
                break;
            case 1:
                dots.setText(".");
                break;
            case 2:
                dots.setText("..");
                break;
            case 3:
                dots.setText("...");
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dotsAnimator.removeAllListeners();
        dotsAnimator.end();
    }
}
