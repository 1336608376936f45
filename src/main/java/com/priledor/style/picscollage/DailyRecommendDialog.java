/*
 * Full-screen, non-cancelable dialog that shows a cover image, title, message and one action
 * button, and reports clicks through RecommendListener. setData must run before the dialog is
 * first shown, because onCreate reads the stored image and strings while inflating. The caller
 * then drives it through states. showLoadingState and showRotateAnimation loop a rotating Lottie
 * animation. setProgress fills the progress button. showFinishState plays a one-shot finish
 * animation whose end listener re-centres the title and pulses the action button. resetState
 * returns to the initial look. playFullScreenAnimation overlays a looping hint layer until the
 * user taps it or stopFullScreenAnimation runs.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lantavel.colorcam.widget.ProgressButton;

public final class DailyRecommendDialog extends Dialog implements View.OnClickListener {
    ImageView coverImage;
    TextView titleText;
    RecommendListener listener;
    ProgressButton progressButton;
    View actionButton;
    LottieAnimationView progressAnimation;
    /**
     * Counts the scale phases of the finish pulse; playScaleAnimation reads and advances it
     * through 0 to 3, then resets it to 0.
     */
    private int progressCount = 0;
    private ImageView checkIcon;
    private View hintLayout;
    private LottieAnimationView fullScreenAnimation;
    private TextView hintText;
    private String title;
    private Drawable image;
    private boolean showCheckmark;
    private String message;
    /**
     * Created with the dialog, so delayed tips run on the looper of the thread that constructed
     * it.
     */
    private Handler handler = new Handler();
    int animationStep;

    public DailyRecommendDialog(Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; the window feature cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.h6);
        // Back press and outside touches cannot dismiss the dialog, so closing only happens
        // through the close view and listener.onCloseClick.
        setCancelable(false);
        coverImage = findViewById(R.id.v5);
        // image is whatever setData stored; a null image fails here and on the aspect-ratio line
        // below.
        coverImage.setImageDrawable(image);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Example: a 1080 px wide screen gives 864 px; a 600x400 image gives ratio 0.6667 and a
        // height of 576 px, so the cover keeps the image's proportions.
        int coverAreaWidth = (int) (DisplayUtils2.sScreenWidth * 0.8);
        float aspectRatio = image.getIntrinsicHeight() / (float) image.getIntrinsicWidth();
        int coverAreaHeight = (int) (coverAreaWidth * aspectRatio);
        coverImage.setLayoutParams(new LinearLayout.LayoutParams(coverAreaWidth, coverAreaHeight));
        findViewById(R.id.uu).setOnClickListener(this);
        ((TextView) findViewById(R.id.v3)).setText(title);
        TextView descriptionText = findViewById(R.id.v2);
        // An empty message leaves the layout's own description text in place.
        if (!TextUtils.isEmpty(message)) {
            descriptionText.setText(message);
        }
        checkIcon = findViewById(R.id.v0);
        titleText = findViewById(R.id.v1);
        // Without the checkmark, the icon is hidden and the title is centred with no padding, so
        // it does not leave space for the missing icon.
        if (!showCheckmark) {
            hideCheckIcon();
            titleText.setPadding(0, 0, 0, 0);
            titleText.setGravity(Gravity.CENTER);
            setTitleText(getContext().getString(R.string.w6));
        }
        progressButton = findViewById(R.id.v4);
        actionButton = findViewById(R.id.ur);
        final int finishColor = getContext().getResources().getColor(R.color.fx);
        float radius = (float) DisplayUtils2.dpToPx(40.0F);

        // Rounded ripple background in the finish colour with a 40 dp corner radius.
        actionButton.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(finishColor, radius));
        actionButton.setOnClickListener(this);

        progressAnimation = findViewById(R.id.us);
        hintLayout = findViewById(R.id.ux);
        fullScreenAnimation = findViewById(R.id.uw);
        findViewById(R.id.uz).setOnClickListener(this);
        hintText = findViewById(R.id.uy);
    }

    @Override
    public final void show() {
        // Window attributes are changed after super.show(), once the window exists. MATCH_PARENT
        // plus a transparent background lets the inflated layout cover the whole screen.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(windowParams);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public final void setData(String title, String message, boolean showCheckmark, Drawable image) {
        this.title = title;
        // Turns literal backslash-n sequences into real line breaks; a null message throws here.
        this.message = message.replace("\\n", "\n");
        this.image = image;
        this.showCheckmark = showCheckmark;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ur:
                // A visible progress button makes the action button report onProgressClick;
                // resetState hides it, which routes later taps to onPrimaryClick.
                if (listener != null && progressButton.getVisibility() == View.VISIBLE) {
                    listener.onProgressClick();
                    return;
                }
                if (listener != null) {
                    listener.onPrimaryClick();
                    return;
                }
                break;
            case R.id.uu:
                if (listener != null) {
                    listener.onCloseClick();
                    return;
                }
                break;
            // Tapping the hint layer stops the full-screen animation and hides the layer before
            // notifying the listener, even when no listener is set.
            case R.id.uz:
                fullScreenAnimation.cancelAnimation();
                hintLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onSecondaryClick();
                    break;
                }
                break;
            default:
                break;
        }
    }

    public final void showLoadingState() {
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        checkIcon.setVisibility(View.GONE);
        progressAnimation.setVisibility(View.VISIBLE);
        // Loops 100 repeats with endAction 0, so when it ends the animation view is only hidden.
        playAnimation("lottie/daily_recommend/rotate_anim.json", 0, 100);
        titleText.setText(getContext().getString(R.string.a9i));
    }

    public final void playFullScreenAnimation() {
        hintLayout.setVisibility(View.VISIBLE);
        hintText.setText(getContext().getString(R.string.a9i));
        fullScreenAnimation.setAnimation("lottie/daily_recommend/full_screen_anim.json");
        // The loop runs until the hint is tapped or stopFullScreenAnimation cancels it.
        fullScreenAnimation.setRepeatCount(100);
        fullScreenAnimation.setRepeatMode(ValueAnimator.RESTART);
        fullScreenAnimation.playAnimation();
        // After 2 s the hint text switches to a second string. The posted runnable is not removed
        // on cancel, so it still fires if the layer was closed earlier.
        handler.postDelayed(() -> { showLoadingTip(); }, 2000);
    }

    final private void showLoadingTip() {
        hintText.setText(getContext().getString(R.string.tc));
    }

    /**
     * endAction 1 selects the finish behaviour in the end listener; any other value only hides the
     * view. With RESTART, repeatCount 100 plays the file 101 times, and 0 plays it once.
     */
    private void playAnimation(String jsonFile, final int endAction, int repeatCount) {
        // Drops the end listener left by an earlier call, so an interrupted rotate loop cannot
        // trigger the finish branch, and a finish listener cannot fire for a later animation.
        progressAnimation.removeAllAnimatorListeners();
        progressAnimation.setVisibility(View.VISIBLE);
        progressAnimation.setAnimation(jsonFile);
        progressAnimation.setRepeatCount(repeatCount);
        progressAnimation.setRepeatMode(ValueAnimator.RESTART);
        progressAnimation.playAnimation();
        progressAnimation.addAnimatorListener(new SimpleAnimatorListener() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (endAction == 1) {
                    progressAnimation.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setPadding(0, 0, 0, 0);
                    titleText.setText(DailyRecommendDialog.this.getContext().getString(R.string.ev));
                    // Starts the pulse at 1.0 to 1.1. The chain in playScaleAnimation then runs
                    // three more 150 ms phases, giving two pulses in about 600 ms.
                    playScaleAnimation(DailyRecommendDialog.this, actionButton, 150, 1.0F, 1.1F, 1.0F, 1.1F);
                } else {
                    progressAnimation.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void setProgress(final float progress) {
        progressButton.setProgress(progress);
    }

    public final void showFinishState() {
        // Fills the progress button before the finish animation, which plays once with endAction
        // 1.
        setProgress(100f);
        titleText.setVisibility(View.GONE);
        playAnimation("lottie/daily_recommend/finish_anim.json", 1, 0);
        setButtonClickable(true);
        final int finishColor = getContext().getResources().getColor(R.color.fx);
        // Rebuilt from the button's measured height, so the button must already have been laid
        // out.
        float radius = (float) DisplayUtils2.dpToPx(actionButton.getMeasuredHeight());
        actionButton.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(finishColor, radius));
    }

    public final void setButtonClickable(boolean clickable) {
        actionButton.setClickable(clickable);
    }

    public final void resetState() {
        final int finishColor = getContext().getResources().getColor(R.color.fx);
        float radius = (float) DisplayUtils2.dpToPx(actionButton.getMeasuredHeight());
        actionButton.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(finishColor, radius));
        // Restores the title and icon chosen by showCheckmark, which setData stored.
        if (showCheckmark) {
            titleText.setText(getContext().getString(R.string.t9));
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(getContext().getString(R.string.w6));
            checkIcon.setVisibility(View.GONE);
        }
        progressButton.setVisibility(View.GONE);
        progressAnimation.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        hintText.setText(getContext().getString(R.string.a9i));
    }

    public final void setTitleText(final String titleText) {
        // Null until onCreate has inflated the views; calls made before that are ignored.
        if (this.titleText != null) {
            this.titleText.setText(titleText);
        }
    }

    public final void hideCheckIcon() {
        if (checkIcon != null) {
            checkIcon.setVisibility(View.GONE);
        }
    }

    public final void stopFullScreenAnimation() {
        // Skips silently if the dialog has not been created yet.
        if (fullScreenAnimation != null && hintLayout != null) {
            fullScreenAnimation.cancelAnimation();
            hintLayout.setVisibility(View.GONE);
        }
    }

    public final void showRotateAnimation() {
        // A non-null progressAnimation means onCreate has run, so titleText is set as well.
        if (progressAnimation != null) {
            titleText.setText(getContext().getString(R.string.zh));
            playAnimation("lottie/daily_recommend/rotate_anim.json", 0, 100);
        }
    }

    private static void playScaleAnimation(final DailyRecommendDialog dialog, final View view, final long duration, float startX, float endX, float startY, float endY) {
        // The pivot type 1 with 0.5 is relative-to-self, so the view scales around its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(startX, endX, startY, endY, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRepeatCount(0);
        view.startAnimation(scaleAnimation);
        // Keeps the final scale after each phase, so the next phase starts where the last one
        // stopped.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // Phase sequence is step 0: shrink 1.1 to 1.0; step 1: grow again; step 2: shrink;
                // step 3: stop and reset to 0, ready for the next finish.
                if (dialog.animationStep == 0 || dialog.animationStep == 2) {
                    dialog.animationStep++;
                    playScaleAnimation(dialog, view, duration, 1.1f, 1.0f, 1.1f, 1.0f);
                } else if (dialog.animationStep == 1) {
                    dialog.animationStep++;
                    playScaleAnimation(dialog, view, duration, 1.0f, 1.1f, 1.0f, 1.1f);
                } else if (dialog.animationStep == 3) {
                    dialog.animationStep = 0;
                }
            }
        });
    }

    /**
     * onPrimaryClick and onProgressClick come from the same action button, chosen by the progress
     * button's visibility. onSecondaryClick comes from the hint layer and onCloseClick from the
     * close view.
     */
    public interface RecommendListener {
        void onPrimaryClick();

        void onProgressClick();

        void onSecondaryClick();

        void onCloseClick();
    }
}
