/*
 * Shows a done-page screen that plays an entrance card first and then reveals an express ad, if
 * one was preloaded. onCreate takes the first pending ad from the shared BoostDoneAdManager queue
 * and sets up the close button, toolbar and entrance card. The card's listener does the rest: a
 * click may show an interstitial before the entrance animation starts, and dismissing the entrance
 * shows the ad and logs view events. onResume shows the card again, onPostResume schedules an
 * alert placement two seconds later, and onDestroy releases the placement, card, done-page content
 * and ad presenter.
 */
package com.bridazo.test.module.donepage.donepageresult.donepagead;

import android.support.v7.app.ActionBar;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.priledor.style.picscollage.AdEventLogger;
import com.priledor.style.picscollage.AdPresenter;
import com.priledor.style.picscollage.AdPreloadManager;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseDonePageActivity;
import com.priledor.style.picscollage.BoostDoneAdManager;
import com.priledor.style.picscollage.DeviceUtils2;
import com.priledor.style.picscollage.DonePageAlertPlacement;
import com.priledor.style.picscollage.DonePageInterstitialPlacement;
import com.priledor.style.picscollage.EntranceListener;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.ExpressAdPresenter;
import com.priledor.style.picscollage.ExpressAdView2;
import com.priledor.style.picscollage.BoostLauncher;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.NotificationToggleTracker;
import com.priledor.style.picscollage.PromoteCardView;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.PromoteInfo;
import com.priledor.style.picscollage.PromoteStaticAdView;
import com.priledor.style.picscollage.PromoteTickAdView;
import com.priledor.style.picscollage.RemoteConfig;
import com.priledor.style.picscollage.StatusBarHelper;
import android.support.v4.content.ContextCompat;

public class PromoteAdActivity extends BaseDonePageActivity {

  /**
   * Set once in onCreate to the static or the animated variant, so later lifecycle methods find it
   * non-null.
   */
  private PromoteCardView entranceController;
  /**
   * Stays null when no express ad was taken, which is why onEntranceDismissed and onDestroy check
   * it.
   */
  private AdPresenter adView;
  private Toolbar toolbar;
  /**
   * Built when the activity is constructed, so it posts to that thread's looper, which is used for
   * the delayed alert check.
   */
  private Handler handler = new Handler();
  /**
   * Passed to showAd and true only when the animated tick card is used.
   */
  private boolean animateEntrance;

  /**
   * Starts as "FullAds" and becomes "ExpressAd" once an ad is taken; dismissDialog returns it and
   * the view events report it as Content.
   */
  String adType = "FullAds";

