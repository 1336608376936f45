package com.tormerio.feature.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.priledor.style.picscollage.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain PIN keypad: three rows of 1 to 9, then a blank cell, 0 and delete. A key click sends
 * its digit, delete sends -1.
 */
public class PINKeyboardView extends TableLayout {
    private static final int[] keyCodes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0, -1};

    private OnKeyboardClickListener keyboardClickListener;
    private List<TextView> keyViews = new ArrayList<>();
    private boolean touchable = true;

    public interface OnKeyboardClickListener {
        void onKeyboardClick(int key);
    }

    public PINKeyboardView(Context context) {
        super(context);
        buildKeyboard();
    }

    public PINKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildKeyboard();
    }

    private void buildKeyboard() {
        setStretchAllColumns(true);
        for (int r = 0; r < 4; r++) {
            TableRow row = new TableRow(getContext());
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
            row.setPadding(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), DensityUtils.dpToPx(8));
            for (int c = 0; c < 3; c++) {
                TextView keyView = new TextView(getContext());
                keyView.setLayoutParams(new TableRow.LayoutParams(0, -1, 1.0f));
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextSize(28);
                row.addView(keyView);
                // The bottom row's first cell is blank.
                if (r < 3 || c > 0) {
                    keyViews.add(keyView);
                }
            }
            addView(row);
        }
        for (int i = 0; i < keyViews.size(); i++) {
            final int keyCode = keyCodes[i];
            TextView keyView = keyViews.get(i);
            keyView.setText(keyCode >= 0 ? String.valueOf(keyCode) : "\u232b");
            keyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touchable && keyboardClickListener != null) {
                        keyboardClickListener.onKeyboardClick(keyCode);
                    }
                }
            });
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener l) {
        this.keyboardClickListener = l;
    }
}
