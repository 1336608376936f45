/*
 * Hosts a looping hand-and-switch tutorial overlay. The constructor inflates the layout and caches
 * its views in package-private fields. Once the title has been laid out, it starts loopAnimator,
 * whose end begins a chain of listener classes. Each listener reads and animates these shared
 * fields and then starts the next step. SwitchEndListener resets the views and calls
 * loopAnimator.start() again, so the sequence repeats until cancelled is set. The bottom button
 * reports completion through OnFinishedListener, and the content scroll view swallows touches.
 */
package com.priledor.style.picscollage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class BlueAndOkTipView extends RelativeLayout {
    AppCompatImageView clickInnerCircle;
    AppCompatImageView clickOuterCircle;
    View contentLayout;
    View contentScrollView;
    View fingerLayout;

    /**
     * One-shot frame animation that SwitchAnimationListener sets as the hand background and
     * FingerAnimationStartListener replays from its first frame.
     */
    public AnimationDrawable fingerAnimation;
    AppCompatImageView hand;
    /**
     * Fades the hand in and carries AfterFadeInListener, so each start begins a full loop: the
     * first from onGlobalLayout, the later ones from SwitchEndListener. It stays null until the
     * first layout pass.
     */
    ObjectAnimator loopAnimator;
    private OnFinishedListener listener;
    View buttonItem;
    // When set, every pending step of the tip animation stops instead of starting the next one.
    public boolean cancelled = false;
    AppCompatImageView switchBackground;
    AppCompatImageView switchCircle;
    ImageView switchShadow;
    View switchLayout;
    View whiteArea;
    View clickBackground;

    public interface OnFinishedListener {
        void onFinished();
    }

    public BlueAndOkTipView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_blue_and_ok_tip, this);
        this.switchCircle = findViewById(R.id.bottom_tip_switch_circle);
        this.switchBackground = findViewById(R.id.bottom_tip_switch_background);
        this.hand = findViewById(R.id.bottom_tip_hand);
        this.clickInnerCircle = findViewById(R.id.finger_click_circle_inner_view);
        this.clickOuterCircle = findViewById(R.id.finger_click_circle_outer_view);
        this.switchShadow = findViewById(R.id.bottom_tip_switch_circle_shadow);
        this.fingerLayout = findViewById(R.id.finger_circle_layout);
        this.contentLayout = findViewById(R.id.hint_tip_content_layout);
        this.clickBackground = findViewById(R.id.finger_click_circle_background_image_view);
        this.buttonItem = findViewById(R.id.blue_and_ok_button_click_item);
        this.whiteArea = findViewById(R.id.bottom_white_area_second);
        this.contentScrollView = findViewById(R.id.hint_tip_content_scroll_view);
        this.contentScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override 
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the user cannot scroll or tap the demo
                // content while it animates.
                return true;
            }
        });
        this.switchLayout = findViewById(R.id.bottom_white_switch_layout);
        findViewById(R.id.blue_and_ok_button_bottom_button).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                // Completion is reported only when a listener has been registered; otherwise the
                // tap does nothing.
                if (BlueAndOkTipView.this.listener != null) {
                    BlueAndOkTipView.this.listener.onFinished();
                }
            }
        });
        this.fingerAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_finger_click);
        this.fingerAnimation.setOneShot(true);
        final View findViewById = findViewById(R.id.hint_tip_root_layout);
        // Posting runs the fade-in later from the view's message queue, after the constructor
        // returns, so the whole tip fades from transparent to opaque over 350 ms.
        findViewById.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(findViewById, "alpha", 0.0f, 1.0f);
                objectAnimatorOfFloat.setDuration(350L);
                objectAnimatorOfFloat.start();
            }
        });
        final TextView textView = (TextView) findViewById(R.id.bottom_white_area_title);
        // Waiting for a layout pass means sizes and positions are known before the loop starts,
        // which matters because later steps compute targets from getX, getY and getWidth.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override 
            public void onGlobalLayout() {
                BlueAndOkTipView.this.loopAnimator = ObjectAnimator.ofFloat(BlueAndOkTipView.this.hand, "alpha", 0.0f, 1.0f);
                BlueAndOkTipView.this.loopAnimator.setDuration(200L);
                BlueAndOkTipView.this.loopAnimator.setStartDelay(500L);
                BlueAndOkTipView.this.loopAnimator.addListener(new AfterFadeInListener(BlueAndOkTipView.this));
                BlueAndOkTipView.this.loopAnimator.start();
                // The listener removes itself on its first callback, so the loop is started only
                // once; removeOnGlobalLayoutListener needs API 16, and older versions use the
                // older name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        textView.setText(R.string.app_name);
    }

    /**
     * Looks the TextView up on each call; the constructor has already inflated it.
     */
    public final void setDescription(String str) {
        ((TextView) findViewById(R.id.bottom_tip_content_desc)).setText(str);
    }

    public final void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        this.listener = onFinishedListener;
    }
}
