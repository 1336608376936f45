/*
 * Image view that gives press feedback: on touch down it shows a translucent black color resource
 * as its image, and it clears the image when the finger lifts or the gesture is cancelled.
 */
package com.lantavel.colorcam.wishbone;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priledor.style.picscollage.R;

public class WishClickView extends AppCompatImageView {
    public WishClickView(Context context) {
        super(context);
    }

    public WishClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(R.color.black_20_transparent);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageDrawable(null);
                break;
        }
        // Returning the superclass result keeps normal click and long-press handling, so the
        // overlay changes never consume the event themselves.
        return super.onTouchEvent(event);
    }
}
