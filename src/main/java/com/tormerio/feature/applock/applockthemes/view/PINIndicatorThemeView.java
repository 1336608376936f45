/*
 * Shows a row of four image dots that track a PIN typed elsewhere and reports the PIN once four
 * digits are entered. addDigit and removeDigit switch the dot at the current position between the
 * theme's inputting and normal drawables, while pinDigits holds the digits themselves.
 * setIndicatorState recolours every dot for confirm or wrong, and scheduleClear resets the digits
 * and dots 500 ms later. setThemeResources must run before addDigit, removeDigit,
 * setIndicatorState or a scheduled clear, since they all read themeResources.
 */
package com.tormerio.feature.applock.applockthemes.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.priledor.style.picscollage.AppLockTheme;
import com.priledor.style.picscollage.GoogleAccountHelper;
import com.priledor.style.picscollage.Logger;

import java.util.ArrayList;
import java.util.List;

public class PINIndicatorThemeView extends LinearLayout {

    private OnPINFinishedListener pinListener;

    private List<Integer> pinDigits = new ArrayList<>();

    private AppLockTheme themeResources;

    public PINIndicatorThemeView(Context context) {
        super(context);
        init(context);
    }

    public PINIndicatorThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PINIndicatorThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Creates four dots, each 16 dp tall with 8 dp padding on both sides. addDigit and removeDigit
     * index the children by digit count, so this count has to match the limit of 4 used there.
     */
    private void init(Context context) {
        // Number of digits
        int numDigits = 4;
        for (int i = 0; i < numDigits; i++) {
            AppCompatImageView dot = new AppCompatImageView(context);
            dot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, GoogleAccountHelper.dpToPx(16)));
            dot.setPadding(GoogleAccountHelper.dpToPx(8), 0, GoogleAccountHelper.dpToPx(8), 0);
            addView(dot);
        }
    }

    public final void setThemeResources(AppLockTheme themeResources) {
        Logger.log("ZC_Theme_Indicator", "updateThemeResources()");

        this.themeResources = themeResources;

        for (int i = 0; i < getChildCount(); i++) {
            final AppCompatImageView cell = (AppCompatImageView) getChildAt(i);
            cell.setImageDrawable(this.themeResources.getNumberInputAreaNormal());
        }
    }

    /**
     * Empties every dot's image but leaves pinDigits unchanged.
     */
    public final void clearIndicators() {
        for (int i = 0; i < getChildCount(); i++) {
            final AppCompatImageView cell = (AppCompatImageView) getChildAt(i);
            cell.setImageDrawable(null);
        }
    }

    public interface OnPINFinishedListener {
        public void onPINFinished(String pin);
    }

    public void setOnPINFinishedListener(OnPINFinishedListener listener) {
        pinListener = listener;
    }

    /**
     * Calls beyond the fourth digit are ignored. The fourth digit calls the listener
     * synchronously, so a listener must be set before then.
     */
    public final void addDigit(int digit) {
        if (pinDigits.size() >= 4) {
            return;
        }
        final AppCompatImageView cell = (AppCompatImageView) getChildAt(pinDigits.size());
        cell.setImageDrawable(themeResources.getNumberInputAreaInputting());
        pinDigits.add(digit);

        // PIN complete
        if (pinDigits.size() == 4) {
            pinListener.onPINFinished(getDecodedPIN());
        }
    }

    /**
     * Reverts the most recent dot to normal and drops its digit. It does nothing when no digits
     * are entered.
     */
    public final void removeDigit() {
        if (pinDigits.size() <= 0) {
            return;
        }

        final AppCompatImageView cell = (AppCompatImageView) getChildAt(pinDigits.size() - 1);
        cell.setImageDrawable(themeResources.getNumberInputAreaNormal());
        pinDigits.remove(pinDigits.size() - 1);
    }

    /**
     * Code 1 leaves the dots as they are, and codes other than 2 and 3 are ignored. The entered
     * digits are not changed.
     */
    public final void setIndicatorState(int drawCode) {
        switch (drawCode) {
            case 1:
                break;
            case 2:
                for (int i = 0; i < getChildCount(); i++) {
                    final AppCompatImageView cell = (AppCompatImageView) getChildAt(i);
                    cell.setImageDrawable(themeResources.getNumberInputAreaPasswordConfirm());
                }
                break;
            case 3:
                for (int i = 0; i < getChildCount(); i++) {
                    final AppCompatImageView cell = (AppCompatImageView) getChildAt(i);
                    cell.setImageDrawable(themeResources.getNumberInputAreaPasswordWrong());
                }
                break;
        }
    }

    /**
     * Each call posts a new delayed reset, and nothing cancels an earlier one. When the reset
     * runs, the digits are cleared and every dot returns to normal.
     */
    public final void scheduleClear() {
        if (pinDigits.size() == 0) {
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                pinDigits.clear();
                for (int i = 0; i < getChildCount(); i++) {
                    final AppCompatImageView cell = (AppCompatImageView) getChildAt(i);
                    cell.setImageDrawable(themeResources.getNumberInputAreaNormal());
                }
            }
        }, 500);
    }

    private Handler handler = new Handler();

    /**
     * Concatenates the digits in decimal, for example [1, 0, 2, 9] gives "1029".
     */
    private String getDecodedPIN() {
        String decodedPin = "";
        for (int digit : pinDigits) {
            decodedPin += digit;
        }

        return decodedPin;
    }
}
