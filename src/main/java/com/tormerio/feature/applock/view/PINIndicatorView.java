/*
 * A row of four indicator images that tracks PIN entry: each added digit fills the next indicator
 * and the fourth digit sends the concatenated digits to the listener. removeDigit undoes the last
 * digit, setIndicatorState recolours all indicators by the same confirm and error codes the
 * pattern view uses, and clearWithDelay resets digits and images after 500 ms.
 */
package com.tormerio.feature.applock.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.GoogleAccountHelper;

import java.util.ArrayList;
import java.util.List;

public class PINIndicatorView extends LinearLayout {
    private List<ImageView> indicators = new ArrayList<>();
    /**
     * Entered digits in order; addDigit keeps its size at four or fewer, and its size picks which
     * indicator changes.
     */
    private List<Integer> digits = new ArrayList<>();
    private PINIndicatorView.OnPINFinishedListener finishedListener;
    private Handler handler = new Handler();

    public PINIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public PINIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PINIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Init indicator children
        for (int i = 0; i < 4; i++) {
            final ImageView indicator = new ImageView(context);
            // Each indicator is 34 by 10 dp, and the 12 dp side padding leaves a narrower visible
            // mark with a gap between neighbours.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GoogleAccountHelper.dpToPx(34), GoogleAccountHelper.dpToPx(10));
            indicator.setLayoutParams(layoutParams);

            indicator.setImageResource(AppResources3.DrawableRes.shape_pin_indicator_unchecked);
            indicator.setPadding(GoogleAccountHelper.dpToPx(12), 0, GoogleAccountHelper.dpToPx(12), 0);

            indicators.add(indicator);
            addView(indicator);
        }
    }

    public void setOnPINFinishedListener(OnPINFinishedListener listener) {
        this.finishedListener = listener;
    }

    /**
     * Digits beyond the fourth are ignored until a removal or a clear.
     */
    public final void addDigit(int digit) {
        if (digits.size() < 4) {
            // Update digits list
            digits.add(digit);

            // Update indicator
            final ImageView indicator = indicators.get(digits.size() - 1);
            indicator.setImageResource(AppResources3.DrawableRes.shape_pin_indicator_checked);

            // The listener must be set before the fourth digit arrives, because it is called
            // without a check.
            if (digits.size() == 4) {
                finishedListener.onPINFinished(getDecodedPIN());
            }
        }
    }

    public final void removeDigit() {
        if (digits.size() > 0) {
            // Update indicator
            final ImageView indicator = indicators.get(digits.size() - 1);
            indicator.setImageResource(AppResources3.DrawableRes.shape_pin_indicator_unchecked);

            // Update digits list
            digits.remove(digits.size() - 1);
        }
    }

    /**
     * Codes 2, 4 and 5 show the confirm image, 3 the error image; any other code leaves the
     * indicators as they are and the digits are never changed here.
     */
    public final void setIndicatorState(int drawCode) {
        switch (drawCode) {
            case 2:
            case 4:
            case 5:
                for (ImageView indicator : indicators) {
                    indicator.setImageResource(AppResources3.DrawableRes.shape_pin_indicator_confirm);
                }
                break;
            case 3:
                for (ImageView indicator : indicators) {
                    indicator.setImageResource(AppResources3.DrawableRes.shape_pin_indicator_error);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no digits nothing is scheduled; otherwise digits and images are reset 500 ms later,
     * even if digits are added in the meantime.
     */
    public final void clearWithDelay() {
        if (digits.size() == 0) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                digits.clear();
                for (final ImageView indicator : indicators) {
                    indicator.setImageResource(AppResources3.DrawableRes.shape_pin_indicator_unchecked);
                }
            }
        }, 500L);
    }

    /**
     * Joins the digits in entry order with no separator; for example 1, 0, 2, 9 gives "1029".
     */
    private String getDecodedPIN() {
        String decodedPIN = "";
        for (Integer digit : digits) {
            decodedPIN += digit;
        }
        return decodedPIN;
    }

    public interface OnPINFinishedListener {
        public abstract void onPINFinished(String pin);
    }
}
