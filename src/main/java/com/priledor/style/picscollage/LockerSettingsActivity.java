/*
 * A settings screen with a single switch that turns the locker on or off. The switch starts from
 * the stored LockerSettings state. A tap on the surrounding cell is forwarded to the switch, so
 * both routes end in onCheckedChanged, which saves the new state and logs an event. The base
 * activity receives the layout and title through the two resource getters.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

public class LockerSettingsActivity extends BaseActivity4 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View enabledCell;
    private SwitchCompat enabledSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enabledCell = findViewById(AppResources3.ViewIds.locker_enabled_cell);
        enabledSwitch = (SwitchCompat) findViewById(AppResources3.ViewIds.locker_enabled_button);
        // The checked state is set before the listener is attached. This keeps the initial load
        // from saving the setting again or logging a click.
        enabledSwitch.setChecked(LockerSettings.isEnabled());
        enabledCell.setOnClickListener(this);
        enabledSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public final int getLayoutResId() {
        return AppResources3.LayoutRes.activity_locker_settings;
    }

    @Override
    public final int getTitleResId() {
        return AppResources3.StringRes.locker_settings;
    }

    @Override
    public void onClick(View v) {
        if (v == enabledCell) {
            // performClick toggles the switch, and the toggle fires onCheckedChanged, so the cell
            // has no save logic of its own.
            enabledSwitch.performClick();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == enabledSwitch) {
            LockerSettings.setEnabled(isChecked);
            // The "type" parameter records the new state: "On" when enabled and "Off" when
            // disabled.
            EventTracker.logEvent("LauncherSettings_LockerSettings_Locker_Clicked", "type", isChecked ? "On" : "Off");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
