package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * The lucky game's prize popup: it shows the box a grab brought up (in the box's colour, or the
 * effect being unlocked), and OPEN takes the award to the gift page
 * (com.bravoria.lucky.lucky.LuckyGiftDetailsActivity, which records it and shows it). Closing
 * flies the popup to the prize button at targetX, targetY and then tells the listener the item
 * won ("empty", "grab", "effects", "coupon" or a prize type).
 */
public class RewardPopupView extends FrameLayout {

    public interface OnCloseListener {
        void onClose(String result);
    }

    static final String GIFT_PAGE = "com.bravoria.lucky.lucky.LuckyGiftDetailsActivity";

    public int targetX;
    public int targetY;
    public boolean animating;
    private OnCloseListener onCloseListener;
    private GiftBean gift;
    private final TextView titleView;
    private final ImageView boxView;

    public RewardPopupView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lucky_reward_popup, this, true);
        titleView = findViewById(R.id.lucky_reward_title_text);
        boxView = findViewById(R.id.lucky_reward_box);
        titleView.setText(R.string.lucky_reward_title);
        View open = findViewById(R.id.lucky_reward_open_button);
        open.setBackground(UiUtils.createSelector(R.drawable.lucky_action_button_normal, R.drawable.lucky_action_button_select));
        open.setOnClickListener(v -> openGift());
        ImageView closeView = findViewById(R.id.lucky_reward_close);
        closeView.setBackground(UiUtils.createSelector(R.drawable.lucky_reward_close_normal, R.drawable.lucky_reward_close_select));
        closeView.setOnClickListener(v -> close());
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setGiftBean(GiftBean gift) {
        this.gift = gift;
    }

    /** Shows the closed box of the award kind named after the colour ("red", "green", "golden"). */
    public void setGiftColor(GameItem.GiftColor giftColor) {
        AwardConfig award = LuckyManager.awards.get(giftColor.name().toLowerCase(Locale.ENGLISH));
        if (award != null) {
            ImageLoader3.with(getContext()).load(award.closedImageUrl).into(boxView);
        }
    }

    /** An effect being unlocked shows instead of the box; null keeps the box. */
    public void setLuckyEffectsBean(LuckyEffect effect) {
        if (effect != null) {
            titleView.setText(R.string.lucky_reward_effect_title);
            ImageLoader3.with(getContext()).load(effect.iconUrl).into(boxView);
        }
    }

    private void openGift() {
        if (animating || gift == null) {
            return;
        }
        Intent intent = new Intent().setClassName(getContext(), GIFT_PAGE);
        intent.putExtra("key_type", new LuckyAward(gift.item, gift.fragIndex, gift.frag));
        getContext().startActivity(intent);
        close();
    }

    /** Flies the popup into the prize button, then reports the item won. */
    public void close() {
        if (animating) {
            return;
        }
        animating = true;
        int[] location = new int[2];
        getLocationOnScreen(location);
        float dx = targetX - (location[0] + getWidth() / 2f);
        float dy = targetY - (location[1] + getHeight() / 2f);
        AnimatorSet fly = new AnimatorSet();
        fly.playTogether(ObjectAnimator.ofFloat(this, "translationX", 0f, dx),
                ObjectAnimator.ofFloat(this, "translationY", 0f, dy),
                ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f));
        fly.setDuration(400);
        fly.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                setVisibility(View.GONE);
                if (onCloseListener != null) {
                    onCloseListener.onClose(gift == null ? "error" : gift.item);
                }
            }
        });
        fly.start();
    }
}
