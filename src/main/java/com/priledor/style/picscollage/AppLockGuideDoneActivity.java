/*
 * Shows the last page of the app-lock guide: it logs that the page was viewed, sets up a
 * back-arrow toolbar, and starts GuideAppProtectedActivity when the activate button is tapped.
 * Views and clicks are both logged through EventTracker, plus topic events when AppLockManager
 * holds a PromotionInfo. The toolbar field is assigned only in applyToolbarColor, so onCreate
 * relies on that method having run before it styles the toolbar. onDestroy stops the button's
 * ripple animation.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tormerio.feature.notificationorganizer.item.WaterRippleAnimatedButton;

public class AppLockGuideDoneActivity extends BaseActivity2 {
    private Toolbar toolbar;
    private WaterRippleAnimatedButton activateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.logEvent("applock_guide_show", "Entrance", "donePage");
        EventTracker.logEvent("applock_donepage_promote_view");
        AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
        if (promotionInfo != null) {
            AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
            EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getDonePageViewEvent());
            EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getGuideShowEvent());
        }

        setContentView(R.layout.activity_applock_guide_optimize_ui);
        // toolbar is not assigned anywhere in onCreate; it is set in applyToolbarColor, so that
        // call must already have happened or this line throws.
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(R.string.app_lock_home_toolbar_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        activateButton = (WaterRippleAnimatedButton)findViewById(R.id.notification_activate_button);
        activateButton.setOnClickListener(v -> onActivateClicked(v));
    }

    @Override
    public final int getThemeResId()
    {
        return R.style.OrganizerGuideOptimizeUITheme;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The button is assigned late in onCreate, so the check covers an activity destroyed
        // before that point.
        if (activateButton != null) {
            activateButton.cancelRipple();
        }
    }

    private void onActivateClicked(View view) {
        // The entrance extra is passed through unchanged; if this activity was started without it,
        // the new intent carries null.
        startActivity(new Intent(this, GuideAppProtectedActivity.class).putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE")));
        EventTracker.logEvent("applock_guide_clicked", "Entrance", "donePage");
        EventTracker.logEvent("applock_donepage_promote_enable_clicked");
        AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
        if (promotionInfo != null) {
            AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
            EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getDonePageEnableClickedEvent());
            EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getGuideClickedEvent());
        }

        // Finishing after starting the next screen means Back from GuideAppProtectedActivity does
        // not return to this page.
        finish();
    }

    @Override
    public final void applyToolbarColor()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar is looked up before this branch, so it is set on every API level even when
        // the status-bar changes are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            return;
        } else
        {
            StatusBarHelper.makeTransparent(this);
            StatusBarHelper.makeLayoutFullscreen(this);
            // With the layout drawn fullscreen under a transparent status bar, shifting the
            // toolbar down by the bar's height keeps it from sitting underneath.
            toolbar.setTranslationY(StatusBarHelper.getStatusBarHeight(this));
            return;
        }
    }
}
