/*
 * Shows the app lock settings screen, where the user picks when the lock engages again and whether
 * the unlock pattern line is drawn. Tapping a relock row stores type 1 (screen-off row) or type 2
 * (app-closed row) through AppLockProvider and checks the matching radio. onStart reads the stored
 * values back into the radios and the switch each time the screen becomes visible. The
 * launch-from-outside flag is read once in onCreate: it hides the password and pattern rows, skips
 * the pattern part of onStart, and turns on event logging for relock changes.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

public class AppLockSettingActivity extends BaseAppLockActivity {
    private RadioButton appClosedRadio;
    private RadioButton screenOffRadio;
    /**
     * Read from the intent extra in onCreate; it decides which rows are hidden, whether onStart
     * refreshes the pattern row, and whether relock changes are logged.
     */
    private boolean launchedFromAppLockOutside;
    private View patternVisibleLineArea;
    private SwitchCompat patternVisibleSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getDelegate().getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(getString(R.string.app_lock_setting_toolbar_title));
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setNavigationOnClickListener(view -> finish());

        // These rows are hidden on every launch, whatever the launch flag says.
        findViewById(R.id.title_lock_theme).setVisibility(View.GONE);
        findViewById(R.id.change_app_lock_theme).setVisibility(View.GONE);
        View titlePasswordArea = findViewById(R.id.title_password_area);
        View passwordResetArea = findViewById(R.id.app_lock_setting_reset_password_area);
        assert passwordResetArea != null;
        // Passes requestPassword a callback that shows the reset success toast, built with the
        // application context rather than this activity.
        passwordResetArea.setOnClickListener(v -> requestPassword(() -> Toast.makeText(AppContext.getContext(), R.string.app_lock_reset_success_text, Toast.LENGTH_SHORT).show()));
        patternVisibleLineArea = findViewById(R.id.app_lock_setting_pattern_visible_line_area);
        patternVisibleSwitch = findViewById(R.id.app_lock_setting_pattern_visible_line_switch);
        // The stored value is the inverse of the switch: checked means the line is shown, so it
        // saves hidden as false.
        patternVisibleSwitch.setOnCheckedChangeListener((button, checked) -> AppLockProvider.setUnlockLineHidden(!checked));
        launchedFromAppLockOutside = getIntent().getBooleanExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", false);
        if (launchedFromAppLockOutside) {
            titlePasswordArea.setVisibility(View.GONE);
            passwordResetArea.setVisibility(View.GONE);
            findViewById(R.id.divider_view).setVisibility(View.GONE);
            patternVisibleLineArea.setVisibility(View.GONE);
        }
        // The fingerprint and security question rows are also hidden on every launch.
        findViewById(R.id.app_lock_setting_fingerprint_lock_area).setVisibility(View.GONE);
        findViewById(R.id.app_lock_setting_security_questions_area).setVisibility(View.GONE);
        screenOffRadio = findViewById(R.id.app_lock_setting_screen_off_radio_button);
        View screenOffArea = findViewById(R.id.app_lock_setting_re_lock_after_screen_off);
        assert screenOffArea != null;
        // Both radios are cleared first so only the tapped row ends up checked, then relock type 1
        // is stored.
        screenOffArea.setOnClickListener(v -> {
            dismissDialog();
            screenOffRadio.setChecked(true);
            AppLockProvider.setRelockType(1);
            if (launchedFromAppLockOutside) {
                EventTracker.logEvent("AppLock_PageUnlock_OnOthers_PageRelockSettings_Changed", "ChangedType", "ScreenOff");
            }
        });

        appClosedRadio = findViewById(R.id.app_lock_setting_app_closed_radio_button);
        View appClosedArea = findViewById(R.id.app_lock_setting_re_lock_after_app_closed);
        assert appClosedArea != null;
        // Same pattern as the screen-off row, storing relock type 2 and logging "AppClosed" when
        // launched from outside.
        appClosedArea.setOnClickListener(v -> {
            dismissDialog();
            appClosedRadio.setChecked(true);
            AppLockProvider.setRelockType(2);
            if (launchedFromAppLockOutside) {
                EventTracker.logEvent("AppLock_PageUnlock_OnOthers_PageRelockSettings_Changed", "ChangedType", "AppClosed");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relock values other than 1 and 2 leave both radios as they are.
        switch (AppLockProvider.getRelockType()) {
            case 1:
                dismissDialog();
                screenOffRadio.setChecked(true);
                break;

            case 2:
                dismissDialog();
                appClosedRadio.setChecked(true);
                break;

            default:
                break;
        }
        // In this mode the pattern row was hidden in onCreate, so its state is not refreshed.
        if (launchedFromAppLockOutside) {
            return;
        }
        switch (AppLockProvider.getLockStyle()) {
            case 101:
                // setChecked fires the listener set in onCreate, which writes the same inverted
                // value back to AppLockProvider.
                if (AppLockProvider.isUnlockLineHidden()) {
                    patternVisibleSwitch.setChecked(false);
                } else {
                    patternVisibleSwitch.setChecked(true);
                }
                break;
            case 102:
                // Lock style 102 has no pattern line, so its row is hidden; other styles leave the
                // row as laid out.
                patternVisibleLineArea.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Unchecks both relock radios; every caller then checks exactly one.
     */
    private void dismissDialog() {
        screenOffRadio.setChecked(false);
        appClosedRadio.setChecked(false);
    }
}
