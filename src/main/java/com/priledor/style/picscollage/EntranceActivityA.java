/*
 * Shows the app-lock home screen: a list of installed apps other than this one, where tapping a
 * row locks or unlocks that app through AppLockProvider. onCreate builds the toolbar, the
 * RecyclerView and its empty adapter. Each onStart reloads the app list and lockedAppMap from the
 * providers and sorts with sortComparator. It then either asks for usage access or, when access is
 * present and a stored flag is still unset, runs a one-off success flow. The adapter and the
 * comparator both read lockedAppMap, so it is refilled before sorting and binding, and many
 * branches log events tagged with the INTENT_EXTRA_ENTRANCE extra.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.support.v7.app.ActionBar;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.feature.applock.disguise.DisguiseHintView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends LockCheckActivity, whose awaitingUnlock flag onStart checks before doing any work.
 */
public class EntranceActivityA extends LockCheckActivity
{
    private RecyclerView recyclerView;

    private AppListAdapter adapter;

    /**
     * Counts the onStart passes on this instance that get past the awaitingUnlock check; a new
     * instance starts again from 0.
     */
    private int homePageViewCount = 0;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(AppResources3.LayoutRes.activity_app_lock_home);
        applyToolbarColor();

        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(AppResources3.StringRes.app_lock_home_toolbar_title));

        // Replaces the default up arrow enabled above with the app's back drawable; taps on it
        // still arrive as android.R.id.home in onOptionsItemSelected.
        toolbar.setNavigationIcon(AppResources3.DrawableRes.svg_back);

        recyclerView = (RecyclerView) findViewById(AppResources3.ViewIds.app_lock_home_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The adapter starts with no apps; rows appear only once onStart has filled and sorted its
        // list.
        adapter = new AppListAdapter();
        recyclerView.setAdapter(adapter);

        // The intruder alert's button jumps here to show the intruder photos.
        if (TextUtils.equals(getIntent().getStringExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO"), "EXTRA_VALUE_INTRUDER_SELFIE"))
        {
            startActivity(new Intent(this, IntruderSelfieAlertActivity.class));
        }
    }

    /**
     * Maps a package name to its lock time: the click handler stores System.currentTimeMillis(),
     * and the comparator ranks by this value. Any key present makes its row show the locked icon.
     * The map is refilled from AppLockProvider in each onStart and edited in place by row clicks.
     */
    private Map<String, Long> lockedAppMap = new HashMap<>();

    @Override
    public void onStart()
    {
        super.onStart();

        // While the inherited awaitingUnlock flag is set, the reload, the permission flow and the
        // view counter are all skipped.
        if (awaitingUnlock)
        {
            return;
        }

        // A new list is built so that removing this package below leaves the provider's own list
        // as it was.
        List<ApplicationInfo> apps = new ArrayList<>(AppInfoProvider3.AppInfoProviderHolder.getInstance().getInstalledApps());
        // Leave this app itself out of the list
        Iterator<ApplicationInfo> iterator = apps.iterator();
        while (iterator.hasNext())
        {
            if (TextUtils.equals(iterator.next().packageName, getPackageName()))
            {
                iterator.remove();
                // Stops at the first match, so at most one entry for this package is removed.
                break;
            }
        }
        // The map is refilled before sorting because sortComparator and the later bindings both
        // read it.
        lockedAppMap.clear();
        lockedAppMap.putAll(AppLockProvider.getLockedAppMap());
        adapter.apps.clear();
        adapter.apps.addAll(apps);

        // An exception from the sort is only printed; the adapter is still notified and shows the
        // list in whatever order results.
        try
        {
            Collections.sort(adapter.apps, sortComparator);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();

        // Without usage access, the prompt appears only if at least one app is already locked;
        // with none locked nothing is asked here, and the first lock in the row click handler
        // starts the request instead.
        if (!AccessibilityUtils.isUsageAccessGranted())
        {
            if (AppLockProvider.getLockedAppCount() > 0)
            {
                AppLockProvider.monitorUsageAccessPermission();
                // The flag defaults to true, so the alert is the usual path; the jump to the
                // settings page runs only when the flag is off and the activity was opened right
                // after the guide.
                if (ConfigManager.getBoolean(true, "Application", "Modules", "AppLock", "WhetherPopAuthorizedAlert"))
                {
                    showUsageAccessAlert();
                }
                else if (getIntent() != null
                        && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", false))
                {
                    // The extra is removed so that a later onStart of this activity falls through
                    // to the alert instead of opening settings again.
                    getIntent().removeExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE");
                    AppLockProvider.setRequestUsageAccessValidity();
                    UsageAccessGuide.getInstance();
                    UsageAccessGuide.openUsageSettings(this);
                }
                else
                {
                    showUsageAccessAlert();
                }
            }
        }
        else
        {
            // Runs on every onStart that finds access granted, not only the first.
            AppLockProvider.setHaveBeenGivenUsageAccessPermission();
            SettingsStore settingsStore = SettingsStore.createWithName(this, "optimizer_app_lock_ui");
            // The success flow needs its config flag on (default true) and the
            // PREF_KEY_HAVE_ALREADY_ENABLE_APP_LOCK flag in the optimizer_app_lock_ui store still
            // false.
            if (ConfigManager.getBoolean(true, "Application", "Modules", "AppLock", "RecommendEntrance", "FirstLockSuccessfullyAlert")
                    && !settingsStore.getBoolean("PREF_KEY_HAVE_ALREADY_ENABLE_APP_LOCK", false))
            {
                // The flag is stored before the flow runs, so later onStart calls skip this whole
                // block.
                settingsStore.putBoolean("PREF_KEY_HAVE_ALREADY_ENABLE_APP_LOCK", true);
                SettingsStore.getInstance().putBoolean("UsageAccessPermissionHasGranted", true);
                AppLockManager appLockManager = AppLockManager.getInstance();
                // Cancels any alarm registered with the manager's pendingIntent; when none is set
                // nothing is cancelled.
                if (appLockManager.pendingIntent != null)
                {
                    ((AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE)).cancel(appLockManager.pendingIntent);
                }
                // This flag defaults to false; unless it is on, the success dialog in the else
                // branch is shown instead of the disguise promotion.
                if (ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "DisguiseLock", "DisguisePromoteEntrance"))
                {
                    final DisguiseHintView hintView = (DisguiseHintView) findViewById(AppResources3.ViewIds.app_lock_home_hint_disguise_view);
                    final View successTextView = findViewById(AppResources3.ViewIds.app_lock_home_hint_disguise_lock_success_text_view);
                    final View handView = findViewById(AppResources3.ViewIds.app_lock_home_hint_disguise_hand);
                    final View advantageTextView = findViewById(AppResources3.ViewIds.app_lock_home_hint_disguise_advantage_text_view);
                    final View clickArea = findViewById(AppResources3.ViewIds.app_lock_home_hint_disguise_hint_high_light_click_area);
                    // The success text and the hint view appear first; the hand, the advantage
                    // text and the click area wait for onIntroEnd.
                    successTextView.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                    DisguiseHintView.HintAnimationListener hintListener = new DisguiseHintView.HintAnimationListener()
                    {
                        @Override
                        public void onIntroEnd()
                        {
                            handView.setVisibility(View.VISIBLE);
                            advantageTextView.setVisibility(View.VISIBLE);
                            clickArea.setVisibility(View.VISIBLE);
                            clickArea.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Tapping the highlighted area hides all four hint views. It
                                    // then opens the disguise home if the feature is already
                                    // active, otherwise the first guide screen tagged with the
                                    // AppLockHome entrance.
                                    hintView.setVisibility(View.GONE);
                                    handView.setVisibility(View.GONE);
                                    advantageTextView.setVisibility(View.GONE);
                                    clickArea.setVisibility(View.GONE);
                                    if (AppLockProvider.haveActivatedDisguiseFeature())
                                    {
                                        startActivity(new Intent(EntranceActivityA.this, DisguiseHomeActivity.class));
                                    }
                                    else
                                    {
                                        startActivity(new Intent(EntranceActivityA.this, DisguiseGuideOneActivity.class).putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", "AppLockHome"));
                                    }
                                }
                            });

                            // A tap on the rest of the hint only dismisses it and opens nothing.
                            hintView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    hintView.setVisibility(View.GONE);
                                    handView.setVisibility(View.GONE);
                                    advantageTextView.setVisibility(View.GONE);
                                    clickArea.setVisibility(View.GONE);
                                }
                            });

                        }

                        @Override
                        public void onCycleEnd()
                        {
                            // This listener hides only the success text; the other hint views stay
                            // until one of the click handlers hides them.
                            successTextView.setVisibility(View.GONE);
                        }
                    };

                    // Grows the highlight over 500 ms after a 500 ms delay; it is not started here
                    // but handed to the ray-cycle listener below.
                    ValueAnimator hideAnimator = ValueAnimator.ofFloat(0, 1);
                    hideAnimator.addUpdateListener(new DisguiseHintView.HighlightGrowUpdater(hintView));
                    hideAnimator.addListener(new DisguiseHintView.HighlightShowListener(hintView, hintListener));
                    hideAnimator.setDuration(500);
                    hideAnimator.setStartDelay(500);

                    // Runs the rays linearly from 0 to 2300 over 2300 ms, so the value tracks
                    // elapsed milliseconds one to one, e.g. 1150 at the halfway point, after a 500
                    // ms delay.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 2300);
                    valueAnimator.addUpdateListener(new DisguiseHintView.RayCycleUpdater(hintView));
                    valueAnimator.addListener(new DisguiseHintView.RayCycleListener(hintView, hintListener, hideAnimator));
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.setStartDelay(500);
                    valueAnimator.setDuration(2300);
                    valueAnimator.start();
                }
                else
                {
                    final List<ApplicationInfo> applicationInfoList = adapter.apps;

                    // The dialog gets a copy of the sorted list and the locked count as an int, so
                    // later edits to adapter.apps or lockedAppMap do not change what it was given.
                    final List<ApplicationInfo> currentViewAppList = new ArrayList<>(applicationInfoList);
                    final int lockedAppCount = lockedAppMap.size();
                    final String entrance = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
                    Runnable dismiss = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The entrance is read again when the runnable runs; the activity
                            // closes only if it was opened from the security issue list.
                            if (getIntent() == null)
                            {
                                return;
                            }

                            if (TextUtils.equals(getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"), "ENTRANCE_VALUE_SECURITY_ISSUE_LIST"))
                            {
                                finish();
                            }
                        }
                    };


                    DialogManager.show(new AppLockSuccessDialog(this, currentViewAppList, lockedAppCount, entrance, dismiss));
                }

                // Starts the lock controller after either success UI is set up; at other times the
                // row click handler starts it when the first app is locked.
                AppLockProvider.initAppLockController();

                // Both success events carry the entrance extra, or Error when there is no intent.
                if (getIntent() != null)
                {
                    EventTracker.logEvent("AppLock_Enable_Successfully", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                    EventTracker.logEvent("applock_enable_successed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                }
                else
                {
                    EventTracker.logEvent("AppLock_Enable_Successfully", "Entrance", "Error");
                    EventTracker.logEvent("applock_enable_successed", "Entrance", "Error");
                }

                AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
                // When a promotion is set, its switch variation is read and then its
                // enable-success event is logged under its topic.
                if (promotionInfo != null)
                {
                    AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
                    EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getEnableSuccessEvent());
                }
                ContentRecommendManager.getInstance();
                ContentRecommendManager.markContentOpened("AppLock");
            }
        }
        // The count starts at 0 and is incremented before logging, so the first view logs "1".
        homePageViewCount++;
        EventTracker.logEvent("AppLock_HomePage_Viewed", "Amount", String.valueOf(homePageViewCount), "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(AppResources3.MenuRes.app_lock_home, menu);
        // The settings icon gets a red dot only while all three hold: the security question
        // entrance is enabled, the dot has never been clicked, and the forget-password verify type
        // is -1.
        if (SecurityQuestionUtils.isEntranceEnabled() && !SettingsStore.createWithName(this, "optimizer_security_question")
                .getBoolean("SettingMenuRedDotClicked", false) && AppLockProvider.getForgetPasswordVerifyType() == -1)
        {
            menu.findItem(AppResources3.ViewIds.menu_app_lock_settings).setIcon(VectorDrawableCompat.create(AppContext.getContext().getResources(), AppResources3.DrawableRes.svg_app_lock_home_setting_with_red_dot, null));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar back and the hardware back key share this path: unless the entrance is
        // donePage the tools panel is opened first, then the activity finishes.
        if (id == android.R.id.home)
        {
            if (!TextUtils.equals(getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"), "donePage"))
            {
                openToolsPanel();
            }
            finish();
            return true;
        }
        else if (id == AppResources3.ViewIds.menu_app_lock_settings)
        {
            // This item only clears the red dot: it stores the clicked flag and swaps in the plain
            // icon, and opens nothing itself.
            if (SecurityQuestionUtils.isEntranceEnabled())
            {
                SettingsStore.createWithName(this, "optimizer_security_question")
                        .putBoolean("SettingMenuRedDotClicked", true);
                item.setIcon(VectorDrawableCompat.create(AppContext.getContext().getResources(), AppResources3.DrawableRes.svg_app_lock_home_setting, null));
            }

            return true;
        }
        else if (id == AppResources3.ViewIds.menu_app_lock_settings_enter)
        {
            startActivity(new Intent(this, AppLockSettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onNewIntent(Intent intent)
    {
        // The current intent's entrance is copied onto the incoming intent before the superclass
        // handles it. This overwrites any entrance the new intent carried, with null if the
        // current intent had none.
        if (getIntent() != null)
        {
            intent.putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true below consumes the key, so the default back handling does not also
            // run after finish.
            if (!TextUtils.equals(getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"), "donePage"))
            {
                openToolsPanel();
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    private void openToolsPanel()
    {
        // An implicit intent with the toggle_tools action, limited to this app's package, so only
        // an activity of this app can receive it.
        Intent i = new Intent();
        i.setAction("toggle_tools");
        i.setPackage(getPackageName());
        startActivity(i);
    }

    /**
     * Holds the rows for the list. When headerView is set it takes position 0 and every app row
     * moves down by one; when it is null the rows map straight onto apps.
     */
    final class AppListAdapter extends RecyclerView.Adapter
    {
        List<ApplicationInfo> apps = new ArrayList<>();

        View headerView;

        @Override
        public int getItemCount()
        {
            // With a header the count is one more than apps, e.g. 40 apps give 41 rows.
            if (headerView == null)
            {
                return apps.size();
            }
            else
            {
                return apps.size() + 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // View type 0 reuses the single header view; any other type inflates a new app row.
            if (headerView != null && viewType == 0)
            {
                return new AppViewHolder(headerView);
            }
            else
            {
                return new AppViewHolder(LayoutInflater.from(EntranceActivityA.this).inflate(AppResources3.LayoutRes.item_app_lock_home_info, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 0 marks the header and 1 an app row; without a header every position is an app
            // row.
            if (headerView == null)
            {
                return 1;
            }
            else if (position == 0)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The header has no app data to bind.
            if (getItemViewType(position) == 0)
            {
                return;
            }

            // The index comes from the holder's layout position rather than the position argument;
            // with a header, layout position 3 maps to apps index 2.
            final int index;

            if (headerView == null)
            {
                index = holder.getLayoutPosition();
            }
            else
            {
                index = holder.getLayoutPosition() - 1;
            }

            if (holder instanceof AppViewHolder)
            {
                final AppViewHolder appHolder = (AppViewHolder) holder;
                IconLoader.getIconRequest(EntranceActivityA.this)
                        .load(apps.get(index).packageName).into(appHolder.iconView);
                final String appName = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(apps.get(index));
                appHolder.nameView.setText(appName);
                final String packageName = apps.get(index).packageName;
                // The state icon follows lockedAppMap as last loaded or edited, not a fresh query
                // of the provider.
                if (lockedAppMap.containsKey(packageName))
                {
                    appHolder.stateView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), AppResources3.DrawableRes.svg_app_lock_lock_state, null));
                }
                else
                {
                    appHolder.stateView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), AppResources3.DrawableRes.svg_app_lock_unlock_state, null));
                }

                // The listener is replaced on each bind and holds the packageName and appName of
                // the row just bound.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A tap toggles the state: the icon, the provider and lockedAppMap change
                        // together so later binds and sorts agree with what is shown.
                        if (lockedAppMap.containsKey(packageName))
                        {
                            appHolder.stateView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), AppResources3.DrawableRes.svg_app_lock_unlock_state, null));
                            AppLockProvider.removeLockedApp(packageName);
                            lockedAppMap.remove(packageName);
                            // Unlocking the last app, by the local map's count, stops the lock
                            // controller.
                            if (lockedAppMap.size() == 0)
                            {
                                AppLockProvider.destroyAppLockController();
                            }
                            Toast.makeText(getApplicationContext(), getString(AppResources3.StringRes.toast_remove_lock_app, appName), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            appHolder.stateView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), AppResources3.DrawableRes.svg_app_lock_lock_state, null));
                            AppLockProvider.addLockedApp(packageName);
                            // The new entry gets the current time; nothing is re-sorted here, so
                            // the row keeps its place until the next onStart.
                            lockedAppMap.put(packageName, System.currentTimeMillis());
                            // The first locked app starts lock handling, as onStart does: without
                            // usage access, monitoring starts and the alert asks for it. Otherwise
                            // the controller is initialised directly.
                            if (lockedAppMap.size() == 1)
                            {
                                if (!AccessibilityUtils.isUsageAccessGranted())
                                {
                                    AppLockProvider.monitorUsageAccessPermission();
                                    showUsageAccessAlert();
                                }
                                else
                                {
                                    AppLockProvider.initAppLockController();
                                }
                            }

                            Toast.makeText(getApplicationContext(), getString(AppResources3.StringRes.toast_add_lock_app, appName), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        final class AppViewHolder extends RecyclerView.ViewHolder
        {
            AppCompatImageView iconView;
            AppCompatImageView stateView;
            TextView nameView;

            AppViewHolder(View itemView)
            {
                super(itemView);
                // Header holders skip the lookups, so their three view fields stay null;
                // onBindViewHolder returns before using them for type 0.
                if (itemView == headerView)
                {
                    return;
                }

                iconView = (AppCompatImageView) itemView.findViewById(AppResources3.ViewIds.app_lock_home_item_app_icon);
                stateView = (AppCompatImageView) itemView.findViewById(AppResources3.ViewIds.app_lock_home_item_app_state);
                nameView = (TextView) itemView.findViewById(AppResources3.ViewIds.app_lock_home_item_app_name);
            }
        }

    }


    private Handler handler = new Handler();

    // Orders by lock time (newest first), then locked before unlocked, then by label
    private Comparator<ApplicationInfo> sortComparator = new Comparator<ApplicationInfo>()
    {
        @Override
        public int compare(ApplicationInfo lhs, ApplicationInfo rhs)
        {
            int compareResult = 0;
            // Nulls and equal entries compare as 0.
            if (lhs == null || rhs == null || lhs.equals(rhs))
            {
                return compareResult;
            }
            boolean lhsLocked = lockedAppMap.containsKey(lhs.packageName);
            boolean rhsLocked = lockedAppMap.containsKey(rhs.packageName);
            // Each part is -1, 0 or 1, and the parts are weighted below: time by 4, lock state by
            // 2, label by 1.
            int compareLock = rhsLocked == lhsLocked ? 0 : (lhsLocked ? -1 : 1);
            // Apps missing from the map count as time 0.
            long lhsEnableTime = lockedAppMap.get(lhs.packageName) == null ? 0 : lockedAppMap.get(lhs.packageName);
            long rhsEnableTime = lockedAppMap.get(rhs.packageName) == null ? 0 : lockedAppMap.get(rhs.packageName);
            int compareEnableTime = lhsEnableTime == rhsEnableTime ? 0 : (lhsEnableTime > rhsEnableTime ? -1 : 1);
            // Labels compare ignoring case; if lhs has no label, or either label is empty, the
            // label part stays 0.
            if (AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(lhs) != null)
            {
                String lhsLabel = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(lhs);
                String rhsLabel = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(rhs);

                if (!TextUtils.isEmpty(lhsLabel) && !TextUtils.isEmpty(rhsLabel))
                {
                    if (lhsLabel.compareToIgnoreCase(rhsLabel) > 0)
                    {
                        compareResult = 1;
                    }
                    else if (lhsLabel.compareToIgnoreCase(rhsLabel) < 0)
                    {
                        compareResult = -1;
                    }
                }
            }
            // Example: lhs locked at 200 and rhs unlocked give -2 - 4 plus the label part, between
            // -7 and -5, so lhs sorts first. Both locked at 100 and 200 give 0 + 4 plus the label
            // part, at least 3, so the newer rhs comes first. Two unlocked apps differ only by
            // label.
            return compareLock * 2 + compareEnableTime * 4 + compareResult;
        }
    };

    /**
     * Shows the enforce dialog and logs its view event straight away. The runnable passed in
     * records the request validity and logs the enable-button event. Both events fall back to
     * Error when there is no intent.
     */
    private void showUsageAccessAlert()
    {
        UsageAccessGuide.getInstance().showEnforceDialog(this, new Runnable()
        {
            @Override
            public void run()
            {
                AppLockProvider.setRequestUsageAccessValidity();
                if (getIntent() != null)
                {
                    EventTracker.logEvent("AppLock_AlertRequestUsage_BtnEnable_Clicked", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                }
                else
                {
                    EventTracker.logEvent("AppLock_AlertRequestUsage_BtnEnable_Clicked", "Entrance", "Error");
                }
            }
        });

        if (getIntent() != null)
        {
            EventTracker.logEvent("AppLock_AlertRequestUsage_Viewed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
        }
        else
        {
            EventTracker.logEvent("AppLock_AlertRequestUsage_Viewed", "Entrance", "Error");
        }
    }
}
