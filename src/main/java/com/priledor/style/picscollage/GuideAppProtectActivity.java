/*
 * Shows an onboarding list of installed apps so the user can pick which ones to lock, then hands
 * off to the password-setup screen. onCreate builds a RecyclerView whose first row is a header
 * with a title, a subtitle and a scroll arrow. It starts a looping Lottie animation that can nudge
 * the list down once, and loads app data on a background AsyncTask. The task splits installed apps
 * into suggested items (config-ranked entries capped by a suggest count, then manually requested
 * packages) and the rest; onPostExecute sorts both and fills the adapter with a preselected lock
 * set. Each row tap toggles a package in the adapter's shared lockedPackages set and refreshes the
 * next button and header, and the next button stores that set in AppLockGuideManager before
 * starting the next activity.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.airbnb.lottie.LottieComposition;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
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

public class GuideAppProtectActivity extends BaseAppLockActivity {

    /**
     * Bundle keys used only to pass the background task's three results to onPostExecute.
     */
    private final static String EXTRA_SUGGEST_PACKAGE_NAME_SET = "EXTRA_SUGGEST_PACKAGE_NAME_SET";
    private final static String EXTRA_SUGGEST_LOCK_APP_INFO_LIST = "EXTRA_SUGGEST_LOCK_APP_INFO_LIST";
    private final static String EXTRA_NORMAL_APP_INFO_LIST = "EXTRA_NORMAL_APP_INFO_LIST";
    /**
     * Static so it outlives this activity instance; holds the session id in which the leave dialog
     * was last shown, with -1 meaning none yet.
     */
    private static int lastBackAlertId = -1;
    private GuideAppAdapter adapter;
    private FlashButton nextButton;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView arrowView;
    /**
     * Running vertical scroll position in pixels, built by summing dy from every onScrolled call
     * rather than read back from the RecyclerView.
     */
    private int scrollOffset;
    /**
     * Upper bound on how many config-listed apps become suggestions, read in onCreate before the
     * background task starts.
     */
    private int suggestCount;
    /**
     * Set on the first nonzero scroll delta and never cleared; once true it stops the
     * animation-driven auto scroll.
     */
    private boolean userScrolled;
    private boolean pendingAutoScroll = false;
    /**
     * Cleared after the first animation repeat, so the automatic scroll can run at most once per
     * activity; while it stays true, a tap on the header arrow does not scroll down.
     */
    private boolean autoScrollAllowed = true;
    private Handler handler = new Handler();
    private LottieAnimationView lottieView;
    /**
     * Built when the next button is clicked and kept in a field so the fingerprint dialog's button
     * listeners can add to it and start it later.
     */
    private Intent nextIntent;
    /**
     * Alphabetical order by app label, ignoring case, used for the non-suggested apps; for labels
     * "maps" and "Camera", compareToIgnoreCase returns a positive value, so "Camera" sorts first.
     */
    private Comparator<GuideAppItem> nameComparator = new Comparator<GuideAppItem>() {
        @Override
        public int compare(GuideAppItem object1, GuideAppItem object2) {
            if (object1 == null || object2 == null) {
                return -1;
            }

            if (object1.appInfo == null || object2.appInfo == null) {
                return -1;
            }

            // Labels are looked up through the provider singleton at comparison time rather than
            // stored on the item.
            String firstAppName = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(object1.appInfo);
            String secondAppName = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(object2.appInfo);

            if (firstAppName == null || secondAppName == null) {
                return -1;
            }

            return firstAppName.compareToIgnoreCase(secondAppName);
        }
    };
    /**
     * Ascending order by rank, so config suggestions (1, 2, 3, ...) come before manually added
     * apps, whose ranks continue after them.
     */
    private Comparator<GuideAppItem> rankComparator = new Comparator<GuideAppItem>() {
        @Override
        public int compare(GuideAppItem object1, GuideAppItem object2) {
            if (object1 == null || object2 == null) {
                return -1;
            }

            if (object1.appInfo == null || object2.appInfo == null) {
                return -1;
            }

            // Just for prevent.
            if (object1.appInfo.packageName == null || object2.appInfo.packageName == null) {
                return -1;
            }

            // Equal ranks return 0, and because Collections.sort is stable, such items keep their
            // insertion order.
            if (object1.rank == object2.rank) {
                return 0;
            } else if (object1.rank < object2.rank) {
                return -1;
            } else if (object1.rank > object2.rank) {
                return 1;
            }

            return 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.white_activity_guide_app_protected);

        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back_black);
        // The toolbar's up arrow goes through the same handleBackAction path as the hardware back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                handleBackAction();
            }
        });

        final ProgressBar progressBar = (ProgressBar) findViewById(AppResources3.ViewIds.guide_app_protected_progressbar);
        // Hidden until the background task's onPreExecute shows it.
        progressBar.setVisibility(View.INVISIBLE);

        View headerView = View.inflate(this, AppResources3.LayoutRes.item_app_lock_white_guide_protected_header, null);
        // The width is set by hand because the header is inflated with a null parent, which leaves
        // it without layout params of its own.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils2.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) headerView.findViewById(AppResources3.ViewIds.guide_app_protected_title);
        subTitleView = (TextView) headerView.findViewById(AppResources3.ViewIds.guide_app_protected_sub_title);
        arrowView = (ImageView) headerView.findViewById(AppResources3.ViewIds.guide_app_protected_arrow);

        adapter = new GuideAppAdapter();
        // The header is one prebuilt view held by the adapter and handed out as the view for
        // position 0.
        adapter.headerView = headerView;
        adapter.notifyItemInserted(0);

        final RecyclerView recyclerView = (RecyclerView) findViewById(AppResources3.ViewIds.guide_app_protected_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Accumulates deltas; for example, scrolls of 120px and then 300px give 420px, and
                // scrolling back up reduces it again.
                scrollOffset = scrollOffset + dy;
                // Once the list has moved at least 213dp (converted to pixels for the device
                // density), the arrow flips to point up, showing that another tap scrolls back.
                if (scrollOffset >= DisplayUtils2.dpToPx(213)) {
                    arrowView.setRotation(180f);
                } else {
                    arrowView.setRotation(0f);
                }

                // Any nonzero vertical movement counts, whatever caused the scroll.
                if (! userScrolled && dy != 0) {
                    userScrolled = true;
                }
            }
        });

        headerView.findViewById(AppResources3.ViewIds.arrow_clickable_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls down 213dp only from the very top and only after the one-time auto
                // scroll window has passed. It scrolls back up only when the offset equals exactly
                // 213dp in pixels, so at any other offset a tap does nothing.
                if (scrollOffset == 0 && !autoScrollAllowed) {
                    recyclerView.smoothScrollBy(0, DisplayUtils2.dpToPx(213), new AccelerateDecelerateInterpolator());
                } else if (scrollOffset == DisplayUtils2.dpToPx(213)) {
                    recyclerView.smoothScrollBy(0, -DisplayUtils2.dpToPx(213), new AccelerateDecelerateInterpolator());
                }
            }
        });

        // The composition loads asynchronously, and the view lookup and playback happen only in
        // the callback; lottieView stays null until it fires, which onDestroy checks for.
        LottieComposition.Factory.fromAssetFileName(this, "lottie/app_lock_guide_animation.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                lottieView = (LottieAnimationView) findViewById(AppResources3.ViewIds.animation_lottie_view);
                lottieView.setImageAssetsFolder("lottie/images");
                lottieView.setComposition(composition);
                // With infinite repeats, onAnimationRepeat fires at the end of every loop.
                lottieView.setRepeatCount(ValueAnimator.INFINITE);
                lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationRepeat(Animator animation) {
                        // At the first loop end, if the user has not scrolled yet, the list is
                        // nudged down 213dp to reveal the apps. autoScrollAllowed is then cleared
                        // in either case, so later loops never scroll.
                        if (!userScrolled && autoScrollAllowed) {
                            recyclerView.smoothScrollBy(0, DisplayUtils2.dpToPx(213), new AccelerateDecelerateInterpolator());
                        }
                        autoScrollAllowed = false;
                    }
                });
                lottieView.playAnimation();
            }
        });

        nextButton = (FlashButton) findViewById(AppResources3.ViewIds.guide_app_protected_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Guards a click with nothing selected; updateNextButton also makes the button
                // unclickable in that state.
                if (adapter.getLockedCount() == 0) {
                    Logger.info("HSLog.GuideAppProtect", "WhiteGuideAppProtectedActivity onCreate() onClick() The Count Of Selected Item is 0,Return!");
                    return;
                }

                // A copy of the set is stored, so later toggles in this adapter do not change what
                // the guide manager holds.
                AppLockGuideManager.getInstance().setLockedPackages(new HashSet<>(adapter.lockedPackages));
                nextIntent = new Intent(GuideAppProtectActivity.this, GuidePasswordSetActivity.class);
                String pkgName = getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
                // Forwarded extras are removed from this activity's intent when the next screen
                // starts, so a later press does not forward them again.
                if (!TextUtils.isEmpty(pkgName)){
                    nextIntent.putExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP", pkgName);
                }
                String entrance = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
                if (!TextUtils.isEmpty(entrance)){
                    nextIntent.putExtra("INTENT_EXTRA_ENTRANCE", entrance);
                }

                // The fingerprint prompt appears only when the config flag (default false) is on
                // and the device has a fingerprint enrolled; otherwise the next screen opens
                // directly.
                if (ConfigManager.getConfigBoolean(false, new String[]{"Application", "Modules", "AppLock", "FingerPrint", "GuideAlert", "IfShow"}) && FingerprintUtils.isFingerprintEnrolled()) {
                    View fingerprintDialogContentView = View.inflate(GuideAppProtectActivity.this, AppResources3.LayoutRes.layout_app_lock_guide_fingerprint_dialog, null);
                    fingerprintDialogContentView.findViewById(AppResources3.ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Either dialog button records the user's choice, forwards to the next
                            // screen and closes this one; only the OK button adds the fingerprint
                            // extra.
                            AppLockProvider.setUserAgreeUseFingerprint(false);
                            removeForwardedExtras();
                            startActivity(nextIntent);
                            finish();
                        }
                    });
                    fingerprintDialogContentView.findViewById(AppResources3.ViewIds.ok_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppLockProvider.setUserAgreeUseFingerprint(true);
                            nextIntent.putExtra("INTENT_EXTRA_WHETHER_USE_FINGERPRINT", true);
                            removeForwardedExtras();
                            startActivity(nextIntent);
                            finish();
                            Analytics.logEvent("AppLock_FingerPrint_GuideAlert_Clicked");
                        }
                    });
                    DialogManager.show(new AlertDialog.Builder(GuideAppProtectActivity.this).setView(fingerprintDialogContentView).create());
                    Analytics.logEvent("AppLock_FingerPrint_GuideAlert_Viewed");
                } else {
                    removeForwardedExtras();
                    startActivity(nextIntent);
                    finish();
                }
                // These events are logged on every accepted click, whether or not the fingerprint
                // dialog was shown, and before the user answers it.
                Analytics.logEvent("AppLock_PageGuide_BtnLock_Clicked", "Entrance", entrance);
                Analytics.logEvent("Started_Check_GoogleAccount", "type", GoogleAccountHelper.getGoogleAccount() == null ? "NoGoogleAccount" : "WithGoogleAccount");
            }
        });

        nextButton.setRepeatCount(5);
        updateNextButton();
        updateHeaderText();

        // Package names supplied by the launching intent; the background task removes entries that
        // were already suggested from this same list.
        final List<String> suggestLockList = getIntent().getStringArrayListExtra("INTENT_EXTRA_SUGGEST_LOCK_APP_LIST");
        suggestCount = GoogleAccountHelper.getSuggestCount();

        // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new AsyncTask<Void, Void, Bundle>() {

            @Override protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override protected Bundle doInBackground(Void[] objects) {
                // Two lists come from the same call: one is scanned for the normal items, and the
                // other is indexed by package name to check config entries.
                List<ApplicationInfo> allAppInfo = GoogleAccountHelper.getInstalledApps();
                List<ApplicationInfo> installedPackageInfoList = GoogleAccountHelper.getInstalledApps();
                Map<String, ApplicationInfo> installedPackageInfoMap = new HashMap<>();

                for (ApplicationInfo appInfo : installedPackageInfoList) {
                    // Keyed by package name; if a name repeats, the last ApplicationInfo wins.
                    installedPackageInfoMap.put(appInfo.packageName, appInfo);
                }

                List<Map> configSuggestLockMapList = GoogleAccountHelper.getSuggestLockMapList();
                Logger.info("HSLog.GuideAppProtect", "onCreate()doInBackground() configSuggestLockMapList.size() = " + configSuggestLockMapList.size());
                // rank is always one more than the number of config suggestions so far. For
                // example, with suggestCount 3, installed config entries get ranks 1, 2 and 3, and
                // the fourth installed entry hits the break with rank 4.
                int rank = 1;
                Map<String, Map> packageNamePackageInfoMap = new HashMap<>();
                Set<String> suggestPkgNameSet = new HashSet<>();
                List<GuideAppItem> suggestItemList = new ArrayList<>();

                for (Map suggestMap : configSuggestLockMapList) {
                    String packageName = Notice.getStringOrDefault(suggestMap, "", "PackageName");
                    // Config entries for apps that are not installed are skipped without using a
                    // rank, so the cap counts installed apps only.
                    if (! installedPackageInfoMap.containsKey(packageName)) {
                        continue;
                    }

                    ApplicationInfo applicationInfo = installedPackageInfoMap.get(packageName);

                    if (applicationInfo == null) {
                        continue;
                    }

                    // Remember the config entry so manually suggested apps can reuse its description type.
                    if (suggestLockList != null && suggestLockList.size() > 0) {
                        packageNamePackageInfoMap.put(packageName, suggestMap);
                    }

                    // The check comes after the map store, so the first entry past the cap is
                    // still remembered for the manual list before the loop stops; later config
                    // entries are not examined.
                    if (rank > suggestCount) {
                        break;
                    }

                    suggestPkgNameSet.add(packageName);
                    suggestItemList.add(new GuideAppItem(applicationInfo, Notice.getInt(suggestMap, 0, new String[]{"DescriptionType"}), rank));
                    rank++;
                }

                // If Have Manually SuggestList,Add Into The Suggest List
                if (suggestLockList != null && suggestLockList.size() > 0) {
                    // Added Suggest App Remove From SuggestLockList.
                    Iterator<String> iterator = suggestLockList.iterator();
                    // Removing matches prevents duplicate rows for apps already added from the
                    // config; suggestPkgNameSet drives this filter.
                    while (iterator.hasNext()) {
                        if (suggestPkgNameSet.contains(iterator.next())) {
                            iterator.remove();
                        }
                    }

                    if (suggestLockList.size() > 0) {
                        for (String packageName : suggestLockList) {
                            // Manual packages are resolved through the app info provider rather
                            // than the installed map, and any that it cannot resolve are dropped.
                            ApplicationInfo applicationInfo = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppInfo(packageName);
                            if (applicationInfo == null) {
                                continue;
                            }

                            suggestPkgNameSet.add(packageName);
                            // A manual app that also appeared in the config (for example, the
                            // entry that hit the cap) keeps its configured description type;
                            // otherwise -1 gives it no description. Its rank continues after the
                            // config ranks, so manual apps sort after config suggestions.
                            if (packageNamePackageInfoMap.containsKey(packageName)) {
                                Map suggestMap = packageNamePackageInfoMap.get(packageName);
                                suggestItemList.add(new GuideAppItem(applicationInfo, Notice.getInt(suggestMap, 0, new String[]{"DescriptionType"}), rank));
                                rank++;
                            } else {
                                suggestItemList.add(new GuideAppItem(applicationInfo, -1, rank));
                                rank++;
                            }
                        }
                    }
                }

                List<GuideAppItem> normalItemList = new ArrayList<>();
                // Every installed app not already suggested becomes a normal item with rank
                // Integer.MAX_VALUE and description -1, so it shows no description and is ordered
                // only by name.
                for (ApplicationInfo allAppInfoItem : allAppInfo) {
                    if (suggestPkgNameSet.contains(allAppInfoItem.packageName)) {
                        continue;
                    }
                    // If Not Found, Set Max Int, And Sort By Alphabet
                    normalItemList.add(new GuideAppItem(allAppInfoItem, -1, Integer.MAX_VALUE));
                }

                // Remove ourself
                Iterator<GuideAppItem> itemIterator = normalItemList.iterator();
                // Drops this app's own package so it is never offered for locking; the loop stops
                // at the first match.
                while (itemIterator.hasNext()) {
                    if (TextUtils.equals(itemIterator.next().appInfo.packageName, getPackageName())) {
                        itemIterator.remove();
                        break;
                    }
                }

                Bundle bundle = new Bundle();
                // The set and lists go through the Bundle cast to Serializable; HashSet and
                // ArrayList both implement it.
                bundle.putSerializable(EXTRA_SUGGEST_PACKAGE_NAME_SET, (Serializable) suggestPkgNameSet);
                bundle.putSerializable(EXTRA_SUGGEST_LOCK_APP_INFO_LIST, (Serializable) suggestItemList);
                bundle.putSerializable(EXTRA_NORMAL_APP_INFO_LIST, (Serializable) normalItemList);
                return bundle;
            }

            @Override protected void onPostExecute(Bundle bundle) {
                progressBar.setVisibility(View.INVISIBLE);
                List<GuideAppItem> suggestItemList = (List<GuideAppItem>) bundle.getSerializable(EXTRA_SUGGEST_LOCK_APP_INFO_LIST);
                List<GuideAppItem> normalItemList = (List<GuideAppItem>) bundle.getSerializable(EXTRA_NORMAL_APP_INFO_LIST);
                // If either list is missing, the method returns here: the progress bar is already
                // hidden and the list keeps showing only the header.
                if (suggestItemList == null || normalItemList == null) {
                    return;
                }
                // Suggested items come first, ordered by rank, then the remaining apps
                // alphabetically; the combined list replaces any previous contents.
                Collections.sort(suggestItemList, rankComparator);
                Collections.sort(normalItemList, nameComparator);
                List<GuideAppItem> guideAppItemList = new ArrayList<>();
                guideAppItemList.addAll(suggestItemList);
                guideAppItemList.addAll(normalItemList);

                adapter.items.clear();
                adapter.items.addAll(guideAppItemList);
                // If the guide manager has no saved selection, every suggested package starts
                // selected; otherwise the earlier selection is restored, and it may include apps
                // outside the suggested set.
                if (AppLockGuideManager.getInstance().getLockedPackages().size() == 0) {
                    adapter.setLockedPackages((Set<String>) bundle.getSerializable(EXTRA_SUGGEST_PACKAGE_NAME_SET));
                } else {
                    adapter.setLockedPackages(AppLockGuideManager.getInstance().getLockedPackages());
                }
                // Every row is rebound, so each lock icon is redrawn from the new lockedPackages.
                adapter.notifyDataSetChanged();

                // Refreshes now that the lock set may be non-empty, which enables the button and
                // updates the count in the header.
                updateNextButton();
                updateHeaderText();

                if (getIntent() != null) {
                    Analytics.logEvent("AppLock_PageGuide_Viewed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"), "AppNumber", String.valueOf(suggestItemList.size()));
                } else {
                    Analytics.logEvent("AppLock_PageGuide_Viewed", "Entrance", "Error", "AppNumber", String.valueOf(suggestItemList.size()));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Marks the guide as viewed as soon as the screen is created, before any selection is
        // made.
        SettingsStore.createWithName(this, "optimizer_app_lock_ui").putBoolean("PREF_KEY_APP_LOCK_GUIDE_HAVE_VIEWED", true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, such as the entrance extra read
        // for analytics and forwarding, see the newest launch's extras.
        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the composition has not loaded yet.
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it can show the leave dialog instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the two forwarded extras from this activity's intent; it is called right before each
     * startActivity of nextIntent.
     */
    private void removeForwardedExtras() {
        getIntent().removeExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
        getIntent().removeExtra("INTENT_EXTRA_ENTRANCE");
    }

    private void updateHeaderText() {
        // The plural resource picks its wording from getLockedCount, and the same count fills the
        // format argument, so a count of 1 and a count of 5 can produce different forms.
        String countText = getResources().getQuantityString(AppResources3.PluralsRes.app_count_lower, adapter.getLockedCount(), adapter.getLockedCount());
        // The device brand is uppercased with Locale.ROOT so the result does not change with the
        // user's locale casing rules.
        String brand = Build.BRAND.toUpperCase(Locale.ROOT);

        if (Math.abs(-4.0) < 0.1) {
            setHeaderText(getResources().getString(AppResources3.StringRes.guide_app_protected_list_header_title_4, brand, countText), countText);
        } else if (Math.abs(-3.0) < 0.1) {
            setHeaderText(getResources().getString(AppResources3.StringRes.guide_app_protected_list_header_title_3, countText), countText);
        } else if (Math.abs(-2.0) < 0.1) {
            setHeaderText(getResources().getString(AppResources3.StringRes.guide_app_protected_list_header_title_2, brand), countText);
        } else if (Math.abs(-1.0) < 0.1) {
            String all = getResources().getString(AppResources3.StringRes.guide_app_protected_list_header_title_3, countText);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(getResources().getString(AppResources3.StringRes.guide_app_protected_list_header_title_1, brand));
            LinearLayout.LayoutParams subTitleLayoutParams = (LinearLayout.LayoutParams) subTitleView.getLayoutParams();
            subTitleLayoutParams.setMargins(subTitleLayoutParams.leftMargin, DisplayUtils2.dpToPx(4), subTitleLayoutParams.rightMargin, subTitleLayoutParams.bottomMargin);
            subTitleView.setLayoutParams(subTitleLayoutParams);
            titleView.setText(all);
        } else {
            setHeaderText(getResources().getString(AppResources3.StringRes.guide_app_protected_list_header_title_0, countText), countText);
        }

        // A title that wraps past one line is left-aligned; the gravity is not reset if it later
        // fits on one line again.
        if (titleView.getLineCount() > 1) {
            titleView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Colors one part of the title: the brand if it occurs after position 0, otherwise the count.
     * The brand span reaches one character on each side, so a four-letter brand at index 10 colors
     * characters 9 through 14. A count "3 apps" at index 8 colors 8 through 13. A part at index 0,
     * or one not found (-1), stays uncolored.
     */
    private void setHeaderText(String text, String count) {
        String brand = Build.BRAND.toUpperCase(Locale.ROOT);
        int brandIndex = text.indexOf(brand);
        int countIndex = text.indexOf(count);

        Spannable spannable = new SpannableString(text);
        if (brandIndex > 0) {
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(AppResources3.ColorRes.guide_app_blue_color)), brandIndex - 1, brandIndex + brand.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (countIndex > 0) {
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(AppResources3.ColorRes.guide_app_blue_color)), countIndex, countIndex + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        titleView.setText(spannable);
    }

    private void updateNextButton() {
        // With no package selected, the button is unclickable, gets the disabled background and
        // has its flashing flag cleared; otherwise it is enabled and starts flashing.
        if (adapter.getLockedCount() == 0) {
            nextButton.setClickable(false);
            nextButton.setBackgroundDrawable(getResources().getDrawable(AppResources3.DrawableRes.shape_corner_app_lock_button_disable));
            nextButton.flashing = false;
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundDrawable(getResources().getDrawable(AppResources3.DrawableRes.selector_or_ripple_bottom_button_background));
            nextButton.startFlash();
        }
        // The label shows the current selected count through the string's format argument.
        nextButton.setText(String.format(getResources().getString(AppResources3.StringRes.guide_app_protected_bottom_button_new_next), adapter.getLockedCount()));
    }

    /**
     * One row of the list. descriptionType picks the row's description text in onBindViewHolder,
     * with -1 meaning none; rank orders suggested rows, and normal rows hold Integer.MAX_VALUE.
     */
    final class GuideAppItem {

        ApplicationInfo appInfo;
        int descriptionType;
        int rank;

        public GuideAppItem(ApplicationInfo itemInfo, int itemDescription, int rank) {
            this.appInfo = itemInfo;
            this.descriptionType = itemDescription;
            this.rank = rank;
        }
    }

    /**
     * When the config flag (default true) is off, back always finishes. Otherwise the leave dialog
     * appears at most once per framework session: the first back press in a session records the
     * session id and shows the dialog, and later presses in that session finish at once.
     */
    private void handleBackAction() {
        boolean alert = ConfigManager.getConfigBoolean(true, new String[]{"Application", "Modules", "AppLock", "RecommendEntrance", "BackButtonAlert"});
        if (!alert) {
            finish();
            return;
        }

        if (lastBackAlertId == FrameworkSessionHelper.getCurrentSessionId()) {
            finish();
            return;
        }
        lastBackAlertId = FrameworkSessionHelper.getCurrentSessionId();

        // The dialog is given a callback that finishes this activity.
        DialogManager.show(new LockLeaveGuideDialog(this, new Runnable() {
            @Override public void run() {
                finish();
            }
        }));
    }

    /**
     * Feeds the list with an optional header at position 0, followed by the items. lockedPackages
     * is the selection shared with the activity and read by the next button, the header text and
     * the row icons.
     */
    final class GuideAppAdapter extends RecyclerView.Adapter {

        View headerView;
        List<GuideAppItem> items = new ArrayList<>();
        Set<String> lockedPackages = new HashSet<>();

        @Override
        public int getItemViewType(int position) {
            // View type 1 marks the header and 0 an app row; without a header, every position is a
            // row.
            if (headerView == null) {
                return 0;
            }

            return position == 0 ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The same header view instance is returned whenever the header type is requested.
            if (headerView != null && viewType == 1) {
                return new GuideAppViewHolder(headerView);
            }

            return new GuideAppViewHolder(View.inflate(GuideAppProtectActivity.this, AppResources3.LayoutRes.item_guide_white_app_protected_content, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Header content is set by the activity, so there is nothing to bind here.
            if (getItemViewType(position) == 1) {
                return;
            }

            if (holder instanceof GuideAppViewHolder) {
                final GuideAppViewHolder viewHolder = (GuideAppViewHolder) holder;
                // Adapter positions are one ahead of items when the header exists, so position 1
                // shows items.get(0).
                final GuideAppItem item = items.get(headerView != null ? position - 1 : position);

                String appName = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(item.appInfo);
                viewHolder.nameView.setText(appName);
                IconLoader.getIconRequest(GuideAppProtectActivity.this).load(item.appInfo.packageName).into(viewHolder.iconView);

                String description;

                // Description types 0 to 4 and 10 to 23 map to fixed strings, with 11, 12 and 23
                // formatting in the app name; -1 shows nothing, and any other value falls back to
                // the default text.
                switch (item.descriptionType) {
                    case 0:
                        description = getString(AppResources3.StringRes.suggest_lock_app_description_default_0);
                        break;
                    case 1:
                        description = getString(AppResources3.StringRes.suggest_lock_app_description_private_messages);
                        break;
                    case 2:
                        description = getString(AppResources3.StringRes.suggest_lock_app_description_private_data);
                        break;
                    case 3:
                        description = getString(AppResources3.StringRes.suggest_lock_app_description_private_videos);
                        break;
                    case 4:
                        description = getString(AppResources3.StringRes.suggest_lock_app_description_private_photos);
                        break;
                    case -1:
                        // -1: no configured description, show none.
                        description = "";
                        break;
                    default:
                        switch (item.descriptionType) {
                            case 10:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_default_0);
                                break;
                            case 11:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_private_account_1, appName);
                                break;
                            case 12:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_private_message_2, appName);
                                break;
                            case 13:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_browsing_3);
                                break;
                            case 14:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_setting_4);
                                break;
                            case 15:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_contact_5);
                                break;
                            case 16:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_photos_6);
                                break;
                            case 17:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_private_play_history_7);
                                break;
                            case 18:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_private_files_8);
                                break;
                            case 19:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_private_search_history_9);
                                break;
                            case 20:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_make_phone_call_10);
                                break;
                            case 21:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_taking_photos_11);
                                break;
                            case 22:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_install_app_12);
                                break;
                            case 23:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_private_emails_13, appName);
                                break;
                            default:
                                description = getString(AppResources3.StringRes.suggest_lock_app_description_default_0);
                                break;
                        }
                        break;
                }

                // An empty description hides the view entirely, so the row shows only the icon and
                // name.
                if (TextUtils.isEmpty(description)) {
                    viewHolder.descView.setText("");
                    viewHolder.descView.setVisibility(View.GONE);
                } else {
                    viewHolder.descView.setText(description);
                    viewHolder.descView.setVisibility(View.VISIBLE);
                }

                // The lock icon reflects whether the package is in lockedPackages at bind time.
                viewHolder.lockStateView.setImageDrawable(lockedPackages.contains(item.appInfo.packageName) ?
                        getResources().getDrawable(AppResources3.DrawableRes.svg_app_lock_guide_locked) : getResources().getDrawable(AppResources3.DrawableRes.svg_app_lock_guide_unlocked));

                // A new listener is set on every bind and captures this row's item and holder.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the package in the shared set and swaps the icon directly
                        // instead of rebinding the row; only unlocking logs an event.
                        if (lockedPackages.contains(item.appInfo.packageName)) {
                            viewHolder.lockStateView.setImageDrawable(getResources().getDrawable(AppResources3.DrawableRes.svg_app_lock_guide_unlocked));
                            lockedPackages.remove(item.appInfo.packageName);
                            Analytics.logEvent("AppLock_PageGuide_BtnUnlock_Clicked", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                        } else {
                            viewHolder.lockStateView.setImageDrawable(getResources().getDrawable(AppResources3.DrawableRes.svg_app_lock_guide_locked));
                            lockedPackages.add(item.appInfo.packageName);
                        }
                        updateNextButton();
                        updateHeaderText();
                    }
                });
            }
        }

        /**
         * Clears and refills the existing set instead of replacing it; a null argument would throw
         * at addAll.
         */
        void setLockedPackages(Set<String> lockedPackageSet) {
            lockedPackages.clear();
            lockedPackages.addAll(lockedPackageSet);
        }

        /**
         * Number of selected packages, which drives the button state, the button label and the
         * header count.
         */
        int getLockedCount() {
            return lockedPackages.size();
        }

        @Override
        public int getItemCount() {
            // Adds one position for the header when it exists; with a header and no items, the
            // list shows only the header.
            return headerView == null ? items.size() : items.size() + 1;
        }

        final class GuideAppViewHolder extends RecyclerView.ViewHolder {

            AppCompatImageView iconView;
            TextView nameView;
            TextView descView;
            AppCompatImageView lockStateView;

            /**
             * The header holder skips the lookups and leaves its row fields null; onBindViewHolder
             * returns early for the header, so those fields are never read.
             */
            public GuideAppViewHolder(View view) {
                super(view);
                if (view == headerView) {
                    return;
                }
                iconView = (AppCompatImageView) view.findViewById(AppResources3.ViewIds.guide_app_protected_item_app_icon);
                nameView = (TextView) view.findViewById(AppResources3.ViewIds.guide_app_protected_item_app_name);
                descView = (TextView) view.findViewById(AppResources3.ViewIds.guide_app_protected_item_app_desc);
                lockStateView = (AppCompatImageView) view.findViewById(AppResources3.ViewIds.guide_app_protected_item_lock_state);
            }
        }
    }
}