  private long lastEntranceTime = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResources3.LayoutRes.activity_promote_ad);
    lastEntranceTime = System.currentTimeMillis();
    // The button starts transparent, gone and unclickable; it is handed to ExpressAdPresenter in
    // that state, and nothing else in this class reveals it.
    final View adCloseBtn = findViewById(AppResources3.IdRes.ad_close);
    adCloseBtn.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        EventLogger.logEvent("Btn_DonePage_Close_Clicked");
        finish();
      }
    });
    adCloseBtn.setAlpha(0f);
    adCloseBtn.setVisibility(View.GONE);
    adCloseBtn.setClickable(false);
    FrameLayout contentContainer = (FrameLayout) findViewById(AppResources3.IdRes.content_container);
    BoostDoneAdManager boostDoneAdManager = BoostDoneAdManager.getInstance();
    ExpressAdView2 expressAdView2 = null;
    // Only the head of the shared queue is checked, and only while the network is connected;
    // removing it means this activity alone uses that ad. If the head has no pending ad, nothing
    // is taken, even if a later entry has one.
    if (DeviceUtils2.isNetworkConnected() && !boostDoneAdManager.ads.isEmpty()) {
      if (boostDoneAdManager.ads.get(0).hasPendingAd()) {
        expressAdView2 = boostDoneAdManager.ads.remove(0);
      }
    }
    if (expressAdView2 != null) {
      adView = new ExpressAdPresenter(this, expressAdView2, contentContainer, adCloseBtn);
      adView.setCallback(new AdPresenter.Callback() {
        @Override
        public final void onAdReady() {
          EventLogger.logEvent("donefullads_viewed");
          EventLogger.logEvent("Donepage_ad_Viewed");
          EventLogger.logEvent("Donepage_Express_Ad_Viewed");
          RemoteConfig.log("done_page_half_ad_view");
          // Done pages opened from the charging flow skip the toggle tracker report.
          if (!getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false)) {
            NotificationToggleTracker.reportDonePageShown("halfscreen");
          }
          // Each hour setting is multiplied by 3,600,000 ms per hour, so 2 hours becomes 7,200,000
          // ms; the interval value is passed third and the duration value fourth.
          long duration = PromoteHelper.getPreloadIntervalHours() * 3600000;
          long period = PromoteHelper.getPreloadDurationHours() * 3600000;
          AdPreloadManager.getInstance().preload("Toggle_BoostDone", 1, duration, period);
        }

        @Override
        public final void onAdDismissed() {
          reportFullPageClicked();
          EventLogger.logEvent("Donepage_Express_Ad_Clicked");
        }
      });
      // The result view is revealed only when an ad presenter exists.
      findViewById(AppResources3.IdRes.result_view).setVisibility(View.VISIBLE);
      adType = "ExpressAd";
    }
    toolbar = (Toolbar) findViewById(AppResources3.IdRes.toolbar);
    findViewById(AppResources3.IdRes.toolbar_title);
    toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources3.ColorRes.white_primary));
    toolbar.setTitle(toolbarTitle);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back);
    FrameLayout backgroundView = (FrameLayout) findViewById(AppResources3.IdRes.background_container);
    backgroundView.setBackgroundColor(ContextCompat.getColor(this, AppResources3.ColorRes.primary_green));
    // The intent extra picks a static card with no animation; animateEntrance mirrors the choice
    // so showAd matches it.
    if (getIntent().getBooleanExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", false)) {
      entranceController = new PromoteStaticAdView(this);
      animateEntrance = false;
    } else {
      entranceController = new PromoteTickAdView(this);
      animateEntrance = true;
    }
    // An empty title is replaced by the subtitle, and the subtitle is cleared; for example title
    // "" and subtitle "Done" become title "Done" and subtitle "".
    if (TextUtils.isEmpty(labelTitle)) {
      labelTitle = labelSubtitle;
      labelSubtitle = "";
    }
    entranceController.setLabelTitle(labelTitle);
    entranceController.setLabelSubtitle(labelSubtitle);
    entranceController.setEntranceListener(new EntranceListener() {
      @Override public final void onEntranceClicked() {
        if (isFinishing()) {
          return;
        }
        // Starts the entrance animation at most once.
        final Runnable runnable = new Runnable() {
          boolean hasRun = false;
          @Override
          public final void run() {
            if (hasRun) {
              return;
            }
            hasRun = true;
            entranceController.startEntranceAnimation();
          }
        };
        // Without done-page content, the animation starts at once. Otherwise the interstitial
        // placement checks the content: on success it displays it and starts the animation when
        // the display finishes, and on failure it starts the animation right away.
        if (donePageContent == null) {
          runnable.run();
        } else {
          EventLogger.logEvent("DonePage_InterstitialAdPlacement_Viewed");
          DonePageInterstitialPlacement.SingletonHolder.getInstance().showContent(donePageContent,
              new DonePageInterstitialPlacement.ValidityCallback() {
                @Override public final void onResult(boolean succeed) {
                  if (succeed) {
                    DonePageInterstitialPlacement.SingletonHolder.getInstance().display2(
                        new DonePageInterstitialPlacement.DisplayCallback() {
                          @Override public final void onFinished() {
                            // The inherited flagged field also launches a secondary scan before
                            // the animation.
                            if (PromoteAdActivity.this.flagged) {
                              BoostLauncher.launchSecondaryScan(PromoteAdActivity.this, "donePage");
                            }
                            entranceController.startEntranceAnimation();
                          }
                        });
                  } else {
                    entranceController.startEntranceAnimation();
                  }
                }
              });
        }
      }

      @Override public final void onEntranceDismissed() {
        if (isFinishing()) {
          return;
        }
        lastEntranceTime = System.currentTimeMillis();
        Logger.debug("PROMOTE_AD_ACTIVITY", "onLinkContent()");
        // Without an express ad, the dismissal shows nothing but still logs view events.
        if (adView != null) {
          AdEventLogger.logChance(toggleKey);
          adView.showAd(animateEntrance);
        }
        // This event is logged whether or not an ad was shown, with adType telling the two cases
        // apart.
        EventLogger.logEvent("DonePage_Viewed", "Entrance", moduleName, "Content", adType, "origin",
            origin, "IsNetworkConnected", String.valueOf(DeviceUtils2.isNetworkConnected()));
        // TextUtils.equals tolerates a null origin. Card-list visits get an extra event with the
        // same parameters.
        if (TextUtils.equals(origin, "CardList")) {
          EventLogger.logEvent("DonePage_Viewed_FromCardList", "Entrance", moduleName, "Content",
              adType, "origin", origin, "IsNetworkConnected",
              String.valueOf(DeviceUtils2.isNetworkConnected()));
        }
      }
    });
    // On the first layout pass the card is hidden. The listener removes itself before anything
    // else, so it runs only once even if the activity is finishing.
    entranceController.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
            // deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
              entranceController.getEntranceView().getViewTreeObserver()
                  .removeGlobalOnLayoutListener(this);
            } else {
              entranceController.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            if (isFinishing()) {
              return;
            }
            entranceController.hide();
          }
        });
    ((FrameLayout) findViewById(AppResources3.IdRes.entrance_container)).addView(entranceController.getEntranceView());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Refreshes the toolbar and card from the inherited title fields, but does not repeat
    // onCreate's empty-title swap.
    toolbar.setTitle(toolbarTitle);
    entranceController.setLabelTitle(labelTitle);
    entranceController.setLabelSubtitle(labelSubtitle);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The null check guards against calling show before onCreate has assigned the card.
    if (entranceController != null) {
      entranceController.show();
    }
  }

  @Override
  public final String dismissDialog() {
    return adType;
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    // Each onPostResume posts a fresh 2000 ms task, so every resume schedules another attempt; the
    // finishing check skips it once the screen is closing.
    handler.postDelayed(new Runnable() {
      @Override
      public final void run() {
        if (isFinishing()) {
          return;
        }
        final DonePageAlertPlacement placement =
          DonePageAlertPlacement.SingletonHolder.getInstance();
        PromoteInfo.getInstance();
        placement.tryToShowContent2();
      }
    }, 2000);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No menu is inflated; returning true only lets the action bar display, with the home arrow as
    // its one action.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Up navigation logs the click and, when BoostLauncher reports the user did not come from
      // the tools screen, opens the "toggle_tools" action within this package before finishing.
      case android.R.id.home:
        EventLogger.logEvent("DonePage_BackBtn_Clicked");
        if (BoostLauncher.isNotFromTools()) {
          Intent intent = new Intent();
          intent.setAction("toggle_tools");
          intent.setPackage(getPackageName());
          startActivity(intent);
        }
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    // The inherited content and the presenter are nulled after release, so a repeated call cannot
    // release them twice.
    super.onDestroy();
    DonePageInterstitialPlacement.SingletonHolder.getInstance().release3();
    if (entranceController != null) {
      entranceController.release();
    }
    if (donePageContent != null) {
      donePageContent.release();
      donePageContent = null;
    }
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }

  @Override
  public final void applyToolbarColor() {
    // Before KitKat the status bar is left alone. Otherwise the status bar becomes translucent,
    // and the main view's top padding grows by its height so content is not drawn under it; for
    // example, 16 px plus 24 px gives 40 px. Each call adds the height again.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return;
    }
    StatusBarHelper.applyTranslucentStatus(this);
    StatusBarHelper.applyStatusBarStyle(this);
    RelativeLayout contentView = (RelativeLayout) findViewById(AppResources3.IdRes.main_view);
    contentView.setPadding(contentView.getPaddingLeft(),
        contentView.getPaddingTop() + StatusBarHelper.getStatusBarHeight((Context) this),
        contentView.getPaddingRight(),
        contentView.getPaddingBottom());
  }
}
