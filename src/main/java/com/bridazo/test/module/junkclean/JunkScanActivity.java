/*
 * Runs the animated junk-scan screen. Once read-external-storage permission is already held or has
 * just been granted, it registers a listener with the shared JunkScanManager. Each scan update
 * then drives several animations: the three category sizes, the total size, a circular progress
 * sweep and a background color ramp. Per-category handlers and uiHandler queue delayed runnables,
 * and each one restarts its animator from the value currently shown, so later updates carry on
 * where earlier ones stopped. The first final result sets scanFinished, which shortens the
 * durations. When the final total animation ends it sets showResultPending. Either the progress
 * view's onComplete or a later onResume then calls navigateAfterScan, which opens the next page
 * and finishes.
 */
package com.bridazo.test.module.junkclean;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.CleanTaskManager;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.FileSize;
import com.priledor.style.picscollage.JunkCacheState;
import com.priledor.style.picscollage.JunkCleanPrefs;
import com.priledor.style.picscollage.JunkCleanUtils2;
import com.priledor.style.picscollage.JunkScanManager;
import com.priledor.style.picscollage.MediaMonitorManager;
import com.priledor.style.picscollage.MemoryCleaner;
import com.priledor.style.picscollage.NotificationToggleManager;
import com.priledor.style.picscollage.PathFileCacheScanner;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.RemoteConfig;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.ThemeColors;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import com.bridazo.test.module.junkclean.view.CircleProgressView;
import com.bridazo.test.module.junkclean.view.FlashScaleIconView;

import java.util.LinkedList;
import java.util.Queue;

public class JunkScanActivity extends BaseActivity2 {
    /**
     * Bound in applyToolbarColor; its top padding is the status bar height, and the yellow and red
     * ramps below paint its background.
     */
    ViewGroup mainDisplayLayout;
    CircleProgressView scanProgressView;
    TextView junkSizeText;
    TextView junkUnitText;
    FlashScaleIconView systemJunkIcon;
    FlashScaleIconView memoryJunkIcon;
    FlashScaleIconView appJunkIcon;
    private TextView packageNameText;
    TextView systemJunkSizeText;
    TextView memoryJunkSizeText;
    TextView appJunkSizeText;

    /**
     * Value currently shown by the large size text, written on every frame of sizeAnimator. Before
     * each new total animation it is raised to at least the sum of the three category sizes, so
     * the counter never starts below what the rows already show.
     */
    long totalSize;
    /**
     * Last animated value of each category row. Every new category animation starts from this
     * field, so a row moves on from where the previous animation was cancelled instead of jumping
     * back to zero.
     */
    long systemJunkSize;
    long memoryJunkSize;
    long appJunkSize;

    /**
     * Fraction of the circle drawn, from 0 to 1. It is written on each progress frame and is the
     * start value of the next progress animation.
     */
    float progressFraction;

