/*
 * A full-screen percent layout that first shows an ad's image area in an enlarged starting pose
 * and, once the skip text is tapped, animates it into a smaller resting card. The two start-layout
 * methods set that pose for the current orientation, and a layout-change listener reapplies either
 * the pose or the resting layout when the orientation flips. The skip click builds a main animator
 * and a button animator; the main one fades the surrounding views and settles the image area, and
 * its end listener starts the button one. Hidden copy views mark the resting spots, and the shown
 * icon, title and body are moved onto them.
 */
package com.tormerio.feature.applock.view;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovan.chargingscreen.view.FlashButton;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.DisplayUtils2;
import com.priledor.style.picscollage.EventTracker;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.NativeAdBase2;
import android.support.percent.PercentLayoutHelper;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;

/**
 * Child views are looked up in onFinishInflate, so every method that touches them
 * (setBackgroundColor, the start-layout methods, the listeners) needs inflation to have finished
 * first. All percent values below are fractions of this layout's size: width, left and right
 * values scale with its width, and height, top and bottom values scale with its height.
 */
public class AppLockFullValueView extends PercentRelativeLayout {

    /**
     * Vertical shift applied to the image area at the start of the portrait animation and eased
     * back to 0. It holds -1 until the posted block in updatePortraitStartLayout measures it, and
     * any negative value makes that block measure again.
     */
    float translationYOffset = -1f;
    /**
     * Portrait starting scale that makes the image area as wide as this whole view. It holds -1
     * until measured, and the portrait animator eases from it to 0.9.
     */
    float initialScale = -1f;
    /**
     * Landscape starting scale; updateLandscapeStartLayout applies it, and the landscape animator
     * eases from it down to 1.0 over the first 360 ms.
     */
    float targetScale = 1.1f;
    View backgroundView;
    View backgroundCoverView;
    TextView skipText;
    TextView selfAreaTitle;
    View selfAreaIcon;
    RelativeLayout adImageArea;
    /**
     * Placeholder at the image area's resting bounds. It is INVISIBLE rather than GONE during the
     * start pose, so it keeps a laid-out position that the end listeners snap adImageArea onto.
     */
    View adImageAreaBackground;
    /**
     * adIconCopy, adTitleCopy and adBodyCopy are layout-only markers: their percent params hold
     * the resting size and margins, and their laid-out X/Y and widths are copied onto adIconView,
     * adTitle and adBody.
     */
    View adIconCopy;
    TextView adTitleCopy;
    TextView adBodyCopy;
    AcbNativeAdIconView adIconView;
    TextView adTitle;
    TextView adBody;
    FlashButton adButton;
    /**
     * Cubic Bezier curves built from the control points passed to PathInterpolatorCompat.create.
     * The fast-out-slow-in one uses the same points as the Material standard curve and drives
     * translation, the first scale phase and the fades.
     */
    Interpolator fastOutSlowInInterpolator;
    Interpolator easeInInterpolator;
    Interpolator easeInOutInterpolator;
    /**
     * Created by the skip click and started only from the main animator's end listener, so the
     * button shrink always follows the image-area animation.
     */
    ValueAnimator buttonAnimator;
    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow; listeners and posted work
     * check it before changing views.
     */
    boolean isDetached;
    /**
     * Set true by the one-shot global layout listener, and set false again during the 360 to 460
     * ms window of the main animation when a listener is present.
     */
    boolean isLaidOut;
    AnimatorPlayListener animatorPlayListener;

    private NativeAdBase2 acbNativeAd;
    private String protectedAppLabel;
    /**
     * Only assigned by the skip click, which runs once per inflation, so onDetachedFromWindow
     * finds it null unless the click happened.
     */
    private ValueAnimator mainAnimator;
    /**
     * Stays true until the skip click starts the animation; while it is true an orientation change
     * reapplies the enlarged start pose instead of the resting layout.
     */
    private boolean isInitialLayout = true;
    /**
     * Last orientation seen by the layout-change listener; -1 means no layout change has been seen
     * yet, which the listener uses to tell its first call apart.
     */
    private int orientation = -1;

    public AppLockFullValueView(Context context) {
        super(context);
        init();
    }

    public AppLockFullValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockFullValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared setup for all three constructors: it builds the interpolators and registers the two
     * layout listeners before any layout happens.
     */
    private void init() {
        fastOutSlowInInterpolator = PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1f);
        easeInInterpolator = PathInterpolatorCompat.create(0.17f, 0, 0.67f, 1f);
        easeInOutInterpolator = PathInterpolatorCompat.create(0.17f, 0, 0.83f, 1f);

