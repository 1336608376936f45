/*
 * Runs a done page: a green toolbar, a header "entrance" view and a card list for the current
 * module from DonePageListManager. The entrance view is either a static or a ticking variant,
 * chosen by an intent extra. It is hidden after its first layout and shown again on every resume.
 * A click on it may show an interstitial, then starts its entrance animation. Dismissing it
 * shrinks the app bar, tightens the card spacing and finally sets entranceFinished, which lets
 * touches through and turns on the pull-down event and the collapse-driven label scaling. After
 * resuming, invalid cards are pruned after 300 ms and an alert is attempted after 2 s; destroy
 * clears the cards and releases the placements and the inherited content.
 */
package com.bridazo.test.module.donepage.donepageresult.donepagelist;

import android.support.v7.app.ActionBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.List;

import com.priledor.style.picscollage.AppResources;
import com.priledor.style.picscollage.BatteryModeActivity;
import com.priledor.style.picscollage.R;
import com.bridazo.test.module.memoryboost.ignorelist.BoostIgnoreListActivity;
import com.priledor.style.picscollage.AdHelper;
import com.priledor.style.picscollage.BoostLauncher;
import com.priledor.style.picscollage.CardSpacingDecoration;
import com.priledor.style.picscollage.DensityUtil;
import com.priledor.style.picscollage.DeviceUtils2;
import com.priledor.style.picscollage.DoneListAdapter;
import com.priledor.style.picscollage.DoneListItem;
import com.priledor.style.picscollage.DonePageAlertPlacement;
import com.priledor.style.picscollage.DonePageAlertPreparer;
import com.priledor.style.picscollage.DonePageInterstitialPlacement;
import com.priledor.style.picscollage.DonePageListManager;
import com.priledor.style.picscollage.EntranceListener;
import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.BaseDonePageActivity;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.NotificationItemAnimator;
import com.priledor.style.picscollage.PromoteCardView;
import com.priledor.style.picscollage.PromoteStaticAdView;
import com.priledor.style.picscollage.PromoteTickAdView;
import com.priledor.style.picscollage.StatusBarHelper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;

/**
 * The listeners built in onCreate share the fields below and read them only when they fire, so
 * fields assigned later in onCreate, such as appBarLayout, are set by the time they are used.
 */
public class DonePageListActivity extends BaseDonePageActivity {
    /**
     * Kept as a field so the dismissal animation can rewrite its startSpace and endSpace between
     * frames.
     */
    CardSpacingDecoration spacingDecoration;
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    /**
     * Stays false until the header shrink animation ends, and nothing shown resets it. Until then
     * touches are swallowed, the pull-down event is not logged and the labels are not scaled.
     */
    boolean entranceFinished;
    private DoneListAdapter adapter;
    private View recycleViewContainer;
    private Toolbar toolbar;
    private PromoteCardView entranceController;
    /**
     * Created with the activity, so runnables posted through it run on the thread that built the
     * activity.
     */
    private Handler handler = new Handler();
    /**
     * -1 means the entrance has not been dismissed yet; otherwise it holds the wall-clock
     * millisecond of the dismissal.
     */
    private long lastViewedTime = -1;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must run before any findViewById below, which would otherwise return null.
        setContentView(AppResources.LayoutRes.activity_done_page_list);

