/*
 * Lists the user's coupons in two vertical lists, usable and unusable, both filled from
 * LuckyManager, and lets a tap on a usable coupon open a detail panel over the lists. Each list
 * field is refilled in place with clear and addAll, then its adapter is told to redraw. Loading
 * happens in onCreate before the adapters are built and again in every onResume. The detail panel,
 * container_detail, is filled by onCouponClick and hidden by the close button, the action button
 * or a back press. The action button opens the coupon link, logs the click and marks the coupon as
 * clicked.
 */
package com.bravoria.lucky.lucky;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.BaseActivity;
import com.priledor.style.picscollage.Coupon;
import com.priledor.style.picscollage.CouponAdapter;
import com.priledor.style.picscollage.CouponItemDecoration;
import com.priledor.style.picscollage.LuckyManager;
import com.priledor.style.picscollage.ImageLoader3;
import com.priledor.style.picscollage.ImageTarget;
import com.priledor.style.picscollage.UiUtils;
import com.priledor.style.picscollage.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyCouponDetailsActivity extends BaseActivity implements CouponAdapter.OnCouponClickListener {
    private RecyclerView usableRecycler;
    private RecyclerView unusableRecycler;
    private CouponAdapter usableAdapter;
    private CouponAdapter unusableAdapter;
    /**
     * Created once and never reassigned, so this field always holds the list object passed to the
     * usable adapter's constructor.
     */
    private List<Coupon> usableCoupons = new ArrayList<>();
    private List<Coupon> unusableCoupons = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_detail);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        // Filled before the adapter is built so the first layout already has the coupons.
        loadUsableCoupons();
        usableRecycler = (RecyclerView) findViewById(R.id.rv_coupon_usable);
        usableRecycler.setFocusable(false);
        usableRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        usableRecycler.addItemDecoration(new CouponItemDecoration());
        usableAdapter = new CouponAdapter(this, usableCoupons);
        // Only the usable adapter gets this activity as click listener, so only usable coupons
        // open the detail panel.
        usableAdapter.clickListener = this;
        usableRecycler.setAdapter(usableAdapter);

        // Also sets the divider's visibility, so the layout must already be set, as it is above.
        loadUnusableCoupons();
        unusableRecycler = (RecyclerView) findViewById(R.id.rv_coupon_unusable);
        unusableRecycler.setFocusable(false);
        unusableRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        unusableRecycler.addItemDecoration(new CouponItemDecoration());
        unusableAdapter = new CouponAdapter(this, unusableCoupons);
        unusableRecycler.setAdapter(unusableAdapter);
    }

    private void onBackClick(final View view) {
        finish();
    }

    private void loadUsableCoupons() {
        // Clearing first keeps repeated loads, from onCreate and onResume, from adding the same
        // coupons twice.
        usableCoupons.clear();
        usableCoupons.addAll(LuckyManager.getUsableCoupons());
    }

    private void loadUnusableCoupons() {
        unusableCoupons.clear();
        unusableCoupons.addAll(LuckyManager.getUnusableCoupons());
        // The divider is shown only when there is at least one unusable coupon; with none, GONE
        // also frees its space in the layout.
        if (unusableCoupons.size() == 0) {
            findViewById(R.id.ll_coupon_divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_coupon_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, such as after the web view, so coupons marked
        // clicked move lists; notifyDataSetChanged is needed because the lists were changed in
        // place.
        loadUsableCoupons();
        usableAdapter.notifyDataSetChanged();
        loadUnusableCoupons();
        unusableAdapter.notifyDataSetChanged();
    }

    private void onCloseDetailClick(final View view) {
        hideDetailView();
    }

    private void onActionClick(final Coupon coupon, final View view) {
        // Runs in this order: open the coupon link, log the event, hide the panel, then record the
        // click so the next onResume reload reflects it.
        LuckyWebViewActivity.start(coupon.link);
        Analytics.logEvent("coupon_click");
        hideDetailView();
        LuckyManager.markCouponClicked(coupon.id);
    }

    private void hideDetailView() {
        findViewById(R.id.container_detail).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiUtils.setupWindow(this);
        // Fullscreen is added after the shared window setup, so it applies on top of whatever that
        // setup sets.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        final View containerDetail = findViewById(R.id.container_detail);
        // A back press first closes an open detail panel and only finishes the activity when the
        // panel is already hidden.
        if (containerDetail.getVisibility() == View.VISIBLE) {
            containerDetail.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCouponClick(final Coupon coupon) {

        final View containerDetail = findViewById(R.id.container_detail);
        // A do-nothing listener on the panel itself stops taps on the panel from reaching the
        // lists behind it.
        containerDetail.setOnClickListener(LuckyCouponDetailsActivity::onDetailClick);

        containerDetail.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseDetailClick);
        final ImageView actionButton = (ImageView) findViewById(R.id.iv_action);
        actionButton.setBackground(UiUtils.createSelector(R.drawable.lucky_action_button_normal,
                R.drawable.lucky_action_button_select));
        // The listeners are set again on each tap, so the action button always acts on the most
        // recently tapped coupon.
        actionButton.setOnClickListener(v -> onActionClick(coupon, v));
        final ImageView couponImage = (ImageView) findViewById(R.id.coupon_iv);
        final TextView couponTitle = (TextView) findViewById(R.id.tv_coupon_title);
        final TextView couponContent = (TextView) findViewById(R.id.tv_coupon_content);
        final TextView couponDesc = (TextView) findViewById(R.id.tv_coupon_desc);
        final ImageView couponLogo = (ImageView) findViewById(R.id.iv_coupon_logo);
        // The logo stays hidden until the coupon image arrives, so it does not show before the
        // rest of the detail.
        couponLogo.setVisibility(View.INVISIBLE);
        ImageLoader3.with(this).load(coupon.imageUrl).into(
                new ImageTarget() {
                    @Override
                    public final void onResourceReady(final Object resource) {
                        final Drawable drawable = (Drawable) resource;

                        couponImage.setImageDrawable(drawable);

                        // Title, content and description are set only inside the image callback,
                        // so they change together with the image once it is loaded.
                        couponTitle.setText(coupon.title);
                        couponContent.setText(coupon.content);
                        // parseColor expects a color string such as "#RRGGBB" or a named color,
                        // and throws IllegalArgumentException for anything else.
                        couponContent.setTextColor(Color.parseColor(coupon.contentColor));
                        couponDesc.setText(getString(R.string.coupon));
                        couponLogo.setVisibility(View.VISIBLE);
                    }
                });
        // The logo loads on its own and may arrive before or after the main image; it becomes
        // visible only through the first callback.
        ImageLoader3.with(this).load(coupon.logoUrl).into(new ImageTarget() {
            @Override
            public final void onResourceReady(final Object resource) {
                final Drawable drawable = (Drawable) resource;
                couponLogo.setBackground(drawable);
            }
        });
        final TextView couponLongText = (TextView) findViewById(R.id.tv_coupon_long_text);
        // The long text does not wait for an image and is set as soon as the panel opens.
        couponLongText.setText(coupon.longText);
    }

    // Consumes clicks so they don't reach the views behind the detail panel.
    private static void onDetailClick(final View view) {

    }
}
