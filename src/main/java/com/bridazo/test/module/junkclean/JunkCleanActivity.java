/*
 * Shows a cleaning screen for the junk entries passed in the launching intent and plays one
 * animated pass over them. onCreate reads the entries, colors the header by their total size, and
 * builds the list rows with buildJunkItems from the selected entries only. A posted runnable then
 * chains the steps: the header grows in and the list fades in, then the rows slide away one after
 * another. The junk is then removed through JunkCleanUtils2.cleanJunk while the header color and
 * the size count run down. When that ends, dismissDialog opens the promote page and closes the
 * screen. The resumed and animationDone flags let the end of the animation and onResume agree on
 * who calls dismissDialog, so it runs only while the activity is in the foreground.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.BaseItem;
import com.priledor.style.picscollage.CommonAdapter;
import com.priledor.style.picscollage.EaseInterpolator;
import com.priledor.style.picscollage.FileSize;
import com.priledor.style.picscollage.JunkCategoryItem;
import com.priledor.style.picscollage.JunkCleanPrefs;
import com.priledor.style.picscollage.JunkCleanUtils2;
import com.priledor.style.picscollage.JunkDetailItem;
import com.priledor.style.picscollage.JunkSubCategoryItem;
import android.support.v7.widget.DefaultItemAnimator;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.StatusBarHelper;
import android.support.graphics.drawable.VectorDrawableCompat;
import com.bridazo.test.module.junkclean.model.AppJunkWrapper;
import com.bridazo.test.module.junkclean.model.JunkWrapper;
import com.bridazo.test.view.TouchableRecycleView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class JunkCleanActivity extends BaseActivity2 {

    public static String JUNK_WRAPPERS_EXTRA = "EXTRA_JUNK_WRAPPERS";
    public static String SHOW_FAKE_SYSTEM_SUB_ITEM_EXTRA = "EXTRA_SHOULD_HAVE_FAKE_SYSTEM_SUB_ITEM";

    private final boolean enabled = false;
    /**
     * True between onResume and onPause; the final animation checks it to decide whether it may
     * call dismissDialog at once.
     */
    boolean resumed;
    List<JunkWrapper> junkWrappers;
    TouchableRecycleView recyclerView;
    TextView sizeText;
    TextView unitText;
    /**
     * Selected size shown in the header before cleaning; it is read from the same getSelectedSize
     * call as animStartSize.
     */
    long totalSize;
    /**
     * Size of all entries, selected or not; it picks the starting header color and the color
     * branch of the final animation.
     */
    long recommendedSize;
    long animStartSize;
    /**
     * Set to 0 in onCreate and read only by the color choice in the final animation.
     */
    long cleanedSize;
    RelativeLayout sizeLayout;
    Toolbar toolbar;
    /**
     * Set when the final animation ends while paused, so onResume can finish the hand-off instead.
     */
    boolean animationDone;
    private TextView labelText;

    private boolean hasSystemJunk;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.activity_junk_clean);

        // The extra may be absent, so an empty list is used instead; every later loop and size
        // call then works on no entries.
        junkWrappers = this.getIntent().getParcelableArrayListExtra(JUNK_WRAPPERS_EXTRA);
        if (junkWrappers == null) {
            junkWrappers = new ArrayList();
        }

        recommendedSize = JunkCleanUtils2.getTotalSize(junkWrappers);
        animStartSize = JunkCleanUtils2.getSelectedSize(junkWrappers);

        toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(AppResources3.ColorRes.white_primary));
        toolbar.setTitle(getString(AppResources3.StringRes.clean));

        VectorDrawableCompat navIcon = VectorDrawableCompat.create(getResources(), AppResources3.DrawableRes.ic_arrow_back_black, null);
        navIcon.setColorFilter(getResources().getColor(AppResources3.ColorRes.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navIcon);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (TouchableRecycleView) findViewById(AppResources3.ViewIds.recycler_view);
        labelText = (TextView) findViewById(AppResources3.ViewIds.pop_junk_label);
        sizeText = (TextView) findViewById(AppResources3.ViewIds.pop_junk_size);
        unitText = (TextView) findViewById(AppResources3.ViewIds.pop_junk_unit);
        totalSize = JunkCleanUtils2.getSelectedSize(junkWrappers);
        cleanedSize = 0;
        // FileSize splits a byte count into the number text and the unit text shown in two
        // separate views.
        FileSize unit = new FileSize(totalSize);
        sizeText.setText(unit.value);
        unitText.setText(unit.unit);
        sizeLayout = (RelativeLayout) findViewById(AppResources3.ViewIds.junk_size_layout);
        // The header, toolbar and status bar all start in the color for the full size, so the
        // later color animation begins from the same color.
        sizeLayout.setBackgroundColor(JunkCleanUtils2.getSizeColor(recommendedSize));
        toolbar.setBackgroundColor(JunkCleanUtils2.getSizeColor(recommendedSize));
        StatusBarHelper.setStatusBarColor(this, JunkCleanUtils2.getSizeColor(recommendedSize));

        CommonAdapter adapter = new CommonAdapter<>(buildJunkItems());

        // Rows animate in over 175 ms with the ease curve when the adapter shows them.
        adapter.getAnimationConfig().setEnabled(true).setDuration(175L).setInterpolator(new EaseInterpolator());
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The list is made not touchable here, so the rows can't be used during the animated pass.
        recyclerView.setTouchable(false);
        // The list and the header start hidden: alpha 0 and a vertical scale of 0. The posted
        // runnable brings both back.
        recyclerView.setAlpha(0f);
        sizeLayout.setScaleY(0);
        // A pivot of 0 makes the header and its texts grow from the top and left edges, not from
        // their centers.
        sizeLayout.setPivotY(0);
        sizeText.setPivotX(0);
        sizeText.setPivotY(0);
        unitText.setPivotX(0);
        unitText.setPivotY(0);
        labelText.setPivotX(0);
        labelText.setPivotY(0);

        // Posting defers the animation until after layout, so the rows exist and getWidth returns
        // their real width for the slide-out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.animate().alpha(1f).setDuration(375).start();
                // One 375 ms animator drives the scale of the header and of all three texts
                // together, from 0 to full size.
                final ValueAnimator resultVa = ValueAnimator.ofFloat(0f, 1f);
                resultVa.setDuration(375);
                resultVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        sizeLayout.setScaleY(value);
                        sizeText.setScaleX(value);
                        sizeText.setScaleY(value);
                        unitText.setScaleX(value);
                        unitText.setScaleY(value);
                        labelText.setScaleX(value);
                        labelText.setScaleY(value);
                    }
                });
                resultVa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The next step waits 500 ms after the header has fully grown.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The staggered row exits are spread over about one second. With 4
                                // visible rows the delay is 1000 / 4 = 250 ms, so the rows start
                                // at 0, 250, 500 and 750 ms. With no rows the division is skipped.
                                long delay = recyclerView.getChildCount() == 0 ? 0 : 1000 / recyclerView.getChildCount();
                                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                    View child = recyclerView.getChildAt(i);
                                    // Each row slides left by its own width and fades out over 500
                                    // ms with the same start delay.
                                    child.animate().translationX(-child.getWidth()).setDuration(500).setStartDelay(delay * i).start();
                                    child.animate().alpha(0.0f).setDuration(500).setStartDelay(delay * i).start();
                                }

                                // Header color moves from the color of the size before cleaning to the color of the cleaned size
                                // (thresholds: 70 MB and 10 MB).
                                ArgbEvaluator evaluator = new ArgbEvaluator();
                                // Worked case: with recommendedSize at 100 MB and cleanedSize at
                                // 0, the first branch applies. 0 is not above 10 MB, so the color
                                // runs red, then yellow, then the theme color. With
                                // recommendedSize at 5 MB, both ends are the theme color and the
                                // color stays put.
                                final ValueAnimator sizeColorVA = recommendedSize > 73400320L ? cleanedSize > 73400320L ? ValueAnimator.ofObject(evaluator, JunkCleanUtils2.primaryRed, JunkCleanUtils2.primaryRed) :
                                        cleanedSize > 10485760L ? ValueAnimator.ofObject
                                                (evaluator, JunkCleanUtils2.primaryRed, JunkCleanUtils2.primaryYellow) :
                                                ValueAnimator.ofObject(evaluator, JunkCleanUtils2.primaryRed, JunkCleanUtils2.primaryYellow, JunkCleanUtils2.themeColor) :
                                        recommendedSize > 10485760L ? cleanedSize > 10485760L ? ValueAnimator.ofObject(evaluator, JunkCleanUtils2.primaryYellow, JunkCleanUtils2.primaryYellow) :
                                                ValueAnimator.ofObject(evaluator, JunkCleanUtils2.primaryYellow, JunkCleanUtils2.themeColor) : ValueAnimator.ofObject(evaluator, JunkCleanUtils2.themeColor, JunkCleanUtils2.themeColor);
                                sizeColorVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        // ArgbEvaluator yields packed ARGB ints, so the value is
                                        // cast to int and applied to the header, the toolbar and
                                        // the status bar alike.
                                        int color = (int) valueAnimator.getAnimatedValue();
                                        sizeLayout.setBackgroundColor(color);
                                        toolbar.setBackgroundColor(color);
                                        StatusBarHelper.setStatusBarColor(JunkCleanActivity.this, color);
                                    }
                                });

                                // The count runs from animStartSize to totalSize minus
                                // animStartSize. Both were read from the same selected size, so
                                // with 50 MB selected it counts from 50 MB down to 0.
                                final ValueAnimator sizeSizeVA = ValueAnimator.ofFloat((float) animStartSize, (float) (totalSize - animStartSize));
                                sizeSizeVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        float size = (float) valueAnimator.getAnimatedValue();
                                        // Each frame turns the float back into a whole byte count
                                        // and splits it into number and unit again.
                                        FileSize unit = new FileSize((long) size);
                                        sizeText.setText(unit.value);
                                        unitText.setText(unit.unit);
                                    }
                                });

                                // Cleaning runs here, after the rows have begun sliding out and
                                // before the count starts.
                                JunkCleanUtils2.cleanJunk(junkWrappers);

                                final AnimatorSet sizeSet = new AnimatorSet();
                                // setDuration on the set gives both the color and the count
                                // animators the same 1200 ms, so they end together.
                                sizeSet.setDuration(1200).addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // If the activity is paused at this moment, the flag is
                                        // left for onResume to act on.
                                        if (resumed) {
                                            dismissDialog();
                                        } else {
                                            animationDone = true;
                                        }
                                    }
                                });
                                sizeSet.playTogether(sizeColorVA, sizeSizeVA);
                                sizeSet.start();
                            }
                        }, 500);
                    }
                });
                resultVa.start();
            }
        });
        PromoteHelper.preloadAd("JunkClean");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either the animation already ended while paused and the hand-off runs now, or the
        // animation is still going and will do it when it ends.
        if (animationDone) {
            dismissDialog();
        } else {
            resumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the end of the animation doesn't start the next page while the activity is in
        // the background.
        resumed = false;
    }

    /**
     * Opens the promote page, with the last cleaned size in its description, then closes this
     * activity.
     */
    final void dismissDialog() {
        // The stored size is read before markJunkCleaned is called, so the text uses the value as
        // it is at that moment.
        FileSize cleaned = new FileSize(JunkCleanPrefs.getLastCleanJunkSize());
        JunkCleanUtils2.markJunkCleaned();
        PromoteHelper.startPromotePage(this, "JunkClean", getString(AppResources3.StringRes.clean), getString(AppResources3.StringRes.optimized),
                getString(AppResources3.StringRes.junk_done_sub_desc, cleaned.display));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar up arrow closes the screen at once; the event is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sorts the selected entries into grouped rows and returns the flat list the adapter shows.
     * Unselected entries and unknown types are skipped.
     */
    private List<BaseItem> buildJunkItems() {
        List<BaseItem> items = new ArrayList();
        JunkSubCategoryItem systemJunkItem = new JunkSubCategoryItem(this, "CATEGORY_SYSTEM_JUNK");
        JunkSubCategoryItem residualJunkItem = new JunkSubCategoryItem(this, "CATEGORY_RESIDUAL_JUNK");
        JunkSubCategoryItem apkJunkItem = new JunkSubCategoryItem(this, "CATEGORY_APK_JUNK");
        JunkCategoryItem appJunkItem = new JunkCategoryItem("CATEGORY_APP_JUNK");

        List<JunkSubCategoryItem> cacheItems = new ArrayList();
        JunkCategoryItem adJunkItem = new JunkCategoryItem("CATEGORY_AD_JUNK");
        JunkCategoryItem memoryJunkItem = new JunkCategoryItem("CATEGORY_MEMORY_JUNK");

        for (JunkWrapper junkWrapper : junkWrappers) {
            if (!junkWrapper.isSelected()) {
                continue;
            }
            switch (junkWrapper.getType()) {
                case "APP_JUNK":
                    boolean added = false;
                    // System app entries are grouped by package name, with one cache group per
                    // package. Other app entries all go under the residual group.
                    if (((AppJunkWrapper) junkWrapper).system) {
                        JunkDetailItem junkDetailItem = new JunkDetailItem(this, junkWrapper);
                        // The loop has no break, but a new group is made only when none matches,
                        // so each package has at most one group and the entry is added once.
                        for (JunkSubCategoryItem cacheItem : cacheItems) {
                            if (TextUtils.equals(cacheItem.junkWrapper.getPackageName(), junkWrapper.getPackageName())) {
                                cacheItem.addChild(junkDetailItem);
                                junkDetailItem.category = cacheItem;
                                added = true;
                            }
                        }
                        if (!added) {
                            JunkSubCategoryItem subCategoryItem = new JunkSubCategoryItem(this, "CATEGORY_CACHE_JUNK");
                            subCategoryItem.setJunkWrapper(junkWrapper);
                            subCategoryItem.addChild(junkDetailItem);
                            junkDetailItem.category = subCategoryItem;
                            cacheItems.add(subCategoryItem);
                        }
                    } else {
                        JunkDetailItem junkDetailItem = new JunkDetailItem(this, junkWrapper);
                        residualJunkItem.addChild(junkDetailItem);
                        junkDetailItem.category = residualJunkItem;
                    }
                    break;
                case "SYSTEM_JUNK":
                    JunkDetailItem junkDetailItem = new JunkDetailItem(this, junkWrapper);
                    systemJunkItem.addChild(junkDetailItem);
                    junkDetailItem.category = systemJunkItem;
                    break;
                case "APK_JUNK":
                    junkDetailItem = new JunkDetailItem(this, junkWrapper);
                    apkJunkItem.addChild(junkDetailItem);
                    junkDetailItem.category = apkJunkItem;
                    break;
                // Ad and memory entries get a group each, not a shared one. The group reports
                // changes to its category through changeListener.
                case "AD_JUNK":
                    JunkSubCategoryItem subCategoryItem = new JunkSubCategoryItem(this, "CATEGORY_AD_JUNK");
                    subCategoryItem.setJunkWrapper(junkWrapper);
                    adJunkItem.addChild(subCategoryItem);
                    subCategoryItem.changeListener = adJunkItem;
                    break;
                case "MEMORY_JUNK":
                    subCategoryItem = new JunkSubCategoryItem(this, "CATEGORY_MEMORY_JUNK");
                    subCategoryItem.setJunkWrapper(junkWrapper);
                    memoryJunkItem.addChild(subCategoryItem);
                    subCategoryItem.changeListener = memoryJunkItem;
                    break;
                default:
                    break;
            }
        }

        hasSystemJunk = false;
        // The system, residual and APK groups are listed only when they hold a size above 0. Their
        // checkboxes are hidden.
        if (systemJunkItem.getTotalSize() > 0) {
            systemJunkItem.checkboxVisible = false;
            items.add(systemJunkItem);
            hasSystemJunk = true;
        }
        if (residualJunkItem.getTotalSize() > 0) {
            residualJunkItem.checkboxVisible = false;
            items.add(residualJunkItem);
        }
        if (apkJunkItem.getTotalSize() > 0) {
            apkJunkItem.checkboxVisible = false;
            items.add(apkJunkItem);
        }

        // The cache groups are attached to the app category only after all entries have been
        // sorted, each with that category as its change listener.
        for (JunkSubCategoryItem cacheItem : cacheItems) {
            appJunkItem.addChild(cacheItem);
            cacheItem.changeListener = appJunkItem;
        }

        // At most 10 sub category items are shown in total.
        int count = 0;
        for (JunkSubCategoryItem junkSubCategoryItem : appJunkItem.children) {
            if (count >= 10) {
                break;
            }
            count++;
            junkSubCategoryItem.checkboxVisible = false;
            items.add(junkSubCategoryItem);
        }

        for (JunkSubCategoryItem junkSubCategoryItem : adJunkItem.children) {
            if (count >= 10) {
                break;
            }
            count++;
            junkSubCategoryItem.checkboxVisible = false;
            items.add(junkSubCategoryItem);
        }

        for (JunkSubCategoryItem junkSubCategoryItem : memoryJunkItem.children) {
            if (count >= 10) {
                break;
            }
            count++;
            junkSubCategoryItem.checkboxVisible = false;
            items.add(junkSubCategoryItem);
        }

        return items;
    }
}
