package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import com.tormerio.feature.notificationorganizer.optimizedanimateditem.OptimizedAnimatedNotificationCollapseItemGroup;

/**
 * One notification of the organizer guide's animation: its text fades, its card shrinks to a
 * round icon, then it moves up into the header, which shows its icon in its place.
 */
public class OrganizerCollapseItem extends AnimatedNotificationItemView {

    public interface OnItemCollapseFinishListener {
        void onCollapseFinished();

        void onItemCollapseFinished(int index);
    }

    private OnItemCollapseFinishListener listener;

    public OrganizerCollapseItem(Context context, int iconId) {
        super(context, iconId);
    }

    public void setOnItemCollapseFinishListener(OnItemCollapseFinishListener listener) {
        this.listener = listener;
    }

    /** Fades the title and description out. */
    public ObjectAnimator getLayoutDisappearAnimator() {
        return ObjectAnimator.ofFloat(titleAndDescriptionLayout, "alpha", 1f, 0f);
    }

    /** Rounds the card's corners from their initial radius to half its height. */
    public ValueAnimator getRadiusChangeAnimator() {
        final GradientDrawable background = (GradientDrawable) rootView.getBackground();
        ValueAnimator animator = ValueAnimator.ofFloat(
                getResources().getDimension(AppResources3.DimenRes.animated_notification_init_item_radius),
                getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_animated_item_height) / 2f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setCornerRadius((float) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    /** Narrows the card from its width to its height, leaving a round icon. */
    public ValueAnimator getWidthChangeAnimator() {
        int height = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_animated_item_height);
        ValueAnimator animator = ValueAnimator.ofInt(Math.max(itemContainer.getWidth(), height), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = itemContainer.getLayoutParams();
                params.width = (int) animation.getAnimatedValue();
                itemContainer.setLayoutParams(params);
            }
        });
        return animator;
    }

    /**
     * When the card is round, moves it up by (index + 1) times offset while it fades, then tells
     * the listener that item index is done, and that all are done after the last one.
     */
    public Animator.AnimatorListener createRadiusChangeListener(final int index, final int offset) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().translationY(offset * (index + 1)).alpha(0f).setDuration(300L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (listener == null) {
                                    return;
                                }
                                listener.onItemCollapseFinished(index);
                                if (index == OptimizedAnimatedNotificationCollapseItemGroup.iconIds.length - 1) {
                                    listener.onCollapseFinished();
                                }
                            }
                        });
            }
        };
    }
}
