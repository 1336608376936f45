/*
 * Builds the lock screen that covers a locked app and checks the user's pattern, PIN or
 * fingerprint before letting them through. After inflation, onFinishInflate binds the fixed views,
 * and each call to applyLockMode reads the lock page UI type from AppLockConfig and picks a path.
 * One path shows the fingerprint view; the other shows the pattern or PIN area in either the
 * default or a custom theme, then fills the presentation panel with an ad or content. The pattern,
 * PIN and fingerprint views are inflated lazily from ViewStubs the first time they are needed.
 * Input results and the "do not lock" menu action go to an UnlockListener, and a layout listener
 * moves the panel and unlock area between portrait and landscape placements. The settings menu is
 * an inner popup that shares this view's fields and can re-run applyLockMode.
 */
package com.tormerio.feature.applock.lockscreen;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.feature.applock.applockthemes.view.LockPatternThemeView;
import com.tormerio.feature.applock.applockthemes.view.PINIndicatorThemeView;
import com.tormerio.feature.applock.applockthemes.view.PINKeyboardThemeView;
import com.tormerio.feature.applock.view.LockPatternView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppLockAdManager;
import com.priledor.style.picscollage.AppLockConfig;
import com.priledor.style.picscollage.AppLockProvider;
import com.priledor.style.picscollage.AppLockSettingActivity;
import com.priledor.style.picscollage.AppLockTheme;
import com.priledor.style.picscollage.AppLockThemeManager;
import com.priledor.style.picscollage.AppLockThemeUtil;
import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.ConfigManager;
import com.priledor.style.picscollage.FindBySecurityQuestionActivity;
import com.priledor.style.picscollage.FindPasswordActivity;
import com.priledor.style.picscollage.ForgetPasswordActivity;
import com.priledor.style.picscollage.FingerprintLockAppView;
import com.priledor.style.picscollage.GoogleAccountHelper;
import com.priledor.style.picscollage.AppIconLoader;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.MainProcessConfig;
import com.priledor.style.picscollage.NativeAdBase2;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SecurityQuestionUtils;
import com.priledor.style.picscollage.SelfLockActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The layout must contain every view id looked up in onFinishInflate; the results are cast and
 * used without null checks, and the panel and unlock area must carry percent layout params, which
 * the orientation handler relies on.
 */
public class LockAppView extends RelativeLayout {

    /**
     * Receives unlock results and deferred actions. notifyUnlockSuccess and the "do not lock" item
     * check it for null, but runOnUnlockPlaceholder and notifyUnlockedPackage call it directly, so
     * it must be set before those paths run.
     */
    UnlockListener unlockListener;
    /**
     * Written only on the first layout pass; later rotations update orientationCode instead.
     */
    private int orientation;

    private boolean pendingRelayout;
    /**
     * Cleared by reset and set by prepareAdForPin whenever it places an ad or recommended content
     * in the panel.
     */
    public boolean adShown;
    /**
     * Stays -1 until the first layout pass records the real orientation; the layout listener uses
     * the negative value to tell the first pass from later ones.
     */
    public int orientationCode = -1;
    /**
     * Created on the thread that builds the view, so the 200 ms posts that follow a correct
     * pattern or PIN run on that same thread.
     */
    private Handler handler = new Handler();
    private View traditionUnlockArea;
    private View rightUpperCorner;
    public MenuPopup settingsPopup;
    private LockPatternView gesturePatternView;
    PINIndicatorView pinIndicatorView;
    private PINKeyboardView pinKeyboardView;
    private View unlockArea;
    /**
     * Counts wrong pattern and PIN entries while intruder selfies are enabled; the camera is shown
     * only on the entry where this count equals the configured trigger count.
     */
    public int intrudeCount;
    public AppCompatImageView appIconWatermark;
    /**
     * Set after the first attempt to inflate the default-theme stub, so later calls to
     * inflateDefaultTheme return at once.
     */
    private boolean defaultThemeInflated;
    /**
     * Same guard as defaultThemeInflated, applied to the custom-theme stub.
     */
    private boolean customThemeInflated;
    public AppCompatImageView settingsButton;
    public TextView appNameText;
    public View backgroundView;
    public PresentationPanelArea presentationPanel;
    public FingerprintLockAppView fingerprintView;
    /**
     * Set after the first attempt to inflate the fingerprint stub.
     */
    private boolean fingerprintInflated;
    /**
     * Failed fingerprint reads since the last reset; the fingerprint error handler maps the values
     * 1, 2 and 3 to escalating responses.
     */
    private int fingerprintAttempts;
    /**
     * Package of the app being guarded; used for its icon, the sensitive-app ad check, the
     * intruder photo and the callbacks to the listener.
     */
    public String lockedPackageName;
    /**
     * Created in setup and cleared by reset; nothing else in this class reads or writes it.
     */
    public AtomicBoolean unlockPending;
    public String themeName;
    /**
     * Chooses between pattern and PIN input. The value 101 shows the pattern view and 102 shows
     * the PIN keyboard and indicator; any other value leaves both untouched.
     */
    public int lockType;
    public SnapSurfaceView cameraSurface;
    /**
     * Forget-password verification type. It is read once in setup and read again each time the
     * settings menu opens, and MenuPopup.show switches on it.
     */
    private int themeType;
    public LockPatternThemeView customPatternView;
    public PINIndicatorThemeView customPinIndicator;
    public PINKeyboardThemeView customPinKeyboard;
    private ViewGroup titleAppArea;
    private ViewGroup titleSelfArea;
    private FrameLayout extraContainer;
    /**
     * Solid background used by the fingerprint path and by the default theme; it is never set
     * here, so callers must assign it before applyLockMode.
     */
    public int backgroundColor;
    /**
     * Shake played on a wrong entry. The first wrong entry on any input view creates it, and all
     * four input handlers then reuse the same instance and its listener.
     */
    private Animation shakeAnimation;

