/*
 * A button that uses the medium sans-serif face on Lollipop and later, and plain sans-serif on
 * older releases. Every constructor applies it after the superclass has finished setting up.
 */
package com.bridazo.test.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class RobotoMediumButton extends AppCompatButton {

    public RobotoMediumButton(Context context) {
        super(context);
        applyMediumTypeface();
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyMediumTypeface();
    }

    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMediumTypeface();
    }

    private void applyMediumTypeface() {
        // The "sans-serif-medium" family is requested only from Lollipop on; older releases get
        // the regular sans-serif face.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            setTypeface(Typeface.SANS_SERIF);
        }
    }
}
