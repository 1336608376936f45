/*
 * Shows the CPU detail screen: a collapsing header with the current CPU temperature, a checklist
 * of running apps built from CpuCoolerHelper's shared appMemories, and a cool button that passes
 * the checked apps to CpuCoolDownActivity. onCreate builds the list once, with apps that pass the
 * filter added first as checked and the rest after as unchecked. onResume shows the temperature,
 * sliding the content in over 300 ms when EXTRA_KEY_FROM_SCAN is set. It then starts a 5-second
 * loop that rereads the temperature, broadcasts it and fades the bar colors toward the new
 * temperature color, and onPause stops that loop. currentTemperatureColor carries the shown color
 * from one refresh to the next.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.BaseItem;
import com.priledor.style.picscollage.AppResources;
import com.priledor.style.picscollage.BaseActivity3;
import com.priledor.style.picscollage.CpuCoolerHelper;
import com.priledor.style.picscollage.CpuCoolerUtils;
import com.priledor.style.picscollage.CpuListHeader;
import com.priledor.style.picscollage.CpuSubItem;
import com.priledor.style.picscollage.CpuTemperatureProvider;
import com.priledor.style.picscollage.DensityUtil;
import com.priledor.style.picscollage.EaseInterpolator;
import com.priledor.style.picscollage.CommonAdapter;
import com.priledor.style.picscollage.NormalBoostState;
import com.priledor.style.picscollage.AppInfoProvider3;
import android.support.v4.content.res.ResourcesCompat;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.Analytics;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.view.FlashButton;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CpuDetailActivity extends BaseActivity3 {
    private RelativeLayout rootLayout;
    private RelativeLayout temperatureLayout;
    private Toolbar toolbar;
    TextView temperatureText;
    TextView temperatureQuantifierText;
    TextView cpuStateHintText;
    RecyclerView recyclerView;
    RelativeLayout appBarContentLayout;
    /**
     * Holds the single header item; CommonAdapter is built over this list, so the header is its
     * only top-level entry.
     */
    private List<BaseItem> appItems = new ArrayList<>();
    /**
     * Expandable header whose sub-items are the app rows; the cool button's click handler reads
     * its subItems to find the checked entries.
     */
    private CpuListHeader appAdapter;

    CommonAdapter flexibleAdapter;
    private AppBarLayout appBarLayout;

    private View snowImageView;
    FlashButton optimizeButton;

    /**
     * Start color for the next refresh fade; set in onResume and replaced with the new color when
     * each refresh fade ends, so successive fades chain from the color already shown.
     */
    private int currentTemperatureColor;

    /**
     * Drives the 5-second temperature refresh loop; onPause clears every pending callback on it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_cpu_detail);

        appBarLayout = (AppBarLayout) findViewById(AppResources.IdRes.app_bar);
        rootLayout = (RelativeLayout) findViewById(AppResources.IdRes.root_layout);
        appBarContentLayout = (RelativeLayout) findViewById(AppResources.IdRes.app_bar_content_layout);
        temperatureLayout = (RelativeLayout) findViewById(AppResources.IdRes.temperature_layout);
        temperatureText = (TextView) findViewById(AppResources.IdRes.tv_temperature);
        temperatureQuantifierText = (TextView) findViewById(AppResources.IdRes.tv_temperature_quantifier);
        cpuStateHintText = (TextView) findViewById(AppResources.IdRes.tv_cpu_state_hint);
        recyclerView = (RecyclerView) findViewById(AppResources.IdRes.recycle_view);
        optimizeButton = (FlashButton) findViewById(AppResources.IdRes.button_optimize);
        optimizeButton.setBackgroundResource(AppResources.DrawableRes.button_round_corner_ripple_blue);
        snowImageView = findViewById(AppResources.IdRes.cpu_detail_snow_image);

        toolbar = (Toolbar) findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(AppResources.ColorRes.white_primary));
        toolbar.setTitle(getString(AppResources.StringRes.cpucooler_appbar_title));
        Drawable navigationIcon = ResourcesCompat.getDrawable(getResources(),
                AppResources.DrawableRes.ic_arrow_back_black, null);
        // SRC_ATOP tints the arrow's opaque pixels white while keeping its shape.
        navigationIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The app bar, toolbar and status bar start in the color for the current temperature; the
        // refresh loop later animates all three together.
        int statusBarColor = CpuCoolerUtils.getTemperatureColor();
        appBarLayout.setBackgroundColor(statusBarColor);
        toolbar.setBackgroundColor(statusBarColor);
        StatusBarHelper.setStatusBarColor(this, statusBarColor);

        // While the header is expanded the cool button shows its disabled background and ignores
        // clicks; collapsing restores both.
        appAdapter = new CpuListHeader(new CpuListHeader.OnExpandListener() {
            @Override
            public void onExpandChanged(boolean expanded) {
                if (expanded) {
                    optimizeButton.setBackgroundResource(AppResources.DrawableRes.button_round_corner_ripple_blue_disabled);
                    optimizeButton.setClickable(false);
                } else {
                    optimizeButton.setBackgroundResource(AppResources.DrawableRes.button_round_corner_ripple_blue);
                    optimizeButton.setClickable(true);
                }
            }
        });
        // With no scanned app memories the header gets no sub-items but is still added to the list
        // below.
        if (!CpuCoolerHelper.getInstance().appMemories.isEmpty()) {
            List<String> selectedApp = new ArrayList<>();
            List<String> unselectedApp = new ArrayList<>();
            // The boost state supplies the package sets and the feature flag the filter reads;
            // music players are set aside only while featureEnabled is true.
            NormalBoostState state = new NormalBoostState();
            for (HSAppMemory hsAppMemory : CpuCoolerHelper.getInstance().appMemories) {
                // protected or in-use apps are listed unchecked
                boolean shouldFilter = state.boostPackages.contains(hsAppMemory.getPackageName())
                        || hsAppMemory.isRecentApp()
                        || state.protectedPackages.contains(hsAppMemory.getPackageName())
                        || hsAppMemory.isInputApp()
                        || hsAppMemory.isLauncherApp()
                        || hsAppMemory.isAlarmApp()
                        || (hsAppMemory.isMusicPlayer() && state.featureEnabled);
                if (shouldFilter) {
                    unselectedApp.add(hsAppMemory.getPackageName());
                    continue;
                }
                selectedApp.add(hsAppMemory.getPackageName());
            }

            // Checked apps are added before unchecked ones, so they appear on top in scan order;
            // any app whose ApplicationInfo lookup returns null is left out.
            for (String pkgName : selectedApp) {
                ApplicationInfo applicationInfo = AppInfoProvider3.AppInfoProviderHolder.getInstance().getApplicationInfo(pkgName);
                if (applicationInfo != null) {
                    String name = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(applicationInfo);
                    CpuSubItem subItem = new CpuSubItem(pkgName, name);
                    subItem.checked = true;
                    appAdapter.addSubItem(subItem);
                    subItem.setParent(appAdapter);
                }

            }

            // Same build as above but unchecked, so these apps stay in the list and the user can
            // still tick them before cooling.
            for (String pkgName : unselectedApp) {
                ApplicationInfo applicationInfo = AppInfoProvider3.AppInfoProviderHolder.getInstance().getApplicationInfo(pkgName);
                if (applicationInfo != null) {
                    String name = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(applicationInfo);
                    CpuSubItem subItem = new CpuSubItem(pkgName, name);
                    subItem.checked = false;
                    appAdapter.addSubItem(subItem);
                    subItem.setParent(appAdapter);
                }
            }
        }
        appItems.add(appAdapter);
        flexibleAdapter = new CommonAdapter<>(appItems);
        // Item animations are switched off and then reconfigured on with 375 ms and the ease
        // interpolator; they stay on until the first touch on the list.
        flexibleAdapter.getAnimationConfig().setEnabled(false);
        flexibleAdapter.getAnimationConfig().setDuration(375L).setEnabled(true).setInterpolator(new EaseInterpolator());
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setAdapter(flexibleAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch turns item animations off and nothing here turns them back on;
                // returning false leaves the touch for the RecyclerView to handle as usual.
                flexibleAdapter.getAnimationConfig().setEnabled(false);
                return false;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The header content fades and shrinks faster than the bar collapses: with a 600
                // px scroll range and a 168 px toolbar the divisor is 432, so an offset of -120
                // gives 1 - 216/432 = 0.5 and -240 gives 0.
                float alpha = 1.0f - Math.abs(verticalOffset) * 1.8f / (appBarLayout.getTotalScrollRange() - DensityUtil.getDimenPixels(AppResources.DimenRes.height_toolbar));
                // Past that point the formula goes negative, so it is clamped to 0 to keep alpha
                // and scale valid.
                alpha = alpha < 0 ? 0f : alpha;
                temperatureLayout.setScaleX(alpha);
                temperatureLayout.setScaleY(alpha);
                temperatureLayout.setAlpha(alpha);
                cpuStateHintText.setAlpha(alpha);
                snowImageView.setAlpha(alpha);
                // Elevation exists only from Lollipop; the toolbar gets a 4 dp shadow once the
                // offset reaches the total scroll range, meaning the bar is fully collapsed, and
                // none otherwise.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int abs = Math.abs(verticalOffset);
                    if (abs >= appBarLayout.getTotalScrollRange()) {
                        toolbar.setElevation(DensityUtil.dpToPx(4));
                    } else {
                        toolbar.setElevation(0);
                    }
                }
            }
        });

        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored click count is incremented before logging, so the first click logs
                // Times as 1; the new count is then saved.
                int clickNum = CpuCoolerUtils.getPrefs().getInt("PREF_KEY_BUTTON_CLICK_COUNT", 0) + 1;
                Analytics.logEvent("CPU_DetailPage_BtnCool_Clicked", "Times", Integer.valueOf(clickNum).toString());
                CpuCoolerUtils.getPrefs().putInt("PREF_KEY_BUTTON_CLICK_COUNT", clickNum);
                List<String> selectedPackageNames = new ArrayList<>();
                // Collects the iconUrl of every checked sub-item; that list is what the cool-down
                // screen receives as the selected app list.
                for (CpuSubItem subItem : appAdapter.subItems) {
                    if (subItem.checked) {
                        selectedPackageNames.add(subItem.iconUrl);
                    }
                }
                Intent intent = new Intent(CpuDetailActivity.this, CpuCoolDownActivity.class);
                // The cast holds because the list was created as an ArrayList; the origin extra is
                // forwarded unchanged, or as null when this screen got none.
                intent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", (ArrayList<String>) selectedPackageNames);
                intent.putExtra("EXTRA_KEY_ORIGIN", getIntent().getStringExtra("EXTRA_KEY_ORIGIN"));
                startActivity(intent);
                // No transition plays, and this screen finishes, so going back from the cool-down
                // screen does not return here; the session is then marked as cleaned.
                overridePendingTransition(AppResources.AnimRes.none, AppResources.AnimRes.none);
                finish();
                CpuContentProvider.setHasCleanedInSession(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming from the scan screen the content slides up into place over 300 ms; otherwise it
        // is shown at once. Both branches round the reading, converted to Fahrenheit when that
        // unit is set, and broadcast it.
        if (getIntent().getBooleanExtra("EXTRA_KEY_FROM_SCAN", false)) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            final int appbarHeight = getResources().getDimensionPixelSize(AppResources.DimenRes.appbar_height);
            // The content starts heightDiff pixels down, the screen height minus the app bar
            // height: on a 1920 px screen with a 480 px bar it starts 1440 px down and sits 720 px
            // down at fraction 0.5.
            final int heightDiff = dm.heightPixels - appbarHeight;
            final boolean isCelsius = SettingProvider.isCelsiusTemperatureUnit(this);
            float temperatureFloat = CpuTemperatureProvider.getInstance().getCpuTemperature();
            // Math.round gives the nearest whole degree, e.g. 36.6 becomes 37 and 36.4 becomes 36.
            final Integer temperatureInteger = Math.round(isCelsius ? temperatureFloat : CpuCoolerHelper.celsiusToFahrenheit(temperatureFloat));

            currentTemperatureColor = CpuCoolerUtils.getTemperatureColor();

            Intent notificationIntent = new Intent("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
            notificationIntent.putExtra("EXTRA_CPU_TEMPERATURE", temperatureInteger);
            // Setting the package limits delivery of the broadcast to receivers in this app.
            notificationIntent.setPackage(AppContext.getContext().getPackageName());
            sendBroadcast(notificationIntent);

            // The animator runs between two colors, but its update listener reads only the
            // animated fraction to place the sliding views.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(AppResources.ColorRes.primary_red), currentTemperatureColor);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Integer division buckets the reading to tens: 47 gives 40 and logs the range
                    // 40-50.
                    int temperatureRange = temperatureInteger / 10 * 10;
                    Analytics.logEvent("CPU_DetailPage_Viewed", "Temperature", Integer.valueOf(temperatureRange).toString() + "-" + Integer.valueOf(temperatureRange + 10).toString());
                    // Set detail layout visible
                    appBarContentLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    temperatureText.setText(temperatureInteger.toString());
                    temperatureQuantifierText.setText(getString(isCelsius ?
                            AppResources.StringRes.temperature_quantifier_celsius : AppResources.StringRes.temperature_quantifier_fahrenheit));
                    cpuStateHintText.setText(CpuCoolerUtils.getStateHint(CpuDetailActivity.this));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set button layout visible
                    findViewById(AppResources.IdRes.clean_button_layout).setVisibility(View.VISIBLE);
                    // The button flash of 5 repeats plays only while the pref is unset, and the
                    // pref is set right after starting it, so later visits skip it.
                    if (!CpuCoolerUtils.getPrefs().getBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", false)) {
                        optimizeButton.setRepeatCount(5);
                        optimizeButton.startFlash();
                        CpuCoolerUtils.getPrefs().putBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", true);
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    recyclerView.setTranslationY(heightDiff * (1 - value));
                    appBarContentLayout.setTranslationY(heightDiff * (1 - value));
                }
            });
            animator.setDuration(300).start();
        } else {
            final boolean isCelsius = SettingProvider.isCelsiusTemperatureUnit(this);
            float temperatureFloat = CpuTemperatureProvider.getInstance().getCpuTemperature();
            Integer temperatureInteger = Math.round(isCelsius ? temperatureFloat : CpuCoolerHelper.celsiusToFahrenheit(temperatureFloat));

            Intent notificationIntent = new Intent("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
            notificationIntent.putExtra("EXTRA_CPU_TEMPERATURE", temperatureInteger);
            notificationIntent.setPackage(AppContext.getContext().getPackageName());
            sendBroadcast(notificationIntent);

            // Set detail layout visible
            appBarContentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            temperatureText.setText(temperatureInteger.toString());
            temperatureQuantifierText.setText(getString(isCelsius ?
                    AppResources.StringRes.temperature_quantifier_celsius : AppResources.StringRes.temperature_quantifier_fahrenheit));
            cpuStateHintText.setText(CpuCoolerUtils.getStateHint(CpuDetailActivity.this));

            // Recorded as the start color for the first refresh fade.
            currentTemperatureColor = CpuCoolerUtils.getTemperatureColor();
            // Set button layout visible
            findViewById(AppResources.IdRes.clean_button_layout).setVisibility(View.VISIBLE);
        }

        // Every 5 seconds the temperature is reread and broadcast again, and the bar colors fade
        // toward the color for the new reading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final boolean isCelsius = SettingProvider.isCelsiusTemperatureUnit(CpuDetailActivity.this);
                float temperatureFloat = CpuTemperatureProvider.getInstance().getCpuTemperature();
                final Integer temperatureInteger = Math.round(isCelsius ? temperatureFloat : CpuCoolerHelper.celsiusToFahrenheit(temperatureFloat));
                final int newColor = CpuCoolerUtils.getTemperatureColor();
                Intent notificationIntent = new Intent("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
                notificationIntent.putExtra("EXTRA_CPU_TEMPERATURE", temperatureInteger);
                notificationIntent.setPackage(AppContext.getContext().getPackageName());
                sendBroadcast(notificationIntent);
                // Fades app bar, toolbar and status bar from the last shown color to the new one;
                // the text and currentTemperatureColor update only when the fade ends.
                ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), currentTemperatureColor, newColor);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        temperatureText.setText(temperatureInteger.toString());
                        cpuStateHintText.setText(CpuCoolerUtils.getStateHint(CpuDetailActivity.this));
                        currentTemperatureColor = newColor;
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (Integer) animation.getAnimatedValue();
                        appBarLayout.setBackgroundColor(color);
                        toolbar.setBackgroundColor(color);
                        StatusBarHelper.setStatusBarColor(CpuDetailActivity.this, color);
                    }
                });
                animator.setDuration(300).start();
                // Reposts itself, so the refresh repeats every 5 seconds; since onResume posts one
                // runnable and onPause clears all, one loop runs per resumed period.
                handler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every callback and message on the handler, ending the refresh loop;
        // a fade already started still runs to its end.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the moment this screen stops as the last scan time.
        CpuContentProvider.setLastScanTime(System.currentTimeMillis());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's up arrow closes this screen and the event is consumed.
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
