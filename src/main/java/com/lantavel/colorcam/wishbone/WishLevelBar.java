/*
 * Vertical level bar that inflates its own layout, sizes a percent-based bar container from an
 * integer progress, shows that progress as "N%" text, and plays an entry animation. onMeasure
 * records the measured height and applies the current progress. setProgress only applies it at
 * once after the first measure, so a value set earlier is picked up in onMeasure. setRedColor
 * switches the text, bar fill and icon between two fixed colors, and setSelected shows or hides
 * the icon and its placeholder. playEntryAnimation grows the bar upward and reveals the level text
 * once the bar has finished.
 */
package com.lantavel.colorcam.wishbone;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.style.picscollage.R;

public class WishLevelBar extends FrameLayout {
    private int measuredHeight;
    private ImageView icon;
    private View progressBar;
    private int progress;
    private TextView levelText;
    private ViewGroup iconContainer;
    private ViewGroup barContainer;
    private ViewGroup iconPlaceholder;

    public WishLevelBar(Context context) {
        super(context);
        initViews();
    }

    public WishLevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated without a root and then added with MATCH_PARENT params, so the inflated tree
        // always fills this frame whatever its XML root declares.
        View rootView = View.inflate(getContext(), R.layout.wish_level_bar, null);
        icon = (ImageView) rootView.findViewById(R.id.wish_iv_icon);
        iconContainer = (ViewGroup) rootView.findViewById(R.id.wish_bar_icon_container);
        levelText = (TextView) rootView.findViewById(R.id.wish_tv_level);
        progressBar = rootView.findViewById(R.id.wish_progress_bar);
        barContainer = (ViewGroup) rootView.findViewById(R.id.bar_container);
        iconPlaceholder = (ViewGroup) rootView.findViewById(R.id.wish_bar_icon_container_placeholder);

        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measuredHeight is only tested against zero, as a sign that a measure pass has happened.
        measuredHeight = getMeasuredHeight();
        updateProgressBar();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (measuredHeight != 0) {
            updateProgressBar();
        }
    }

    private void updateProgressBar() {
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) barContainer.getLayoutParams();
        // Example: progress 50 gives percent 0.29 and heightPercent 0.29 * 0.58 + 0.2 = 0.3682;
        // progress 0 gives 0.2 and 100 gives 0.5364. Nothing clamps progress, so values outside
        // 0..100 give heights outside that span.
        float percent = progress * 0.58f / 100;
        levelText.setText(String.valueOf(progress + "%"));
        // The cast requires barContainer to sit in a PercentRelativeLayout. The percent info is
        // changed in place, so the new height only takes effect through the requestLayout calls
        // that follow.
        params.getPercentLayoutInfo().heightPercent = percent * 0.58f + 0.2f;
        barContainer.requestLayout();
        iconContainer.requestLayout();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            iconContainer.setVisibility(VISIBLE);
            iconPlaceholder.setVisibility(VISIBLE);
        } else {
            iconContainer.setVisibility(GONE);
            iconPlaceholder.setVisibility(GONE);
        }
    }

    public void setRedColor(boolean isRedColor) {
        int color;

        if (isRedColor) {
            color = Color.parseColor("#ff87bf");
            icon.setImageResource(R.drawable.icon_wishbar_select_r);
        } else {
            color = Color.parseColor("#5bebff");
            icon.setImageResource(R.drawable.icon_wishbar_select);
        }

        levelText.setTextColor(color);
        GradientDrawable bg = new GradientDrawable();
        // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded by 10 px.
        bg.setCornerRadii(new float[]{10, 10, 10, 10, 0, 0, 0, 0});
        bg.setColor(color);
        progressBar.setBackground(bg);
    }

    /**
     * The level text is hidden first and shown again once the 150 ms bar animation ends. When
     * isFirst is set, the placeholder also fades in over 150 ms while it and the icon scale to
     * 1.5x and back in two 75 ms steps.
     */
    public final void playEntryAnimation(boolean isFirst) {
        levelText.setVisibility(INVISIBLE);

        if (isFirst) {
            int from = iconPlaceholder.getLayoutParams().width;

            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
            alphaAnimator.setDuration(150);
            alphaAnimator.addUpdateListener(animation -> updatePlaceholderAlpha(animation));
            alphaAnimator.start();
            ScaleAnimation up = new ScaleAnimation(1, 1.5f, 1, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            up.setDuration(75);
            up.setFillAfter(true);
            ScaleAnimation down = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            down.setDuration(75);
            down.setFillAfter(true);
            iconPlaceholder.startAnimation(up);
            iconContainer.startAnimation(up);

            // The shrink is posted after 75 ms, the length of the grow step, so it starts as the
            // grow ends; fillAfter on both keeps each end scale in place.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    iconPlaceholder.startAnimation(down);
                    iconContainer.startAnimation(down);
                }
            }, 75);
        }

        // Y scales from 0 to 1 with the pivot at the bottom edge (pivotY 1 relative to self), so
        // the bar rises from its base.
        ScaleAnimation barAnimation = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        barAnimation.setDuration(150);
        barAnimation.setFillAfter(true);
        barContainer.startAnimation(barAnimation);

        postDelayed(() -> {
            showLevelText();
        }, 150);
    }

    private void updatePlaceholderAlpha(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        iconPlaceholder.setAlpha(alpha);
    }

    private void showLevelText() {
        levelText.setVisibility(VISIBLE);
    }
}
