/*
 * Builds the detail screen of a junk scan from the shared result in JunkScanManager. onCreate
 * turns the cached scan entries into junkWrappers, merging duplicates and sorting each group by
 * size, and buildCategories turns that list into a tree of category items for a RecyclerView. A
 * collapsing header shows the total size and a color picked from it, and an adapter observer keeps
 * the clean button's label and enabled state in step with the selection. The clean button hands
 * junkWrappers to JunkCleanActivity. A result for request code 1 starts a rescan whose size is
 * animated into the header and folded into the system category.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.priledor.style.picscollage.AccessibilityUtils;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.BaseItem;
import com.priledor.style.picscollage.CommonAdapter;
import com.priledor.style.picscollage.DensityUtil;
import com.priledor.style.picscollage.DeviceUtils;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.FileSize;
import com.priledor.style.picscollage.JunkCacheState;
import com.priledor.style.picscollage.JunkCategoryItem;
import com.priledor.style.picscollage.JunkCleanPrefs;
import com.priledor.style.picscollage.JunkCleanPrefs2;
import com.priledor.style.picscollage.JunkCleanUtils2;
import com.priledor.style.picscollage.JunkDetailItem;
import com.priledor.style.picscollage.JunkRemovedListener;
import com.priledor.style.picscollage.JunkScanManager;
import com.priledor.style.picscollage.JunkSubCategoryItem;
import com.priledor.style.picscollage.LongEvaluator;
import com.priledor.style.picscollage.OverlayPermission2;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SettingsStore;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.ThemeColors;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.DefaultItemAnimator;
import com.bridazo.test.module.junkclean.model.AdJunkWrapper;
import com.bridazo.test.module.junkclean.model.ApkJunkWrapper;
import com.bridazo.test.module.junkclean.model.AppJunkWrapper;
import com.bridazo.test.module.junkclean.model.JunkWrapper;
import com.bridazo.test.module.junkclean.model.MemoryJunkWrapper;
import com.bridazo.test.module.junkclean.model.SystemJunkWrapper;
import com.bridazo.test.view.FlashButton;
import com.bridazo.test.view.TouchableRecycleView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JunkDetailActivity extends BaseActivity2 {
    /**
     * Intent extra keys that JunkCleanActivity receives from the clean button: the rescan size
     * stored in fakeSize, and whether the system category's first child was in check state 2.
     */
    public static String extraFakeSize = "EXTRA_FAKE_SIZE";
    public static String extraFakeMarked = "EXTRA_FAKE_MARKED";
    /**
     * Process-wide flag read through isEnabled. In this class it starts true and dismissDialog
     * only ever sets it false, so once dismissed it stays false for the life of the process.
     */
    private static boolean sEnabled = true;
    /**
     * Shared by onCreate, buildCategories, the adapter observer and the clean button. Removal
     * listeners set in buildCategories delete entries from it, so the selected size and the list
     * sent to JunkCleanActivity both reflect removals.
     */
    public ArrayList<JunkWrapper> junkWrappers = new ArrayList<>();
    /**
     * Sum of every wrapper's size. The rescan animation overwrites it each frame, and the header
     * size and colors are recomputed from it.
     */
    public long totalSize;
    public FlashButton cleanButton;
    public TouchableRecycleView recyclerView;
    CommonAdapter<BaseItem> adapter;
    TextView popJunkSize;
    TextView popJunkUnit;
    Toolbar toolbar;
    ValueAnimator sizeAnimator;
    /**
     * Set on the first touch of the list so the item animations are switched off only once.
     */
    private boolean userScrolled;

    AppBarLayout appBarLayout;
    private TextView popJunkLabel;
    private AppCompatImageView junkCleanIcon;
    private View junkDescLayout;

    private RecyclerView.AdapterDataObserver dataObserver;
    private TextView privateDesc;

    private JunkScanManager.ScanListener cleanListener;
    /**
     * Total size reported by the rescan started in onActivityResult, and zero until then. The
     * button label adds it only while the system category's first child is in check state 2.
     */
    long fakeSize;

    /**
     * Rebuilt by each buildCategories call and null when neither the system cache nor the APK
     * sub-category has children.
     */
    JunkCategoryItem sysCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_detail);
        // The scan result is read from the JunkScanManager singleton rather than from the intent.
        // Its lists are sorted in place here, so the shared object itself is reordered.
        JunkCacheState cacheResult = JunkScanManager.getInstance().scanResult;

        Collections.sort(cacheResult.appSysCaches, new Comparator<HSAppSysCache>() {
            @Override
            public int compare(HSAppSysCache lhs, HSAppSysCache rhs) {
                // Arguments are swapped (rhs before lhs) so the list comes out in descending
                // order. For example, sizes 5, 20, 12 sort to 20, 12, 5.
                return DeviceUtils.compareLongs(rhs.getSize(), lhs.getSize());
            }
        });

        Collections.sort(cacheResult.appMemories, new Comparator<HSAppMemory>() {
            @Override
            public int compare(HSAppMemory lhs, HSAppMemory rhs) {
                return DeviceUtils.compareLongs(rhs.getSize(), lhs.getSize());
            }
        });

        // Wrappers are appended as system, APK and temp files, memory, then ad, then installed-app,
        // then residual, each group largest first. buildCategories walks this order, so children
        // keep it.
        for (HSAppSysCache appSysCache : cacheResult.appSysCaches) {
            junkWrappers.add(new SystemJunkWrapper(appSysCache));
        }
        for (HSCommonFileCache fileCache : cacheResult.commonFileCaches) {
            junkWrappers.add(new ApkJunkWrapper(fileCache));
        }
        for (HSAppMemory memory : cacheResult.appMemories) {
            junkWrappers.add(new MemoryJunkWrapper(memory));
        }

        // Ad caches are keyed by display name. A cache whose display name is already taken joins
        // that wrapper only if its name also matches. Otherwise it gets its own wrapper.
        List<AdJunkWrapper> adWrappers = new ArrayList<>();
        for (HSPathFileCache pathFileCache : cacheResult.pathFileCaches) {
            AdJunkWrapper adJunkWrapper = new AdJunkWrapper(pathFileCache);
            boolean merged = false;

            for (AdJunkWrapper existingWrapper : adWrappers) {
                if (!existingWrapper.getDisplayName().equals(adJunkWrapper.getDisplayName())) continue;
                if (pathFileCache.name.equals(existingWrapper.name)) {
                    existingWrapper.caches.add(pathFileCache);
                    merged = true;
                    break;
                }
            }

            if (!merged) {
                adWrappers.add(adJunkWrapper);
            }
        }

        Collections.sort(adWrappers, new Comparator<AdJunkWrapper>() {
            @Override
            public int compare(AdJunkWrapper lhs, AdJunkWrapper rhs) {
                return DeviceUtils.compareLongs(rhs.getSize(), lhs.getSize());
            }
        });

        junkWrappers.addAll(adWrappers);
        List<AppJunkWrapper> apkWrappers = new ArrayList<>();
        List<AppJunkWrapper> residualWrappers = new ArrayList<>();

        // Installed-app caches merge only when both package name and cache path match. Residual
        // caches of uninstalled apps merge on path alone. In both cases, the first wrapper for a
        // key absorbs later caches with the same key.
        for (HSAppJunkCache appJunkCache : cacheResult.appJunkCaches) {
            if (appJunkCache.installed) {
                boolean merged = false;

                for (AppJunkWrapper existingWrapper : apkWrappers) {
                    if (existingWrapper != null && TextUtils.equals(existingWrapper.getPackageName(), appJunkCache.getPackageName())
                            && TextUtils.equals(existingWrapper.getPath(), appJunkCache.cacheName)) {
                        existingWrapper.addCache(appJunkCache);
                        merged = true;
                        break;
                    }
                }

                if (!merged) {
                    apkWrappers.add(new AppJunkWrapper(appJunkCache));
                }
            } else {
                boolean merged = false;

                for (AppJunkWrapper existingWrapper : residualWrappers) {
                    // Only the first matching wrapper takes the cache because of the break. New
                    // wrappers are appended only when nothing matched.
                    if (existingWrapper != null && existingWrapper.getPath().equals(appJunkCache.cacheName)) {
                        existingWrapper.addCache(appJunkCache);
                        merged = true;
                        break;
                    }
                }

                if (!merged) {
                    residualWrappers.add(new AppJunkWrapper(appJunkCache));
                }
            }
        }

        Collections.sort(apkWrappers, new Comparator<AppJunkWrapper>() {
            @Override
            public int compare(AppJunkWrapper lhs, AppJunkWrapper rhs) {
                // Null wrappers count as size 0, so they sort after every wrapper with a positive
                // size instead of failing the comparison.
                return DeviceUtils.compareLongs(rhs == null ? 0 : rhs.getSize(), lhs == null ? 0 : lhs.getSize());
            }
        });

        junkWrappers.addAll(apkWrappers);

        Collections.sort(residualWrappers, new Comparator<AppJunkWrapper>() {
            @Override
            public int compare(AppJunkWrapper lhs, AppJunkWrapper rhs) {
                return DeviceUtils.compareLongs(rhs == null ? 0 : rhs.getSize(), lhs == null ? 0 : lhs.getSize());
            }
        });

        junkWrappers.addAll(residualWrappers);
        // Computed after every group has been appended, so the header total covers all wrapper
        // types.
        totalSize = JunkCleanUtils2.getTotalSize(junkWrappers);
        // Requested now so the promotion shown after cleaning has time to load.
        PromoteHelper.preloadAd("JunkClean");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.clean));

        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        // The back arrow is tinted white, matching the title color set above.
        drawable.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view);
        popJunkLabel = findViewById(R.id.pop_junk_label);
        popJunkSize = findViewById(R.id.pop_junk_size);
        popJunkUnit = findViewById(R.id.pop_junk_unit);
        junkCleanIcon = findViewById(R.id.junk_detail_clean_icon);
        cleanButton = findViewById(R.id.clean_button);
        appBarLayout = findViewById(R.id.app_bar);
        junkDescLayout = findViewById(R.id.junk_desc_layout);
        privateDesc = findViewById(R.id.private_desc);
        privateDesc.setText(
                getString(R.string.app_doesnt_collect_private_data, getString(R.string.english_ime_name)));
        // The description starts invisible and transparent. Its tag is set to false before the
        // fade so the Boolean cast in the offset listener always finds a value. The tag turns true
        // only when the fade ends, so scrolling cannot override the alpha while the fade is
        // running.
        junkDescLayout.setVisibility(View.INVISIBLE);
        junkDescLayout.setAlpha(0);
        junkDescLayout.setTag(false);
        junkDescLayout.animate().alpha(1)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        junkDescLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        junkDescLayout.setTag(true);
                    }
                })
                .setStartDelay(100)
                .start();
        FileSize size = new FileSize(totalSize);

        popJunkSize.setText(size.value);
        popJunkUnit.setText(size.unit);

        // The same size-based color goes to the app bar, toolbar and status bar, so all three
        // match for a given total.
        appBarLayout.setBackgroundColor(JunkCleanUtils2.getSizeColor(totalSize));
        toolbar.setBackgroundColor(JunkCleanUtils2.getSizeColor(totalSize));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                // The header fades 1.8 times faster than the collapse. Example: a scroll range of
                // 600 px and a toolbar of 150 px give a divisor of 450. At offset -125, alpha is 1
                // - 225/450 = 0.5. At offset -250 or beyond, alpha is clamped to 0.
                float alpha = 1 - Math.abs(i) * 1.8f / (appBarLayout.getTotalScrollRange() - DensityUtil.getDimenPixels(R.dimen.height_toolbar));
                if (alpha < 0) {
                    alpha = 0;
                }
                // At alpha 0.5 the size text moves down 30 px and the unit moves left 45 px. At
                // alpha 0 they reach 60 and -90.
                float junkSizeOffset = 60 * (1 - alpha);
                float junkUnitOffset = -90 * (1 - alpha);
                popJunkUnit.setTranslationX(junkUnitOffset);
                popJunkSize.setTranslationY(junkSizeOffset);

                // Scale runs linearly from 1 when expanded to 0.25 when fully collapsed. At alpha
                // 0.5 it is 0.625.
                float junkSizeScale = 0.25f + 0.75f * alpha;
                popJunkSize.setScaleX(junkSizeScale);
                popJunkSize.setScaleY(junkSizeScale);
                junkCleanIcon.setTranslationY(junkSizeOffset);
                popJunkLabel.setAlpha(alpha);
                popJunkSize.setAlpha(alpha);
                popJunkUnit.setAlpha(alpha);
                junkCleanIcon.setAlpha(alpha);

                if ((Boolean) junkDescLayout.getTag()) {
                    junkDescLayout.setAlpha(alpha);
                }

                // setElevation exists only from Lollipop on. The toolbar gets a 4 dp shadow only
                // when the bar is fully collapsed, and none otherwise.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                        toolbar.setElevation(DensityUtil.dpToPx(4));
                    } else {
                        toolbar.setElevation(0);
                    }
                }
            }
        });

        StatusBarHelper.setStatusBarColor(this, JunkCleanUtils2.getSizeColor(totalSize));

        adapter = new CommonAdapter<>(buildCategories());
        adapter.getAnimationConfig()
                .setEnabled(true)
                .setDuration(375)
                .setInterpolator(new FastOutLinearInInterpolator());

        // Runs on every full data change. It recomputes the button from the selected wrappers
        // instead of tracking deltas. The button is disabled and greyed whenever the result is
        // zero or less.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                long size = JunkCleanUtils2.getSelectedSize(junkWrappers);
                // The rescan size is counted only while the system category's first child is in
                // check state 2, matching the flag the clean button sends.
                if (fakeSize > 0 && sysCategory.children.get(0).checkState == 2) {
                    size += fakeSize;
                }
                FileSize fileSize = new FileSize(size);
                cleanButton.setText(getString(R.string.clean_uppercase) + " " + fileSize.display);
                if (size <= 0) {
                    cleanButton.setBackgroundColor(DensityUtil.getColor(R.color.black_disable));
                    cleanButton.setClickable(false);
                } else {
                    cleanButton.setBackgroundColor(ThemeColors.getThemeColor());
                    cleanButton.setClickable(true);
                }
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        SmoothScrollLinearLayoutManager smoothScrollStaggeredGridLayoutManager = new SmoothScrollLinearLayoutManager(this);
        recyclerView.setLayoutManager(smoothScrollStaggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Returning false leaves the touch to the list so scrolling still works. The listener only
        // switches off entry animations on the first contact.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!userScrolled) {
                    userScrolled = true;
                    adapter.getAnimationConfig().setEnabled(false);
                }
                return false;
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needFirstCleanTip = false;
                for (JunkWrapper junkWrapper : junkWrappers) {
                    if (junkWrapper.getType().equals("SYSTEM_JUNK") && junkWrapper.isSelected()) {
                        needFirstCleanTip = true;
                        break;
                    }
                }

                // The full wrapper list, including unselected entries, goes to JunkCleanActivity
                // as parcelables. The selection travels inside each wrapper.
                Intent intent = new Intent(JunkDetailActivity.this, JunkCleanActivity.class);
                intent.putExtra(JunkDetailActivity.extraFakeSize, fakeSize);
                intent.putExtra("EXTRA_KEY_ORIGIN", getIntent().getStringExtra("EXTRA_KEY_ORIGIN"));
                intent.putExtra(JunkDetailActivity.extraFakeMarked, sysCategory != null && sysCategory.children.get(0).checkState == 2);
                intent.putParcelableArrayListExtra(JunkCleanActivity.JUNK_WRAPPERS_EXTRA, junkWrappers);
                startActivity(intent);
                // A zero transition makes the switch to the cleaning screen immediate. finish only
                // schedules closing, so the counter update below still runs.
                JunkDetailActivity.this.overridePendingTransition(0, 0);
                JunkDetailActivity.this.finish();

                // A persistent click counter is incremented and logged with each press.
                int clickTimes = JunkCleanPrefs2.getInt("PREF_CLEAN_BUTTON_CLICK");
                clickTimes++;
                JunkCleanPrefs2.putInt("PREF_CLEAN_BUTTON_CLICK", clickTimes);
                EventLogger.logEvent("Clean_DetailPage_BtnClean_Clicked", "Times", String.valueOf(clickTimes));
            }
        });

        // The observer fires only on later changes, so the button's initial label and state are
        // computed here with the same rules.
        long selectedSize = JunkCleanUtils2.getSelectedSize(junkWrappers);
        FileSize fileSize = new FileSize(selectedSize);
        cleanButton.setText(getString(R.string.clean_uppercase) + " " + fileSize.display);
        if (selectedSize <= 0) {
            cleanButton.setBackgroundColor(DensityUtil.getColor(R.color.black_disable));
            cleanButton.setClickable(false);
        } else {
            cleanButton.setBackgroundColor(ThemeColors.getThemeColor());
            cleanButton.setClickable(true);

            SettingsStore optimizerJunkCleanPrefs =
                    SettingsStore.createWithName(AppContext.getInstance(), "optimizer_junk_clean");
            // The button flashes five times when the "optimizer_junk_clean" store has no true
            // value for PREF_FIRST_CLICK_JUNK_CLEAN, and only when something is selected.
            if (!optimizerJunkCleanPrefs.getBooleanOrFalse("PREF_FIRST_CLICK_JUNK_CLEAN")) {
                cleanButton.setRepeatCount(5);
                cleanButton.startFlash();
                JunkCleanPrefs2.clearFlag("PREF_FIRST_CLICK_JUNK_CLEAN");
            }
        }

        // The button and list fade in together over 375 ms, the same duration as the adapter's
        // entry animations.
        cleanButton.setAlpha(0);
        cleanButton.animate().alpha(1f).setDuration(375).start();
        recyclerView.setAlpha(0);
        recyclerView.animate().alpha(1f).setDuration(375).start();
        recyclerView.setFlingScale(10);
    }

    @Override
    public void onStart() {
        super.onStart();

        JunkCacheState cacheResult = JunkScanManager.getInstance().scanResult;
        // The activity finishes when the shared result no longer holds a valid scan, for example
        // after it was cleared elsewhere while this screen was in the background.
        if (!cacheResult.isValid()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The observer, the scan listener and the size animator all hold references to this
        // activity. They are detached here so none of them updates views after the activity is
        // destroyed.
        adapter.unregisterAdapterDataObserver(dataObserver);
        if (cleanListener != null) {
            JunkScanManager.getInstance().listeners.remove(cleanListener);
        }
        if (sizeAnimator != null) {
            sizeAnimator.removeAllUpdateListeners();
            sizeAnimator.cancel();
            sizeAnimator = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow closes the screen. The call still falls through to the superclass
            // handler.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rescan starts only on request code 1 with a system category present and the
        // accessibility, usage-access and overlay checks all passing. Any other result is ignored.
        if (requestCode == 1 && sysCategory != null && AccessibilityUtils.isAccessibilityEnabled()
                && AccessibilityUtils.isUsageAccessGranted() && OverlayPermission2.hasOverlayPermission()) {
            // The system category is flagged as animating and the shared result is cleared before
            // listening. A previous listener is removed so only one rescan listener is registered
            // at a time.
            sysCategory.animating = true;
            adapter.notifyDataSetChanged();
            JunkScanManager.getInstance().scanResult.clear();
            if (cleanListener != null) {
                JunkScanManager.getInstance().listeners.remove(cleanListener);
            }
            JunkScanManager.getInstance().addListener(cleanListener = new JunkScanManager.ScanListener() {
                // Captured when the listener is created, so the animation always starts from the
                // total shown at that moment, not from the value it overwrites each frame.
                private long startSize = totalSize;

                @Override
                public void onResultChanged(JunkCacheState cacheResult) {
                    fakeSize = cacheResult.getResult().getTotalSize();
                    // Example: with startSize at 100 MB and a rescan of 40 MB, totalSize climbs to
                    // 140 MB over 1000 ms. Each frame rebuilds the category tree and recolors the
                    // bars.
                    sizeAnimator = ValueAnimator.ofObject(new LongEvaluator(), startSize, startSize + cacheResult.getResult().getTotalSize());
                    sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            totalSize = (Long) animation.getAnimatedValue();
                            adapter.updateDataSet(buildCategories());

                            FileSize fileSize = new FileSize(totalSize);
                            popJunkSize.setText(fileSize.value);
                            popJunkUnit.setText(fileSize.unit);
                            appBarLayout.setBackgroundColor(JunkCleanUtils2.getSizeColor(totalSize));
                            toolbar.setBackgroundColor(JunkCleanUtils2.getSizeColor(totalSize));
                            StatusBarHelper.setStatusBarColor(JunkDetailActivity.this, JunkCleanUtils2.getSizeColor(totalSize));
                        }
                    });
                    sizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the count-up, the system category is checked, its animating
                            // flag is cleared and its first child is given the rescan size. A
                            // final refresh then triggers the observer, so the button label
                            // includes fakeSize.
                            sysCategory.setAllChecked(true);
                            sysCategory.animating = false;
                            sysCategory.children.get(0).fakeSystemSize = cacheResult.getResult().getTotalSize();
                            adapter.notifyDataSetChanged();
                        }
                    });
                    sizeAnimator.setDuration(1000);
                    sizeAnimator.start();
                }

                @Override
                public void onStateChanged(JunkScanManager.ScanState newState) {

                }
            });
        }
    }

    /**
     * Returns a new array with the elements in reverse order, for example [1, 2, 3] becomes [3, 2,
     * 1]. An empty array gives an empty array, and the input is left unchanged.
     */
    public static Integer[] reverseArray(Integer[] array) {
        Integer[] reverse = new Integer[array.length];

        for (int i = 0; i < array.length; i++)
            reverse[i] = array[array.length - i - 1];

        return reverse;
    }

    /**
     * Builds a fresh item tree from junkWrappers on each call. The flat wrapper order is kept
     * within each category, and the tree is returned with the categories in a fixed order: system,
     * residual, app, ad, then memory.
     */
    final List<BaseItem> buildCategories() {
        List<BaseItem> categoryList = new ArrayList<>();
        JunkSubCategoryItem apkCategory = new JunkSubCategoryItem(this, "CATEGORY_APK_JUNK");
        JunkSubCategoryItem systemCacheCategory = new JunkSubCategoryItem(this, "CATEGORY_SYSTEM_JUNK");

        JunkCategoryItem appCategory = new JunkCategoryItem("CATEGORY_APP_JUNK");
        JunkCategoryItem adCategory = new JunkCategoryItem("CATEGORY_AD_JUNK");
        JunkCategoryItem memoryCategory = new JunkCategoryItem("CATEGORY_MEMORY_JUNK");
        JunkCategoryItem residualCategory = new JunkCategoryItem("CATEGORY_RESIDUAL_JUNK");

        // Null entries are skipped. Wrapper types that match no case are dropped from the tree but
        // stay in junkWrappers.
        for (JunkWrapper junkWrapper : junkWrappers) {
            if (junkWrapper == null) continue;

            switch (junkWrapper.getType()) {
                case "SYSTEM_JUNK":
                    JunkDetailItem systemItem = new JunkDetailItem(JunkDetailActivity.this, junkWrapper);
                    systemCacheCategory.addChild(systemItem);
                    systemItem.category = systemCacheCategory;
                    break;
                case "APK_JUNK":
                    JunkDetailItem apkWrap = new JunkDetailItem(JunkDetailActivity.this, junkWrapper);
                    apkCategory.addChild(apkWrap);
                    apkWrap.category = apkCategory;
                    break;
                case "APP_JUNK":
                    AppJunkWrapper appJunkWrapper = (AppJunkWrapper) junkWrapper;
                    // System app caches are grouped by package. The first wrapper for a package
                    // creates a cache sub-category, and later wrappers with the same package
                    // become extra detail items under it. Example: two wrappers for one package
                    // give one sub-category with two children.
                    if (appJunkWrapper.system) {
                        boolean used = false;

                        for (JunkSubCategoryItem junkSubCategoryItem : appCategory.children) {
                            if (TextUtils.equals(junkSubCategoryItem.junkWrapper.getPackageName(), junkWrapper.getPackageName())) {
                                JunkDetailItem junkDetailItem = new JunkDetailItem(JunkDetailActivity.this, junkWrapper);
                                junkSubCategoryItem.addChild(junkDetailItem);
                                junkDetailItem.category = junkSubCategoryItem;
                                // Removing a detail item deletes its wrapper from the shared list,
                                // so later size sums and the intent no longer include it.
                                junkDetailItem.removalListener = new JunkRemovedListener() {
                                    @Override
                                    public void onJunkRemoved(JunkWrapper appWrapper) {
                                        junkWrappers.remove(appWrapper);
                                    }
                                };
                                used = true;
                            }
                        }

                        if (!used) {
                            JunkSubCategoryItem individualCategory = new JunkSubCategoryItem(JunkDetailActivity.this, "CATEGORY_CACHE_JUNK");
                            individualCategory.setJunkWrapper(junkWrapper);

                            appCategory.addChild(individualCategory);
                            individualCategory.changeListener = appCategory;
                            JunkDetailItem detailItem = new JunkDetailItem(JunkDetailActivity.this, junkWrapper);
                            individualCategory.addChild(detailItem);
                            detailItem.category = individualCategory;
                            detailItem.removalListener = new JunkRemovedListener() {
                                @Override
                                public void onJunkRemoved(JunkWrapper appWrapper) {
                                    junkWrappers.remove(appWrapper);
                                }
                            };
                        }
                    } else {
                        // Each residual wrapper gets its own sub-category and is not merged by
                        // package. Removal goes through the sub-category's listener instead of a
                        // detail item's listener.
                        JunkSubCategoryItem individualCategory = new JunkSubCategoryItem(JunkDetailActivity.this, "CATEGORY_RESIDUAL_JUNK");
                        individualCategory.setJunkWrapper(junkWrapper);

                        residualCategory.addChild(individualCategory);
                        individualCategory.changeListener = residualCategory;
                        individualCategory.junkRemovedListener = new JunkRemovedListener() {
                            @Override
                            public void onJunkRemoved(JunkWrapper appWrapper) {
                                junkWrappers.remove(appWrapper);
                            }
                        };
                    }
                    break;
                case "AD_JUNK":
                    JunkSubCategoryItem individualCategory = new JunkSubCategoryItem(JunkDetailActivity.this, "CATEGORY_AD_JUNK");
                    individualCategory.setJunkWrapper(junkWrapper);
                    adCategory.addChild(individualCategory);
                    individualCategory.changeListener = adCategory;
                    individualCategory.junkRemovedListener = new JunkRemovedListener() {
                        @Override
                        public void onJunkRemoved(JunkWrapper appWrapper) {
                            junkWrappers.remove(appWrapper);
                        }
                    };
                    break;
                case "MEMORY_JUNK":
                    // Memory sub-categories get no removal listener, so memory wrappers stay in
                    // junkWrappers.
                    individualCategory = new JunkSubCategoryItem(JunkDetailActivity.this, "CATEGORY_MEMORY_JUNK");
                    individualCategory.setJunkWrapper(junkWrapper);
                    memoryCategory.addChild(individualCategory);
                    individualCategory.changeListener = memoryCategory;
                    break;
            }
        }

        // System junk heads the apps' system caches, then the APK and temp files.
        sysCategory = new JunkCategoryItem("CATEGORY_SYSTEM_JUNK");
        // Only non-empty sub-categories are attached, each reporting changes to the new system
        // category. Example: with no APK files, the system category holds just the system cache
        // group.
        for (JunkSubCategoryItem child : new JunkSubCategoryItem[]{systemCacheCategory, apkCategory}) {
            if (!child.getSubItems().isEmpty()) {
                sysCategory.addChild(child);
                child.changeListener = sysCategory;
            }
        }
        // An empty system category is nulled rather than listed, which is why callers check
        // sysCategory for null.
        if (sysCategory.children.isEmpty()) {
            sysCategory = null;
        }
        if (sysCategory != null) {
            categoryList.add(sysCategory);
        }

        // The other categories are listed only when they have at least one child, so the screen
        // never shows an empty group.
        if (residualCategory.children.size() > 0) {
            categoryList.add(residualCategory);
        }

        if (appCategory.children.size() > 0) {
            categoryList.add(appCategory);
        }

        if (adCategory.children.size() > 0) {
            categoryList.add(adCategory);
        }

        if (memoryCategory.children.size() > 0) {
            categoryList.add(memoryCategory);
        }

        return categoryList;
    }

    /**
     * Clears the shared flag for every instance. No method in this class sets it back to true.
     */
    public static void dismissDialog() {
        JunkDetailActivity.sEnabled = false;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static final class CleanEndPromoteListener extends AnimatorListenerAdapter {
        final JunkDetailActivity activity;

        public CleanEndPromoteListener(JunkDetailActivity junkDetailActivity) {
            this.activity = junkDetailActivity;
        }

        /**
         * Reads the last cleaned size from preferences before marking the clean done, opens the
         * promotion page with that size in its text, and then closes the activity.
         */
        @Override
        public final void onAnimationEnd(Animator animator) {
            FileSize fileSize = new FileSize(JunkCleanPrefs.getLastCleanJunkSize());
            JunkCleanUtils2.markJunkCleaned();
            PromoteHelper.startPromotePage(this.activity, "JunkClean", this.activity.getString(R.string.clean), this.activity.getString(R.string.optimized), this.activity.getString(R.string.junk_done_sub_desc, new Object[]{fileSize.display}));
            this.activity.finish();
        }
    }

    public static final class BarColorUpdater implements ValueAnimator.AnimatorUpdateListener {
        final JunkDetailActivity activity;

        public BarColorUpdater(JunkDetailActivity junkDetailActivity) {
            this.activity = junkDetailActivity;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Expects an animator that produces Integer color values. Each frame applies the same
            // color to the app bar, toolbar and status bar.
            int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
            this.activity.appBarLayout.setBackgroundColor(intValue);
            this.activity.toolbar.setBackgroundColor(intValue);
            StatusBarHelper.setStatusBarColor(this.activity, intValue);
        }
    }

    public static final class JunkSizeUpdater implements ValueAnimator.AnimatorUpdateListener {
        final JunkDetailActivity activity;

        public JunkSizeUpdater(JunkDetailActivity junkDetailActivity) {
            this.activity = junkDetailActivity;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Expects Float values. The cast to long truncates, so 1536.9 becomes 1536 bytes
            // before formatting.
            FileSize fileSize = new FileSize((long) ((Float) valueAnimator.getAnimatedValue()).floatValue());
            this.activity.popJunkSize.setText(fileSize.value);
            this.activity.popJunkUnit.setText(fileSize.unit);
        }
    }
}
