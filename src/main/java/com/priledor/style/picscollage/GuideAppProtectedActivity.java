/*
 * Shows the app-lock guide screen: a list of launchable apps, with suggested apps first and
 * preselected, where the user toggles which apps to lock before moving on to set a password.
 * onCreate builds the header and list, then an AsyncTask scans installed apps on a pool thread,
 * splits them into suggested and normal lists, and hands them back in a Bundle to be sorted and
 * shown on the main thread. AppListAdapter owns the locked set that row taps change. The next
 * button reads that set, stores it in AppLockGuideManager and forwards entrance extras to
 * PasswordSetActivity. The button's clickable state, background and count label are refreshed
 * after loading and on every row tap.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.feature.applock.view.SmartRecyclerView;
import com.welrovan.chargingscreen.view.FlashButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GuideAppProtectedActivity extends BaseAppLockActivity {
    private static int sDefaultValue = -1;
    private FlashButton nextButton;
    /**
     * Set by the first back press and cleared by a delayed task 3000 ms later; a second press
     * while it is set finishes the activity.
     */
    private boolean exitPending = false;
    private Handler handler = new Handler();
    private AppListAdapter adapter;
    /**
     * Maximum number of entries taken from the configured suggestion list; it is read in onCreate
     * before the background task starts.
     */
    private int suggestLimit;

    /**
     * One list row: the app, a description type that onBindViewHolder maps to a string (-1 means
     * no description), and a sort key; normal apps get Integer.MAX_VALUE as their key.
     */
    final class SuggestAppInfo {
        ApplicationInfo info;
        int descriptionType;
        int order;

        SuggestAppInfo(ApplicationInfo applicationInfo, int descriptionType, int order) {
            this.info = applicationInfo;
            this.descriptionType = descriptionType;
            this.order = order;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push launches are handled before the layout is set up.
        if (getIntent().getBooleanExtra("EXTRA_FROM_PUSH", false)) {
            // Removing the flag means later reads of this intent no longer treat it as a push
            // launch.
            getIntent().removeExtra("EXTRA_FROM_PUSH");
            NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(
                    NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                try {
                    // Any exception from cancelling the notification is ignored so that the page
                    // still opens.
                    notificationManager.cancel(103914);
                } catch (Exception ex) {
                }
            }
            EventTracker.logEvent("applock_push_click");
            EventTracker.logEvent("applock_guide_clicked", "Entrance", "push");
            // The promotion topic events are logged only when AppLockManager holds promotion info.
            AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
            if(promotionInfo != null) {
                AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
                EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getPushClickEvent());
                EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getGuideClickedEvent());
            }
        }


        setContentView(R.layout.activity_guide_app_protected);
        findViewById(R.id.toolbar);

        final View toolbarBackground = findViewById(R.id.toolbar_background);
        toolbarBackground.setAlpha(0);
        final ProgressBar bar = (ProgressBar) findViewById(R.id.guide_app_protected_progressbar);
        bar.setVisibility(View.INVISIBLE);
        final View headerView = View.inflate(this, R.layout.item_app_lock_guide_protected_header, null);
        // The config default is true; INVISIBLE rather than GONE keeps the header's layout the
        // same when the text is hidden.
        if(ConfigManager.getBoolean(true, "Application", "Modules", "AppLock", "PageGuideAdsWordsSwitch")) {
            headerView.findViewById(R.id.guide_app_protected_title_contain_ad_text).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.guide_app_protected_title_contain_ad_text).setVisibility(View.INVISIBLE);
        }
        adapter = new AppListAdapter();
        // With a header set, the adapter puts it at position 0 and shifts every app row down by
        // one.
        adapter.headerView = headerView;
        adapter.notifyItemInserted(0);
        SmartRecyclerView recyclerView = (SmartRecyclerView) findViewById(R.id.guide_app_protected_smart_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollChangedListener(new SmartRecyclerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int i) {
                // fade the toolbar background in between 72 and 200 of scroll
                if (i < 72) {
                    toolbarBackground.setAlpha(0);
                } else if (i > 200) {
                    toolbarBackground.setAlpha(1);
                } else {
                    // Worked value: a scroll of 136 gives (136 - 72) / 128 = 0.5, and at 200 the
                    // formula reaches exactly 1, matching the branch above.
                    float alpha = (i - 72) * 1.0f / 128;
                    toolbarBackground.setAlpha(alpha);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        nextButton = (FlashButton) findViewById(R.id.guide_app_protected_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is also made unclickable at zero, but this check stops a click that
                // arrives anyway.
                if(adapter.getLockedCount() == 0) {
                    return;
                }
                // The manager keeps a copy of the selection; while it still holds one,
                // onPostExecute restores it instead of preselecting the suggested apps.
                AppLockGuideManager.getInstance().setLockedPackages(adapter.getLockedPackages());
                EventTracker.logEvent("Started_Check_GoogleAccount",
                        "type",
                        GoogleAccountHelper.getAccountName() == null ? "NoGoogleAccount" : "WithGoogleAccount"
                );
                // Logs one click event per selected package, each with that package's lock detail
                // and the entrance.
                Iterator<String> it = adapter.getLockedPackages().iterator();
                while (it.hasNext()) {
                    EventTracker.logEvent("AppLock_PageGuide_BtnLock_Clicked",
                            "details", GoogleAccountHelper.getLockDetail(it.next()),
                            "Entrance",
                            getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE")
                    );
                }
                final Intent intent = new Intent(GuideAppProtectedActivity.this, PasswordSetActivity.class);
                //from theme
                String packageNameFromTheme = getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
                if (!TextUtils.isEmpty(packageNameFromTheme)) {
                    intent.putExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP", packageNameFromTheme);
                    // Each extra is copied to the next activity and then removed from this intent
                    // when that activity starts, so it is forwarded only once.
                }

                String entrance = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
                if (!TextUtils.isEmpty(entrance)) {
                    intent.putExtra("INTENT_EXTRA_ENTRANCE", entrance);
                }

                // The fingerprint prompt needs both conditions: a config switch that defaults to
                // false and a fingerprint enrolled on the device.
                if(ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "FingerPrint", "GuideAlert", "IfShow")
                        && FingerprintUtils.isFingerprintEnrolled()) {
                    final View dialogView = View.inflate(GuideAppProtectedActivity.this, R.layout.layout_app_lock_guide_fingerprint_dialog, null);
                    dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLockProvider.setUserAgreeUseFingerprint(false);
                            // Declining records the refusal and continues to the password screen
                            // without the fingerprint extra.
                            removeForwardedExtras();
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLockProvider.setUserAgreeUseFingerprint(true);
                            // Only this path adds the fingerprint extra to the outgoing intent.
                            intent.putExtra("INTENT_EXTRA_WHETHER_USE_FINGERPRINT", true);
                            removeForwardedExtras();
                            startActivity(intent);
                            finish();
                            EventTracker.logEvent("AppLock_FingerPrint_GuideAlert_Clicked");
                        }
                    });
                    // On this path the activity is finished only from the dialog's two buttons,
                    // not here.
                    DialogUtils.show((new AlertDialog.Builder(GuideAppProtectedActivity.this)).setView(dialogView).create());
                    EventTracker.logEvent("AppLock_FingerPrint_GuideAlert_Viewed");
                }else {
                    // In every path the forwarded extras are stripped from this activity's intent
                    // before the next activity starts.
                    removeForwardedExtras();
                    startActivity(intent);
                    GuideAppProtectedActivity.this.finish();
                }
                EventTracker.logEvent("Started_Check_GoogleAccount",
                        "type",
                        GoogleAccountHelper.getAccountName() == null ? "NoGoogleAccount" : "WithGoogleAccount"
                );
            }
        });
        nextButton.setRepeatCount(5);
        // The alternative label is used only for English and only when its config switch is on.
        // Both strings take the locked count, formatted with Locale.ENGLISH so that the number
        // uses ASCII digits.
        if (TextUtils.equals(LocaleUtils.getLanguage(), "en") && ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "GuideNewBtnName")) {
            nextButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.guide_app_protected_bottom_button_new_next), 0));
        } else {
            nextButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.guide_app_protected_bottom_button_next), 0));
        }

        // The button starts disabled with a count of 0 until the background load has chosen the
        // preselected apps.
        nextButton.setClickable(false);
        nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_app_lock_button_disable));
        // Optional list of packages to add as extra suggestions; it may be null.
        final List<String> suggestPackages = getIntent().getStringArrayListExtra("INTENT_EXTRA_SUGGEST_LOCK_APP_LIST");
        suggestLimit = GoogleAccountHelper.getSuggestLimit();
        // Runs on THREAD_POOL_EXECUTOR, so the scan does not wait behind other AsyncTasks on the
        // serial executor. doInBackground returns a Bundle that onPostExecute unpacks on the main
        // thread.
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                bar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object o) {
                Bundle bundle = (Bundle) o;
                bar.setVisibility(View.INVISIBLE);
                final List<SuggestAppInfo> suggestAppList = (List<SuggestAppInfo>) bundle.getSerializable("EXTRA_SUGGEST_LOCK_APP_INFO_LIST");
                List<SuggestAppInfo> normalAppList = (List<SuggestAppInfo>) bundle.getSerializable("EXTRA_NORMAL_APP_INFO_LIST");
                // If either list is missing, only the header is shown and the button stays
                // disabled.
                if (suggestAppList == null || normalAppList == null) {
                    return;
                }
                // Suggested apps keep their assigned order while the rest are sorted by label
                // ignoring case, and suggestions come first in the combined list.
                Collections.sort(suggestAppList, orderComparator);
                Collections.sort(normalAppList, nameComparator);
                List<SuggestAppInfo> allAppList = new ArrayList<>();
                allAppList.addAll(suggestAppList);
                allAppList.addAll(normalAppList);

                adapter.items.clear();
                adapter.items.addAll(allAppList);
                // An empty selection in the manager means nothing was stored earlier, so every
                // suggested package is preselected; otherwise the stored selection is restored.
                if (AppLockGuideManager.getInstance().getLockedPackages().size() == 0) {
                    adapter.setLockedPackages((Set<String>) bundle.getSerializable("EXTRA_SUGGEST_PACKAGE_NAME_SET"));
                } else {
                    adapter.setLockedPackages(AppLockGuideManager.getInstance().getLockedPackages());
                }

                adapter.notifyDataSetChanged();
                // This applies the same enable or disable and label update as a row tap, once
                // after loading.
                if(adapter.getLockedCount() == 0) {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_app_lock_button_disable));
                    nextButton.flashing = false;
                } else {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_or_ripple_guide_app_protected_bottom_button));
                    nextButton.startFlash();
                }

                if (TextUtils.equals(LocaleUtils.getLanguage(), "en") && ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "GuideNewBtnName")) {
                    nextButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.guide_app_protected_bottom_button_new_next), adapter.getLockedCount()));
                } else {
                    nextButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.guide_app_protected_bottom_button_next), adapter.getLockedCount()));
                }


                if(getIntent() != null) {
                    // AppNumber counts only the suggested apps, not the whole list.
                    EventTracker.logEvent("AppLock_PageGuide_Viewed", "Entrance",
                            getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"),
                            "AppNumber",
                            String.valueOf(suggestAppList.size()));
                }else {
                    EventTracker.logEvent("AppLock_PageGuide_Viewed", "Entrance", "Error",
                            "AppNumber",
                            String.valueOf(suggestAppList.size()));
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                final List<ApplicationInfo> installedAppList = new ArrayList<>();
                // Keeps only apps that PackageUtils2 reports as launchable; null entries are
                // skipped.
                for (ApplicationInfo applicationInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (applicationInfo != null && PackageUtils2.isLaunchable(applicationInfo.packageName)) {
                        installedAppList.add(applicationInfo);
                    }
                }

                // Indexes apps by package name so that config entries can be matched directly; a
                // duplicate name keeps the last entry.
                Map<String, ApplicationInfo> packageNameMap = new HashMap<>();
                for (ApplicationInfo applicationInfo : installedAppList) {
                    packageNameMap.put(applicationInfo.packageName, applicationInfo);
                }

                List<Map<String, Object>> suggestLockList = GoogleAccountHelper.getSuggestLockMapList();
                Logger.info("HSLog.GuideAppProtect", "onCreate()doInBackground() configSuggestLockMapList.size() = "
                        + suggestLockList.size());

                Map<String, Map<String, Object>> suggestLockMap = new HashMap<>();
                Set<String> suggestLockedPackageList = new HashSet<>();
                List<SuggestAppInfo> suggestAppList = new ArrayList<>();
                int order = 1;
                // Walks the config entries in their given order, skipping packages that are not
                // installed and launchable. Orders start at 1 and increase only for accepted
                // entries.
                for (Map<String, Object> suggestLock : suggestLockList) {
                    String packageName = Notice.getStringOrDefault(suggestLock, "", "PackageName");
                    if (!packageNameMap.containsKey(packageName)) {
                        continue;
                    }
                    ApplicationInfo applicationInfo = packageNameMap.get(packageName);
                    if (applicationInfo == null) {
                        continue;
                    }
                    if(suggestPackages != null && suggestPackages.size() > 0) {
                        // Entries are remembered for the pushed list before the limit check, so
                        // the first matching entry past the limit can still supply its description
                        // type below.
                        suggestLockMap.put(packageName, suggestLock);
                    }
                    // Example: with a limit of 3, entries get orders 1 to 3 and the next installed
                    // match stops the loop; a limit of 0 or less takes no entries.
                    if (order > suggestLimit) {//限制条数
                        break;
                    }
                    suggestLockedPackageList.add(packageName);
                    suggestAppList.add(new SuggestAppInfo(applicationInfo, Notice.getInt(suggestLock, 0, "DescriptionType"), order));
                    order ++;
                }

                if (suggestPackages != null && suggestPackages.size() > 0) {
                    // Drops pushed packages that were already accepted from the config list, so
                    // they are not added twice.
                    Iterator<String> it = suggestPackages.iterator();
                    while (it.hasNext()) {
                        if(suggestLockedPackageList.contains(it.next())) {
                            it.remove();
                        }
                    }
                    if(suggestPackages.size() > 0) {
                        for (String packageName : suggestPackages) {
                            // Pushed packages are looked up through AppInfoProvider3 rather than
                            // the launchable map, and they continue the order numbering after the
                            // config suggestions. A pushed package without a config entry gets
                            // description type -1.
                            ApplicationInfo applicationInfo = AppInfoProvider3.getInstance().getAppInfo(packageName);
                            if (applicationInfo != null) {
                                suggestLockedPackageList.add(packageName);
                                if (suggestLockMap.containsKey(packageName)) {
                                    Map<String, Object> suggestLock = suggestLockMap.get(packageName);
                                    suggestAppList.add(new SuggestAppInfo(applicationInfo, Notice.getInt(suggestLock, 0, "DescriptionType"), order));
                                    order ++;
                                } else {
                                    suggestAppList.add(new SuggestAppInfo(applicationInfo, -1, order));
                                    order ++;
                                }
                            }
                        }
                    }
                }

                // Each launchable app not chosen as a suggestion becomes a normal row with no
                // description.
                List<SuggestAppInfo> normalAppList = new ArrayList<>();
                for (ApplicationInfo applicationInfo : installedAppList) {
                    if (!suggestLockedPackageList.contains(applicationInfo.packageName)) {
                        normalAppList.add(new SuggestAppInfo(applicationInfo, -1, Integer.MAX_VALUE));
                    }
                }
                // Removes this app's own package from the normal list; only the first match is
                // removed.
                Iterator<SuggestAppInfo> it = normalAppList.iterator();
                while (it.hasNext()) {
                    SuggestAppInfo suggestAppInfo = it.next();
                    if (TextUtils.equals(suggestAppInfo.info.packageName, getPackageName())) {
                        it.remove();
                        break;
                    }
                }

                Bundle bundle = new Bundle();
                // The casts to Serializable work because the values are a HashSet and ArrayLists,
                // which are serializable.
                bundle.putSerializable("EXTRA_SUGGEST_PACKAGE_NAME_SET", (Serializable) suggestLockedPackageList);
                bundle.putSerializable("EXTRA_SUGGEST_LOCK_APP_INFO_LIST", (Serializable) suggestAppList);
                bundle.putSerializable("EXTRA_NORMAL_APP_INFO_LIST", (Serializable) normalAppList);
                return bundle;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Marks the guide as viewed as soon as the page is created, without waiting for the app
        // scan.
        SettingsStore.createWithName(this, "optimizer_app_lock_ui").putBoolean("PREF_KEY_APP_LOCK_GUIDE_HAVE_VIEWED", true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replacing the stored intent makes later getIntent reads, such as the entrance extra,
            // see the newest launch.
            setIntent(intent);
        }
    }

    /**
     * Removes the extras that the next-button handler copies onto the outgoing intent.
     */
    private void removeForwardedExtras() {
        getIntent().removeExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
        getIntent().removeExtra("INTENT_EXTRA_ENTRANCE");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                finish();
            } else {
                exitPending = true;
                Toast.makeText(getApplicationContext(), R.string.tip_quit_message, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
                EventTracker.logEvent("Toast_TapAgainExit_Viewed");
            }
            // The back key is always consumed; the activity closes only on a second press within
            // 3000 ms.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Orders rows by app label ignoring case; a null row, app info or label compares as less than
     * the other side.
     */
    private Comparator<SuggestAppInfo> nameComparator = new Comparator<SuggestAppInfo>() {
        @Override
        public int compare(SuggestAppInfo lhs, SuggestAppInfo rhs) {
            if (lhs == null || rhs == null || lhs.info == null || rhs.info == null) {
                return -1;
            }
            String lhsLabel = AppInfoProvider3.getInstance().getAppLabel(lhs.info);
            String rhsLabel = AppInfoProvider3.getInstance().getAppLabel(rhs.info);
            if (lhsLabel == null || rhsLabel == null) {
                return -1;
            }
            return lhsLabel.compareToIgnoreCase(rhsLabel);
        }
    };
    /**
     * Orders rows by their order field, ascending; a null row, app info or package name compares
     * as less.
     */
    private Comparator<SuggestAppInfo> orderComparator = new Comparator<SuggestAppInfo>() {
        @Override
        public int compare(SuggestAppInfo lhs, SuggestAppInfo rhs) {
            if (lhs == null || rhs == null || lhs.info == null || rhs.info == null) {
                return -1;
            }
            if (lhs.info.packageName == null || rhs.info.packageName == null) {
                return -1;
            }
            if (lhs.order == rhs.order) {
                return 0;
            } else if (lhs.order < rhs.order) {
                return -1;
            } else if (lhs.order > rhs.order) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Renders an optional header at position 0 followed by one row per item, and keeps the set of
     * package names chosen for locking.
     */
    final class AppListAdapter extends RecyclerView.Adapter {
        List<SuggestAppInfo> items = new ArrayList<>();
        Set<String> lockedPackages = new HashSet<>();
        View headerView;

        /**
         * Replaces the selection with the contents of the given set.
         */
        void setLockedPackages(Set<String> lockedPackages) {
            this.lockedPackages.clear();
            this.lockedPackages.addAll(lockedPackages);
        }

        /**
         * Returns a copy, so callers cannot change the adapter's selection.
         */
        Set<String> getLockedPackages() {
            return new HashSet<>(lockedPackages);
        }

        int getLockedCount() {
            return lockedPackages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the header row; every other row is type 0.
            if (headerView == null) {
                return 0;
            }
            if (position == 0) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int pos = position;
            // The header view needs no binding.
            if (getItemViewType(pos) == 1) {
                return;
            }
            if (holder instanceof AppViewHolder) {
                final AppViewHolder appViewHolder = (AppViewHolder) holder;
                // With a header, adapter position 1 maps to items index 0.
                final SuggestAppInfo suggestAppInfo = items.get(headerView == null ? pos : pos - 1);
                final String appLabel = AppInfoProvider3.getInstance().getAppLabel(suggestAppInfo.info);
                appViewHolder.nameView.setText(appLabel);
                IconLoader.getIconRequest(GuideAppProtectedActivity.this).
                        load(suggestAppInfo.info.packageName).into(appViewHolder.iconView);
                // Types 11, 12 and 23 insert the app label into their string; 0, 10 and any
                // unlisted value use the default text, and -1 leaves the text empty.
                if (suggestAppInfo.descriptionType == -1) {
                    appViewHolder.descView.setText("");
                } else if (suggestAppInfo.descriptionType == 0) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(R.string.suggest_lock_app_description_default_0));
                } else if (suggestAppInfo.descriptionType == 1) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(R.string.suggest_lock_app_description_private_messages));
                } else if (suggestAppInfo.descriptionType == 2) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(R.string.suggest_lock_app_description_private_data));
                } else if (suggestAppInfo.descriptionType == 3) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(R.string.suggest_lock_app_description_private_videos));
                } else if (suggestAppInfo.descriptionType == 4) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(R.string.suggest_lock_app_description_private_photos));
                } else if (suggestAppInfo.descriptionType == 10) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(R.string.suggest_lock_app_description_default_0));
                } else if(suggestAppInfo.descriptionType == 11) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_private_account_1, appLabel));
                } else if(suggestAppInfo.descriptionType == 12) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_private_message_2, appLabel));
                } else if(suggestAppInfo.descriptionType == 13) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_browsing_3));
                } else if(suggestAppInfo.descriptionType == 14) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_setting_4));
                } else if(suggestAppInfo.descriptionType == 15) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_contact_5));
                } else if(suggestAppInfo.descriptionType == 16) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_photos_6));
                } else if(suggestAppInfo.descriptionType == 17) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_private_play_history_7));
                } else if(suggestAppInfo.descriptionType == 18) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_private_files_8));
                } else if(suggestAppInfo.descriptionType == 19) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_private_search_history_9));
                } else if(suggestAppInfo.descriptionType == 20) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_make_phone_call_10));
                } else if(suggestAppInfo.descriptionType == 21) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_taking_photos_11));
                } else if(suggestAppInfo.descriptionType == 22) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_install_app_12));
                } else if(suggestAppInfo.descriptionType == 23) {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(
                            R.string.suggest_lock_app_description_private_emails_13, appLabel));
                } else {
                    appViewHolder.descView.setText(GuideAppProtectedActivity.this.getString(R.string.suggest_lock_app_description_default_0));
                }

                // An empty description hides the view entirely so the row shrinks.
                if(TextUtils.isEmpty(appViewHolder.descView.getText().toString())) {
                    appViewHolder.descView.setVisibility(View.GONE);
                }else {
                    appViewHolder.descView.setVisibility(View.VISIBLE);
                }

                // The icon is set on every bind because holders are reused for other apps.
                if (lockedPackages.contains(suggestAppInfo.info.packageName)) {
                    appViewHolder.lockView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), R.drawable.svg_app_lock_guide_locked, null));
                } else {
                    appViewHolder.lockView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), R.drawable.svg_app_lock_guide_unlocked, null));
                }

                // A tap toggles the package in the locked set and swaps the icon directly, then
                // refreshes the next button from the new count.
                appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(lockedPackages.contains(suggestAppInfo.info.packageName)) {
                            appViewHolder.lockView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), R.drawable.svg_app_lock_guide_unlocked, null));
                            lockedPackages.remove(suggestAppInfo.info.packageName);
                            EventTracker.logEvent("AppLock_PageGuide_BtnUnlock_Clicked",
                                    "details", GoogleAccountHelper.getLockDetail(suggestAppInfo.info.packageName),
                                    "Entrance",
                                    getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE")
                            );
                        } else {
                            appViewHolder.lockView.setImageDrawable(VectorDrawableCompat.create(AppContext.getContext().getResources(), R.drawable.svg_app_lock_guide_locked, null));
                            lockedPackages.add(suggestAppInfo.info.packageName);
                        }
                        // Example: unlocking the last selected app drops the count to 0, which
                        // disables the button and stops its flashing.
                        if(adapter.getLockedCount() == 0) {
                            nextButton.setClickable(false);
                            nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_app_lock_button_disable));
                            nextButton.flashing = false;
                        } else {
                            nextButton.setClickable(true);
                            nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_or_ripple_guide_app_protected_bottom_button));
                            nextButton.startFlash();
                        }
                        if (TextUtils.equals(LocaleUtils.getLanguage(), "en") && ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "GuideNewBtnName")) {
                            nextButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.guide_app_protected_bottom_button_new_next), adapter.getLockedCount()));
                        } else {
                            nextButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.guide_app_protected_bottom_button_next), adapter.getLockedCount()));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (headerView == null) {
                return items.size();

            } else {
                // One extra position is counted for the header.
                return items.size() + 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only type 1 with a header set reuses the single header view; every other row
            // inflates a new item layout.
            if (headerView == null || viewType != 1) {
                return new AppViewHolder(LayoutInflater.from(GuideAppProtectedActivity.this).inflate(R.layout.item_guide_app_protected_content, parent, false));
            } else {
                return new AppViewHolder(headerView);
            }
        }

        final class AppViewHolder extends RecyclerView.ViewHolder {
            AppCompatImageView iconView, lockView;
            TextView  nameView, descView;

            public AppViewHolder(View itemView) {
                super(itemView);
                // The header has none of the row views, so its fields stay null; onBindViewHolder
                // returns before it would use them.
                if (itemView == headerView) {
                    return;
                }
                iconView = (AppCompatImageView) itemView.findViewById(R.id.guide_app_protected_item_app_icon);
                nameView = (TextView) itemView.findViewById(R.id.guide_app_protected_item_app_name);
                descView = (TextView) itemView.findViewById(R.id.guide_app_protected_item_app_desc);
                lockView = (AppCompatImageView) itemView.findViewById(R.id.guide_app_protected_item_lock_state);
            }
        }
    }
}
