package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The hint laid over a system settings screen (usage access) to show the user what to switch on:
 * a text with the app's name and a hand that keeps tapping. It takes itself away after a while.
 */
public class FloatingView extends FrameLayout {

    private static final long SHOW_MILLIS = 8000L;

    public final View backgroundView;
    public final TextView contentView;
    public final ImageView iconView;
    public Timer timer;
    public Animator showAnimator;
    public Animator hideAnimator;
    public Animator loopAnimator;
    public Animator moveAnimator;
    public Animator fadeAnimator;
    /** Brings the text in. */
    public Animation primaryAnimation;
    /** Brings the hand in. */
    public Animation secondaryAnimation;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FloatingView(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        backgroundView = new View(context);
        backgroundView.setBackgroundColor(0xCC000000);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        iconView = new ImageView(context);
        iconView.setImageResource(context.getApplicationInfo().icon);
        addView(iconView, new LayoutParams(padding * 3, padding * 3, Gravity.END | Gravity.BOTTOM));
    }

    /** Sets the hint for the permission being asked for; 1 is usage access. */
    public void setPermissionTipText(int permissionType) {
        Context context = getContext();
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (permissionType == 1) {
            contentView.setText(context.getString(R.string.permission_hint_tip_usage_access_text, appName));
        } else {
            contentView.setText(appName);
        }
    }

    /** Fades the hint in, keeps the hand tapping, and takes the hint away after a few seconds. */
    public void playAnimation() {
        if (primaryAnimation == null) {
            primaryAnimation = new AlphaAnimation(0f, 1f);
            primaryAnimation.setDuration(300L);
        }
        if (secondaryAnimation == null) {
            secondaryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            secondaryAnimation.setDuration(300L);
        }
        contentView.startAnimation(primaryAnimation);
        iconView.startAnimation(secondaryAnimation);
        showAnimator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0f, 1f).setDuration(300L);
        showAnimator.start();
        ObjectAnimator tap = ObjectAnimator.ofFloat(iconView, View.TRANSLATION_Y, 0f, -iconView.getHeight() / 4f);
        tap.setDuration(500L);
        tap.setRepeatCount(ValueAnimator.INFINITE);
        tap.setRepeatMode(ValueAnimator.REVERSE);
        loopAnimator = tap;
        loopAnimator.start();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(() -> FloatingWindowManager.getInstance().dismiss());
            }
        }, SHOW_MILLIS);
    }
}
