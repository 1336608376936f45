package com.tormerio.feature.applock.applockthemes.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.priledor.style.picscollage.AppLockTheme;
import com.priledor.style.picscollage.DensityUtils;
import com.priledor.style.picscollage.Logger;

import java.util.ArrayList;
import java.util.List;

public class PINKeyboardThemeView extends TableLayout {
    /**
     * Key codes in the same order as keyViews: the 3x3 grid holds 1 to 9, then index 9 is 0 and
     * index 10 is delete (-1). Each view index i sends keyCodes[i], so this array must have at
     * least as many entries as keyViews.
     */
    private static final int[] keyCodes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0, -1};

    private OnKeyboardClickListener keyboardClickListener;
    /**
     * Filled in row order by buildKeyboard. It ends up with eleven views, which match keyCodes by
     * index.
     */
    private List<ThemeKeyView> keyViews = new ArrayList();
    private AppLockTheme theme;
    private boolean touchable = true;

    public void setTouchable(boolean touchable2) {
        this.touchable = touchable2;
    }

    public interface OnKeyboardClickListener {
        void onKeyClick(int i);
    }

    public PINKeyboardThemeView(Context context) {
        super(context);
        buildKeyboard();
    }

    public PINKeyboardThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildKeyboard();
    }

    public PINKeyboardThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Builds three rows of three digit keys, then a bottom row of a blank cell, 0 and delete.
     */
    private void buildKeyboard() {
        setStretchAllColumns(true);
        setLayoutParams(new LayoutParams(-1, -1));
        for (int r = 0; r < 3; r++) {
            TableRow row = new TableRow(getContext());
            // 17 is Gravity.CENTER.
            row.setGravity(17);
            row.setLayoutParams(new LayoutParams(-1, -1, 1.0f));
            if (r == 0) {
                row.setPadding(DensityUtils.dpToPx(12), DensityUtils.dpToPx(4), DensityUtils.dpToPx(12), DensityUtils.dpToPx(8));
            } else {
                row.setPadding(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), DensityUtils.dpToPx(8));
            }
            for (int c = 0; c < 3; c++) {
                ThemeKeyView keyView = new ThemeKeyView(getContext());
                keyView.setLayoutParams(new TableRow.LayoutParams(0, -1, 1.0f));
                keyView.setBackgroundResource(17170445);
                row.addView(keyView);
                this.keyViews.add(keyView);
            }
            addView(row);
        }
        TableRow row2 = new TableRow(getContext());
        row2.setGravity(17);
        row2.setLayoutParams(new LayoutParams(-1, -1, 1.0f));
        // The blank first cell keeps the bottom row on the same three columns, so 0 sits under 8
        // and delete under 9.
        TextView spaceView = new TextView(getContext());
        spaceView.setLayoutParams(new TableRow.LayoutParams(0, -1, 1.0f));
        ThemeKeyView keyView2 = new ThemeKeyView(getContext());
        keyView2.setLayoutParams(new TableRow.LayoutParams(0, -1, 1.0f));
        keyView2.setBackgroundResource(17170445);
        ThemeKeyView keyView3 = new ThemeKeyView(getContext());
        keyView3.setLayoutParams(new TableRow.LayoutParams(0, -1, 1.0f));
        keyView3.setBackgroundResource(17170445);
        row2.addView(spaceView);
        row2.addView(keyView2);
        row2.addView(keyView3);
        row2.setPadding(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), 0);
        addView(row2);
        // These are added after the nine grid keys, so they get indices 9 and 10, which are codes
        // 0 and -1.
        this.keyViews.add(keyView2);
        this.keyViews.add(keyView3);
        for (int i = 0; i < this.keyViews.size(); i++) {
            final int keyCode = keyCodes[i];
            View keyView4 = (View) this.keyViews.get(i);
            keyView4.setOnTouchListener(new OnTouchListener() {
                public final boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event, so no click fires and the key image does
                    // not change.
                    if (!PINKeyboardThemeView.this.touchable) {
                        return true;
                    }
                    int action = event.getAction();
                    // 0 is ACTION_DOWN. A theme must already be set through applyTheme, or this
                    // dereferences a null theme.
                    if (action == 0) {
                        ThemeKeyView themeKeyView = (ThemeKeyView) v;
                        themeKeyView.setAnimating(true);
                        // Key k uses pressed drawable k-1; for example, key 5 uses entry 4. A
                        // digit beyond the list size leaves the image unchanged.
                        if (keyCode > 0 && keyCode <= PINKeyboardThemeView.this.theme.getNumberDrawablesClicking().size()) {
                            themeKeyView.setImageDrawable((Drawable) PINKeyboardThemeView.this.theme.getNumberDrawablesClicking().get(keyCode - 1));
                        } else if (keyCode == 0) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumber0Clicking());
                        } else if (keyCode == -1) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumberDeleteClicking());
                        }
                    } else if (action == 1 || action == 3 || action == 4) {
                        ThemeKeyView themeKeyView2 = (ThemeKeyView) v;
                        themeKeyView2.setAnimating(false);
                        if (keyCode > 0 && keyCode <= PINKeyboardThemeView.this.theme.getNumberDrawablesNormal().size()) {
                            themeKeyView2.setImageDrawable((Drawable) PINKeyboardThemeView.this.theme.getNumberDrawablesNormal().get(keyCode - 1));
                        } else if (keyCode == 0) {
                            themeKeyView2.setImageDrawable(PINKeyboardThemeView.this.theme.getNumber0Normal());
                        } else if (keyCode == -1) {
                            themeKeyView2.setImageDrawable(PINKeyboardThemeView.this.theme.getNumberDeleteNormal());
                        }
                    }
                    // Returning false lets the view go on to deliver the click to the listener
                    // below.
                    return false;
                }
            });
            keyView4.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    if (PINKeyboardThemeView.this.keyboardClickListener != null) {
                        PINKeyboardThemeView.this.keyboardClickListener.onKeyClick(keyCode);
                    }
                }
            });
        }
    }

    /**
     * View i gets digit drawable i, which is digit i+1. Indices 9 and 10 fall back to the zero and
     * delete drawables only when the digit list is shorter than them.
     */
    public final void applyTheme(AppLockTheme theme2) {
        Logger.debug("ZC_Theme_Board", "updateThemeResources()");
        this.theme = theme2;
        for (int i = 0; i < this.keyViews.size(); i++) {
            if (i < this.theme.getNumberDrawablesNormal().size()) {
                ((ThemeKeyView) this.keyViews.get(i)).setImageDrawable((Drawable) this.theme.getNumberDrawablesNormal().get(i));
            } else if (i == 9) {
                ((ThemeKeyView) this.keyViews.get(i)).setImageDrawable(this.theme.getNumber0Normal());
            } else if (i == 10) {
                ((ThemeKeyView) this.keyViews.get(i)).setImageDrawable(this.theme.getNumberDeleteNormal());
            }
        }
    }

    /**
     * Removes the images. The last AnimationDrawable stays held by each key, so setAnimating can
     * still start it.
     */
    public final void clearKeys() {
        for (int i = 0; i < this.keyViews.size(); i++) {
            ((ThemeKeyView) this.keyViews.get(i)).setImageDrawable(null);
        }
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener l) {
        this.keyboardClickListener = l;
    }

    /**
     * Image key that keeps its most recent AnimationDrawable so a press can replay it.
     */
    static final class ThemeKeyView extends AppCompatImageView {
        private AnimationDrawable animationDrawable;

        public ThemeKeyView(Context context) {
            super(context);
        }

        public final void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            if (drawable instanceof AnimationDrawable) {
                // The drawable is mutated so that starting and stopping this copy does not run the
                // animation on other users of the same drawable state.
                this.animationDrawable = (AnimationDrawable) getDrawable().mutate();
            }
        }

        /**
         * Passing false does nothing; the animation runs on until it finishes or the image is
         * replaced.
         */
        public final void setAnimating(boolean animating) {
            if (animating && this.animationDrawable != null) {
                if (this.animationDrawable.isRunning()) {
                    // AnimationDrawable.start() does nothing while running, so it is stopped first
                    // to restart from the first frame.
                    this.animationDrawable.stop();
                }
                this.animationDrawable.start();
            }
        }
    }
}