        // A global layout listener that unregisters itself on its first callback, so its body runs
        // only once per view instance.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener-removal method has a different name before Jelly Bean, so the call
                // is chosen by API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (animatorPlayListener != null) {
                    AnimatorPlayListener listener = animatorPlayListener;
                }
                isLaidOut = true;
            }
        });
        // Runs after every layout of this view whose bounds changed, which is how a rotation is
        // detected. Orientation is read from the resources' configuration, not from the new
        // bounds.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                             final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // First call: record the orientation and put the image area into its enlarged
                // start pose. Orientations other than landscape and portrait leave the layout
                // untouched here.
                if (orientation < 0) {
                    orientation = getResources().getConfiguration().orientation;

                    if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                        updateLandscapeStartLayout();
                    } else if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                        updatePortraitStartLayout();
                    }
                } else {
                    // Later calls act only when the orientation differs from the stored one, so
                    // ordinary relayouts in the same orientation do nothing.
                    int newOrientation = getResources().getConfiguration().orientation;
                    if (orientation != newOrientation) {
                        orientation = newOrientation;
                        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                            // The skip animation has not started yet, so the enlarged landscape
                            // start pose is rebuilt instead of the resting layout.
                            if (isInitialLayout) {
                                updateLandscapeStartLayout();
                                return;
                            }
                            // Resting landscape layout. On a 1920x1080 view, the image area is 0.5
                            // x 1920 = 960 px wide and 0.6 x 1080 = 648 px tall, with a top margin
                            // of 0.28 x 1080 ≈ 302 px. The background placeholder gets the same
                            // numbers so both occupy identical bounds.
                            LayoutParams imageAreaParams = (LayoutParams) adImageArea.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo imageAreaPercentInfo = imageAreaParams.getPercentLayoutInfo();
                            imageAreaPercentInfo.widthPercent = 0.5f;
                            imageAreaPercentInfo.heightPercent = 0.6f;
                            imageAreaPercentInfo.topMarginPercent = 0.28f;
                            imageAreaPercentInfo.leftMarginPercent = 0.0194f;
                            imageAreaPercentInfo.rightMarginPercent = 0.0194f;
                            adImageArea.setLayoutParams(imageAreaParams);

                            LayoutParams imageAreaBackgroundParams = (LayoutParams) adImageAreaBackground.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo imageAreaBackgroundPercentInfo = imageAreaBackgroundParams.getPercentLayoutInfo();
                            imageAreaBackgroundPercentInfo.widthPercent = 0.5f;
                            imageAreaBackgroundPercentInfo.heightPercent = 0.6f;
                            imageAreaBackgroundPercentInfo.topMarginPercent = 0.28f;
                            imageAreaBackgroundPercentInfo.leftMarginPercent = 0.0194f;
                            imageAreaBackgroundPercentInfo.rightMarginPercent = 0.0194f;
                            adImageAreaBackground.setLayoutParams(imageAreaBackgroundParams);

                            // The icon copy keeps its margins from the layout and only changes
                            // size; 0.0563 x 1920 ≈ 108 px wide and 0.1032 x 1080 ≈ 111 px tall on
                            // the same screen.
                            LayoutParams iconCopyParams = (LayoutParams) adIconCopy.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo iconCopyPercentInfo = iconCopyParams.getPercentLayoutInfo();
                            iconCopyPercentInfo.widthPercent = 0.0563f;
                            iconCopyPercentInfo.heightPercent = 0.1032f;
                            adIconCopy.setLayoutParams(iconCopyParams);

                            // The visible icon takes over the copy's size and margins so that,
                            // after layout, both boxes match before the posted block aligns their
                            // positions.
                            LayoutParams iconViewParams = (LayoutParams) adIconView.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo iconViewPercentInfo = iconViewParams.getPercentLayoutInfo();
                            iconViewPercentInfo.widthPercent = iconCopyPercentInfo.widthPercent;
                            iconViewPercentInfo.heightPercent = iconCopyPercentInfo.heightPercent;
                            iconViewPercentInfo.leftMarginPercent = iconCopyPercentInfo.leftMarginPercent;
                            iconViewPercentInfo.topMarginPercent = iconCopyPercentInfo.topMarginPercent;
                            adIconView.setLayoutParams(iconViewParams);

                            // A right margin of 60% of the width keeps the title copy within the
                            // left part of the screen in landscape; the visible title then mirrors
                            // both of its horizontal margins.
                            LayoutParams titleCopyParams = (LayoutParams) adTitleCopy.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo titleCopyPercentInfo = titleCopyParams.getPercentLayoutInfo();
                            titleCopyPercentInfo.rightMarginPercent = 0.6f;
                            adTitleCopy.setLayoutParams(titleCopyParams);
                            LayoutParams titleParams = (LayoutParams) adTitle.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo titlePercentInfo = titleParams.getPercentLayoutInfo();
                            titlePercentInfo.leftMarginPercent = titleCopyPercentInfo.leftMarginPercent;
                            titlePercentInfo.rightMarginPercent = titleCopyPercentInfo.rightMarginPercent;
                            adTitle.setLayoutParams(titleParams);

                            LayoutParams bodyCopyParams = (LayoutParams) adBodyCopy.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo bodyCopyPercentInfo = bodyCopyParams.getPercentLayoutInfo();
                            bodyCopyPercentInfo.rightMarginPercent = 0.6f;
                            adBodyCopy.setLayoutParams(bodyCopyParams);
                            LayoutParams bodyParams = (LayoutParams) adBody.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo bodyPercentInfo = bodyParams.getPercentLayoutInfo();
                            bodyPercentInfo.leftMarginPercent = bodyCopyPercentInfo.leftMarginPercent;
                            bodyPercentInfo.rightMarginPercent = bodyCopyPercentInfo.rightMarginPercent;
                            adBody.setLayoutParams(bodyParams);

                            // Posted so that the copies' positions are read on a later main-thread
                            // turn rather than straight after their layout params change. Setting
                            // X/Y overrides any translation left from the animation, so the
                            // visible views land on the copies' coordinates.
                            post(new Runnable() {
                                @Override
                                public final void run() {
                                    adIconView.setX(adIconCopy.getX());
                                    adIconView.setY(adIconCopy.getY());
                                    adTitle.setX(adTitleCopy.getX());
                                    adTitle.setY(adTitleCopy.getY());
                                    adBody.setX(adBodyCopy.getX());
                                    adBody.setY(adBodyCopy.getY());
                                }
                            });
                        } else {
                            // This branch handles any orientation that is not landscape. Before
                            // the skip click it rebuilds the portrait start pose instead.
                            if (isInitialLayout) {
                                updatePortraitStartLayout();
                                return;
                            }
                            // Unlike the landscape branch, the resting portrait relayout is
                            // skipped while the view is detached.
                            if (isDetached) {
                                return;
                            }
                            // Resting portrait layout; these are the same values
                            // updatePortraitStartLayout uses for the image area. On a 1080x1920
                            // view the area is 0.3873 x 1920 ≈ 744 px tall with a top margin of
                            // 0.09 x 1920 ≈ 173 px.
                            LayoutParams imageAreaParams = (LayoutParams) adImageArea.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo imageAreaPercentInfo = imageAreaParams.getPercentLayoutInfo();
                            imageAreaPercentInfo.widthPercent = 1.0f;
                            imageAreaPercentInfo.heightPercent = 0.3873f;
                            imageAreaPercentInfo.topMarginPercent = 0.09f;
                            imageAreaPercentInfo.leftMarginPercent = 0.0305f;
                            imageAreaPercentInfo.rightMarginPercent = 0.0305f;
                            adImageArea.setLayoutParams(imageAreaParams);

                            LayoutParams imageAreaBackgroundParams = (LayoutParams) adImageAreaBackground.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo imageAreaBackgroundPercentInfo = imageAreaBackgroundParams.getPercentLayoutInfo();
                            imageAreaBackgroundPercentInfo.widthPercent = 1.0f;
                            imageAreaBackgroundPercentInfo.heightPercent = 0.3873f;
                            imageAreaBackgroundPercentInfo.topMarginPercent = 0.09f;
                            imageAreaBackgroundPercentInfo.leftMarginPercent = 0.0305f;
                            imageAreaBackgroundPercentInfo.rightMarginPercent = 0.0305f;
                            adImageAreaBackground.setLayoutParams(imageAreaBackgroundParams);

                            // Portrait icon copy size: 0.0888 x 1080 ≈ 96 px wide and 0.0563 x
                            // 1920 ≈ 108 px tall.
                            LayoutParams iconCopyParams = (LayoutParams) adIconCopy.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo iconCopyPercentInfo = iconCopyParams.getPercentLayoutInfo();
                            iconCopyPercentInfo.widthPercent = 0.0888f;
                            iconCopyPercentInfo.heightPercent = 0.0563f;
                            adIconCopy.setLayoutParams(iconCopyParams);

                            LayoutParams iconViewParams = (LayoutParams) adIconView.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo iconViewPercentInfo = iconViewParams.getPercentLayoutInfo();
                            iconViewPercentInfo.widthPercent = iconCopyPercentInfo.widthPercent;
                            iconViewPercentInfo.heightPercent = iconCopyPercentInfo.heightPercent;
                            iconViewPercentInfo.topMarginPercent = iconCopyPercentInfo.topMarginPercent;
                            iconViewPercentInfo.leftMarginPercent = iconCopyPercentInfo.leftMarginPercent;
                            adIconView.setLayoutParams(iconViewParams);

                            LayoutParams titleCopyParams = (LayoutParams) adTitleCopy.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo titleCopyPercentInfo = titleCopyParams.getPercentLayoutInfo();
                            // A right margin of 24% of the width leaves room on the right of the
                            // title and body copies in portrait.
                            titleCopyPercentInfo.rightMarginPercent = 0.24f;
                            adTitleCopy.setLayoutParams(titleCopyParams);
                            LayoutParams titleParams = (LayoutParams) adTitle.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo titlePercentInfo = titleParams.getPercentLayoutInfo();
                            titlePercentInfo.leftMarginPercent = titleCopyPercentInfo.leftMarginPercent;
                            titlePercentInfo.rightMarginPercent = titleCopyPercentInfo.rightMarginPercent;
                            adTitle.setLayoutParams(titleParams);

                            LayoutParams bodyCopyParams = (LayoutParams) adBodyCopy.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo bodyCopyPercentInfo = bodyCopyParams.getPercentLayoutInfo();
                            bodyCopyPercentInfo.rightMarginPercent = 0.24f;
                            adBodyCopy.setLayoutParams(bodyCopyParams);
                            LayoutParams bodyParams = (LayoutParams) adBody.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo bodyPercentInfo = bodyParams.getPercentLayoutInfo();
                            bodyPercentInfo.leftMarginPercent = bodyCopyPercentInfo.leftMarginPercent;
                            bodyPercentInfo.rightMarginPercent = bodyCopyPercentInfo.rightMarginPercent;
                            adBody.setLayoutParams(bodyParams);

                            // Same deferred alignment as in the landscape branch, now onto the
                            // copies' portrait positions.
                            post(new Runnable() {
                                @Override
                                public final void run() {
                                    adIconView.setX(adIconCopy.getX());
                                    adIconView.setY(adIconCopy.getY());
                                    adTitle.setX(adTitleCopy.getX());
                                    adTitle.setY(adTitleCopy.getY());
                                    adBody.setX(adBodyCopy.getX());
                                    adBody.setY(adBodyCopy.getY());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the child views by id. Each cast requires the inflated child with that id to be of the
     * matching type, otherwise a ClassCastException is thrown here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backgroundView = findViewById(AppResources3.ViewIds.full_value_background);
        backgroundCoverView = findViewById(AppResources3.ViewIds.full_value_background_cover);
        skipText = (TextView) findViewById(AppResources3.ViewIds.full_value_skip_text);
        selfAreaTitle = (TextView) findViewById(AppResources3.ViewIds.full_value_self_area_title);
        selfAreaIcon = findViewById(AppResources3.ViewIds.full_value_self_area_icon);
        adImageArea = (RelativeLayout) findViewById(AppResources3.ViewIds.ad_image_area);
        adImageAreaBackground = findViewById(AppResources3.ViewIds.ad_image_area_background);
        adIconCopy = findViewById(AppResources3.ViewIds.ad_icon_copy);
        adTitleCopy = (TextView) findViewById(AppResources3.ViewIds.ad_title_copy);
        adBodyCopy = (TextView) findViewById(AppResources3.ViewIds.ad_body_copy);
        adIconView = (AcbNativeAdIconView) findViewById(AppResources3.ViewIds.ad_icon_view);
        adTitle = (TextView) findViewById(AppResources3.ViewIds.ad_title);
        adBody = (TextView) findViewById(AppResources3.ViewIds.ad_body);
        adButton = (FlashButton) findViewById(AppResources3.ViewIds.ad_button);

        // A one-element array so the anonymous click listener can flip the flag; it makes the
        // animation setup run at most once per inflation, whatever the number of taps.
        final boolean[] skipClicked = {false};

        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Taps while detached or after the first accepted tap build nothing, though the
                // event below is still logged.
                if (!isDetached && !skipClicked[0]) {
                    skipClicked[0] = true;
                    // The branch follows the orientation stored by the layout-change listener; any
                    // value other than landscape, including the initial -1, takes the portrait
                    // branch.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (!isDetached) {
                            // From here on, an orientation change applies the resting layout
                            // instead of the start pose.
                            isInitialLayout = false;

                            // With a linear interpolator and a 960 ms duration, the animated value
                            // from 0 to 960 equals the elapsed milliseconds after the 500 ms start
                            // delay, so the ranges below read as time windows.
                            mainAnimator = ValueAnimator.ofFloat(0, 960);
                            mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(final ValueAnimator animation) {
                                    float playTime = (float) animation.getAnimatedValue();
                                    // First 360 ms: the scale eases from targetScale to 1. With
                                    // targetScale 1.1 and an eased progress of 0.5, the scale is
                                    // 1.1 - 0.5 x 0.1 = 1.05.
                                    if (playTime <= 360) {
                                        float progress = fastOutSlowInInterpolator.getInterpolation(playTime / 360);
                                        adImageArea.setScaleX(targetScale - progress * (targetScale - 1));
                                        adImageArea.setScaleY(targetScale - progress * (targetScale - 1));

                                        if (animatorPlayListener != null && !isDetached) {
                                            AnimatorPlayListener listener = animatorPlayListener;
                                        }
                                    } else if (playTime > 360 && playTime <= 460) {
                                        if (animatorPlayListener != null && !isDetached) {
                                            AnimatorPlayListener listener = animatorPlayListener;
                                            isLaidOut = false;
                                        }
                                    }

                                    // Fades the backdrop, the start-pose icon, title and body, and
                                    // the self area and skip text from 1 to 0 over the first 280
                                    // ms.
                                    if (playTime <= 280) {
                                        float progress = fastOutSlowInInterpolator.getInterpolation(playTime / 280);

                                        backgroundView.setAlpha(1 - progress);
                                        backgroundCoverView.setAlpha(1 - progress);
                                        adIconView.setAlpha(1 - progress);
                                        adTitle.setAlpha(1 - progress);
                                        adBody.setAlpha(1 - progress);
                                        selfAreaTitle.setAlpha(1 - progress);
                                        selfAreaIcon.setAlpha(1 - progress);
                                        skipText.setAlpha(1 - progress);
                                    } else if (playTime > 280 && playTime <= 380) {
                                        backgroundView.setAlpha(0);
                                        backgroundCoverView.setAlpha(0);
                                        adIconView.setAlpha(0);
                                        adTitle.setAlpha(0);
                                        adBody.setAlpha(0);
                                        selfAreaTitle.setAlpha(0);
                                        selfAreaIcon.setAlpha(0);
                                        skipText.setAlpha(0);
                                    }
                                    // Requests a redraw of this layout on every frame after the
                                    // child properties change.
                                    invalidate();
                                }
                            });
                            // Also runs when the animator is cancelled, since cancel() on a
                            // started animator delivers onAnimationEnd. The isDetached check
                            // inside keeps a cancel from onDetachedFromWindow from starting the
                            // button animator.
                            mainAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationEnd(final Animator animation) {
                                    // GONE removes the faded views from layout as well as from
                                    // view.
                                    selfAreaTitle.setVisibility(GONE);
                                    selfAreaIcon.setVisibility(GONE);
                                    skipText.setVisibility(GONE);
                                    backgroundView.setVisibility(GONE);
                                    backgroundCoverView.setVisibility(GONE);

                                    // Clears the leftover scale and places the image area exactly
                                    // on the placeholder's laid-out position, then shows the
                                    // placeholder beneath it.
                                    adImageArea.setScaleX(1);
                                    adImageArea.setScaleY(1);
                                    adImageArea.setX(adImageAreaBackground.getX());
                                    adImageArea.setY(adImageAreaBackground.getY());
                                    adImageAreaBackground.setVisibility(VISIBLE);
                                    if (!isDetached) {
                                        if (buttonAnimator != null) {
                                            buttonAnimator.start();
                                        }
                                    }
                                }
                            });
                            // These three calls set the time mapping described above: linear
                            // timing, a 500 ms wait after start(), then 960 ms of updates.
                            mainAnimator.setInterpolator(new LinearInterpolator());
                            mainAnimator.setStartDelay(500);
                            mainAnimator.setDuration(960);

                            // The params object is captured once and mutated on every frame;
                            // setLayoutParams is what makes each new width percent take effect.
                            final LayoutParams buttonParams = (LayoutParams) adButton.getLayoutParams();
                            final PercentLayoutHelper.PercentLayoutInfo buttonInfo = buttonParams.getPercentLayoutInfo();

                            buttonAnimator = ValueAnimator.ofFloat(0, 1f);
                            buttonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(final ValueAnimator animation) {
                                    float playFraction = animation.getAnimatedFraction();
                                    // width
                                    buttonInfo.widthPercent = playFraction * -0.79444444f + 1.0f;
                                    adButton.setLayoutParams(buttonParams);
                                }
                            });
                            // At the start of the button animation, the visible icon, title and
                            // body take the copies' layout params, so the text views switch to
                            // their final single-line styling before the button shrinks.
                            buttonAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationStart(final Animator animation) {
                                    LayoutParams iconViewParams = (LayoutParams) adIconView.getLayoutParams();
                                    LayoutParams iconCopyParams = (LayoutParams) adIconCopy.getLayoutParams();
                                    // Pixel width and height are copied as well as the percent
                                    // info, so a copy sized in pixels is matched too.
                                    iconViewParams.width = iconCopyParams.width;
                                    iconViewParams.height = iconCopyParams.height;
                                    PercentLayoutHelper.PercentLayoutInfo iconViewPercentInfo = iconViewParams.getPercentLayoutInfo();
                                    PercentLayoutHelper.PercentLayoutInfo iconCopyPercentInfo = iconCopyParams.getPercentLayoutInfo();
                                    iconViewPercentInfo.widthPercent = iconCopyPercentInfo.widthPercent;
                                    iconViewPercentInfo.heightPercent = iconCopyPercentInfo.heightPercent;
                                    iconViewPercentInfo.leftMarginPercent = iconCopyPercentInfo.leftMarginPercent;
                                    iconViewPercentInfo.rightMarginPercent = iconCopyPercentInfo.rightMarginPercent;
                                    iconViewPercentInfo.topMarginPercent = iconCopyPercentInfo.topMarginPercent;
                                    iconViewPercentInfo.bottomMarginPercent = iconCopyPercentInfo.bottomMarginPercent;
                                    adIconView.setLayoutParams(iconViewParams);

                                    LayoutParams titleParams = (LayoutParams) adTitle.getLayoutParams();
                                    LayoutParams titleCopyParams = (LayoutParams) adTitleCopy.getLayoutParams();
                                    titleParams.width = titleCopyParams.width;
                                    PercentLayoutHelper.PercentLayoutInfo titlePercentInfo = titleParams.getPercentLayoutInfo();
                                    PercentLayoutHelper.PercentLayoutInfo titleCopyPercentInfo = titleCopyParams.getPercentLayoutInfo();
                                    titlePercentInfo.widthPercent = titleCopyPercentInfo.widthPercent;
                                    titlePercentInfo.leftMarginPercent = titleCopyPercentInfo.leftMarginPercent;
                                    titlePercentInfo.rightMarginPercent = titleCopyPercentInfo.rightMarginPercent;
                                    titlePercentInfo.topMarginPercent = titleCopyPercentInfo.topMarginPercent;
                                    adTitle.setLayoutParams(titleParams);
                                    // Left gravity, final text size in pixels from a dimension
                                    // resource and a colour resource restyle the title as a single
                                    // ellipsized line.
                                    adTitle.setGravity(Gravity.LEFT);
                                    adTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(AppResources3.DimenRes.full_screen_value_title_final_text_size));
                                    adTitle.setTextColor(getResources().getColor(AppResources3.ColorRes.black_100_transparent));
                                    adTitle.setLines(1);
                                    // The max width comes from the copy's last measured width, so
                                    // the title is ellipsized at the copy's right edge.
                                    adTitle.setMaxWidth(adTitleCopy.getWidth());
                                    adTitle.setEllipsize(TextUtils.TruncateAt.END);

                                    LayoutParams bodyParams = (LayoutParams) adBody.getLayoutParams();
                                    LayoutParams bodyCopyParams = (LayoutParams) adBodyCopy.getLayoutParams();
                                    bodyParams.width = bodyCopyParams.width;
                                    PercentLayoutHelper.PercentLayoutInfo bodyPercentInfo = bodyParams.getPercentLayoutInfo();
                                    PercentLayoutHelper.PercentLayoutInfo bodyCopyPercentInfo = bodyCopyParams.getPercentLayoutInfo();
                                    bodyPercentInfo.widthPercent = bodyCopyPercentInfo.widthPercent;
                                    bodyPercentInfo.leftMarginPercent = bodyCopyPercentInfo.leftMarginPercent;
                                    bodyPercentInfo.rightMarginPercent = bodyCopyPercentInfo.rightMarginPercent;
                                    bodyPercentInfo.topMarginPercent = bodyCopyPercentInfo.topMarginPercent;
                                    adBody.setLayoutParams(bodyParams);
                                    adBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(AppResources3.DimenRes.full_screen_value_body_final_text_size));
                                    adBody.setTextColor(getResources().getColor(AppResources3.ColorRes.black_54_transparent));
                                    adBody.setLines(1);
                                    adBody.setMaxWidth(adBodyCopy.getWidth());
                                    adBody.setEllipsize(TextUtils.TruncateAt.END);

                                    // Deferred like the orientation case so the new params can be
                                    // laid out before X/Y are copied from the markers.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adIconView.setX(adIconCopy.getX());
                                            adIconView.setY(adIconCopy.getY());
                                            adTitle.setX(adTitleCopy.getX());
                                            adTitle.setY(adTitleCopy.getY());
                                            adBody.setX(adBodyCopy.getX());
                                            adBody.setY(adBodyCopy.getY());

                                            // Brings the three views back from the alpha of 0 left
                                            // by the main animator's fade, only after they have
                                            // been moved onto the copies.
                                            adIconView.setAlpha(1f);
                                            adTitle.setAlpha(1f);
                                            adBody.setAlpha(1f);
                                        }
                                    });
                                }
                            });
                            // The button animator waits 200 ms after the main animator's end
                            // listener starts it, then runs 360 ms on the fast-out-slow-in curve.
                            buttonAnimator.setStartDelay(200);
                            buttonAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1f));
                            buttonAnimator.setDuration(360);

                            // Starts the chain; the button animator is started only later, from
                            // the main animator's end listener.
                            mainAnimator.start();
                        }
                    } else {
                        // Portrait variant: same timing, fades and end handling as landscape, but
                        // the image area also slides and scales in three phases.
                        if (!isDetached) {
                            isInitialLayout = false;

                            mainAnimator = ValueAnimator.ofFloat(0, 960);
                            mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(final ValueAnimator animation) {
                                    float playTime = (float) animation.getAnimatedValue();
                                    if (playTime <= 360) {
                                        float progress = fastOutSlowInInterpolator.getInterpolation(playTime / 360);
                                        // Over the first 360 ms the shift eases from
                                        // translationYOffset to 0. With an offset of 916 px and an
                                        // eased progress of 0.75, the translation is 0.25 x 916 =
                                        // 229 px.
                                        adImageArea.setTranslationY((1 - progress) * translationYOffset);

                                        if (animatorPlayListener != null && !isDetached) {
                                            AnimatorPlayListener listener = animatorPlayListener;
                                        }
                                    } else if (playTime > 360 && playTime <= 460) {
                                        // Snaps the translation to exactly 0 in case no frame
                                        // landed on 360 ms.
                                        adImageArea.setTranslationY(0);

                                        if (animatorPlayListener != null && !isDetached) {
                                            AnimatorPlayListener listener = animatorPlayListener;
                                            isLaidOut = false;
                                        }
                                    }

                                    // Scale from 80 to 400 ms: eases from initialScale down to
                                    // 0.9. With initialScale 1.065, an eased progress of 0.5 gives
                                    // 1.065 + 0.5 x (0.9 - 1.065) ≈ 0.983.
                                    if (playTime > 80 && playTime <= 400) {
                                        float progress = fastOutSlowInInterpolator.getInterpolation((playTime - 80) / 320);

                                        adImageArea.setScaleX(initialScale + progress * (0.9f - initialScale));
                                        adImageArea.setScaleY(initialScale + progress * (0.9f - initialScale));
                                    } else if (playTime > 400 && playTime <= 720) {
                                        // From 400 to 720 ms the scale overshoots from 0.9 up to
                                        // 1.03 on the ease-in curve; at a progress of 0.5 it is
                                        // 0.965.
                                        float progress = easeInInterpolator.getInterpolation((playTime - 400) / 320);

                                        adImageArea.setScaleX(0.9f + progress * 0.13f);
                                        adImageArea.setScaleY(0.9f + progress * 0.13f);
                                    } else if (playTime > 720 && playTime <= 960) {
                                        // From 720 to 960 ms it settles from 1.03 back to 1.0;
                                        // this range includes the final value 960, so the last
                                        // frame lands on exactly 1.0.
                                        float progress = easeInOutInterpolator.getInterpolation((playTime - 720) / 240);

                                        adImageArea.setScaleX(1.03f - progress * 0.03f);
                                        adImageArea.setScaleY(1.03f - progress * 0.03f);
                                    }

                                    // Same 280 ms fade of the backdrop, texts and skip control as
                                    // the landscape branch.
                                    if (playTime <= 280) {
                                        float progress = fastOutSlowInInterpolator.getInterpolation(playTime / 280);

                                        backgroundView.setAlpha(1 - progress);
                                        backgroundCoverView.setAlpha(1 - progress);
                                        adIconView.setAlpha(1 - progress);
                                        adTitle.setAlpha(1 - progress);
                                        adBody.setAlpha(1 - progress);
                                        selfAreaTitle.setAlpha(1 - progress);
                                        selfAreaIcon.setAlpha(1 - progress);
                                        skipText.setAlpha(1 - progress);
                                    } else if (playTime > 280 && playTime <= 380) {
                                        adIconView.setAlpha(0);
                                        adTitle.setAlpha(0);
                                        adBody.setAlpha(0);
                                        selfAreaTitle.setAlpha(0);
                                        selfAreaIcon.setAlpha(0);
                                        skipText.setAlpha(0);
                                        backgroundView.setAlpha(0);
                                        backgroundCoverView.setAlpha(0);
                                    }
                                    // Requests a redraw after each frame's property changes.
                                    invalidate();
                                }
                            });
                            // Same end handling as landscape; it also runs on cancel, with the
                            // isDetached check guarding the button start.
                            mainAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationEnd(final Animator animation) {
                                    selfAreaTitle.setVisibility(GONE);
                                    selfAreaIcon.setVisibility(GONE);
                                    skipText.setVisibility(GONE);
                                    backgroundView.setVisibility(GONE);
                                    backgroundCoverView.setVisibility(GONE);

                                    adImageArea.setScaleX(1);
                                    adImageArea.setScaleY(1);
                                    // The portrait pose also leaves a translation behind, so it is
                                    // cleared before X/Y are snapped to the placeholder.
                                    adImageArea.setTranslationY(0);
                                    adImageArea.setX(adImageAreaBackground.getX());
                                    adImageArea.setY(adImageAreaBackground.getY());
                                    adImageAreaBackground.setVisibility(VISIBLE);
                                    if (!isDetached) {
                                        if (buttonAnimator != null) {
                                            buttonAnimator.start();
                                        }
                                    }
                                }
                            });
                            // Same timing as the landscape branch: linear, 500 ms delay, 960 ms
                            // duration.
                            mainAnimator.setInterpolator(new LinearInterpolator());
                            mainAnimator.setStartDelay(500);
                            mainAnimator.setDuration(960);

                            final LayoutParams buttonParams = (LayoutParams) adButton.getLayoutParams();
                            final PercentLayoutHelper.PercentLayoutInfo buttonInfo = buttonParams.getPercentLayoutInfo();

                            // Identical button shrink from 100% to about 20.56% of the width as in
                            // landscape.
                            buttonAnimator = ValueAnimator.ofFloat(0, 1f);
                            buttonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(final ValueAnimator animation) {
                                    float playFraction = animation.getAnimatedFraction();
                                    // width
                                    buttonInfo.widthPercent = playFraction * -0.79444444f + 1.0f;
                                    adButton.setLayoutParams(buttonParams);
                                }
                            });
                            // Moves and restyles the icon, title and body onto their portrait
                            // copies when the button animation starts.
                            buttonAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationStart(final Animator animation) {
                                    LayoutParams iconViewParams = (LayoutParams) adIconView.getLayoutParams();
                                    LayoutParams iconCopyParams = (LayoutParams) adIconCopy.getLayoutParams();
                                    iconViewParams.width = iconCopyParams.width;
                                    iconViewParams.height = iconCopyParams.height;
                                    PercentLayoutHelper.PercentLayoutInfo iconViewPercentInfo = iconViewParams.getPercentLayoutInfo();
                                    PercentLayoutHelper.PercentLayoutInfo iconCopyPercentInfo = iconCopyParams.getPercentLayoutInfo();
                                    iconViewPercentInfo.widthPercent = iconCopyPercentInfo.widthPercent;
                                    iconViewPercentInfo.heightPercent = iconCopyPercentInfo.heightPercent;
                                    iconViewPercentInfo.leftMarginPercent = iconCopyPercentInfo.leftMarginPercent;
                                    iconViewPercentInfo.rightMarginPercent = iconCopyPercentInfo.rightMarginPercent;
                                    iconViewPercentInfo.topMarginPercent = iconCopyPercentInfo.topMarginPercent;
                                    iconViewPercentInfo.bottomMarginPercent = iconCopyPercentInfo.bottomMarginPercent;
                                    adIconView.setLayoutParams(iconViewParams);

                                    LayoutParams titleParams = (LayoutParams) adTitle.getLayoutParams();
                                    LayoutParams titleCopyParams = (LayoutParams) adTitleCopy.getLayoutParams();
                                    titleParams.width = titleCopyParams.width;
                                    PercentLayoutHelper.PercentLayoutInfo titlePercentInfo = titleParams.getPercentLayoutInfo();
                                    PercentLayoutHelper.PercentLayoutInfo titleCopyPercentInfo = titleCopyParams.getPercentLayoutInfo();
                                    titlePercentInfo.widthPercent = titleCopyPercentInfo.widthPercent;
                                    titlePercentInfo.leftMarginPercent = titleCopyPercentInfo.leftMarginPercent;
                                    titlePercentInfo.rightMarginPercent = titleCopyPercentInfo.rightMarginPercent;
                                    titlePercentInfo.topMarginPercent = titleCopyPercentInfo.topMarginPercent;
                                    adTitle.setLayoutParams(titleParams);
                                    adTitle.setGravity(Gravity.LEFT);
                                    // The final title and body sizes come from the same dimension
                                    // resources in both orientations; they differ only through
                                    // resource qualifiers, if any.
                                    adTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(AppResources3.DimenRes.full_screen_value_title_final_text_size));
                                    adTitle.setTextColor(getResources().getColor(AppResources3.ColorRes.black_100_transparent));
                                    adTitle.setLines(1);
                                    adTitle.setMaxWidth(adTitleCopy.getWidth());
                                    adTitle.setEllipsize(TextUtils.TruncateAt.END);

                                    LayoutParams bodyParams = (LayoutParams) adBody.getLayoutParams();
                                    LayoutParams bodyCopyParams = (LayoutParams) adBodyCopy.getLayoutParams();
                                    bodyParams.width = bodyCopyParams.width;
                                    PercentLayoutHelper.PercentLayoutInfo bodyPercentInfo = bodyParams.getPercentLayoutInfo();
                                    PercentLayoutHelper.PercentLayoutInfo bodyCopyPercentInfo = bodyCopyParams.getPercentLayoutInfo();
                                    bodyPercentInfo.widthPercent = bodyCopyPercentInfo.widthPercent;
                                    bodyPercentInfo.leftMarginPercent = bodyCopyPercentInfo.leftMarginPercent;
                                    bodyPercentInfo.rightMarginPercent = bodyCopyPercentInfo.rightMarginPercent;
                                    bodyPercentInfo.topMarginPercent = bodyCopyPercentInfo.topMarginPercent;
                                    adBody.setLayoutParams(bodyParams);
                                    adBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(AppResources3.DimenRes.full_screen_value_body_final_text_size));
                                    adBody.setTextColor(getResources().getColor(AppResources3.ColorRes.black_54_transparent));
                                    adBody.setLines(1);
                                    adBody.setMaxWidth(adBodyCopy.getWidth());
                                    adBody.setEllipsize(TextUtils.TruncateAt.END);

                                    // Deferred alignment onto the copies, then the three views are
                                    // made opaque again.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adIconView.setX(adIconCopy.getX());
                                            adIconView.setY(adIconCopy.getY());
                                            adTitle.setX(adTitleCopy.getX());
                                            adTitle.setY(adTitleCopy.getY());
                                            adBody.setX(adBodyCopy.getX());
                                            adBody.setY(adBodyCopy.getY());

                                            adIconView.setAlpha(1f);
                                            adTitle.setAlpha(1f);
                                            adBody.setAlpha(1f);
                                        }
                                    });
                                }
                            });
                            // 200 ms after the main animator ends, then 360 ms of shrinking.
                            buttonAnimator.setStartDelay(200);
                            buttonAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1f));
                            buttonAnimator.setDuration(360);

                            // Starts the portrait chain; the button animator follows from the end
                            // listener.
                            mainAnimator.start();
                        }
                    }
                }
                // Logged on every tap, including repeated taps and taps while detached that the
                // guard ignores.
                EventTracker.logEvent("AppLock_PageUnlock_FullScreenAds_SkipButton_Clicked");
            }
        });

        // Covers an ad set before inflation finished; setAcbNativeAd covers the reverse order.
        // Only the hidden copy views get the ad's title and body here.
        if (acbNativeAd != null) {
            adTitleCopy.setText(acbNativeAd.getTitle());
            adBodyCopy.setText(acbNativeAd.getBodyText());
        }
    }

    /**
     * Needs onFinishInflate to have run, because backgroundView is null before that.
     */
    public void setBackgroundColor(final Drawable color) {
        backgroundView.setBackgroundDrawable(color);
    }

    /**
     * Stores the ad and, if the copy views are already bound, shows its title and body at once. A
     * null ad is dereferenced whenever those views exist.
     */
    public void setAcbNativeAd(final NativeAdBase2 acbNativeAd) {
        this.acbNativeAd = acbNativeAd;
        if (adTitleCopy != null && adBodyCopy != null) {
            adTitleCopy.setText(acbNativeAd.getTitle());
            adBodyCopy.setText(acbNativeAd.getBodyText());
        }
    }

    public void setProtectedAppLabel(final String protectedAppLabel) {
        this.protectedAppLabel = protectedAppLabel;
    }

    /**
     * The listener is only stored and checked for null by the layout and animation callbacks.
     */
    public void setAnimatorPlayListener(final AnimatorPlayListener animatorPlayListener) {
        this.animatorPlayListener = animatorPlayListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing the flag lets a re-attached view run its start layouts and animators again.
        isDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before cancelling because cancel() delivers onAnimationEnd, and that
        // listener must see the view as detached so it does not start the button animator.
        isDetached = true;
        if (mainAnimator != null) {
            mainAnimator.cancel();
        }
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }
        // The superclass call comes last, so the cancellations above run while the view is still
        // attached.
        super.onDetachedFromWindow();
    }

    /**
     * Puts the image area into its enlarged portrait start pose: first the resting percent layout,
     * then, after a posted measurement, a scale and downward shift on top of it. It is called from
     * the layout-change listener on the first layout and on rotation before the skip click.
     */
    private void updatePortraitStartLayout() {
        Logger.info("LockLog.FullValueView", "AppLockFullValueView updatePortAnimStartLayout()");
        if (isDetached) {
            return;
        }

        // Clears earlier transforms first; getY includes translationY, so a leftover shift would
        // skew the offset measured in the posted block.
        adImageArea.setScaleX(1);
        adImageArea.setScaleY(1);
        adImageArea.setTranslationY(0);
        // Made visible while the new params are set, then hidden again in the posted block once
        // the pose is applied.
        adImageAreaBackground.setVisibility(View.VISIBLE);

        // The image area and its placeholder get the same resting portrait bounds that the
        // orientation listener applies after the skip click.
        LayoutParams imageAreaParams = (LayoutParams) adImageArea
                .getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageAreaPercentInfo = imageAreaParams.getPercentLayoutInfo();
        imageAreaPercentInfo.widthPercent = 1.0f;
        imageAreaPercentInfo.heightPercent = 0.3873f;
        imageAreaPercentInfo.topMarginPercent = 0.09f;
        imageAreaPercentInfo.leftMarginPercent = 0.0305f;
        imageAreaPercentInfo.rightMarginPercent = 0.0305f;
        adImageArea.setLayoutParams(imageAreaParams);

        LayoutParams imageAreaBackgroundParams = (LayoutParams) adImageAreaBackground
                .getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageAreaBackgroundPercentInfo = imageAreaBackgroundParams.getPercentLayoutInfo();
        imageAreaBackgroundPercentInfo.widthPercent = 1.0f;
        imageAreaBackgroundPercentInfo.heightPercent = 0.3873f;
        imageAreaBackgroundPercentInfo.topMarginPercent = 0.09f;
        imageAreaBackgroundPercentInfo.leftMarginPercent = 0.0305f;
        imageAreaBackgroundPercentInfo.rightMarginPercent = 0.0305f;
        adImageAreaBackground.setLayoutParams(imageAreaBackgroundParams);

        // The start-pose icon is centred horizontally: its left margin 0.4444 plus half of its
        // 0.1111 width gives 0.5. On a 1080 px wide view it spans about 480 to 600 px.
        LayoutParams iconViewParams = (LayoutParams) adIconView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo iconViewPercentInfo = iconViewParams.getPercentLayoutInfo();
        iconViewPercentInfo.widthPercent = 0.1111f;
        iconViewPercentInfo.heightPercent = 0.0704f;
        iconViewPercentInfo.leftMarginPercent = 0.4444f;
        iconViewPercentInfo.topMarginPercent = 0.1743f;
        adIconView.setLayoutParams(iconViewParams);

        LayoutParams titleParams = (LayoutParams) adTitle.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo titlePercentInfo = titleParams.getPercentLayoutInfo();
        // Title and body keep a 4.44% margin on each side in the start pose, about 48 px on a 1080
        // px wide view.
        titlePercentInfo.leftMarginPercent = 0.0444f;
        titlePercentInfo.rightMarginPercent = 0.0444f;
        adTitle.setLayoutParams(titleParams);

        LayoutParams bodyParams = (LayoutParams) adBody.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo bodyPercentInfo = bodyParams.getPercentLayoutInfo();
        bodyPercentInfo.leftMarginPercent = 0.0444f;
        bodyPercentInfo.rightMarginPercent = 0.0444f;
        adBody.setLayoutParams(bodyParams);

        // The copies receive their resting portrait sizes now, so their positions are ready when
        // the button animation moves the visible views onto them.
        LayoutParams iconCopyParams = (LayoutParams) adIconCopy.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo iconCopyPercentInfo = iconCopyParams.getPercentLayoutInfo();
        iconCopyPercentInfo.widthPercent = 0.0888f;
        iconCopyPercentInfo.heightPercent = 0.0563f;
        adIconCopy.setLayoutParams(iconCopyParams);

        LayoutParams titleCopyParams = (LayoutParams) adTitleCopy.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo titleCopyPercentInfo = titleCopyParams.getPercentLayoutInfo();
        titleCopyPercentInfo.rightMarginPercent = 0.24f;
        adTitleCopy.setLayoutParams(titleCopyParams);

        LayoutParams bodyCopyParams = (LayoutParams) adBodyCopy.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo bodyCopyPercentInfo = bodyCopyParams.getPercentLayoutInfo();
        bodyCopyPercentInfo.rightMarginPercent = 0.24f;
        adBodyCopy.setLayoutParams(bodyCopyParams);

        // Posted so the image area's width, Y and height are read on a later main-thread turn,
        // after the params above have been requested.
        post(new Runnable() {
            @Override
            public final void run() {
                // Both values start at -1, so the first run always measures; after that they are
                // reused unless one of them is negative.
                if (initialScale < 0 || translationYOffset < 0) {
                    // The scale is the ratio of this view's width to the image area's width, e.g.
                    // 1080 / 1014 ≈ 1.065. A zero area width makes this float division produce
                    // infinity.
                    initialScale = (1.0f * getWidth()) / adImageArea.getWidth();
                    // The offset moves the scaled area down until its bottom edge meets this
                    // view's bottom. With height 1920, Y 173, area height 744 and scale 1.065, the
                    // scaled bottom sits 744 x (1 + 0.065 x 0.5) ≈ 768 px below Y, giving 1920 -
                    // 173 - 768 ≈ 979 px before the status-bar subtraction. The half factor
                    // assumes scaling about the view's centre, the default pivot.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        translationYOffset = getHeight() - adImageArea.getY()
                                - adImageArea.getHeight() * (1 + (initialScale - 1) * 0.5f) - DisplayUtils2.getStatusBarHeight();
                    } else {
                        // Below Lollipop the status-bar height is not subtracted from the offset.
                        translationYOffset = getHeight() - adImageArea.getY()
                                - adImageArea.getHeight() * (1 + (initialScale - 1) * 0.5f);
                    }
                }

                // Applies the enlarged pose and hides the placeholder; INVISIBLE keeps its
                // laid-out position for the end-of-animation snap.
                adImageArea.setScaleX(initialScale);
                adImageArea.setScaleY(initialScale);
                adImageArea.setTranslationY(translationYOffset);
                adImageAreaBackground.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Puts the image area into its landscape start pose. Unlike portrait it needs no measurement:
     * the area keeps its resting bounds and is scaled to targetScale at once, without a vertical
     * shift.
     */
    private void updateLandscapeStartLayout() {
        Logger.info("LockLog.FullValueView", "AppLockFullValueView updateLandAnimStartLayout()");
        if (isDetached) {
            return;
        }

        // Clears any leftover portrait scale or shift before the landscape params are applied.
        adImageArea.setScaleX(1);
        adImageArea.setScaleY(1);
        adImageArea.setTranslationY(0);
        adImageAreaBackground.setVisibility(View.VISIBLE);

        LayoutParams imageAreaParams = (LayoutParams) adImageArea
                .getLayoutParams();
        // The image area and its placeholder get the same resting landscape bounds used after the
        // skip click.
        PercentLayoutHelper.PercentLayoutInfo imageAreaPercentInfo = imageAreaParams.getPercentLayoutInfo();
        imageAreaPercentInfo.widthPercent = 0.5f;
        imageAreaPercentInfo.heightPercent = 0.6f;
        imageAreaPercentInfo.topMarginPercent = 0.28f;
        imageAreaPercentInfo.leftMarginPercent = 0.0194f;
        imageAreaPercentInfo.rightMarginPercent = 0.0194f;
        adImageArea.setLayoutParams(imageAreaParams);

        LayoutParams imageAreaBackgroundParams = (LayoutParams) adImageAreaBackground
                .getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageAreaBackgroundPercentInfo = imageAreaBackgroundParams.getPercentLayoutInfo();
        imageAreaBackgroundPercentInfo.widthPercent = 0.5f;
        imageAreaBackgroundPercentInfo.heightPercent = 0.6f;
        imageAreaBackgroundPercentInfo.topMarginPercent = 0.28f;
        imageAreaBackgroundPercentInfo.leftMarginPercent = 0.0194f;
        imageAreaBackgroundPercentInfo.rightMarginPercent = 0.0194f;
        adImageAreaBackground.setLayoutParams(imageAreaBackgroundParams);

        LayoutParams iconViewParams = (LayoutParams) adIconView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo iconViewPercentInfo = iconViewParams.getPercentLayoutInfo();
        // The start-pose icon sits at 72% of the width; with a width of 0.0704 its centre is at
        // 0.72 + 0.0352 ≈ 0.755 of the width.
        iconViewPercentInfo.widthPercent = 0.0704f;
        iconViewPercentInfo.heightPercent = 0.128f;
        iconViewPercentInfo.leftMarginPercent = 0.72f;
        iconViewPercentInfo.topMarginPercent = 0.3f;
        adIconView.setLayoutParams(iconViewParams);

        LayoutParams titleParams = (LayoutParams) adTitle.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo titlePercentInfo = titleParams.getPercentLayoutInfo();
        // The title and body start 56% of the width from the left, about 1075 px on a 1920 px wide
        // view, next to the half-width image area.
        titlePercentInfo.leftMarginPercent = 0.56f;
        titlePercentInfo.rightMarginPercent = 0.0282f;
        adTitle.setLayoutParams(titleParams);

        LayoutParams bodyParams = (LayoutParams) adBody.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo bodyPercentInfo = bodyParams.getPercentLayoutInfo();
        bodyPercentInfo.leftMarginPercent = 0.56f;
        bodyPercentInfo.rightMarginPercent = 0.0282f;
        adBody.setLayoutParams(bodyParams);

        // The copies get their resting landscape sizes now, ready for the button animation to move
        // the visible views onto them.
        LayoutParams iconCopyParams = (LayoutParams) adIconCopy.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo iconCopyPercentInfo = iconCopyParams.getPercentLayoutInfo();
        iconCopyPercentInfo.widthPercent = 0.0563f;
        iconCopyPercentInfo.heightPercent = 0.1032f;
        adIconCopy.setLayoutParams(iconCopyParams);

        LayoutParams titleCopyParams = (LayoutParams) adTitleCopy.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo titleCopyPercentInfo = titleCopyParams.getPercentLayoutInfo();
        titleCopyPercentInfo.rightMarginPercent = 0.6f;
        adTitleCopy.setLayoutParams(titleCopyParams);

        LayoutParams bodyCopyParams = (LayoutParams) adBodyCopy.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo bodyCopyPercentInfo = bodyCopyParams.getPercentLayoutInfo();
        bodyCopyPercentInfo.rightMarginPercent = 0.6f;
        adBodyCopy.setLayoutParams(bodyCopyParams);

        // Scaled about its pivot to 1.1 with no translation; the landscape animation eases this
        // back to 1.0.
        adImageArea.setScaleX(targetScale);
        adImageArea.setScaleY(targetScale);

        adImageAreaBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * Declares no methods; the view only stores an instance of it and checks it for null.
     */
    public interface AnimatorPlayListener {
    }
}
