/*
 * Shows the user's progress on five prizes, a grid of locked and unlocked effects, and a short
 * coupon list, with an in-page panel that shows one coupon's details. onCreate binds each prize
 * row through bindPrizeProgress using LuckyManager.getPrizes(). It fills effectItems with normal
 * effects followed by limited ones and feeds them to a three-column grid, then fills couponItems
 * through loadCoupons for CouponAdapter. A coupon tap comes back through onCouponClick, which
 * fills and shows container_detail; the close button, the back key and the action button hide it
 * again. onResume reloads coupons into the same list and refreshes couponAdapter, which onCreate
 * has already created.
 */
package com.bravoria.lucky.lucky;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.Coupon;
import com.priledor.style.picscollage.CouponItemDecoration;
import com.priledor.style.picscollage.CouponAdapter;
import com.priledor.style.picscollage.ImageLoader3;
import com.priledor.style.picscollage.ImageTarget;
import com.priledor.style.picscollage.BaseActivity;
import com.priledor.style.picscollage.LuckyEffect;
import com.priledor.style.picscollage.LuckyManager;
import com.priledor.style.picscollage.LuckyR;
import com.priledor.style.picscollage.UiUtils;
import com.priledor.style.picscollage.Prize;
import com.priledor.style.picscollage.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LuckyMyPrizesActivity extends BaseActivity implements CouponAdapter.OnCouponClickListener {
    /**
     * Normal effects followed by limited ones; EffectsAdapter reads this list directly by adapter
     * position.
     */
    private List<LuckyEffect> effectItems;
    /**
     * The same list instance is handed to CouponAdapter, so the clear and add calls in loadCoupons
     * change what the adapter shows once it is notified.
     */
    private List<Coupon> couponItems;
    private LuckyMyPrizesActivity.EffectsAdapter effectsAdapter;
    private RecyclerView rvEffects;
    private RecyclerView rvCoupons;
    private CouponAdapter couponAdapter;
    /**
     * Coupon whose details the panel currently shows; the image callbacks compare against it so
     * that late results for an earlier coupon are dropped.
     */
    private Coupon shownCoupon;
    /**
     * On create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effectItems = new ArrayList<>();
        couponItems = new ArrayList<>();
        setContentView(LuckyR.layout.activity_my_prizes);
        ViewGroup viewContainer = findViewById(LuckyR.id.container_view);
        // Lets the content lay out underneath the status bar area.
        viewContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        findViewById(LuckyR.id.iv_back).setOnClickListener(this::closeActivity);
        findViewById(LuckyR.id.iv_lipstick_tf).setOnClickListener(this::openLipstickDetail);
        findViewById(LuckyR.id.iv_lipstick_lancome).setOnClickListener(this::openSkincareDetail);
        findViewById(LuckyR.id.iv_e_100).setOnClickListener(this::open100eGiftDetail);
        findViewById(LuckyR.id.iv_e_25).setOnClickListener(this::open25eGiftDetail);
        findViewById(LuckyR.id.iv_e_50).setOnClickListener(this::open50eGiftDetail);
        findViewById(LuckyR.id.tv_coupons_btn).setOnClickListener(this::openCouponDetails);

        // Prizes are keyed by the same type strings that the open*Detail handlers pass to
        // LuckyFragDetailActivity.start; a missing key yields null, which bindPrizeProgress
        // renders as zero progress.
        HashMap<String, Prize> pieces = LuckyManager.getPrizes();

        // Each row pairs an icon, a count label and a progress bar with a "has progress" drawable
        // and a "no progress" drawable.
        bindPrizeProgress(pieces.get("lipstick"), (ImageView)findViewById(LuckyR.id.iv_lipstick_tf),
                (TextView)findViewById(LuckyR.id.tv_lipstick_tf_num),(ProgressBar)findViewById(LuckyR.id.progress_bar_tf)
        ,getResources().getDrawable(LuckyR.drawable.lucky_my_prizes_lipstick_tf),getResources().getDrawable(LuckyR.drawable.lucky_my_prizes_lipstick_tf_no));
        bindPrizeProgress(pieces.get("skincare"), (ImageView)findViewById(LuckyR.id.iv_lipstick_lancome),
                (TextView)findViewById(LuckyR.id.tv_lipstick_lancome_num),(ProgressBar)findViewById(LuckyR.id.progress_bar_lancome)
        ,getResources().getDrawable(LuckyR.drawable.lucky_my_prizes_lipstick_lancome),getResources().getDrawable(LuckyR.drawable.lucky_my_prizes_lipstick_lancome_no));
        bindPrizeProgress(pieces.get("100egift"), (ImageView)findViewById(LuckyR.id.iv_e_100),
                (TextView)findViewById(LuckyR.id.tv_e_100_num),(ProgressBar)findViewById(LuckyR.id.progress_bar_e_100)
        ,getResources().getDrawable(LuckyR.drawable.luck_my_prizes_e_100),getResources().getDrawable(LuckyR.drawable.luck_my_prizes_e_100_no));
        bindPrizeProgress(pieces.get("50egift"), (ImageView)findViewById(LuckyR.id.iv_e_50),
                (TextView)findViewById(LuckyR.id.tv_e_50_num),(ProgressBar)findViewById(LuckyR.id.progress_bar_e_50)
        ,getResources().getDrawable(LuckyR.drawable.luck_my_prizes_e_50),getResources().getDrawable(LuckyR.drawable.luck_my_prizes_e_50_no));
        bindPrizeProgress(pieces.get("25egift"), (ImageView)findViewById(LuckyR.id.iv_e_25),
                (TextView)findViewById(LuckyR.id.tv_e_25_num),(ProgressBar)findViewById(LuckyR.id.progress_bar_e_25)
        ,getResources().getDrawable(LuckyR.drawable.luck_my_prizes_e_25),getResources().getDrawable(LuckyR.drawable.luck_my_prizes_e_25_no));
        effectItems.clear();
        // Normal effects are added before limited ones, so limited effects fill the last cells of
        // the grid.
        List<LuckyEffect> normalTutorials = LuckyManager.getInstance().effects.getNormalEffects();
        List<LuckyEffect> limitedTutorials = LuckyManager.getInstance().effects.getLimitedEffects();
        effectItems.addAll(normalTutorials);
        effectItems.addAll(limitedTutorials);

        rvEffects = findViewById(LuckyR.id.rv_effects);
        rvEffects.setFocusable(false);
        // The column count of 3 is also assumed by SpacingDecoration's row math and by the cell
        // width in onCreateViewHolder, so all three must change together.
        rvEffects.setLayoutManager(new GridLayoutManager(this, 3));
        rvEffects.addItemDecoration(new SpacingDecoration());
        effectsAdapter = new LuckyMyPrizesActivity.EffectsAdapter();
        rvEffects.setAdapter(effectsAdapter);

        // Coupons are loaded before the adapter is built, so its first layout already has them.
        loadCoupons();
        rvCoupons = findViewById(LuckyR.id.rv_coupons);
        rvCoupons.setFocusable(false);
        rvCoupons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvCoupons.addItemDecoration(new CouponItemDecoration());
        couponAdapter = new CouponAdapter(this,couponItems);
        // Routes coupon taps from the adapter to onCouponClick in this activity.
        couponAdapter.clickListener = LuckyMyPrizesActivity.this;
        rvCoupons.setAdapter(couponAdapter);

    }

    private void closeActivity(View view) {
        finish();
    }

    private void openLipstickDetail(View view) {
        LuckyFragDetailActivity.start(this,"lipstick");
    }

    private void openSkincareDetail(View view) {
        LuckyFragDetailActivity.start(this,"skincare");
    }

    private void open100eGiftDetail(View view) {
        LuckyFragDetailActivity.start(this,"100egift");
    }

    private void open25eGiftDetail(View view) {
        LuckyFragDetailActivity.start(this,"25egift");
    }

    private void open50eGiftDetail(View view) {
        LuckyFragDetailActivity.start(this,"50egift");
    }

    private void openCouponDetails(View view) {
        startActivity(new Intent(this, LuckyCouponDetailsActivity.class));
    }

    /**
     * The prize's progress drives both the formatted count text and the bar value. A prize at 0
     * progress, or a null prize, gets the empty drawable. For example, progress 3 gives the text
     * formatted with 3, the bar set to 3 and the filled icon.
     */
    private void bindPrizeProgress(Prize piece, ImageView iconView, TextView countText, ProgressBar progressBar,Drawable progressDrawable,Drawable emptyDrawable) {
        if (piece != null) {
            countText.setText(getString(LuckyR.string.lucky_progress_text, piece.progress));
            progressBar.setProgress(piece.progress);
            if(piece.progress==0){
                iconView.setBackground(emptyDrawable);
            }else{
                iconView.setBackground(progressDrawable);
            }
        } else {
            countText.setText(getString(LuckyR.string.lucky_progress_text, 0));
            progressBar.setProgress(0);
            iconView.setBackground(emptyDrawable);
        }
    }

    /**
     * Shows either the first four coupons or none: with 3 coupons the list ends up empty, and with
     * 6 it holds coupons 0 to 3.
     */
    private void loadCoupons() {
        couponItems.clear();
        List<Coupon> coupons = LuckyManager.getCoupons();
        if (coupons.size() < 4) {
            return;
        }

        for (int i = 0; i < 4; i ++) {
            couponItems.add(coupons.get(i));
        }
    }

    /**
     * On detail close clicked.
     *
     * @param view the view
     */
    private void onDetailCloseClicked(View view) {
        hideDetailPanel();
    }



    /**
     * On coupon clicked.
     *
     * @param coupon the coupon
     * @param view   the view
     */
    private void onCouponClicked(Coupon coupon, View view) {
        // Opens the coupon link, logs the click, closes the panel and then records the click in
        // LuckyManager by the coupon's id.
        LuckyWebViewActivity.start(coupon.link);
        Analytics.logEvent("coupon_click");
        hideDetailPanel();
        LuckyManager.markCouponClicked(coupon.id);
    }

    /**
     * Hide detail panel.
     */
    private void hideDetailPanel() {
        findViewById(LuckyR.id.container_detail).setVisibility(View.INVISIBLE);
    }



    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open coupon panel; the activity is left only when the panel is not
        // visible.
        View detailPanel = findViewById(LuckyR.id.container_detail);
        if (detailPanel.getVisibility() == View.VISIBLE) {
            detailPanel.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from LuckyManager each time the page returns to the front, so coupon changes
        // made elsewhere show up without recreating the activity.
        loadCoupons();
        couponAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After UiUtils.setupWindow, FLAG_FULLSCREEN also hides the status bar for this window.
        UiUtils.setupWindow(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public final void onCouponClick(Coupon coupon) {
        View detailPanel = findViewById(LuckyR.id.container_detail);
        detailPanel.setVisibility(View.VISIBLE);
        shownCoupon = coupon;
        findViewById(LuckyR.id.iv_close).setOnClickListener(LuckyMyPrizesActivity.this::onDetailCloseClicked);
        ImageView actionView = findViewById(LuckyR.id.iv_action);
        actionView.setBackground(UiUtils.createSelector(LuckyR.drawable.lucky_action_button_normal,  LuckyR.drawable.lucky_action_button_select));
        actionView.setOnClickListener(v -> LuckyMyPrizesActivity.this.onCouponClicked(coupon, v));
        // A no-op listener makes the panel clickable, so taps on its blank areas are consumed
        // instead of reaching the list beneath it.
        detailPanel.setOnClickListener(LuckyMyPrizesActivity::ignoreClick);
        ImageView couponImage = findViewById(LuckyR.id.coupon_iv);
        TextView couponHeader = findViewById(LuckyR.id.tv_coupon_title);
        TextView couponTitle = findViewById(LuckyR.id.tv_coupon_content);
        TextView couponDesc = findViewById(LuckyR.id.tv_coupon_desc);
        ImageView couponLogo = findViewById(LuckyR.id.iv_coupon_logo);
        // The logo stays hidden until the main image arrives, and that callback reveals it
        // together with the text.
        couponLogo.setVisibility(View.INVISIBLE);

        ImageLoader3.with(this)
                .load(coupon.imageUrl)
                .into(new ImageTarget() {
                    @Override
                    public final void onResourceReady(Object drawable) {
                        // Drops results for a coupon that is no longer shown. For example, if the
                        // user opens A and then B and A's image arrives afterwards, shownCoupon is
                        // B, so nothing is changed.
                        if (shownCoupon != coupon) {
                            return;
                        }
                        couponImage.setImageDrawable((Drawable)drawable);
                        couponTitle.setText(coupon.content);
                        couponDesc.setText(coupon.description);
                        // descriptionColor must be a string Color.parseColor accepts, such as
                        // "#RRGGBB"; any other value makes it throw IllegalArgumentException.
                        couponDesc.setTextColor(Color.parseColor(coupon.descriptionColor));
                        couponHeader.setText(getString(LuckyR.string.coupon));
                        couponLogo.setVisibility(View.VISIBLE);
                    }
                });
        ImageLoader3.with(this)
                .load(coupon.logoUrl)
                .into(new ImageTarget() {
                    @Override
                    public final void onResourceReady(Object drawable) {
                        if (shownCoupon != coupon) {
                            return;
                        }
                        couponLogo.setBackground((Drawable)drawable);
                    }
                });
        // The long text is set at once, while the title, content and description wait for the
        // image callback.
        TextView longText = findViewById(LuckyR.id.tv_coupon_long_text);
        longText.setText(coupon.longText);
    }

    /**
     * Deliberately empty; it is the panel's click listener so that taps are absorbed.
     */
    private static void ignoreClick(View v) {
    }
    /**
     * Adapter for the effects grid.
     */
    public final class EffectsAdapter extends RecyclerView.Adapter<LuckyMyPrizesActivity.EffectsAdapter.EffectViewHolder> {
        @Override
        public final void onBindViewHolder(LuckyMyPrizesActivity.EffectsAdapter.EffectViewHolder holder, int position) {
            // A locked effect shows the lock and mask overlays and the disabled background; an
            // unlocked one hides both overlays with GONE.
            final LuckyEffect effectItem = LuckyMyPrizesActivity.this.effectItems.get(position);
            if(effectItem.locked){
                holder.lockImage.setVisibility(View.VISIBLE);
                holder.maskImage.setVisibility(View.VISIBLE);
                holder.rootView.setBackground(getResources().getDrawable(LuckyR.drawable.item_effects_bg_disable));
            }else{
                holder.lockImage.setVisibility(View.GONE);
                holder.maskImage.setVisibility(View.GONE);
                holder.rootView.setBackground(getResources().getDrawable(LuckyR.drawable.item_effects_bg));
            }
            // Records which effect this recycled holder now shows, and clears the old header so a
            // previous item's image is not visible while the new one loads.
            holder.boundEffect = effectItem;
            holder.headerImage.setBackground(null);
            ImageLoader3.with(LuckyMyPrizesActivity.this)
                    .load(effectItem.imageUrl)
                    .into(new ImageTarget() {
                        @Override
                        public void onResourceReady(Object drawable) {
                            // A recycled holder may already show a different effect when the image
                            // arrives, so the image is applied only if the holder is still bound
                            // to this one.
                            if (holder.boundEffect != effectItem) {
                                return;
                            }
                            holder.headerImage.setBackground((Drawable)drawable);
                        }
                    });
        }

        @Override
        public final int getItemCount() {
            return effectItems.size();
        }

        @Override
        public final LuckyMyPrizesActivity.EffectsAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cell side is a third of the screen width minus 96dp. For example, if the screen
            // width is 1080px and dpToPx(96) returns 288, the cells are 264px wide, and if
            // dpToPx(4) returns 12 they are 276px tall.
            int imageSize = (ScreenUtils.getScreenWidth(LuckyMyPrizesActivity.this) - ScreenUtils.dpToPx(96)) / 3;
            int layoutHeight = ScreenUtils.dpToPx(4) + imageSize;
            // The view is inflated with a null parent, so its XML layout params are dropped; the
            // explicit params on the next line supply the size.
            View root = LayoutInflater.from(parent.getContext()).inflate(LuckyR.layout.item_lucky_effects_rv, null);
            root.setLayoutParams(new ViewGroup.LayoutParams(imageSize, layoutHeight));
            return new LuckyMyPrizesActivity.EffectsAdapter.EffectViewHolder(root);
        }
        /**
         * The type Effect view holder.
         */
        public final class EffectViewHolder extends RecyclerView.ViewHolder {

            /**
             * The Header image.
             */
            ImageView headerImage;

            ImageView lockImage;
            ImageView maskImage;
            RelativeLayout rootView;
            /**
             * Set on each bind and compared in the image callback to detect recycling.
             */
            LuckyEffect boundEffect;

            /**
             * Instantiates a new Effect view holder.
             *
             * @param itemView the item view
             */
            public EffectViewHolder(View itemView) {
                super(itemView);
                headerImage = itemView.findViewById(LuckyR.id.iv_header);
                lockImage = itemView.findViewById(LuckyR.id.iv_lock);
                maskImage = itemView.findViewById(LuckyR.id.iv_mask);
                rootView = itemView.findViewById(LuckyR.id.root_view);
            }
        }
    }
    /**
     * The type Spacing decoration.
     */
    public final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        /**
         * Instantiates a new Spacing decoration.
         */
        public SpacingDecoration() {
            // Vertical gap between grid rows, converted from 20dp.
            spacing = ScreenUtils.dpToPx(20);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions 0 to 2 make up row 0 and get no offset; every later row gets the top
            // spacing. For example, position 4 is row 1 and gets 20dp on top.
            int position = parent.getChildLayoutPosition(view);
            int row = position / 3;
            if (row ==0){
                outRect.set(0, 0, 0, 0);
            }else {
                outRect.set(0, this.spacing, 0, 0);
            }
        }
    }
}
