/*
 * Builds a numeric PIN pad as a table of image keys and reports each tapped key to one listener as
 * an integer code. buildKeyboard runs once from the constructors and creates eleven ThemeKeyView
 * keys, whose order in keyViews matches keyCodes index by index. The touch handler swaps each key
 * between its pressed and normal image from the stored theme, and the click that follows sends the
 * code. While setTouchable(false) is in effect, touches are swallowed, so no image changes and no
 * code is sent.
 */
package com.tormerio.feature.applock.applockthemes.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
     * Entry i is the code of keyViews entry i. Entries 0 to 8 are digits 1 to 9 in row order,
     * entry 9 sends 0 and entry 10 sends -1 for delete. Its length must match the number of keys
     * built, or the lookup in buildKeyboard runs past the end.
     */
    private static final int[] keyCodes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0, -1};

    private OnKeyboardClickListener keyboardClickListener;
    /**
     * Only buildKeyboard fills this list. The bottom row's spacer view is left out, so it has no
     * listeners and never sends a code.
     */
    private List<ThemeKeyView> keyViews = new ArrayList();
    private AppLockTheme theme;
    /**
     * Read on every touch. While it is false, the touch listener consumes events, which also
     * blocks the click that would follow.
     */
    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public interface OnKeyboardClickListener {
        void onKeyClick(int keyCode);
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
        // Delegates to the two-argument constructor, so defStyleAttr is dropped and buildKeyboard
        // still runs once.
        this(context, attrs);
    }

    private void buildKeyboard() {
        setStretchAllColumns(true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Three rows of three keys hold digits 1 to 9. Only the first row gets top padding, and
        // each of these rows gets 8dp of bottom padding; the bottom row gets neither.
        for (int r = 0; r < 3; r++) {
            TableRow row = new TableRow(getContext());
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            if (r == 0) {
                row.setPadding(DensityUtils.dpToPx(12), DensityUtils.dpToPx(4), DensityUtils.dpToPx(12), DensityUtils.dpToPx(8));
            } else {
                row.setPadding(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), DensityUtils.dpToPx(8));
            }
            for (int c = 0; c < 3; c++) {
                ThemeKeyView keyView = new ThemeKeyView(getContext());
                // A width of 0 with weight 1 splits the row's width evenly among its three cells.
                keyView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                keyView.setBackgroundResource(android.R.color.transparent);
                row.addView(keyView);
                this.keyViews.add(keyView);
            }
            addView(row);
        }
        TableRow bottomRow = new TableRow(getContext());
        bottomRow.setGravity(Gravity.CENTER);
        bottomRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // This empty cell keeps 0 in the middle column, under 8, and delete under 9.
        TextView spaceView = new TextView(getContext());
        spaceView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        ThemeKeyView zeroKey = new ThemeKeyView(getContext());
        zeroKey.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        zeroKey.setBackgroundResource(android.R.color.transparent);
        ThemeKeyView deleteKey = new ThemeKeyView(getContext());
        deleteKey.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        deleteKey.setBackgroundResource(android.R.color.transparent);
        bottomRow.addView(spaceView);
        bottomRow.addView(zeroKey);
        bottomRow.addView(deleteKey);
        bottomRow.setPadding(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), 0);
        addView(bottomRow);
        // Adding zero and then delete after the nine digits puts them at indexes 9 and 10,
        // matching 0 and -1 in keyCodes.
        this.keyViews.add(zeroKey);
        this.keyViews.add(deleteKey);
        for (int i = 0; i < this.keyViews.size(); i++) {
            // Each pass captures its own final copy, so the fifth key (index 4) always reports 5.
            final int keyCode = keyCodes[i];
            View keyView = this.keyViews.get(i);
            keyView.setOnTouchListener(new OnTouchListener() {
                public final boolean onTouch(View v, MotionEvent event) {
                    // Returning true marks the event as handled, so the view's own touch handling
                    // never sees it and no click fires.
                    if (!PINKeyboardThemeView.this.touchable) {
                        return true;
                    }
                    int action = event.getAction();
                    // A theme must already be set through applyTheme, or this dereferences a null
                    // theme.
                    if (action == MotionEvent.ACTION_DOWN) {
                        ThemeKeyView themeKeyView = (ThemeKeyView) v;
                        themeKeyView.setAnimating(true);
                        // A digit maps to list index keyCode - 1, so key 5 takes entry 4. A digit
                        // beyond the list's size keeps its current image.
                        if (keyCode > 0 && keyCode <= PINKeyboardThemeView.this.theme.getNumberDrawablesClicking().size()) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumberDrawablesClicking().get(keyCode - 1));
                        } else if (keyCode == 0) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumber0Clicking());
                        } else if (keyCode == -1) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumberDeleteClicking());
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                        ThemeKeyView themeKeyView = (ThemeKeyView) v;
                        themeKeyView.setAnimating(false);
                        if (keyCode > 0 && keyCode <= PINKeyboardThemeView.this.theme.getNumberDrawablesNormal().size()) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumberDrawablesNormal().get(keyCode - 1));
                        } else if (keyCode == 0) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumber0Normal());
                        } else if (keyCode == -1) {
                            themeKeyView.setImageDrawable(PINKeyboardThemeView.this.theme.getNumberDeleteNormal());
                        }
                    }
                    // Returning false lets the view handle the event itself, which produces the
                    // onClick below.
                    return false;
                }
            });
            keyView.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    if (PINKeyboardThemeView.this.keyboardClickListener != null) {
                        PINKeyboardThemeView.this.keyboardClickListener.onKeyClick(keyCode);
                    }
                }
            });
        }
    }

    public final void applyTheme(AppLockTheme theme) {
        Logger.debug("ZC_Theme_Board", "updateThemeResources()");
        this.theme = theme;
        for (int i = 0; i < this.keyViews.size(); i++) {
            // The key index is used directly as the list index. With nine normal drawables,
            // indexes 0 to 8 get digits 1 to 9, and 9 and 10 fall through to the zero and delete
            // images. With ten or more, index 9 takes a list entry instead of getNumber0Normal.
            if (i < this.theme.getNumberDrawablesNormal().size()) {
                this.keyViews.get(i).setImageDrawable(this.theme.getNumberDrawablesNormal().get(i));
            } else if (i == 9) {
                this.keyViews.get(i).setImageDrawable(this.theme.getNumber0Normal());
            } else if (i == 10) {
                this.keyViews.get(i).setImageDrawable(this.theme.getNumberDeleteNormal());
            }
        }
    }

    public final void clearKeys() {
        for (int i = 0; i < this.keyViews.size(); i++) {
            // Setting null leaves each key's stored animationDrawable in place, since null is not
            // an AnimationDrawable.
            this.keyViews.get(i).setImageDrawable(null);
        }
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
        this.keyboardClickListener = listener;
    }

    /**
     * An image key that keeps a reference to the last AnimationDrawable it was given, so a press
     * can restart that animation.
     */
    static final class ThemeKeyView extends AppCompatImageView {
        private AnimationDrawable animationDrawable;

        public ThemeKeyView(Context context) {
            super(context);
        }

        public final void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            if (drawable instanceof AnimationDrawable) {
                // mutate gives this view a drawable that does not share its state, so starting and
                // stopping it here does not affect other users of the same resource. A drawable
                // that is not animated leaves the earlier reference untouched.
                this.animationDrawable = (AnimationDrawable) getDrawable().mutate();
            }
        }

        /**
         * Only true has an effect. A running animation is stopped first, so start begins again
         * from the first frame; false leaves the animation as it is.
         */
        public final void setAnimating(boolean animating) {
            if (animating && this.animationDrawable != null) {
                if (this.animationDrawable.isRunning()) {
                    this.animationDrawable.stop();
                }
                this.animationDrawable.start();
            }
        }
    }
}