    /**
     * Latched once the animated total passes STATUS_RED_ALERT_SIZE_MIN / 7, which is 73400320 / 7
     * = 10485760 bytes. Latching here starts the one-time ramp from the window background color to
     * yellow.
     */
    boolean tenMbReached;
    /**
     * Latched when the total passes 73400320 bytes and the yellow-to-red ramp starts. It is
     * cleared again if the yellow ramp is still running, so a later frame retries.
     */
    boolean seventyMbReached;
    /**
     * Set only when the final total animation ends. The progress view's onComplete callback
     * navigates away only when this flag is true.
     */
    boolean showResultPending;
    /**
     * True between onResume and onPause. navigateAfterScan does nothing while it is false.
     */
    private boolean resumed;
    /**
     * Each animator field is cancelled and replaced whenever a newer target arrives. Only the
     * latest animation for a value therefore writes to its field and text.
     */
    ValueAnimator progressAnimator;
    ValueAnimator sizeAnimator;
    ValueAnimator systemJunkAnimator;
    ValueAnimator memoryJunkAnimator;
    ValueAnimator appJunkAnimator;
    ValueAnimator backgroundColorAnimator;
    /**
     * FIFO of package names from scan updates. packageNameHandler drains it at a fixed rate, so
     * bursts of names are shown one by one instead of flashing past.
     */
    Queue<String> pendingPackageNames = new LinkedList<>();
    /**
     * Self-rescheduling ticker. Each MSG_PACKAGE_NAME shows at most one queued name and posts the
     * next tick (long) (1000 / 6.25f) = 160 ms later. startScan starts it; onResultChanged and
     * onDestroy stop it.
     */
    Handler packageNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PACKAGE_NAME) {
                // With an empty queue the text is left alone, so the last name stays visible until
                // a new one arrives.
                if (pendingPackageNames.peek() != null) {
                    packageNameText.setText(pendingPackageNames.poll());
                }
                // Rescheduled even when nothing was shown, so names queued later are still picked
                // up.
                sendEmptyMessageDelayed(MSG_PACKAGE_NAME,
                        (long) (1000 / PACKAGE_NAME_PER_SECOND));
            }
        }
    };
    /**
     * Set by the first onResultChanged. It switches later animations to MIN_AS20_DURATION, and
     * once it is set onResume navigates straight away.
     */
    boolean scanFinished;
    private JunkScanManager.ScanListener scanListener;
    /**
     * Four separate handlers mean that removeCallbacksAndMessages(null) on one of them drops only
     * that row's or the total's queued runnables. The others' pending work is untouched.
     */
    Handler uiHandler = new Handler();
    Handler systemJunkHandler = new Handler();
    Handler memoryJunkHandler = new Handler();
    Handler appJunkHandler = new Handler();

    /**
     * 6.25 names per second gives the 160 ms tick interval used by packageNameHandler.
     */
    private static final float PACKAGE_NAME_PER_SECOND = 6.25f;

    private static final int MSG_PACKAGE_NAME = 1000;

    /**
     * Set only when storage permission is refused. onDestroy then skips all teardown, because
     * startScan never ran and scanListener was never registered.
     */
    private boolean permissionDenied = false;

    /**
     * The layout is set first. With permission already granted the scan starts at once; otherwise
     * the system prompt is shown under request code 67, which onRequestPermissionsResult matches,
     * and the prompt is logged and reported.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_scan);

        if (ContextCompat.checkSelfPermission(JunkScanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            dismissDialog();
        } else {
            ActivityCompat.requestPermissions(JunkScanActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 67);
            EventLogger.logEvent("storage_permission_guide_alert_show");
            RemoteConfig.reportValue("Toggle", "clean_click_storage_permission_systemalert_show");
        }
    }

    /**
     * Posts startScan to uiHandler instead of calling it directly, so the scan begins on a later
     * pass of the main loop, after the current lifecycle callback returns.
     */
    private void dismissDialog() {
        uiHandler.post(this::startScan);
    }

    /**
     * Builds the listener that maps JunkScanManager updates onto animations. It then registers the
     * listener, starts the package-name ticker and logs that the scan animation began.
     */
    private void startScan() {
        scanListener = new JunkScanManager.ScanListener() {
            // Per-row latches. Once a row has been animated to its final value, later state
            // updates and the final result leave that row alone.
            private boolean systemJunkFinished;
            private boolean memoryJunkFinished;
            private boolean appJunkFinished;

            @Override
            public void onStateChanged(JunkScanManager.ScanState state) {
                // The system row covers system and ad junk together. It counts as finished only
                // when both systemProgress and adProgress equal 25, and its target is the sum of
                // both sizes.
                if (!this.systemJunkFinished) {
                    boolean systemJunkFinished = state.systemProgress == 25 && state.adProgress == 25;
                    this.systemJunkFinished = systemJunkFinished;

                    // While still scanning, the row waits 1500 ms and then animates over 6000 ms.
                    // Once finished, it starts at once and runs for 1500 ms.
                    long delay = systemJunkFinished ? 0 : MIN_AS20_DURATION;
                    final long target = state.systemJunkSize + state.adJunkSize;
                    // Dropping queued runnables is needed because an older delayed runnable would
                    // otherwise fire after this one and animate the row back toward a smaller,
                    // outdated target.
                    if (systemJunkFinished) {
                        systemJunkHandler.removeCallbacksAndMessages(null);
                    }
                    systemJunkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished during the delay, so the runnable
                            // exits before touching views or creating animators.
                            if (isFinishing()) {
                                return;
                            }

                            // Cancelling first stops two animators from writing systemJunkSize at
                            // the same time. The new animation then starts from wherever the old
                            // one stopped.
                            if (systemJunkAnimator != null) {
                                systemJunkAnimator.cancel();
                                systemJunkAnimator.removeAllUpdateListeners();
                            }

                            // Animates from the currently shown value to the target, so each
                            // update continues smoothly instead of restarting from zero.
                            systemJunkAnimator = ValueAnimator.ofFloat(systemJunkSize, target);
                            systemJunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    systemJunkSize = ((Float) animation.getAnimatedValue()).longValue();
                                    FileSize size = new FileSize(systemJunkSize);
                                    systemJunkSizeText.setText(size.display);
                                }
                            });

                            // The icon is recolored by size only for the final value, when this
                            // animation ends. Interim updates keep the icon color unchanged.
                            if (systemJunkFinished) {
                                systemJunkAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        systemJunkIcon.setIconColor(JunkCleanUtils2.getSizeColor(target));
                                    }
                                });
                            }

                            systemJunkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            systemJunkAnimator.setDuration(systemJunkFinished ? MIN_AS20_DURATION : MAX_AS20_DURATION).start();
                        }
                    }, delay);
                }

                // App row: it is finished when appJunkProgress equals 25, and its target is
                // appJunkSize. Delays, durations and cancelling follow the system row exactly.
                if (!this.appJunkFinished) {
                    boolean appJunkFinished = state.appJunkProgress == 25;
                    this.appJunkFinished = appJunkFinished;

                    long delay = appJunkFinished ? 0 : MIN_AS20_DURATION;
                    final long target = state.appJunkSize;
                    if (appJunkFinished) {
                        appJunkHandler.removeCallbacksAndMessages(null);
                    }
                    appJunkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (appJunkAnimator != null) {
                                appJunkAnimator.cancel();
                                appJunkAnimator.removeAllUpdateListeners();
                            }

                            appJunkAnimator = ValueAnimator.ofFloat(appJunkSize, target);
                            appJunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    appJunkSize = ((Float) animation.getAnimatedValue()).longValue();
                                    FileSize size = new FileSize(appJunkSize);
                                    appJunkSizeText.setText(size.display);
                                }
                            });
                            if (appJunkFinished) {
                                appJunkAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        appJunkIcon.setIconColor(JunkCleanUtils2.getSizeColor(target));
                                    }
                                });
                            }
                            appJunkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            appJunkAnimator.setDuration(appJunkFinished ? MIN_AS20_DURATION : MAX_AS20_DURATION).start();
                        }
                    }, delay);
                }

                // Memory row: it is finished when memoryProgress equals 25, and its target is
                // memoryJunkSize. It uses the same timing and cancelling rules as the other two
                // rows.
                if (!this.memoryJunkFinished) {
                    boolean memoryJunkFinished = state.memoryProgress == 25;
                    this.memoryJunkFinished = memoryJunkFinished;

                    long delay = memoryJunkFinished ? 0 : MIN_AS20_DURATION;
                    final long target = state.memoryJunkSize;
                    if (memoryJunkFinished) {
                        memoryJunkHandler.removeCallbacksAndMessages(null);
                    }
                    memoryJunkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (memoryJunkAnimator != null) {
                                memoryJunkAnimator.cancel();
                                memoryJunkAnimator.removeAllUpdateListeners();
                            }

                            memoryJunkAnimator = ValueAnimator.ofFloat(memoryJunkSize, target);
                            memoryJunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    memoryJunkSize = ((Float) animation.getAnimatedValue()).longValue();
                                    FileSize size = new FileSize(memoryJunkSize);
                                    memoryJunkSizeText.setText(size.display);
                                }
                            });
                            if (memoryJunkFinished) {
                                memoryJunkAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        memoryJunkIcon.setIconColor(JunkCleanUtils2.getSizeColor(target));
                                    }
                                });
                            }
                            memoryJunkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            memoryJunkAnimator.setDuration(memoryJunkFinished ? MIN_AS20_DURATION : MAX_AS20_DURATION).start();
                        }
                    }, delay);
                }

                // Turns the manager's percentage into a circle fraction. For example, a total
                // progress of 40 gives 0.4.
                float progress = state.getTotalProgress() / 100f;
                final String packageName = state.packageName;
                // Snapshot of scanFinished when the update arrives. When true, the total runnable
                // uses short 1500 ms timings and marks the result ready when it ends.
                final boolean slow = scanFinished;
                final long endTotal = state.getTotalSize();
                final float fraction = progress;

                // Only non-empty names are queued for the ticker.
                if (!TextUtils.isEmpty(packageName)) {
                    pendingPackageNames.offer(packageName);
                }
                // After the scan has finished, earlier queued total updates are dropped so they
                // cannot overwrite the final total.
                if (slow) {
                    uiHandler.removeCallbacksAndMessages(null);
                }
                // Posted 6000 / 12 = 500 ms later while scanning, or 1500 ms later after the scan
                // has finished. The size and progress animations then start together.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        // All listeners are removed along with the cancel, so the discarded
                        // animator can no longer move the circle.
                        if (progressAnimator != null) {
                            progressAnimator.cancel();
                            progressAnimator.removeAllUpdateListeners();
                            progressAnimator.removeAllListeners();
                        }

                        // The sweep is never aimed below 85%. For example, from progressFraction 0
                        // with a reported 0.4, the ring animates to 0.85 over 6000 ms. Only
                        // fractions above 0.85 move it further.
                        float finalFraction = Math.max(fraction, 0.85f);
                        progressAnimator = ValueAnimator.ofFloat(progressFraction, finalFraction);
                        progressAnimator.setInterpolator(new LinearInterpolator());
                        progressAnimator.setDuration(slow ? MIN_AS20_DURATION : MAX_AS20_DURATION).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                progressFraction = (float) animation.getAnimatedValue();
                                CircleProgressView view = scanProgressView;
                                // The fraction is converted to degrees. reachedEnd is latched once
                                // the sweep passes 350 degrees, which needs a fraction above about
                                // 0.972, so only near-final updates set it.
                                view.sweepAngle = progressFraction * 360.0F;
                                if (view.sweepAngle > 350.0F && view.sweepAngle <= 360.0F) {
                                    view.reachedEnd = true;
                                }
                                // Play the completion animation once the view requests it
                                if (view.completeAnimationPending) {
                                    // Completion effect: the highlight start runs 0 to 1 over 1000
                                    // ms. At the same time the highlight grows 0 to 0.35 over 454
                                    // ms and then shrinks back over 545 ms from 454 ms, ending at
                                    // 999 ms. The whole set waits 600 ms before it starts.
                                    ValueAnimator fractionAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                                    fractionAnimator.setDuration(1000L);
                                    fractionAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                                    fractionAnimator.addUpdateListener(new CircleProgressView.HighlightStartUpdater(view));
                                    ValueAnimator growAnimator = ValueAnimator.ofFloat(0.0F, 0.35F);
                                    growAnimator.setDuration(454L);
                                    growAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                                    growAnimator.addUpdateListener(new CircleProgressView.HighlightGrowUpdater(view));
                                    ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(0.35F, 0.0F);
                                    shrinkAnimator.setStartDelay(454L);
                                    shrinkAnimator.setDuration(545L);
                                    shrinkAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                                    shrinkAnimator.addUpdateListener(new CircleProgressView.HighlightShrinkUpdater(view));
                                    view.completeAnimatorSet = new AnimatorSet();
                                    view.completeAnimatorSet.play(fractionAnimator).with(growAnimator).with(shrinkAnimator);
                                    view.completeAnimatorSet.addListener(new CircleProgressView.CompleteAnimationEndListener(view));
                                    view.completeAnimatorSet.setStartDelay(600L);
                                    view.completeAnimatorSet.start();
                                    // The request is cleared right after the set starts, so later
                                    // progress frames do not build and start the effect again.
                                    view.completeAnimationPending = false;
                                }
                                view.invalidate();
                            }
                        });
                        progressAnimator.setInterpolator(new LinearInterpolator());

                        // The previous total animation is stopped before its value is reused as
                        // the start of the new one.
                        if (sizeAnimator != null) {
                            sizeAnimator.removeAllUpdateListeners();
                            sizeAnimator.cancel();
                        }

                        // Starts from the larger of the current total and the sum of the rows. For
                        // example, rows at 3 MB, 4 MB and 1 MB with a total of 6 MB give a start
                        // of 8 MB.
                        totalSize = appJunkSize + systemJunkSize + memoryJunkSize > totalSize ?
                                appJunkSize + systemJunkSize + memoryJunkSize : totalSize;
                        // endTotal comes from the update, so the counter moves toward the
                        // manager's own total, not toward the sum of the rows.
                        sizeAnimator = ValueAnimator.ofFloat(totalSize, endTotal);
                        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                totalSize = ((Float) animation.getAnimatedValue()).longValue();
                                FileSize size = new FileSize(totalSize);
                                // FileSize supplies the number and the unit separately for the two
                                // text views.
                                junkSizeText.setText(size.value);
                                junkUnitText.setText(size.unit);
                                // The first frame above 10485760 bytes starts a 750 ms ramp from
                                // the window background color to primary_yellow. Because of the
                                // else-if, the red check waits for a later frame.
                                if (!tenMbReached && totalSize > STATUS_RED_ALERT_SIZE_MIN / 7) {
                                    tenMbReached = true;
                                    backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                                            ThemeColors.getWindowBackgroundColor(),
                                            getResources().getColor(R.color.primary_yellow));
                                    backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mainDisplayLayout.setBackgroundColor((int) animation.getAnimatedValue());
                                        }
                                    });
                                    backgroundColorAnimator.setDuration(750).start();
                                } else if (!seventyMbReached && totalSize > STATUS_RED_ALERT_SIZE_MIN) {
                                    seventyMbReached = true;
                                    if (backgroundColorAnimator != null && backgroundColorAnimator.isRunning()) {
                                        seventyMbReached = false;
                                        return;
                                    }

                                    // This ramp goes from yellow to red over 750 ms. It is held
                                    // only in a local variable, so the field still refers to the
                                    // yellow ramp.
                                    ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                                            getResources().getColor(R.color.primary_yellow),
                                            getResources().getColor(R.color.primary_red));
                                    backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mainDisplayLayout.setBackgroundColor((int) animation.getAnimatedValue());
                                        }
                                    });
                                    backgroundColorAnimator.setDuration(750).start();
                                }
                            }
                        });
                        sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        sizeAnimator.setDuration(slow ? MIN_AS20_DURATION : MAX_AS20_DURATION);
                        // Only the final, short total animation marks the result as ready when it
                        // ends; interim updates never set the flag.
                        if (slow) {
                            sizeAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    showResultPending = true;
                                }
                            });
                        }

                        // Starts the total counter and the progress sweep together. The counter
                        // takes the update's duration and the sweep takes the same duration.
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(sizeAnimator, progressAnimator);
                        set.start();
                    }
                }, slow ? MIN_AS20_DURATION : MAX_AS20_DURATION / 12);
            }

            // Arrives with the final result. Any row not yet latched is animated at once, over
            // 1500 ms, to the result's value and then recolored. The total and circle then run to
            // completion, and the name ticker stops.
            @Override
            public void onResultChanged(JunkCacheState scanResult) {
                scanFinished = true;

                // The flags read here are the listener's own latches, so a row that already
                // received its final value in onStateChanged is left alone.
                if (!memoryJunkFinished) {
                    final long target = scanResult.getResult().memoryJunkSize;
                    // Pending interim runnables for this row are dropped, so none of them can
                    // start after the final animation and pull the value back.
                    memoryJunkHandler.removeCallbacksAndMessages(null);
                    memoryJunkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (memoryJunkAnimator != null) {
                                memoryJunkAnimator.cancel();
                                memoryJunkAnimator.removeAllUpdateListeners();
                            }

                            memoryJunkAnimator = ValueAnimator.ofFloat(memoryJunkSize, target);
                            memoryJunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    memoryJunkSize = ((Float) animation.getAnimatedValue()).longValue();
                                    FileSize size = new FileSize(memoryJunkSize);
                                    memoryJunkSizeText.setText(size.display);
                                }
                            });
                            memoryJunkAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    memoryJunkIcon.setIconColor(JunkCleanUtils2.getSizeColor(target));
                                }
                            });
                            memoryJunkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            memoryJunkAnimator.setDuration(MIN_AS20_DURATION).start();
                        }
                    }, 0);
                }

                if (!systemJunkFinished) {
                    // As in the state path, the system row's final value is system junk plus ad
                    // junk from the result.
                    final long target = scanResult.getResult().systemJunkSize + scanResult.getResult().adJunkSize;
                    systemJunkHandler.removeCallbacksAndMessages(null);
                    systemJunkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (systemJunkAnimator != null) {
                                systemJunkAnimator.cancel();
                                systemJunkAnimator.removeAllUpdateListeners();
                            }

                            systemJunkAnimator = ValueAnimator.ofFloat(systemJunkSize, target);
                            systemJunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    systemJunkSize = ((Float) animation.getAnimatedValue()).longValue();
                                    FileSize size = new FileSize(systemJunkSize);
                                    systemJunkSizeText.setText(size.display);
                                }
                            });
                            systemJunkAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    systemJunkIcon.setIconColor(JunkCleanUtils2.getSizeColor(target));
                                }
                            });
                            systemJunkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            systemJunkAnimator.setDuration(MIN_AS20_DURATION).start();
                        }
                    }, 0);
                }

                if (!appJunkFinished) {
                    // The app row's final value is the result's appJunkSize. It follows the same
                    // immediate, 1500 ms animation and recolor as the other rows.
                    final long target = scanResult.getResult().appJunkSize;
                    appJunkHandler.removeCallbacksAndMessages(null);
                    appJunkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (appJunkAnimator != null) {
                                appJunkAnimator.cancel();
                                appJunkAnimator.removeAllUpdateListeners();
                            }

                            appJunkAnimator = ValueAnimator.ofFloat(appJunkSize, target);
                            appJunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    appJunkSize = ((Float) animation.getAnimatedValue()).longValue();
                                    FileSize size = new FileSize(appJunkSize);
                                    appJunkSizeText.setText(size.display);
                                }
                            });
                            appJunkAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    appJunkIcon.setIconColor(JunkCleanUtils2.getSizeColor(target));
                                }
                            });
                            appJunkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            appJunkAnimator.setDuration(MIN_AS20_DURATION).start();
                        }
                    }, 0);
                }

                // These mirror the values used in the state path. The final update carries no
                // package name, slow is true because scanFinished was just set, and the fraction
                // is a full circle.
                final String packageName = null;
                final boolean slow = scanFinished;
                final long endTotal = scanResult.getResult().getTotalSize();
                final float fraction = 1;

                if (!TextUtils.isEmpty(packageName)) {
                    pendingPackageNames.offer(packageName);
                }
                // Every queued total update is dropped without condition, so an earlier 500 ms
                // interim runnable cannot run after this final one.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        if (progressAnimator != null) {
                            progressAnimator.cancel();
                            progressAnimator.removeAllUpdateListeners();
                            progressAnimator.removeAllListeners();
                        }

                        // max(1, 0.85) is 1, so the ring animates to 360 degrees. That passes 350
                        // degrees and sets reachedEnd.
                        float finalFraction = Math.max(fraction, 0.85f);
                        progressAnimator = ValueAnimator.ofFloat(progressFraction, finalFraction);
                        progressAnimator.setInterpolator(new LinearInterpolator());
                        // slow is always true here, so the sweep and the counter both take 1500
                        // ms.
                        progressAnimator.setDuration(slow ? MIN_AS20_DURATION : MAX_AS20_DURATION).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                progressFraction = (float) animation.getAnimatedValue();
                                CircleProgressView view = scanProgressView;
                                view.sweepAngle = progressFraction * 360.0F;
                                if (view.sweepAngle > 350.0F && view.sweepAngle <= 360.0F) {
                                    view.reachedEnd = true;
                                }
                                // Play the completion animation once the view requests it
                                if (view.completeAnimationPending) {
                                    ValueAnimator fractionAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                                    fractionAnimator.setDuration(1000L);
                                    fractionAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                                    fractionAnimator.addUpdateListener(new CircleProgressView.HighlightStartUpdater(view));
                                    ValueAnimator growAnimator = ValueAnimator.ofFloat(0.0F, 0.35F);
                                    growAnimator.setDuration(454L);
                                    growAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                                    growAnimator.addUpdateListener(new CircleProgressView.HighlightGrowUpdater(view));
                                    ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(0.35F, 0.0F);
                                    shrinkAnimator.setStartDelay(454L);
                                    shrinkAnimator.setDuration(545L);
                                    shrinkAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                                    shrinkAnimator.addUpdateListener(new CircleProgressView.HighlightShrinkUpdater(view));
                                    view.completeAnimatorSet = new AnimatorSet();
                                    view.completeAnimatorSet.play(fractionAnimator).with(growAnimator).with(shrinkAnimator);
                                    view.completeAnimatorSet.addListener(new CircleProgressView.CompleteAnimationEndListener(view));
                                    view.completeAnimatorSet.setStartDelay(600L);
                                    view.completeAnimatorSet.start();
                                    view.completeAnimationPending = false;
                                }
                                view.invalidate();
                            }
                        });
                        progressAnimator.setInterpolator(new LinearInterpolator());

                        if (sizeAnimator != null) {
                            sizeAnimator.removeAllUpdateListeners();
                            sizeAnimator.cancel();
                        }

                        totalSize = appJunkSize + systemJunkSize + memoryJunkSize > totalSize ?
                                appJunkSize + systemJunkSize + memoryJunkSize : totalSize;
                        sizeAnimator = ValueAnimator.ofFloat(totalSize, endTotal);
                        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                totalSize = ((Float) animation.getAnimatedValue()).longValue();
                                FileSize size = new FileSize(totalSize);
                                junkSizeText.setText(size.value);
                                junkUnitText.setText(size.unit);
                                if (!tenMbReached && totalSize > STATUS_RED_ALERT_SIZE_MIN / 7) {
                                    tenMbReached = true;
                                    backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                                            ThemeColors.getWindowBackgroundColor(),
                                            getResources().getColor(R.color.primary_yellow));
                                    backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mainDisplayLayout.setBackgroundColor((int) animation.getAnimatedValue());
                                        }
                                    });
                                    backgroundColorAnimator.setDuration(750).start();
                                } else if (!seventyMbReached && totalSize > STATUS_RED_ALERT_SIZE_MIN) {
                                    seventyMbReached = true;
                                    if (backgroundColorAnimator != null && backgroundColorAnimator.isRunning()) {
                                        seventyMbReached = false;
                                        return;
                                    }

                                    ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                                            getResources().getColor(R.color.primary_yellow),
                                            getResources().getColor(R.color.primary_red));
                                    backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mainDisplayLayout.setBackgroundColor((int) animation.getAnimatedValue());
                                        }
                                    });
                                    backgroundColorAnimator.setDuration(750).start();
                                }
                            }
                        });
                        sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        sizeAnimator.setDuration(slow ? MIN_AS20_DURATION : MAX_AS20_DURATION);
                        // With slow true this listener is always added, so showResultPending
                        // becomes true when the final total reaches endTotal.
                        if (slow) {
                            sizeAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    showResultPending = true;
                                }
                            });
                        }

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(sizeAnimator, progressAnimator);
                        set.start();
                    }
                }, slow ? MIN_AS20_DURATION : MAX_AS20_DURATION / 12);

                // Stops the name ticker. The last name shown stays on screen, and names still in
                // the queue are never displayed.
                packageNameHandler.removeMessages(MSG_PACKAGE_NAME);
            }
        };
        // Registering the listener is what connects the scan's updates to the animations above.
        // The ticker starts at the same time so queued names begin to appear.
        JunkScanManager.getInstance().addListener(scanListener);
        packageNameHandler.sendEmptyMessage(MSG_PACKAGE_NAME);
        EventLogger.logEvent("MainPage_ScanAnimation_Started", "FunctionName", "Junk");
    }

    /**
     * Binds every view that the listener and lifecycle methods use. It sets up the toolbar with up
     * navigation that finishes the activity, and starts the icon flashes. On KitKat and later it
     * also makes the status bar translucent and pads content below it.
     */
    @Override
    public final void applyToolbarColor() {
        mainDisplayLayout = (ViewGroup) findViewById(R.id.main_display_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.clean));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        scanProgressView = (CircleProgressView) findViewById(R.id.scan_circle_progress);
        // Navigating from here needs both the view's completion callback and the end of the final
        // total animation. If completion comes first, nothing happens in this callback.
        scanProgressView.setListener(new CircleProgressView.Listener() {
            @Override
            public void onComplete() {
                if (showResultPending) {
                    navigateAfterScan();
                }
            }
        });

        junkSizeText = (TextView) findViewById(R.id.junk_size);
        junkUnitText = (TextView) findViewById(R.id.junk_unit);
        systemJunkIcon = (FlashScaleIconView) findViewById(R.id.ic_system_junk);
        memoryJunkIcon = (FlashScaleIconView) findViewById(R.id.ic_memory_junk);
        appJunkIcon = (FlashScaleIconView) findViewById(R.id.ic_app_junk);
        // The flashes of all three icons start together, 100 ms after this runs, by posting to one
        // icon's view queue.
        appJunkIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                appJunkIcon.startFlash();
                systemJunkIcon.startFlash();
                memoryJunkIcon.startFlash();
            }
        }, INITIAL_SCALE_DELAY);
        packageNameText = (TextView) findViewById(R.id.scan_package_name);
        systemJunkSizeText = (TextView) findViewById(R.id.system_junk_size);
        memoryJunkSizeText = (TextView) findViewById(R.id.memory_junk_size);
        appJunkSizeText = (TextView) findViewById(R.id.app_junk_size);

        // Below KitKat the status-bar handling is skipped. All views are already bound above, so
        // nothing else is lost.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarHelper.applyTranslucent(this);
        StatusBarHelper.applyTint(this);
        // The layout is padded by the status bar height so its content is not drawn under the
        // translucent bar. setClipToPadding(false) still lets drawing extend into that area.
        mainDisplayLayout.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
        mainDisplayLayout.setClipToPadding(false);
    }

    /**
     * Long and short animation times: 6000 ms while scanning, and 1500 ms for delays and final
     * values. Interim total updates are posted after 6000 / 12 = 500 ms.
     */
    private static final long MAX_AS20_DURATION = 6000;
    private static final long MIN_AS20_DURATION = 1500;
    private static final long INITIAL_SCALE_DELAY = 100;
    /**
     * 70 * 1024 * 1024 = 73400320 bytes is the red threshold. Divided by 7 it gives the
     * 10485760-byte yellow threshold.
     */
    private static final long STATUS_RED_ALERT_SIZE_MIN = 70 * 1024 * 1024;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 67 is the request code used in onCreate. An empty grantResults array counts as a
        // refusal.
        if (requestCode == 67) {
            boolean permitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permitted) {
                dismissDialog();
                // On grant, the scan starts through the same path as in onCreate, junkScanEnabled
                // is set on the shared boost state, and success is logged and reported.
                NotificationToggleManager.getInstance().boostState.junkScanEnabled = true;
                EventLogger.logEvent("storage_permission_succeed");
                RemoteConfig.reportValue("Toggle", "clean_click_storage_permission_succeed");
            } else {
                // The flag must be set before finish(), so that onDestroy skips unregistering a
                // listener that was never created.
                permissionDenied = true;
                finish();
            }
        }
    }

    /**
     * If the result arrived while the activity was paused, navigation happens here, because
     * navigateAfterScan ignored calls made while resumed was false. The screen is kept on while
     * the activity is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (scanFinished) {
            navigateAfterScan();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clearing resumed makes later navigation attempts wait for the next onResume. The
     * keep-screen-on flag is dropped while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * An empty override ignores the back key. The toolbar navigation and the home item are then
     * the only user exits.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When permission was refused, nothing was registered or animated, so all teardown is
        // skipped.
        if (permissionDenied) {
            return;
        }
        // Unregister from the scan manager; once no listener is left, stop all scan sources
        JunkScanManager manager = JunkScanManager.getInstance();
        JunkScanManager.ScanListener listener = scanListener;
        // The listener is removed only while the manager reports scanning. When it was the last
        // listener, the manager's pending handler message is removed, scanning is cleared, each
        // source listener is detached from its source, and the references are nulled.
        if (manager.scanning) {
            manager.listeners.remove(listener);
            if (manager.listeners.isEmpty()) {
                manager.handler.removeMessages(101);
                manager.scanning = false;
                MediaMonitorManager.MediaMonitor.getInstance().removeListener(manager.sysCacheListener);
                CleanTaskManager.Manager.getInstance().removeListener(manager.appJunkListener);
                MemoryCleaner.InstanceHolder.getInstance().removeScanListener(manager.memoryListener);
                PathFileCacheScanner.Manager.getInstance().removeListener(manager.pathFileListener);
                manager.pathFileListener = null;
                manager.sysCacheListener = null;
                manager.appJunkListener = null;
                manager.memoryListener = null;
            }
        }
        // The total and progress animators and every handler's queued runnables are cleared, so no
        // delayed work touches views after destroy. The row animators are cancelled in finish.
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        if (sizeAnimator != null) {
            sizeAnimator.removeAllUpdateListeners();
            sizeAnimator.cancel();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (systemJunkHandler != null) {
            systemJunkHandler.removeCallbacksAndMessages(null);
        }
        if (appJunkHandler != null) {
            appJunkHandler.removeCallbacksAndMessages(null);
        }
        if (memoryJunkHandler != null) {
            memoryJunkHandler.removeCallbacksAndMessages(null);
        }
        // Stops the package-name ticker, which would otherwise keep rescheduling itself every 160
        // ms.
        packageNameHandler.removeMessages(MSG_PACKAGE_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, the same as the toolbar navigation click.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after super.finish() and stops all visible motion: the icon flashes, the completion
     * effect and every size and progress animator. Update listeners are removed first, so
     * cancelling cannot trigger a last text update.
     */
    @Override
    public void finish() {
        super.finish();
        appJunkIcon.stopFlash();
        systemJunkIcon.stopFlash();
        memoryJunkIcon.stopFlash();
        CircleProgressView progressView = scanProgressView;
        if (progressView.completeAnimatorSet != null) {
            // The canceled flag is set before cancel, so it is already true when
            // CompleteAnimationEndListener is notified of the cancel.
            progressView.completeAnimationCanceled = true;
            progressView.completeAnimatorSet.cancel();
        }

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        if (sizeAnimator != null) {
            sizeAnimator.removeAllUpdateListeners();
            sizeAnimator.cancel();
        }
        if (systemJunkAnimator != null) {
            systemJunkAnimator.removeAllUpdateListeners();
            systemJunkAnimator.cancel();
        }
        if (appJunkAnimator != null) {
            appJunkAnimator.removeAllUpdateListeners();
            appJunkAnimator.cancel();
        }
        if (memoryJunkAnimator != null) {
            memoryJunkAnimator.removeAllUpdateListeners();
            memoryJunkAnimator.cancel();
        }
    }


    /**
     * Called from the progress view's onComplete and from onResume. It does nothing while paused,
     * so a result that arrives in the background is handled on the next resume. It reads the final
     * total from the manager's stored result, not from the animated fields.
     */
    final void navigateAfterScan() {
        if (!resumed) {
            return;
        }
        // With nothing found, the promote page opens instead of the detail page. The prefs record
        // a cleaned size of 0, mark the clean as valid and real for this session, and save the
        // clean time.
        if (JunkScanManager.getInstance().scanResult.getResult().getTotalSize() == 0L) {
            PromoteHelper.startPromotePage(JunkScanActivity.this,
                    "JunkClean", getString(R.string.clean), getString(R.string.optimized), "");
            JunkCleanPrefs.setLastCleanJunkSize(0L);
            JunkCleanPrefs.setCleanValidInSession(true);
            JunkCleanPrefs.setRealCleanInSession(true);
            JunkCleanPrefs.saveRealCleanTime();

            finish();
        } else {
            // Otherwise the detail page opens with the EXTRA_KEY_ORIGIN extra passed on from this
            // activity's intent. The activity then finishes, and both page-view and scan-finished
            // events are logged.
            Intent intent = new Intent(this, JunkDetailActivity.class);
            intent.putExtra("EXTRA_KEY_ORIGIN", getIntent().getStringExtra("EXTRA_KEY_ORIGIN"));
            startActivity(intent);

            finish();
            EventLogger.logEvent("Clean_DetailPage_Viewed", "From", "From = CleanPage");
            EventLogger.logEvent("MainPage_ScanAnimation_Finished", "FunctionName", "Junk");
        }
    }
}
