/*
 * Shows the battery saver detail screen: a colored header with the estimated remaining time, and a
 * two-group list of running apps. The list is split into normal and protected groups from the
 * shared usage list, and the optimize button's label sums the minutes the checked apps would save.
 * onCreate wires the views, builds the adapter through createItems (which also fills the two
 * header fields that later methods read) and sets the starting color from the app count. onResume
 * either plays a slide-in and color fade or shows everything at once, and in both cases attaches
 * the adapter. Pressing optimize collects the checked apps, animates the page away and starts
 * BatterySaverActivity for a result; a result code of 1 clears the shared usage list, broadcasts a
 * done action and opens the promote page.
 */
package com.bridazo.test.module.batterysaver;

import android.support.v4.content.ContextCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppUsageInfo;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.AppResources3.DimenRes;
import com.priledor.style.picscollage.AppResources3.DrawableRes;
import com.priledor.style.picscollage.AppResources3.StringRes;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.BatteryInfo;
import com.priledor.style.picscollage.BatterySaverAppItem;
import com.priledor.style.picscollage.BatterySaverHeadItem;
import com.priledor.style.picscollage.BaseItem;
import com.priledor.style.picscollage.CommonAdapter;
import com.priledor.style.picscollage.DensityUtil;
import com.priledor.style.picscollage.EaseInterpolator;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.ProgressColors;
import com.priledor.style.picscollage.SafeAppRegistry;
import com.priledor.style.picscollage.ScanExclusions;
import com.priledor.style.picscollage.SettingsStore;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.ThemeColors;
import com.bridazo.test.view.FlashButton;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BatterySaverDetailActivity extends BaseActivity2 {

    private ViewGroup rootLayout;


    /**
     * Read by the offset listener, the color runnable and the optimize animation, so it must be
     * assigned in onCreate before any of them run.
     */
    AppBarLayout appBarLayout;
    private RelativeLayout appBarContentLayout;
    RelativeLayout saveTimeLayout;
    private RelativeLayout estimateRemainingTimeLayout;
    private TextView estimateText;
    private RelativeLayout batteryUsageLayout;
    private View batteryImage;


    RecyclerView recyclerView;
    private FlashButton optimizeButton;
    private Toolbar toolbar;

    BatterySaverHeadItem normalAppsHeader;
    BatterySaverHeadItem protectedAppsHeader;
    private CommonAdapter adapter;

    /**
     * Kept as a field so onPause can cancel a reveal that is still running.
     */
    private AnimatorSet showAnimatorSet;

    /**
     * Kept as a field so onPause can cancel a color fade that is still running.
     */
    private ObjectAnimator colorAnimator;

    /**
     * Number of checked apps in both groups. It is recomputed on each optimize click and passed to
     * the next screen as the totalCleanCount extra.
     */
    int totalCleanCount;

    private Handler handler = new Handler();

    /**
     * Fades the header content in over 100 ms while blending the background from
     * battery_background to the color for the current app level. The level is the combined item
     * count of both groups, so both headers must already exist when this runs.
     */
    private Runnable colorChangeRunnable = new Runnable() {
        @Override
        public final void run() {
            colorAnimator = ObjectAnimator.ofFloat(appBarContentLayout, "alpha", 0f, 1f);
            colorAnimator.setDuration(100).setInterpolator(new LinearInterpolator());
            // getColor(int) on Resources is the pre-API-23 form; the theme-aware variant needs API
            // 23.
            final int startColor = getResources().getColor(AppResources3.ColorRes.battery_background);
            final int endColor = ProgressColors.colorForLevel(normalAppsHeader.getItemCount() + protectedAppsHeader.getItemCount());
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int startRed = Color.red(startColor);
                int startGreen = Color.green(startColor);
                int startBlue = Color.blue(startColor);
                int endRed = Color.red(endColor);
                int endGreen = Color.green(endColor);
                int endBlue = Color.blue(endColor);

                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The alpha animation's own 0-to-1 value doubles as the blend fraction for
                    // each channel. For example, with startRed 0, endRed 200 and a value of 0.5,
                    // newRed is 0 + (int)(200 * 0.5) = 100.
                    int newRed = startRed + (int) ((endRed - startRed) * (Float) valueAnimator.getAnimatedValue());
                    int newGreen = startGreen + (int) ((endGreen - startGreen) * (Float) valueAnimator.getAnimatedValue());
                    int newBlue = startBlue + (int) ((endBlue - startBlue) * (Float) valueAnimator.getAnimatedValue());
                    rootLayout.setBackgroundColor(Color.rgb(newRed, newGreen, newBlue));
                    appBarLayout.setBackgroundColor(Color.rgb(newRed, newGreen, newBlue));
                    toolbar.setBackgroundColor(Color.rgb(newRed, newGreen, newBlue));
                    StatusBarHelper.setStatusBarColor(BatterySaverDetailActivity.this, Color.rgb(newRed, newGreen, newBlue));
                }
            });

            colorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    // After the fade, only the root turns white; the app bar, toolbar and status
                    // bar keep the final blended color.
                    rootLayout.setBackgroundColor(Color.WHITE);
                }
            });
            colorAnimator.start();

        }
    };

    /**
     * Slides the header content and the list up together, each starting from the list's height
     * below its place, over 300 ms. The start offset uses recyclerView.getHeight(), so this must
     * run after layout, which is why onResume posts it to the app bar.
     */
    private Runnable showContentRunnable = new Runnable() {
        @Override
        public final void run() {
            // 沿着y轴位移出现
            appBarContentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(appBarContentLayout, "translationY", recyclerView.getHeight(), 0);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(recyclerView, "translationY", recyclerView.getHeight(), 0);
            objectAnimator2.addListener(new AnimatorListenerAdapter() {
                // Tracks a cancel so that the end callback, which still fires after cancel, skips
                // attaching the adapter. onPause cancels the set, and the following onResume then
                // attaches the adapter itself.
                private boolean cancelled = false;

                @Override
                public final void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        return;
                    }

                    // Attaching the adapter only after the slide finishes means the item entry
                    // animations play on a list that is already in place.
                    recyclerView.setAdapter(adapter);
                    optimizeButton.setVisibility(View.VISIBLE);
                    // The usage block is shown only when more than nine apps are listed, matching
                    // the nine-app threshold in onCreate and onResume.
                    if (SafeAppRegistry.getInstance().getUsageInfos().size() > 9) {
                        // Starts offset by the layout's width, not its height, and becomes visible
                        // on the first frame so it is not drawn at its final spot beforehand.
                        ObjectAnimator batteryUsageLayoutAnimator = ObjectAnimator.ofFloat(batteryUsageLayout, "translationY", batteryUsageLayout.getWidth(), 0);
                        batteryUsageLayoutAnimator.setDuration(200);
                        batteryUsageLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                batteryUsageLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        batteryUsageLayoutAnimator.start();
                    }
                }
            });
            // 两个动画一起作用
            showAnimatorSet = new AnimatorSet();
            showAnimatorSet.playTogether(objectAnimator1, objectAnimator2);
            showAnimatorSet.setDuration(300);
            showAnimatorSet.start();
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.activity_battery_saver_detail);
        PromoteHelper.preloadAdFromIntent("BatterySaver", getIntent());
        // Removes the window background drawable, so the background seen behind the content is the
        // color set on the root layout below.
        getWindow().setBackgroundDrawable(null);

        toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources3.ColorRes.white_primary));
        toolbar.setTitle(getString(StringRes.battery_title));
        setSupportActionBar(toolbar);

        rootLayout = (ViewGroup) findViewById(AppResources3.ViewIds.batter_detail_layout);
        appBarLayout = (AppBarLayout) findViewById(AppResources3.ViewIds.battery_app_bar);
        appBarContentLayout = (RelativeLayout) findViewById(AppResources3.ViewIds.app_bar_content_layout);
        saveTimeLayout = (RelativeLayout) findViewById(AppResources3.ViewIds.save_time_layout);
        estimateRemainingTimeLayout = (RelativeLayout) findViewById(AppResources3.ViewIds.estimate_remaining_time);
        estimateText = (TextView) findViewById(AppResources3.ViewIds.estimate);
        batteryUsageLayout = (RelativeLayout) findViewById(AppResources3.ViewIds.battery_usage_layout);
        batteryImage = (View) findViewById(AppResources3.ViewIds.battery_detail_battery_image);
        // Stays hidden until one of the branches below, or a reveal path, makes it visible.
        batteryUsageLayout.setVisibility(View.INVISIBLE);

        // With nine or fewer apps, the usage block is never shown here. The time, estimate and
        // battery image then move down by half the warning message height to fill the space. With
        // more apps and no intro animation, the block is shown at once; with the animation,
        // showContentRunnable slides it in.
        if ((SafeAppRegistry.getInstance().getUsageInfos() != null && SafeAppRegistry.getInstance().getUsageInfos().size() <= 9)) {
            int MoveHeight = getResources().getDimensionPixelSize(DimenRes.all_new_animations_detail_warning_message_height) / 2;
            saveTimeLayout.setTranslationY(MoveHeight);
            estimateRemainingTimeLayout.setTranslationY(MoveHeight);
            batteryImage.setTranslationY(MoveHeight);
        } else if (!getIntent().getBooleanExtra("need_animation", false)) {
            batteryUsageLayout.setVisibility(View.VISIBLE);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public final void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
                // Fades and shrinks the header details 1.8 times faster than the scroll, against
                // the range minus 100 px. For example, with a range of 500 and an offset of -200,
                // alpha = 1 - 200 * 1.8 / 400 = 0.1; at -250 the result goes below zero and is
                // clamped to 0, so the details are gone before the bar fully collapses.
                float alpha = (1f - Math.abs(verticalOffset) * 1.8f / (appBarLayout.getTotalScrollRange() - 100));
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha >= 0) {
                    saveTimeLayout.setScaleX(alpha);
                    saveTimeLayout.setScaleY(alpha);
                    saveTimeLayout.setAlpha(alpha);
                    estimateRemainingTimeLayout.setAlpha(alpha);
                    batteryUsageLayout.setAlpha(alpha);
                    batteryImage.setAlpha(alpha);
                }

                // View elevation exists from API 21. The toolbar gets a 4 dp shadow only once the
                // bar is fully collapsed, and loses it as soon as it expands again.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        toolbar.setElevation(DensityUtil.dpToPx(4));
                    } else {
                        toolbar.setElevation(0);
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(AppResources3.ViewIds.recycler_view);
        optimizeButton = (FlashButton) findViewById(AppResources3.ViewIds.optimized_button);
        // The button flashes five times on the first visit only. The preference flag is written
        // right after, so later visits skip the flash.
        if (!SettingsStore.createWithName(this, "optimizer_battery_saver").getBooleanOrFalse("PREF_KEY_FIRST_COME_IN_BATTERY_DETAIL")) {
            optimizeButton.setRepeatCount(5);
            optimizeButton.startFlash();
            SettingsStore.createWithName(this, "optimizer_battery_saver").commitBoolean("PREF_KEY_FIRST_COME_IN_BATTERY_DETAIL", true);
        }

        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The count is reset first, so repeated clicks never add to an earlier total.
                totalCleanCount = 0;
                for (BatterySaverAppItem appItem : normalAppsHeader.allItems) {
                    if (appItem.checked) {
                        totalCleanCount++;
                    }
                }
                for (BatterySaverAppItem appItem : protectedAppsHeader.allItems) {
                    if (appItem.checked) {
                        totalCleanCount++;
                    }
                }
                // The list slides up 100 px over 300 ms, and the next screen is launched only when
                // this slide ends.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(recyclerView, "translationY", 0, -100);
                translationY.setDuration(300);
                // 0 cleans by package names, 1 cleans by app memory
                final int cleanType;
                // Per the comment above, 1 selects cleaning by app memory, so the memory branch of
                // the switch below runs.
                cleanType = 1;
                translationY.addListener(new AnimatorListenerAdapter() {
                    // Summed checked-app minutes sent to the next screen as commonCleanSaveTime.
                    private int cleanSaveTime = 0;

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Restores positions and alpha before leaving, so the page is laid out
                        // normally if the user comes back to it.
                        recyclerView.setTranslationY(0);
                        saveTimeLayout.setTranslationY(0);
                        appBarLayout.setAlpha(1.0f);

                        Intent battery = new Intent(BatterySaverDetailActivity.this, BatterySaverActivity.class);
                        battery.putExtra("cleanType", cleanType);
                        battery.putExtra("totalCleanCount", totalCleanCount);
                        switch (cleanType) {
                            case 0:
                                final List<String> cleanAppList = new ArrayList<>();
                                final List<Integer> cleanSaveTimes = new ArrayList<>();
                                for (BatterySaverAppItem appListItem : normalAppsHeader.allItems) {
                                    if (appListItem.checked) {
                                        cleanAppList.add(appListItem.appUsage.getPackageName());
                                        cleanSaveTimes.add(appListItem.appUsage.estimateRunMinutes());
                                    }
                                }
                                for (BatterySaverAppItem appListItem : protectedAppsHeader.allItems) {
                                    if (appListItem.checked) {
                                        cleanAppList.add(appListItem.appUsage.getPackageName());
                                        cleanSaveTimes.add(appListItem.appUsage.estimateRunMinutes());
                                    }
                                }
                                if (cleanAppList.isEmpty()) {
                                    PromoteHelper.startPromotePage(BatterySaverDetailActivity.this, "BatterySaver", getString(StringRes.battery_title), getString(StringRes.optimized), "");
                                    return;
                                }
                                BatterySaverActivity.setCleanSaveTimes(cleanSaveTimes);
                                BatterySaverActivity.setCleanPackageNames(cleanAppList);
                                startActivityForResult(battery, 1);
                                break;
                            case 1:
                                final List<HSAppMemory> cleanMemoryList = new ArrayList<>();
                                // Reset before summing, so a second run of this listener never
                                // carries over an earlier total.
                                cleanSaveTime = 0;
                                // Builds one HSAppMemory per checked package in both groups and
                                // adds up their estimated minutes. For example, two checked apps
                                // estimated at 30 and 45 minutes give a cleanSaveTime of 75.
                                for (BatterySaverAppItem appListItem : normalAppsHeader.allItems) {
                                    if (appListItem.checked) {
                                        HSAppMemory mem = new HSAppMemory(appListItem.appUsage.getPackageName());
                                        cleanSaveTime += appListItem.appUsage.estimateRunMinutes();
                                        cleanMemoryList.add(mem);
                                    }
                                }
                                for (BatterySaverAppItem appListItem : protectedAppsHeader.allItems) {
                                    if (appListItem.checked) {
                                        HSAppMemory mem = new HSAppMemory(appListItem.appUsage.getPackageName());
                                        cleanSaveTime += appListItem.appUsage.estimateRunMinutes();
                                        cleanMemoryList.add(mem);
                                    }
                                }
                                // With nothing checked, the promote page opens with an empty time
                                // text and BatterySaverActivity is not started.
                                if (cleanMemoryList.isEmpty()) {
                                    PromoteHelper.startPromotePage(BatterySaverDetailActivity.this, "BatterySaver", getString(StringRes.battery_title), getString(StringRes.optimized), "");
                                    return;
                                }
                                // The list goes through a static setter rather than the intent;
                                // only the counts and minutes travel as extras. Request code 1
                                // pairs with onActivityResult.
                                BatterySaverActivity.setCleanMemoryList(cleanMemoryList);
                                battery.putExtra("commonCleanSaveTime", cleanSaveTime);
                                startActivityForResult(battery, 1);
                                break;
                            default:
                                break;
                        }
                    }
                });

                translationY.start();
                // Runs alongside the list slide but finishes sooner, at 200 ms: the app bar fades
                // out while the save-time block shifts up 100 px.
                ObjectAnimator headTranslationY = ObjectAnimator.ofFloat(appBarLayout, "alpha", 1f, 0f);
                ObjectAnimator contentTranslationY = ObjectAnimator.ofFloat(saveTimeLayout, "translationY", 0, -100);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(200);
                animatorSet.playTogether(headTranslationY, contentTranslationY);
                animatorSet.start();
                // Logs each click with its 1-based ordinal and stores the new count. Once the
                // stored count reaches 100, neither the event nor the counter is updated again.
                int count = SettingsStore.createWithName(BatterySaverDetailActivity.this, "optimizer_battery_saver").getIntOrDefault("OPTIMIZE_BUTTON_CLICK", 0);
                if (count < 100) {
                    EventLogger.logEvent("Battery_DetailPage_BtnOptimize_Clicked", "Times", String.valueOf(count + 1));
                    SettingsStore.createWithName(BatterySaverDetailActivity.this, "optimizer_battery_saver").commitInt("OPTIMIZE_BUTTON_CLICK", count + 1);
                }
            }
        });

        final TextView hour = (TextView) findViewById(AppResources3.ViewIds.battery_save_hour);
        final TextView hourUnit = (TextView) findViewById(AppResources3.ViewIds.battery_save_hour_unit);
        final TextView minute = (TextView) findViewById(AppResources3.ViewIds.battery_save_minute);
        final TextView minuteUnit = (TextView) findViewById(AppResources3.ViewIds.battery_save_minute_unit);
        // Each part of the remaining time is hidden together with its unit when it is zero. For
        // example, 0 hours and 45 minutes leaves only "45" and its minute unit visible.
        if (BatteryInfo.SingletonHolder.getInstance().getRemainingHours() > 0L) {
            hour.setText(String.valueOf(BatteryInfo.SingletonHolder.getInstance().getRemainingHours()));
        } else {
            hour.setVisibility(View.GONE);
            hourUnit.setVisibility(View.GONE);
        }
        if (BatteryInfo.SingletonHolder.getInstance().getRemainingMinutes() > 0L) {
            minute.setText(String.valueOf(BatteryInfo.SingletonHolder.getInstance().getRemainingMinutes()));
        } else {
            minute.setVisibility(View.GONE);
            minuteUnit.setVisibility(View.GONE);
        }

        // createItems must run before updateOptimizeButton below, because it assigns
        // normalAppsHeader and protectedAppsHeader. The adapter is not attached here; onResume or
        // the end of the reveal attaches it.
        adapter = new CommonAdapter<>(createItems());
        adapter.getAnimationConfig().setDuration(375).setEnabled(true).setInterpolator(new EaseInterpolator());
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the list collapses every expanded group. Returning false leaves the
                // event to the RecyclerView, so scrolling still works.
                adapter.collapseAll(false);
                return false;
            }
        });

        updateOptimizeButton();

        // The starting color comes from the number of listed apps, with 0 used when there is no
        // usage list.
        int color = ProgressColors.colorForLevel(SafeAppRegistry.getInstance().getUsageInfos() != null ? SafeAppRegistry.getInstance().getUsageInfos().size() : 0);
        rootLayout.setBackgroundColor(color);
        appBarLayout.setBackgroundColor(color);
        toolbar.setBackgroundColor(color);
        StatusBarHelper.setStatusBarColor(this, color);
    }

    /**
     * Splits the shared usage list into the two groups. Apps in the system exclusions are always
     * protected. Otherwise an app is protected only if it is not in the user exclusions and it is
     * recent, in the google exclusions, an input method, a launcher, an alarm, a music player
     * while music is excluded, or a system app with no launch entry; every other app is normal.
     * For example, a recent app in the user exclusions goes to the normal group.
     */
    private List<BaseItem> createItems() {
        if (SafeAppRegistry.getInstance().getUsageInfos() == null) {
            // A missing usage list closes the screen; the headers then stay unset, which
            // updateOptimizeButton guards against with the same null check.
            finish();
            return null;
        }
        List<BaseItem> allItems = new ArrayList<>();
        // The normal group is built with the true flag and the protected group with false, and
        // items are created with the matching type, 1 or 2.
        normalAppsHeader = new BatterySaverHeadItem(this, 1, true);
        protectedAppsHeader = new BatterySaverHeadItem(this, 2, false);
        ScanExclusions exclusions = new ScanExclusions();
        for (HSAppUsageInfo appUsage : SafeAppRegistry.getInstance().getUsageInfos()) {
            if (exclusions.systemExclusions.contains(appUsage.getPackageName()) || (!exclusions.userExclusions.contains(appUsage.getPackageName()) && (appUsage.isRecentApp() || exclusions.googleExclusions.contains(appUsage.getPackageName()) || appUsage.isInputApp() || appUsage.isLauncherApp() || appUsage.isAlarmApp() || (appUsage.isMusicPlayer() && exclusions.musicExcluded) || (appUsage.isSysApp() && !appUsage.isLaunchable())))) {
                BatterySaverAppItem appItem = new BatterySaverAppItem(this, 2, appUsage);
                protectedAppsHeader.addItem(appItem);
                appItem.setParent(protectedAppsHeader);
            } else {
                BatterySaverAppItem appItem = new BatterySaverAppItem(this, 1, appUsage);
                normalAppsHeader.addItem(appItem);
                appItem.setParent(normalAppsHeader);
            }
        }
        // Only non-empty groups are added, normal group first, so an empty group shows no header.
        if (normalAppsHeader.getItemCount() > 0) {
            allItems.add(normalAppsHeader);
        }
        if (protectedAppsHeader.getItemCount() > 0) {
            allItems.add(protectedAppsHeader);
        }
        return allItems;
    }

    /**
     * Sums the estimated minutes of checked apps in both groups and sets the button's label,
     * background and clickability from that total.
     */
    public final void updateOptimizeButton() {
        if (SafeAppRegistry.getInstance().getUsageInfos() == null) {
            return;
        }
        int totalTimesMin = 0;
        boolean isCheckedSomeApp = false;
        for (BatterySaverAppItem appItem : normalAppsHeader.allItems) {
            if (appItem.checked) {
                isCheckedSomeApp = true;
                totalTimesMin += appItem.appUsage.estimateRunMinutes();
            }
        }
        for (BatterySaverAppItem appItem : protectedAppsHeader.allItems) {
            if (appItem.checked) {
                isCheckedSomeApp = true;
                totalTimesMin += appItem.appUsage.estimateRunMinutes();
            }
        }

        if (isCheckedSomeApp) {
            // Chooses a label by the total. For example, 45 minutes gives the minutes-only label,
            // 120 gives the hours-only label with 2, and 135 gives the hours-and-minutes label
            // with 2 and 15. If the checked apps total 0 minutes, the minutes label shows 0.
            int hours = totalTimesMin / 60;
            int minutes = totalTimesMin % 60;
            if (hours == 0) {
                // Locale.ENGLISH keeps the formatted numbers in ASCII digits whatever the device
                // locale is.
                optimizeButton.setText(String.format(Locale.ENGLISH, getString(StringRes.battery_save_time_minutes), minutes));
            } else if (minutes == 0) {
                optimizeButton.setText(String.format(Locale.ENGLISH, getString(StringRes.battery_save_time_hour), hours));
            } else {
                optimizeButton.setText(String.format(Locale.ENGLISH, getString(StringRes.battery_save_time_hour_minutes), hours, minutes));
            }
            optimizeButton.setBackgroundResource(DrawableRes.selector_or_ripple_bottom_button_background);
            optimizeButton.setClickable(true);
        } else {
            optimizeButton.setText(getString(StringRes.battery_save_time_disable_text));
            optimizeButton.setBackgroundResource(DrawableRes.button_round_corner_ripple_blue_disabled);
            optimizeButton.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The intro plays only while the need_animation extra is true. onPause clears it, so a
        // return to this screen takes the static path below.
        if (getIntent().getBooleanExtra("need_animation", false) && SafeAppRegistry.getInstance().getUsageInfos() != null) {
            appBarContentLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            optimizeButton.setVisibility(View.INVISIBLE);
            // Posting to the app bar runs the reveal after the pending layout pass, when
            // getHeight() is known. The color fade follows 250 ms later, partway through the 300
            // ms slide.
            appBarLayout.post(showContentRunnable);
            appBarLayout.postDelayed(colorChangeRunnable, 250);
        } else {
            // Undoes any leftover slide or fade and attaches the adapter directly, so the list
            // appears without waiting for an animation.
            appBarContentLayout.setTranslationY(0);
            appBarContentLayout.setAlpha(1f);
            appBarContentLayout.setVisibility(View.VISIBLE);
            recyclerView.setTranslationY(0);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
            optimizeButton.setVisibility(View.VISIBLE);
            if (SafeAppRegistry.getInstance().getUsageInfos() != null && SafeAppRegistry.getInstance().getUsageInfos().size() > 9) {
                batteryUsageLayout.setTranslationY(0);
                batteryUsageLayout.setVisibility(View.VISIBLE);
            }
        }
        EventLogger.logEvent("Battery_DetailPage_Viewed");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending reveal and color runnables are removed, and running animators are cancelled, so
        // none of them touch views while the activity is paused.
        appBarLayout.removeCallbacks(showContentRunnable);
        appBarLayout.removeCallbacks(colorChangeRunnable);
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            showAnimatorSet.cancel();
        }
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        // Clears the flag on the activity's own intent, so the intro runs at most once per launch.
        getIntent().putExtra("need_animation", false);
        BatterySaverContentProvider.setDetailDisappearTime(System.currentTimeMillis());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled; any other result leaves the page as it is.
        if (resultCode == 1) {
            int cleanSaveTime = data.getIntExtra("totalCleanSaveTime", 0);
            findViewById(AppResources3.ViewIds.clean_done_layout).setVisibility(View.VISIBLE);
            String realCleanTime = "";
            // Builds a short duration text from the saved minutes. For example, 75 gives "1h 15m",
            // 60 gives "1h", 15 gives " 15m" with a leading space, and 0 gives an empty string.
            int hour = cleanSaveTime / 60;
            int minute;
            if (hour > 0) {
                realCleanTime = realCleanTime + hour + "h";
            }
            minute = cleanSaveTime % 60;
            if (minute > 0) {
                realCleanTime = realCleanTime + " " + minute + "m";
            }
            BatterySaverContentProvider.setRealCleanTime(realCleanTime);
            rootLayout.setBackgroundColor(ThemeColors.getPrimaryColor());
            toolbar.setVisibility(View.GONE);
            optimizeButton.setVisibility(View.GONE);

            String toDoneTime;
            // Picks the done message by the same split: hours and minutes, hours only, or minutes
            // only. When hour is 0, the minutes message is used even if minute is also 0.
            if (hour > 0) {
                if (minute > 0) {
                    toDoneTime = getString(AppResources3.StringRes.battery_save_time_hour_minutes_to_done, hour, minute);
                } else {
                    toDoneTime = getString(AppResources3.StringRes.battery_save_time_hour_to_done, hour);
                }
            } else {
                toDoneTime = getString(AppResources3.StringRes.battery_save_time_to_done, minute);
            }
            // Empties the shared usage list, so any screen that reads it next sees no apps.
            SafeAppRegistry.getInstance().usageInfos = Collections.<HSAppUsageInfo>emptyList();
            Intent doneIntent = new Intent("notification_toggle.ACTION_BATTERY_SAVE_DONE");
            // setPackage limits delivery of the done broadcast to receivers in this app.
            doneIntent.setPackage(getPackageName());
            sendBroadcast(doneIntent);

            PromoteHelper.startPromotePage(this, "BatterySaver", getString(StringRes.battery_title), getString(StringRes.optimized), toDoneTime);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow logs the disappear event and closes the screen; any other item is
        // handled by the superclass.
        if (item.getItemId() == android.R.id.home) {
            EventLogger.logEvent("Battery_DetailPage_Disappear", "DisappearWay", "Softback");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
