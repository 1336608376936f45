/*
 * Picks up to seven app icons and flies icon views along fixed curved paths. loadDrawables fills
 * seven slots, first from running processes that are launchable, not system apps and not this app,
 * then with random launcher apps that were not already taken; it records the chosen packages in
 * launchedPackages and selectedPackages. loadIconBitmaps turns those slots into bitmaps.
 * animate(view, pathIndex) scales one of seven reference paths to the screen, may shift it so it
 * ends at the target point, and drives translation, scale, alpha and rotation together from one
 * keyframe set. The static helpers build view Animations and play the first two of them together.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Animates app icons along predefined paths given in 1080x1920 reference coordinates.
public final class RecentAppsAnimator {
    /**
     * Both values come from ScreenUtils3 for the app context and are read once, when the class
     * loads. scaledX and scaledY divide them by the reference 1080 and 1920, so a reference x of
     * 540 maps to half of widthScale.
     */
    private static final float widthScale = ScreenUtils3.getScreenWidth(AppContext.getContext());
    private static final float heightScale = ScreenUtils3.getScreenHeight(AppContext.getContext());

    /**
     * Each xPathN pairs with yPathN point by point, with x in 1080-wide and y in 1920-high
     * reference units. Path 0 has 41 points and ends at (539.9, 805.1), as paths 1, 2, 5 and 6
     * also do. animate takes the point count from the x array.
     */
    private static final float[] xPath0 = new float[]{338.2f, 345.9f, 353.7f, 361.7f, 369.9f, 378.4f, 387.2f, 396.2f, 405.6f, 415.2f, 425.2f, 435.6f, 446.3f, 457.3f, 468.8f, 480.6f, 492.9f, 505.5f, 518.6f, 532f, 545.9f, 560.2f, 574.8f, 589.7f, 605f, 620.4f, 636f, 651.6f, 666.9f, 681.6f, 695.3f, 707.1f, 715.6f, 718.4f, 710.8f, 683.5f, 627.1f, 551f, 474.5f, 453.9f, 539.9f};
    private static final float[] yPath0 = new float[]{-96.1f, -84.1f, -71.8f, -59.1f, -45.9f, -32.3f, -18.2f, -3.5f, 11.8f, 27.8f, 44.4f, 61.8f, 79.9f, 98.9f, 118.7f, 139.5f, 161.3f, 184.2f, 208.2f, 233.4f, 259.9f, 287.8f, 317.1f, 348.1f, 380.9f, 415.6f, 452.3f, 491.3f, 532.8f, 577.1f, 624.6f, 675.4f, 730.1f, 788.9f, 851f, 911.7f, 954.5f, 961.6f, 930.2f, 851.9f, 805.1f};

    private static final float[] xPath1 = new float[]{35f, 53.4f, 73.6f, 95.9f, 120.5f, 147.9f, 178.5f, 213f, 252.2f, 297.2f, 349.3f, 410.5f, 482.4f, 565.6f, 652.1f, 707.5f, 656.4f, 539.9f};
    private static final float[] yPath1 = new float[]{1073.2f, 1039.2f, 1003.6f, 966.3f, 927.3f, 886.7f, 844.6f, 802.1f, 756.9f, 712.6f, 669.6f, 630.6f, 600.9f, 590.4f, 616.1f, 694.7f, 782.6f, 805.1f};

    private static final float[] xPath2 = new float[]{-101.3f, -95f, -88.2f, -81.1f, -73.5f, -65.5f, -56.9f, -47.7f, -38f, -27.5f, -16.3f, -4.4f, 8.5f, 22.4f, 37.5f, 53.8f, 71.5f, 90.9f, 112.2f, 135.7f, 161.9f, 191.3f, 224.6f, 263f, 307.9f, 361.7f, 428.5f, 513.2f, 611f, 682.7f, 664.4f, 539.9f};
    private static final float[] yPath2 = new float[]{1731f, 1708.2f, 1684.3f, 1659.4f, 1633.3f, 1605.9f, 1577.3f, 1547.4f, 1516.1f, 1483.3f, 1449f, 1413f, 1375.4f, 1336f, 1294.8f, 1251.6f, 1206.3f, 1159f, 1109.4f, 1057.6f, 1003.4f, 947f, 888.4f, 827.9f, 766.4f, 705.7f, 650.4f, 613.1f, 624.4f, 702.8f, 810.7f, 805.1f};

    private static final float[] xPath3 = new float[]{533.8f, 529.9f, 525.9f, 521.8f, 517.6f, 513.2f, 508.7f, 504.1f, 499.3f, 494.3f, 489.2f, 483.8f, 478.4f, 472.7f, 466.9f, 460.9f, 454.7f, 448.3f, 441.8f, 435.2f, 428.4f, 421.4f, 414.4f, 407.3f, 400.2f, 393.2f, 386.2f, 379.4f, 373f, 367f, 361.8f, 357.6f, 354.9f, 354.4f, 357.2f, 365.2f, 381.6f, 413.6f, 475.4f, 568.1f, 650.2f, 656.2f};
    private static final float[] yPath3 = new float[]{2031.8f, 2017.4f, 2002.6f, 1987.3f, 1971.4f, 1954.8f, 1937.6f, 1919.7f, 1901f, 1881.4f, 1861f, 1839.7f, 1817.3f, 1793.9f, 1769.5f, 1743.9f, 1717f, 1688.9f, 1659.4f, 1628.5f, 1596.1f, 1562.1f, 1526.3f, 1488.8f, 1449.3f, 1407.8f, 1364.2f, 1318.1f, 1269.6f, 1218.3f, 1164.2f, 1106.9f, 1046.2f, 981.9f, 913.7f, 841.5f, 766f, 690f, 628.1f, 622f, 682f, 784.6f, 814.3f};

    private static float[] xPath4 = new float[]{1163f, 1154.8f, 1146f, 1136.7f, 1126.8f, 1116.4f, 1105.2f, 1093.4f, 1080.8f, 1067.3f, 1053f, 1037.7f, 1021.3f, 1003.8f, 985.1f, 965.1f, 943.5f, 920.4f, 895.4f, 868.4f, 839.2f, 807.5f, 772.7f, 734.5f, 692.1f, 644.5f, 590.3f, 527.2f, 457f, 410.1f, 405.5f, 447.1f, 522.7f};
    private static float[] yPath4 = new float[]{430.7f, 440.9f, 451.8f, 463.2f, 475.2f, 487.9f, 501.4f, 515.6f, 530.6f, 546.5f, 563.2f, 581f, 599.7f, 619.5f, 640.3f, 662.4f, 685.6f, 710.1f, 735.8f, 762.9f, 792.1f, 820.8f, 851.6f, 883.3f, 915.5f, 947.1f, 975.9f, 995.9f, 988.1f, 928.5f, 844.1f, 763.2f, 815.2f};

    private static final float[] xPath5 = new float[]{1183.5f, 1176.2f, 1168.6f, 1160.7f, 1152.4f, 1143.7f, 1134.6f, 1125.1f, 1115.1f, 1104.6f, 1093.5f, 1081.9f, 1069.7f, 1056.8f, 1043.2f, 1028.8f, 1013.6f, 997.5f, 980.4f, 962.2f, 942.8f, 922.1f, 899.9f, 876f, 850.3f, 822.4f, 791.9f, 758.3f, 721.1f, 679.1f, 630.8f, 573.8f, 504.2f, 427.2f, 380.6f, 378.4f, 448.4f, 539.9f};
    private static final float[] yPath5 = new float[]{27.4f, 43.1f, 59.4f, 76.4f, 94f, 112.3f, 131.3f, 151.1f, 171.7f, 193.2f, 215.6f, 238.9f, 263.1f, 288.4f, 314.8f, 342.3f, 371f, 400.9f, 432f, 464.5f, 498.4f, 533.8f, 570.6f, 609f, 648.9f, 690.5f, 733.5f, 778f, 823.7f, 869.9f, 915.3f, 956.8f, 984.4f, 968.9f, 897.6f, 804.9f, 745f, 805.1f};

    private static final float[] xPath6 = new float[]{755f, 756f, 757f, 758f, 759f, 759.9f, 760.8f, 761.7f, 762.5f, 763.3f, 764f, 764.6f, 765f, 765.3f, 765.5f, 765.4f, 765f, 764.3f, 763.2f, 761.7f, 759.5f, 756.5f, 752.6f, 747.4f, 740.6f, 731.7f, 719.7f, 703.3f, 680.2f, 645.6f, 591.8f, 521.9f, 459.5f, 417.7f, 443.2f, 539.9f};
    private static final float[] yPath6 = new float[]{11.3f, 28f, 45.3f, 63.3f, 82f, 101.4f, 121.7f, 142.8f, 164.8f, 187.8f, 211.7f, 236.8f, 262.9f, 290.2f, 318.8f, 348.7f, 380f, 412.8f, 447.2f, 483.2f, 521.1f, 560.8f, 602.5f, 646.3f, 692.4f, 740.8f, 791.4f, 844.1f, 897.9f, 949.7f, 987.9f, 986.1f, 942.2f, 871.2f, 794.3f, 805.1f};

    /**
     * Index i of xPaths, yPaths and startDelays describes the same path.
     */
    static float[][] xPaths = new float[][]{xPath0, xPath1, xPath2, xPath3, xPath4, xPath5, xPath6};

    static float[][] yPaths = new float[][]{yPath0, yPath1, yPath2, yPath3, yPath4, yPath5, yPath6};

    /**
     * Milliseconds per path, the same values that animate's switch hard-codes: path 0 waits 1020,
     * 2 waits 612, 3 waits 476, 5 waits 1224, 6 waits 680, and paths 1 and 4 start at once.
     */
    static int[] startDelays = new int[]{1020, 0, 612, 476, 0, 1224, 680};

    /**
     * launchedPackages holds the running-process packages that loadDrawables picked, and
     * fillWithFallbackApps excludes them. selectedPackages holds every package whose icon was
     * placed, in slot order.
     */
    private List<String> launchedPackages;
    private List<String> selectedPackages;

    /**
     * Set only by the three-argument constructor. When it is true, animate uses a zero start delay
     * for every path.
     */
    private boolean noStartDelay;

    /**
     * The point, in the same coordinates as the view's left and top, where the path's last point
     * should land. If either value is 0, no shift is applied.
     */
    private float targetX;
    private float targetY;

    public RecentAppsAnimator(float targetX, float targetY) {
        launchedPackages = new ArrayList<>();
        selectedPackages = new ArrayList<>();
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Same as the two-argument constructor, but every path starts without a delay.
     */
    public RecentAppsAnimator(float targetX, float targetY, byte b) {
        launchedPackages = new ArrayList<>();
        selectedPackages = new ArrayList<>();
        this.targetX = targetX;
        this.targetY = targetY;
        noStartDelay = true;
    }

    /**
     * Equals 0.5 - cos(fraction*PI)/2, so 0 maps to 0, 0.5 to 0.5 and 1 to 1, with slow ends and a
     * fast middle.
     */
    private static float cosineEase(float fraction) {
        double shifted = fraction + 1f;
        return (float) (Math.cos(shifted * Math.PI) / 2) + 0.5f;
    }

    /**
     * Parabola through (0, 1), (0.5, 0.75) and (1, 0.15), which solves to -0.7x^2 - 0.15x + 1. The
     * coefficients are solved again on every call.
     */
    private static float fadeOutCurve(float fraction) {
        float[] coefficients = solveQuadratic(new float[][]{{0f, 1f}, {1f, 0.15f}, {0.5f, 0.75f}});
        return coefficients[0] * fraction * fraction + coefficients[1] * fraction + coefficients[2];
    }

    /**
     * Parabola through (0, 1), (0.6, 0.9) and (1, 0), about -2.083x^2 + 1.083x + 1. It peaks near
     * 1.14 at x ≈ 0.26 and falls to 0 at 1.
     */
    private static float scaleCurve(float fraction) {
        float[] coefficients = solveQuadratic(new float[][]{{0f, 1f}, {1f, 0f}, {0.6f, 0.9f}});
        return coefficients[0] * fraction * fraction + coefficients[1] * fraction + coefficients[2];
    }

    /**
     * Maps reference x to screen units. On a 720-wide screen, 540 becomes 360.
     */
    private static float[] scaledX(float[] xPath) {
        float[] result = new float[xPath.length];
        for (int i = 0; i < xPath.length; i++) {
            result[i] = (xPath[i] * widthScale) / 1080f;
        }
        return result;
    }

    private static float[] scaledY(float[] yPath) {
        float[] result = new float[yPath.length];
        for (int i = 0; i < yPath.length; i++) {
            result[i] = (yPath[i] * heightScale) / 1920f;
        }
        return result;
    }

    /**
     * Offsets from the first point of an already scaled path; the first entry is always 0. On
     * a 1080-px-wide screen, {35, 53.4} gives {0, 18.4}.
     */
    private static float[] relativeXOffsets(float[] xPath) {
        float origin = xPath[0];
        float[] x = new float[xPath.length];
        for (int i = 0; i < xPath.length; i++) {
            if (i == 0) {
                x[i] = 0f;
            } else {
                x[i] = xPath[i] - origin;
            }
        }
        return x;
    }

    /**
     * Same as relativeXOffsets, for y.
     */
    private static float[] relativeYOffsets(float[] yPath) {
        float origin = yPath[0];
        float[] y = new float[yPath.length];
        for (int i = 0; i < yPath.length; i++) {
            if (i == 0) {
                y[i] = 0f;
            } else {
                y[i] = yPath[i] - origin;
            }
        }
        return y;
    }

    /**
     * The path is laid out as translation offsets from the view's layout left and top, so the view
     * should already be laid out. Any pathIndex outside 0 to 6 uses path 0's points.
     */
    public final void animate(View iconView, int pathIndex) {
        // 1020 is path 0's delay. The default branch keeps it as well unless noStartDelay is set.
        long delay = 1020;
        final float iconX = iconView.getLeft();
        final float iconY = iconView.getTop();
        float[] xPath, yPath;
        int peakStart, peakCount, peakEnd;
        int fadeOutCount;
        float[] relX;
        float[] relY;
        switch (pathIndex) {
            case 0:
                xPath = scaledX(xPath0);
                yPath = scaledY(yPath0);
                // Alpha is split into three windows: frames before peakStart stay hidden, the next
                // peakCount frames fade in, and fadeOutCount frames fade toward 0.15. For path 0,
                // with 41 points, peakEnd is 22 and fadeOutCount is 19, so the fade ends exactly
                // on the last frame.
                peakStart = 15;
                peakCount = 7;
                peakEnd = peakStart + peakCount;
                fadeOutCount = xPath.length - peakEnd;
                if (noStartDelay) {
                    delay = 0;
                }
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
            case 1:
                xPath = scaledX(xPath1);
                yPath = scaledY(yPath1);
                // Path 1 fades in from its first frame over 9 frames. Its remaining 18 - 9 = 9
                // frames fade out.
                peakStart = 0;
                peakCount = 9;
                peakEnd = peakStart + peakCount;
                fadeOutCount = xPath.length - 9;
                delay = 0;
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
            case 2:
                xPath = scaledX(xPath2);
                yPath = scaledY(yPath2);
                peakStart = 15;
                peakCount = 7;
                peakEnd = peakStart + peakCount;
                // Here fadeOutCount is the length minus 7 rather than minus peakEnd, so the
                // fade-out is only partly done at the last frame. With 32 points, peakEnd is 22
                // and fadeOutCount is 25; the last frame's fraction is 10/25 = 0.4, which gives an
                // alpha of about 0.83.
                fadeOutCount = xPath.length - 7;
                if (noStartDelay) {
                    delay = 0;
                } else {
                    delay = 612;
                }
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
            case 3:
                xPath = scaledX(xPath3);
                yPath = scaledY(yPath3);
                peakStart = 17;
                peakCount = 7;
                peakEnd = peakStart + peakCount;
                fadeOutCount = xPath.length - 7;
                if (noStartDelay) {
                    delay = 0;
                } else {
                    delay = 476;
                }
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
            case 4:
                xPath = scaledX(xPath4);
                yPath = scaledY(yPath4);
                peakStart = 15;
                peakCount = 7;
                peakEnd = peakStart + peakCount;
                fadeOutCount = xPath.length - 7;
                delay = 0;
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
            case 5:
                xPath = scaledX(xPath5);
                yPath = scaledY(yPath5);
                peakStart = 12;
                peakCount = 7;
                peakEnd = peakStart + peakCount;
                fadeOutCount = xPath.length - 7;
                if (noStartDelay) {
                    delay = 0;
                } else {
                    delay = 1224;
                }
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
            case 6:
                xPath = scaledX(xPath6);
                yPath = scaledY(yPath6);
                peakStart = 9;
                peakCount = 7;
                peakEnd = peakStart + peakCount;
                fadeOutCount = xPath.length - 7;
                if (noStartDelay) {
                    delay = 0;
                } else {
                    delay = 680;
                }
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
            default:
                xPath = scaledX(xPath0);
                yPath = scaledY(yPath0);
                peakStart = 15;
                peakCount = 7;
                peakEnd = peakStart + peakCount;
                fadeOutCount = xPath.length - 7;
                if (noStartDelay) {
                    delay = 0;
                }
                relX = relativeXOffsets(xPath);
                relY = relativeYOffsets(yPath);
                break;
        }
        final long startDelay = delay;
        final int pathCount = xPath.length;

        float scaleDeltaX = 0;
        float scaleDeltaY = 0;
        // Moves every offset by the same delta so that the layout position plus the last offset
        // equals the target. With iconX 100, a last x offset of 440 and targetX 600, the delta is
        // 60, so the first frame also sits 60 px away from the layout position.
        if (targetX != 0 && targetY != 0) {
            float offsetX = iconX + relX[relX.length - 1];
            float offsetY = iconY + relY[pathCount - 1];
            scaleDeltaX = targetX - offsetX;
            scaleDeltaY = targetY - offsetY;
            for (int i = 0; i < relX.length; i++) {
                relX[i] += scaleDeltaX;
            }
            for (int i = 0; i < relY.length; i++) {
                relY[i] += scaleDeltaY;
            }
        }

        // One keyframe per path point for each property. scaleX and scaleY share the same scale
        // frames.
        Keyframe[] oxKeyFrames = new Keyframe[pathCount];
        Keyframe[] oyKeyFrames = new Keyframe[pathCount];
        Keyframe[] osKeyFrames = new Keyframe[pathCount];
        Keyframe[] oaKeyFrames = new Keyframe[pathCount];
        Keyframe[] orKeyFrames = new Keyframe[pathCount];

        // Key times run from 1/pathCount up to 1 rather than starting at 0. With 41 points, frame
        // 0 sits at about 0.024.
        float fraction = 1f / (float) pathCount;
        float keyTime = fraction;
        for (int i = 0; i < pathCount; i++) {
            oxKeyFrames[i] = Keyframe.ofFloat(keyTime, relX[i]);
            oyKeyFrames[i] = Keyframe.ofFloat(keyTime, relY[i]);

            // t = (i+1)/pathCount, so the last frame has t = 1, where scaleCurve gives 0 and the
            // icon shrinks to nothing. Near t = 0.26 the scale peaks at about 1.14 * 0.65 ≈ 0.74.
            osKeyFrames[i] = Keyframe.ofFloat(keyTime, scaleCurve((i + 1) / (float) pathCount) * 0.65f);

            // hidden, then fade in over the peak frames, then fade out towards 0.15
            if (i < peakStart) {
                oaKeyFrames[i] = Keyframe.ofFloat(keyTime, 0f);
            } else if (i < peakEnd) {
                // The fade-in fraction runs from 1/peakCount up to 1. With 7 frames the first
                // alpha is 0.5 - cos(PI/7)/2 ≈ 0.05, and alpha reaches 1 on frame peakEnd - 1.
                oaKeyFrames[i] = Keyframe.ofFloat(keyTime, cosineEase((i - peakStart + 1) / (float) peakCount));
            } else if (i < peakEnd + fadeOutCount) {
                // The fraction restarts at 1/fadeOutCount on frame peakEnd. fadeOutCurve then
                // falls from just under 1 toward 0.15, which it reaches at fraction 1.
                oaKeyFrames[i] = Keyframe.ofFloat(keyTime, fadeOutCurve((i - peakStart - peakCount + 1) / (float) fadeOutCount));
            } else {
                oaKeyFrames[i] = Keyframe.ofFloat(keyTime, 0.15f);
            }

            // The rotation is 360 * t^2, so it starts slowly, reaches 90 degrees at t = 0.5 and
            // 360 on the last frame.
            orKeyFrames[i] = Keyframe.ofFloat(keyTime, 360f * (((i + 1) / (float) (pathCount)) * ((i + 1) / (float) (pathCount))));

            keyTime += fraction;
        }

        // ObjectAnimator applies these through the View's translation, scale, alpha and rotation
        // setters. Translation is measured from the layout position, which is why the path uses
        // relative offsets.
        PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofKeyframe("translationX", oxKeyFrames);
        PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofKeyframe("translationY", oyKeyFrames);
        PropertyValuesHolder sxValuesHolder = PropertyValuesHolder.ofKeyframe("scaleX", osKeyFrames);
        PropertyValuesHolder syValuesHolder = PropertyValuesHolder.ofKeyframe("scaleY", osKeyFrames);
        PropertyValuesHolder aValuesHolder = PropertyValuesHolder.ofKeyframe("alpha", oaKeyFrames);
        PropertyValuesHolder rValuesHolder = PropertyValuesHolder.ofKeyframe("rotation", orKeyFrames);

        // Each point gets 68 ms, so path 0's 41 points last 2788 ms. The interpolator then
        // reshapes time across the whole keyframe timeline.
        ObjectAnimator moveAnim = ObjectAnimator.ofPropertyValuesHolder(iconView, yValuesHolder, xValuesHolder, sxValuesHolder, syValuesHolder, aValuesHolder, rValuesHolder).setDuration(pathCount * 68);
        moveAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        if (0 != startDelay) {
            moveAnim.setStartDelay(startDelay);
        }

        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Runs after any start delay, so the view becomes VISIBLE only once it starts
                // moving. Nothing here hides it again.
                iconView.setVisibility(View.VISIBLE);
            }
        });
        moveAnim.start();
    }

    /**
     * Always returns seven bitmaps. A slot that is null, or past the end of an empty array from
     * the fallback, gets AppIconLoader's default icon. A BitmapDrawable's own bitmap is reused,
     * and any other drawable is drawn onto a canvas.
     */
    public final Bitmap[] loadIconBitmaps(Context context) {
        Drawable[] drawables = loadDrawables(context);
        Bitmap[] bitmaps = new Bitmap[7];
        for (int i = 0; i < bitmaps.length; i++) {
            Drawable drawable = i < drawables.length ? drawables[i] : null;
            if (drawable == null) {
                bitmaps[i] = AppIconLoader.getDefaultIcon();
            } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                bitmaps[i] = ((BitmapDrawable) drawable).getBitmap();
            } else {
                Bitmap bitmap;
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    bitmap = AppIconLoader.getDefaultIcon();
                } else {
                    // A new ARGB_8888 bitmap at the drawable's intrinsic size, with the drawable
                    // stretched to fill it by setBounds.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                bitmaps[i] = bitmap;
            }
        }
        return bitmaps;
    }

    /**
     * Clears both package lists, so each call starts fresh and must come before the fallback fill,
     * which reads launchedPackages. The result is either the seven-slot array or whatever
     * fillWithFallbackApps returns.
     */
    public final Drawable[] loadDrawables(Context context) {
        launchedPackages.clear();
        selectedPackages.clear();

        Drawable[] drawables = new Drawable[7];

        ActivityManager activityMngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityMngr.getRunningAppProcesses();
        // Without a process list, all seven slots come from the launcher fallback.
        if (procList == null) {
            return fillWithFallbackApps(context, drawables, 0);
        }

        int count = 0;
        for (ActivityManager.RunningAppProcessInfo process : procList) {
            if (process == null) {
                continue;
            }
            String processName = process.processName;
            if (TextUtils.isEmpty(processName)) {
                continue;
            }

            // Drops any ":suffix" so that sub-processes map to their package. For example,
            // "com.example:remote" becomes "com.example".
            processName = processName.split(":")[0].trim();

            // This one package name is always skipped.
            if (processName.equals("com.tormerio.keyboardutils")) {
                continue;
            }

            String contextPkgName = context.getPackageName();
            boolean systemApp = isSystemApp(context, processName);
            boolean launchable = isLaunchable(context, processName);
            boolean contains = launchedPackages.contains(processName);
            boolean samePkgName = !TextUtils.isEmpty(contextPkgName) && contextPkgName.equals(processName);
            // A process counts only if its package is non-empty, not a system app, has a launcher
            // activity, is not this app and was not already picked. The contains check removes
            // duplicates that come from several processes of one package.
            if (!TextUtils.isEmpty(processName) && !systemApp && launchable && !samePkgName && !contains) {
                // The check sits inside the filter, so the loop breaks at the eighth qualifying
                // package after filling slots 0 to 6.
                if (count >= 7) {
                    break;
                }
                drawables[count] = AppIconLoader.loadIcon(processName);
                launchedPackages.add(processName);
                selectedPackages.add(processName);
                count++;
            }
        }

        // fillWithFallbackApps returns either this same array with the remaining slots filled, or
        // a new empty array.
        if (count < 7) {
            return fillWithFallbackApps(context, drawables, count);
        }

        return drawables;
    }

    /**
     * Builds a MAIN/LAUNCHER intent limited to the package. A non-null resolve result means the
     * package has a launcher entry.
     */
    private static boolean isLaunchable(Context context, String processName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(processName);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Returns an empty array when there are no launcher apps, when there are fewer unused
     * candidates than free slots, or when count is already seven. Otherwise fills slots count..6.
     */
    private Drawable[] fillWithFallbackApps(Context context, Drawable[] drawables, int count) {
        List<String> unloadedAllPackages;
        Collection<String> launcherPkgs = collectLauncherPackages(context);
        if (launcherPkgs.size() == 0) {
            return new Drawable[0];
        }

        unloadedAllPackages = new ArrayList<>();
        // Only launchedPackages is excluded, so running apps already shown are not repeated.
        if (launchedPackages.size() > 0) {
            for (String pkgName : launcherPkgs) {
                if (pkgName != null && !launchedPackages.contains(pkgName)) {
                    unloadedAllPackages.add(pkgName);
                }
            }
        } else {
            unloadedAllPackages.addAll(launcherPkgs);
        }

        int totalPkgs = unloadedAllPackages.size();
        // There must be at least as many candidates as free slots. With count 3, at least 4
        // candidates are needed.
        if (unloadedAllPackages.size() == 0 || totalPkgs < 7 - count) {
            return new Drawable[0];
        }

        if (count >= 7) {
            return new Drawable[0];
        }

        int needed = 7 - count;
        // AppIconLoader.randomIndices is asked for `needed` indices into the candidate list. If it
        // returns null or fewer indices, the loop leaves those slots null, and loadIconBitmaps
        // shows the default icon for them.
        int[] random = AppIconLoader.randomIndices(totalPkgs, needed);
        for (int i = count; i < 7; i++) {
            if (random == null || i - count >= random.length) {
                continue;
            }
            drawables[i] = AppIconLoader.loadIcon(unloadedAllPackages.get(random[i - count]));
            // Appended after the running-app packages, so selectedPackages follows slot order.
            selectedPackages.add(unloadedAllPackages.get(random[i - count]));
        }
        return drawables;
    }

    /**
     * Returns true only when the package exists and has FLAG_SYSTEM set. A null or empty name, an
     * unknown package or any other exception gives false.
     */
    private static boolean isSystemApp(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            final PackageManager manager = context.getPackageManager();
            final ApplicationInfo info = manager.getApplicationInfo(pkgName, 0);
            return null != info && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Plays the first two animations together; with false, each keeps its own interpolator.
     * Callers must pass at least two animations, and any after the second are ignored. A null view
     * does nothing.
     */
    static void playAnimations(View view, Animation... animations) {
        if (view == null) {
            return;
        }
        AnimationSet set = new AnimationSet(false);
        for (int i = 0; i < 2; i++) {
            set.addAnimation(animations[i]);
        }
        view.startAnimation(set);
    }

    /**
     * Fades from 0 to 1 over 1120 ms. A delay of 0 leaves the start offset unset.
     */
    static Animation fadeIn(long delay) {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1120);
        if (delay != 0) {
            alpha.setStartOffset(delay);
        }
        return alpha;
    }

    /**
     * Ten full turns (3600 degrees) about the view's centre in 4400 ms, run once.
     */
    static Animation rotateFast() {
        RotateAnimation rotate = new RotateAnimation(0, 3600, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4400);
        rotate.setRepeatCount(0);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotate;
    }

    /**
     * 1000 degrees, about 2.8 turns, about the centre in 4600 ms.
     */
    static Animation rotateSlow() {
        RotateAnimation rotate = new RotateAnimation(0, 1000, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4600);
        rotate.setRepeatCount(0);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotate;
    }

    // Coefficients {a, b, c} of the parabola y = a*x^2 + b*x + c through three points
    private static float[] solveQuadratic(float[][] points) {
        float x0 = points[0][0];
        float y0 = points[0][1];
        float x1 = points[1][0];
        float y1 = points[1][1];
        float x2 = points[2][0];
        float y2 = points[2][1];
        float de = x0 * x0 * (x1 - x2) + x1 * x1 * (x2 - x0) + x2 * x2 * (x0 - x1);
        float a = (y0 * (x1 - x2) + y1 * (x2 - x0) + y2 * (x0 - x1)) / de;
        float b = (y0 - y1) / (x0 - x1) - a * (x0 + x1);
        float c = y0 - x0 * x0 * a - x0 * b;
        return new float[]{a, b, c};
    }

    private static Collection<String> collectLauncherPackages(Context context) {
        // A set, so a package with several launcher activities is counted once.
        Set<String> pkgs = new HashSet<String>();

        PackageManager manager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Clears any package restriction, so every installed launcher activity matches.
        intent.setPackage(null);

        List<ResolveInfo> activities = null;
        try {
            // If the query throws, an empty list is used and the caller gets no candidates.
            activities = manager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            activities = new ArrayList<ResolveInfo>();
        }

        for (ResolveInfo activityInfo : activities) {
            // This app's own package is never offered as a fallback icon.
            if (activityInfo.activityInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            pkgs.add(activityInfo.activityInfo.packageName);
        }

        return pkgs;
    }

}
