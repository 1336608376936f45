/*
 * Shows the outcome of a boost run and offers to switch shake-to-boost on. onCreate logs the
 * guide-show events and builds a PromoteTickAdView labelled with the title and subtitle extras, or
 * with defaults when they are empty. The view is hidden after its first layout and shown again in
 * onResume. Clicking the entrance starts its animation, and 500 ms later the bottom container
 * slides up. That delayed slide is kept in pendingBottomSlide, so onPause cancels it and onResume
 * posts it again. The enable button saves a preference flag and starts the ShakeBoostManager's
 * shake sensor.
 */
package com.bridazo.test.module.shakeboost;

import android.support.v7.app.ActionBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.EventTracker;
import com.priledor.style.picscollage.DisplayUtils2;
import com.priledor.style.picscollage.EntranceListener;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.PromoteCardView;
import com.priledor.style.picscollage.PromoteTickAdView;
import com.priledor.style.picscollage.SessionTrackingActivity;
import com.priledor.style.picscollage.SettingsStore;
import com.priledor.style.picscollage.ShakeBoostGuideUtils;
import com.priledor.style.picscollage.ShakeBoostManager;
import com.priledor.style.picscollage.ShakeToBoostTracker;
import android.support.v4.view.animation.FastOutLinearInInterpolator;

