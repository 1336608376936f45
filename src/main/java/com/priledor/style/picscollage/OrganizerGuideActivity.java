/*
 * Walks the user through granting this app notification-listener access, with an animated demo of
 * notifications being gathered into a header. The activate button either goes straight on, if
 * access is already granted, or opens the system notification-listener settings and starts
 * GuideHandler polling once a second for up to two minutes. When polling sees access granted, it
 * relaunches this activity with EXTRA_IS_AUTHORIZATION_SUCCESS. onNewIntent then hands off to
 * onActivationSuccess, which opens NotificationBlockedActivity and finishes. The demo animation is
 * a chain: a delayed runnable scales the header, item collapses follow, and collapseListener
 * drives the star fades and the button ripple.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.tormerio.feature.notificationorganizer.item.WaterRippleAnimatedButton;
import com.tormerio.feature.notificationorganizer.optimizedanimateditem.OptimizedAnimatedNotificationCollapseItemGroup;
import com.tormerio.feature.notificationorganizer.optimizedanimateditem.OptimizedAnimatedNotificationHeaderItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrganizerGuideActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Key of the string extra naming how the guide was reached; the code compares it against
     * "push", "unlock", "appexit", "appopen" and "donePage".
     */
    private static final String INTENT_EXTRA_ENTRANCE = "INTENT_EXTRA_ENTRANCE";
    /**
     * Message code for one poll of notification access; each poll that finds access missing
     * re-posts it.
     */
    private static final int NOTIFICATION_LISTENING_CHECK = 100;
    /**
     * Message code that ends polling by removing any pending check; dismissDialog posts it two
     * minutes after starting the checks.
     */
    private static final int NOTIFICATION_LISTENING_CANCEL = 101;

    private Toolbar toolbar;
    /**
     * Runs both the polling messages and the delayed start of the demo animation, so removing
     * messages in onDestroy covers only the two message codes.
     */
    private Handler handler = new GuideHandler(this);
    OptimizedAnimatedNotificationHeaderItem headerItem;
    OptimizedAnimatedNotificationCollapseItemGroup collapseGroup;
    WaterRippleAnimatedButton activateButton;
    /**
     * Set in dismissDialog when the lock on the system settings app is lifted, so that onDestroy
     * restores it exactly once.
     */
    private boolean ignoringSettingsLock;

    /**
     * A static nested class keeps no implicit reference to the activity, and the weak reference
     * lets a destroyed activity be collected while delayed messages are still queued.
     */
    static final class GuideHandler extends Handler {
        private final WeakReference<OrganizerGuideActivity> activityRef;

        GuideHandler(final OrganizerGuideActivity cls) {
            this.activityRef = new WeakReference<>(cls);
        }

        @Override
        public final void handleMessage(Message message) {
            final OrganizerGuideActivity activity = this.activityRef.get();
            switch (message.what) {

                // Because each check re-posts itself, removing the pending one breaks the loop for
                // good.
                case NOTIFICATION_LISTENING_CANCEL: {
                    Logger.debug("OrganizerLog", "OrganizerGuideActivity handleMessage() NOTIFICATION_LISTENING_CANCEL");
                    removeMessages(NOTIFICATION_LISTENING_CHECK);
                    break;
                }
                case NOTIFICATION_LISTENING_CHECK: {
                    Logger.debug("OrganizerLog", "OrganizerGuideActivity handleMessage() NOTIFICATION_LISTENING_CHECK");
                    // If the activity has been collected, nothing is re-posted and polling stops
                    // quietly.
                    if (activity != null) {
                        if ( AccessibilityChecker.isNotificationAccessGranted(activity)) {
                            Logger.debug("OrganizerLog", "OrganizerGuideActivity handleMessage() NOTIFICATION_LISTENING_CHECK, is Granted!");
                            // Relaunches this activity with CLEAR_TOP and SINGLE_TOP, so a running
                            // instance on top receives the intent through onNewIntent; the copied
                            // extras keep the entrance value.
                            Intent intent = new Intent(activity, OrganizerGuideActivity.class);
                            intent.putExtras(activity.getIntent());
                            intent.putExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                            PermissionTipManager.getInstance().dismiss();
                            // Returning without re-posting ends the poll loop; the pending cancel
                            // message only removes checks that no longer exist.
                            return;
                        }

                        Logger.debug("OrganizerLog", "OrganizerGuideActivity handleMessage() NOTIFICATION_LISTENING_CHECK, continue check");
                        // One check per 1000 ms; with the cancel posted at 120000 ms, that allows
                        // roughly 120 checks.
                        sendEmptyMessageDelayed(NOTIFICATION_LISTENING_CHECK, 1000);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        String entrance = intent.getStringExtra(INTENT_EXTRA_ENTRANCE);
        // A tap on the push notification skips the guide screen entirely, logs its events, cancels
        // that notification (id 103913), and opens settings straight away.
        if ("push".equals(entrance)) {
            EventTracker.logEvent("noti_push_click");
            EventTracker.logEvent("noti_guide_clicked", "Entrance", entrance);
            NotificationDataHolder.NotificationData notificationData = NotificationDataHolder.getInstance().data;
            if (notificationData != null) {
                AutopilotFacade.getBooleanVariation(notificationData.getTopicId(), notificationData.getFeatureFlagKey(), false);
                EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getPushClickedEvent());
                EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getGuideClickedEvent());
            }
            NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                try {
                    // Any failure while cancelling is swallowed so that the settings screen still
                    // opens.
                    notificationManager.cancel(103913);
                }
                catch (Exception e) {
                }
            }

            OrganizerState.markGuideClicked();
            // Returning before setContentView means no layout, toolbar or animation is set up on
            // this path, and activateButton stays null, which onDestroy checks for.
            dismissDialog();
            return;
        }

        EventTracker.logEvent("noti_guide_show", "Entrance", entrance);
        NotificationDataHolder.NotificationData notificationData = NotificationDataHolder.getInstance().data;
        if (notificationData != null) {
            AutopilotFacade.getBooleanVariation(notificationData.getTopicId(), notificationData.getFeatureFlagKey(), false);
            EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getGuideShownEvent());
        }
        // Reads the same extra as entrance above, under the literal key.
        String entrance2 = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
        setContentView(AppResources3.LayoutRes.activity_notification_guide_optimize_ui);
        // Relies on toolbar having been looked up by applyToolbarColor in the layout set on the
        // line above.
        setSupportActionBar(this.toolbar);
        // Automatic entrances get a logo, a custom title and a close button in place of the up
        // arrow; onKeyDown also ignores back for them, so close is the only way out.
        if (isAutoEntrance(entrance2)) {
            findViewById(AppResources3.ViewIds.logo_container).setVisibility(View.VISIBLE);
            findViewById(AppResources3.ViewIds.custom_title).setVisibility(View.VISIBLE);
            View closeView = findViewById(AppResources3.ViewIds.close_btn);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(this);
            getSupportActionBar().setTitle((CharSequence) null);
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources3.ColorRes.white_primary));
            toolbar.setTitle(AppResources3.StringRes.block_notification_title);
            toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back_white);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final View frameView = this.findViewById(AppResources3.ViewIds.animated_notification_phone_frame);
        final float dpi = this.getResources().getDisplayMetrics().densityDpi;
        // Screens at 240 dpi (high density) or below get the phone frame shrunk to 90% on both
        // axes.
        if (dpi <= 240) {
            float size = 0.9f;
            frameView.setScaleX(size);
            frameView.setScaleY(size);
        }

        this.collapseGroup = (OptimizedAnimatedNotificationCollapseItemGroup) this.findViewById(AppResources3.ViewIds.expand_notification_group);
        this.headerItem = (OptimizedAnimatedNotificationHeaderItem) this.findViewById(AppResources3.ViewIds.shrink_drawer_notification_header);
        this.activateButton = (WaterRippleAnimatedButton) this.findViewById(AppResources3.ViewIds.notification_activate_button);
        NotificationDataHolder.NotificationData notificationData2 = NotificationDataHolder.getInstance().data;
        if (notificationData2 != null) {
            // The button label comes from a remote string variation, and defaults to "CLEAN NOW";
            // without notification data the layout's own text stays.
            this.activateButton.setText(AutopilotFacade.getStringVariation(notificationData2.getTopicId(), notificationData2.getButtonTextKey(), "CLEAN NOW"));
        }
        // Logs the click by entrance, then either goes on to NotificationBlockedActivity when
        // access is already granted, or sends the user to settings and starts polling through
        // dismissDialog.
        this.activateButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String entrance = OrganizerGuideActivity.this.getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
                NotificationDataHolder.NotificationData notificationData = NotificationDataHolder.getInstance().data;
                if (notificationData != null) {
                    AutopilotFacade.getBooleanVariation(notificationData.getTopicId(), notificationData.getFeatureFlagKey(), false);
                    EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getGuideClickedEvent());
                }
                // Only these four entrances log an extra specific event; any other value,
                // including null, logs just the generic ones.
                if ("unlock".equals(entrance)) {
                    EventTracker.logEvent("noti_guide_after_unlock_clicked");
                    if (notificationData != null) {
                        EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getUnlockGuideClickedEvent());
                    }
                } else if ("appexit".equals(entrance)) {
                    EventTracker.logEvent("noti_guide_after_appexit_clicked");
                    if (notificationData != null) {
                        EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getAppExitGuideClickedEvent());
                    }
                } else if ("appopen".equals(entrance)) {
                    EventTracker.logEvent("noti_guide_after_appopen_clicked");
                    if (notificationData != null) {
                        EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getAppOpenGuideClickedEvent());
                    }
                } else if ("donePage".equals(entrance)) {
                    EventTracker.logEvent("noti_done_promote_enable_click");
                    if (notificationData != null) {
                        EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getDonePageClickedEvent());
                    }
                }
                OrganizerState.markGuideClicked();
                EventTracker.logEvent("noti_guide_clicked", "Entrance", entrance);
                if (AccessibilityChecker.isNotificationAccessGranted(OrganizerGuideActivity.this)) {
                    OrganizerGuideActivity.this.startActivity(new Intent(OrganizerGuideActivity.this, NotificationBlockedActivity.class));
                    OrganizerGuideActivity.this.finish();
                    EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", entrance);
                    Logger.debug("OrganizerLog", "OrganizerGuideActivity initViews() animateButton onClick() Active Successfully");
                } else {
                    OrganizerGuideActivity.this.dismissDialog();
                }
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "DonePage_NotificationOrganizer");
            }
        });

        // Starts the demo 200 ms after creation. The header grows from 1 to 1.25 after a further
        // 300 ms; when it ends, the items collapse one after another, and collapseListener picks
        // up from the last collapse.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                // seperate notifications
                ObjectAnimator headerAnimator = headerItem.createScaleAnimator(1f, 1.25f);
                headerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // animate content to move out.
                        OptimizedAnimatedNotificationCollapseItemGroup group = collapseGroup;
                        OrganizerCollapseItem.OnItemCollapseFinishListener listener = collapseListener;
                        // Negative item height, so if the dimension is 60 px each item gets an
                        // offset of -60 for its radius-change listener.
                        int offset = -group.getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_animated_item_height);
                        List<Animator> itemAnimators = new ArrayList<>();
                        // Requires the group to have at least iconIds.length children, all
                        // OrganizerCollapseItem. Otherwise getChildAt or the cast fails.
                        for (int index = 0; index < OptimizedAnimatedNotificationCollapseItemGroup.iconIds.length; index++) {
                            OrganizerCollapseItem item = (OrganizerCollapseItem) group.getChildAt(index);
                            item.setOnItemCollapseFinishListener(listener);
                            ObjectAnimator layoutDisappearAnimator = item.getLayoutDisappearAnimator();
                            ValueAnimator radiusChangeAnimator = item.getRadiusChangeAnimator();
                            radiusChangeAnimator.addListener(item.createRadiusChangeListener(index, offset));
                            ValueAnimator widthChangeAnimator = item.getWidthChangeAnimator();
                            AnimatorSet itemSet = new AnimatorSet();
                            itemSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            // Each item's three animators share 550 ms and one interpolator.
                            // Staggering by index means that, with three icons, item 2 starts 150
                            // + 400 = 550 ms after the header ends and finishes at 1100 ms.
                            itemSet.setDuration(550L);
                            itemSet.playTogether(layoutDisappearAnimator, radiusChangeAnimator, widthChangeAnimator);
                            itemSet.setStartDelay(index * 200L);
                            itemAnimators.add(itemSet);
                        }
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(itemAnimators);
                        set.setStartDelay(150L);
                        set.start();
                    }
                });
                headerAnimator.setStartDelay(300);
                headerAnimator.start();
            }
        }, 200);

        // Uses the notificationData fetched before the layout was set, so a null holder skips only
        // the topic event.
        if ("donePage".equals(entrance)) {
            EventTracker.logEvent("noti_done_promote_view");
            if (notificationData != null) {
                EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getDonePageViewedEvent());
            }
        }
    }

    /**
     * Null or unknown entrances give false, so they get the normal toolbar with a back arrow.
     */
    private static boolean isAutoEntrance(String entrance) {
        return "appexit".equals(entrance) || "unlock".equals(entrance) || "appopen".equals(entrance);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("OrganizerLog", "OrganizerGuideActivity onResume() Start!");
        // Covers returning from settings after access was granted; both access and the organizer's
        // enabled state must hold, or the guide stays shown.
        if (AccessibilityChecker.isNotificationAccessGranted(this) && OrganizerState.isOrganizerEnabled()) {
            Intent intent = getIntent();
            String entrance = intent.getStringExtra(INTENT_EXTRA_ENTRANCE);
            onActivationSuccess(this, entrance);
        }
    }

    /**
     * Static so that any Activity can complete activation: it logs success events, marks the
     * content as opened, opens NotificationBlockedActivity with clear-top/single-top/new-task
     * flags and finishes the calling activity.
     */
    public static void onActivationSuccess(Activity activity, String entrance) {
        EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", entrance);
        EventTracker.logEvent("noti_enable_successed", "Entrance", entrance);
        NotificationDataHolder.NotificationData notificationData = NotificationDataHolder.getInstance().data;
        if (notificationData != null) {
            AutopilotFacade.getBooleanVariation(notificationData.getTopicId(), notificationData.getFeatureFlagKey(), false);
            EventTracker.logTopicEvent(notificationData.getTopicId(), notificationData.getEnableSuccessEvent());
        }
        ContentRecommendManager.getInstance();
        ContentRecommendManager.markContentOpened("NotificationOrganizer");
        Intent intent = new Intent(activity, NotificationBlockedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("OrganizerLog", "OrganizerGuideActivity onNewIntent() Start!");
        if (intent == null) {
            return;
        }

        // The entrance is read from getIntent(), which still holds the starting intent; the
        // relaunch intent carries the same extras anyway.
        if (intent.getBooleanExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", false)) {
            String entrance = getIntent().getStringExtra(INTENT_EXTRA_ENTRANCE);
            onActivationSuccess(this, entrance);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back for automatic entrances keeps the guide up until the close button or the
        // activate flow ends it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String entrance = getIntent().getStringExtra(INTENT_EXTRA_ENTRANCE);
            if (isAutoEntrance(entrance)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the ignore started in dismissDialog, so the settings app is locked again after
        // the guide is gone.
        if (this.ignoringSettingsLock) {
            ignoringSettingsLock = false;
            Logger.debug("OrganizerLog", "OrganizerGuideActivity onDestroy() stop ignore system settings lock");
            AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
        }
        if (this.activateButton != null) {
            // Stops the ripple animation, which repeats, so it doesn't run on after destruction.
            this.activateButton.cancelRipple();
        }
        this.collapseListener = null;
        // Clears pending polls and the cancel timer so that no relaunch happens after the activity
        // is destroyed.
        this.handler.removeMessages(NOTIFICATION_LISTENING_CHECK);
        this.handler.removeMessages(NOTIFICATION_LISTENING_CANCEL);
    }

    /**
     * Called by the collapsing items. Each finished item adds its icon to the header. After the
     * last one, the header shrinks back from 1.25 to 1 after 300 ms, then six stars flash, then
     * the button starts its ripple and beat.
     */
    OrganizerCollapseItem.OnItemCollapseFinishListener collapseListener = new OrganizerCollapseItem.OnItemCollapseFinishListener() {
        @Override
        public final void onCollapseFinished() {
            ObjectAnimator animator = headerItem.createScaleAnimator(1.25f, 1.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animation) {
                    List<Animator> list = new ArrayList();
                    // The star delays are 0, 200, 100, 200, 400 and 300 ms, each fading in and out
                    // over 400 ms, so the whole flash lasts 800 ms before the button animates.
                    list.add(OrganizerGuideActivity.createFadeAnimator(OrganizerGuideActivity.this.findViewById(AppResources3.ViewIds.animated_notification_phone_background_star_1), 0));
                    list.add(OrganizerGuideActivity.createFadeAnimator(OrganizerGuideActivity.this.findViewById(AppResources3.ViewIds.animated_notification_phone_background_star_2), 200));
                    list.add(OrganizerGuideActivity.createFadeAnimator(OrganizerGuideActivity.this.findViewById(AppResources3.ViewIds.animated_notification_phone_background_star_3), 100));
                    list.add(OrganizerGuideActivity.createFadeAnimator(OrganizerGuideActivity.this.findViewById(AppResources3.ViewIds.animated_notification_phone_background_star_4), 200));
                    list.add(OrganizerGuideActivity.createFadeAnimator(OrganizerGuideActivity.this.findViewById(AppResources3.ViewIds.animated_notification_phone_background_star_5), 400));
                    list.add(OrganizerGuideActivity.createFadeAnimator(OrganizerGuideActivity.this.findViewById(AppResources3.ViewIds.animated_notification_phone_background_star_6), 300));
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(list);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        public final void onAnimationEnd(Animator animator) {
                            // With a repeat count of 1, the ripple and the beat each play twice.
                            activateButton.setRepeatCount(1);
                            // start the button's ripple and beat animation unless it is already running
                            WaterRippleAnimatedButton button = activateButton;
                            // Skips building a new set while one is already running, so repeated
                            // triggers don't stack animations.
                            if (button.rippleAnimator == null || !button.rippleAnimator.isStarted()) {
                                ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
                                rippleAnimator.addUpdateListener(new WaterRippleAnimatedButton.RippleRadiusUpdater(button));
                                rippleAnimator.setRepeatCount(button.repeatCount);
                                rippleAnimator.setRepeatMode(ValueAnimator.RESTART);
                                rippleAnimator.setInterpolator(new LinearInterpolator());
                                // The button moves up by the beat dimension and back to rest; the
                                // int cast drops the fraction, so 12.6 px becomes a 12 px lift.
                                ObjectAnimator beatAnimator = ObjectAnimator.ofPropertyValuesHolder(button,
                                        PropertyValuesHolder.ofFloat("translationY", 0f,
                                                (int) button.getResources().getDimension(AppResources3.DimenRes.animated_notification_optimizer_beat_button_translation) * -1f, 0f));
                                beatAnimator.setInterpolator(new LinearInterpolator());
                                beatAnimator.setRepeatCount(button.repeatCount);
                                beatAnimator.setRepeatMode(ValueAnimator.RESTART);
                                button.rippleAnimator = new AnimatorSet();
                                button.rippleAnimator.playTogether(beatAnimator, rippleAnimator);
                                // Setting the duration on the set applies 1000 ms to both
                                // children, so with one repeat the ripple and beat run for about 2
                                // s.
                                button.rippleAnimator.setDuration(1000L);
                                button.rippleAnimator.start();
                            }
                        }
                    });
                    animatorSet.start();
                }
            });
            animator.setStartDelay(300);
            animator.start();
        }

        @Override
        public final void onItemCollapseFinished(int index) {
            headerItem.addIconView(index);
        }
    };

    @Override
    public void onClick(View view) {
        // Only the close button registers this activity as its listener, and it simply finishes.
        if (AppResources3.ViewIds.close_btn == view.getId()) {
            finish();
        }
    }

    /**
     * Lifts the app lock on the system settings app and opens the notification-listener settings.
     * It then shows the access tip and restarts polling: a check every second, with a cancel after
     * two minutes.
     */
    final void dismissDialog() {
        AppLockProvider.startIgnoreLockOnApp("com.android.settings");
        this.ignoringSettingsLock = true;
        try {
            Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            String entrance = getIntent().getStringExtra(INTENT_EXTRA_ENTRANCE);
            // Only the push entrance waits for a result (request code 1), so onActivityResult can
            // close the screen, which never had a layout on that path.
            if ("push".equals(entrance)) {
                startActivityForResult(settingsIntent, 1);
            } else {
                startActivity(settingsIntent);
            }
        } catch (Exception e) {
            // If the settings screen can't be opened, the error is only logged and the tip and
            // polling still start.
            Logger.debug("OrganizerLog", "OrganizerGuideActivity initViews() start system setting error! e = " + e.toString());
        }

        OrganizerPermission.showAccessibilityTip(AppContext.getContext());
        // Removing before posting keeps repeated clicks from running several poll loops or leaving
        // an earlier cancel to cut a new loop short.
        this.handler.removeMessages(NOTIFICATION_LISTENING_CHECK);
        this.handler.removeMessages(NOTIFICATION_LISTENING_CANCEL);
        this.handler.sendEmptyMessageDelayed(NOTIFICATION_LISTENING_CHECK, 1000);
        // 120000 ms is two minutes of polling before the check loop is cancelled.
        this.handler.sendEmptyMessageDelayed(NOTIFICATION_LISTENING_CANCEL, 120000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for the push request finishes the activity instead of
        // leaving an empty screen.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            finish();
        }
    }

    /**
     * Flashes a view from transparent to opaque and back over 400 ms, after the given delay.
     */
    private static Animator createFadeAnimator(View v, long delay) {
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f));
        alphaAnimator.setDuration(400);
        alphaAnimator.setStartDelay(delay);
        return alphaAnimator;
    }

    @Override
    public final void applyToolbarColor() {
        toolbar = (Toolbar) this.findViewById(AppResources3.ViewIds.toolbar);
        // Below KitKat the toolbar is only looked up; the translucent status bar and offset are
        // skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        StatusBarHelper.enableTranslucentStatusBar(this);
        StatusBarHelper.applyStatusBarStyle(this);
        // Moves the toolbar down by the status bar height so that it doesn't sit under the
        // translucent status bar.
        toolbar.setTranslationY(StatusBarHelper.getStatusBarHeight(this));
    }

    @Override
    public final int getThemeResId() {
        // Gives the base activity the theme for this guide screen.
        return AppResources3.StyleRes.OrganizerGuideOptimizeUITheme;
    }
}
