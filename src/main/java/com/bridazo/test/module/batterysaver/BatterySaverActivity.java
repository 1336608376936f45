/*
 * Runs the battery-saver cleaning screen. It starts either a memory clean or an accessibility
 * force-stop run, then shows each app's icon dissolving into colored bubbles picked from that
 * icon's own pixels. Progress arrives through onItemCleaned from CleanProgressCallback or
 * ForceStopTaskListener and is queued in pendingPackages. processNextItem takes an entry only
 * after loadAppIcon has faded the current icon in and set isReadyForNext. Icon rendering and
 * bubble placement run on a worker HandlerThread, and their results are posted back to the main
 * handler. A null queue entry ends the run: the pulse animators play, and the last one starts the
 * chain that shows the saved time and finishes with totalCleanSaveTime as the result.
 */
package com.bridazo.test.module.batterysaver;

import android.support.v4.content.ContextCompat;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.accessibility.AccessibilityTaskService;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.priledor.style.picscollage.AccessibilityTaskManager;
import com.priledor.style.picscollage.AlreadyRunningRunnable;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppIcons;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.Broadcast;
import com.priledor.style.picscollage.CleanTaskRunner;
import com.priledor.style.picscollage.DeviceUtils2;
import com.priledor.style.picscollage.EventBus;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.DeviceUtils;
import com.priledor.style.picscollage.Interpolators;
import com.priledor.style.picscollage.HandlerUtils;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.MemoryCleaner;
import com.priledor.style.picscollage.ServiceBinder2;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.TaskBusyRunnable;
import com.priledor.style.picscollage.TaskCancelConnection;
import com.priledor.style.picscollage.TaskServiceConnection;
import com.bridazo.test.module.batterysaver.view.BatteryCleanView;
import com.bridazo.test.module.batterysaver.view.BubbleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BatterySaverActivity extends BaseActivity2 {

    private static final String LOG_TAG = BatterySaverActivity.class.getSimpleName();

    /**
     * Starting downward shift of the save-time layout; timeShowAnimator starts at 0.5, giving
     * SAVE_TIME_OFFSET * 2 * 0.5, the same value, so the layout does not jump when it starts
     * moving.
     */
    private static final int SAVE_TIME_OFFSET = DeviceUtils2.dpToPx(24);
    /**
     * Half of this is subtracted from the icon's top when measuring the fall distance and from
     * every bubble's y position, so both use the same reference point.
     */
    private static final int BUBBLE_OFFSET = DeviceUtils2.dpToPx(20);
    /**
     * Read from the launch intent; used as the denominator of the "n/total" label.
     */
    private int totalCleanCount;
    /**
     * Sum of the saveTime values passed to onItemCleaned, treated as minutes: 135 is shown as 2
     * hours and 15 minutes.
     */
    private int totalCleanSaveTime;
    /**
     * Incremented each time loadAppIcon shows an icon, including the first one from
     * prepareCleanItem, so the label counts icons shown.
     */
    private int cleanedAppCount;

    private RelativeLayout circleLayout;
    private BatteryCleanView batteryCleanView;
    private AppCompatImageView appIconView;
    private LinearLayout batteryContentLayout;
    private AppCompatTextView appTextView;
    private View batteryBgView;
    private View appLayout;

    /**
     * Eleven saturation filters, index i giving saturation i/10, so an animation progress times 10
     * maps directly to an index.
     */
    private ColorMatrixColorFilter[] colorFilters;

    /**
     * One flash animator per content view, replayed for every real queued package.
     */
    private List<ValueAnimator> fadeInAnimators = new ArrayList<>();
    /**
     * One animator per content view, replayed only for the null end marker; the last one's end
     * listener starts the closing sequence.
     */
    private List<ValueAnimator> pulseAnimators = new ArrayList<>();
    private final List<BubbleView> bubbleViews = new ArrayList<>();
    private final List<View> contentViews = new ArrayList<>();
    /**
     * FIFO of package names from onItemCleaned; a null entry marks the end of the run.
     */
    private final List<String> pendingPackages = new ArrayList<>();
    /**
     * Worker thread for icon rendering and bubble math; quit in onDestroy.
     */
    private HandlerThread workerThread;
    private Handler workHandler;
    private Handler mainHandler;
    /**
     * Gate for processNextItem: false while an icon is being loaded or faded in, set true 300 ms
     * after the fade-in ends.
     */
    private boolean isReadyForNext = false;

    private Toolbar toolbar;
    private View mainLayout;
    private View saveTimeLayout;
    private TextView saveTimeMinutes;
    private TextView saveTimeHour;
    private TextView hourUnit;

    /**
     * Clean lists handed in through the static setters before launch, read by the two callbacks,
     * and set to null on the paths that call finish.
     */
    static List<String> cleanPackageNames;
    static List<HSAppMemory> cleanMemoryList;
    static List<Integer> cleanSaveTimes;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before initViews, which writes it into the initial "0/N" label.
        totalCleanCount = getIntent().getIntExtra("totalCleanCount", 0);
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.battery_clean_layout);

        workerThread = new HandlerThread(LOG_TAG);
        workerThread.start();
        workHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(getMainLooper());

        initViews();

        // 1 runs the memory clean, 0 runs the accessibility force-stop; any other value starts
        // nothing and shows no icon.
        int cleanType = getIntent().getIntExtra("cleanType", 0);
        switch (cleanType) {
            case 1:
                // No prepareCleanItem call here; the first icon and the back handler come later
                // from CleanProgressCallback.onCleanFinished.
                MemoryCleaner.InstanceHolder.getInstance().clean(cleanMemoryList, new CleanProgressCallback(this));
                break;
            case 0: {
                AccessibilityTaskManager taskManager = AccessibilityTaskManager.InstanceHolder.getInstance();
                List<String> packageNames = cleanPackageNames;
                ForceStopTaskListener listener = new ForceStopTaskListener(this);
                Logger.debug("libDevice", "start action:16 list size =  " + packageNames.size());
                // If a previous runner is still running, the listener is told through
                // AlreadyRunningRunnable and no new run starts, but the first icon is still shown
                // below.
                if (taskManager.taskRunner != null && taskManager.taskRunner.isRunning.get()) {
                    DeviceUtils.getValidHandler((Handler) null).post(new AlreadyRunningRunnable(taskManager, listener));
                } else {
                    // A new runner replaces any previous one in the manager; compareAndSet claims
                    // it, and a lost race reports through TaskBusyRunnable.
                    taskManager.taskRunner = new CleanTaskRunner();
                    CleanTaskRunner runner = taskManager.taskRunner;
                    if (!runner.isRunning.compareAndSet(false, true)) {
                        DeviceUtils.getValidHandler((Handler) null).post(new TaskBusyRunnable(runner, listener));
                    } else {
                        runner.listener = listener;
                        // Configures the run: 5 retries, action 16, and callbacks delivered on the
                        // handler returned by getValidHandler(null).
                        runner.retryCount = 5;
                        runner.callbackHandler = DeviceUtils.getValidHandler((Handler) null);
                        runner.action = 16;
                        // Copies the names into the runner, resets the counters, and binds the
                        // accessibility service; TaskServiceConnection gets both the runner and
                        // the binder.
                        if (packageNames != null && !packageNames.isEmpty()) {
                            runner.pendingPackageNames.clear();
                            runner.pendingPackageNames.addAll(packageNames);
                            runner.totalCount = packageNames.size();
                            runner.processedCount = 0;
                            ServiceBinder2 binder = new ServiceBinder2();
                            binder.bind(new Intent(AppContext.getContext(), AccessibilityTaskService.class),
                                    new TaskServiceConnection(runner, binder));
                        } else {
                            // An empty or null list fails the run with code 3 instead of binding
                            // the service.
                            runner.notifyFailed(3, "clean list is empty");
                        }
                    }
                }
                // Shows the first app's icon with the force-stop back handler, whatever the runner
                // outcome above.
                prepareCleanItem(cleanPackageNames.get(0), true);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker looper; icon or bubble tasks still queued on workHandler never run.
        workerThread.quit();
    }

    private void initViews() {
        getWindow().setBackgroundDrawable(null);
        mainLayout = findViewById(AppResources3.ViewIds.main_layout);

        toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources3.ColorRes.white_primary));
        toolbar.setTitle(getString(AppResources3.StringRes.battery_title));
        setupToolbar(toolbar);

        circleLayout = (RelativeLayout) findViewById(AppResources3.ViewIds.battery_clean_circle_layout);
        batteryCleanView = (BatteryCleanView) findViewById(AppResources3.ViewIds.battery_clean_circle_view);

        batteryContentLayout = (LinearLayout) findViewById(AppResources3.ViewIds.battery_clean_center_view_battery_content);
        batteryBgView = findViewById(AppResources3.ViewIds.battery_clean_center_view_battery_bg);

        // Added in reverse order, so content_4 gets index 0 and the shortest start delay, and
        // content_0, last in both lists, starts last.
        contentViews.add(findViewById(AppResources3.ViewIds.battery_content_4));
        contentViews.add(findViewById(AppResources3.ViewIds.battery_content_3));
        contentViews.add(findViewById(AppResources3.ViewIds.battery_content_2));
        contentViews.add(findViewById(AppResources3.ViewIds.battery_content_1));
        contentViews.add(findViewById(AppResources3.ViewIds.battery_content_0));

        appLayout = findViewById(AppResources3.ViewIds.battery_clean_app_layout);
        appIconView = (AppCompatImageView) findViewById(AppResources3.ViewIds.battery_clean_app_icon);
        appTextView = (AppCompatTextView) findViewById(AppResources3.ViewIds.battery_clean_app_text);

        saveTimeLayout = findViewById(AppResources3.ViewIds.save_time_layout);
        saveTimeMinutes = (TextView) findViewById(AppResources3.ViewIds.save_time_minutes);
        saveTimeHour = (TextView) findViewById(AppResources3.ViewIds.save_time_hour);
        hourUnit = (TextView) findViewById(AppResources3.ViewIds.hour_unit);

        // Initial label uses quantity 0, for example "0/5" plus the plural form for zero.
        appTextView.setText("0/" + totalCleanCount + " " + getResources().getQuantityString(AppResources3.PluralsRes.battery_saver_apps, 0));

        // Six bubbles; their count drives calcBubblePositions and the countdown in
        // processNextItem.
        bubbleViews.add((BubbleView) findViewById(AppResources3.ViewIds.battery_clean_bubble_0));
        bubbleViews.add((BubbleView) findViewById(AppResources3.ViewIds.battery_clean_bubble_1));
        bubbleViews.add((BubbleView) findViewById(AppResources3.ViewIds.battery_clean_bubble_2));
        bubbleViews.add((BubbleView) findViewById(AppResources3.ViewIds.battery_clean_bubble_3));
        bubbleViews.add((BubbleView) findViewById(AppResources3.ViewIds.battery_clean_bubble_4));
        bubbleViews.add((BubbleView) findViewById(AppResources3.ViewIds.battery_clean_bubble_5));

        initColorFilters();

        final int duration1 = 644;
        final int duration2 = 448;
        final int batteryItemDelay = 200;
        final int bgFadeInDelay = 360;

        int index = 0;
        for (final View contentView : contentViews) {
            // Flash per content view: alpha rises 0.1 to 0.6 and falls back to 0.1 over 644 ms.
            ValueAnimator contentAlpha1 = ValueAnimator.ofFloat(0.1f, 0.6f, 0.1f);
            contentAlpha1.setDuration(duration1);
            // Delay is (index * 200 + 360) * 0.7: index 0 waits 252 ms, index 4 waits 812 ms,
            // giving a staggered sweep.
            contentAlpha1.setStartDelay((long) ((index++ * (long) batteryItemDelay + (long) bgFadeInDelay) * 0.7f ));
            contentAlpha1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    contentView.setAlpha(alpha);
                }
            });
            fadeInAnimators.add(contentAlpha1);
        }
        index = 0;
        for (final View contentView : contentViews) {
            // Same stagger but 448 ms and ending at 0.5, so the views stay partly lit for the
            // closing sequence.
            ValueAnimator contentAlpha2 = ValueAnimator.ofFloat(0.1f, 0.6f, 0.5f);
            contentAlpha2.setDuration(duration2);
            contentAlpha2.setStartDelay((long) ((index++ * (long) batteryItemDelay + (long) bgFadeInDelay) * 0.7f ));
            contentAlpha2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    contentView.setAlpha(alpha);
                }
            });
            pulseAnimators.add(contentAlpha2);
        }

        // Attached to the last pulse animator, which has the longest delay (812 ms) and equal
        // duration, so it ends after all the others.
        pulseAnimators.get(pulseAnimators.size() - 1).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Splits the minute total: 45 gives 0 hours (hour views hidden) and 45 minutes;
                // 135 gives 2 and 15.
                int saveTimeHourValue = totalCleanSaveTime / 60;
                if (saveTimeHourValue > 0) {
                    saveTimeHour.setVisibility(View.VISIBLE);
                    hourUnit.setVisibility(View.VISIBLE);
                    saveTimeHour.setText(String.valueOf(saveTimeHourValue));
                } else {
                    saveTimeHour.setVisibility(View.GONE);
                    hourUnit.setVisibility(View.GONE);
                }
                int saveTimeMinutesValue = totalCleanSaveTime % 60;
                saveTimeMinutes.setText(String.valueOf(saveTimeMinutesValue));

                // After 600 ms, fades the circle shadow, battery content, background and app row
                // from 1 to 0 over 280 ms.
                ValueAnimator allOutAnimator = ValueAnimator.ofFloat(1, 0);
                allOutAnimator.setDuration(280);
                allOutAnimator.setStartDelay(600);
                allOutAnimator.setInterpolator(new LinearInterpolator());
                allOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        batteryCleanView.setShadowAlphaRatio(progress);
                        batteryContentLayout.setAlpha(progress);
                        batteryBgView.setAlpha(progress);
                        appLayout.setAlpha(progress);
                    }
                });
                // The saved-time reveal starts when the fade-out starts, not when it ends, so the
                // two overlap.
                allOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Logger.debug(LOG_TAG, "all out onAnimationStart");
                        // Starts at 0.5, so the layout jumps to half alpha and then rises to full
                        // while sliding up.
                        ValueAnimator timeShowAnimator = ValueAnimator.ofFloat(0.5f, 1);
                        timeShowAnimator.setDuration(320);
                        timeShowAnimator.setStartDelay(160);
                        timeShowAnimator.setInterpolator(new DecelerateInterpolator());
                        timeShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float proportion = (float) animation.getAnimatedValue();
                                saveTimeLayout.setAlpha(proportion);
                                // Offset goes from SAVE_TIME_OFFSET at 0.5 down to 0 at 1.
                                saveTimeLayout.setTranslationY(SAVE_TIME_OFFSET * 2 * (1 - proportion));
                            }
                        });
                        timeShowAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Logger.debug(LOG_TAG, "saveTimeLayout in onAnimationEnd");
                                // 800 ms after the saved time settles, fades the circle out and
                                // blends the page background over 320 ms.
                                ValueAnimator resultShowAnimator = ValueAnimator.ofFloat(1, 0);
                                resultShowAnimator.setDuration(320);
                                resultShowAnimator.setStartDelay(800);
                                resultShowAnimator.setInterpolator(new LinearInterpolator());

                                final int batteryBgColor = ContextCompat.getColor(BatterySaverActivity.this, AppResources3.ColorRes.battery_background);
                                final int promoteAdBgColor = ContextCompat.getColor(BatterySaverActivity.this, AppResources3.ColorRes.promote_ad_content_bg);

                                resultShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float progress = (float) animation.getAnimatedValue();
                                        circleLayout.setAlpha(progress);
                                        // Each ARGB channel is mixed linearly: at progress 0.25
                                        // the color is 25% battery background plus 75% promote
                                        // background, reaching the promote color at 0.
                                        mainLayout.setBackgroundColor(Color.argb(
                                                Math.round(Color.alpha(batteryBgColor) * progress + Color.alpha(promoteAdBgColor) * (1 - progress)),
                                                Math.round(Color.red(batteryBgColor) * progress + Color.red(promoteAdBgColor) * (1 - progress)),
                                                Math.round(Color.green(batteryBgColor) * progress + Color.green(promoteAdBgColor) * (1 - progress)),
                                                Math.round(Color.blue(batteryBgColor) * progress + Color.blue(promoteAdBgColor) * (1 - progress))
                                        ));
                                    }
                                });
                                resultShowAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Finishes 200 ms after the blend ends.
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Returns the accumulated save time to the caller
                                                // with RESULT_FIRST_USER.
                                                Intent intent = new Intent(BatterySaverActivity.this, BatterySaverDetailActivity.class);
                                                intent.putExtra("totalCleanSaveTime", totalCleanSaveTime);
                                                setResult(RESULT_FIRST_USER, intent);

                                                // Stops the animators, empties the queue, unhooks
                                                // back, and drops every pending post on both
                                                // handlers, so no icon load or runner step runs
                                                // after finish.
                                                for (final ValueAnimator animator : fadeInAnimators)
                                                    animator.cancel();
                                                for (final ValueAnimator animator : pulseAnimators)
                                                    animator.cancel();
                                                pendingPackages.clear();

                                                toolbar.setNavigationOnClickListener(null);
                                                mainHandler.removeCallbacksAndMessages(null);
                                                workHandler.removeCallbacksAndMessages(null);

                                                // Releases the static lists so a later launch starts
                                                // from whatever the setters supply.
                                                cleanMemoryList = null;
                                                cleanPackageNames = null;
                                                cleanSaveTimes = null;

                                                finish();
                                            }
                                        }, 200);

                                    }
                                });
                                resultShowAnimator.start();
                            }
                        });
                        timeShowAnimator.start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once faded out, the circle and its painted background become transparent
                        // (color 0) so the blended page background shows through.
                        circleLayout.setBackgroundColor(0);
                        batteryCleanView.setBackgroundPaintColor(0);
                    }
                });
                allOutAnimator.start();
            }
        });

        RelativeLayout.LayoutParams batteryBgLayoutParams = (RelativeLayout.LayoutParams) batteryBgView.getLayoutParams();
        // Top margin scales with display width: a 1080 px wide display gives round(116.856) = 117
        // px.
        int topMargin = Math.round(getWindowManager().getDefaultDisplay().getWidth() * 0.1082f);
        batteryBgLayoutParams.setMargins(batteryBgLayoutParams.leftMargin, topMargin, batteryBgLayoutParams.rightMargin,
                batteryBgLayoutParams.bottomMargin);
        batteryBgView.setLayoutParams(batteryBgLayoutParams);

        // Icon, page, bubbles and saved time all start invisible; the page then slides up 100 px
        // while fading in over 300 ms.
        appIconView.setAlpha(0f);

        mainLayout.setAlpha(0f);
        for (BubbleView bubbleView : bubbleViews)
            bubbleView.setAlpha(0f);
        saveTimeLayout.setAlpha(0f);
        saveTimeLayout.setTranslationY(SAVE_TIME_OFFSET);

        mainLayout.setTranslationY(100);
        mainLayout.animate().alpha(1f).translationY(0)
                .setInterpolator(new LinearInterpolator()).setDuration(300).start();
        
        // Status bar matches the battery background that the page starts with.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, AppResources3.ColorRes.battery_background));
    }

    /**
     * Installs the back handler for the given clean mode and shows the first icon; it must run
     * before queued items can be processed, since it starts the load that sets isReadyForNext.
     */
    public final void prepareCleanItem(final String packageName, boolean isForceStop) {
        if (isForceStop) {
            // Force-stop back: fails the runner with code 1, binds the service with
            // TaskCancelConnection, and clears the manager's runner so later runner checks in
            // loadAppIcon see null; this handler does not itself finish the activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("Battery Saver forceStopCleanItem back click");
                    AccessibilityTaskManager taskManager = AccessibilityTaskManager.InstanceHolder.getInstance();
                    if (taskManager.taskRunner != null) {
                        CleanTaskRunner runner = taskManager.taskRunner;
                        runner.notifyFailed(1, "Canceled");
                        ServiceBinder2 binder = new ServiceBinder2();
                        binder.bind(new Intent(AppContext.getContext(), AccessibilityTaskService.class),
                                new TaskCancelConnection(runner, binder));
                        taskManager.taskRunner = null;
                    }
                    EventLogger.logEvent("Battery_CleanPage_Disappear", "DisappearWay", "Softback");
                }
            });
        } else {
            toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Memory-clean back: cancels the cleaner, drops queued worker tasks,
                            // and finishes after 500 ms with the save time gathered so far.
                            MemoryCleaner.InstanceHolder.getInstance().cancelClean();
                            workHandler.removeCallbacksAndMessages(null);

                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(BatterySaverActivity.this, BatterySaverDetailActivity.class);
                                    intent.putExtra("totalCleanSaveTime", totalCleanSaveTime);
                                    setResult(RESULT_FIRST_USER, intent);

                                    for (final ValueAnimator animator : fadeInAnimators)
                                        animator.cancel();
                                    for (final ValueAnimator animator : pulseAnimators)
                                        animator.cancel();
                                    pendingPackages.clear();

                                    toolbar.setNavigationOnClickListener(null);
                                    mainHandler.removeCallbacksAndMessages(null);
                                    workHandler.removeCallbacksAndMessages(null);

                                    cleanMemoryList = null;
                                    cleanPackageNames = null;
                                    cleanSaveTimes = null;

                                    finish();
                                }
                            }, 500);

                            EventLogger.logEvent("Battery_CleanPage_Disappear", "DisappearWay", "Softback");

                        }
                    }
            );
        }

        // Blocks processNextItem until this first icon has faded in; items arriving earlier wait
        // in pendingPackages.
        isReadyForNext = false;
        // true keeps loadAppIcon from advancing the accessibility runner for the first icon; only
        // later icons step it.
        loadAppIcon(packageName, true);

    }

    /**
     * Adds the time and queues the name even when not ready, so events arriving mid-animation are
     * kept in order and drained later.
     */
    public final void onItemCleaned(final String packageName, final int saveTime) {
        totalCleanSaveTime += saveTime;
        pendingPackages.add(packageName);
        processNextItem();
    }

    /**
     * Dissolves the current icon into bubbles and, once all bubbles finish, loads the dequeued
     * package's icon; a null entry only dissolves and replays the pulse animators.
     */
    private void processNextItem() {
        if (pendingPackages.isEmpty() || !isReadyForNext) {
            return;
        }

        isReadyForNext = false;
        final String packageName = pendingPackages.get(0);
        pendingPackages.remove(0);

        // calc fade-out dst
        int circleLocation[] = new int[2];
        batteryCleanView.getLocationInWindow(circleLocation);
        int iconLocation[] = new int[2];
        appIconView.getLocationInWindow(iconLocation);

        // radius is the circle's inner radius; y is the vertical distance from the icon top
        // (shifted by BUBBLE_OFFSET / 2) to the middle of the circle's bottom stroke.
        final float radius = (batteryCleanView.getHeight() - BatteryCleanView.strokeWidth) / 2;
        final float y = circleLocation[1] + batteryCleanView.getHeight() - BatteryCleanView.strokeWidth / 2 - (iconLocation[1] + BUBBLE_OFFSET / 2);
        float fadeOutTranslationY = 0f;
        for (BubbleView bubbleView : bubbleViews) {
            // Keeps the most negative computed translation, capped at 0: values -30, -50 and 10
            // give 50 here and -50 below.
            fadeOutTranslationY = Math.max(fadeOutTranslationY, -bubbleView.computeTranslationY(y, radius));
        }
        final float finalFadeOutTranslationY = -fadeOutTranslationY;

        // fade out
        final int remaining[] = {bubbleViews.size()};
        ValueAnimator logoFade = ValueAnimator.ofFloat(1, 0);
        logoFade.setDuration(700);
        logoFade.setInterpolator(new LinearInterpolator());
        logoFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Alpha stays 1 until progress drops below 0.2 (the last 140 ms); the filter index
                // (int)(10 * progress) drains saturation, for example 0.55 gives index 5.
                appIconView.setAlpha(Math.min(1f, progress * 5f));
                appIconView.setColorFilter(colorFilters[(int) (10 * progress)]);
            }
        });
        logoFade.start();

        for (BubbleView bubbleView : bubbleViews) {
            bubbleView.animateTo(y, finalFadeOutTranslationY, radius, new BubbleView.AnimationEndListener() {
                @Override
                public void onEnd() {
                    // The end marker has no next icon to load, so its bubble ends are ignored.
                    if (packageName == null) {
                        return;
                    }
                    remaining[0]--;
                    // Only the last of the six bubble ends loads the next icon, posting it to the
                    // main handler.
                    if (remaining[0] == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadAppIcon(packageName, false);
                            }
                        });
                    }
                }
            });
        }

        // Real items flash the content views; the end marker plays the pulse set instead, whose
        // last animator closes the page.
        if (packageName != null) {
            for (final ValueAnimator animator : fadeInAnimators) {
                animator.cancel();
                animator.start();
            }
        } else {
            for (final ValueAnimator animator : pulseAnimators) {
                animator.cancel();
                animator.start();
            }
        }
    }

    /**
     * Renders the icon on the worker thread, computes bubble params from it, then fades it in on
     * the main thread; with isForceStop false it also steps the accessibility runner.
     */
    private void loadAppIcon(final String packageName, final boolean isForceStop) {
        Logger.debug(LOG_TAG, "calcFloatBubblePositionsAndFadeInNextAppIcon");
        // View size is read on the calling (main) thread before the work is handed to the worker.
        final int iconWidth = appIconView.getWidth();
        final int iconHeight = appIconView.getHeight();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = AppIcons.getAppIcon(packageName);
                // Timestamp taken after the icon fetch, so only drawing and bubble math count
                // toward the minimum delay below.
                final long load = System.currentTimeMillis();

                final Bitmap bitmap;
                if (drawable == null) {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } else {
                    // Bitmap is capped at 80x80: a 192x192 icon is drawn at 80x80, a 48x48 one
                    // stays 48x48; no intrinsic size or no icon gives 1x1.
                    if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                        bitmap = Bitmap.createBitmap(
                                Math.min(drawable.getIntrinsicWidth(), 80),
                                Math.min(drawable.getIntrinsicHeight(), 80),
                                Bitmap.Config.ARGB_8888
                        );
                    } else {
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }

                final List<BubbleView.BubbleParams> bubbles = calcBubblePositions(bitmap, bubbleViews.size(), iconWidth, iconHeight);
                // getPixels inside calcBubblePositions has already copied the pixels, so the
                // bitmap can be recycled here.
                bitmap.recycle();

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Applies params by index; calcBubblePositions fills one per bubble view.
                        for (int i = 0; i < bubbles.size(); i++) {
                            bubbleViews.get(i).setParams(bubbles.get(i));
                        }
                        cleanedAppCount++;
                        appTextView.setText(cleanedAppCount + "/" + totalCleanCount + " " + getResources().getQuantityString(AppResources3.PluralsRes.battery_saver_apps, cleanedAppCount));

                        // Resets the icon to invisible, 80% scale and full saturation before it
                        // fades in.
                        appIconView.setAlpha(0f);
                        appIconView.setScaleX(0.8f);
                        appIconView.setScaleY(0.8f);
                        appIconView.setColorFilter(colorFilters[10]);
                        appIconView.setImageDrawable(drawable);
                        // fade in
                        ValueAnimator logoFade2 = ValueAnimator.ofFloat(0, 1);
                        logoFade2.setDuration(280);
                        // Ease-out curve: fast start, slow finish.
                        logoFade2.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.2f, 1));
                        logoFade2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                appIconView.setAlpha(progress);
                                // Scale grows from 0.8 to 1.0 as progress goes 0 to 1.
                                appIconView.setScaleX(0.8f + progress / 5);
                                appIconView.setScaleY(0.8f + progress / 5);
                            }
                        });
                        logoFade2.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 300 ms after the fade-in, opens the gate for the next
                                        // queued item.
                                        isReadyForNext = true;

                                        // Only steps the runner when called from a bubble end, and
                                        // only if the manager still holds a running runner; after
                                        // a force-stop back, the runner is null and this is
                                        // skipped.
                                        if (!isForceStop) {
                                            AccessibilityTaskManager taskManager = AccessibilityTaskManager.InstanceHolder.getInstance();
                                            if (taskManager.taskRunner != null && taskManager.taskRunner.isRunning.get()) {
                                                CleanTaskRunner runner = taskManager.taskRunner;
                                                try {
                                                    // With no pending names the runner finishes;
                                                    // otherwise it processes the next one and announces
                                                    // the runner's first pending name on
                                                    // action_start_setting_detail.
                                                    if (runner.pendingPackageNames.isEmpty()) {
                                                        runner.finishProcess();
                                                    } else {
                                                        runner.processNext();

                                                        Broadcast broadcast = new Broadcast();
                                                        broadcast.putString("START_SETTING_DETAIL_APP_PACKAGE_NAME",
                                                                runner.pendingPackageNames.get(0));
                                                        EventBus.post("action_start_setting_detail", broadcast);
                                                    }
                                                } catch (RemoteException e) {
                                                    // A RemoteException fails the runner with code 4 and
                                                    // the exception text.
                                                    runner.notifyFailed(4, "continueProcessNext throw exception : " + e.toString());
                                                }
                                            }
                                        }

                                        // Drains any item queued during the animation; with an
                                        // empty queue it returns at once.
                                        processNextItem();
                                    }
                                }, 300);
                            }
                        });
                        logoFade2.start();
                    }
                }, Math.min(Math.max(0, 560 - (System.currentTimeMillis() - load)), 560));
            }
        });
    }

    /**
     * Builds the saturation filters from 0.0 (grey) to 1.0 (original) in steps of 0.1.
     */
    private void initColorFilters() {
        ColorMatrix cm = new ColorMatrix();
        colorFilters = new ColorMatrixColorFilter[11];
        for (int i = 0; i <= 10; i++) {
            cm.setSaturation(1f * i / 10);
            colorFilters[i] = new ColorMatrixColorFilter(cm);
        }
    }

    /**
     * Picks bubbleCount positions and colors from visible pixels, favouring the heaviest color
     * groups, then assigns each bubble a sway step by its left-to-right order; positions are
     * centred horizontally and scaled to the view size.
     */
    private static List<BubbleView.BubbleParams> calcBubblePositions(Bitmap bitmap, int bubbleCount, int viewWidth, int viewHeight) {
        final long load = System.currentTimeMillis();

        List<BubbleView.BubbleParams> result = new ArrayList<BubbleView.BubbleParams>();

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Guard for an empty bitmap; loadAppIcon always supplies at least 1x1.
        if (width == 0 || height == 0) {
            return result;
        }

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Buckets 0 to 11 are 30-degree hue ranges; 12 is dark and 13 is low saturation.
        int[] weights = new int[14];
        int[] weightRanking = new int[14];
        SparseArray<List<Integer>> pixelIndexes = new SparseArray<List<Integer>>();
        int validPixelCount = 0;
        try {
            for (int i = 0; i < weightRanking.length; i++) {
                weightRanking[i] = -1;
            }
            for (int i = 0; i < weightRanking.length; i++) {
                pixelIndexes.put(i, new ArrayList<Integer>());
            }
            float[] tmp = new float[3];
            final int invalidThreshold = 25;
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int idx = i * width + j;
                    Color.colorToHSV(pixels[idx], tmp);
                    // (int) truncates toward zero: hue 5 gives -10 and -10 / 30 = 0, hue 44 gives
                    // 0, hue 45 gives 1, hue 350 gives 11, so bucket 0 spans hue 0 to 45 and
                    // bucket 11 spans 345 to 360.
                    int subIdx = (int) (tmp[0] - 15.0f) / 30;
                    // The brightness test comes first, so a dark grey pixel counts as 12, not 13.
                    if (tmp[2] < 0.1f) { // black
                        subIdx = 12;
                    } else {
                        if (tmp[1] < 0.05f) { // white
                            subIdx = 13;
                        }
                    }
                    // Weight is summed alpha, so transparent pixels add nothing and faint ones add
                    // little.
                    weights[subIdx] += Color.alpha(pixels[idx]);

                    // pick only valid pixels
                    if (Color.alpha(pixels[idx]) >= invalidThreshold) {
                        pixelIndexes.get(subIdx).add(idx);
                        validPixelCount++;
                    }
                }
            }

            // Rank of a bucket is how many buckets have a strictly larger weight; weightRanking
            // ends up holding bucket indexes from heaviest to lightest.
            for (int i = 0; i < weightRanking.length; i++) {
                int larger = 0;
                for (int j = 0; j < weightRanking.length; j++) {
                    if (i == j) {
                        continue;
                    }

                    if (weights[j] > weights[i]) {
                        larger++;
                    }
                }

                int ranking = larger;
                // Tied buckets share a rank, so each takes the next free slot; with weights 9, 5,
                // 5 the two 5s land in slots 1 and 2 in index order.
                while (weightRanking[ranking] != -1) {
                    ranking++;
                }
                weightRanking[ranking] = i;
            }

            for (int i = 0; i < weights.length; i++) {
                Logger.debug(LOG_TAG, "index " + i + "count = " + pixelIndexes.get(i).size() + "; weight = " + weights[i]);
            }

            Random ran = new Random(System.currentTimeMillis());
            // Up to 14 rounds; each round walks the buckets from heaviest and takes one pixel from
            // every bucket that qualifies, so bubbles spread across the dominant colors.
            for (int i = 0; i < 14; i++) {
                for (int j = 0; j < 14; j++) {
                    int index = weightRanking[j];
                    // 5% minimum
                    if (pixelIndexes.get(index).size() > (validPixelCount / 20)) {
                        int pixelIndex = 0;
                        int retry = 10; // 10 retries
                        while (--retry >= 0) {
                            pixelIndex = pixelIndexes.get(index).get(ran.nextInt(pixelIndexes.get(index).size()));
                            if (Color.alpha(pixels[pixelIndex]) >= invalidThreshold) {
                                break;
                            }
                        }

                        if (Color.alpha(pixels[pixelIndex]) >= invalidThreshold) {
                            // Scale range widens with each bubble: the first is 0.761 to 0.8, the
                            // sixth 0.561 to 0.8.
                            float scale = 0.8f - new Random().nextInt(40 * (result.size() + 1)) / 1000f;
                            // x runs from -0.5 to just under 0.5 of the width (centre-relative); y
                            // runs from 0 to just under 1 of the height, measured from the top.
                            final float translateX = (pixelIndex % width) / (float) width - 0.5f;
                            final float translateY = pixelIndex / width / (float) height;
                            result.add(new BubbleView.BubbleParams(
                                    translateX * viewWidth,
                                    translateY * viewHeight - BUBBLE_OFFSET / 2,
                                    scale,
                                    pixels[pixelIndex]
                            ));
                            // Once all bubbles exist, each gets a sway step from the table by how
                            // many bubbles lie to its left.
                            if (result.size() >= bubbleCount) {
                                Logger.debug(LOG_TAG, "calcFloatBubblePositions spend: " + (System.currentTimeMillis() - load));
                                float st[] = new float[bubbleCount];
                                // Odd counts get a symmetric table including 0 (5 gives -2..2);
                                // even counts skip 0 (6 gives -3, -2, -1, 1, 2, 3).
                                if (bubbleCount % 2 == 1) {
                                    for (int n = 0; n < bubbleCount; n++) {
                                        st[n] = -(bubbleCount / 2) + n;
                                    }
                                } else {
                                    for (int n = 0; n < bubbleCount / 2; n++) {
                                        st[n] = -(bubbleCount / 2) + n;
                                    }
                                    for (int n = bubbleCount / 2; n < bubbleCount; n++) {
                                        st[n] = -(bubbleCount / 2) + n + 1;
                                    }
                                }

                                // Bubbles with equal translateX get the same order and so the same
                                // sway.
                                for (BubbleView.BubbleParams bubbleParam : result) {
                                    int order = 0;
                                    for (BubbleView.BubbleParams otherBubbleParam : result) {
                                        if (bubbleParam == otherBubbleParam) {
                                            continue;
                                        }
                                        if (otherBubbleParam.translateX < bubbleParam.translateX) {
                                            order++;
                                        }
                                    }
                                    bubbleParam.sway = st[order];
                                }
                                return result;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback after an exception or too few qualifying buckets: fills the remaining bubbles
        // from random pixels of the whole image.
        Random ran = new Random(System.currentTimeMillis());
        for (int i = result.size(); i < bubbleCount; i++) {
            int pixelIndex = 0;
            int retry = 1024;
            // If 1024 draws find no visible pixel, the last drawn pixel is used anyway.
            while (--retry >= 0) {
                pixelIndex = ran.nextInt(pixels.length);
                if (Color.alpha(pixels[pixelIndex]) >= 25) { // 10%
                    break;
                }
            }

            final float translateX = (pixelIndex % width) / (float) width - 0.5f;
            final float translateY = pixelIndex / width / (float) height;
            // Fallback bubbles use scale 0.7 to 0.999.
            result.add(new BubbleView.BubbleParams(
                    translateX * viewWidth,
                    translateY * viewHeight - BUBBLE_OFFSET / 2,
                    0.7f + new Random().nextInt(300) / 1000f,
                    pixels[pixelIndex]
            ));
        }

        // Same sway table and ordering as in the early return above.
        float st[] = new float[bubbleCount];
        if (bubbleCount % 2 == 1) {
            for (int i = 0; i < bubbleCount; i++) {
                st[i] = -(bubbleCount / 2) + i;
            }
        } else {
            for (int i = 0; i < bubbleCount / 2; i++) {
                st[i] = -(bubbleCount / 2) + i;
            }
            for (int i = bubbleCount / 2; i < bubbleCount; i++) {
                st[i] = -(bubbleCount / 2) + i + 1;
            }
        }

        for (BubbleView.BubbleParams bubbleParam : result) {
            int order = 0;
            for (BubbleView.BubbleParams otherBubbleParam : result) {
                if (bubbleParam == otherBubbleParam) {
                    continue;
                }
                if (otherBubbleParam.translateX < bubbleParam.translateX) {
                    order++;
                }
            }
            bubbleParam.sway = st[order];
        }
        
        Logger.debug(LOG_TAG, "calcFloatBubblePositions spend: " + (System.currentTimeMillis() - load));
        return result;
    }

    /**
     * Error exit: finishes about 700 ms later (500 then 200) with the same result and cleanup as
     * the normal finish.
     */
    final void dismissDialog() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BatterySaverActivity.this, BatterySaverDetailActivity.class);
                        intent.putExtra("totalCleanSaveTime", totalCleanSaveTime);
                        setResult(RESULT_FIRST_USER, intent);

                        for (final ValueAnimator animator : fadeInAnimators)
                            animator.cancel();
                        for (final ValueAnimator animator : pulseAnimators)
                            animator.cancel();
                        pendingPackages.clear();

                        toolbar.setNavigationOnClickListener(null);
                        mainHandler.removeCallbacksAndMessages(null);
                        workHandler.removeCallbacksAndMessages(null);

                        cleanMemoryList = null;
                        cleanPackageNames = null;
                        cleanSaveTimes = null;

                        finish();
                    }
                }, 200);
            }
        }, 500);
    }

    /**
     * Must be called before the activity is created, since onCreate reads these lists directly.
     */
    public static void setCleanPackageNames(List<String> cleanPackageNames) {
        BatterySaverActivity.cleanPackageNames = cleanPackageNames;
    }

    public static void setCleanMemoryList(List<HSAppMemory> cleanMemoryList) {
        BatterySaverActivity.cleanMemoryList = cleanMemoryList;
    }

    public static void setCleanSaveTimes(List<Integer> cleanSaveTimes) {
        BatterySaverActivity.cleanSaveTimes = cleanSaveTimes;
    }
}
