/*
 * Runs the battery-saver cleaning screen: onCreate builds one memory entry per usage info from the
 * registry, sums their estimated run minutes and hands the entries to the memory cleaner, whose
 * callbacks record session state and drop cleaned apps from the registry. At the same time it
 * plays an intro: a background colour sweep, the ball popping in, and the ring scaling up, whose
 * end starts the ring spin and a progress animator. Each progress update recolours the page from a
 * palette, and a task posted 4 seconds after start pushes progress to 100. At 100 the result panel
 * shows the saved time and a closing colour sweep runs. The finish work (store the saved time,
 * broadcast, open the promote page, close) waits for both that sweep and the ring animation to
 * end.
 */
package com.bridazo.test.module.batterysaver;

import android.support.v4.content.ContextCompat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.feature.battery.ScanIconAnimationView;
import com.priledor.style.picscollage.AnimationHelper;
import com.priledor.style.picscollage.Animations;
import android.animation.AnimatorListenerAdapter;
import com.priledor.style.picscollage.AppItem;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.ColorPalette;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.MemoryCleaner;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.ProgressAnimator;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.RemoteConfig;
import com.priledor.style.picscollage.RingAnimation;
import com.priledor.style.picscollage.SafeAppRegistry;
import com.priledor.style.picscollage.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatterySaverCleanActivity extends BaseActivity2 {

    /**
     * Colour stops for the 400 ms opening sweep, applied through setBgColor with an ARGB evaluator
     * so each frame blends neighbouring entries.
     */
    private static final int[] startColors = {-11751600, -10901939, -10052023, -9267898, -8418237, -7568321, -6784196, -5934535,
            -5084619, -4234958, -3450833, -2600917, -1751256};

    /**
     * Indexed by the whole percent of the progress animator; any percent outside the array's range
     * uses the last entry instead.
     */
    static final int[] progressColors = ColorPalette.colors;

    /**
     * Stops for the closing sweep, whose duration is 50 ms per entry: 12 entries give 600 ms.
     */
    static final int[] finishColors = {-10574005, -10639284, -10835636, -10966451,
            -11031987, -11162802, -11228082, -11359154, -11424433, -11555249,
            -11620784, -11751600};


    TextView descriptionLineI;
    TextView saveHourText;
    TextView saveMinuteText;
    ScanIconAnimationView appIconAnimationView;
    RingAnimation ringAnimation;
    private ObjectAnimator bgColorAnimator;
    ObjectAnimator finishColorAnimator;
    ProgressAnimator progressAnimator;
    /**
     * Set to true in onCreate before any animation starts; the 100-percent branch returns early,
     * skipping the result display and finish work, when it is false.
     */
    boolean started;

    private long startTime;


    /**
     * Holds the runnable posted 4 seconds after start that drives progress to 100.
     */
    private Runnable progressTimeoutTask;
    Runnable pendingFinishTask;

    /**
     * Filled once in onCreate, one entry per usage info in registry order; the cleaner and the
     * icon scan both read it.
     */
    List<HSAppMemory> appMemories;

    /**
     * Sum of estimateRunMinutes over all usage infos, later split into hours and minutes, e.g. 135
     * gives 2 h 15 m.
     */
    int totalSaveMinutes;

    Toolbar toolbar;

    RelativeLayout contentLayout;

    LinearLayout percentLayout;

    private RelativeLayout appIconAnimationLayout;

    LinearLayout resultLayout;
    LinearLayout saveTimeLayout;

    AppCompatImageView ballImage;
    AppCompatImageView ringImage;
    AppCompatImageView scanSymbolImage;
    private AppCompatImageView appIconLightImage;

    TextView percentText;
    TextView percentSymbolText;
    TextView cleaningText;
    TextView descriptionLineO;
    /**
     * Created with no looper argument, so it binds to the thread that builds the activity; the 4 s
     * timeout and the delayed cancel run there.
     */
    Handler handler = new Handler();

    /**
     * Filled by loadAppIcons with one item per memory entry and handed to the scan view.
     */
    private List<AppItem> cleanItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_clean_page);

        // Stamped as soon as the page is created, before the registry is read or any cleaning
        // starts.
        BatterySaverContentProvider.setDetailDisappearTime(System.currentTimeMillis());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(getString(R.string.battery_title));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        contentLayout = (RelativeLayout) findViewById(R.id.cleaning_content_rl);

        ballImage = (AppCompatImageView) findViewById(R.id.cleaning_ball_iv);
        percentLayout = (LinearLayout) findViewById(R.id.cleaning_percent_ll);
        percentText = (TextView) findViewById(R.id.cleaning_percent_tv);
        percentSymbolText = (TextView) findViewById(R.id.cleaning_percent_symbol_tv);
        ringImage = (AppCompatImageView) findViewById(R.id.cleaning_ring_iv);
        scanSymbolImage = (AppCompatImageView) findViewById(R.id.scan_right_symbol_iv);

        cleaningText = (TextView) findViewById(R.id.cleaning_tv);

        appIconAnimationLayout = (RelativeLayout) findViewById(R.id.app_icon_animation_rl);
        appIconAnimationView = (ScanIconAnimationView) findViewById(R.id.app_icon_animation_v);
        appIconLightImage = (AppCompatImageView) findViewById(R.id.app_icon_light_iv);

        resultLayout = (LinearLayout) findViewById(R.id.clean_result_ll);
        descriptionLineO = (TextView) findViewById(R.id.clean_result_description_line_o_tv);
        descriptionLineI = (TextView) findViewById(R.id.clean_result_description_line_i_tv);
        saveTimeLayout = (LinearLayout) findViewById(R.id.save_time_ll);
        saveHourText = (TextView) findViewById(R.id.save_hour_time_tv);
        saveMinuteText = (TextView) findViewById(R.id.save_minute_time_tv);


        appMemories = new ArrayList<>();
        // The clean progress callback below removes entries from the list that getUsageInfos
        // returns as apps are cleaned.
        List<HSAppUsageInfo> apps = SafeAppRegistry.getInstance().getUsageInfos();
        totalSaveMinutes = 0;
        // Each usage info adds exactly one memory entry and its estimated minutes; an empty
        // registry leaves the total at 0 and the list empty.
        for (HSAppUsageInfo app : apps) {
            HSAppMemory memory = new HSAppMemory(app.getPackageName());
            totalSaveMinutes += app.estimateRunMinutes();
            appMemories.add(memory);
        }
        // With nothing to clean, the promote page opens right away with an empty toast text, and
        // this page closes without running the animation below.
        if (appMemories.isEmpty()) {
            PromoteHelper.startPromotePage(this, getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false) ? "Charge" : "BatterySaver", getString(R.string.battery_title), getString(R.string.optimized), "");
            finish();
            return;
        }

        if (appMemories != null && appMemories.size() != 0) {
            // The cleaner reports through four callbacks; the page animation below runs on its own
            // timing and does not wait for them.
            MemoryCleaner.InstanceHolder.getInstance().clean(appMemories, new MemoryCleaner.CleanCallback() {
                @Override
                public void onScanFinished(List<HSAppMemory> scanResult, long memory) {
                    // The memory total passed to this callback is not read; only the session flags
                    // and the clean time are recorded.
                    BatterySaverContentProvider.setRealCleanInCurrentSession(true);
                    BatterySaverContentProvider.setCleanValidInCurrentSession(true);
                    BatterySaverContentProvider.setRealCleanTime(System.currentTimeMillis());
                }

                @Override
                public void onCleanProgress(int progress, int cleanedCount, HSAppMemory hsAppMemory) {
                    // Finds the first usage info whose package name matches the app just cleaned
                    // and removes it; stopping right after the removal keeps the loop from
                    // advancing an iterator over a list it has just changed.
                    List<HSAppUsageInfo> infos = SafeAppRegistry.getInstance().getUsageInfos();
                    for (HSAppUsageInfo info : infos) {
                        if (info.getPackageName().equals(hsAppMemory.getPackageName())) {
                            SafeAppRegistry.getInstance().getUsageInfos().remove(info);
                            break;
                        }
                    }

                }

                @Override
                public void onCleanFinished() {
                    // The navigation listener is installed only once cleaning finishes; before
                    // then this code sets no click handling on the toolbar icon.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //停止内存清理
                            MemoryCleaner.InstanceHolder.getInstance().cancelClean();
                            BatterySaverCleanActivity.this.finish();
                            //返回事件统计
                            EventLogger.logEvent("Battery_CleanPage_Disappear", "DisappearWay", "Softback");
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Errors are only logged; the animation and the finish path continue
                    // regardless.
                    Logger.error("Battery clean failed i = " + errorCode + "string = " + errorMessage);
                }
            });

        }

        startTime = System.currentTimeMillis();
        started = true;
        Runnable task = () -> updateProgress();
        progressTimeoutTask = task;
        // If the ring intro has not yet created the progress animator when this fires,
        // updateProgress does nothing and nothing reposts it.
        handler.postDelayed(task, 4000);

        contentLayout.setVisibility(View.VISIBLE);

        // Clears any earlier sweep so only one animator drives bgColor.
        cancelBgColorAnimator();
        // ObjectAnimator finds setBgColor by reflection from the property name "bgColor", so that
        // setter's name must stay as it is.
        bgColorAnimator = ObjectAnimator.ofInt(this, "bgColor", startColors);
        bgColorAnimator.setDuration(400);
        bgColorAnimator.setEvaluator(new ArgbEvaluator());
        bgColorAnimator.start();

        AlphaAnimation showBallAnimation = new AlphaAnimation(0, 1);
        // Scales from 0 to full size about the ball's centre (pivot 0.5 of its own width and
        // height).
        ScaleAnimation showBallScaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AnimationSet showBallAnimationSet = new AnimationSet(true);
        showBallAnimationSet.addAnimation(showBallAnimation);
        showBallAnimationSet.addAnimation(showBallScaleAnimation);
        showBallAnimationSet.setDuration(400);
        ballImage.startAnimation(showBallAnimationSet);
        showBallAnimationSet.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                ballImage.setVisibility(View.VISIBLE);
            }
        });


        final AnimatorSet set = new AnimatorSet();
        // The ring is preset to its start values so it does not show at full size during the 50 ms
        // start delay.
        ringImage.setAlpha(0F);
        ringImage.setScaleX(0.259F);
        ringImage.setScaleY(0.259F);
        set.playTogether(
                ObjectAnimator.ofFloat(ringImage, "scaleX", 0.259F, 1F),
                ObjectAnimator.ofFloat(ringImage, "scaleY", 0.259F, 1F),
                ObjectAnimator.ofFloat(ringImage, "alpha", 0F, 1F)
        );
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ringImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ringAnimation = new RingAnimation(0.6F);
                ringAnimation.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        super.onAnimationEnd(animation);
                        // Returns the ring to its resting alpha, scale and rotation and hides it
                        // before any pending finish work runs.
                        ringImage.clearAnimation();
                        ringImage.setAlpha(1F);
                        ringImage.setScaleX(1F);
                        ringImage.setScaleY(1F);
                        ringImage.setRotation(0F);
                        ringImage.setVisibility(View.INVISIBLE);
                        if (pendingFinishTask != null) {
                            pendingFinishTask.run();
                            pendingFinishTask = null;
                        }
                    }
                });

                ringImage.clearAnimation();
                ringImage.startAnimation(ringAnimation);

                // Cancels any earlier progress animator first so two animators never drive the
                // page at once.
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                    progressAnimator = null;
                }

                progressAnimator = new ProgressAnimator();
                progressAnimator.updateListener = new ProgressAnimator.UpdateListener() {
                    @Override
                    public void onUpdate(ProgressAnimator progress) {
                        // Updates that arrive after the animator was cancelled and nulled at 100
                        // percent are ignored.
                        if (progressAnimator == null) {
                            return;
                        }
                        // The value is truncated, e.g. 42.7 becomes 42 and picks
                        // progressColors[42] when the palette is that long.
                        int percent = (int) progress.getValue();
                        int color;
                        if (percent < progressColors.length && percent >= 0) {
                            color = progressColors[percent];
                        } else {
                            color = progressColors[progressColors.length - 1];
                        }
                        // The first progress update stops the opening sweep so the palette colour
                        // is not overwritten by the intro colours.
                        cancelBgColorAnimator();
                        contentLayout.setBackgroundColor(color);
                        percentSymbolText.setTextColor(color);
                        percentText.setTextColor(color);
                        percentSymbolText.setText(getString(R.string.battery_progress_sign));
                        // Pads single digits with a zero, e.g. 7 shows as "07"; 100 shows as
                        // "100".
                        percentText.setText(percent < 10 ? "0" + String.valueOf(percent) : String.valueOf(percent));

                        if (percent >= 100) {
                            // Nulling the animator before the finish steps makes every later
                            // update stop at the guard above, so this branch runs once.
                            if (progressAnimator != null) {
                                progressAnimator.cancel();
                                progressAnimator = null;
                            }
                            if (!started) {
                                return;
                            }
                            // ringAnimation is always assigned before the progress animator
                            // starts, so it is set here; ending it fires the ring's end listener
                            // above.
                            ringAnimation.end();
                            if (appIconAnimationView != null) {
                                appIconAnimationView.setEnd(true);
                                appIconAnimationView.setVisibility(View.INVISIBLE);
                            }
                            // The percent block fades out over 300 ms; its end listener blanks the
                            // texts and makes their colours transparent so they cannot reappear.
                            Animation fadeOut = AnimationHelper.createFadeOut(300, 0);
                            AnimationHelper.startAnimation(percentLayout, fadeOut, new AnimationHelper.SimpleAnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    percentLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    percentLayout.setVisibility(View.INVISIBLE);
                                    percentText.setText("");
                                    percentText.setTextColor(ContextCompat.getColor(BatterySaverCleanActivity.this, android.R.color.transparent));
                                    percentSymbolText.setText("");
                                    percentSymbolText.setTextColor(ContextCompat.getColor(BatterySaverCleanActivity.this, android.R.color.transparent));
                                }
                            });
                            Animation cleaningTextFadeOut = AnimationHelper.createFadeOut(400, 0);
                            AnimationHelper.startAnimation(cleaningText, true, cleaningTextFadeOut);
                            // The scan symbol is shrunk to zero before being shown, then grows to
                            // full size with an overshoot after a 100 ms delay.
                            scanSymbolImage.setScaleX(0);
                            scanSymbolImage.setScaleY(0);
                            scanSymbolImage.setVisibility(View.VISIBLE);
                            scanSymbolImage.animate().setDuration(400).setStartDelay(100)
                                    .scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator())
                                    .start();
                            Animation fadeIn = AnimationHelper.createFadeIn(400, 400);
                            AnimationHelper.startAnimation(resultLayout, fadeIn, new AnimationHelper.SimpleAnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    super.onAnimationStart(animation);
                                    resultLayout.setVisibility(View.VISIBLE);
                                }
                            });

                            if (appMemories.isEmpty()) {
                                descriptionLineO.setText(getString(R.string.battery_already_optimal));
                                descriptionLineI.setVisibility(View.GONE);
                                saveTimeLayout.setVisibility(View.INVISIBLE);
                            } else {
                                // With totalSaveMinutes 135, hour is 2 and minute 15, shown as
                                // "02" and "15"; a total of 0 takes the excellent-content branch
                                // and hides the time row.
                                int hour = totalSaveMinutes / 60;
                                int minute = totalSaveMinutes % 60;
                                if (minute == 0 && hour == 0) {
                                    descriptionLineO.setText(getString(R.string.battery_excellent_content));
                                    descriptionLineI.setVisibility(View.GONE);
                                    saveTimeLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    descriptionLineO.setText(getString(R.string.battery_clean_finished_line_o));
                                    descriptionLineI.setText(getString(R.string.battery_clean_finished_line_i));
                                    saveTimeLayout.setVisibility(View.VISIBLE);
                                    String hourStr = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
                                    String minuteStr = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
                                    saveHourText.setText(hourStr);
                                    saveMinuteText.setText(minuteStr);
                                }
                            }

                            // Closing sweep of 12 stops at 50 ms each, so it lasts 600 ms.
                            finishColorAnimator = ObjectAnimator.ofInt(BatterySaverCleanActivity.this, "bgColor", finishColors);
                            finishColorAnimator.setDuration(finishColors.length * 50L);
                            finishColorAnimator.setEvaluator(new ArgbEvaluator());
                            finishColorAnimator.start();
                            finishColorAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // The finish work is stored; the ring animation's end listener
                                    // runs it, or this listener when the ring has already ended.
                                    // Either clears the field after running it, so it runs once.
                                    pendingFinishTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            // All animators are cancelled 10 ms later on the
                                            // handler, after finish() below has already been
                                            // called.
                                            Runnable cancelAnimationsTask = () -> cancelAllAnimations();
                                            handler.postDelayed(cancelAnimationsTask, 10);
                                            // The stored text is built piecewise: 135 minutes give
                                            // "2h 15m", 120 give "2h", and 45 give " 45m" with the
                                            // leading space from the join.
                                            String time = "";
                                            int hour = totalSaveMinutes / 60;
                                            if (hour > 0) {
                                                time += hour + "h";
                                            }

                                            int minutes = totalSaveMinutes % 60;
                                            if (minutes > 0) {
                                                time = time + " " + minutes + "m";
                                            }

                                            BatterySaverContentProvider.setLastCleanSaveTime(time);

                                            // Picks one of three format strings; with hour 0 the
                                            // minutes-only string is used, including when minutes
                                            // is also 0.
                                            String toToastHour;
                                            if (hour > 0) {
                                                if (minutes > 0) {
                                                    toToastHour = getString(R.string.battery_save_time_hour_minutes_to_done, hour, minutes);
                                                } else {
                                                    toToastHour = getString(R.string.battery_save_time_hour_to_done, hour);
                                                }
                                            } else {
                                                toToastHour = getString(R.string.battery_save_time_to_done, minutes);
                                            }

                                            //刷新列表
                                            SafeAppRegistry.getInstance().usageInfos = Collections.emptyList();

                                            Intent doneIntent = new Intent("notification_toggle.ACTION_BATTERY_SAVE_DONE");
                                            // Setting the package limits the broadcast to
                                            // receivers in this app.
                                            doneIntent.setPackage(getPackageName());
                                            sendBroadcast(doneIntent);

                                            // The tag is "Charge" when the current intent carries
                                            // the charging extra as true, otherwise
                                            // "BatterySaver"; onNewIntent keeps that intent
                                            // current.
                                            PromoteHelper.startPromotePage(BatterySaverCleanActivity.this, getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false) ? "Charge" : "BatterySaver", getString(R.string.battery_title), getString(R.string.optimized), toToastHour);
                                            finish();
                                        }
                                    };
                                    // The ring's last turn (at most 600 ms) usually ends before this
                                    // 600 ms sweep; its end listener has then cleared it, so the
                                    // finish work runs here.
                                    if (ringImage.getAnimation() == null) {
                                        pendingFinishTask.run();
                                        pendingFinishTask = null;
                                    }
                                }
                            });
                        } else if (percent >= 80) {
                            // fade the ring out over the last 20 percent
                            float alpha = (float) (1 - Math.pow(1 - (100 - percent) * 0.05F, 8));
                            // Worked values of alpha = 1 - (1 - (100 - percent) * 0.05)^8: at
                            // percent = 80 the base is 0, so alpha is 1; at percent = 90 it is
                            // about 0.996; at percent = 99 it is about 0.34. The ring stays almost
                            // opaque and drops off sharply in the last few percent. percent = 100
                            // never gets here because the branch above takes it.
                            ringImage.setAlpha(alpha);
                        }
                    }
                };

                progressAnimator.start();
            }
        });
        // The ring intro ends about 400 ms after start (50 ms delay plus 350 ms), well before the
        // 4 s timeout needs the progress animator.
        set.setDuration(350);
        set.setStartDelay(50);
        set.setInterpolator(Animations.accelerateDecelerateInterpolator);
        set.start();

        // The percent block and the cleaning text fade in one after the other, with the text
        // starting later.
        Animation percentFadeIn = AnimationHelper.createFadeIn(200, 200);
        AnimationHelper.startAnimation(percentLayout, false, percentFadeIn);

        Animation cleaningTextFadeIn = AnimationHelper.createFadeIn(200, 400);
        AnimationHelper.startAnimation(cleaningText, false, cleaningTextFadeIn);

        // Starts the icon scan last, once every intro animation has been set up.
        loadAppIcons();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, such as the charging extra read
        // at finish, see the newest launch.
        setIntent(intent);
    }

    /**
     * Asks the running progress animator to reach 100; does nothing while it does not exist.
     */
    private void updateProgress() {
        if (progressAnimator != null) {
            progressAnimator.animateTo(100);
        }
    }


    /**
     * Returns at once when there is nothing to clean; otherwise one item per memory entry goes to
     * the scan view along with the light image it animates.
     */
    private void loadAppIcons() {
        if (appMemories == null || appMemories.size() == 0) {
            return;
        }
        for (HSAppMemory appMemory : appMemories) {
            AppItem item = new AppItem(appMemory.getPackageName());
            cleanItems.add(item);
        }
        if (cleanItems.size() == 0) {
            return;
        }
        if (appIconAnimationLayout != null) {
            appIconAnimationLayout.setVisibility(View.VISIBLE);
        }
        appIconAnimationView.setData(cleanItems);
        appIconAnimationView.startScan(appIconLightImage);
    }




    @Override
    public final void applyToolbarColor() {
        // Below KitKat the status bar is left as it is and no padding is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarUtil.setTransparentStatusBar(this);
        StatusBarUtil.addTranslucentView(this);
        // Pads the content by the status bar height so it sits below the now translucent bar.
        findViewById(R.id.cleaning_content_rl).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }


    /** The page's colour, which the opening and closing colour sweeps animate. */
    public void setBgColor(int color) {
        contentLayout.setBackgroundColor(color);
    }

    /**
     * Cancels and drops the opening sweep; called before it starts and again on every progress
     * update.
     */
    final void cancelBgColorAnimator() {
        if (bgColorAnimator != null) {
            bgColorAnimator.cancel();
            bgColorAnimator = null;
        }
    }

    /**
     * Cancels each animator that exists without nulling the fields; the icon scan is told to end
     * rather than cancelled.
     */
    private void cancelAllAnimations() {
        if (finishColorAnimator != null) {
            finishColorAnimator.cancel();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (ringAnimation != null) {
            ringAnimation.cancel();
        }
        if (bgColorAnimator != null) {
            bgColorAnimator.cancel();
        }
        if (appIconAnimationView != null) {
            appIconAnimationView.setEnd(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the page only when the remote flag is true, which defaults to false;
        // otherwise the press is ignored, and in either case the clean is not cancelled here.
        if (RemoteConfig.getBoolean("Toggle", "backclick_exit_enable_in_animation", false)) {
            super.onBackPressed();
        }
    }
}
