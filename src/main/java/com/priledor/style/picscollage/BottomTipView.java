package com.priledor.style.picscollage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class BottomTipView extends RelativeLayout {

    private WindowManager.LayoutParams params;

    ImageView switchCircle;
    ImageView switchBackground;
    ImageView handImage;

    ObjectAnimator handAnimator;
    ObjectAnimator circleAnimator;
    ObjectAnimator backgroundAnimator;

    public BottomTipView(Context context, int type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_tip, this);

        switchCircle = (ImageView) findViewById(R.id.bottom_tip_switch_circle);
        switchBackground = (ImageView) findViewById(R.id.bottom_tip_switch_background);
        handImage = (ImageView) findViewById(R.id.bottom_tip_hand);
        // Widths are zero before the first layout, so the animators are built in a layout
        // callback. The listener removes itself, so this runs once.
        switchCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                // Ceiling of half the width: a 101 px background gives 101 - 50 = 51.
                int distance = switchBackground.getWidth() - (switchBackground.getWidth() / 2);

                handAnimator = ObjectAnimator.ofFloat(handImage, "translationX", 0, distance);
                handAnimator.setRepeatMode(ValueAnimator.RESTART);
                handAnimator.setRepeatCount(ValueAnimator.INFINITE);
                circleAnimator = ObjectAnimator.ofFloat(switchCircle, "translationX", 0, distance);
                circleAnimator.setRepeatMode(ValueAnimator.RESTART);
                circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                // Keyframes are evenly spaced, so alpha holds at 0.2 for about the first half of
                // each 1500 ms cycle, then rises to 1.0.
                backgroundAnimator = ObjectAnimator.ofFloat(switchBackground, "alpha", 0.2F, 0.2F, 1.0F);
                backgroundAnimator.setRepeatMode(ValueAnimator.RESTART);
                backgroundAnimator.setRepeatCount(ValueAnimator.INFINITE);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(handAnimator, circleAnimator, backgroundAnimator);
                // Applies to all three animators, which repeat until cancelAnimations cancels
                // them.
                animatorSet.setDuration(1500L);
                animatorSet.start();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    switchCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    switchCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        TextView titleTv = (TextView) findViewById(R.id.bottom_white_area_title);
        titleTv.setText(R.string.app_name);

        // Types 1001 and 1002 show the icon; any other type hides it.
        switch (type) {
            case 1001:
            case 1002:
                findViewById(R.id.bottom_white_area_icon).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.bottom_white_area_icon).setVisibility(View.GONE);
                break;
        }

        // dismiss the tip when the Home key closes system dialogs
        AppContext.getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Keeps the params and applies them as this view's layout params.
     */
    public final void setParams(WindowManager.LayoutParams params) {
        this.params = params;
        setLayoutParams(this.params);
    }

    /**
     * Registered in the constructor and unregistered only in cancelAnimations, so each view needs
     * exactly one cancelAnimations call.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the Home-key reason dismisses; other system-dialog closings are ignored.
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && TextUtils.equals(intent.getStringExtra("reason"), "homekey")) {
                PermissionTipManager.getInstance().dismiss();
            }
        }
    };

    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back and Menu dismiss the tip, and every key event is still passed on below.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                PermissionTipManager.getInstance().dismiss();
        }

        return super.dispatchKeyEvent(event);
    }

    public final void setDescription(String description) {
        TextView text = (TextView) findViewById(R.id.bottom_tip_content_desc);
        text.setText(description);
    }

    public final void cancelAnimations() {
        if (handAnimator != null) handAnimator.cancel();
        if (circleAnimator != null) circleAnimator.cancel();
        if (backgroundAnimator != null) backgroundAnimator.cancel();
        AppContext.getContext().unregisterReceiver(homeKeyReceiver);
    }
}