public class ShakeBoostAnimationResultActivity extends SessionTrackingActivity {
    /**
     * Origin tag, never empty after onCreate because it falls back to unknown. Topic event names
     * get it appended after an underscore.
     */
    private String fromPage;
    private Handler handler = new Handler();
    ViewGroup bottomContainer;
    private TextView enableButton;
    private PromoteCardView entrancePresenter;
    /**
     * Non-null only while the slide is waiting. The runnable clears it before animating, so
     * onResume posts it again only if it has not run yet.
     */
    private Runnable pendingBottomSlide;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppResources3.LayoutRes.activity_shake_boost_animation_result);
        fromPage = getIntent().getStringExtra("extra_shake_boost_result_page_from");
        if (TextUtils.isEmpty(fromPage)) {
            fromPage = "unknown";
        }
        EventTracker.logEvent("shaketoboost_guide_show", "origin", fromPage);
        ShakeToBoostTracker tracker = ShakeToBoostTracker.getInstance();
        // With no tracker config, the topic events are skipped. Otherwise two are logged, for
        // example the guide-show name and, for origin unknown, the same name followed by _unknown.
        if (tracker.config != null) {
            EventTracker.logTopicEvent(tracker.config.category(), tracker.config.guideShowEvent());
            EventTracker.logTopicEvent(tracker.config.category(), tracker.config.guideShowEvent() + "_" + fromPage);
        }
        Intent intent = getIntent();
        String titleString = intent.getStringExtra("extra_key_label_title");
        String subtitleString = intent.getStringExtra("extra_key_label_subtitle");
        if (TextUtils.isEmpty(titleString)) {
            titleString = getString(AppResources3.StringRes.optimized);
        }
        if (TextUtils.isEmpty(subtitleString)) {
            subtitleString = "400MB memory freed up";
        }
        setSupportActionBar((Toolbar) findViewById(AppResources3.ViewIds.shake_boost_result_page_toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Its view is added to entrance_container further down. The presenter is shown in onResume
        // and released in onDestroy.
        entrancePresenter = new PromoteTickAdView(this);
        entrancePresenter.setLabelTitle(titleString);
        entrancePresenter.setLabelSubtitle(subtitleString);
        entrancePresenter.setEntranceListener(new EntranceListener() {
            @Override
            public final void onEntranceClicked() {
                // A click that arrives while the activity is finishing does nothing, so no slide
                // is scheduled on a closing screen.
                if (ShakeBoostAnimationResultActivity.this.isFinishing()) {
                    return;
                } 
                
                entrancePresenter.startEntranceAnimation();
                // slides the bottom container up from below
                final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(360);
                translateAnimation.setInterpolator(new FastOutLinearInInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    
                    public final void onAnimationStart(Animation animation) {
                        // The container stays INVISIBLE until the slide actually begins, so it
                        // never shows in its final place before animating.
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                    
                    public final void onAnimationEnd(Animation animation) {
                    }
                    
                    public final void onAnimationRepeat(Animation animation) {
                    }
                });
                // If the activity is paused within these 500 ms, onPause drops this callback and
                // onResume posts it again.
                pendingBottomSlide = new Runnable() {
                    
                    public final void run() {
                        // It is cleared first, so a later onResume does not post a slide that has
                        // already run.
                        pendingBottomSlide = null;
                        startBottomAnimation(translateAnimation);
                    }
                };
                handler.postDelayed(pendingBottomSlide, 500);
            }
            
            @Override
            public final void onEntranceShown() {
                Logger.debug("ShakeBoostAnimationResultActivity", "show enable content");
            }
            
            @Override
            public final void onEntranceDismissed() {
            }
        });
        entrancePresenter.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener is removed straight away, so the hide below happens on the first
                // layout pass only.
                entrancePresenter.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isFinishing()) {
                    return;
                } 
                
                entrancePresenter.hide();
            }
        });
        ((ViewGroup) findViewById(AppResources3.ViewIds.entrance_container)).addView(entrancePresenter.getEntranceView());
        bottomContainer = (ViewGroup) findViewById(AppResources3.ViewIds.shake_boost_result_page_bottom_container);
        bottomContainer.setVisibility(View.INVISIBLE);
        enableButton = (TextView) findViewById(AppResources3.ViewIds.shake_boost_result_page_enable_button);
        enableButton.setOnClickListener(view -> onEnableClicked(view));
        ImageView imageView = (ImageView) findViewById(AppResources3.ViewIds.shake_boost_result_page_image);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Image height follows screen width at 35 %; for example, a width of 1080 gives 378.
        layoutParams.height = (int) (((float) DisplayUtils2.getScreenWidth()) * 0.35f);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * The button is disabled first, so further taps deliver no clicks and cannot log or start
     * listening again. The method then logs the events, saves shake_boost_user_control as true in
     * the guide preference file, and attaches the manager's own listener to its sensor before
     * starting it.
     */
    private void onEnableClicked(View view) {
        enableButton.setEnabled(false);
        enableButton.setText(AppResources3.StringRes.shake_boost_result_page_button_enabled);
        Context context = AppContext.getInstance();
        EventTracker.logEvent("shaketoboost_enabled", "origin", fromPage);
        ShakeToBoostTracker tracker = ShakeToBoostTracker.getInstance();
        if (tracker.config != null) {
            EventTracker.logTopicEvent(tracker.config.category(), tracker.config.enabledFlagKey());
            EventTracker.logTopicEvent(tracker.config.category(), tracker.config.enabledFlagKey() + "_" + fromPage);
        }
        SettingsStore.createWithName(context, "pref_file_shake_boost_guide").putBoolean("shake_boost_user_control", true);
        ShakeBoostManager manager = ShakeBoostManager.getInstance();
        manager.shakeSensor.shakeListener = manager.shakeListener;
        manager.shakeSensor.startListening();
    }

    private void startBottomAnimation(TranslateAnimation translateAnimation) {
        bottomContainer.startAnimation(translateAnimation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow always closes the screen, unlike back, which depends on the user
            // setting.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (entrancePresenter != null) {
            entrancePresenter.show();
        }
        if (pendingBottomSlide != null) {
            // It is posted again with the full 500 ms delay, not with whatever time was left
            // before the pause.
            handler.postDelayed(pendingBottomSlide, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending delayed steps are dropped on pause; a pending bottom slide is re-posted on
        // resume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Cleared again here because a post made after the last onPause would otherwise still be
        // queued.
        handler.removeCallbacksAndMessages(null);
        if (entrancePresenter != null) {
            entrancePresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (ShakeBoostGuideUtils.isUserDisabled(this)) {
            super.onBackPressed();
        }
    }
}
