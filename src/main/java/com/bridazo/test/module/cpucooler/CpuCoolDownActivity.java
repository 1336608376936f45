/*
 * Runs a CPU cool-down screen for the process names passed in the launching intent: it asks
 * MemoryCleaner to clean them while a timed animation plays, with a spinning fan, a progress sweep
 * in CpuCleanView and two falling flakes. As the clean view reports progress, the root and clean
 * view backgrounds step through ColorPalette colors. When the clean view reports finished, the fan
 * fades and an app-count panel slides in. Shortly after, the completion step records session
 * state, shows a promote page with a temperature summary, broadcasts a done intent and finishes.
 * Completion is gated by started, which onStart and onStop toggle; if completion arrives while
 * stopped, completePending defers it to the next onStart.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.ColorPalette;
import com.priledor.style.picscollage.CpuCoolerHelper;
import com.priledor.style.picscollage.CpuTemperatureProvider;
import com.priledor.style.picscollage.MemoryCleaner;
import com.priledor.style.picscollage.PromoteHelper;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import com.priledor.style.picscollage.StatusBarHelper;
import com.bridazo.test.module.cpucooler.view.CpuCleanView;
import com.bridazo.test.module.setting.SettingProvider;

import java.util.ArrayList;
import java.util.List;

public class CpuCoolDownActivity extends BaseActivity2 {
    /**
     * Indexed by progress percent in onCleanProgress; any percent outside the array's bounds falls
     * back to the last entry.
     */
    static final int[] colors = ColorPalette.colors;
    CpuCleanView cleanView;
    AppCompatImageView fanImage, fanOutImage, bigFlakeImage, smallFlakeImage;
    View appCountView;
    private TextView appCountText;
    Handler handler = new Handler();
    /**
     * True only between onStart and onStop, so completion never launches a page or finishes while
     * the screen is stopped.
     */
    boolean started = false;
    /**
     * Set when the completion delay ends while stopped; onStart clears it and runs completion
     * once.
     */
    boolean completePending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> selectedAppList = getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST");
        // Without a non-empty list there is nothing to clean, so the activity finishes before
        // setContentView; the return keeps the view lookups and animations below from running.
        if (selectedAppList == null || selectedAppList.size() == 0) {
            finish();
            return;
        }

        setContentView(AppResources3.LayoutRes.activity_cpu_cooldown);
        getWindow().setBackgroundDrawable(null);
        cleanView = (CpuCleanView) findViewById(AppResources3.ViewIds.cpu_clean_view);
        appCountView = findViewById(AppResources3.ViewIds.app_count_clean);
        fanImage = (AppCompatImageView) findViewById(AppResources3.ViewIds.cpu_clean_fan);
        fanOutImage = (AppCompatImageView) findViewById(AppResources3.ViewIds.cpu_clean_fan_out);
        bigFlakeImage = (AppCompatImageView) findViewById(AppResources3.ViewIds.cpu_clean_big_flake);
        smallFlakeImage = (AppCompatImageView) findViewById(AppResources3.ViewIds.cpu_clean_small_flake);
        appCountText = (TextView) findViewById(AppResources3.ViewIds.cpu_app_count);

        Toolbar mToolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(AppResources3.ColorRes.white_100_transparent));
        mToolbar.setTitle(getString(AppResources3.StringRes.cpucooler_appbar_title));
        mToolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back);

        setSupportActionBar(mToolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cleanView.setAnimatorFinishedListener(new CpuCleanView.CleanListener() {
            @Override
            public final void onCleanProgress(float fraction) {
                // Maps progress to a palette index, e.g. fraction 0.375 gives 37 and fraction 1.0
                // gives 100, which uses the last color whenever the palette has 100 or fewer
                // entries; negative fractions also use the last color.
                int curColorIndex = (int) (fraction * 100);
                if (curColorIndex >= colors.length || curColorIndex < 0) {
                    findViewById(AppResources3.ViewIds.root_view).setBackgroundColor(colors[colors.length - 1]);
                    cleanView.setBackgroundColor(colors[colors.length - 1]);
                } else {
                    findViewById(AppResources3.ViewIds.root_view).setBackgroundColor(colors[curColorIndex]);
                    cleanView.setBackgroundColor(colors[curColorIndex]);
                }
            }

            @Override
            public final void onCleanFinished() {

                // The fan, outer ring and label fade over 300 ms; the count panel is shown 150 ms
                // after the fades start.
                fanImage.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                fanOutImage.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                findViewById(AppResources3.ViewIds.cpu_cool_down_label).animate().alpha(0.0f).setDuration(300).start();

                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        appCountView.setAlpha(0.0f);
                        appCountView.setVisibility(View.VISIBLE);
                        appCountView.animate().alpha(1.0f).setInterpolator(new LinearInterpolator()).setDuration(360).start();
                        // Slides up from a third of the panel's height, using integer division,
                        // e.g. height 300 gives a 100 px start offset, while fading in over the
                        // same 360 ms.
                        ObjectAnimator transY = ObjectAnimator.ofFloat(appCountView, "translationY",
                                new float[]{appCountView.getHeight() / 3, 0});
                        transY.setDuration(360).setInterpolator(new LinearOutSlowInInterpolator());
                        transY.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Completion waits 400 ms after the slide ends so the count panel
                                // stays on screen briefly.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Completion runs only between onStart and onStop. If the
                                        // activity is stopped at this moment, the step is deferred
                                        // until the next onStart.
                                        if (started) {
                                            onCleanCompleteAction();
                                        } else {
                                            completePending = true;
                                        }
                                    }
                                }, 400);
                            }
                        });
                        transY.start();
                    }
                }, 150);
            }
        });

        // Safe to dereference because onCreate already returned when this extra was null or empty.
        int appCount = getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST").size();
        // The quantity picks the plural form, and the count is also passed as the format argument.
        String countString = getResources().getQuantityString(AppResources3.PluralRes.cpu_cool_down_app_count, appCount, String.valueOf(appCount));
        SpannableString spannableString = new SpannableString(countString);
        // Enlarges only the first N characters, where N is the number of digits, e.g. 12 enlarges
        // characters 0 and 1; this sizes the number only when the plural string begins with it.
        spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(AppResources3.DimenRes.cpu_cool_down_app_count_size)),
                0, String.valueOf(appCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        appCountText.setText(spannableString);
        // Cleaning starts immediately; its callback only records session state when the scan
        // finishes and does not drive the animation.
        cleanSelectedApps();

        // All motion starts 400 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // 1800 degrees over 3500 ms is five full turns at a constant speed of about 514
                // degrees per second.
                ObjectAnimator animator = ObjectAnimator.ofFloat(fanImage, "rotation", new float[]{0, 1800});
                animator.setDuration(3500);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();

                // Drives the clean view's progress sweep
                ValueAnimator cleanAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
                cleanAnimator.setInterpolator(new LinearInterpolator());
                // The sweep runs from 0 to 360 over 3 seconds; the two helper objects pass updates
                // and the end event on to cleanView.
                cleanAnimator.setDuration(3000);
                cleanAnimator.addUpdateListener(new CpuCleanView.CleanProgressUpdater(cleanView));
                cleanAnimator.addListener(new CpuCleanView.CleanEndListener(cleanView));
                cleanAnimator.start();

                // Both flakes fall by a fifth of the display height, e.g. 1920 px gives 384 px,
                // over 2000 ms.
                final ObjectAnimator bigYAnimator = ObjectAnimator.ofFloat(bigFlakeImage, "translationY", new float[] { 0, getWindowManager().getDefaultDisplay().getHeight() * 0.2f});
                final ObjectAnimator smallYAnimator = ObjectAnimator.ofFloat(smallFlakeImage, "translationY", new float[] { 0, getWindowManager().getDefaultDisplay().getHeight() * 0.2f});

                final ObjectAnimator bigRotationAnimator = ObjectAnimator.ofFloat(bigFlakeImage, "rotation", new float[] {0, 100});
                final ObjectAnimator smallRotationAnimator = ObjectAnimator.ofFloat(smallFlakeImage, "rotation", new float[] {0, 100});

                bigYAnimator.setDuration(2000);
                bigYAnimator.setInterpolator(new LinearInterpolator());
                // The big flake's fall sets up its own fade chain: 1000 ms in, a 100 ms hold at
                // full alpha, then 900 ms out, which adds up to the fall's 2000 ms.
                bigYAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animator) {
                        bigFlakeImage.setAlpha(0f);
                        bigFlakeImage.setVisibility(View.VISIBLE);
                        // The fade-in's start begins the big flake's rotation, and its end starts
                        // the small flake's identical sequence, so the small flake trails by about
                        // one second.
                        bigFlakeImage.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                // The hold is an alpha change from 1 to 1, so its only purpose is
                                // to delay the fade-out by 100 ms; setting a listener here
                                // replaces the fade-in listener on the view's shared
                                // ViewPropertyAnimator.
                                bigFlakeImage.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public final void onAnimationEnd(Animator animation) {
                                        // setListener(null) matters because a ViewPropertyAnimator
                                        // keeps its listener across animate() calls; without it,
                                        // the hold's end listener would run again when this fade
                                        // ends.
                                        bigFlakeImage.animate().alpha(0.0f).setDuration(900).setListener(null).start();
                                    }
                                }).start();
                                smallFlakeImage.setAlpha(0f);
                                smallFlakeImage.setVisibility(View.VISIBLE);
                                // These animators are final locals captured from the outer
                                // runnable, so they are configured only when the big flake's
                                // fade-in ends.
                                smallYAnimator.setDuration(2000);
                                smallYAnimator.setInterpolator(new LinearInterpolator());
                                smallYAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public final void onAnimationStart(Animator animation) {
                                        smallRotationAnimator.setDuration(2000);
                                        smallRotationAnimator.setInterpolator(new LinearInterpolator());
                                        smallRotationAnimator.start();
                                        smallFlakeImage.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public final void onAnimationEnd(Animator animation) {
                                                smallFlakeImage.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public final void onAnimationEnd(Animator animation) {
                                                        // As with the big flake, clearing the listener stops
                                                        // the hold's end callback from firing again after
                                                        // this fade.
                                                        smallFlakeImage.animate().alpha(0.0f).setDuration(900).setListener(null).start();
                                                    }
                                                }).start();
                                            }
                                        }).start();
                                    }
                                });
                                smallYAnimator.start();
                            }

                            @Override
                            public final void onAnimationStart(Animator animation) {
                                bigRotationAnimator.setDuration(2000);
                                bigRotationAnimator.setInterpolator(new LinearInterpolator());
                                bigRotationAnimator.start();
                            }
                        }).start();
                    }
                });
                bigYAnimator.start();
            }
        }, 400);

        // Uses the same "CpuCooler" key that onCleanCompleteAction later passes to
        // startPromotePage.
        PromoteHelper.preloadAd("CpuCooler");
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // The flag is cleared before the call, so a later onStart does not repeat completion.
        if (completePending) {
            completePending = false;
            onCleanCompleteAction();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen through finish, which still works while the
        // back key is ignored; the item is then passed to the superclass as well.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Back navigation is ignored while cooling down
    @Override
    public void onBackPressed() {
    }

    private void cleanSelectedApps() {
        List<HSAppMemory> selectedProcessList = new ArrayList<>();
        // Each selected name is wrapped as an HSAppMemory for the cleaner.
        for (String processName : getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST")) {
            selectedProcessList.add(new HSAppMemory(processName));
        }
        MemoryCleaner.InstanceHolder.getInstance().clean(selectedProcessList, new MemoryCleaner.CleanCallback() {
            @Override
            public final void onCleanFinished() {
            }

            @Override
            public final void onError(int errorCode, String message) {
            }

            @Override
            public final void onCleanProgress(int totalSize, int doneSize, HSAppMemory appMemorie) {
            }

            @Override
            public final void onScanFinished(List<HSAppMemory> list, long totalSize) {
                // Records the cleaned state as soon as the scan finishes; onCleanCompleteAction
                // writes the same three values again with a later timestamp.
                CpuContentProvider.setHasCleanedInSession(true);
                CpuContentProvider.setCleanResultValidInSession(true);
                CpuContentProvider.setLastCleanedTime(System.currentTimeMillis());
            }
        });
    }

    @Override
    public final void applyToolbarColor() {
        // Below KitKat the status bar stays as it is, and the root view gets no extra padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        StatusBarHelper.makeTranslucent(this);
        StatusBarHelper.applyTint(this);
        // Padding the root by the status bar height keeps the toolbar out from under the
        // translucent status bar.
        findViewById(AppResources3.ViewIds.root_view).setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
    }

    private void onCleanCompleteAction() {
        CpuContentProvider.setHasCleanedInSession(true);
        CpuContentProvider.setCleanResultValidInSession(true);
        CpuContentProvider.setLastCleanedTime(System.currentTimeMillis());
        boolean isCelsius = SettingProvider.isCelsiusTemperatureUnit(this);

        CpuCoolerHelper.getInstance();
        // The cool-down amount comes from generateRandomLevel; for Fahrenheit it is scaled by 1.8
        // with no offset, as a temperature difference, e.g. 10 becomes 18.
        int temperatureTemp = CpuCoolerHelper.generateRandomLevel();
        Integer temperatureCoolDown = Math.round(isCelsius ? temperatureTemp : temperatureTemp * 1.8f);
        // Builds text such as "18 <unit> <subtitle>", where the unit string follows the user's
        // temperature setting.
        String temperatureSummary = temperatureCoolDown.toString() + " "
                + (isCelsius ? getString(AppResources3.StringRes.temperature_quantifier_celsius) :
                getString(AppResources3.StringRes.temperature_quantifier_fahrenheit))
                + " " + getString(AppResources3.StringRes.cpu_result_done_subtitle);
        // The promote page receives the app bar title, the optimized label and this summary.
        PromoteHelper.startPromotePage(this, "CpuCooler",
                getString(AppResources3.StringRes.cpucooler_appbar_title),
                getString(AppResources3.StringRes.optimized),
                temperatureSummary);

        // setPackage limits the broadcast to receivers in this app; the extra carries the current
        // CPU temperature reading, not the cool-down amount.
        Intent cleanDoneIntent = new Intent("notification_toggle.ACTION_CPU_COOLER_DONE");
        cleanDoneIntent.putExtra("EXTRA_CPU_TEMPERATURE", CpuTemperatureProvider.getInstance().getCpuTemperature());
        cleanDoneIntent.setPackage(getPackageName());
        sendBroadcast(cleanDoneIntent);

        // The count is incremented once per completed run, right before the activity finishes.
        CpuContentProvider.incrementCleanCount();
        finish();
    }
}
