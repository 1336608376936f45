/*
 * Shows one switch for the charging screen and keeps it tied to ChargingScreenHelper. onResume
 * copies the helper's enabled flag into the switch. Each change of the switch, from a tap on the
 * cell or on the switch itself, then goes through onCheckedChanged to the helper.
 */
package com.priledor.style.picscollage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

/** Activity to switch on/off charging screen. */
public class ChargingScreenActivity extends BaseActivity4 implements View.OnClickListener,
                                                                    CompoundButton.OnCheckedChangeListener {

  private SwitchCompat chargingToggle;

  @Override
  public final int getTitleResId() {
    return AppResources3.StringRes.menu_item_settings;
  }

  @Override
  public final int getLayoutResId() {
    return AppResources3.LayoutRes.activity_battery_settings;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    findViewById(AppResources3.ViewIds.charging_screen_cell).setOnClickListener(this);
    chargingToggle = (SwitchCompat) findViewById(AppResources3.ViewIds.charging_screen_toggle_button);
    chargingToggle.setOnCheckedChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // setChecked fires the change listener only when the value actually changes, so resuming with
    // a different state writes that same state back through onCheckedChanged.
    chargingToggle.setChecked(ChargingScreenHelper.isEnabled());
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    ScreenUtils3.setTransparentBars(this);
    // keep the content below the status bar
    findViewById(AppResources3.ViewIds.view_container).setPadding(0, ScreenUtils3.getStatusBarHeight(this), 0, 0);
    StatusBarHelper.setStatusBarColor(this, Color.BLACK);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == AppResources3.ViewIds.charging_screen_cell) {
      // performClick toggles the switch, which then runs the same listener path as a direct tap.
      chargingToggle.performClick();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the charging switch is handled. init() runs on every change, before setEnabled.
    if (buttonView == chargingToggle) {
      ChargingScreenHelper.init();
      ChargingScreenHelper.setEnabled(isChecked);
    }
  }
}
