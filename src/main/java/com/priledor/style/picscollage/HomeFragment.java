/*
 * Builds and drives the home screen: a pull-to-zoom RecyclerView whose zoomable header shows a
 * banner image from config, followed by the adapter's rows in a two-span grid. Item decorations
 * pull the first row up over the header and give single-span cells side margins with divider
 * strips. A scroll listener fades the top bar between a transparent background with white text and
 * an opaque white one with black text once the list passes 32% of the screen height. Broadcasts
 * registered in onViewCreated refresh single adapter rows. markVisible reloads adapter content
 * when it is flagged and may show one express ad in a dialog, delayed through handler2 and guarded
 * by hasShownAd.
 */
package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.colorcam.widget.TintableImageButton;
import com.lantavel.colorcam.widget.pulltozoom.PullToZoomRecyclerView;

import java.util.Iterator;

public final class HomeFragment extends HomeBaseFragment implements TemplateSelectionListener, HomeAdapter.PositionListener, HomeAdapter.ParcelListener {


    private PullToZoomRecyclerView recyclerView;
    private HomeAdapter adapter;

    /**
     * SCROLL_UP_STATE while the accumulated scroll is below the fade threshold, SCROLL_DOWN_STATE
     * once past it; onScrolled compares against this so each fade runs once per crossing rather
     * than on every scroll event.
     */
    private int scrollState = SCROLL_UP_STATE;

    private static final int SCROLL_UP_STATE = 2;
    private static final int SCROLL_DOWN_STATE = 1;
    /**
     * Set once the express ad reports it was displayed; markVisible then stops trying to show
     * another.
     */
    boolean hasShownAd;
    private ExpressAdView2 expressAdView;

    /**
     * 0 when HomePageHelper allows the home ad, otherwise 1; markVisible shows the ad only in mode
     * 0.
     */
    private int homeLayoutMode = 0;

    /**
     * Home AdPosition config. A value of 2 gives a 170dp header and, when R.bool.f is set, a
     * further 70dp of first-row overlap. A value of 1 gives the smaller 6.5% overlap when R.bool.f
     * is not set.
     */
    private double adPositionConfig = 0;

