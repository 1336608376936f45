/*
 * Manages a floating ball shown in a system overlay window and a one-time dimmed guide mask drawn
 * over it. attach() checks the overlay permission, starts the light sensor, picks the ball icon
 * and size, builds the root and ball views and adds them to the WindowManager through
 * addGuideView(). detach() undoes those steps. The started, attached and hidden flags gate attach,
 * detach, showBallView and the handler. A Handler message delayed by 200 ms shows the guide mask
 * once the root view reports a status bar height. Event bus receivers and a boost-level listener
 * restore or hide the ball and raise a boost tip flag, and the guide state (showGuide, guideStep,
 * maskLayout) is shared with GuideStepsCallback.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public final class AssistiveKeyManager {
    /**
     * Selects the system-style ball size, icon, guide text and topic event; enableSystemStyle sets
     * it, and attach, the handler and GuideStepsCallback read it.
     */
    public static boolean systemStyle = false;

    /**
     * Created lazily by getInstance(); every later call returns this same object, so all callers
     * share the flags below.
     */
    private static AssistiveKeyManager instance;

    public static AssistiveKeyManager getInstance() {
        if (instance == null) {
            instance = new AssistiveKeyManager();
        }
        return instance;
    }

    private AssistiveKeyManager() {
    }

    /**
     * SettingsStore key recording that the guide has finished; while it is true, attach() leaves
     * showGuide false.
     */
    static String guideShowedKey = "spkey_assistive_guide_showed";

    private Context appContext;

    public StatusBarOffsetView rootLayout;
    public AssistiveKeyBallView ballView;
    public WindowManager windowManager;

    public int screenWidth;
    public int screenHeight;

    public boolean showGuide = false;
    public GuideListener guideListener;

    public AssistiveKeyMenu guideView;
    public FrameLayout maskLayout;
    public int tipView;
    /**
     * Current tip in the four-tip guide, starting at 1; GuideStepsCallback advances it up to 4.
     */
    int guideStep = 1;

    public int lastOffset;

    /**
     * started follows attach()/detach(); attached is true while the ball and root views are in the
     * WindowManager; hidden is set by startDrag() and cleared by showBallView().
     */
    private boolean started = false;
    private boolean attached = false;
    private boolean hidden = false;

    public static void enableSystemStyle() {
        systemStyle = true;
    }

    /**
     * Makes the ball invisible and blocks its touches during a drag; setting hidden also makes a
     * pending guide-mask message do nothing. Has no effect before the views are attached.
     */
    public final void startDrag() {
        if (attached) {
            ballView.touchDisabled = true;
            ballView.setAlpha(0.0f);
            hidden = true;
        }
    }

    /**
     * Adds the views first if they are not in the window yet, then restores the ball. Unless
     * analytics are disabled, it logs the show and increments a stored counter, so 3 becomes 4.
     */
    public final void showBallView(final boolean animated) {
        if (!attached) {
            addGuideView();
        }
        hidden = false;
        ballView.restore(animated);
        if (!AnalyticsState.isDisabled()) {
            EventTracker.logEvent("AssistiveKey_show");
            int showedCount = SettingsStore.getInstance().getInt("spkey_assistive_showed_count", 0);
            SettingsStore.getInstance().putInt("spkey_assistive_showed_count", showedCount + 1);
        }
        if (showGuide) {
            // Shows the guide mask once the status bar height is known
            handler.sendEmptyMessageDelayed(10, 200L);
        }
    }

    /**
     * Acts only while a guide menu exists: it closes all of the menu's dialogs and then restores
     * the ball without animation.
     */
    public final void hideBall() {
        if (guideView != null) {
            guideView.dismissAll();
            showBallView(false);
        }
    }

    /**
     * Ends the guide early, for example on screen off. The mask is removed only when the guide is
     * still running and the mask has a parent; maskLayout itself is kept, so the handler's null
     * check stops a second mask from being built.
     */
    public final void removeGuideMask() {
        if (!started) {
            return;
        }

        if (guideView != null) {
            guideView.dismissAll();
            showBallView(false);
        }

        if (showGuide && maskLayout != null && maskLayout.getParent() != null) {
            showGuide = false;
            ballView.setInGuideMode(false);
            SettingsStore.getInstance().putBoolean(guideShowedKey, true);
            WindowManagerUtil.removeViewSafely(windowManager, maskLayout);
        }
    }

    public final void attach() {
        if (started) {
            return;
        }

        // From API 23 an overlay window needs the draw-over-apps permission; without it attach()
        // returns before started is set, so a later call can try again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(AppContext.getContext())) {
                return;
            }
        }

        LightSensor lightSensor = LightSensor.getInstance();
        Context context = AppContext.getContext();
        // The registered flag keeps the sensor listener from being added twice; it is set even on
        // devices with no light sensor, where no listener is created.
        if (!lightSensor.registered) {
            lightSensor.registered = true;
            lightSensor.sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor defaultSensor = lightSensor.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (defaultSensor != null) {
                lightSensor.listener = lightSensor.new LightListener();
                lightSensor.sensorManager.registerListener(lightSensor.listener, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        started = true;

        // The guide is offered only when a listener exists, the guide has not been completed
        // before, and the listener reports it ready.
        if (guideListener != null
                && !SettingsStore.getInstance().getBoolean(guideShowedKey, false)) {
            showGuide = guideListener != null &&
                    guideListener.isGuideReady();
        }
        QuickAppManager.getInstance();
        int whiteDotSize = (int) AppContext.getContext().getResources().getDimension(AppResources.DimenRes.assistive_key_ball_size);
        // With system style and whitedot_style variation "2", the larger system-style dimension
        // replaces the default ball size.
        if (AssistiveKeyManager.systemStyle
                && TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_style", "1"), "2")) {
            whiteDotSize = (int) AppContext.getContext().getResources().getDimension(AppResources.DimenRes.assistive_key_ball_size_system_style);
        }
        Drawable whiteDotImg = AppContext.getContext().getResources().getDrawable(AppResources.DrawableRes.ic_assistive);
        // Without system style the default icon stays; with it, variation "1" (also the default)
        // gives the camera icon and any other value gives the system-style camera icon.
        if (AssistiveKeyManager.systemStyle) {
            if (TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_style", "1"), "1")) {
                whiteDotImg = AppContext.getContext().getResources().getDrawable(AppResources.DrawableRes.ic_assistive_cam);
            } else {
                whiteDotImg = AppContext.getContext().getResources().getDrawable(AppResources.DrawableRes.ic_assistive_cam_system_style);
            }
        }
        CornerBadge badge = new CornerBadge(whiteDotSize, whiteDotImg, CornerBadge.Corner.RIGHT_CENTER);
        appContext = AppContext.getContext();
        // windowManager must be set before updateScreenSize() reads the display from it.
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize();

        rootLayout = new StatusBarOffsetView(appContext, this);

        // Both views must exist before addGuideView(), which calls into each of them.
        ballView = new AssistiveKeyBallView(appContext, this, badge, showGuide);

        addGuideView();

        // Shows the stored new-tip state now; the listener then keeps the icon in step with later
        // changes.
        ballView.updateIcon(AssistiveKeyTips.getInstance().prefs.getBoolean("pref_new_tip", false), systemStyle);
        AssistiveKeyTips.getInstance().stateListener = new AssistiveKeyTips.OnTipStateListener() {
            @Override
            public final void onTipStateChanged(boolean hasNewTip) {
                ballView.updateIcon(hasNewTip, systemStyle);
            }
        };
        // Both events go to screenReceiver, which detach() unregisters.
        EventBus.register("notification_capture_end", screenReceiver);
        EventBus.register("screen_off", screenReceiver);
        if (systemStyle) {
            EventTracker.logTopicEvent("topic-1539150051383-735", "assistivekey_show");
        }
    }

    /**
     * Undoes attach(): it stops the sensor, drops the mask, removes the ball and root windows,
     * tears down the guide menu, and clears listeners and event subscriptions. Afterwards ballView
     * and rootLayout are null until attach() runs again.
     */
    public final void detach() {
        if (!started) {
            return;
        }
        LightSensor lightSensor = LightSensor.getInstance();
        if (lightSensor.registered && lightSensor.sensorManager != null) {
            lightSensor.registered = false;
            lightSensor.sensorManager.unregisterListener(lightSensor.listener);
        }
        started = false;
        if (maskLayout != null) {
            WindowManagerUtil.removeViewSafely(windowManager, maskLayout);
            maskLayout = null;
        }
        if (attached) {
            attached = false;
            ballView.detachFromWindow(windowManager);
            // The root view is removed only if it is still marked attached, and its layout
            // listener is removed first.
            if (rootLayout.attached) {
                rootLayout.attached = false;
                rootLayout.removeOnLayoutChangeListener(rootLayout.layoutChangeListener);
                WindowManagerUtil.removeViewSafely(windowManager, rootLayout);
            }
            ballView = null;
            rootLayout = null;
        }
        if (guideView != null) {
            guideView.hideMenu();
            guideView.dismissEditor();
            AssistiveKeyTips.getInstance().changeListener = null;
            EventBus.unregister(guideView.hideEventReceiver);
            guideView = null;
        }
        AssistiveKeyTips.getInstance().stateListener = null;
        QuickAppMenuManager.getInstance().removeUpdateListener(boostListener);
        EventBus.unregister(screenReceiver);
    }

    /**
     * Uses Display.getSize from API 13 (HONEYCOMB_MR2) and the older getWidth/getHeight before it.
     */
    public final void updateScreenSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point screenSize = new Point();
            windowManager.getDefaultDisplay().getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }
    }

    /**
     * Setting attached before showBallView(true) matters, because showBallView calls back here
     * when attached is false and the early flag stops that loop. The root view is added before the
     * ball window.
     */
    private void addGuideView() {
        if (attached) {
            return;
        }
        attached = true;

        ballView.setInGuideMode(showGuide);
        ballView.setVisibility(View.VISIBLE);
        showBallView(true);

        rootLayout.attachToWindow(windowManager);
        ballView.attachToWindow(windowManager);

        // The boost listener is added here and removed in detach().
        QuickAppMenuManager.getInstance().addUpdateListener(boostListener);
    }

    /**
     * Message 10 builds the guide mask after first removing any duplicate copies still queued. It
     * does nothing while the views are detached or the ball is hidden, when the guide is off,
     * before the root view knows the status bar height, or when a mask already exists.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handler.removeMessages(10);
                    if (!attached) {
                        break;
                    }
                    if (hidden) {
                        break;
                    }
                    if (showGuide) {
                        if (rootLayout.getStatusBarHeight() != 0
                                && maskLayout == null) {
                            // The ball is taken out of the window before the mask is added.
                            ballView.detachFromWindow(windowManager);
                            maskLayout = new FrameLayout(AppContext.getContext());
                            maskLayout.setBackgroundColor(Color.parseColor("#d0000000"));
                            WindowManagerUtil.addViewSafely(windowManager, maskLayout,
                                    WindowParamsFactory.createFullscreenParams());
                            RelativeLayout guideLayout = (RelativeLayout) View.inflate(
                                    new android.support.v7.view.ContextThemeWrapper(AppContext.getContext(), AppResources.StyleRes.AppCompatTheme),
                                    AppResources.LayoutRes.assistive_guide_one_layout,
                                    null);
                            TextView des_text = (TextView) guideLayout.findViewById(AppResources.IdRes.des_text);
                            // With system style and whitedot_guide_type "2", the description uses
                            // the alternate text with 1.5x line spacing.
                            if (systemStyle
                                    && TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_guide_type", "0"), "2")) {
                                des_text.setText(AppResources.StringRes.assistive_guide_one_des_source_dialog);
                                des_text.setLineSpacing(0f, 1.5f);
                            }
                            maskLayout.addView(guideLayout, new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            // Re-add the ball so it stays above the mask
                            ballView.attachToWindow(windowManager);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Raises the boost tip only when the boost level is at least 80 and every check passes: the
     * config switch is on, the app has been in use longer than HoursFromFirstUse (default 2), and
     * today's count and spacing allow it.
     */
    private QuickAppMenuManager.UpdateListener boostListener = new QuickAppMenuManager.UpdateListener() {
        @Override
        public final void onBoostLevelChanged(final int currentBoostLevel, final boolean show) {
            if (currentBoostLevel >= 80) {
                boolean rememberCheck = false;
                if (ConfigManager.getBoolean(false, "Application", "AssistiveKey", "Tips", "Boost", "Enabled")) {
                    // A missing first_installation_time reads as 0, so the elapsed time is the
                    // full current epoch time and this check passes.
                    if (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getLong("first_installation_time", 0L)
                            > TimeUnit.HOURS.toMillis(ConfigManager.getInt(2, "Application", "AssistiveKey", "Tips", "Boost", "HoursFromFirstUse"))) {
                        AssistiveKeyTips tips = AssistiveKeyTips.getInstance();
                        // On the same day there are at most MaxCountOfDay tips (default 5), at
                        // least MinShowInterval hours apart (default 2). Example: last check at
                        // 09:00 and now 10:30 gives 1.5 h, which is below 2 h, so no tip.
                        if (DateUtils.isToday(tips.getLastBoostCheckTime())) {
                            if (tips.boostCheckCount < ConfigManager.getInt(5, "Application", "AssistiveKey", "Tips", "Boost", "MaxCountOfDay")) {
                                if (System.currentTimeMillis() - tips.getLastBoostCheckTime() >= TimeUnit.HOURS.toMillis(ConfigManager.getInt(2, "Application", "AssistiveKey", "Tips", "Boost", "MinShowInterval"))) {
                                    rememberCheck = true;
                                    tips.recordBoostCheck();
                                }
                            }
                        } else {
                            // The first check of a new day resets the daily count and always
                            // allows a tip.
                            tips.boostCheckCount = 0;
                            rememberCheck = true;
                            tips.recordBoostCheck();
                        }
                    }
                }
                // Only a check recorded in this call sets the boost tip flag.
                if (rememberCheck) {
                    AssistiveKeyTips.getInstance().setBoostNewTip("pref_boost_new_tip", true);
                }
            }
        }

        @Override
        public final void onBoostComplete(final int usage) {
            Logger.debug("ToolBar.Boost", "onBoostComplete usage = " + String.valueOf(usage));
        }
    };

    public interface GuideListener {
        boolean isGuideReady();

        void onGuideDismissed();

        void onGuideHidden();

        void onGuideShown();
    }

    /**
     * True when the user setting is on and either no guide listener is set or the listener reports
     * the guide ready.
     */
    public final boolean isGuideAllowed() {
        return AssistiveKeySettings.getUserSetValue() &&
                !(guideListener != null && !guideListener.isGuideReady());
    }

    /**
     * Needs a non-premium user, a non-empty ad placement for AssistiveKey_AfterBoostDone and
     * portrait orientation.
     */
    public static boolean isAfterBoostAdEnabled() {
        return !AdManager.getInstance().isPremium() &&
                (!TextUtils.isEmpty(AdChanceHelper.getPlacement("AssistiveKey_AfterBoostDone")) &&
                        AppContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * A finished notification capture brings the ball back with animation; screen off closes the
     * guide menu and ends any running guide mask.
     */
    private Receiver screenReceiver = new Receiver() {
        @Override
        public final void onReceive(String event, Broadcast broadcast) {
            if ("notification_capture_end".equals(event)) {
                showBallView(true);
                return;
            }
            if ("screen_off".equals(event)) {
                hideBall();
                removeGuideMask();
            }
        }
    };
}
