/*
 * Shows the reward a lucky grab produced, chosen by the "key_type" extra, which must hold a
 * LuckyAward, and reveals it only after an ad step. onCreate fills one shared layout by the
 * award's type string, and some types change state through LuckyManager (a piece is collected, an
 * effect or coupon is looked up). It then adds an overlay box that stays hidden, shows a loading
 * dialog that cannot be cancelled, and after one second asks InterstitialAds to show an ad. The
 * box animation and the detail reveal run either when the ad closes or at once if no ad is shown.
 * Back first moves through the coupon web page's history, then hides the page, before the
 * activity's default handling applies.
 */
package com.bravoria.lucky.lucky;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoria.lucky.lucky.view.BoxView;
import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.BaseActivity;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.priledor.style.picscollage.ImageLoader3;
import com.priledor.style.picscollage.ImageOptions;
import com.priledor.style.picscollage.ImageTarget;
import com.priledor.style.picscollage.InterstitialAds;
import com.priledor.style.picscollage.LoadingDialog;
import com.priledor.style.picscollage.LuckyAward;
import com.priledor.style.picscollage.Coupon;
import com.priledor.style.picscollage.LuckyManager;
import com.priledor.style.picscollage.LuckyEffect;
import com.priledor.style.picscollage.Prize;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.UiUtils;
import com.priledor.style.picscollage.ToastUtil;

public class LuckyGiftDetailsActivity extends BaseActivity {
    /**
     * Background image behind the prize; after the reveal it spins forever, and it is null-checked
     * before the animation starts.
     */
    ImageView priceBgView;
    /**
     * Hidden until the box animation ends, so the award details are never seen before the reveal.
     */
    View detailViewContainer;
    /**
     * Same instance as boxView, added to the root view in onCreate; invisible until the ad step
     * finishes.
     */
    View boxContainerView;
    /**
     * Set to null after each dismiss, so the several dismiss paths (ad shown, ad closed, no ad,
     * destroy) skip a dialog that is already gone.
     */
    LoadingDialog loadingDialog;
    /**
     * Replaced in onCreate by a copy transformed with FitCenter; only the image loads that call
     * apply(requestOptions) use it.
     */
    ImageOptions requestOptions = new ImageOptions();
    /**
     * Created lazily by getBoxView; do not read this field directly, because it stays null until
     * the first call.
     */
    private BoxView boxView;

    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity, so
     * the delayed ad runnable runs on that thread. onDestroy clears only this handler's queue.
     */
    private Handler handler = new Handler();
    /**
     * Hidden until the coupon button is pressed; onKeyDown reads its visibility to decide whether
     * back is consumed.
     */
    private WebView couponWebView;
    private ProgressBar couponProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // transform returns a new options object of the base type, so the cast and the
        // reassignment are needed to keep the FitCenter setting.
        requestOptions = (ImageOptions) requestOptions.transform(new FitCenter());
        setContentView(R.layout.lucky_award_detail);
        detailViewContainer = findViewById(R.id.detail_view_container);
        final Intent intent = getIntent();
        // The extra must be a serialized LuckyAward; its type string picks the switch branch
        // below, and pieceIndex and couponKey are read only by the matching branches.
        final LuckyAward type = (LuckyAward) intent.getSerializableExtra("key_type");
        // The return matters: without it the rest of onCreate would still run and dereference a
        // null award.
        if (type == null) {
            finish();
            return;
        }

        final TextView tvTitle = findViewById(R.id.tv_title);
        final TextView tvDesigner = findViewById(R.id.tv_designer);
        final TextView tvCollect = findViewById(R.id.tv_collect);

        final TextView tvGiftNumber = findViewById(R.id.tv_gift_number);
        final TextView tvPieceNumber = findViewById(R.id.tv_piece_number);
        final TextView tvDesc = findViewById(R.id.tv_desc);

        final ImageView ivEmpty = findViewById(R.id.iv_empty);
        final View flPrice = findViewById(R.id.fl_price);
        final View rlBanner = findViewById(R.id.rl_banner);

        final ImageView ivAction = findViewById(R.id.iv_action);
        final TextView tvDetails = findViewById(R.id.tv_details);

        final ImageView ivAction2 = findViewById(R.id.iv_action2);
        final TextView tvContinue = findViewById(R.id.tv_continue);

        final ImageView ivGift = findViewById(R.id.iv_gift);
        // Both action buttons get a pressed/normal selector built from the same two drawables.
        ivAction.setBackground(UiUtils.createSelector(
                R.drawable.lucky_action_button_normal,
                R.drawable.lucky_action_button_select));
        ivAction2.setBackground(UiUtils.createSelector(
                R.drawable.lucky_action_button_normal,
                R.drawable.lucky_action_button_select));
        // The second button and its label start hidden; only the piece and coupon branches make
        // them visible.
        ivAction2.setVisibility(View.INVISIBLE);
        tvContinue.setVisibility(View.INVISIBLE);

