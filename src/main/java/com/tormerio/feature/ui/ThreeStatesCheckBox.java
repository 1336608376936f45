package com.tormerio.feature.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box with three states: 0 unchecked, 1 partly checked (some of the items below it), 2
 * checked. A tap turns a checked box off and any other box on, then tells the listener.
 */
public class ThreeStatesCheckBox extends AppCompatImageView {

    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_PARTIAL = 1;
    public static final int STATE_CHECKED = 2;

    public interface OnCheckBoxClickListener {
        void onClick(ThreeStatesCheckBox checkBox, int newState);
    }

    private int checkedState = STATE_UNCHECKED;
    private OnCheckBoxClickListener listener;

    public ThreeStatesCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStatesCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckedState(checkedState == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED);
                if (listener != null) {
                    listener.onClick(ThreeStatesCheckBox.this, checkedState);
                }
            }
        });
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        this.listener = listener;
    }

    public int getCheckedState() {
        return checkedState;
    }

    public void setCheckedState(int state) {
        checkedState = state;
        showState();
    }

    private void showState() {
        setImageResource(checkedState == STATE_UNCHECKED ? android.R.drawable.checkbox_off_background
                : android.R.drawable.checkbox_on_background);
        setImageAlpha(checkedState == STATE_PARTIAL ? 128 : 255);
    }
}