    public LockAppView(Context context) {
        super(context);
        setup();
    }

    public LockAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LockAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Shared constructor body: creates the atomic flag, reads the forget-password type and
     * installs the layout listener that moves the panels between orientations.
     */
    private void setup() {
        unlockPending = new AtomicBoolean();

        themeType = AppLockProvider.getForgetPasswordVerifyType();

        // Runs on every layout pass, not only on rotation, so the body must be cheap and must not
        // rewrite layout params when nothing changed.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // First pass: record the starting orientation. Portrait needs no work here because
                // the layout's own percent values are the portrait placement.
                if (orientationCode < 0) {
                    orientation = getResources().getConfiguration().orientation;

                    orientationCode = orientation;
                    Logger.log("LockLog.LockAppView", "LockAppView() FirstInit initOrientationCode = " + orientation);

                    // Starting in landscape puts the panel on the left half at about 78% of the
                    // height, with an 11% top margin, and the unlock area on the right at full
                    // height, starting at 48% of the width.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Logger.log("LockLog.LockAppView", "handleInitFromLandscape()");
                        PercentRelativeLayout.LayoutParams panelParam = (PercentRelativeLayout.LayoutParams) presentationPanel.getLayoutParams();
                        PercentLayoutHelper.PercentLayoutInfo panelInfo = panelParam.getPercentLayoutInfo();
                        panelInfo.widthPercent = 0.5f;
                        panelInfo.heightPercent = 0.7774f;
                        panelInfo.topMarginPercent = 0.1113f;
                        presentationPanel.setLayoutParams(panelParam);

                        PercentRelativeLayout.LayoutParams lockAreaParam = (PercentRelativeLayout.LayoutParams) unlockArea.getLayoutParams();
                        PercentLayoutHelper.PercentLayoutInfo lockAreaInfo = lockAreaParam.getPercentLayoutInfo();
                        lockAreaInfo.widthPercent = 0.5f;
                        lockAreaInfo.heightPercent = 1.0f;
                        lockAreaInfo.leftMarginPercent = 0.48f;
                        unlockArea.setLayoutParams(lockAreaParam);
                    }

                } else {
                    // Later passes compare against the recorded orientation and return when
                    // nothing rotated; without this check, every relayout caused by
                    // setLayoutParams would re-apply the same params.
                    int currentOrientation = getResources().getConfiguration().orientation;
                    if (orientationCode == currentOrientation) {
                        Logger.log("LockLog.LockAppView", "handleOrientationChanged() The Orientation did not changed, Return!");
                        return;
                    }

                    orientationCode = currentOrientation;
                    Logger.log("LockLog.LockAppView", "handleOrientationChanged() orientationCode = " + orientationCode);

                    // Orientations other than portrait and landscape only update orientationCode
                    // and change no layout.
                    switch (orientationCode) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            // Back to portrait: the panel takes the full width and the top 48.8%
                            // of the height, and the unlock area takes the full width and 56% of
                            // the height with no margins.
                            PercentRelativeLayout.LayoutParams portraitPanelParam = (PercentRelativeLayout.LayoutParams) presentationPanel.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo portraitPanelInfo = portraitPanelParam.getPercentLayoutInfo();
                            portraitPanelInfo.widthPercent = 1.0f;
                            portraitPanelInfo.heightPercent = 0.488f;
                            portraitPanelInfo.topMarginPercent = 0;
                            presentationPanel.setLayoutParams(portraitPanelParam);

                            PercentRelativeLayout.LayoutParams portraitLockAreaParam = (PercentRelativeLayout.LayoutParams) unlockArea.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo portraitLockAreaInfo = portraitLockAreaParam.getPercentLayoutInfo();
                            portraitLockAreaInfo.widthPercent = 1.0f;
                            portraitLockAreaInfo.heightPercent = 0.56f;
                            portraitLockAreaInfo.leftMarginPercent = 0;
                            portraitLockAreaInfo.topMarginPercent = 0;
                            unlockArea.setLayoutParams(portraitLockAreaParam);

                            // When the current theme is not the default one, swap in the theme's
                            // portrait background to match the new orientation.
                            if (!AppLockThemeUtil.checkAndResetTheme()) {
                                AppLockTheme currentTheme = AppLockThemeManager.getInstance().theme;
                                backgroundView.setBackgroundDrawable(currentTheme.getBackgroundPortrait());
                            }

                            if (pendingRelayout) {
                                pendingRelayout = false;
                            }

                            break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            PercentRelativeLayout.LayoutParams landscapePanelParam = (PercentRelativeLayout.LayoutParams) presentationPanel.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo landscapePanelInfo = landscapePanelParam.getPercentLayoutInfo();
                            // Landscape offers two panel sizes: on full-height landscape the panel
                            // fills the height and 57% of the width; otherwise it keeps 52% width,
                            // about 78% height and an 11% top margin.
                            if (GoogleAccountHelper.isFullHeightLandscape()) {
                                landscapePanelInfo.widthPercent = 0.57f;
                                landscapePanelInfo.heightPercent = 1.0f;
                                landscapePanelInfo.topMarginPercent = 0f;
                            } else {
                                landscapePanelInfo.widthPercent = 0.52f;
                                landscapePanelInfo.heightPercent = 0.7774f;
                                landscapePanelInfo.topMarginPercent = 0.1113f;
                            }
                            presentationPanel.setLayoutParams(landscapePanelParam);

                            PercentRelativeLayout.LayoutParams landscapeLockAreaParam = (PercentRelativeLayout.LayoutParams) unlockArea.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo landscapeLockAreaInfo = landscapeLockAreaParam.getPercentLayoutInfo();
                            // The unlock area fills the right half in landscape, starting at 50%
                            // of the width and 6% from the top.
                            landscapeLockAreaInfo.widthPercent = 0.5f;
                            landscapeLockAreaInfo.heightPercent = 1.0f;
                            landscapeLockAreaInfo.leftMarginPercent = 0.5f;
                            landscapeLockAreaInfo.topMarginPercent = 0.06f;
                            unlockArea.setLayoutParams(landscapeLockAreaParam);

                            // As in portrait, only a non-default theme gets its landscape
                            // background here; the default theme keeps the solid color.
                            if (!AppLockThemeUtil.checkAndResetTheme()) {
                                AppLockTheme currentTheme = AppLockThemeManager.getInstance().theme;
                                backgroundView.setBackgroundDrawable(currentTheme.getBackgroundLandscape());
                            }

                            // The extra container is hidden in landscape; the portrait branch does
                            // not show it again.
                            if (extraContainer != null) {
                                extraContainer.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Binds the fixed child views and wires their listeners; runs once, after the XML children
     * exist and before applyLockMode can be called.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backgroundView = findViewById(R.id.app_lock_background);
        cameraSurface = (SnapSurfaceView) findViewById(R.id.camera_surface);
        // The camera surface is made visible only by a wrong-entry handler once the intruder count
        // is reached, and it hides itself again whether or not the capture succeeded.
        cameraSurface.setOnPhotoTakenListener(new SnapSurfaceView.PhotoTakenListener() {
            @Override
            public void onPhotoTaken() {
                cameraSurface.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCaptureFailed() {
                cameraSurface.setVisibility(View.INVISIBLE);
            }
        });

        titleAppArea = (ViewGroup) findViewById(R.id.title_app_area);
        appNameText = (TextView) findViewById(R.id.title_app_name);
        titleSelfArea = (ViewGroup) findViewById(R.id.title_self_area);
        appIconWatermark = (AppCompatImageView) findViewById(R.id.app_icon_watermark);
        traditionUnlockArea = findViewById(R.id.tradition_unlock_area);
        unlockArea = findViewById(R.id.unlock_area);
        rightUpperCorner = findViewById(R.id.right_upper_corner);
        // Built on the application context and anchored to the upper-right corner;
        // rebuildSettingsPopup replaces it the same way.
        settingsPopup = new MenuPopup(AppContext.getContext(), rightUpperCorner);
        settingsButton = (AppCompatImageView) findViewById(R.id.right_upper_settings);
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsPopup.show();
                Logger.log("LockLog.LockAppView", "onFinishInflate() rightUponClick() show popupMenu");
            }
        });
        presentationPanel = (PresentationPanelArea) findViewById(R.id.lock_panel_area);
        // The panel is made non-focusable so it does not take focus from the unlock inputs.
        presentationPanel.setFocusable(false);

