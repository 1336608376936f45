/*
 * Header row of an animated notification item that collects small icons one at a time and swaps
 * its title for an intercepted-count label. The constructors call setupLayout to rearrange views
 * inherited from AnimatedNotificationItemView. Callers then call addIconView once per icon index,
 * and index 0 also starts the title swap and opens the icon row. createScaleAnimator hands back an
 * unstarted scale animation for the caller to run.
 */
package com.tormerio.feature.notificationorganizer.optimizedanimateditem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AnimatedNotificationItemView;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppResources3;

public class OptimizedAnimatedNotificationHeaderItem extends AnimatedNotificationItemView {
    public OptimizedAnimatedNotificationHeaderItem(Context context) {
        // This constructor passes a fixed icon drawable to the superclass and the attribute
        // constructor does not, but both then apply setupLayout.
        super(context, AppResources3.DrawableRes.ic_notification_center_bar_block_icon_blue);
        setupLayout();
    }

    public OptimizedAnimatedNotificationHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    /**
     * Scales X and Y together from startValue to endValue over 400 ms. The animator is returned
     * without being started.
     */
    public final ObjectAnimator createScaleAnimator(float startValue, float endValue) {
        PropertyValuesHolder scaleValueX = PropertyValuesHolder.ofFloat("scaleX", startValue, endValue);
        PropertyValuesHolder scaleValueY = PropertyValuesHolder.ofFloat("scaleY", startValue, endValue);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleValueX, scaleValueY);
        scaleAnimator.setDuration(400);
        return scaleAnimator;
    }

    public final void addIconView(int index) {
        // 文字和图标渐变动画
        if (index == 0) {
            // Only the first icon triggers this step. The title fades to transparent while its y
            // property moves from 0 to -4.
            PropertyValuesHolder startFadeOutAnimatedValuePropertyHolder = PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.0F);
            PropertyValuesHolder startFadeOutAnimatedTranslationPropertyHolder = PropertyValuesHolder.ofFloat("y", 0.0F, -4.0F);

            ObjectAnimator startFadeOutAnimation = ObjectAnimator.ofPropertyValuesHolder(titleTextView, startFadeOutAnimatedValuePropertyHolder, startFadeOutAnimatedTranslationPropertyHolder);
            startFadeOutAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This runs once the fade-out ends, so the new label appears only after the
                    // old title is gone.
                    int textTranslationY = (int) getResources().getDimension(AppResources3.DimenRes.animated_notification_text_move_down);

                    PropertyValuesHolder textAlphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0F, 1.0F);
                    PropertyValuesHolder textTransHolder = PropertyValuesHolder.ofFloat("translationY", textTranslationY, 0.0F);

                    TextView hideNumberText = new TextView(getContext());
                    hideNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    hideNumberText.setTextColor(AppContext.getContext().getResources().getColor(AppResources3.ColorRes.black_87_transparent));
                    // The count shown is the number of entries in iconIds, not how many icons have
                    // been added so far.
                    hideNumberText.setText(getResources().getString(AppResources3.StringRes.animated_notification_intercepted, String.valueOf(OptimizedAnimatedNotificationCollapseItemGroup.iconIds.length)));
                    hideNumberText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                    // Whatever sits at position 0 of titleAndIconLayout is replaced by the new
                    // label. The label then fades in while sliding from the text_move_down offset
                    // back to 0 over 200 ms.
                    titleAndIconLayout.removeViewAt(0);
                    titleAndIconLayout.addView(hideNumberText, 0);

                    ObjectAnimator appearAnimation = ObjectAnimator.ofPropertyValuesHolder(hideNumberText, textAlphaHolder, textTransHolder);
                    appearAnimation.setDuration(200);
                    appearAnimation.start();
                }
            });

            // Opens iconLayout from zero height to the row height by rewriting its layout params
            // on each frame.
            ValueAnimator scaleLayoutAnimator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_icon_layout_height));
            scaleLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
                    params.height = (int) animation.getAnimatedValue();
                    iconLayout.setLayoutParams(params);
                }
            });

            AnimatorSet catAndTextAnimaset = new AnimatorSet();
            // AnimatorSet.setDuration applies 100 ms to both child animations, overriding their
            // own durations.
            catAndTextAnimaset.setDuration(100);
            catAndTextAnimaset.playTogether(startFadeOutAnimation, scaleLayoutAnimator);
            catAndTextAnimaset.start();
        }

        // This runs for every index, including 0. The index must lie within iconIds or the array
        // lookup throws.
        AppCompatImageView shortcutImageView = new AppCompatImageView(getContext());
        shortcutImageView.setImageResource(OptimizedAnimatedNotificationCollapseItemGroup.iconIds[index]);

        int iconSize = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_horizontal_icons_width);
        int iconMarginTop = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_horizontal_icons_margin_top);
        int iconMarginRight = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_horizontal_icons_margin_right);

        // Each icon is square at the configured width, has top and right margins, and is appended
        // to the end of iconLayout.
        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconlayoutParams.setMargins(0, iconMarginTop, iconMarginRight, 0);
        shortcutImageView.setLayoutParams(iconlayoutParams);

        iconLayout.addView(shortcutImageView);
    }

    private void setupLayout() {
        // Switches the inherited view from the title-and-description arrangement to the
        // title-and-icon row, and gives the container the header height.
        titleAndDescriptionLayout.setVisibility(View.GONE);
        titleAndIconLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams itemContainerParams = (RelativeLayout.LayoutParams) itemContainer.getLayoutParams();
        itemContainerParams.height = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_animated_header_height);
        itemContainer.setLayoutParams(itemContainerParams);

        appIconImageView.setImageResource(AppResources3.DrawableRes.ic_notification_bar_block_icon_blue_optimized_ui);
        rootView.setBackgroundDrawable(getResources().getDrawable(AppResources3.DrawableRes.optimized_item_animation_notification_background));

        // Makes the new height, visibility and background take effect in the next layout pass.
        requestLayout();
    }
}