    private Receiver notificationObserver = new Receiver() {
        public final void onReceive(String name, Broadcast broadcast) {
            // result_page_attached_to_window is registered as well but matches neither branch
            // below, so for that name only this log line runs.
            Logger.debug("Home notificationObserver s: " + name);

            if ("notification_new_mark_clicked".equals(name)) {
                adapter.refreshItem(5);
                adapter.refreshItem(9);
            } else if (TextUtils.equals(name, "update_beauty_album_guide")) {
                adapter.refreshItem(4);
            }
        }
    };


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        divider = getContext().getResources()
                .getDrawable(R.drawable.i7);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gs, container, false);

        recyclerView = (PullToZoomRecyclerView) root.findViewById(R.id.a8l);
        // The fragment itself is passed three times; it implements TemplateSelectionListener and
        // both HomeAdapter listener interfaces.
        adapter = new HomeAdapter(getActivity(), this, this, this, this.recyclerView);

        ImageView bannerImage = (ImageView) this.recyclerView.getZoomView();
        adPositionConfig = ConfigManager.getInt(0, "Application", "Home", "AdPosition");
        homeLayoutMode = HomePageHelper.shouldShowHomeAd() ? 0 : 1;
        bannerImage.setOnClickListener(this::onZoomViewClick);
        ImageLoader3
                .with(bannerImage)
                .load(ConfigManager.getString("", "Application", "Home", "BannerURL"))
                .into(bannerImage);

        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Adapter position 0 is the zoomable header and fills the whole row. Every other
                // position is shifted by one to index adapter.rows, so position 3 asks the
                // delegates about rows.get(2).
                if (position == 0) return spanCount;

                return adapter.delegates.getSpanSize(adapter.rows.get(position - 1));
            }
        });
        recyclerView.setAdapterAndLayoutManager(adapter, layoutManager);
        //设置下拉伸缩的header
        if (adPositionConfig == 2) {
            recyclerView.setHeaderLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getContext().getResources().getDisplayMetrics())));
        } else {
            // Otherwise the header takes 40% of the real screen height, 800 px on a 2000 px
            // screen.
            recyclerView.setHeaderLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getRealHeight() * 0.4)));
        }

        // Fade threshold at 32% of the real screen height: 640 px of accumulated scroll on a 2000
        // px screen.
        final double scrollThreshold = DisplayUtils.getRealHeight() * 0.32;
        final View background = root.findViewById(R.id.axi);
        final TextView txt_title = (TextView) root.findViewById(R.id.bay);
        final TextView txt_slogan = (TextView) root.findViewById(R.id.bax);
        final TintableImageButton btn_settings = (TintableImageButton) root.findViewById(R.id.a8k);
        // Side margin for single-span cells; onDraw reads it back through the decoration widths to
        // size the divider strips.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.nf);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Position 1 is the first row after the header; a negative top offset pulls it up
                // so it overlaps the bottom of the header.
                if (position == 1) {
                    final int offset;
                    final boolean hasSuspendedEntrance = getContext().getResources()
                            .getBoolean(R.bool.f);
                    final boolean noAd = getContext().getResources()
                            .getBoolean(R.bool.i);
                    // With R.bool.f set, the overlap is the sum of two dimension resources, plus
                    // 70dp more when AdPosition is 2.
                    if (hasSuspendedEntrance) {
                        int extract = getContext().getResources()
                                .getDimensionPixelSize(R.dimen.nk) + getContext().getResources()
                                .getDimensionPixelSize(R.dimen.nj);
                        offset = -extract;
                        if (adPositionConfig == 2) {
                            outRect.set(0, offset - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getContext().getResources().getDisplayMetrics()), 0, 0);
                        } else {
                            outRect.set(0, offset, 0, 0);
                        }
                    } else {
                        // Otherwise the overlap is a share of the real screen height. On a 2000 px
                        // screen, AdPosition 1 uses 0.065 and gives -130 px; any other value uses
                        // 0.1 and gives -200 px.
                        float ratio;
                        if (adPositionConfig == 1) {
                            ratio = 0.065F;
                        } else {
                            ratio = 0.1F;
                        }
                        offset = (int) (-(ratio * DisplayUtils.getRealHeight()));
                        outRect.set(0, offset, 0, 0);
                    }
                } else if (position > 1) {
                    int itemType = layoutManager.getSpanSizeLookup().getSpanSize(position);
                    int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);

                    // Only single-span cells get margins: the left column on its left edge and the
                    // right column on its right edge, so full-width rows stay edge to edge.
                    if (itemType == 1) {
                        if (spanIndex == 0) {
                            outRect.set(margin, 0, 0, 0);
                        } else if (spanIndex == 1) {
                            outRect.set(0, 0, margin, 0);
                        }
                    }
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Paints the divider drawable into the gaps left by getItemOffsets, covering the
                // child's height plus its vertical margins; divider is loaded in onCreate, which
                // runs before the view exists.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) child.getLayoutParams();

                    int itemType = params.getSpanSize();
                    int spanIndex = params.getSpanIndex();

                    if (itemType == 1) {
                        if (spanIndex == 0) {
                            params = (GridLayoutManager.LayoutParams) child.getLayoutParams();
                            // The left-column strip runs from the start of the left decoration to
                            // the child's left edge.
                            int left = child.getLeft() - parent.getLayoutManager().getLeftDecorationWidth(child);
                            int top = child.getTop() - params.topMargin;
                            int right = child.getLeft();
                            int bottom = child.getBottom() + params.bottomMargin;
                            divider.setBounds(left, top, right, bottom);
                            divider.draw(c);
                        } else if (spanIndex == 1) {
                            params = (GridLayoutManager.LayoutParams) child.getLayoutParams();
                            // The right-column strip runs from the child's right edge across the
                            // right decoration.
                            int left = child.getRight();
                            int top = child.getTop() - params.topMargin;
                            int right = left + parent.getLayoutManager().getRightDecorationWidth(child);
                            int bottom = child.getBottom() + params.bottomMargin;
                            divider.setBounds(left, top, right, bottom);
                            divider.draw(c);
                        }
                    }
                }
            }
        });

        // scrollY is a running sum of dy rather than a value read from the view, so it and
        // scrollState are reset each time the view is rebuilt.
        scrollY = 0;
        scrollState = SCROLL_UP_STATE;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                scrollY += dy;
                int offset = view.computeVerticalScrollOffset();
                if (scrollY >= scrollThreshold && scrollState != SCROLL_DOWN_STATE) {
                    animateAlpha(false);
                    scrollState = SCROLL_DOWN_STATE;
                } else if (scrollY < scrollThreshold && scrollState != SCROLL_UP_STATE) {
                    scrollState = SCROLL_UP_STATE;
                    animateAlpha(true);
                }
            }

            // animateAlpha(false) animates alpha from 0 to 255 and animateAlpha(true) from 255 to
            // 0, each over 500 ms.
            private void animateAlpha(boolean asc) {
                ValueAnimator animator;
                if (!asc) animator = ValueAnimator.ofInt(0, 255);
                else animator = ValueAnimator.ofInt(255, 0);
                animator.addUpdateListener(animation -> {
                    applyColors(background, txt_title, txt_slogan, btn_settings,
                            animation);
                });
                animator.setDuration(500);
                animator.start();
            }

            private void applyColors(View background, TextView txt_title, TextView txt_slogan,
                                     TintableImageButton btn_settings, ValueAnimator animation) {
                // At alpha 255 the background is opaque white and the text and settings icon are
                // black (255 - 255 = 0). At alpha 0 the background is transparent and they are
                // white. Halfway, at 128, they are gray 127.
                int alpha = (int) animation.getAnimatedValue();
                background.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                int color = 255 - alpha;
                color = Color.argb(255, color, color, color);
                txt_title.setTextColor(color);
                txt_slogan.setTextColor(color);
                btn_settings.setColorFilter(color);
            }
        });

        btn_settings.setOnClickListener(this::onButtonClick);
        return root;
    }


    private Drawable divider;

    private int scrollY = 0;

    @SuppressWarnings("unused")
    private void onZoomViewClick(View v) {
        openEntryTab(0);
    }

    @SuppressWarnings("unused")
    private void onButtonClick(View v) {
        openFilterSettings();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.register("notification_new_mark_clicked", this.notificationObserver);
        EventBus.register("result_page_attached_to_window", this.notificationObserver);
        EventBus.register("update_beauty_album_guide", this.notificationObserver);
    }

    /**
     * Undoes what the view set up, before the superclass call: broadcast registrations, the ad
     * view and adapter listeners.
     */
    @Override
    public final void onDestroyView() {
        EventBus.unregister(this.notificationObserver);
        // Removes any pending attachAd post, so the dialog is not shown after the view is gone.
        this.handler2.removeCallbacksAndMessages(null);
        if (expressAdView != null) {
            expressAdView.destroy();
            expressAdView = null;
        }
        adapter.unregisterListeners();
        super.onDestroyView();
    }

    @Override
    public final boolean onOtherKey(int keyCode) {
        return false;
    }

    @Override
    public final void onBackKeyPressed() {
        Analytics.logEvent("quit_app", "quit_way", "back");
        getActivity().onBackPressed();
    }

    @Override
    public final void markVisible() {
        super.markVisible();
        if (adapter != null) {
            // Content is rebuilt only when the adapter is flagged, and the flag is cleared first
            // so each flag causes one reload.
            if (adapter.refreshMarked) {
                adapter.refreshMarked = false;
                adapter.loadItems();
                if (adapter.topItem != null && adapter.topItemDelegate != null) {
                    adapter.topItemDelegate.item = adapter.topItem;
                }

                if (!adapter.items.isEmpty()) {
                    // With a hot delegate, the reloaded items go to it for refresh. Without one,
                    // every row of type 11 is removed through the iterator, which allows removal
                    // during the loop, and fresh rows from toItemRows are appended at the end.
                    if (adapter.hotDelegate != null) {
                        adapter.hotDelegate.items = adapter.items;
                        adapter.hotDelegate.refreshItems();
                    } else {
                        for (Iterator it = adapter.rows.iterator(); it.hasNext(); ) {
                            if (((HomeItem) it.next()).type == 11) {
                                it.remove();
                            }
                        }
                        adapter.rows.addAll(HomeAdapter.toItemRows(adapter.items));
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // refreshItem is called with 0, 9 and 5 on every visit, whether or not content was
            // reloaded.
            adapter.refreshItem(0);
            adapter.refreshItem(9);
            adapter.refreshItem(5);
        }
        Analytics.logEvent("home_page_showed");

        // Both preloads run on every visit, before the home-ad checks below can return early.
        ConfigManager2.getInstance().preload("AppHalfScreenAdExpress", 1);
        ConfigManager2.getInstance().preload("Defuse", 2);

        // The ad path stops once an ad has been shown, or when the layout mode is not 0.
        if (hasShownAd || homeLayoutMode != 0) return;
        if (ConfigManager.getBoolean(false, "Application", "Ads", "HomePage", "IsEnable") && !hasShownAd) {
            // Only one ad view at a time: an existing expressAdView or a shown recommendation also
            // skips it.
            if (expressAdView != null || RecommendHelper.recommendShown) return;
            final AdvertiseDialogView dialog = new AdvertiseDialogView(getContext());
            final String homePageCHANCE = "express_ad_camera_to_home";
            AdEventLogger.logChance(homePageCHANCE);
            expressAdView = new ExpressAdView(getContext(), homePageCHANCE);
            // Time of the ad request; onAdReady subtracts the time since then from its minimum
            // wait.
            final long currentTimeMillis = System.currentTimeMillis();
            AdStatistics adLayout = new AdStatistics(R.layout.i8);
            adLayout.loads = R.id.l;
            adLayout.shows = R.id.qr;
            adLayout.failures = R.id.b5z;
            adLayout.closes = R.id.a9j;
            adLayout.errors = R.id.arl;
            adLayout.clicks = R.id.b8q;
            expressAdView.setCustomLayout(adLayout);
            expressAdView.setSwitchListener(new ExpressAdView2.SwitchListener() {
                public final void onAdReady(ExpressAdView2 adView) {
                    // Proceeds only while the fragment is visible to the user and no ad has been
                    // displayed in the meantime.
                    if (HomeFragment.this.getUserVisibleHint() && !hasShownAd) {
                        boolean hasNewMark = NewMarkManager.getInstance().hasNewMarkFor(NewMarkManager.homeEffects);
                        // The minimum wait from request to display is 600 ms when home effects
                        // carry a new mark, else 300 ms. Elapsed time is subtracted and the result
                        // floored at 0: with a new mark and 250 ms elapsed the delay is 350 ms,
                        // and after 700 ms it is 0.
                        int preLoadingTime = hasNewMark ? 600 : 300;
                        long delay = preLoadingTime - (System.currentTimeMillis() - currentTimeMillis);
                        if (delay < 0) delay = 0;
                        final long finalDelay = delay;
                        adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removes itself first so switchAdInitiative runs on the first
                                // layout pass only.
                                adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                adView.switchAdInitiative();

                            }
                        });
                        adView.setExpressAdViewListener(new ExpressAdView2.ExpressAdViewListener() {
                            public final void onAdShown2(ExpressAdView2 adView) {
                                // The dialog is dismissed when this callback fires, while
                                // onAdDisplayed records the display in hasShownAd so later visits
                                // skip the ad.
                                dialog.dismiss();
                            }

                            public final void onAdDisplayed(ExpressAdView2 adView) {
                                hasShownAd = true;
                            }
                        });
                        // Posted on handler2 so that onDestroyView and onDestroy can cancel it by
                        // clearing that handler.
                        handler2.postDelayed(() -> {
                            attachAd(dialog, adView);
                        }, finalDelay);
                    }
                }

                public final void onAdLoaded(ExpressAdView2 adView, AdError2 errorResult) {
                    Logger.debug("acbExpressAdViewForDialog onPrepareAdFailed acbError: " + errorResult.errorMessage);
                }
            });
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Callbacks still queued on handler2 are also removed when the fragment itself ends, not
        // only its view.
        this.handler2.removeCallbacksAndMessages(null);
    }

    private static void attachAd(AdvertiseDialogView adView, ExpressAdView2 express) {
        // Android lets a view have only one parent, so the dialog view is taken out of any parent
        // it is in before show() is called.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(340));
        // The express ad fills the container's width at a fixed 340dp height.
        adView.container.addView(express, layoutParams);
        adView.dismissCallback = null;
        adView.show();
    }
}