        // Fades the app title with the pager position. On page 0 the alpha follows the scroll
        // offset, so dragging 30% toward page 1 gives alpha 0.3; a settled page 0 hides the title,
        // and any other page shows it fully.
        presentationPanel.init(AppContext.getContext(), new PresentationPanelArea.PageChangeListener() {
            @Override
            public void onPageScrolled2(int position, float positionOffset) {
                if (position == 0) {
                    titleAppArea.setAlpha(positionOffset);
                } else {
                    titleAppArea.setAlpha(1.0f);
                }
            }

            @Override
            public void onPageSelected2(int position) {
                if (position == 0) {
                    titleAppArea.setAlpha(0.0f);
                } else {
                    titleAppArea.setAlpha(1.0f);
                }
            }
        });

        OnClickListener layoutClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchApp = new Intent(MainProcessConfig.mainProcessName);
                launchApp.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_APP_LOCK_THEMES");
                launchApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                AppContext.getContext().startActivity(launchApp);
                Analytics.logEvent("AppLock_PageUnlock_onotherapps_clothes_clicked");
                Analytics.logEvent("AppLock_Themes_PageViewed", "Entrance", "LockScreen");
            }
        };

    }

    /**
     * Must be called before unlock callbacks or menu actions fire, because several of those paths
     * dereference the listener without checking it.
     */
    public void setOnUnlockSuccessListener(UnlockListener listener) {
        unlockListener = listener;
    }

    /**
     * Hands the runnable to the listener, which decides when it runs; it is used for menu actions
     * that start an activity or change the locked-app list.
     */
    private void runOnUnlockPlaceholder(Runnable runnable) {
        unlockListener.runOnUnlock(runnable);
    }

    /**
     * Returns the view to a neutral state between uses: clears the pending flag and ad flag,
     * closes the menu, hides the fingerprint view and clears the extra container.
     */
    public final void reset() {
        unlockPending.set(false);
        adShown = false;

        if (settingsPopup != null) {
            settingsPopup.popupWindow.dismiss();
        }

        // The attempt counter is reset only when the fingerprint view has already been inflated.
        if (fingerprintView != null) {
            fingerprintView.onHide2();
            fingerprintAttempts = 0;
        }

        // Gives the panel's adapter the chance to record how long the ad was on screen before the
        // view is reused.
        presentationPanel.adapter.reportAdViewedTime();

        if (extraContainer != null) {
            extraContainer.removeAllViews();
            extraContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reports a correct pattern, PIN or fingerprint by passing the guarded package to the
     * listener; with no listener set, the call does nothing.
     */
    public final void notifyUnlockSuccess() {
        if (unlockListener != null) {
            unlockListener.onUnlockRequested(lockedPackageName);
        }
    }

    /**
     * Reports a package to the listener's onPackageUnlocked; prepareAdForPin calls it when the
     * config holds a pending flag.
     */
    private void notifyUnlockedPackage(String unlockedPackageName) {
        unlockListener.onPackageUnlocked(unlockedPackageName);
    }

    /**
     * Replaces the popup with a fresh one on the same anchor; the old instance is simply dropped,
     * without being dismissed here.
     */
    public final void rebuildSettingsPopup() {
        settingsPopup = new MenuPopup(AppContext.getContext(), rightUpperCorner);
    }

    /**
     * Main entry for showing the lock page. Type 802 takes the fingerprint path, 803 takes the
     * themed pattern or PIN path, and any other value changes nothing. The fingerprint
     * change-method handlers call this again after they change the config.
     */
    public final void applyLockMode() {
        switch (AppLockConfig.getInstance().getLockPageUIType()) {
            case 802:
                showFingerprintLock();
                prepareAdForFingerprint();
                checkThemeEntrance();
                break;
            case 803:
                applyThemeLayout();
                prepareAdForPin();
                checkThemeEntrance();
                break;
        }
    }

    /**
     * Fingerprint path: paints the solid background, shows the title at full opacity in white,
     * inflates and shows the fingerprint view, and hides the pattern and PIN area.
     */
    private void showFingerprintLock() {
        backgroundView.setBackgroundColor(backgroundColor);
        titleAppArea.setAlpha(1.0f);
        appNameText.setTextColor(getResources().getColor(R.color.white_primary));

        inflateFingerprintView();
        fingerprintView.setVisibility(VISIBLE);
        fingerprintView.onShow2(false);

        // Once the change-method prompt has been shown before, the counter starts at 2, so the
        // very next fingerprint error reaches 3 and switches the method at once.
        if (AppLockConfig.getInstance().fingerprintFirstTimeShown) {
            fingerprintAttempts = 2;
        }

        if (traditionUnlockArea != null) {
            traditionUnlockArea.setVisibility(GONE);
        }
        if (extraContainer != null) {
            extraContainer.setVisibility(GONE);
        }
    }

    /**
     * Inflates the fingerprint stub only once. The flag is set even when the stub is missing, so a
     * missing stub leaves fingerprintView null for later calls.
     */
    private void inflateFingerprintView() {
        if (fingerprintInflated) {
            return;
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_fingerprint_lock_view);
        if (viewStub != null) {
            viewStub.inflate();
            fingerprintView = (FingerprintLockAppView) findViewById(R.id.fingerprint_lock_view);
            fingerprintView.setFingerprintListener(new FingerprintLockAppView.FingerprintAppListener() {
                @Override
                public void onSuccess() {
                    notifyUnlockSuccess();
                }

                // Escalates on each failed read: the 1st shows a try-again hint, the 2nd records
                // that the prompt was shown and offers a method change, and the 3rd forces the
                // change. Counts past 3 do nothing.
                @Override
                public void onError() {
                    fingerprintAttempts++;
                    if (fingerprintAttempts == 1) {
                        fingerprintView.showTryAgain();
                    } else if (fingerprintAttempts == 2) {
                        AppLockConfig.getInstance().fingerprintFirstTimeShown = true;
                        fingerprintView.showChangeMethod();
                    } else if (fingerprintAttempts == 3) {
                        onChangeMethod();
                    }

                }

                // Turns fingerprint off in the config, then rebuilds the page through
                // applyLockMode so the page follows the new config, and tells the user with a
                // toast.
                @Override
                public void onChangeMethod() {
                    fingerprintView.hideFingerprint();
                    AppLockConfig.getInstance().fingerprintEnabled = false;
                    applyLockMode();
                    Toast.makeText(AppContext.getContext(), R.string.fingerprint_change_method_hint_text, Toast.LENGTH_SHORT).show();
                }
            });
        }

        fingerprintInflated = true;
    }

    /**
     * Themed path: shows the classic unlock area, hides the fingerprint view, inflates and shows
     * the input set for the active theme and lockType, hides the other set, then styles the title
     * and panel.
     */
    private void applyThemeLayout() {
        boolean isDefaultTheme;

        traditionUnlockArea.setVisibility(VISIBLE);
        if (fingerprintView != null) {
            fingerprintView.setVisibility(GONE);
        }

        // A true result takes the default-theme branch and a false one the custom-theme branch;
        // the same result later picks the color set at the bottom of this method.
        isDefaultTheme = AppLockThemeUtil.checkAndResetTheme();

        if (isDefaultTheme) {
            inflateDefaultTheme();

            switch (lockType) {
                case 101:
                    gesturePatternView.setVisibility(VISIBLE);
                    gesturePatternView.setPathHide(AppLockProvider.isUnlockLineHidden());
                    pinKeyboardView.setVisibility(GONE);
                    pinIndicatorView.setVisibility(GONE);
                    break;
                case 102:
                    gesturePatternView.setVisibility(GONE);
                    pinKeyboardView.setVisibility(VISIBLE);
                    pinIndicatorView.setVisibility(VISIBLE);
                    // Switching to the PIN views clears any digits left from a previous session.
                    pinIndicatorView.clearWithDelay();
                    break;
                default:
                    break;
            }

            // The other theme's views exist only if their stub was inflated earlier, so they are
            // hidden only when all three are present.
            if (customPatternView != null && customPinKeyboard != null && customPinIndicator != null) {
                customPatternView.setVisibility(GONE);
                customPinKeyboard.setVisibility(GONE);
                customPinIndicator.setVisibility(GONE);
            }

        } else {
            inflateCustomTheme();

            switch (lockType) {
                case 101:
                    customPatternView.setVisibility(VISIBLE);
                    customPatternView.setPathHide(AppLockProvider.isUnlockLineHidden());
                    customPinKeyboard.setVisibility(INVISIBLE);
                    customPinIndicator.setVisibility(INVISIBLE);
                    break;
                case 102:
                    customPatternView.setVisibility(INVISIBLE);
                    customPinKeyboard.setVisibility(VISIBLE);
                    customPinIndicator.setVisibility(VISIBLE);
                    customPinIndicator.scheduleClear();
                    break;
                default:
                    break;
            }

            if (gesturePatternView != null && pinKeyboardView != null && pinIndicatorView != null) {
                gesturePatternView.setVisibility(GONE);
                pinKeyboardView.setVisibility(GONE);
                pinIndicatorView.setVisibility(GONE);
            }
        }

        if (isDefaultTheme) {
            applyDefaultThemeColors();
        } else {
            applyCustomThemeDrawables();
        }

        // Fills the panel with the guarded app's icon and the theme name.
        presentationPanel.setAppInfo(AppIconLoader.getAppIcon(lockedPackageName), themeName);
        // Matches the title to the pager page, as the page listener does: hidden on page 0 and
        // fully shown on any other page.
        if (presentationPanel.getAdsPagerCurrentItem() == 0) {
            titleAppArea.setAlpha(0.0f);
        } else {
            titleAppArea.setAlpha(1.0f);
        }
    }

    /**
     * Inflates the default-theme pattern and PIN views once and wires how they check input. Like
     * the other inflaters, it sets its flag even when the stub is missing.
     */
    private void inflateDefaultTheme() {
        if (defaultThemeInflated) {
            return;
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_default_theme_lock_area);
        if (viewStub != null) {
            viewStub.inflate();
            gesturePatternView = (LockPatternView) findViewById(R.id.gesture_unlock_pattern_view);
            pinIndicatorView = (PINIndicatorView) findViewById(R.id.pin_indicator_normal_view);
            pinKeyboardView = (PINKeyboardView) findViewById(R.id.pin_keyboard_normal_view);
            // Alpha 179 of 255 draws the pattern line in white at about 70% opacity.
            gesturePatternView.setLineColor(Color.argb(179, 255, 255, 255));
            gesturePatternView.setGestureFinishListener(new LockPatternView.OnPatternListener() {
                @Override
                public void onPatternDetected(int size, String gesturePassword) {
                    if (gesturePassword.equals(AppLockProvider.getUnlockGesture())) {
                        gesturePatternView.flashDrawCode(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyUnlockSuccess();
                            }
                        }, 200);
                        setUnlockFlurry(true);
                    } else {
                        gesturePatternView.flashDrawCode(3);
                        // Loaded lazily and shared; its end listener clears whichever PIN
                        // indicators exist, so a wrong entry on either theme resets the shown
                        // digits after the shake.
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (pinIndicatorView != null) {
                                        pinIndicatorView.clearWithDelay();
                                    }
                                    if (customPinIndicator != null) {
                                        customPinIndicator.scheduleClear();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        // When the pager is on page 0 the panel shakes; on other pages the two
                        // title areas shake instead.
                        if (presentationPanel.getAdsPagerCurrentItem() == 0) {
                            presentationPanel.playAnimation(shakeAnimation);
                        } else {
                            titleAppArea.startAnimation(shakeAnimation);
                            titleSelfArea.startAnimation(shakeAnimation);
                        }

                        // Counting happens only while the feature is enabled. With a trigger count
                        // of 3, the third wrong entry reveals the camera for this package, and the
                        // fourth and later entries do not, because the check uses equality.
                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intrudeCount++;
                            if (intrudeCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(lockedPackageName);
                                cameraSurface.setVisibility(VISIBLE);
                            }
                        }

                        // Analytics for wrong and right entries is logged at once, not after the
                        // 200 ms delay.
                        setUnlockFlurry(false);
                    }
                }
            });
            // Keys of 0 or more add that digit; negative keys delete the last digit.
            pinKeyboardView.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
                @Override
                public void onKeyboardClick(int key) {
                    if (key >= 0) {
                        pinIndicatorView.addDigit(key);
                    } else {
                        pinIndicatorView.removeDigit();
                    }
                }
            });
            pinIndicatorView.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
                @Override
                public void onPINFinished(final String pin) {

                    // Runs when the indicator reports a finished PIN. A match shows state 2, then
                    // reports success and clears the digits 200 ms later; a miss shows state 3 and
                    // follows the same shake and intruder steps as a wrong pattern.
                    if (pin.equals(AppLockProvider.getUnlockPin())) {
                        pinIndicatorView.setIndicatorState(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyUnlockSuccess();
                                pinIndicatorView.clearWithDelay();
                            }
                        }, 200);
                        setUnlockFlurry(true);
                    } else {
                        pinIndicatorView.setIndicatorState(3);
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (pinIndicatorView != null) {
                                        pinIndicatorView.clearWithDelay();
                                    }
                                    if (customPinIndicator != null) {
                                        customPinIndicator.scheduleClear();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        if (presentationPanel.getAdsPagerCurrentItem() == 0) {
                            presentationPanel.playAnimation(shakeAnimation);
                        } else {
                            titleAppArea.startAnimation(shakeAnimation);
                            titleSelfArea.startAnimation(shakeAnimation);
                        }
                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intrudeCount++;
                            if (intrudeCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(lockedPackageName);
                                cameraSurface.setVisibility(VISIBLE);
                            }
                        }

                        setUnlockFlurry(false);
                    }


                }
            });
        }

        defaultThemeInflated = true;
    }

    /**
     * Inflates the custom-theme pattern and PIN views once, wires the same checks as the default
     * theme, and applies the current theme's resources.
     */
    private void inflateCustomTheme() {
        if (customThemeInflated) {
            return;
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_custom_theme_lock_area);
        if (viewStub != null) {
            viewStub.inflate();
            customPatternView = (LockPatternThemeView) findViewById(R.id.gesture_unlock_pattern_custom_view);
            customPinIndicator = (PINIndicatorThemeView) findViewById(R.id.pin_indicator_theme_custom_view);
            customPinKeyboard = (PINKeyboardThemeView) findViewById(R.id.pin_keyboard_theme_custom_view);
            // Same match and miss handling as the default pattern view, applied to the themed
            // view.
            customPatternView.setGestureFinishListener(new LockPatternThemeView.GestureFinishListener() {
                @Override
                public void onPatternDetected(String gesturePassword) {
                    if (gesturePassword.equals(AppLockProvider.getUnlockGesture())) {
                        customPatternView.flashDrawCode(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyUnlockSuccess();
                            }
                        }, 200);
                        setUnlockFlurry(true);
                    } else {
                        customPatternView.flashDrawCode(3);
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (pinIndicatorView != null) {
                                        pinIndicatorView.clearWithDelay();
                                    }
                                    if (customPinIndicator != null) {
                                        customPinIndicator.scheduleClear();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        if (presentationPanel.getAdsPagerCurrentItem() == 0) {
                            presentationPanel.playAnimation(shakeAnimation);
                        } else {
                            titleAppArea.startAnimation(shakeAnimation);
                            titleSelfArea.startAnimation(shakeAnimation);
                        }
                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intrudeCount++;
                            if (intrudeCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(lockedPackageName);
                                cameraSurface.setVisibility(VISIBLE);
                            }
                        }

                        setUnlockFlurry(false);
                    }
                }
            });
            // Negative keys delete a digit and any other key adds it, the same split as the
            // default keyboard.
            customPinKeyboard.setOnKeyboardClickListener(new PINKeyboardThemeView.OnKeyboardClickListener() {
                @Override
                public void onKeyClick(int key) {
                    if (key >= 0) {
                        Logger.log("LockLog.LockAppView", "onKeyboardClick() i > 0");
                        customPinIndicator.addDigit(key);
                    } else {
                        Logger.log("LockLog.LockAppView", "onKeyboardClick() i < 0");
                        customPinIndicator.removeDigit();
                    }
                }
            });
            // Same handling as the default PIN, except the themed indicator uses scheduleClear.
            customPinIndicator.setOnPINFinishedListener(new PINIndicatorThemeView.OnPINFinishedListener() {
                @Override
                public void onPINFinished(final String pin) {

                    if (pin.equals(AppLockProvider.getUnlockPin())) {
                        customPinIndicator.setIndicatorState(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyUnlockSuccess();
                                customPinIndicator.scheduleClear();
                            }
                        }, 200);
                        setUnlockFlurry(true);
                    } else {
                        customPinIndicator.setIndicatorState(3);
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (pinIndicatorView != null) {
                                        pinIndicatorView.clearWithDelay();
                                    }
                                    if (customPinIndicator != null) {
                                        customPinIndicator.scheduleClear();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        if (presentationPanel.getAdsPagerCurrentItem() == 0) {
                            presentationPanel.playAnimation(shakeAnimation);
                        } else {
                            titleAppArea.startAnimation(shakeAnimation);
                            titleSelfArea.startAnimation(shakeAnimation);
                        }
                        // A wrong themed PIN asks the indicator to clear 200 ms after the shake
                        // starts, in addition to the clear queued when the shake ends.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customPinIndicator.scheduleClear();
                            }
                        }, 200);
                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intrudeCount++;
                            if (intrudeCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(lockedPackageName);
                                cameraSurface.setVisibility(VISIBLE);
                            }
                        }

                        setUnlockFlurry(false);
                    }
                }
            });

            // Theme resources are applied only here, at first inflation, and only to the input
            // type chosen by lockType at that moment.
            switch (lockType) {
                case 101:
                    customPatternView.setThemeResources(AppLockThemeManager.getInstance().theme);
                    break;
                case 102:
                    customPinIndicator.setThemeResources(AppLockThemeManager.getInstance().theme);
                    customPinKeyboard.applyTheme(AppLockThemeManager.getInstance().theme);
                    break;
                default:
                    break;
            }
        }

        customThemeInflated = true;
    }

    /**
     * Default look: solid background, launcher icon watermark, the vector settings icon and white
     * title and panel text; any themed input views are hidden.
     */
    private void applyDefaultThemeColors() {
        backgroundView.setBackgroundColor(backgroundColor);
        appIconWatermark.setImageResource(R.mipmap.ic_launcher);
        settingsButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.svg_settings_button, null));
        appNameText.setTextColor(getResources().getColor(R.color.white_primary));
        presentationPanel.setAppNameColor(getResources().getColor(R.color.white_primary));
        if (customPatternView != null && customPinIndicator != null && customPinKeyboard != null) {
            customPatternView.setVisibility(GONE);
            customPinIndicator.setVisibility(GONE);
            customPinKeyboard.setVisibility(GONE);
        }
    }

    /**
     * Custom look: the theme supplies the background for the current orientation, the watermark,
     * the settings icon and both name colors, and the default input views are hidden.
     */
    private void applyCustomThemeDrawables() {
        AppLockTheme currentTheme = AppLockThemeManager.getInstance().theme;
        backgroundView.setBackgroundDrawable(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? currentTheme.getBackgroundLandscape() : currentTheme.getBackgroundPortrait());
        appIconWatermark.setImageDrawable(currentTheme.getWatermark());
        settingsButton.setImageDrawable(currentTheme.getLockSettingIcon());
        appNameText.setTextColor(currentTheme.getLockedAppNameTopColor());
        presentationPanel.setAppNameColor(currentTheme.getLockedAppNameMiddleColor());
        if (gesturePatternView != null && pinIndicatorView != null && pinKeyboardView != null) {
            gesturePatternView.setVisibility(GONE);
            pinIndicatorView.setVisibility(GONE);
            pinKeyboardView.setVisibility(GONE);
        }

        // The emoji theme's package gets an extra view event; every theme, that one included, then
        // logs the view event with its display name.
        if (currentTheme.themePackageName.equals("com.oneapp.max.applock.theme.emoji")) {
            Analytics.logEvent("AppLock_PageUnlock_EmojiTheme_Viewed");
        }
        Analytics.logEvent("AppLock_ThemesPageUnlock_OnOtherApps_Viewed", "Themesinusing", AppLockThemeUtil.getThemeNameFromPackage(currentTheme.themePackageName));
    }

    private static void checkThemeEntrance() {
        boolean showEntrance = ConfigManager.getBoolean(true, new String[]{"Application", "Modules", "AppLockThemes", "IfShowEntrance"});
        if (!showEntrance) {
            return;
        }
    }

    /**
     * Ad step for the fingerprint path. Apps that the ad manager classifies as browser packages
     * get their panel and fingerprint ads cleared, and the method returns before any ad shows.
     */
    private void prepareAdForFingerprint() {
        if (AppLockAdManager.getInstance().isBrowserPackage(lockedPackageName)) {
            Logger.log("LockLog.LockAppView", "LockAppView handlePresentationAreaShow() This is a sensitive app, clear ad and content!");
            clearAdAndContent();
            Analytics.logEvent("AppLockViewDontDisplayAd", "Reason", "SensitiveApp");
            return;
        }

        // The flag must be refreshed before it is read, so the native-ad decision reflects the
        // current state.
        AppLockAdManager.getInstance().updateShowAdFlag();
        if (AppLockAdManager.getInstance().shouldShowNativeAd) {
            fingerprintView.showExpressAd2();
        }
    }

    /**
     * Ad step for the themed path. It first fires any pending package notice, then applies the
     * sensitive-app check and fills the panel.
     */
    private void prepareAdForPin() {
        // consumePendingFlag is called on every run, so a pending flag is acted on at most once.
        if (AppLockConfig.getInstance().consumePendingFlag()) {
            notifyUnlockedPackage(lockedPackageName);
        }

        if (AppLockAdManager.getInstance().isBrowserPackage(lockedPackageName)) {
            Logger.log("LockLog.LockAppView", "LockAppView handlePresentationAreaShow() This is a sensitive app, clear ad and content!");
            clearAdAndContent();
            Analytics.logEvent("AppLockViewDontDisplayAd", "Reason", "SensitiveApp");
            return;
        }

        // Refreshes the ad manager's state so shouldShowTradAd is current for this showing.
        AppLockAdManager.getInstance().handleTradPageShow();
        if (AppLockAdManager.getInstance().shouldShowTradAd) {
            Logger.log("LockLog.LockAppView", "LockAppView handlePresentationAreaShow() should display ad!");

            AppLockAdManager.getInstance();
            // Tablet widths use the adapter's express ad and leave adShown unchanged. Other widths
            // take a queued native ad, or recommended content when no ad is queued and no express
            // card is present.
            if (AppLockAdManager.isTabletWidth()) {
                presentationPanel.adapter.showExpressAd();
            } else {
                NativeAdBase2 normalAd = AppLockAdManager.getInstance().pollAd();
                Logger.log("LockLog.LockAppView", "LockAppView handlePresentationAreaShow() normalAd = " + normalAd);
                if (normalAd != null) {
                    showNormalAd2(normalAd);
                    adShown = true;
                } else if (!presentationPanel.adapter.hasExpressCard()) {
                    showRecommendContent2();
                    adShown = true;
                }
            }
        } else {
            showRecommendContent2();
            adShown = true;
            Analytics.logEvent("AppLockViewDontDisplayAd", "Reason", "IAPOrPromoteOrNoInternet");
        }
    }

    /**
     * Passes a native ad to the panel; it does nothing if the panel is not bound yet.
     */
    public final void showNormalAd2(NativeAdBase2 normalAd) {
        Logger.log("LockLog.LockAppView", "LockAppView showNormalAd()");
        if (presentationPanel != null) {
            presentationPanel.showAd(normalAd);
        }
    }

    private static void showRecommendContent2() {
        Logger.log("LockLog.LockAppView", "LockAppView showRecommendContent()");
    }

    /**
     * Asks both the panel adapter and the fingerprint view, where present, to clear their ads; the
     * method names indicate the clearing is delayed.
     */
    private void clearAdAndContent() {
        if (presentationPanel != null) {
            presentationPanel.adapter.clearAdAndContentDelay();
        }
        if (fingerprintView != null) {
            fingerprintView.clearAdsDelayed();
        }
    }

    /**
     * Logs a right or wrong entry with the orientation. orientationCode is -1 before the first
     * layout, and that value is reported as portrait.
     */
    private void setUnlockFlurry(boolean success) {
        if (success) {
            Analytics.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword",
                    "InputResult", "Right",
                    "Status", orientationCode == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
        } else {
            Analytics.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword",
                    "InputResult", "Wrong",
                    "Status", orientationCode == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
        }
    }

    /**
     * Callbacks from the lock view to its host; the host owns what happens after an unlock.
     */
    public interface UnlockListener {

        /**
         * Called from prepareAdForPin when the config had a pending flag, with the guarded
         * package.
         */
        void onPackageUnlocked(String packageName);

        /**
         * The host runs the given action at a time of its choosing; the menu uses this for the
         * settings and "do not lock" items.
         */
        void runOnUnlock(Runnable runnable);

        /**
         * Called on a correct pattern, PIN or fingerprint, with the package that was being
         * guarded.
         */
        void onUnlockRequested(String lockedPackageName);

        /**
         * Called after the "do not lock" item removes the package from the locked list.
         */
        void onUnlockSuccess();
    }

    /**
     * Settings menu anchored to the upper-right corner. Because it is an inner class, it reads and
     * writes the outer view's fields and calls its methods directly.
     */
    public final class MenuPopup {

        public PopupWindow popupWindow;
        View anchorView;

        MenuPopup(Context context, View anchor) {
            anchorView = anchor;

            View contentView = View.inflate(context, R.layout.popup_window_layout, null);
            // Created focusable, so the popup takes key and touch focus while it is open.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // A non-null background is set so that outside touches dismiss the popup on platform
            // versions that need a background for that.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        /**
         * Configures the menu items for the current state each time it opens, then drops the menu
         * down from the anchor.
         */
        public void show() {

            View forgetPasswordArea = popupWindow.getContentView().findViewById(R.id.popup_window_item_forget_password_area);

            // The verification type is read again here, so a change made in settings after this
            // view was created takes effect the next time the menu opens.
            themeType = AppLockProvider.getForgetPasswordVerifyType();
            switch (themeType) {
                // Type 1 opens the app's own lock activity with flags asking it to show the
                // forget-password hint and marking that it was launched from outside.
                case 1:
                    forgetPasswordArea.setVisibility(View.VISIBLE);
                    forgetPasswordArea.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppContext.getContext().startActivity(new Intent(AppContext.getContext(), SelfLockActivity.class)
                                    .putExtra("INTENT_EXTRA_POP_FORGET_PASSWORD_HINT_DIALOG", true)
                                    .putExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", true)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            popupWindow.dismiss();

                            Analytics.logEvent("AppLock_UnlockPage_ForgetPassword_Clicked", "Entrance", "Out");
                        }
                    });

                    break;
                case 2:
                    // The recovery email gets a code that resets the password.
                    forgetPasswordArea.setVisibility(View.VISIBLE);
                    forgetPasswordArea.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppContext.getContext().startActivity(new Intent(AppContext.getContext(), ForgetPasswordActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            popupWindow.dismiss();
                        }
                    });
                    break;
                case 3:
                    // Type 3 shows the item only when the security-question entrance is enabled
                    // and a question has been configured.
                    boolean entranceEnabled = SecurityQuestionUtils.isEntranceEnabled() && AppLockProvider.isSecurityQuestionConfigured();
                    if (entranceEnabled) {
                        forgetPasswordArea.setVisibility(View.VISIBLE);
                        forgetPasswordArea.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The same condition is checked again at click time, so if it
                                // stopped holding after the menu opened, the click only closes the
                                // menu and logs the event.
                                if (SecurityQuestionUtils.isEntranceEnabled() && AppLockProvider.isSecurityQuestionConfigured()) {
                                    // Without a signed-in account only the security question can
                                    // recover the password; with one, the broader recovery screen
                                    // opens.
                                    if (GoogleAccountHelper.getAccount() == null) {
                                        AppContext.getContext().startActivity(new Intent(AppContext.getContext(), FindBySecurityQuestionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else {
                                        AppContext.getContext().startActivity(new Intent(AppContext.getContext(), FindPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                }
                                popupWindow.dismiss();

                                Analytics.logEvent("AppLock_UnlockPage_ForgetPassword_Clicked", "Entrance", "Out");
                            }
                        });
                    }

                    break;
                default:
                    forgetPasswordArea.setVisibility(View.GONE);
                    break;
            }

            // Relock settings: the activity is started through the host's runOnUnlock, so the host
            // controls when it opens, and the menu closes right away.
            popupWindow.getContentView().findViewById(R.id.popup_window_item_relock_setting_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnUnlockPlaceholder(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getContext().startActivity(new Intent(AppContext.getContext(), AppLockSettingActivity.class).putExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                    popupWindow.dismiss();

                    Analytics.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnRelock_Clicked");
                }
            });
            // "Do not lock": through the host, removes the package from the locked list, reports
            // success and shows a toast. With no listener set, the click only closes the menu and
            // logs the event.
            popupWindow.getContentView().findViewById(R.id.popup_window_item_do_not_lock_area).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unlockListener != null) {
                        runOnUnlockPlaceholder(new Runnable() {
                            @Override
                            public void run() {
                                AppLockProvider.removeLockedApp(lockedPackageName);
                                if (unlockListener != null) {
                                    unlockListener.onUnlockSuccess();
                                }
                                Toast.makeText(AppContext.getContext(), R.string.app_lock_do_not_lock_this_app_toast_hint, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    popupWindow.dismiss();

                    Analytics.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnDoNotLock_Clicked");
                }
            });
            // The change-method item appears only in fingerprint mode (type 802). Clicking it
            // turns fingerprint off and rebuilds the page through applyLockMode, as the
            // fingerprint error handler does.
            View changeMethodArea = popupWindow.getContentView().findViewById(R.id.popup_window_item_change_unlock_method_area);
            int currentMode = AppLockConfig.getInstance().getLockPageUIType();
            if (currentMode == 802) {
                changeMethodArea.setVisibility(View.VISIBLE);
                changeMethodArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLockConfig.getInstance().fingerprintEnabled = false;
                        applyLockMode();

                        popupWindow.dismiss();
                    }
                });
            } else {
                changeMethodArea.setVisibility(GONE);
            }
            // Offsetting by minus the layout width moves the popup's left edge that many pixels
            // left of the anchor's left edge; with a 200 px width it starts 200 px left of the
            // anchor.
            int popupLayoutWidth = getResources().getDimensionPixelSize(R.dimen.popup_window_layout_width);
            popupWindow.showAsDropDown(anchorView, -popupLayoutWidth, 0);

        }
    }
}
