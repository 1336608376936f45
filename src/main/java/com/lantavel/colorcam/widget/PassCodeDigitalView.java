package com.lantavel.colorcam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows how many digits of the pass code have been typed: one dot a digit, filled for each digit
 * entered so far, the typed digits themselves never shown.
 */
public class PassCodeDigitalView extends LinearLayout {

    private static final int DIGIT_COUNT = 4;

    private final TextView[] digitViews = new TextView[DIGIT_COUNT];
    private String text = "";

    public PassCodeDigitalView(Context context) {
        this(context, null);
    }

    public PassCodeDigitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < DIGIT_COUNT; i++) {
            TextView digitView = new TextView(context);
            digitView.setGravity(Gravity.CENTER);
            digitViews[i] = digitView;
            addView(digitView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setText("");
    }

    public int getDigitCount() {
        return DIGIT_COUNT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        for (int i = 0; i < DIGIT_COUNT; i++) {
            digitViews[i].setText(i < this.text.length() ? "\u25CF" : "\u25CB");
        }
    }
}