        couponWebView = findViewById(R.id.gift_coupon_wb);
        couponProgressBar = findViewById(R.id.gift_coupon_pb);

        // The second button closes the screen in every branch, even when its label reads "GO GRAB"
        // in the coupon branch.
        ivAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // Each case sets texts, visibility and the main button's action for one award type.
        // "error", and any type string with no case, leaves the layout as inflated with no
        // listener on the main button. The overlay box, loading dialog and ad step after the
        // switch still run for every type.
        switch (type.type) {
            case "grab":
                tvDesigner.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("LUCKY!");

                tvCollect.setVisibility(View.INVISIBLE);
                tvGiftNumber.setText("+ 5");
                tvPieceNumber.setVisibility(View.INVISIBLE);
                tvDetails.setText(getString(R.string.accept));
                tvDesc.setText("Congratulations!\n+ 5 grabs!");
                ImageLoader3.with(this)
                        .load(Integer.valueOf(R.drawable.lucky_award_chances_arm))
                        .into(ivGift);
                // Grab chances only give feedback here, so accepting just closes the screen.
                ivAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;

            // These five type strings share one flow and differ only in the Prize group they key
            // into.
            case "lipstick":
            case "25egift":
            case "50egift":
            case "100egift":
            case "skincare":
                // The type string is also the key into the prize map, so a type with no group
                // closes the screen before anything is collected or shown.
                final Prize pieceGroup = LuckyManager.getPrizes().get(type.type);
                if (pieceGroup == null) {
                    finish();
                    return;
                }
                // The piece is recorded while the screen is built, before the user presses
                // anything. For example, a "lipstick" award with pieceIndex 2 collects piece 2 of
                // that group, loads pieces.get(2)'s image and shows "3" as the piece number.
                LuckyManager.collectPiece(pieceGroup, type.pieceIndex);
                // tvContinue is made visible twice in this branch; the second call changes
                // nothing.
                tvContinue.setVisibility(View.VISIBLE);
                tvContinue.setText(getString(R.string.accept));
                ivAction2.setVisibility(View.VISIBLE);
                tvContinue.setVisibility(View.VISIBLE);
                tvDesigner.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("NEW!");
                tvGiftNumber.setText("+ 1");
                tvCollect.setVisibility(View.VISIBLE);
                ImageLoader3.with(this)
                        .load(pieceGroup.pieces.get(type.pieceIndex).imageUrl)
                        .apply(requestOptions)
                        .into(ivGift);
                tvCollect.setText(getString(R.string.lucky_collect_piece_number_tips, (pieceGroup.pieceCount)));
                // pieceIndex counts from zero but is shown counting from one.
                tvPieceNumber.setText(String.valueOf(type.pieceIndex + 1));

                // Unlike the other branches, the main button here opens the pieces detail screen
                // and leaves this one open, so returning lands back here; only the second button
                // closes it.
                ivAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LuckyGiftDetailsActivity.this, LuckyPiecesDetailActivity.class);
                        intent.putExtra("key_type", type.type);
                        intent.putExtra(LuckyPiecesDetailActivity.detailPageFrom, "checkdetail");
                        startActivity(intent);
                    }
                });

                // tvGiftNumber was already set to "+ 1" above; this sets the same text again.
                tvDesc.setText(getString(R.string.lucky_piece_grabed_desc, pieceGroup.pieceCount));
                tvGiftNumber.setText("+ " + 1);
                break;

            // The price frame and banner are hidden in favour of the empty image, and the button
            // only closes the screen.
            case "empty":
                flPrice.setVisibility(View.INVISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                rlBanner.setVisibility(View.INVISIBLE);
                tvCollect.setVisibility(View.INVISIBLE);
                tvDetails.setText("CONTINUE");
                tvDesc.setText(getString(R.string.lucky_grab_empty_desc));
                ivAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;

            case "effects":
                tvCollect.setVisibility(View.INVISIBLE);
                tvGiftNumber.setVisibility(View.INVISIBLE);
                tvPieceNumber.setVisibility(View.INVISIBLE);
                final View giftContainerView = findViewById(R.id.iv_gift_container);
                tvDesigner.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.GONE);

                // pick() chooses the effect whose icon is shown; this branch only displays it and
                // does not collect anything.
                final LuckyEffect effectItem = LuckyManager.getInstance().effects.pick();
                ImageLoader3.with(this)
                        .load(effectItem.iconUrl)
                        .apply(requestOptions)
                        .into(new ImageTarget<Drawable>() {
                            @Override
                            public void onImageLoaded(Drawable resource) {
                                ivGift.setImageDrawable(resource);
                                giftContainerView.setBackgroundColor(Color.WHITE);
                            }
                        });
                tvDetails.setText(getString(R.string.accept));

                tvDesc.setText(getString(R.string.lucky_gift_effects_desc));
                ivAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case "error":
                break;
            case "coupon":
                // The "coupon_show" event is logged as soon as the branch runs, even when no
                // coupon is found below.
                Analytics.logEvent("coupon_show");
                tvDesigner.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("LUCKY!");

                tvCollect.setVisibility(View.INVISIBLE);
                tvGiftNumber.setVisibility(View.INVISIBLE);
                tvPieceNumber.setVisibility(View.INVISIBLE);
                tvContinue.setText("GO GRAB");
                final TextView tvCouponTitle = findViewById(R.id.tv_coupon_title);
                tvCouponTitle.setVisibility(View.VISIBLE);
                final View tvCouponCode = findViewById(R.id.tv_coupon_code);
                ivAction2.setVisibility(View.VISIBLE);
                tvContinue.setVisibility(View.VISIBLE);
                tvDetails.setText(getString(R.string.accept));

                // When no coupon matches couponKey, the break leaves only the switch: the ad and
                // reveal still run, but the main button has no action.
                final Coupon coupon = LuckyManager.findCoupon(type.couponKey);
                if (coupon == null) {
                    break;
                }

                ivAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception thrown while setting up or loading the web view shows the
                        // same toast that onReceivedError shows, and "coupon_click" is logged
                        // either way.
                        try {
                            // The web settings and client are applied again on every click. The
                            // page and spinner become visible here, the coupon's link loads, and
                            // the spinner hides in onPageFinished.
                            if (couponWebView != null) {

                                WebSettings settings = couponWebView.getSettings();
                                settings.setUseWideViewPort(true);//设定支持viewport
                                settings.setLoadWithOverviewMode(true);   //自适应屏幕
                                settings.setSupportZoom(true);        //设定支持缩放
                                settings.setBuiltInZoomControls(true);//设置WebView双击变大、变小
                                settings.setDisplayZoomControls(false);//是否不显示webview缩放按钮
                                settings.setDefaultTextEncodingName("utf-8");//设置编码格式
                                couponWebView.setVisibility(View.VISIBLE);
                                couponProgressBar.setVisibility(View.VISIBLE);
                                couponWebView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        // Only a finished load hides the spinner. On a load error
                                        // the toast appears and the spinner stays until back hides
                                        // it.
                                        couponProgressBar.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                        super.onReceivedError(view, request, error);
                                        ToastUtil.showToast("cannot access web browser");
                                    }
                                });
                                couponWebView.loadUrl(coupon.link);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("cannot access web browser");
                        }
                        Analytics.logEvent("coupon_click");
                    }
                });

                break;
        }
        // The box overlay is added on top of the detail content, and both stay invisible until the
        // ad step's callback starts the box animation.
        ViewGroup root = findViewById(R.id.root);
        boxContainerView = getBoxView();
        root.addView(boxContainerView);
        detailViewContainer.setVisibility(View.INVISIBLE);
        boxContainerView.setVisibility(View.INVISIBLE);
        priceBgView = findViewById(R.id.iv_price_bg);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Cancelling is disabled so back cannot remove the dialog during the ad wait; it is
        // removed only by the ad callbacks, the no-ad path or onDestroy.
        loadingDialog = LoadingDialog.create(this, getString(R.string.lucky_game_wait_loading_ads));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The ad request is delayed by 1000 ms; onDestroy removes this runnable if the activity
        // goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // show() returning true means an ad is on its way, and the reveal waits for
                // onAdClosed. Returning false takes the block below, which reveals at once. The
                // two reveal sequences are copies, so a change to one must be made to both.
                if (!InterstitialAds.show(LuckyGiftDetailsActivity.this,
                        "interstitial_lucky_grab", "", "", null,
                        new InterstitialAds.Callback() {
                            @Override
                            public void onAdShown() {
                                // The dialog is dismissed as soon as the ad appears, so it does
                                // not sit behind the ad.
                                try {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                // Dismissed again here in case onAdShown never ran; the null and
                                // isShowing checks make a second call harmless.
                                try {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                } catch (Exception e) {
                                }
                                boxContainerView.setVisibility(View.VISIBLE);

                                // getBoxView returns the same instance that was added to root, so
                                // this animation plays on the visible overlay.
                                AnimatorSet boxAnim = getBoxView().getBoxAnimation();
                                boxAnim.addListener(new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // When the box animation ends, the overlay is removed from
                                        // layout and the details and prize effects take its place.
                                        getBoxView().setVisibility(View.GONE);
                                        detailViewContainer.setVisibility(View.VISIBLE);
                                        // The cover view is hidden only at the end of the reveal,
                                        // so the content under it stays covered for the whole box
                                        // animation.
                                        findViewById(R.id.content_cover).setVisibility(View.GONE);
                                        // This is one full turn about the view's centre. At 5000
                                        // ms per turn with an infinite repeat count, it spins endlessly at
                                        // a constant speed.
                                        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        anim.setInterpolator(new LinearInterpolator());//不停顿
                                        anim.setDuration(5000);//设置动画持续周期
                                        anim.setRepeatCount(Animation.INFINITE);//设置重复次数
                                        if (priceBgView != null) {
                                            priceBgView.startAnimation(anim);
                                        }

                                        final View star1 = findViewById(R.id.iv_star1);
                                        // Each star gets its own Animation instance; its end
                                        // listener restarts it, so the pulse loops until the
                                        // activity is gone.
                                        final Animation starAnim = AnimationUtils.loadAnimation(LuckyGiftDetailsActivity.this, R.anim.scale_star_animation);
                                        starAnim.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                star1.startAnimation(starAnim);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        star1.startAnimation(starAnim);
                                        final View star2 = findViewById(R.id.iv_star2);

                                        final Animation star2Anim = AnimationUtils.loadAnimation(LuckyGiftDetailsActivity.this, R.anim.scale_star_animation);
                                        star2Anim.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                star2.startAnimation(star2Anim);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        // The second star starts 1200 ms after the first, so the
                                        // two pulses are staggered. The delay is posted on the
                                        // view, not on handler, so onDestroy does not remove it.
                                        star2.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                star2.startAnimation(star2Anim);
                                            }
                                        }, 1200);
                                    }

                                });
                                boxAnim.start();

                            }
                        })) {
                    // No ad will be shown, so the dialog is dismissed and the reveal starts at
                    // once instead of waiting for onAdClosed.
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                    }
                    boxContainerView.setVisibility(View.VISIBLE);

                    AnimatorSet boxAnim = getBoxView().getBoxAnimation();
                    boxAnim.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            getBoxView().setVisibility(View.GONE);
                            detailViewContainer.setVisibility(View.VISIBLE);
                            findViewById(R.id.content_cover).setVisibility(View.GONE);
                            // Same endless 5000 ms spin about the centre as in the ad-closed path.
                            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setInterpolator(new LinearInterpolator());//不停顿
                            anim.setDuration(5000);//设置动画持续周期
                            anim.setRepeatCount(Animation.INFINITE);//设置重复次数
                            if (priceBgView != null) {
                                priceBgView.startAnimation(anim);
                            }

                            final View star1 = findViewById(R.id.iv_star1);
                            // Same looping star pulses as in the ad-closed path: the first star
                            // starts now, the second after 1200 ms.
                            final Animation starAnim = AnimationUtils.loadAnimation(LuckyGiftDetailsActivity.this, R.anim.scale_star_animation);
                            starAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    star1.startAnimation(starAnim);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            star1.startAnimation(starAnim);
                            final View star2 = findViewById(R.id.iv_star2);

                            final Animation star2Anim = AnimationUtils.loadAnimation(LuckyGiftDetailsActivity.this, R.anim.scale_star_animation);
                            star2Anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    star2.startAnimation(star2Anim);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            star2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    star2.startAnimation(star2Anim);
                                }
                            }, 1200);
                        }

                    });
                    boxAnim.start();

                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, which here is the one-second ad
        // runnable, so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        try {
            // A dialog still showing at destroy is dismissed so its window does not outlive the
            // activity; exceptions from dismiss are ignored.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        loadingDialog = null;
        super.onDestroy();
    }

    /**
     * Inflates the box layout once and reuses it, so onCreate and both reveal paths refer to the
     * same view. The layout's root must be a BoxView or the cast fails.
     */
    public final BoxView getBoxView() {
        if (boxView == null) {
            boxView = (BoxView) View.inflate(this, R.layout.lucky_award_box_container, null);
        }
        return boxView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only while the coupon page is showing: it goes back in the page
        // history if possible, otherwise it hides the page and spinner. Returning true stops the
        // activity from finishing on that press.
        if (keyCode == KeyEvent.KEYCODE_BACK && couponWebView.getVisibility() == View.VISIBLE) {
            if (couponWebView.canGoBack()) {
                couponWebView.goBack();
            } else {
                couponWebView.setVisibility(View.GONE);
                couponProgressBar.setVisibility(View.GONE);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