        {
            toolbar = (Toolbar) findViewById(AppResources.IdRes.toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources.ColorRes.white_primary));
            toolbar.setTitle(toolbarTitle);
            toolbar.setNavigationIcon(AppResources.DrawableRes.ic_arrow_back);
            // getSupportActionBar can still return null, so the up arrow is only enabled when it
            // returns an action bar.
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }


        {
            // Disable touch event when entrance animation is not done yet
            findViewById(AppResources.IdRes.touch_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch on this view while the entrance runs;
                    // once entranceFinished is set, returning false lets events pass on.
                    return !entranceFinished;
                }
            });
        }

        {
            FrameLayout backgroundContainer = (FrameLayout) findViewById(AppResources.IdRes.background_container);

            toolbar.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.primary_green));
            backgroundContainer.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.primary_green));
        }

        {
            // Without the extra the default false selects the ticking variant.
            if (getIntent().getBooleanExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", false)) {
                entranceController = new PromoteStaticAdView(this);
            } else {
                entranceController = new PromoteTickAdView(this);
            }
            entranceController.setLabelTitle(labelTitle);
            entranceController.setLabelSubtitle(labelSubtitle);
            entranceController.setEntranceListener(new EntranceListener() {
                @Override
                public final void onEntranceClicked() {
                    //try to show interstitial ad first
                    if (isFinishing()) {
                        // The ad callbacks and the entrance animation are skipped when the
                        // activity is already closing.
                        return;
                    }

                    Analytics.logEvent("DonePage_InterstitialAdPlacement_Viewed");

                    // The placement reports through the callback whether an interstitial may be
                    // shown for the inherited donePageContent. In both branches the entrance
                    // animation is started, so the page proceeds whether or not an ad appears.
                    DonePageInterstitialPlacement.SingletonHolder.getInstance().showContent(donePageContent,
                            new DonePageInterstitialPlacement.ValidityCallback() {
                                @Override
                                public final void onResult(boolean mayShow) {
                                    if (mayShow) {
                                        DonePageInterstitialPlacement.SingletonHolder.getInstance().display2(
                                                new DonePageInterstitialPlacement.DisplayCallback() {
                                                    @Override
                                                    public final void onFinished() {
                                                        // When the inherited flag is set, a secondary scan
                                                        // is launched once the interstitial finishes, before
                                                        // the placement is released and the entrance
                                                        // animates.
                                                        if (flagged) {
                                                            BoostLauncher.launchSecondaryScan(DonePageListActivity.this,
                                                                    "donePage");
                                                        }
                                                        DonePageInterstitialPlacement.SingletonHolder.getInstance().release3();
                                                        entranceController.startEntranceAnimation();
                                                    }
                                                });
                                    } else {
                                        entranceController.startEntranceAnimation();
                                    }
                                }
                            });
                }

                @Override
                public final void onEntranceDismissed() {
                    if (isFinishing()) {
                        return;
                    }
                    // Records when the list became visible; this is the only place the field is
                    // written.
                    lastViewedTime = System.currentTimeMillis();

                    // The header shrinks from its current laid-out height to the list header
                    // dimension. The params object is changed in place, so requestLayout on each
                    // frame is what applies it.
                    final ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                    final int from = appBarLayout.getHeight();
                    final int to = getResources().getDimensionPixelSize(
                            AppResources.DimenRes.promote_list_activity_header_height);

                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(275);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // With from 600, to 200 and fraction 0.25 the height is 600 - 400 *
                            // 0.25 = 500.
                            params.height = (int) (from - (from - to) * valueAnimator.getAnimatedFraction());
                            appBarLayout.requestLayout();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Only this 275 ms header animation gates entranceFinished; the 375 ms
                            // spacing animation may still be running when it flips.
                            entranceFinished = true;
                        }
                    });
                    animator.start();

                    {
                        // Both offsets are captured before the animator starts because its update
                        // listener overwrites the same two fields.
                        final int startOffset = spacingDecoration.startSpace;
                        final int endOffset = spacingDecoration.endSpace;
                        ValueAnimator spaceAnimator = ValueAnimator.ofFloat(1, 0);
                        spaceAnimator.setDuration(375);
                        spaceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (Float) animation.getAnimatedValue();
                                // The progress runs from 1 to 0, so both spaces settle at
                                // endOffset. With startOffset 40 and endOffset 10, the first frame
                                // gives offset 30, startSpace 40 and endSpace 40; at progress 0.5
                                // it gives 15, 25 and 25.
                                int offset = (int) ((startOffset - endOffset) * progress);
                                spacingDecoration.startSpace = endOffset + offset;
                                spacingDecoration.endSpace = endOffset + offset;
                                // Item offsets are cached by RecyclerView, so they must be
                                // invalidated for the new spacing to be laid out.
                                recyclerView.invalidateItemDecorations();
                            }
                        });
                        spaceAnimator.start();
                    }

                    AdHelper.logChance(toggleKey);
                    Analytics.logEvent("DonePage_Viewed", "Entrance", moduleName, "Content",
                            "CardList", "origin", origin, "IsNetworkConnected", String.valueOf(DeviceUtils2.isNetworkConnected()));

                    // TextUtils.equals is null-safe, so a missing origin simply skips the extra
                    // CardList event.
                    if (TextUtils.equals(origin, "CardList")) {
                        Analytics.logEvent("DonePage_Viewed_FromCardList", "Entrance", moduleName,
                                "Content", "CardList", "origin", origin, "IsNetworkConnected",
                                String.valueOf(DeviceUtils2.isNetworkConnected()));
                    }


                }
            });
            // Removes itself on the first layout pass so the hide runs only once; the older method
            // name is used below Jelly Bean, where the newer one does not exist.
            entranceController.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public final void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                entranceController.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                entranceController.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            if (isFinishing()) {
                                return;
                            }
                            // The view stays hidden after this first layout; onResume is what
                            // calls show on it.
                            entranceController.hide();
                        }
                    }
            );

            ViewGroup entranceContainer = (ViewGroup) findViewById(AppResources.IdRes.entrance_container);
            // Attaching the view to the window is what leads to the layout pass that fires the
            // listener above.
            entranceContainer.addView(entranceController.getEntranceView());
        }

        {
            appBarLayout = (AppBarLayout) findViewById(AppResources.IdRes.appbar);

            recyclerView = (RecyclerView) findViewById(AppResources.IdRes.done_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Tells RecyclerView that adapter changes do not alter its own size, so item removals
            // skip a full re-measure.
            recyclerView.setHasFixedSize(true);

            recycleViewContainer = findViewById(AppResources.IdRes.recycle_view_container);

            findViewById(AppResources.IdRes.frame_layout_for_info_list)
                    .setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.primary_green));

            // Removed cards slide left by the full width of the root view instead of using the
            // default remove animation.
            RecyclerView.ItemAnimator itemAnimator = new NotificationItemAnimator() {
                @Override
                public final void animateRemoveImpl(final RecyclerView.ViewHolder itemHolder) {
                    View view = itemHolder.itemView;

                    ViewCompat
                            .animate(view)
                            .translationX((float) -itemHolder.itemView.getRootView().getWidth())
                            .setDuration(getRemoveDuration())
                            .setListener(new RemoveAnimatorListener(itemHolder))
                            .start();
                }
            };
            // All four animation kinds use 300 ms, the same delay onResume waits before pruning
            // cards.
            itemAnimator.setAddDuration(300);
            itemAnimator.setChangeDuration(300);
            itemAnimator.setMoveDuration(300);
            itemAnimator.setRemoveDuration(300);
            recyclerView.setItemAnimator(itemAnimator);

            // The adapter's items list is changed directly later, by the pruning in onResume and
            // by clear in onDestroy.
            adapter = new DoneListAdapter(this, DonePageListManager.getInstance().getItemList(moduleName));
            // Cards start with the start spacing; the dismissal animation moves both sides to the
            // end spacing.
            spacingDecoration = new CardSpacingDecoration(
                    getResources().getDimensionPixelSize(AppResources.DimenRes.promote_list_cards_interval_space_start),
                    getResources().getDimensionPixelSize(AppResources.DimenRes.promote_list_cards_interval_space_end)
            );
            recyclerView.addItemDecoration(spacingDecoration);

            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Logs the pull-down once: the first scroll after the entrance with dy of zero
                    // or more removes the listener. Scrolls before the entrance are ignored and
                    // keep it attached.
                    if (dy >= 0 && entranceFinished) {
                        DonePageListActivity.this.recyclerView.removeOnScrollListener(this);
                        Analytics.logEvent("DonePage_PullDown");
                    }
                }
            });

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    if (!entranceFinished) {
                        return;
                    }
                    // The combined label height sets how far the subtitle is pulled up as the bar
                    // collapses.
                    int labelsTotalHeight = entranceController.getLabelTitleView().getHeight() + entranceController.getLabelSubtitleView().getHeight();

                    // The offset is scaled by 1.8 so the labels vanish before the bar is fully
                    // collapsed. With offset -100, scroll range 500 and toolbar 150: value 180,
                    // height 350, s about 0.49, alpha about 0.24; s clamps to 0 once the offset
                    // reaches height / 1.8.
                    float value = Math.abs(i);
                    value *= 1.8F;
                    float height = appBarLayout.getTotalScrollRange() - DensityUtil.getDimenPixels(AppResources.DimenRes.height_toolbar);

                    float s = 1 - value / height;
                    if (s < 0) {
                        s = 0;
                    }

                    entranceController.getLabelTitleView().setAlpha(s * s);
                    entranceController.getLabelTitleView().setScaleX(s);
                    entranceController.getLabelTitleView().setScaleY(s);

                    entranceController.getLabelSubtitleView().setAlpha(s * s);
                    entranceController.getLabelSubtitleView().setScaleX(s);
                    entranceController.getLabelSubtitleView().setScaleY(s);

                    int labelsMarginTop = getResources().getDimensionPixelSize(AppResources.DimenRes.promote_list_label_subtitle_margin_top);
                    // The halving is integer division before the float multiply: with margin 20
                    // and labels 61 the sum 81 halves to 40, so at s = 0 the subtitle sits 40 px
                    // higher.
                    entranceController.getLabelSubtitleView().setTranslationY(-(labelsMarginTop + labelsTotalHeight) / 2 * (1 - s));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Elevation is given only when the bar is fully collapsed, so the shadow
                        // appears just as the header disappears.
                        if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                            toolbar.setElevation(DensityUtil.dpToPx(4));
                        } else {
                            toolbar.setElevation(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * After super.onNewIntent the inherited title and label texts are re-applied; the list and the
     * entrance variant are not rebuilt.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        toolbar.setTitle(toolbarTitle);

        entranceController.setLabelTitle(labelTitle);
        entranceController.setLabelSubtitle(labelSubtitle);

    }

    public void onResume() {
        super.onResume();

        // Undoes the hide done after the first layout, on every resume.
        if (entranceController != null) {
            entranceController.show();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Drop the cards that are no longer valid
                for (int i = 0; i < adapter.items.size(); i++) {
                    DoneListItem item = adapter.items.get(i);
                    if (!item.isValid()) {
                        adapter.items.remove(i);
                        adapter.notifyItemRemoved(i);
                        Logger.debug("DONE_PAGE_LIST_ADAPTER", "checkeToRemoveInvalidCard(), itemName = " + item.getName());
                        i--;
                    }
                }
            }
        }, 300);

    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // A new delayed attempt is posted on every post-resume; the finishing check drops it if
        // the activity is closing by then.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (isFinishing()) {
                    return;
                }

                DonePageAlertPlacement alertPlacement = DonePageAlertPlacement.SingletonHolder.getInstance();
                // The preparer runs before the placement is asked to show, on each attempt.
                DonePageAlertPreparer.prepare();
                alertPlacement.tryToShowContent2();

            }
        }, 2 * 1000);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // These two ids come only from the items onCreateOptionsMenu adds for the memory boost and
        // battery saver modules.
        if (id == R.id.boost_ignore_list) {
            startActivity(new Intent(this, BoostIgnoreListActivity.class));
            return true;
        }
        if (id == R.id.battery_mode) {
            startActivity(new Intent(this, BatteryModeActivity.class));
            return true;
        }
        switch (id) {
            case android.R.id.home:
                Analytics.logEvent("DonePage_BackBtn_Clicked");
                // The tools activity is started only if an activity in this app resolves the
                // action, so startActivity cannot fail with no match; finish runs in every case.
                if (BoostLauncher.isNotFromTools()) {
                    Intent intent = new Intent();
                    intent.setAction("toggle_tools");
                    intent.setPackage(getPackageName());
                    List<ResolveInfo> list = getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (!list.isEmpty()) {
                        startActivity(intent);
                    }
                }

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onDestroy() {
        super.onDestroy();

        for (DoneListItem item : adapter.items) {

        }
        // Empties the adapter's list after destroy; the interstitial placement is released again
        // here even if its display callback already released it.
        adapter.items.clear();

        DonePageInterstitialPlacement.SingletonHolder.getInstance().release3();

        if (entranceController != null) {
            entranceController.release();
        }

        // The inherited content is nulled after release so a later use sees null instead of a
        // released object.
        if (donePageContent != null) {
            donePageContent.release();
            donePageContent = null;
        }
    }

    @Override
    public final String dismissDialog() {
        // Always returns "CardList", the same value this page logs as its Content.
        return "CardList";
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The memory boost's done page offers the boost's ignore list, the battery saver's the
        // battery modes; the others add no items.
        if (TextUtils.equals(moduleName, "MemoryBoost")) {
            menu.add(Menu.NONE, R.id.boost_ignore_list, Menu.NONE, R.string.ignore_list);
        } else if (TextUtils.equals(moduleName, "BatterySaver")) {
            menu.add(Menu.NONE, R.id.battery_mode, Menu.NONE, R.string.battery_mode);
        }
        // Returning true shows the menu even when no item was added.
        return true;
    }

    @Override
    public final void applyToolbarColor() {
        // Below KitKat the status bar cannot be made translucent, so the toolbar keeps its
        // padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        StatusBarHelper.setTranslucent(this);
        StatusBarHelper.setTransparent(this);
        FrameLayout toolbarContainer = (FrameLayout) findViewById(AppResources.IdRes.toolbar_container);
        // Adds the status bar height to the top padding so the toolbar sits below the now
        // transparent status bar; each call adds it again.
        toolbarContainer.setPadding(
                toolbarContainer.getPaddingLeft(),
                toolbarContainer.getPaddingTop() + StatusBarHelper.getStatusBarHeight(this),
                toolbarContainer.getPaddingRight(),
                toolbarContainer.getPaddingBottom());
    }
}
